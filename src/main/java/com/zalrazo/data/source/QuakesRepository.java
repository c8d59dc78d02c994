/*
 * Combines a greenDAO quake table with ApiManager server calls. Server loads convert QuakesResult
 * pages through Converter and return lists without storing them. Callers persist those lists with
 * the save methods, which, like deleteQuakesFromDatabase, raise a "QUAKE" event on this instance's
 * DatabaseObserver for subscribeChanges listeners. The filtered database load narrows rows in SQL
 * by time, magnitude and region, then sorts and applies the near-me radius in memory. All methods
 * except loadQuakeFromServerById do their work inside fromCallable, so the blocking network and
 * database calls run on whichever scheduler the caller subscribes on.
 */
package com.zalrazo.data.source;

import android.database.Cursor;

import com.zalrazo.data.Quake;
import com.zalrazo.data.RegionFilter;
import com.zalrazo.data.SortFilter;
import com.zalrazo.database.QuakeDao;
import com.zalrazo.logger.Logger;
import com.zalrazo.network.ApiManager;
import com.zalrazo.network.result.QuakesResult;
import com.zalrazo.utils.Converter;
import com.zalrazo.utils.LocationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Response;

import rx.Observable;

public class QuakesRepository implements QuakesDataSource {

    private final Logger logger;
    private final ApiManager apiManager;
    private final QuakeDao quakeDao;

    private final DatabaseObserver databaseObserver;

    public QuakesRepository(ApiManager apiManager, QuakeDao quakeDao, Logger logger) {
        this.apiManager = apiManager;
        this.quakeDao = quakeDao;
        this.logger = logger;
        this.databaseObserver = new DatabaseObserver(logger);
    }

    @Override
    public Observable<Object> subscribeChanges() {
        QueryBuilder<Quake> queryBuilder = quakeDao.queryBuilder();
        Cursor cursor = queryBuilder.buildCursor().query();
        return databaseObserver.subscribe("QUAKE", cursor);
    }

    @Override
    public Observable<Void> deleteQuakesFromDatabase(long beforeTimeMs) {
        return Observable.fromCallable(() -> {
            // Rows are loaded first and then deleted in one transaction. A quake whose Time equals
            // beforeTimeMs is kept, and the change event fires even when nothing was old enough to
            // delete.
            List<Quake> quakesToDeleteByTime = quakeDao.queryBuilder()
                    .where(QuakeDao.Properties.Time.lt(beforeTimeMs)).list();
            quakeDao.deleteInTx(quakesToDeleteByTime);
            databaseObserver.notifyDatabaseChanged("QUAKE");
            return null;
        });
    }

    @Override
    public Observable<List<Quake>> loadHistoricalQuake(final double latitude,
                                                       final double longitude) {
        return Observable.fromCallable(() -> {
            List<Quake> quakeList = new ArrayList<>();
            // Unlike the paged load, a failed response or a null body here yields an empty list
            // instead of an error; only an exception thrown by the call itself fails the stream.
            Response<QuakesResult> response = apiManager.getHistoricalQuakeList(latitude, longitude);
            if (response.isSuccessful() && response.body() != null) {
                quakeList = Converter.toQuakeList(response.body());
            }
            return quakeList;
        });
    }

    @Override
    public Observable<Long> getQuakesDatabaseSize() {
        return Observable.fromCallable(() -> quakeDao.queryBuilder().count());
    }

    @Override
    public Observable<List<Quake>> saveQuakesToDatabase(final List<Quake> quakeList) {
        return Observable.fromCallable(() -> {
            // The same list instance is emitted back. Unlike the alert and notification
            // repositories, an empty list here still runs the write and raises a change event.
            quakeDao.insertOrReplaceInTx(quakeList);
            databaseObserver.notifyDatabaseChanged("QUAKE");
            return quakeList;
        });
    }

    @Override
    public Observable<Void> saveQuakeToDatabase(Quake quake) {
        return Observable.fromCallable(() -> {
            quakeDao.insertOrReplaceInTx(quake);
            databaseObserver.notifyDatabaseChanged("QUAKE");
            return null;
        });
    }

    @Override
    public Observable<List<Quake>> loadQuakesFromDatabase(long afterTimeMs) {
        // Keeps quakes strictly later than afterTimeMs, with no ordering applied.
        return Observable.fromCallable(() -> quakeDao.queryBuilder()
                .where(QuakeDao.Properties.Time.gt(afterTimeMs)).build().list());
    }

    @Override
    public Observable<List<Quake>> loadQuakesFromDatabase(RegionFilter regionFilter,
                                                          SortFilter sortFilter, Double latitude,
                                                          Double longitude, Integer radiusKM,
                                                          long afterTimeMs,
                                                          float minimumMagnitude) {
        return Observable.fromCallable(() -> {
            List<Quake> quakeList = new ArrayList<>();

            // The time and magnitude bounds always apply. For example, afterTimeMs 1000 with
            // minimumMagnitude 2.5 keeps a quake at time 1001 with magnitude 2.5, but drops one at
            // time 1000.
            QueryBuilder<Quake> queryBuilder = quakeDao.queryBuilder()
                    .where(QuakeDao.Properties.Time.gt(afterTimeMs))
                    .where(QuakeDao.Properties.Magnitude.ge(minimumMagnitude));
            // ALL and NEAR_ME add no SQL region clause. Any other filter matches the Region column
            // against the enum constant's name, so stored values must use exactly those names.
            if (regionFilter != RegionFilter.ALL && regionFilter != RegionFilter.NEAR_ME) {
                queryBuilder = queryBuilder
                        .where(QuakeDao.Properties.Region.eq(regionFilter.name()));
            }

            if (null != sortFilter) {
                // TIME and MAGNITUDE sort in SQL, newest or largest first.
                if (sortFilter == SortFilter.TIME) {
                    quakeList = queryBuilder.orderDesc(QuakeDao.Properties.Time).build().list();
                } else if (sortFilter == SortFilter.MAGNITUDE) {
                    quakeList = queryBuilder.orderDesc(QuakeDao.Properties.Magnitude).build().list();
                } else if (sortFilter == SortFilter.DISTANCE && null != latitude && null != longitude) {
                    quakeList = queryBuilder.build().list();
                    Collections.sort(quakeList, (quake1, quake2) -> {
                        // Distances are in metres from the caller's point, and every comparison
                        // recomputes both of them.
                        Float distance1 = LocationUtils.distanceBetweenM(latitude, longitude,
                                quake1.getLatitude(), quake1.getLongitude());
                        Float distance2 = LocationUtils.distanceBetweenM(latitude, longitude,
                                quake2.getLatitude(), quake2.getLongitude());
                        // A null distance sorts ahead of every real distance, so quakes whose
                        // distance cannot be computed come first.
                        if (distance1 == null && distance2 == null) {
                            return 0;
                        } else if (distance1 == null) {
                            return -1;
                        } else if (distance2 == null) {
                            return 1;
                        }
                        return distance1.compareTo(distance2);
                    });
                } else {
                    quakeList = queryBuilder.build().list();
                }
            } else {
                quakeList = queryBuilder.build().list();
            }
            // NEAR_ME results are filtered by distance after sorting.
            if (regionFilter == RegionFilter.NEAR_ME) {
                // The radius check uses kilometres, unlike the metre-based sort, and a missing
                // latitude, longitude or radius leaves the list unfiltered. For example, radiusKM
                // 50 keeps quakes at 49.9 km and at exactly 50 km, drops one at 50.1 km, and also
                // drops any quake whose distance is null.
                if (null != latitude && null != longitude && null != radiusKM) {
                    List<Quake> tempList = new ArrayList<>();
                    for (Quake quake : quakeList) {
                        Float distance = LocationUtils.distanceBetweenKM(latitude, longitude,
                                quake.getLatitude(), quake.getLongitude());
                        if (null != distance && distance <= radiusKM) {
                            tempList.add(quake);
                        }
                    }
                    quakeList = tempList;
                }
            }
            return quakeList;
        });
    }

    @Override
    public Observable<List<Quake>> loadQuakesFromDatabase() {
        return Observable.fromCallable(() -> quakeDao.queryBuilder()
                .orderDesc(QuakeDao.Properties.Time).build().list());
    }

    @Override
    public Observable<List<Quake>> loadQuakesFromServer(final long startTimeMs,
                                                        final long endTimeMs) {
        return Observable.fromCallable(() -> {
            List<Quake> quakeList = new ArrayList<>();
            // Pages of 100: skip advances 0, 100, 200, and the loop stops on the first page
            // shorter than 100. For example, 250 matches take three requests: 100, 100, then 50.
            // A failed response, a null body or an IOException fails the whole load.
            int skip = 0;
            int chunkSize = 0;
            do {
                logger.d("Loading quakes from server, skip: " + skip);
                // An unsuccessful response is turned into an IOException so it reaches the same
                // catch, which prints the trace and rethrows. fromCallable then delivers it as
                // onError, and the quakes gathered so far are discarded.
                try {
                    Response<QuakesResult> response = apiManager.getQuakeList(startTimeMs,
                            endTimeMs, 100, skip);
                    if (response.isSuccessful() && null != response.body()) {
                        List<Quake> chunkList = Converter.toQuakeList(response.body());
                        quakeList.addAll(chunkList);
                        // chunkSize drives the loop condition, so a page of exactly 100 always
                        // asks for one more. For example, 200 matches take three requests: 100,
                        // 100, then an empty page.
                        chunkSize = chunkList.size();
                        skip = skip + 100;
                        logger.d("Chunk size: " + chunkSize);
                    } else {
                        throw new IOException("Quakes page failed: " + response.code());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            } while (chunkSize == 100);
            return quakeList;
        });
    }

    @Override
    public Observable<Quake> loadQuakeFromServerById(String quakeId) {
        // Returns ApiManager's Observable directly, so when the request runs depends on that
        // Observable rather than on fromCallable.
        return apiManager.getQuakeById(quakeId).map(Converter::toQuake);
    }
}
