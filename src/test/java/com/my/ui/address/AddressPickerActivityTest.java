/*
 * Drives AddressPickerActivity through its three lists (province, city, district) as a user would
 * and checks the result it returns. setUp starts the picker for a result from a plain caller
 * activity, then waits until the four provinces are listed. The helpers find a row by its text,
 * tap it, press back and read the finished result. tap and shows wait through waitFor, because
 * lists fill in asynchronously; back and the direct-city click check at once.
 */
package com.my.ui.address;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.my.app.R;
import com.my.shop.ShopTestBase;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AddressPickerActivityTest extends ShopTestBase {
    /**
     * The picker under test, rebuilt for each test in setUp.
     */
    private AddressPickerActivity mPicker;

    /** A caller starts the picker for a result; the provinces load into the list. */
    @Before
    public void setUp() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, AddressPickerActivity.class),
                AddressPickerActivity.REQUEST_CODE_ADDRESS_PICK);
        // Built from the exact intent the caller started, so the picker runs as it would when
        // launched for REQUEST_CODE_ADDRESS_PICK.
        mPicker = Robolectric.buildActivity(AddressPickerActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
        shows(R.id.province_list, "浙江省");
        // The tests below rely on exactly four provinces: 浙江省, 广东省, 北京 and 台湾省.
        assertEquals(4, list(R.id.province_list).getAdapter().getCount());
    }

    private ListView list(int id) {
        return mPicker.findViewById(id);
    }

    /**
     * Linear scan that has the adapter build each row view and compares its text. It returns -1
     * when no row matches or the adapter is still null. Rows are cast to TextView, so any other
     * row view throws ClassCastException.
     */
    private static int position(ListView lv, String name) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until that list is shown with a row showing name. */
    private ListView shows(int id, String name) {
        ListView lv = list(id);
        // The wait needs both visibility and the named row, so a hidden list still holding rows
        // from an earlier pick does not count.
        waitFor(() -> lv.getVisibility() == View.VISIBLE && position(lv, name) >= 0);
        return lv;
    }

    private void tap(int id, String name) {
        // shows runs first, so the position is looked up only after the row exists;
        // performItemClick with a null view passes the row index to the list's item click
        // listener.
        shows(id, name).performItemClick(null, position(list(id), name), 0);
    }

    private void back(int hidden) {
        // Each back press must hide the given list (INVISIBLE, not GONE) while the picker stays
        // open.
        mPicker.onBackPressed();
        assertEquals(View.INVISIBLE, list(hidden).getVisibility());
        assertFalse(mPicker.isFinishing());
    }

    private void assertResult(String province, String city, String district) {
        // Finishing marks the pick as done; the result code and the three extras are read from the
        // shadow only after that.
        waitFor(() -> mPicker.isFinishing());
        Intent result = shadowOf(mPicker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(mPicker).getResultCode());
        assertEquals(province, result.getStringExtra(AddressPickerActivity.RESULT_PROVINCE));
        assertEquals(city, result.getStringExtra(AddressPickerActivity.RESULT_CITY));
        assertEquals(district, result.getStringExtra(AddressPickerActivity.RESULT_DISTRICT));
    }

    /** Province → cities → districts; back steps out a level at a time; another pick returns the three names. */
    @Test
    public void pickAddress() {
        // Trace: 广东省 then 广州市 shows its districts; two backs return to the provinces; 浙江省 shows
        // its cities; a fresh Guangdong pick must then return 深圳市 and 南山区, not the earlier 广州市.
        tap(R.id.province_list, "广东省");
        tap(R.id.city_list, "广州市");
        shows(R.id.district_list, "海珠区");
        back(R.id.district_list);
        back(R.id.city_list);
        tap(R.id.province_list, "浙江省");
        shows(R.id.city_list, "杭州市");
        back(R.id.city_list);
        tap(R.id.province_list, "广东省");
        tap(R.id.city_list, "深圳市");
        tap(R.id.district_list, "南山区");
        assertResult("广东省", "深圳市", "南山区");
    }

    /** A direct city shows itself as the one city at once; its districts load; back at the top leaves. */
    @Test
    public void directCity() {
        // No waitFor here: the checks below hold only if the picker fills the city list
        // synchronously on the click.
        list(R.id.province_list).performItemClick(null, position(list(R.id.province_list), "北京"), 0);
        assertEquals(View.VISIBLE, list(R.id.city_list).getVisibility());
        assertEquals(1, list(R.id.city_list).getAdapter().getCount());
        tap(R.id.city_list, "北京市");
        shows(R.id.district_list, "海淀区");
        back(R.id.district_list);
        back(R.id.city_list);
        // After the two backs only the province list is left, so a third back finishes the picker.
        mPicker.onBackPressed();
        assertTrue(mPicker.isFinishing());
    }

    /** A province without cities stays on the provinces; a city without districts (the load fails) is returned as its own district. */
    @Test
    public void failedDistrictsReturnTheCity() {
        boolean[] citiesLoaded = {false};
        // The receiver listens on CityLoader's action, so the test knows the city load for 台湾省 has
        // finished even though no city list appears; the new CityLoader is used only to read that
        // action string.
        mPicker.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                citiesLoaded[0] = true;
            }
        }, new IntentFilter(new CityLoader(mPicker).getAction()));
        tap(R.id.province_list, "台湾省");
        waitFor(() -> citiesLoaded[0]);
        // With no cities, the city list stays INVISIBLE and the picker stays open.
        assertEquals(View.INVISIBLE, list(R.id.city_list).getVisibility());
        assertFalse(mPicker.isFinishing());
        tap(R.id.province_list, "广东省");
        tap(R.id.city_list, "东莞市");
        // 东莞市 gets no districts, so the city name also fills the district extra.
        assertResult("广东省", "东莞市", "东莞市");
    }
}
