// Stand-in for the maker's framework class com.lf.controler.tools.GsonUtil: a shared Gson and JSON-array-to-list reading.
package com.lf.controler.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /** null for null or empty input. */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
