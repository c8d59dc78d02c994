package com.zalrazo.data.source;

import android.database.Cursor;

import com.zalrazo.logger.Logger;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A way to communicate database changes up the chain.
 */
public class DatabaseObserver {

    final Logger logger;

    private final PublishSubject<Object> tableChanges = PublishSubject.create();

    public DatabaseObserver(Logger logger) {
        this.logger = logger;
    }

    public void notifyDatabaseChanged(String table) {
        logger.d("notify onDatabaseChange: " + table);
        // PublishSubject delivers only to current subscribers; events sent before subscription are
        // lost.
        tableChanges.onNext(table);
    }

    public Observable<Object> subscribe(String subscribeTableName, Cursor cursor) {
        // Table names match case-insensitively; the cursor argument is only closed.
        cursor.close();
        return tableChanges.filter(notifyTableName -> notifyTableName.toString().equalsIgnoreCase(subscribeTableName));
    }
}
