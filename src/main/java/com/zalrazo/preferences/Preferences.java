/*
 * Declares the store for persisted app state, pairing a getter with a setter for each value. The
 * values are the sensor, meta, several timestamps, dialog and notification flags, the graph
 * maximum, quake filter, settings, map state, simulator address and selected view. The alert sound
 * path, app version, sensor map, cell-number visibility and night mode complete the list.
 * AndroidPreferences implements it on SharedPreferences.
 */
package com.zalrazo.preferences;

import com.zalrazo.data.MapState;
import com.zalrazo.data.Meta;
import com.zalrazo.data.QuakeFilter;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.SensorMap;
import com.zalrazo.data.Settings;
import com.zalrazo.data.SimulatorUserAddress;
import com.zalrazo.ui.main.NavigationViewId;

public interface Preferences {

    void setSensor(Sensor sensor);
    Sensor getSensor();

    void setLocationPermissionTime(long timeInMillis);
    long getLocationPermissionTime();

    void setMeta(Meta meta);
    Meta getMeta();

    void setQuakesLastUpdateTime(long timeInMillis);
    long getQuakesLastUpdateTime();

    void setQuakeLastDeletingTime(long timeInMillis);
    long getQuakeLastDeletingTime();

    /**
     * This getter and the setter below share one stored value, although one name says Dismissed
     * and the other Disabled.
     */
    boolean getLocationAvailabilityDialogDismissed();
    void setLocationAvailabilityDialogDisabled(boolean isDisabled);

    void setGraphMaxValue(float value);
    float getGraphMaxValue();

    void setQuakeFilter(QuakeFilter filter);
    QuakeFilter getQuakeFilter();

    void setSettings(Settings settings);
    Settings getSettings();

    /**
     * Named save rather than set, but it pairs with getMapState in the same way.
     */
    void saveMapState(MapState mapState);
    MapState getMapState();

    void setSimulatorUserAddress(SimulatorUserAddress address);
    SimulatorUserAddress getSimulatorUserAddress();

    void setSelectedView(NavigationViewId viewId);
    NavigationViewId getSelectedView();

    void setTimeSinceRatingDialogDisplayed(long timeInMillis);
    long getTimeSinceRatingDialogDisplayed();

    /**
     * Reads true until set, in AndroidPreferences.
     */
    boolean aroundMeNotificationsOn();
    void setAroundMeNotificationsOn(boolean isOn);

    void setNotificationFeedLastUpdateTime(long timeInMillis);
    long getNotificationFeedLastUpdateTime();

    void setAlertSoundFile(String filePath);
    String getAlertSoundFile();

    void setAppVersion(int versionCode);
    int getAppVersion();

    void setSensorMap(SensorMap sensorMap);
    SensorMap getSensorMap();

    boolean areSensorCellNumbersVisible();
    void setSensorCellNumbersVisible(boolean isVisible);

    void setNightModeOn(boolean isOn);
    boolean isNightModeOn();
}
