// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.FenYeLoader: paged loading of a single list (FenYeMapLoader2 with one LoadParam).
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import java.util.ArrayList;

public abstract class FenYeLoader<T> {
    private final LoadParam mParam = new LoadParam();
    private final FenYeMapLoader2<T> mLoader;

    public FenYeLoader(Context c) {
        mLoader = new FenYeMapLoader2<T>(c) {
            @Override
            public String getAction() {
                return FenYeLoader.this.getAction();
            }

            @Override
            protected DownloadCheckTask initDownloadTask() {
                return FenYeLoader.this.initDownloadTask();
            }

            @Override
            protected Result<ArrayList<T>> onParse(String res) {
                return FenYeLoader.this.onParse(res);
            }

            @Override
            protected String getPageCountNameOnWeb() {
                return FenYeLoader.this.getPageCountNameOnWeb();
            }

            @Override
            protected String getPageIndexNameOnWeb() {
                return FenYeLoader.this.getPageIndexNameOnWeb();
            }
        };
    }

    public void setRefreshTime(NetRefreshBean b) {
        mLoader.setRefreshTime(b);
    }

    public String getAction() {
        return getClass().getName();
    }

    /** Loads the next page (see FenYeMapLoader2.loadResource). */
    public void loadResource() {
        mLoader.loadResource(mParam);
    }

    public ArrayList<T> get() {
        return mLoader.get(mParam);
    }

    public void release() {
        mLoader.release();
    }

    protected abstract DownloadCheckTask initDownloadTask();

    protected abstract Result<ArrayList<T>> onParse(String res);

    protected abstract String getPageCountNameOnWeb();

    protected abstract String getPageIndexNameOnWeb();
}
