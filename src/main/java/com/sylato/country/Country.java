package com.sylato.country;

import android.content.Context;

import com.eldania.uboxpro.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A country picked in the country list: its shown name and its ISO country code.
 */
public class Country {
    /** The countries read once from the app's country arrays; destroy() lets them go. */
    private static List<Country> countries;

    public String name;
    public String locale;

    public Country(String name, String locale) {
        this.name = name;
        this.locale = locale;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static Country fromJson(String json) {
        return new Gson().fromJson(json, Country.class);
    }

    /** Told when the country list could not be read. */
    public interface ExceptionCallback {
        void onException(Exception e);
    }

    /**
     * Every country the app knows (country_code_list with country_name_list, in their order).
     */
    public static synchronized List<Country> getAll(Context context, ExceptionCallback callback) {
        if (countries == null) {
            List<Country> all = new ArrayList<>();
            try {
                String[] codes = context.getResources().getStringArray(R.array.country_code_list);
                String[] names = context.getResources().getStringArray(R.array.country_name_list);
                for (int i = 0; i < codes.length && i < names.length; i++) {
                    all.add(new Country(names[i], codes[i]));
                }
            } catch (RuntimeException e) {
                if (callback != null) {
                    callback.onException(e);
                }
            }
            countries = all;
        }
        return new ArrayList<>(countries);
    }

    /** Drops the list read by getAll. */
    public static synchronized void destroy() {
        countries = null;
    }
}
