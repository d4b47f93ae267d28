/*
 * Wraps the private SharedPreferences file app_prefs with typed getters and setters for the map
 * display toggles, the selected device, the Firebase token state and the notification count. The
 * API key is the one value not kept there: it is read from DataSaver. Every setter uses apply(),
 * which updates the in-memory value at once and writes it to disk in the background.
 * MainApplication creates the instance that the rest of the app shares.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferenceManager {

    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_SHOW_SENSORS = "show_sensors";
    private static final String KEY_SHOW_TAILS = "show_tails";
    private static final String KEY_SHOW_GEOFENCES = "show_geofences";
    private static final String KEY_SHOW_MY_LOCATION = "show_my_location";
    private static final String KEY_AUTO_ZOOM = "auto_zoom";
    private static final String KEY_CLUSTERING = "clustering";
    private static final String KEY_SELECTED_DEVICE_ID = "selected_device_id";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FCM_TOKEN_REFRESHED = "fcm_token_refreshed";
    private static final String KEY_NOTIFICATIONS_COUNT = "notifications_count";

    /**
     * Used only by getAPIKey, which reads DataSaver rather than mPrefs.
     */
    private final Context mContext;
    private final SharedPreferences mPrefs;

    public MyPreferenceManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isShowSensorsEnabled() {
        // The defaults differ per toggle: sensors, tails and geofences are on until set, while my
        // location, auto zoom and clustering are off.
        return mPrefs.getBoolean(KEY_SHOW_SENSORS, true);
    }

    public void setShowSensorsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_SHOW_SENSORS, enabled).apply();
    }

    public boolean isShowTailsEnabled() {
        return mPrefs.getBoolean(KEY_SHOW_TAILS, true);
    }

    public void setShowTailsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_SHOW_TAILS, enabled).apply();
    }

    public boolean isShowGeofencesEnabled() {
        return mPrefs.getBoolean(KEY_SHOW_GEOFENCES, true);
    }

    public void setShowGeofencesEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_SHOW_GEOFENCES, enabled).apply();
    }

    public boolean isShowMyLocationEnabled() {
        return mPrefs.getBoolean(KEY_SHOW_MY_LOCATION, false);
    }

    public void setShowMyLocationEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_SHOW_MY_LOCATION, enabled).apply();
    }

    public boolean isAutoZoomEnabled() {
        return mPrefs.getBoolean(KEY_AUTO_ZOOM, false);
    }

    public void setAutoZoomEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_AUTO_ZOOM, enabled).apply();
    }

    public boolean isClusteringEnabled() {
        return mPrefs.getBoolean(KEY_CLUSTERING, false);
    }

    public void setClusteringEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_CLUSTERING, enabled).apply();
    }

    public int getSelectedDeviceID() {
        // -1 means no device has been selected yet.
        return mPrefs.getInt(KEY_SELECTED_DEVICE_ID, -1);
    }

    public void setSelectedDeviceID(int deviceId) {
        mPrefs.edit().putInt(KEY_SELECTED_DEVICE_ID, deviceId).apply();
    }

    public String getFCMToken() {
        // This stays null until setFCMToken stores a token.
        return mPrefs.getString(KEY_FCM_TOKEN, null);
    }

    public void setFCMToken(String token) {
        mPrefs.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    /**
     * False until set. MarkerClustering resets it to false after a successful upload.
     */
    public boolean getIsFCMTokenRefreshed() {
        return mPrefs.getBoolean(KEY_FCM_TOKEN_REFRESHED, false);
    }

    public void setIsFCMTokenRefreshed(boolean refreshed) {
        mPrefs.edit().putBoolean(KEY_FCM_TOKEN_REFRESHED, refreshed).apply();
    }

    public int getKeyNotificationsCount() {
        // Counts received push messages and is 0 when nothing is stored.
        // NotificationsMessagingService adds one per message by reading and then writing back.
        return mPrefs.getInt(KEY_NOTIFICATIONS_COUNT, 0);
    }

    public void setKeyNotificationsCount(int count) {
        mPrefs.edit().putInt(KEY_NOTIFICATIONS_COUNT, count).apply();
    }

    /** The key stored at login (DataSaver "api_key"), null when logged out. */
    public String getAPIKey() {
        // The result of load is cast to String, and an empty string is turned into null so callers
        // test only for null.
        String key = (String) DataSaver.getInstance(mContext).load("api_key");
        return key.equals("") ? null : key;
    }

    public void clear() {
        // This clears only app_prefs. The API key lives in DataSaver and survives, so getAPIKey
        // still returns it afterwards.
        mPrefs.edit().clear().apply();
    }
}
