package cn.dormevan.markdriver.mine.location;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

/**
 * Loads the region data (assets/region.json, a {@link ProvinceList}) off the main thread, then lets the
 * user pick a province, its city and that city's county in turn, each list opening on the area named
 * by {@code execute(province, city, county)} (a name's start is enough, e.g. "北京" for "北京市").
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {
    private final Activity activity;
    private Callback callback;
    private String selectedProvince = "", selectedCity = "", selectedCounty = "";

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    /** Every caller passes false: the province list is always shown. */
    public void setHideProvince(boolean hideProvince) {
    }

    /** Every caller passes false: a city's counties are always asked for. */
    public void setHideCounty(boolean hideCounty) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        if (params.length > 0) selectedProvince = params[0];
        if (params.length > 1) selectedCity = params[1];
        if (params.length > 2) selectedCounty = params[2];
        try (Reader in = new InputStreamReader(activity.getAssets().open("region.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, ProvinceList.class).data;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        if (result == null || result.isEmpty()) {
            if (callback != null) callback.onAddressInitFailed();
            return;
        }
        pick(result, selectedProvince, (i, province) -> pickCity(province));
    }

    private void pickCity(Province province) {
        pick(province.getCities(), selectedCity, (i, city) -> {
            if (city.getCounties().isEmpty()) {
                if (callback != null) callback.onAddressPicked(province, city, null);
                return;
            }
            pick(city.getCounties(), selectedCounty, (j, county) -> {
                if (callback != null) callback.onAddressPicked(province, city, county);
            });
        });
    }

    private <T extends Area> void pick(List<T> items, String selected, OnItemPickListener<T> listener) {
        SinglePicker<T> picker = new SinglePicker<>(activity, items);
        picker.setSelectedIndex(Math.max(indexOf(items, selected), 0));
        picker.setOnItemPickListener(listener);
        picker.show();
    }

    private static int indexOf(List<? extends Area> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (name != null && !name.isEmpty() && items.get(i).getAreaName().startsWith(name)) return i;
        }
        return -1;
    }

    public interface Callback {
        void onAddressPicked(Province province, City city, County county);

        void onAddressInitFailed();
    }
}
