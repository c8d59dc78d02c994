/*
 * Wraps ApiManager sensor calls and reshapes their results. Registration and update both map a
 * result holding a sensor part and a registration part into a SensorRegistration, which pairs a
 * converted Sensor with its Meta. The sensor map call flattens its data entries into their counts.
 * Nothing is cached or stored.
 */
package com.zalrazo.data.source;

import com.zalrazo.data.Meta;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.SensorRegistration;
import com.zalrazo.network.ApiManager;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.network.dto.SensorMapDTO;
import com.zalrazo.network.result.SensorMapResult;
import com.zalrazo.utils.Converter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public final class SensorsRepository implements SensorsDataSource {

    private final ApiManager apiManager;

    public SensorsRepository(ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    @Override
    public Observable<SensorRegistration> registerSensor(SensorDTO sensorDTO) {
        return apiManager.registerSensor(sensorDTO).map(registrationResult -> {
            SensorRegistration sensorRegistration = new SensorRegistration();
            // The sensor part becomes the Sensor, and the registrationResult part becomes a Meta,
            // the same type that updateSensor accepts.
            Sensor sensor = Converter.toSensorFromResult(registrationResult.sensor);
            Meta meta = Converter.toMetaFromResult(registrationResult.registrationResult);
            sensorRegistration.setSensor(sensor);
            sensorRegistration.setMeta(meta);
            return sensorRegistration;
        });
    }

    @Override
    public Observable<SensorRegistration> updateSensor(SensorDTO sensorDto, Meta metaInformation,
                                                       long sensorId) {
        // The mapping is identical to registerSensor, so change both if the result shape changes.
        return apiManager.updateSensor(sensorDto, metaInformation, sensorId)
                .map(registrationResult -> {
                    SensorRegistration sensorRegistration = new SensorRegistration();
                    Sensor sensor = Converter.toSensorFromResult(registrationResult.sensor);
                    Meta meta = Converter.toMetaFromResult(registrationResult.registrationResult);
                    sensorRegistration.setSensor(sensor);
                    sensorRegistration.setMeta(meta);
                    return sensorRegistration;
                });
    }

    @Override
    public Observable<List<Integer>> getSensorMap(SensorMapDTO sensorMapDTO) {
        return apiManager.getSensorMap(sensorMapDTO)
                .map(sensorResult -> {
                    List<Integer> sensorList = new ArrayList<>();
                    // A null data array yields an empty list instead of an error. Counts keep the
                    // entries' order, so entries with counts 3, 0 and 7 become [3, 0, 7].
                    if (sensorResult.data != null) {
                        for (SensorMapResult.Data data : sensorResult.data) {
                            sensorList.add(data.count);
                        }
                    }
                    return sensorList;
                });
    }
}
