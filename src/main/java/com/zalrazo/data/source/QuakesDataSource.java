/*
 * Declares quake access: paged server loads over a time window and by id, a historical lookup by
 * coordinates, local reads filtered by time, region, magnitude and sort, plus saves, age-based
 * deletion, a row count and a change stream.
 */
package com.zalrazo.data.source;

import com.zalrazo.data.Quake;
import com.zalrazo.data.RegionFilter;
import com.zalrazo.data.SortFilter;

import java.util.List;

import rx.Observable;

public interface QuakesDataSource {

    Observable<Object> subscribeChanges();

    Observable<List<Quake>> loadQuakesFromServer(long startTime, long endTime);

    /**
     * Latitude, longitude and radius are boxed, so callers can pass null when the location is
     * unknown.
     */
    Observable<List<Quake>> loadQuakesFromDatabase(RegionFilter regionFilter, SortFilter sortFilter,
                                                   Double latitude, Double longitude, Integer radius,
                                                   long afterTimeMs, float minimumMagnitude);

    Observable<List<Quake>> loadQuakesFromDatabase();

    Observable<List<Quake>> saveQuakesToDatabase(final List<Quake> quakeList);

    Observable<Void> saveQuakeToDatabase(Quake quake);

    Observable<Long> getQuakesDatabaseSize();

    Observable<List<Quake>> loadHistoricalQuake(final double latitude, final double longitude);

    Observable<Void> deleteQuakesFromDatabase(long beforeTimeMs);

    Observable<List<Quake>> loadQuakesFromDatabase(long afterTimeMs);

    Observable<Quake> loadQuakeFromServerById(String quakeId);
}
