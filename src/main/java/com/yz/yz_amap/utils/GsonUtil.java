/*
 * Static JSON helpers share one Gson instance, created in the static initializer and re-created
 * lazily by the private accessor if it is ever null. Each reader returns null for null or empty
 * input and logs parse failures rather than throwing them. What comes back after a failure differs
 * by method, so callers should check for both null and empty results.
 */
package com.yz.yz_amap.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class GsonUtil {

    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    private GsonUtil() {
    }

    public static <T> T toBean(String strJson, Class<T> type) {
        if (TextUtils.isEmpty(strJson)) return null;
        T t = null;
        try {
            t = getGsonInstance().fromJson(strJson, type);
        } catch (Exception e) {
            Log.e("zxxe", "toClass>>>>>>>>>>e=" + e);
        }
        return t;
    }

    public static String toJson(Object object) {
        // A null object yields an empty string, not the text null, and all output is trimmed.
        if (object == null) return "";
        String temp = getGsonInstance().toJson(object);
        if (temp == null) temp = "";
        return temp.trim();
    }

    public static <T> List<T> toListClass(String strJson, Class<T> type) {
        if (TextUtils.isEmpty(strJson)) return null;
        // If the text is not a JSON array, the list comes back empty. If one element fails to
        // convert, the items before it are kept, so a three-element array that fails on its third
        // element returns two items.
        List<T> list = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(strJson).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                T item = getGsonInstance().fromJson(element, type);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("zxxe", "toListClass>>>>>>>>>>e=" + e);
        }
        return list;
    }

    public static List<String> toListString(String strJson) {
        if (TextUtils.isEmpty(strJson)) return null;
        List<String> datas = new ArrayList<>();
        try {
            // On failure the empty list built above is returned instead.
            datas = getGsonInstance().fromJson(strJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }
        return datas;
    }

    public static <T> Map<String, T> toMap(String strJson) {
        if (TextUtils.isEmpty(strJson)) return null;
        Map<String, T> map = null;
        try {
            // T is erased here, so Gson fills the map using its default object mapping: numbers
            // come back as Double and objects come back as maps, not as T. A parse failure leaves
            // the map null.
            map = getGsonInstance().fromJson(strJson, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListString>>>>>>>>>>e=" + e);
        }
        return map;
    }

    public static List<Map<String, Object>> toListMap(String strJson) {
        if (TextUtils.isEmpty(strJson)) return null;
        List<Map<String, Object>> datas = new ArrayList<>();
        try {
            // Values use Gson's default object mapping, so numbers arrive as Double.
            datas = getGsonInstance().fromJson(strJson, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("zxxe", "toListMap>>>>>>>>>>e=" + e);
        }
        return datas;
    }

    private static Gson getGsonInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

}
