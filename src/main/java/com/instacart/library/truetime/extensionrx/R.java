package com.instacart.library.truetime.extensionrx;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f120033;

    private string() {}
  }
}
