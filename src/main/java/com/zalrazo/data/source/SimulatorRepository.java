/*
 * Wraps each SimulatorDao call in Observable.defer, so the database work runs at subscription time
 * on whatever scheduler the subscriber chooses, not when the method is called. subscribeChanges
 * lets screens react to the change notices and reload.
 */
package com.zalrazo.data.source;

import android.database.Cursor;

import com.zalrazo.data.Simulator;
import com.zalrazo.database.SimulatorDao;
import com.zalrazo.logger.Logger;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;

/**
 * Writes post "SIMULATOR" on this repository's own DatabaseObserver.
 */
public final class SimulatorRepository implements SimulatorDataSource {

    private final SimulatorDao simulatorDao;
    private final DatabaseObserver databaseObserver;

    public SimulatorRepository(SimulatorDao simulatorDao, Logger logger) {
        this.simulatorDao = simulatorDao;
        // Each repository builds its own observer, so change notices reach only subscriptions
        // obtained from this instance.
        this.databaseObserver = new DatabaseObserver(logger);
    }

    @Override
    public Observable<Object> subscribeChanges() {
        QueryBuilder<Simulator> queryBuilder = simulatorDao.queryBuilder();
        // The cursor is built and queried eagerly, when subscribeChanges is called, not on
        // subscribe.
        Cursor cursor = queryBuilder.buildCursor().query();
        return databaseObserver.subscribe("SIMULATOR", cursor);
    }

    @Override
    public Observable<List<Simulator>> loadSimulators() {
        // Newest first by CreatedAt.
        return Observable.defer(() -> Observable.just(simulatorDao.queryBuilder()
                .orderDesc(SimulatorDao.Properties.CreatedAt)
                .list()));
    }

    @Override
    public Observable<String> deleteSimulator(String simulatorId) {
        return Observable.defer(() -> {
            simulatorDao.deleteByKey(simulatorId);
            // The notice is posted after the delete, so a subscriber that reloads on it already
            // sees the row gone.
            databaseObserver.notifyDatabaseChanged("SIMULATOR");
            return Observable.just(simulatorId);
        });
    }

    @Override
    public Observable<Simulator> updateSimulator(Simulator simulator) {
        return Observable.defer(() -> {
            // insertOrReplace both creates a new row and overwrites an existing one with the same
            // key.
            simulatorDao.insertOrReplace(simulator);
            databaseObserver.notifyDatabaseChanged("SIMULATOR");
            return Observable.just(simulator);
        });
    }
}
