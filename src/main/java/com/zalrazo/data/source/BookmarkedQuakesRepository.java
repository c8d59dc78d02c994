/*
 * Stores bookmarked quakes in a greenDAO table. Each write is followed by a "BOOKMARKED_QUAKE"
 * event on a DatabaseObserver private to this instance, and subscribeChanges exposes that event.
 * All work runs inside fromCallable, so nothing touches the database until subscription. Save and
 * delete emit one null item on success, so subscribers should act on completion rather than expect
 * data.
 */
package com.zalrazo.data.source;

import android.database.Cursor;

import com.zalrazo.data.BookmarkedQuake;
import com.zalrazo.database.BookmarkedQuakeDao;
import com.zalrazo.logger.Logger;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;

public class BookmarkedQuakesRepository implements BookmarkedQuakesDataSource {

    private final BookmarkedQuakeDao bookmarkedQuakeDao;
    private final DatabaseObserver databaseObserver;

    public BookmarkedQuakesRepository(BookmarkedQuakeDao bookmarkedQuakeDao, Logger logger) {
        this.bookmarkedQuakeDao = bookmarkedQuakeDao;
        this.databaseObserver = new DatabaseObserver(logger);
    }

    @Override
    public Observable<Object> subscribeChanges() {
        QueryBuilder<BookmarkedQuake> queryBuilder = bookmarkedQuakeDao.queryBuilder();
        Cursor cursor = queryBuilder.buildCursor().query();
        return databaseObserver.subscribe("BOOKMARKED_QUAKE", cursor);
    }

    @Override
    public Observable<List<BookmarkedQuake>> loadBookmarkedQuakes() {
        return Observable.fromCallable(() -> bookmarkedQuakeDao.queryBuilder().build().list());
    }

    @Override
    public Observable<Void> saveQuakeToDatabase(BookmarkedQuake bookmarkedQuake) {
        return Observable.fromCallable(() -> {
            // insertOrReplace means saving a quake that is already bookmarked overwrites the
            // stored row instead of adding a duplicate.
            bookmarkedQuakeDao.insertOrReplaceInTx(bookmarkedQuake);
            databaseObserver.notifyDatabaseChanged("BOOKMARKED_QUAKE");
            return null;
        });
    }

    @Override
    public Observable<Void> deleteQuakeFromDatabase(String quakeId) {
        return Observable.fromCallable(() -> {
            bookmarkedQuakeDao.deleteByKey(quakeId);
            databaseObserver.notifyDatabaseChanged("BOOKMARKED_QUAKE");
            return null;
        });
    }

    @Override
    public Observable<Boolean> quakeIsBookmarked(BookmarkedQuake bookmarkedQuake) {
        return Observable.fromCallable(() -> {
            // Only the id of the passed quake is compared, so a quake whose other fields differ
            // from the stored copy still counts as bookmarked.
            BookmarkedQuake foundQuake = bookmarkedQuakeDao.queryBuilder()
                    .where(BookmarkedQuakeDao.Properties.Id.eq(bookmarkedQuake.getId()))
                    .build().unique();
            return foundQuake != null;
        });
    }
}
