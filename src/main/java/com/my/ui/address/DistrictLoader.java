/*
 * Loads the districts under a given city from the delivery area endpoint and parses them into
 * District beans. The parent id passed to loadResource(String) is a city id, or a province id when
 * the picker built a city from a province. Completion is announced under getAction() with a
 * .district suffix. The picker reads get() only when the broadcast's baseloader_status extra is
 * true. Results get a refresh interval of 30 day units.
 */
package com.my.ui.address;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistrictLoader extends FenYeMapLoader2<DistrictLoader.District> {

    public DistrictLoader(Context c) {
        super(c);
        NetRefreshBean b = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        b.setTimeValue(30);
        this.setRefreshTime(b);
    }

    String mJson = "";

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        // The URL and appKey match the city loader; only the parentid given per load decides which
        // level the server returns.
        task.mUrl = com.lf.app.App.mContext.getString(com.my.app.R.string.app_absolute_host) + "/delivery/getArea";
        task.addParams("appKey", "YOUR_APP_KEY");
        task.mIsSimple = true;
        return task;
    }

    /**
     * Adds the parent id as a request parameter on top of the task's fixed appKey.
     */
    public void loadResource(String parentid) {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("parentid", parentid);
        loadResource(loadParam);
    }

    @Override
    protected Result<ArrayList<District>> onParse(String res) {
        Result<ArrayList<District>> result = new Result<ArrayList<District>>();
        result.mBean = new ArrayList<DistrictLoader.District>();
        try {
            JSONObject jobj = new JSONObject(res);
            JSONArray jarray = jobj.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject data = jarray.getJSONObject(i);
                District c = new Gson().fromJson(data.toString(), District.class);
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
        mJson = null;
    }

    @Override
    public String getAction() {
        // The suffix separates this loader's broadcasts from the city and province ones in the
        // shared receiver.
        return super.getAction() + ".district";
    }

    public static class District {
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
