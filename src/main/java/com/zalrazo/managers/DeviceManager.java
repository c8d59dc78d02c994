/*
 * Declares queries for network and location availability and for device name and model strings.
 */
package com.zalrazo.managers;

public interface DeviceManager {
    boolean isNetworkAvailable();

    boolean isLocationAvailable();

    String getDeviceName();

    String getDeviceModel();
}
