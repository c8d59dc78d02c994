/*
 * Declares the alert operations a repository offers as RxJava 1 Observables: local database reads
 * and writes, a change stream, and server create, update, delete and fetch calls.
 */
package com.zalrazo.data.source;

import com.zalrazo.data.Alert;
import com.zalrazo.data.Meta;
import com.zalrazo.network.dto.AlertDTO;

import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;

public interface AlertsDataSource {

    Observable<Object> subscribeChanges();
    Observable<List<Alert>> loadAlerts();
    Observable<Alert> loadAlertFromDatabase(String alertId);
    Observable<List<Alert>> loadModifiedAlerts();
    Observable<List<Alert>> updateAlertListInDatabase(List<Alert> alertList);
    Observable<Alert> updateAlertDatabase(Alert alert);
    Observable<String> deleteAlertFromDatabase(String alertId);

    /**
     * Server calls take a Meta alongside the payload, and AlertsRepository forwards it unchanged
     * to ApiManager.
     */
    Observable<Alert> createAlertOnServer(AlertDTO dto, Meta meta);
    Observable<Alert> updateAlertOnServer(String alertId, AlertDTO dto, Meta meta);
    Observable<ResponseBody> deleteAlertFromServer(String alertId, Meta meta);

    Observable<List<Alert>> getAlerts(Meta metaInformation);

}
