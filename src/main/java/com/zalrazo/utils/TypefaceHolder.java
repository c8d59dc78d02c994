/*
 * Loads typefaces by file name from the assets "fonts/" folder and keeps each in a static map for
 * the life of the process, so later requests for the same name reuse it; the resource-id overload
 * first reads the name from a string resource.
 */
package com.zalrazo.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceHolder {

  private static final Map<String, Typeface> sFontsMap = new HashMap<>();

  private TypefaceHolder() {
  }

  private static String getFontPath(String fontName) {
    return "fonts/" + fontName;
  }

  public static Typeface getTypeface(Context context, String fontName) {
    Typeface typeface = sFontsMap.get(fontName);
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getAssets(), getFontPath(fontName));
      sFontsMap.put(fontName, typeface);
    }
    return typeface;
  }

  public static Typeface getTypeface(Context context, int fontRes) {
    return getTypeface(context, context.getResources().getString(fontRes));
  }
}
