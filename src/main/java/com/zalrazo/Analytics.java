/*
 * Names the screens, events and attribute keys the app reports, and the calls that report them.
 * ZalrazoAnalytics implements it by sending each call to Answers, and Dependencies keeps one
 * shared instance for all callers.
 */
package com.zalrazo;

public interface Analytics {

    // Screens
    String SCREEN_SPLASH = "Splash Screen";
    String SCREEN_QUAKE_LIST = "Quake List Screen";
    String SCREEN_FILTER = "Filter and Sorting Screen";
    String SCREEN_QUAKE_MAP = "Quake Map Screen";
    String SCREEN_HISTORICAL_QUAKE = "Historical Quake Screen";
    String SCREEN_QUAKE_DETAILS = "Quake Details Screen";
    String SCREEN_ALERT_LIST = "Alert List Screen";
    String SCREEN_NEW_ALERT = "New Alert Screen";
    String SCREEN_EDIT_ALERT = "Edit Alert Screen";
    String SCREEN_PLACE_PICKER = "Place Picker Screen";
    String SCREEN_SIMULATOR_LIST = "Simulator List Screen";
    String SCREEN_NEW_SIMULATOR = "New Simulator Screen";
    String SCREEN_EDIT_SIMULATOR = "Edit Simulator Screen";
    String SCREEN_QUAKE_SENSOR = "Quake Sensor Screen";
    String SCREEN_SETTINGS = "Settings Screen";
    String SCREEN_ABOUT = "About Screen";

    // Events
    String SIGN_UP_FAILED = "sign_up_failed";
    /**
     * ZalrazoAnalytics.logSignUp uses this as the attribute key that holds the error text.
     */
    String CUSTOM_ERROR = "ERROR";

    // Custom
    String CUSTOM_QUAKE_LIST_REFRESHED = "Quake list refreshed";
    String CUSTOM_QUAKE_MAP_REFRESHED = "Quake map refreshed";
    String CUSTOM_FILTER_CHANGED = "Filter changed";
    /**
     * This key and the next three are attribute keys, not event names, meant for the
     * three-argument logCustom with CUSTOM_FILTER_CHANGED.
     */
    String CUSTOM_FILTER_MAGNITUDE = "Magnitude";
    String CUSTOM_FILTER_PERIOD = "Period";
    String CUSTOM_FILTER_SORT_BY = "Sort by";
    String CUSTOM_FILTER_REGION = "Region";
    String CUSTOM_QUAKE_SHARED = "Quake shared";
    String CUSTOM_ALERT_CREATED = "Alert created";
    String CUSTOM_ALERT_UPDATED = "Alert updated";
    String CUSTOM_ALERT_REMOVED = "Alert removed";
    String CUSTOM_ALERT_FROM_QUAKE = "Create Alert from Quake";
    String CUSTOM_SIMULATOR_CREATED = "Simulator created";
    String CUSTOM_SIMULATOR_REMOVED = "Simulator removed";
    String CUSTOM_SIMULATOR_FROM_QUAKE = "Create Simulator from Quake";
    String CUSTOM_SIMULATOR_STARTED = "Simulator started";
    String CUSTOM_SIMULATE_ALERT = "Simulate alert";
    String CUSTOM_SIMULATE_EW = "Simulate early warning";
    String CUSTOM_SETTING_CHANGED = "Setting changed";
    /**
     * Attribute key paired with CUSTOM_SETTING_CHANGED.
     */
    String CUSTOM_SETTING_DU = "Distance units";

    /**
     * ZalrazoAnalytics sends this as a content view event named contentName.
     */
    void logContentView(String contentName);

    /**
     * In ZalrazoAnalytics a null errorMessage is sent as fixed text under CUSTOM_ERROR.
     */
    void logSignUp(boolean success, String errorMessage);

    /**
     * Event with no attributes, named by contentType.
     */
    void logCustom(String contentType);

    /**
     * Custom event with one attribute, attributeKey as its key and attributeValue as its value.
     */
    void logCustom(String contentType, String attributeKey, String attributeValue);

}
