/*
 * Builds and tears down the app's five-table SQLite schema and hands out DaoSessions over one
 * database. The constructor registers each DAO class with the base master, which keeps one
 * DaoConfig per class in daoConfigMap. newSession passes that map on, so every session builds its
 * DAOs from the same configs. OpenHelper ties the schema version to the Android open helper and
 * creates all tables on the first open of the file.
 */
package com.zalrazo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base master and to the open helper; raising it makes Android treat an
     * existing file as needing an upgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A new DAO must be added here, in dropAllTables and in the constructor, or its table or
        // its config will be missing.
        AlertDao.createTable(db, ifNotExists);
        QuakeDao.createTable(db, ifNotExists);
        BookmarkedQuakeDao.createTable(db, ifNotExists);
        SimulatorDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AlertDao.dropTable(db, ifExists);
        QuakeDao.dropTable(db, ifExists);
        BookmarkedQuakeDao.dropTable(db, ifExists);
        SimulatorDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which every DaoSession reads to build its DAOs.
        registerDaoClass(AlertDao.class);
        registerDaoClass(QuakeDao.class);
        registerDaoClass(BookmarkedQuakeDao.class);
        registerDaoClass(SimulatorDao.class);
        registerDaoClass(NotificationDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}, that is on
     * the first open of the database file.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // False is enough because onCreate runs only when the file has no schema yet; an
            // existing table would make execSQL throw.
            createAllTables(db, false);
        }
    }
}
