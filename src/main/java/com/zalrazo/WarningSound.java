/*
 * Warning sound with play, stop, and a final finish call.
 */
package com.zalrazo;

public interface WarningSound {
    void play();
    void stop();
    void finish();
}
