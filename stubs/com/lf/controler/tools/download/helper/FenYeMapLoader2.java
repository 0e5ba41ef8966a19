// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.FenYeMapLoader2: paged loading that keeps one list per LoadParam.
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class FenYeMapLoader2<T> {
    public static final int PAGE_SIZE = 20;

    private static class Page<T> {
        final ArrayList<T> rows = new ArrayList<>();
        int loaded;
        boolean loading, over;
    }

    private final Context mContext;
    private final HashMap<LoadParam, Page<T>> mPages = new HashMap<>();
    private LoadParam mCurrent = new LoadParam();
    private NetRefreshBean mRefreshTime;

    public FenYeMapLoader2(Context c) {
        mContext = c;
    }

    /** Recorded only: every load goes to the server. */
    public void setRefreshTime(NetRefreshBean b) {
        mRefreshTime = b;
    }

    public String getAction() {
        return getClass().getName();
    }

    private Page<T> page(LoadParam p) {
        Page<T> page = mPages.get(p);
        if (page == null) {
            page = new Page<>();
            mPages.put(p, page);
        }
        return page;
    }

    /**
     * Loads the next page of p's list (page 1 when the list is empty) unless a load is running or
     * the list is over. The broadcast carries p's params, the page params and baseloader_status.
     */
    public void loadResource(LoadParam p) {
        mCurrent = p;
        Page<T> page = page(p);
        if (page.rows.isEmpty()) {
            page.loaded = 0;
            page.over = false;
        }
        if (page.loading || page.over) return;
        page.loading = true;
        DownloadCheckTask task = initDownloadTask();
        LinkedHashMap<String, String> all = task.getParams();
        all.putAll(p.getParams());
        all.put(getPageIndexNameOnWeb(), String.valueOf(page.loaded + 1));
        all.put(getPageCountNameOnWeb(), String.valueOf(PAGE_SIZE));
        LoadUtils.load(mContext, getAction(), task, all, (content, error) -> {
            page.loading = false;
            if (error != null) return error;
            Result<ArrayList<T>> r = onParse(content);
            if (r == null || !r.mIsSuccess) return r == null || r.mMessage == null ? "load failed" : r.mMessage;
            ArrayList<T> rows = r.mBean == null ? new ArrayList<T>() : r.mBean;
            page.rows.addAll(rows);
            page.loaded++;
            page.over = rows.size() < PAGE_SIZE;
            return "OK";
        });
    }

    /** The rows so far of the list last passed to loadResource (a live list). */
    public ArrayList<T> get() {
        return get(mCurrent);
    }

    /** The rows so far of p's list (a live list). */
    public ArrayList<T> get(LoadParam p) {
        return page(p).rows;
    }

    /** True once a page shorter than PAGE_SIZE came back for p's list. */
    public boolean isLoadOver(LoadParam p) {
        Page<T> page = mPages.get(p);
        return page != null && page.over;
    }

    public boolean isLoading(LoadParam p) {
        Page<T> page = mPages.get(p);
        return page != null && page.loading;
    }

    /** Forgets every list; a load still running lands in its forgotten list. */
    public void release() {
        mPages.clear();
    }

    protected abstract DownloadCheckTask initDownloadTask();

    protected abstract Result<ArrayList<T>> onParse(String res);

    protected abstract String getPageCountNameOnWeb();

    protected abstract String getPageIndexNameOnWeb();
}
