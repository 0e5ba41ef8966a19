/*
 * Loads the cities under a given province from the delivery area endpoint and parses them into
 * City beans. Callers pass a province id through loadResource(String). Completion is announced
 * under getAction() with a .city suffix, which the picker's receiver matches before reading get().
 * Results get a refresh interval of 30 day units.
 */
package com.my.ui.address;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;
import com.my.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityLoader extends FenYeMapLoader2<CityLoader.City> {

    public CityLoader(Context c) {
        super(c);
        NetRefreshBean b = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        b.setTimeValue(30);
        this.setRefreshTime(b);
    }

    DownloadCheckTask task;

    @Override
    protected DownloadCheckTask initDownloadTask() {
        task = new DownloadCheckTask();
        // The base URL comes from the app host string resource; appKey is attached to the task,
        // while parentid is added for each load.
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/delivery/getArea";
        task.addParams("appKey", "YOUR_APP_KEY");
        task.mIsSimple = true;
        return task;
    }

    /**
     * Wraps the parent id in a LoadParam; the picker passes a tapped Province's id here.
     */
    public void loadResource(String parentid) {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("parentid", parentid);
        loadResource(loadParam);
    }

    @Override
    protected Result<ArrayList<City>> onParse(String res) {
        Result<ArrayList<City>> result = new Result<ArrayList<City>>();
        result.mBean = new ArrayList<City>();
        try {
            JSONObject jobj = new JSONObject(res);
            JSONArray jarray = jobj.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject data = jarray.getJSONObject(i);
                City c = new Gson().fromJson(data.toString(), City.class);
                if (c != null) {
                    result.mBean.add(c);
                }
            }
            result.mIsSuccess = true;

        } catch (Exception e) {
            result.mIsSuccess = false;
            result.mMessage = e.toString();
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getAction() {
        // The suffix keeps this action distinct from the other loaders' actions, so one
        // IntentFilter can hold all three.
        return super.getAction() + ".city";
    }

    public static class City {
        public String id;
        public String name;
        public String parentid;
        public String parentname;

        public String getName() {
            return name;
        }
    }

    /**
     * Names of the paging query parameters for page size and page index.
     */
    @Override
    protected String getPageCountNameOnWeb() {
        return "count";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "page";
    }
}
