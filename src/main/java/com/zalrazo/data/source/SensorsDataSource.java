/*
 * Declares sensor registration, updating a sensor under an existing id with Meta, and a sensor map
 * query that yields a list of integer counts.
 */
package com.zalrazo.data.source;

import com.zalrazo.data.Meta;
import com.zalrazo.data.SensorRegistration;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.network.dto.SensorMapDTO;

import java.util.List;

import rx.Observable;

public interface SensorsDataSource {

    Observable<SensorRegistration> registerSensor(SensorDTO sensorDTO);
    Observable<SensorRegistration> updateSensor(SensorDTO sensorDto, Meta metaInformation,
                                                long sensorId);

    Observable<List<Integer>> getSensorMap(SensorMapDTO sensorMapDTO);
}
