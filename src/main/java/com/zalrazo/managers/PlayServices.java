/*
 * Declares Play services availability checking, error resolution and a readable status string.
 */
package com.zalrazo.managers;

public interface PlayServices {
    boolean available();

    void resolveError();

    String getStatusString();
}
