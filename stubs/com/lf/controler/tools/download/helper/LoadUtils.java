// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.LoadUtils: universal params plus the loaders' shared HTTP, off the main thread, answered on it.
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.download.DownloadCheckTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadUtils {
    /** Called on the main thread with the reply (error null) or the failure (content null); returns "OK" or a message. */
    interface Done {
        String onDone(String content, String error);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lf-loader");
        t.setDaemon(true);
        return t;
    });

    /** Adds the package name, version code and device id. */
    public static void addUniversalParam(Context c, DownloadCheckTask t) {
        t.addParams("pkg", c.getPackageName());
        try {
            t.addParams("version", String.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode));
        } catch (Exception e) {
            t.addParams("version", "0");
        }
        t.addParams("did", DeviceData.getDid(c));
    }

    /** Runs the request off the main thread, then done and the broadcast of action on the main thread. */
    static void load(Context c, String action, DownloadCheckTask t, Map<String, String> params, Done done) {
        EXECUTOR.execute(() -> {
            String content = null;
            String error = null;
            try {
                content = request(t, params);
            } catch (Exception e) {
                error = e.toString();
            }
            final String fContent = content, fError = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                String message = done.onDone(fContent, fError);
                broadcast(c, action, "OK".equals(message), message, params);
            });
        });
    }

    static void broadcast(Context c, String action, boolean status, String message, Map<String, String> params) {
        Intent intent = new Intent(action);
        intent.setPackage(c.getPackageName());
        intent.putExtra("baseloader_status", status);
        intent.putExtra("message", message);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        c.sendBroadcast(intent);
    }

    /** md5 (lower-case hex) of the params sorted by name, joined as k=v&k=v. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String request(DownloadCheckTask t, Map<String, String> params) throws IOException {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        boolean post = "POST".equalsIgnoreCase(t.requestMethod);
        String url = t.mUrl;
        if (!post && q.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + q;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        if (post) {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(q.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = con.getResponseCode();
        if (code / 100 != 2) {
            con.disconnect();
            throw new IOException("HTTP " + code);
        }
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
