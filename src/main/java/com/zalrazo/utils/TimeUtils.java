/*
 * Formats times for file names, simulator durations and recording clocks, and supplies a clock
 * that prefers TrueTime's synchronized time over the device clock once TrueTime is initialized.
 */
package com.zalrazo.utils;

import android.content.Context;

import com.instacart.library.truetime.TrueTime;
import com.zalrazo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

  private TimeUtils() {
  }

  public static String timeToString(long timeInMillis) {
    // Uses the default locale, so month abbreviations change with the device language.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d yyyy, HH:mm:ss", Locale.getDefault());
    return dateFormat.format(new Date(timeInMillis));
  }

  public static long getRealTime() {
    return TrueTime.isInitialized() ? TrueTime.now().getTime() : System.currentTimeMillis();
  }

  public static String simulatorTime(long millis, Context context) {
    // Hours are discarded: 125000 ms gives 2 minutes and 5 seconds, while exactly 3600000 ms gives
    // neither and falls back to "0" seconds.
    int minutes = (int) (millis / 1000 / 60 % 60);
    int seconds = (int) (millis / 1000) % 60;
    StringBuilder result = new StringBuilder();
    if (minutes > 0) {
      result.append(minutes).append(' ')
          .append(context.getString(R.string.simulator_list_m)).append(' ');
    }
    if (seconds > 0) {
      result.append(seconds).append(' ')
          .append(context.getString(R.string.simulator_list_s)).append(' ');
    }
    if (result.length() == 0) {
      result.append("0 ").append(context.getString(R.string.simulator_list_s));
    }
    return result.toString().trim();
  }

  /**
   * Formats in UTC, so no time zone offset shifts the minutes of the elapsed time.
   */
  public static String recordingTime(long millis) {
    // Only minutes and seconds are shown, so 65000 ms gives "01:05" and an hour or more wraps
    // around.
    SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return dateFormat.format(new Date(millis));
  }
}
