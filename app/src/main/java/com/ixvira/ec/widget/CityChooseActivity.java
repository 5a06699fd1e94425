/*
 * Reads a province, city and area list from the JSON asset "city.json" and drives up to three
 * linked wheels, returning the chosen place as one string joined with "-". initJsonData parses the
 * asset into mJsonArray, initDatas copies it into mProvinceDatas, mCitiesDatas and mAreaDatas and
 * then drops the array, and only then are the wheels given adapters. A province move runs
 * updateCities, which rebuilds the city wheel and ends in updateAreas, which rebuilds the area
 * wheel; the current names live in three fields that onClick joins. The intent extra
 * KEY_CONTAINS_AREA decides whether the area level exists at all.
 */
package com.ixvira.ec.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvira.ec.R;
import com.ixvira.ec.widget.wheel.OnWheelChangedListener;
import com.ixvira.ec.widget.wheel.WheelView;
import com.ixvira.mb.commons.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityChooseActivity extends BaseDialogActivity implements OnWheelChangedListener, View.OnClickListener {

    /**
     * Extra key under which the joined place string is returned with RESULT_OK.
     */
    public static final String                        KEY_LOCATION_RES  = "location_result";

    /**
     * Intent extra read in onCreate; when the caller leaves it out the area wheel is shown.
     */
    public static final String  KEY_CONTAINS_AREA = "key_contains_area";

    /**
     * When false, mArea is never looked up and stays null; code that touches mArea checks this
     * flag first, and in onChanged the identity test against a null mArea simply never matches.
     */
    private boolean containsArea;

    /*** 所有省 */
    private String[]                                  mProvinceDatas;

    /** key - 省 valuesS - 市 */
    private HashMap<String, String[]>                 mCitiesDatas      = new HashMap<>();

    /** key - 省-市 valuesS - 区 */
    private HashMap<String, String[]>                 mAreaDatas        = new HashMap<>();

    /** 当前省的名称 */
    private String                                    mCurrentProvinceName;
    /** 当前市的名称 */
    private String                                    mCurrentCityName;
    /** 当前区的名称 */
    private String                                    mCurrentAreaName  = "";

    private WheelView                                 mProvince;
    private WheelView                                 mCity;
    private WheelView                                 mArea;

    /**
     * Set to null at the end of initDatas, so only the maps and arrays are used after startup.
     */
    private JSONArray                       mJsonArray;                                              // 从assets中读取的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_choose_activity);
        containsArea = getIntent().getBooleanExtra(KEY_CONTAINS_AREA, true);
        resetWidth(1, 0.4);
        // Order matters. initJsonData fills mJsonArray, and initDatas copies it into arrays and
        // maps. initViews must find the wheels before any adapter is set on them.
        initJsonData();
        initDatas();
        initViews();

        // The province wheel needs its adapter before updateCities reads its current item.
        setWheelView(mProvince, mProvinceDatas);

        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);
        mProvince.setVisibleItems(5);
        mCity.setVisibleItems(5);

        if (containsArea) {
            mArea.setVisibleItems(5);
            mArea.addChangingListener(this);
        }

        // Fills the city wheel for the first province and, through updateAreas, the area wheel, so
        // the current names are set before any click; the next call rebuilds the area wheel once
        // more with the same result.
        updateCities();
        updateAreas();

        findViewById(R.id.dialog_sure).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
    }

    private void initViews () {
        mProvince = (WheelView) findViewById(R.id.prov_view);
        mCity = (WheelView) findViewById(R.id.city_view);
        if (containsArea) {
            mArea = (WheelView) findViewById(R.id.area_view);
            mArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_close:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.dialog_sure:
            // Example: province "P", city "C", area "D" gives "P-C-D". When the city name equals
            // the province name, as with a single city-level province "X" and area "D", only "X-D"
            // is produced.
            String result = mCurrentProvinceName;
            if (!mCurrentCityName.equals(mCurrentProvinceName)) {
                result += "-" + mCurrentCityName;
            }
            // With no area list the area name is "", so a place like "P-C" becomes "P-C-".
            if (containsArea) {
                result += "-" + mCurrentAreaName;
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_LOCATION_RES, result);
            setResult(RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Reads the city index from the city wheel, resolves the city name, then rebuilds the area
     * wheel at its first item.
     */
    private void updateAreas () {
        int cityIndex = mCity.getCurrentItem();
        // cityIndex indexes the same array the city wheel was built from, so both must come from
        // mCitiesDatas for the current province; a province without cities has the one empty item.
        String[] cities = mCitiesDatas.get(mCurrentProvinceName);
        // A missing province entry gives an empty city name, and the area lookup below then finds
        // nothing.
        mCurrentCityName = cities == null ? "" : cities[cityIndex];
        if (containsArea) {
            // Uses the same "province-city" key that initDatas builds.
            String[] areas = mAreaDatas.get(mCurrentProvinceName + "-" + mCurrentCityName);
            // A single blank item keeps the wheel non-empty, so areas[0] below always exists.
            if (areas == null) {
                areas = new String[] { "" };
            }
            setWheelView(mArea, areas);
            // The new list starts at its first row, which makes the stored name match what the
            // wheel shows.
            mArea.setCurrentItem(0);
            mCurrentAreaName = areas[0];
        }
    }

    private void updateCities () {
        int provinceIndex = mProvince.getCurrentItem();
        // Province index and name come from the same array the province wheel was built from.
        mCurrentProvinceName = mProvinceDatas[provinceIndex];
        String[] cities = mCitiesDatas.get(mCurrentProvinceName);
        // A province whose "c" array was missing or malformed has no map entry and gets one blank
        // city.
        if (cities == null) {
            cities = new String[] { "" };
        }
        setWheelView(mCity, cities);
        // Reset before updateAreas so that it reads index 0 from the fresh list.
        mCity.setCurrentItem(0);
        updateAreas();
    }

    private void initDatas () {
        try {

            // One slot per JSON object; each province name is stored at the same index it has in
            // the asset.
            mProvinceDatas = new String[mJsonArray.length()];
            for (int i = 0; i < mProvinceDatas.length; i++) {
                // 遍历所有省的数据
                JSONObject jsonP = mJsonArray.getJSONObject(i);
                // 每个省的json对象
                String province = jsonP.getString("p");
                mProvinceDatas[i] = province;

                JSONArray jsonCs = null;
                try {
                    jsonCs = jsonP.getJSONArray("c"); // 避免出现后台数据格式有问题
                } catch (Exception e1) {
                    // Skips only this province's cities; its name is already stored, so it still
                    // shows on the wheel.
                    continue;
                }
                String[] cityNames = new String[jsonCs.length()];
                for (int j = 0; j < cityNames.length; j++) {
                    // 遍历省下面的所有市的数据
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    // 每个市的json对象
                    String city = jsonCity.getString("n");
                    cityNames[j] = city;
                    if (containsArea) {
                        JSONArray jsonAreas = null;
                        try {
                            jsonAreas = jsonCity.getJSONArray("a"); // 避免出现后台数据格式有问题
                        } catch (Exception e) {
                            // A city without a usable "a" array keeps its name in cityNames but
                            // gets no area entry, so updateAreas falls back to one blank area.
                            continue;
                        }

                        String[] areaNames = new String[jsonAreas.length()];// 当前市的所有区
                        for (int k = 0; k < areaNames.length; k++) {
                            // 遍历市下面所有区的数据
                            String area = jsonAreas.getJSONObject(k).getString("s");
                            // 每个区的名称
                            areaNames[k] = area;
                        }
                        // Areas are keyed by province and city, as a city name may recur under
                        // another province.
                        mAreaDatas.put(province + "-" + city, areaNames);
                    }
                }
                // Stored even when some of its cities had no areas.
                mCitiesDatas.put(province, cityNames);
            }

        } catch (JSONException e) {
            // A JSONException from a missing "p", "n" or "s" key ends the whole loop, so later
            // provinces are never added to the maps and their slots in mProvinceDatas stay null.
            e.printStackTrace();
        }

        mJsonArray = null;
    }

    /**
     * Reads the whole asset as UTF-8 in 1024-char chunks and parses it as a JSON array. On any
     * failure mJsonArray stays null.
     */
    private void initJsonData () {
        // 解析省市区的json数据
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            // Collects the decoded characters across all chunks before any parsing takes place.
            StringBuffer sb = new StringBuffer();
            is = getAssets().open("city.json");
            isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);

            char[] chars = new char[1024];
            int len = -1;
            while ((len = reader.read(chars)) != -1) {
                sb.append(chars, 0, len);
            }
            // The stream is closed here on success; the finally block still closes all three
            // objects on every path.
            is.close();
            // The asset must hold a top-level JSON array of province objects.
            mJsonArray = new JSONArray(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after a failed read too, so the asset stream is released either way.
            StreamUtils.close(is);
            StreamUtils.close(isr);
            StreamUtils.close(reader);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Dispatch is by wheel identity, since one listener serves all wheels.
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            updateAreas();
        } else if (wheel == mArea) {
            // newValue indexes the list that updateAreas put on this wheel for the current
            // province and city.
            mCurrentAreaName = mAreaDatas.get(mCurrentProvinceName + "-" + mCurrentCityName)[newValue];
        }
        // Re-highlights the chosen row on whichever wheel moved.
        changeAdapter(wheel, newValue);
    }

    private void changeAdapter (WheelView wheelView, int newValue) {
        @SuppressWarnings("unchecked")
        DateChooseDialog.MyWheelAdapter<String> wheelAdapter = (DateChooseDialog.MyWheelAdapter<String>) wheelView.getViewAdapter();
        wheelAdapter.setCurrentItem(newValue);
    }

    private void setWheelView (WheelView wheelView, String[] mDatas) {
        // A new adapter starts with row 0 highlighted, matching the setCurrentItem(0) calls that
        // follow each rebuild.
        wheelView.setViewAdapter(new DateChooseDialog.MyWheelAdapter<String>(mContext, mDatas));
        wheelView.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);
        wheelView.setWheelBackground(R.color.white);
        wheelView.setWheelForeground(R.drawable.im_dialog_fore);
    }
}
