package com.zalrazo.data;

/**
 * The sensor and meta that one register or update call returns.
 */
public class SensorRegistration {
    /**
     * Either part may be null; nothing here fills in defaults.
     */
    private Sensor sensor;
    private Meta meta;

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
