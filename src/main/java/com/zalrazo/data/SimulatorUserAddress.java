package com.zalrazo.data;

/**
 * The user's last simulator location, kept in preferences as the default for new simulations.
 */
public class SimulatorUserAddress {
    /**
     * All three fields are final, and any of them may be null. An address can therefore be held
     * without coordinates.
     */
    private final Double lat;
    private final Double lng;
    private final String address;

    public SimulatorUserAddress(Double lat, Double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }
}
