package com.zalrazo;

import com.zalrazo.network.dto.SensorMapDTO;

/** What the server knows of the sensors' places, read as the coverage map reads it. */
public final class Coverage {

    private Coverage() {
    }

    /** The server's count of registered sensors in the 10 km cell centred on the place. */
    public static int sensorsAt(double lat, double lng) {
        SensorMapDTO query = new SensorMapDTO();
        query.lat = lat;
        query.lng = lng;
        query.distanceKm = 10;
        query.noOfCellsPerRow = 5;
        return Dependencies.INSTANCE.getSensorsRepository().getSensorMap(query).toBlocking().first().get(12);
    }
}
