/*
 * Declares a location-permission check and an Rx permission request whose outcome arrives as a
 * PermissionEvent.
 */
package com.zalrazo.managers;

import com.zalrazo.evenbus.events.PermissionEvent;

import rx.Observable;

public interface PermissionManager {

    boolean hasLocationPermission();

    Observable<PermissionEvent> requestLocationPermission(int requestCode);
}
