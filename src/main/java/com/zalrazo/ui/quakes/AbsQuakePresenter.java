/*
 * Base for quake presenters that fills the local database from the server for a recent time window
 * and decides when a refresh is due. updateQuakesFromServer emits the quakes already stored for
 * the window. With each emission it starts server loads for the parts of the window the database
 * may lack and does not wait for them. needUpdateFromServer gates refreshes on elapsed time and
 * network availability.
 */
package com.zalrazo.ui.quakes;

import com.zalrazo.data.NearMeRadius;
import com.zalrazo.data.Quake;
import com.zalrazo.data.source.QuakesDataSource;
import com.zalrazo.managers.DeviceManager;
import com.zalrazo.preferences.Preferences;
import com.zalrazo.rx.RxUtils;
import com.zalrazo.ui.abs.AbsPresenter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public abstract class AbsQuakePresenter implements AbsPresenter {

    private static final long MIN_QUAKE_UPDATE_TIME = 15;

    protected final QuakesDataSource quakesDataSource;
    protected final DeviceManager deviceManager;
    protected final Preferences preferences;

    protected final NearMeRadius nearMeRadius;

    public AbsQuakePresenter(QuakesDataSource quakesDataSource, DeviceManager deviceManager, Preferences preferences) {
        this.quakesDataSource = quakesDataSource;
        this.deviceManager = deviceManager;
        this.preferences = preferences;
        this.nearMeRadius = new NearMeRadius();
    }

    /**
     * dateTime is a window length in milliseconds. The code treats index 0 as the newest stored
     * quake and the last index as the oldest.
     */
    protected Observable<List<Quake>> updateQuakesFromServer(long dateTime) {
        long currentTimeMillis = System.currentTimeMillis();
        return quakesDataSource.loadQuakesFromDatabase(currentTimeMillis - dateTime)
                .doOnNext(quakes -> {
                    if (quakes.isEmpty()) {
                        saveQuakesFromServer(currentTimeMillis - dateTime, currentTimeMillis);
                    } else {
                        saveQuakesFromServer(quakes.get(0).getTime(), currentTimeMillis);
                        long minQueryDate = quakes.get(quakes.size() - 1).getTime();
                        // Example: a 60-minute window whose oldest stored quake is 20 minutes old
                        // gives 20 < 60, so the 40 minutes before it are also fetched.
                        boolean needLoadQuakesFromServer = (currentTimeMillis - minQueryDate < dateTime);
                        if (needLoadQuakesFromServer) {
                            saveQuakesFromServer(currentTimeMillis - dateTime, minQueryDate);
                        }
                    }
                });
    }

    /**
     * Nothing is returned: empty server lists are skipped, and saves run on their own
     * subscriptions, so new rows appear only on a later database read.
     */
    private void saveQuakesFromServer(long start, long end) {
        quakesDataSource.loadQuakesFromServer(start, end)
                .filter(quakes -> !quakes.isEmpty())
                .doOnNext(quakes -> quakesDataSource.saveQuakesToDatabase(quakes).subscribe(RxUtils.emptySubscriber()))
                .subscribe(RxUtils.emptySubscriber());
    }

    protected boolean needUpdateFromServer() {
        // toMinutes truncates, so 15 min 59 s counts as 15 and stays false; 16 minutes passes if
        // the network is up.
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - preferences.getQuakesLastUpdateTime()) > MIN_QUAKE_UPDATE_TIME
                && deviceManager.isNetworkAvailable();
    }

}
