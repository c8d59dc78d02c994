// Stand-in for the maps library's gesture settings.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * The stand-in map takes no gestures, so there is nothing to switch.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
