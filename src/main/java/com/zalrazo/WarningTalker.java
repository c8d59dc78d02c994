/*
 * Speaks the warning countdown and message; finish comes last.
 */
package com.zalrazo;

public interface WarningTalker {
    void speakSeconds(int secondsBeforeStrike);
    void speakWarningMessage();
    boolean isAvailable();
    void stop();
    void finish();
}
