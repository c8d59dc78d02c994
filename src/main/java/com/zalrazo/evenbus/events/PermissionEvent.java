package com.zalrazo.evenbus.events;

/**
 * Result of a permission request; requestCode lets a receiver ignore results meant for another
 * request.
 */
public class PermissionEvent {

    /**
     * Both fields are final, so one posted event can be handed to every receiver unchanged.
     */
    private final int requestCode;
    private final boolean permissionGranted;

    public PermissionEvent(int requestCode, boolean permissionGranted) {
        this.requestCode = requestCode;
        this.permissionGranted = permissionGranted;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }
}
