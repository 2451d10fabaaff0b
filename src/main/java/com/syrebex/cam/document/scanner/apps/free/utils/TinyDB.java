package com.syrebex.cam.document.scanner.apps.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps values in the app's default shared preferences.
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Stores the list as a JSON array, so order and empty entries are kept.
     */
    public void putListString(String key, ArrayList<String> stringList) {
        preferences.edit().putString(key, new JSONArray(stringList).toString()).apply();
    }

    /**
     * Returns a new list, empty when nothing is stored under key.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> stringList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                stringList.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }
}
