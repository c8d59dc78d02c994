package com.zalrazo.utils;

import android.content.res.Resources;

import java.util.concurrent.atomic.AtomicInteger;

public final class Utils {

  /**
   * Ids start at 1 and increase by one per call; they are sequential and unique per
   * process until int overflow.
   */
  private static final AtomicInteger id = new AtomicInteger();

  private Utils() {
  }

  public static int generateId() {
    return id.incrementAndGet();
  }

  /**
   * Uses the system resources, so the value is the full display width, not a window's.
   */
  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }
}
