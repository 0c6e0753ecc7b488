/*
 * Lazily created singleton around the app's default SharedPreferences, sharing one Editor. Every
 * setter commits at once and logs errors instead of throwing. Getters return fixed defaults for
 * missing keys: null, 0 or false, except getDefTrueBoolean, which returns true.
 * ReportAnalyticsManager reads its report policy through this class.
 */
package com.solmeren.cpt_flu_collection.analytics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
 * SharedPreference操作类
 *
 */
public class PreferenceUtil {
    private static final String TAG = "PreferenceUtil";

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private static PreferenceUtil mPreferenceUtil;


    /**
     * The first Context passed decides which preferences are used; Contexts passed on later calls
     * are ignored.
     */
    public static  PreferenceUtil getInstance(Context context) {
        if (mPreferenceUtil == null) {
           mPreferenceUtil = new PreferenceUtil (context);
        }
        return mPreferenceUtil;
    }

    /**
     * If setup throws, both fields stay null; getters then throw NullPointerException, while
     * setters catch it and only log.
     */
    public PreferenceUtil(Context context) {
        try {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            mEditor = mPreferences.edit();
        } catch (Throwable e) {
            Logger.e(TAG, "PreferenceUtil error");
        }
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void setString(String key, String value) {
        try {
            mEditor.putString(key, value);
            // commit writes synchronously on the calling thread before returning.
            mEditor.commit();
        } catch (Throwable e) {
            Logger.e(TAG, "setString error");
        }
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    /**
     * Returns defValue when the key is missing.
     */
    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        try {
            mEditor.putInt(key, value);
            mEditor.commit();
        } catch (Throwable e) {
            Logger.e(TAG, "setInt error");
        }
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        try {
            mEditor.putLong(key, value);
            mEditor.commit();
        } catch (Throwable e) {
            Logger.e(TAG, "setLong error");
        }
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getDefTrueBoolean(String key) {
        return mPreferences.getBoolean(key, true);
    }

    public void setBoolean(String key, boolean value) {
        try {
            mEditor.putBoolean(key, value);
            mEditor.commit();
        } catch (Throwable e) {
            Logger.e(TAG, "setBoolean error");
        }
    }

    public void remove(String key) {
        try {
            mEditor.remove(key);
            mEditor.commit();
        } catch (Throwable e) {
            Logger.e(TAG, "remove error");
        }
    }

    public void clear() {
        try {
            mEditor.clear();
            mEditor.commit();
        } catch (Throwable e) {
            Logger.e(TAG, "clear error");
        }
    }
}
