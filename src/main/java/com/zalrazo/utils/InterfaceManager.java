/*
 * Applies the saved night-mode flag to the app-wide AppCompat theme and to a GoogleMap, and
 * switches between dark and light themes. Each switch first checks the stored flag, then posts a
 * ThemeSelectedEvent on the shared event bus, saves the new flag, sets the default night mode and
 * recreates the given activity so it redraws in the new theme.
 */
package com.zalrazo.utils;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.evenbus.events.ThemeSelectedEvent;
import com.zalrazo.preferences.AndroidPreferences;

public final class InterfaceManager {

  private InterfaceManager() {
  }

  public static void configureUserTheme() {
    if (Dependencies.INSTANCE.getPreferences().isNightModeOn()) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
  }

  public static void configureMapTheme(GoogleMap googleMap, Context context) {
    // Only night mode sets a style; in light mode the map keeps whatever style it already has.
    if (Dependencies.INSTANCE.getPreferences().isNightModeOn())
      googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_json));
  }

  public static void setDarkTheme(Activity activity) {
    AndroidPreferences preferences = Dependencies.INSTANCE.getPreferences();
    // Does nothing when night mode is already on, so repeated calls neither post events nor
    // recreate the activity.
    if (!preferences.isNightModeOn()) {
      ThemeSelectedEvent event = new ThemeSelectedEvent(!preferences.isNightModeOn());
      Dependencies.INSTANCE.getEventBus().post(event);
      preferences.setNightModeOn(true);
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
      activity.recreate();
    }
  }

  public static void setLightTheme(Activity activity) {
    AndroidPreferences preferences = Dependencies.INSTANCE.getPreferences();
    if (preferences.isNightModeOn()) {
      ThemeSelectedEvent event = new ThemeSelectedEvent(preferences.isNightModeOn());
      Dependencies.INSTANCE.getEventBus().post(event);
      preferences.setNightModeOn(false);
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
      activity.recreate();
    }
  }
}
