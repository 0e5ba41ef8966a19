/*
 * Loads the top-level province list from the delivery area endpoint with a fixed parentid, so it
 * needs no per-call argument. The list is parsed into Province beans, whose zipcode the picker
 * uses to decide whether a province is its own city. Completion is broadcast under the base
 * getAction(), which has no suffix. Results get a refresh interval of 1 day unit, shorter than the
 * 30 used for cities and districts.
 */
package com.my.ui.address;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;
import com.my.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceLoader extends FenYeLoader<ProvinceLoader.Province> {

    public ProvinceLoader(Context c) {
        super(c);
        NetRefreshBean b = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        b.setTimeValue(1);
        this.setRefreshTime(b);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // Unlike the city and district tasks, this task carries parentid itself, so a plain
        // loadResource() call is enough.
        DownloadCheckTask task = new DownloadCheckTask();
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/delivery/getArea";
        task.addParams("appKey", "YOUR_APP_KEY");
        task.addParams("parentid", "0"); // 全国的
        task.mIsSimple = true;
        return task;
    }

    @Override
    protected Result<ArrayList<Province>> onParse(String res) {
        Result<ArrayList<Province>> result = new Result<ArrayList<Province>>();
        result.mBean = new ArrayList<ProvinceLoader.Province>();
        try {
            JSONObject jobj = new JSONObject(res);
            JSONArray jarray = jobj.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject data = jarray.getJSONObject(i);
                Province p = new Gson().fromJson(data.toString(), Province.class);
                Log.i("ccc", "Province ---  " + p.id);
                if (p != null) {
                    result.mBean.add(p);
                }
            }
            result.mIsSuccess = true;

        } catch (Exception e) {
            Log.i("ccc", "Exception ---  " + e.toString());
            result.mIsSuccess = false;
            result.mMessage = e.toString();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The picker reads zipcode only as a flag: a non-empty value makes the province act as a
     * single city of its own.
     */
    public static class Province {
        public String id;
        public String name;
        public String zipcode;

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
