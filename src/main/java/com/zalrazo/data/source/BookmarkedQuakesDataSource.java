/*
 * Declares local bookmark storage for quakes: a change stream, listing, save, delete by id, and a
 * check of whether a given quake is already bookmarked.
 */
package com.zalrazo.data.source;

import com.zalrazo.data.BookmarkedQuake;

import java.util.List;

import rx.Observable;

public interface BookmarkedQuakesDataSource {

    Observable<Object> subscribeChanges();
    Observable<List<BookmarkedQuake>> loadBookmarkedQuakes();
    Observable<Void> saveQuakeToDatabase(BookmarkedQuake bookmarkedQuake);
    Observable<Void> deleteQuakeFromDatabase(String quakeId);
    Observable<Boolean> quakeIsBookmarked(BookmarkedQuake bookmarkedQuake);
}
