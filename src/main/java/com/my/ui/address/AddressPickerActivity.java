/*
 * Drives a three-step province, city and district picker backed by three network loaders. Tapping
 * a province or city starts the next loader with that entry's id. Each loader's completion arrives
 * as a broadcast, and the receiver then fills the next list, shows it and sets the header label.
 * Names chosen along the way collect in mResultIntent, which is returned with RESULT_OK once a
 * district is tapped or a district load yields nothing. Back presses hide the innermost visible
 * list before leaving the screen.
 */
package com.my.ui.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.view.tools.Bean2View;
import com.my.app.R;
import com.my.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 收货地址选择
 */
public class AddressPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra keys under which the chosen names are put in the result Intent; every value stored
     * under them is a display name, never an id.
     */
    public final static String RESULT_PROVINCE = "province";
    public final static String RESULT_CITY = "city";
    public final static String RESULT_DISTRICT = "district";

    public final static int REQUEST_CODE_ADDRESS_PICK = 1479;

    private ProvinceLoader mProvinceLoader;
    private CityLoader mCityLoader;
    private DistrictLoader mDistrictLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_picker);

        mProvinceLoader = new ProvinceLoader(this);
        mCityLoader = new CityLoader(this);
        mDistrictLoader = new DistrictLoader(this);
        // One filter holds all three loader actions, so a single receiver handles every load
        // result. Registering before the first loadResource call means the province broadcast
        // cannot arrive before the receiver is listening.
        IntentFilter f = new IntentFilter();
        f.addAction(mProvinceLoader.getAction());
        f.addAction(mCityLoader.getAction());
        f.addAction(mDistrictLoader.getAction());
        registerReceiver(mReceiver, f);

        // Only provinces load at start; cities and districts wait for a tap on the level above.
        mProvinceLoader.loadResource();

        ListView provinceListView = (ListView) findViewById(R.id.province_list);
        provinceListView.setOnItemClickListener(this);

        ListView cityListView = (ListView) findViewById(R.id.city_list);
        cityListView.setOnItemClickListener(this);

        ListView districtListView = (ListView) findViewById(R.id.district_list);
        districtListView.setOnItemClickListener(this);
    }

    /**
     * Unregisters the receiver registered in onCreate, then releases the three loaders.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mProvinceLoader.release();
        mCityLoader.release();
        mDistrictLoader.release();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 省份
            if (action.equals(mProvinceLoader.getAction())) {
                View listview = findViewById(R.id.province_list);
                // Fills the province list from the loader's items; unlike the other branches it
                // changes no visibility and writes no result extra.
                Bean2View.showView(AddressPickerActivity.this, mProvinceLoader.get(), listview);
            }

            // 城市
            else if (action.equals(mCityLoader.getAction())) {
                ArrayList<CityLoader.City> cities = mCityLoader.get();
                // A failed load, or a province without cities, leaves nothing to show.
                if (cities.isEmpty()) {
                    return;
                }
                View cityView = findViewById(R.id.city_list);
                Bean2View.showView(AddressPickerActivity.this, cities, cityView);
                cityView.setVisibility(View.VISIBLE);

                TextView tvprovince = (TextView) findViewById(R.id.province);
                // The province name is taken from the first city's parentname, so all returned
                // cities are assumed to share one parent.
                tvprovince.setText(cities.get(0).parentname + "  >  ");

                mResultIntent.putExtra(RESULT_PROVINCE, cities.get(0).parentname);
            }

            // 行政区
            else if (action.equals(mDistrictLoader.getAction())) {
                // The district loader reports success in this extra. If the extra is absent, or
                // the city has no districts, the load is treated as failed.
                boolean isResourceLoad = intent.getBooleanExtra("baseloader_status", false);
                if (isResourceLoad && !mDistrictLoader.get().isEmpty()) {
                    ArrayList<DistrictLoader.District> districts = mDistrictLoader.get();
                    View districtView = findViewById(R.id.district_list);
                    Bean2View.showView(AddressPickerActivity.this, districts, districtView);
                    districtView.setVisibility(View.VISIBLE);

                    TextView tvcity = (TextView) findViewById(R.id.city);
                    tvcity.setText(districts.get(0).parentname + "  >  ");

                    // Replaces the city name stored when the city was tapped with the districts'
                    // parentname.
                    mResultIntent.putExtra(RESULT_CITY, districts.get(0).parentname);
                }
                // 加载失败时以城市作为行政区返回
                else {
                    // With no districts, the city name stored at the tap is returned as the
                    // district too, so a city without districts gives equal city and district
                    // values; the activity then closes.
                    mResultIntent.putExtra(RESULT_DISTRICT, mResultIntent.getStringExtra(RESULT_CITY));
                    AddressPickerActivity.this.setResult(RESULT_OK, mResultIntent);
                    finish();
                }
            }
        }
    };
    /**
     * Collects province, city and district names across taps and broadcasts and is the Intent
     * passed to setResult. It lives as long as the activity, so a later choice overwrites an
     * earlier one under the same key.
     */
    Intent mResultIntent = new Intent();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 省份
        if (parent.getId() == R.id.province_list) {
            ProvinceLoader.Province p = (ProvinceLoader.Province) parent.getAdapter().getItem(position);

            // 虚拟出 省级市的情况
            if (!TextUtils.isEmpty(p.zipcode)) {
                ArrayList<CityLoader.City> list = new ArrayList<CityLoader.City>();
                CityLoader.City c = new CityLoader.City();
                c.parentid = p.id;
                c.parentname = p.name;
                c.id = p.id;
                c.name = p.name + "市";
                list.add(c);
                View cityView = findViewById(R.id.city_list);
                Bean2View.showView(this, list, cityView);
                cityView.setVisibility(View.VISIBLE);

                TextView tvprovince = (TextView) findViewById(R.id.province);
                tvprovince.setText(list.get(0).parentname + "  >  ");

                mResultIntent.putExtra(RESULT_PROVINCE, list.get(0).parentname);
            } else {
                // Empties the old cities before the request, so the receiver's isEmpty check
                // reflects this load's results.
                mCityLoader.get().clear();
                mCityLoader.loadResource(p.id);
            }
        }
        // 城市
        else if (parent.getId() == R.id.city_list) {
            CityLoader.City city = (CityLoader.City) parent.getAdapter().getItem(position);
            // Empties earlier districts so the receiver's isEmpty test sees only the districts of
            // this city.
            mDistrictLoader.get().clear();
            mDistrictLoader.loadResource(city.id);

            // Stored now so that the receiver's failure branch can return it as the district.
            mResultIntent.putExtra(RESULT_CITY, city.name);
        }
        // 县/区
        else if (parent.getId() == R.id.district_list) {
            DistrictLoader.District dirstrict = (DistrictLoader.District) parent.getAdapter().getItem(position);

            // Tapping a district is the normal end: it adds the district name and closes with
            // RESULT_OK.
            mResultIntent.putExtra(RESULT_DISTRICT, dirstrict.getName());
            setResult(RESULT_OK, mResultIntent);
            finish();
        }
    }

    /**
     * Each press unwinds one level and clears that level's header labels: first the district list,
     * then the city list. Only when neither list is visible does the default back behaviour run.
     */
    public void onBackPressed() {
        View districtView = findViewById(R.id.district_list);
        if (districtView.getVisibility() == View.VISIBLE) {
            districtView.setVisibility(View.INVISIBLE);

            TextView tvcity = (TextView) findViewById(R.id.city);
            tvcity.setText("");

            TextView tvdistrict = (TextView) findViewById(R.id.district);
            tvdistrict.setText("");
        } else {
            View cityView = findViewById(R.id.city_list);
            if (cityView.getVisibility() == View.VISIBLE) {
                cityView.setVisibility(View.INVISIBLE);
                TextView tvprovince = (TextView) findViewById(R.id.province);
                tvprovince.setText("");
            } else {
                super.onBackPressed();
            }
        }
    }
}
