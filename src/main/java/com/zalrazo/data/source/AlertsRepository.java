/*
 * Keeps alerts in a greenDAO table and reaches the server through ApiManager, turning network
 * results into Alert objects with Converter. Each database write runs its insert or delete and
 * then publishes an "ALERT" event on this instance's own DatabaseObserver, which subscribeChanges
 * hands to listeners. Reads and writes are deferred, so no database work happens until the
 * returned Observable is subscribed, and the work runs again on every subscription. Server methods
 * do no database work, so callers that want a result stored must pass it to an update method.
 */
package com.zalrazo.data.source;

import android.database.Cursor;

import com.zalrazo.data.Alert;
import com.zalrazo.data.Meta;
import com.zalrazo.database.AlertDao;
import com.zalrazo.logger.Logger;
import com.zalrazo.network.ApiManager;
import com.zalrazo.network.dto.AlertDTO;
import com.zalrazo.utils.Converter;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;

public final class AlertsRepository implements AlertsDataSource {

    private final ApiManager apiManager;
    private final AlertDao alertDao;
    private final DatabaseObserver databaseObserver;

    public AlertsRepository(ApiManager apiManager, AlertDao alertDao, Logger logger) {
        // Each repository creates its own observer, so a write here wakes only subscribers that
        // got their stream from this same instance.
        this.databaseObserver = new DatabaseObserver(logger);
        this.apiManager = apiManager;
        this.alertDao = alertDao;
    }

    @Override
    public Observable<Object> subscribeChanges() {
        QueryBuilder<Alert> queryBuilder = alertDao.queryBuilder();
        // This query runs only so that subscribe can close its cursor. The returned stream carries
        // just the table-name event, so listeners must reload the rows themselves.
        Cursor cursor = queryBuilder.buildCursor().query();
        return databaseObserver.subscribe("ALERT", cursor);
    }

    @Override
    public Observable<List<Alert>> loadAlerts() {
        return Observable.defer(() -> Observable.just(alertDao.queryBuilder()
                .orderAsc(AlertDao.Properties.CreatedAt)
                .list()));
    }

    @Override
    public Observable<Alert> loadAlertFromDatabase(String alertId) {
        // unique() yields null when no alert has this id, and fails the stream if more than one
        // does.
        return Observable.fromCallable(() -> alertDao.queryBuilder()
                .where(AlertDao.Properties.Id.eq(alertId))
                .unique());
    }

    @Override
    public Observable<List<Alert>> loadModifiedAlerts() {
        return Observable.defer(() -> Observable.just(alertDao.queryBuilder()
                .where(AlertDao.Properties.IsModified.eq(true))
                .list()));
    }

    @Override
    public Observable<List<Alert>> updateAlertListInDatabase(List<Alert> alertList) {
        return Observable.defer(() -> {
            // An empty list skips both the write and the change event, but it is still emitted
            // back to the caller.
            if (alertList.isEmpty() == false) {
                alertDao.insertOrReplaceInTx(alertList);
                databaseObserver.notifyDatabaseChanged("ALERT");
            }
            return Observable.just(alertList);
        });
    }

    @Override
    public Observable<Alert> updateAlertDatabase(final Alert alert) {
        return Observable.defer(() -> {
            alertDao.insertOrReplace(alert);
            databaseObserver.notifyDatabaseChanged("ALERT");
            return Observable.just(alert);
        });
    }

    @Override
    public Observable<String> deleteAlertFromDatabase(final String alertId) {
        return Observable.defer(() -> {
            alertDao.deleteByKey(alertId);
            databaseObserver.notifyDatabaseChanged("ALERT");
            return Observable.just(alertId);
        });
    }

    @Override
    public Observable<Alert> createAlertOnServer(AlertDTO alertDTO, Meta metaInformation) {
        return apiManager.createAlert(alertDTO, metaInformation).map(Converter::toAlert);
    }

    @Override
    public Observable<Alert> updateAlertOnServer(String id, AlertDTO alertDto,
                                                 Meta metaInformation) {
        return apiManager.updateAlert(id, alertDto, metaInformation).map(Converter::toAlert);
    }

    @Override
    public Observable<ResponseBody> deleteAlertFromServer(String alertId, Meta metaInformation) {
        return apiManager.deleteAlert(alertId, metaInformation);
    }

    @Override
    public Observable<List<Alert>> getAlerts(Meta metaInformation) {
        return apiManager.getAlerts(metaInformation).map(Converter::toAlertList);
    }
}
