/*
 * String helpers: number parsing that falls back to a default, version-string to integer
 * conversion, kilometer-to-mile rewriting of quake place text, HTML parsing across API levels,
 * email matching and URL scheme completion.
 */
package com.zalrazo.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.zalrazo.data.DistanceUnits;

import java.util.regex.Pattern;

public final class TextUtils {

  /**
   * Matches the whole string: 1 to 256 local-part characters, "@", a domain label starting with a
   * letter or digit, then one or more dot-separated labels.
   */
  public static final Pattern EMAIL_ADDRESS = Pattern.compile(
      "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" +
          "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

  private TextUtils() {
  }

  /**
   * Drops everything from the first '-', removes the dots and parses the rest; for example
   * "1.2.3-beta" becomes "123" and then 123. Null or unparseable input gives 0.
   */
  public static int parseVersion(String version) {
    int versionCode = 0;
    if (version != null) {
      if (version.contains("-")) {
        version = version.substring(0, version.indexOf('-'));
      }
      versionCode = parseInt(version.replaceAll("\\.", ""));
    }
    return versionCode;
  }

  public static int parseInt(String string) {
    return parseInt(string, 0, true);
  }

  /**
   * Returns defaultInt for any text Integer.parseInt rejects, null included; printError only
   * controls the stack trace.
   */
  public static int parseInt(String string, int defaultInt, boolean printError) {
    int value = defaultInt;
    try {
      value = Integer.parseInt(string);
    } catch (NumberFormatException e) {
      if (printError)
        e.printStackTrace();
    }
    return value;
  }

  public static long parseLong(String string) {
    long value = 0;
    try {
      value = Long.parseLong(string);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return value;
  }

  public static String prepareQuakePlace(String quakePlace, DistanceUnits units) {
    if (units == DistanceUnits.MILES) {
      // Only the text before the first "km" is parsed, with no trimming. For example, "10km N of
      // X" gives 10 * 0.621371 = 6.2, which is truncated to 6 and yields "6miles N of X", while
      // "10 km ..." fails to parse and is returned unchanged.
      int kmIndex = quakePlace.indexOf("km");
      if (kmIndex != -1) {
        String kmDistance = quakePlace.substring(0, kmIndex);
        int kmValue = parseInt(kmDistance, -1, false);
        if (kmValue != -1) {
          int miles = (int) UnitUtils.kilometersToMiles(kmValue);
          String afterSubString = quakePlace.substring(kmIndex + 2).trim();
          quakePlace = miles + "miles " + afterSubString;
        }
      }
    }
    return quakePlace;
  }

  public static float parseFloat(String string) {
    float value = 0;
    try {
      value = Float.parseFloat(string);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return value;
  }

  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(String content) {
    Spanned html;
    // API 24 and up needs the mode flag, and legacy mode keeps the older one-argument behaviour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      html = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
    } else {
      html = Html.fromHtml(content);
    }
    return html;
  }

  public static boolean isEmailValid(String email) {
    return EMAIL_ADDRESS.matcher(email).matches();
  }

  public static String prepareUrl(String url) {
    if (url != null && !url.startsWith("https://") && !url.startsWith("http://")) {
      url = String.format("https://%s", url);
    }
    return url;
  }
}
