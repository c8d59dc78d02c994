/*
 * Persists app state in a single private SharedPreferences file, implementing Preferences. Plain
 * values go through typed put helpers and direct reads. Objects are turned into JSON by Gson in
 * putObject, rebuilt in getObject, and kept as strings. Each write opens its own editor and calls
 * apply, so no setter depends on another being called first. Getters fall back when a key was
 * never written: 0 for times and version, false for most flags but true for around-me
 * notifications, and 0.5 for the graph maximum. They also fall back to default filter, settings
 * and selected view.
 */
package com.zalrazo.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalrazo.data.MapState;
import com.zalrazo.data.Meta;
import com.zalrazo.data.QuakeFilter;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.SensorMap;
import com.zalrazo.data.Settings;
import com.zalrazo.data.SimulatorUserAddress;
import com.zalrazo.ui.main.NavigationViewId;

public class AndroidPreferences implements Preferences {

    /**
     * The one store opened in the constructor; every accessor below reads or writes it.
     */
    private final SharedPreferences preferences;

    private static final String SENSOR = "SENSOR";
    private static final String LOCATION_PERMISSION_TIME = "LOCATION_PERMISSION_TIME";
    private static final String META = "META";
    private static final String QUAKES_LAST_UPDATE = "QUAKES_LAST_UPDATE";
    private static final String QUAKE_LAST_DELETING = "QUAKE_LAST_DELETING";
    /**
     * This value is the file name passed to getSharedPreferences, not a key. Changing it would
     * point the class at a different, empty file.
     */
    private static final String SHARED_PREFS_NAME = "SHARED_PREFS_NAME";
    /**
     * The stored key text is camel case, unlike the others. Changing it would orphan values
     * already saved under it.
     */
    private static final String LOCATION_AVAILABILITY_DIALOG_DISMISSED = "LocationAvailabilityDialogDismissed";
    private static final String GRAPH_MAX_VALUE = "GRAPH_MAX_VALUE";
    private static final String QUAKE_FILTER = "QUAKE_FILTER";
    /**
     * The stored key is "SETTINGS_NEW". Renaming it would make getSettings miss saved data and
     * return defaults.
     */
    private static final String SETTINGS = "SETTINGS_NEW";
    private static final String MAP_STATE = "MAP_STATE";
    private static final String SIMULATOR_USER_ADDRESS = "SIMULATOR_USER_ADDRESS";
    private static final String SELECTED_VIEW = "SELECTED_VIEW";
    private static final String TIME_SINCE_RATING_DIALOG_DISPLAYED = "TIME_SINCE_RATING_DIALOG_DISPLAYED";
    private static final String AROUND_ME_NOTIFICATIONS_ON = "AROUND_ME_NOTIFICATIONS_ON";
    private static final String NOTIFICATION_FEED_LAST_UPDATE = "NOTIFICATION_FEED_LAST_UPDATE";
    private static final String ALERT_SOUND_FILE_PATH = "ALERT_SOUND_FILE_PATH";
    private static final String APP_VERSION = "APP_VERSION";
    private static final String SENSOR_MAP = "SENSOR_MAP";
    private static final String SENSORS_CELL_NUMBERS_VISIBLE = "SENSORS_CELL_NUMBERS_VISIBLE";
    private static final String IS_NIGHT_MODE_ON = "IS_NIGHT_MODE_ON";

    public AndroidPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void setSensor(Sensor sensor) {
        putObject(SENSOR, sensor);
    }

    @Override
    public Sensor getSensor() {
        return getObject(SENSOR, Sensor.class);
    }

    @Override
    public void setLocationPermissionTime(long timeInMillis) {
        putLong(LOCATION_PERMISSION_TIME, timeInMillis);
    }

    @Override
    public long getLocationPermissionTime() {
        // Returns 0 when nothing was stored. The other timestamp getters do the same.
        return preferences.getLong(LOCATION_PERMISSION_TIME, 0);
    }

    @Override
    public void setMeta(Meta meta) {
        putObject(META, meta);
    }

    @Override
    public Meta getMeta() {
        return getObject(META, Meta.class);
    }

    @Override
    public void setQuakesLastUpdateTime(long timeInMillis) {
        putLong(QUAKES_LAST_UPDATE, timeInMillis);
    }

    @Override
    public long getQuakesLastUpdateTime() {
        return preferences.getLong(QUAKES_LAST_UPDATE, 0);
    }

    @Override
    public void setQuakeLastDeletingTime(long timeInMillis) {
        putLong(QUAKE_LAST_DELETING, timeInMillis);
    }

    @Override
    public long getQuakeLastDeletingTime() {
        return preferences.getLong(QUAKE_LAST_DELETING, 0);
    }

    @Override
    public boolean getLocationAvailabilityDialogDismissed() {
        return preferences.getBoolean(LOCATION_AVAILABILITY_DIALOG_DISMISSED, false);
    }

    @Override
    public void setLocationAvailabilityDialogDisabled(boolean isDisabled) {
        // Writes the same key that getLocationAvailabilityDialogDismissed reads, despite the
        // different name.
        putBoolean(LOCATION_AVAILABILITY_DIALOG_DISMISSED, isDisabled);
    }

    @Override
    public void setGraphMaxValue(float value) {
        putFloat(GRAPH_MAX_VALUE, value);
    }

    @Override
    public float getGraphMaxValue() {
        // Returns 0.5 until a value has been saved.
        return getFloat(GRAPH_MAX_VALUE, 0.5f);
    }

    @Override
    public void setQuakeFilter(QuakeFilter filter) {
        putObject(QUAKE_FILTER, filter);
    }

    @Override
    public QuakeFilter getQuakeFilter() {
        QuakeFilter filter = getObject(QUAKE_FILTER, QuakeFilter.class);

        // When nothing is stored, getObject returns null, and a default filter takes its place.
        if (filter == null) {
            filter = QuakeFilter.createDefaultFilter();
        }

        // Runs on stored and default filters alike, so every returned filter has passed
        // validateValuesNonNull.
        filter.validateValuesNonNull();

        return filter;
    }

    @Override
    public void setSettings(Settings settings) {
        putObject(SETTINGS, settings);
    }

    @Override
    public Settings getSettings() {
        Settings settings = getObject(SETTINGS, Settings.class);

        if (settings == null) {
            // Unlike getQuakeFilter, no validation step follows. A stored Settings comes back
            // exactly as Gson rebuilt it.
            settings = Settings.createDefaultSettings();
        }

        return settings;
    }

    @Override
    public void saveMapState(MapState mapState) {
        putObject(MAP_STATE, mapState);
    }

    @Override
    public MapState getMapState() {
        return getObject(MAP_STATE, MapState.class);
    }

    @Override
    public void setSimulatorUserAddress(SimulatorUserAddress address) {
        putObject(SIMULATOR_USER_ADDRESS, address);
    }

    @Override
    public SimulatorUserAddress getSimulatorUserAddress() {
        return getObject(SIMULATOR_USER_ADDRESS, SimulatorUserAddress.class);
    }

    @Override
    public void setSelectedView(NavigationViewId viewId) {
        // Stores the enum constant's name. A null viewId throws NullPointerException here.
        putString(SELECTED_VIEW, viewId.name());
    }

    @Override
    public NavigationViewId getSelectedView() {
        // With nothing stored, this yields ALERT_VIEW. If the stored name no longer matches a
        // constant, valueOf throws IllegalArgumentException.
        return NavigationViewId.valueOf(preferences.getString(SELECTED_VIEW, NavigationViewId.ALERT_VIEW.name()));
    }

    @Override
    public void setTimeSinceRatingDialogDisplayed(long timeInMillis) {
        putLong(TIME_SINCE_RATING_DIALOG_DISPLAYED, timeInMillis);
    }

    @Override
    public long getTimeSinceRatingDialogDisplayed() {
        return preferences.getLong(TIME_SINCE_RATING_DIALOG_DISPLAYED, 0);
    }

    @Override
    public boolean aroundMeNotificationsOn() {
        // Defaults to true, the only boolean here that starts on.
        return preferences.getBoolean(AROUND_ME_NOTIFICATIONS_ON, true);
    }

    @Override
    public void setAroundMeNotificationsOn(boolean isOn) {
        putBoolean(AROUND_ME_NOTIFICATIONS_ON, isOn);
    }

    @Override
    public void setNotificationFeedLastUpdateTime(long timeInMillis) {
        putLong(NOTIFICATION_FEED_LAST_UPDATE, timeInMillis);
    }

    @Override
    public long getNotificationFeedLastUpdateTime() {
        return preferences.getLong(NOTIFICATION_FEED_LAST_UPDATE, 0);
    }

    @Override
    public void setAlertSoundFile(String filePath) {
        putString(ALERT_SOUND_FILE_PATH, filePath);
    }

    @Override
    public String getAlertSoundFile() {
        // Returns null when no path has been saved.
        return getString(ALERT_SOUND_FILE_PATH);
    }

    @Override
    public void setAppVersion(int versionCode) {
        preferences.edit().putInt(APP_VERSION, versionCode).apply();
    }

    @Override
    public int getAppVersion() {
        // Returns 0 until a version code has been saved.
        return preferences.getInt(APP_VERSION, 0);
    }

    @Override
    public void setSensorMap(SensorMap sensorMap) {
        putObject(SENSOR_MAP, sensorMap);
    }

    @Override
    public SensorMap getSensorMap() {
        return getObject(SENSOR_MAP, SensorMap.class);
    }

    @Override
    public boolean areSensorCellNumbersVisible() {
        return preferences.getBoolean(SENSORS_CELL_NUMBERS_VISIBLE, false);
    }

    @Override
    public void setSensorCellNumbersVisible(boolean isVisible) {
        putBoolean(SENSORS_CELL_NUMBERS_VISIBLE, isVisible);
    }

    @Override
    public void setNightModeOn(boolean isOn) {
        putBoolean(IS_NIGHT_MODE_ON, isOn);
    }

    @Override
    public boolean isNightModeOn() {
        return preferences.getBoolean(IS_NIGHT_MODE_ON, false);
    }

    /**
     * Each put helper opens a fresh editor and applies one key. apply updates the in-memory map at
     * once and writes the file in the background, so a read right after a write sees the new
     * value.
     */
    private void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private String getString(String key) {
        return preferences.getString(key, null);
    }

    private void putString(String key, String value) {
        // For a SharedPreferences editor, a null value removes the key. That is how
        // putObject(null) clears a stored object.
        preferences.edit().putString(key, value).apply();
    }

    private float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    private void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    private void putObject(String key, Object object) {
        // Builds a new Gson on each call. A null object is passed on as null, so the key is
        // removed rather than left holding JSON.
        String value = (object != null ? new Gson().toJson(object) : null);
        putString(key, value);
    }

    /**
     * Returns null for an absent key. Otherwise Gson builds a T from the stored text and throws
     * JsonSyntaxException if the text does not parse as that type.
     */
    private <T> T getObject(String key, Class<T> type) {
        String value = getString(key);

        return (value != null ? new Gson().fromJson(value, type) : null);
    }

}
