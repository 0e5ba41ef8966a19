// Stand-in for the shop server behind app_absolute_host / app_host, which can't be had: a small local HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1:18765 with in-memory orders and the area data of area.json.
package com.my.m.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paths, params (query string or x-www-form-urlencoded POST body) and replies:
 * /malls/order/addOrder (order_type, time_stamp, product, user_id) -> {"status":"ok","data":order};
 * /malls/order/updOrder (order_sn, status, delivery_sn, address_id, logistics_order, reason) -> same;
 * /malls/order/getOrderDetail (order_sn) -> same; /malls/order/getOrderList (user_id, order_type,
 * status, page, count) -> {"status":"ok","data":[order...]}; /malls/delivery/getArea (parentid, page,
 * count) -> {"status":"ok","data":[area...]}; /entrance/blacklist.json -> {"status":"ok","message":...};
 * /config.json -> {"status":"ok","data":{key:value}}; /fankui.html and /phone_match.html.
 * Failures reply {"status":"fail","message":"..."}.
 */
public class ShopServer {
    public static final int PORT = 18765;
    private static final int PAGE_SIZE = 20;
    /** Price of one printed or electronic photo. */
    private static final BigDecimal UNIT_PRICE = new BigDecimal("9.90");
    private static final String USER_ID = "user_id";

    private static final Map<String, JsonObject> sOrders = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    private static int sNextId;
    private static Map<String, JsonArray> sAreas;
    private static volatile boolean sSwitcher = true;
    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            server.createContext("/", ShopServer::handle);
            sExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ShopServer");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(sExecutor);
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sServer = server;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("ShopServer cannot start on port " + PORT, e);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    /** The live orders by order_sn, oldest first. */
    public static Map<String, JsonObject> orders() {
        return sOrders;
    }

    public static void reset() {
        sOrders.clear();
    }

    /** The flag /entrance/blacklist.json reports; on ("success") by default. */
    public static void setSwitcher(boolean on) {
        sSwitcher = on;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String type = "application/json; charset=utf-8";
        int code = 200;
        String reply;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/malls/order/addOrder":
                    reply = addOrder(p);
                    break;
                case "/malls/order/updOrder":
                    reply = updateOrder(p);
                    break;
                case "/malls/order/getOrderDetail":
                    synchronized (sOrders) {
                        JsonObject order = sOrders.get(p.get("order_sn"));
                        reply = order == null ? fail("no order " + p.get("order_sn")) : ok(order);
                    }
                    break;
                case "/malls/order/getOrderList":
                    reply = orderList(p);
                    break;
                case "/malls/delivery/getArea":
                    reply = area(p);
                    break;
                case "/entrance/blacklist.json":
                    JsonObject json = new JsonObject();
                    json.addProperty("status", "ok");
                    json.addProperty("message", sSwitcher ? "success" : "off");
                    reply = json.toString();
                    break;
                case "/config.json":
                    JsonObject data = new JsonObject();
                    data.addProperty("feedback_default_message", "客服工作时间为工作日9:00～17:00，留言后我们会尽快回复。");
                    data.addProperty("cancel_order_reasons", "不想要了,信息填写错误,重复下单,其他原因");
                    reply = ok(data);
                    break;
                case "/fankui.html":
                    type = "text/html; charset=utf-8";
                    reply = html("意见反馈", "请在“我的”页面进入客服会话留下您的意见。");
                    break;
                case "/phone_match.html":
                    type = "text/html; charset=utf-8";
                    reply = html("手机适配", "请在系统设置中为本应用打开悬浮窗、无障碍、使用情况访问、自启动和后台运行权限。");
                    break;
                default:
                    code = 404;
                    reply = fail("no such path " + path);
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = fail(e.toString());
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    /** A new unpaid order holding one product line per entry of the JSON array in "product". */
    private static String addOrder(Map<String, String> p) {
        JsonArray products;
        try {
            products = JsonParser.parseString(p.get("product")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("bad product");
        }
        synchronized (sOrders) {
            int id = ++sNextId;
            String sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", id);
            JsonArray lines = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : products) {
                JsonObject in = e.getAsJsonObject();
                int quantity = in.has("quantity") ? Integer.parseInt(in.get("quantity").getAsString()) : 1;
                BigDecimal amount = UNIT_PRICE.multiply(BigDecimal.valueOf(quantity));
                JsonObject line = new JsonObject();
                line.addProperty("id", id * 100 + lines.size() + 1);
                line.addProperty("order_sn", sn);
                line.addProperty("product_pic", text(in, "imageurl"));
                line.addProperty("product_name", text(in, "product_name"));
                line.addProperty("product_price", UNIT_PRICE);
                line.addProperty("product_quantity", quantity);
                line.addProperty("real_amount", amount);
                line.addProperty("sp_data", text(in, "sp_data"));
                lines.add(line);
                total = total.add(amount);
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("order_sn", sn);
            order.addProperty("order_type", Integer.parseInt(p.getOrDefault("order_type", "0")));
            order.addProperty("status", 0);
            order.addProperty("pay_amount", total);
            order.addProperty("time_stamp", p.get("time_stamp"));
            order.addProperty(USER_ID, p.get(USER_ID));
            order.addProperty("create_time", now());
            order.add("orderProduceList", lines);
            sOrders.put(sn, order);
            return ok(order);
        }
    }

    /** Sets the status and the given fields; a change of status stamps the time it implies. */
    private static String updateOrder(Map<String, String> p) {
        synchronized (sOrders) {
            JsonObject order = sOrders.get(p.get("order_sn"));
            if (order == null) {
                return fail("no order " + p.get("order_sn"));
            }
            int status;
            try {
                status = Integer.parseInt(p.get("status"));
            } catch (NumberFormatException e) {
                return fail("bad status");
            }
            int old = order.get("status").getAsInt();
            order.addProperty("status", status);
            for (String key : new String[]{"delivery_sn", "address_id", "logistics_order", "reason"}) {
                if (p.containsKey(key)) {
                    order.addProperty(key, p.get(key));
                }
            }
            String timeKey = status == 1 ? "pay_time" : status == 2 ? "send_time"
                    : status == 6 ? "get_time" : status == 4 ? "cancel_time" : null;
            if (status != old && timeKey != null) {
                order.addProperty(timeKey, now());
            }
            return ok(order);
        }
    }

    /** Newest first; user_id and order_type filter when given, status when given and not -1. */
    private static String orderList(Map<String, String> p) {
        String user = p.get(USER_ID);
        String type = p.get("order_type");
        String status = p.get("status");
        List<JsonObject> hits = new ArrayList<>();
        synchronized (sOrders) {
            for (JsonObject o : sOrders.values()) {
                if ((isEmpty(user) || user.equals(text(o, USER_ID)))
                        && (isEmpty(type) || type.equals(text(o, "order_type")))
                        && (isEmpty(status) || "-1".equals(status) || status.equals(text(o, "status")))) {
                    hits.add(0, o);
                }
            }
            return ok(page(hits, p));
        }
    }

    /** The children of parentid (0: the provinces); none at all is a failure. */
    private static String area(Map<String, String> p) {
        String parent = p.getOrDefault("parentid", "0");
        JsonArray children = areas().get(parent);
        if (children == null) {
            return fail("no area under " + parent);
        }
        List<JsonElement> all = new ArrayList<>();
        children.forEach(all::add);
        return ok(page(all, p));
    }

    private static JsonArray page(List<? extends JsonElement> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int count = Math.max(1, Integer.parseInt(p.getOrDefault("count", "" + PAGE_SIZE)));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            data.add(all.get(i));
        }
        return data;
    }

    private static synchronized Map<String, JsonArray> areas() {
        if (sAreas == null) {
            sAreas = new HashMap<>();
            try (InputStream in = ShopServer.class.getResourceAsStream("area.json")) {
                if (in == null) {
                    throw new IllegalStateException("area.json is not on the classpath");
                }
                addAreas(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray(), "0", "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sAreas;
    }

    /** area.json is a tree of {id, name, zipcode?, children?}; each level is kept by its parent id. */
    private static void addAreas(JsonArray nodes, String parentId, String parentName) {
        JsonArray list = new JsonArray();
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            JsonObject area = new JsonObject();
            area.addProperty("id", text(node, "id"));
            area.addProperty("name", text(node, "name"));
            if (node.has("zipcode")) {
                area.addProperty("zipcode", text(node, "zipcode"));
            }
            area.addProperty("parentid", parentId);
            area.addProperty("parentname", parentName);
            list.add(area);
            if (node.has("children")) {
                addAreas(node.getAsJsonArray("children"), text(node, "id"), text(node, "name"));
            }
        }
        sAreas.put(parentId, list);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** A member as a string: a string as it is, any other JSON as its text, absent as "". */
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String ok(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "ok");
        json.add("data", data);
        return json.toString();
    }

    private static String fail(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "fail");
        json.addProperty("message", message);
        return json.toString();
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
    }
}
