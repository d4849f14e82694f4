package com.sylato.country;

import com.google.gson.Gson;

/**
 * A country picked in the country list: its shown name and its ISO country code.
 */
public class Country {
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
}
