/*
 * Declares levelled logging calls (d, e, w, some with a throwable) plus collect, which takes a
 * throwable alone.
 */
package com.zalrazo.logger;

public interface Logger {
    void d(String message);

    void e(String message);

    void e(String message, Throwable e);

    void w(String message);

    void w(String message, Throwable e);

    void collect(Throwable throwable);
}
