package com.zalrazo.database;

import android.content.Context;

/**
 * Opens the app's database file; the schema is created on its first open.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    /**
     * Renaming this opens a new, empty file; the old file stays as it was.
     */
    private static final String DATABASE_NAME = "zalrazo.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME);
    }
}
