/*
 * Maps Simulator objects to rows of the SIMULATOR SQLite table through greenDAO's AbstractDao,
 * keyed by a caller-supplied String id. Properties gives each column an ordinal, and four things
 * follow that ordinal: the column order in createTable, the bind index (ordinal + 1) used by both
 * bindValues overloads, and the cursor column (offset + ordinal) used by readKey and both
 * readEntity methods. Location strings and coordinates are nullable and are written only when
 * present. Magnitude, time, distance and creation time are primitives that are always written, and
 * their columns are declared NOT NULL.
 */
package com.zalrazo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalrazo.data.Simulator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SIMULATOR".
*/
public class SimulatorDao extends AbstractDao<Simulator, String> {

    /**
     * createTable and dropTable spell the same name as literals rather than using this constant,
     * so a rename has to change all three.
     */
    public static final String TABLENAME = "SIMULATOR";

    /**
     * Properties of entity Simulator.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the boolean marks the primary key, which
         * only Id sets; the key is text chosen by the caller, not an auto-increment rowid.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property QuakeLocation = new Property(1, String.class, "quakeLocation", false, "QUAKE_LOCATION");
        public final static Property UserLocation = new Property(2, String.class, "userLocation", false, "USER_LOCATION");
        /**
         * Boxed Double lets a coordinate be absent, matching the nullable REAL columns in
         * createTable.
         */
        public final static Property QuakeLat = new Property(3, Double.class, "quakeLat", false, "QUAKE_LAT");
        public final static Property QuakeLng = new Property(4, Double.class, "quakeLng", false, "QUAKE_LNG");
        public final static Property UserLat = new Property(5, Double.class, "userLat", false, "USER_LAT");
        public final static Property UserLng = new Property(6, Double.class, "userLng", false, "USER_LNG");
        /**
         * Primitive types here match NOT NULL columns, so these values are bound and read without
         * null checks.
         */
        public final static Property Magnitude = new Property(7, float.class, "magnitude", false, "MAGNITUDE");
        public final static Property TimeMillis = new Property(8, long.class, "timeMillis", false, "TIME_MILLIS");
        public final static Property Distance = new Property(9, double.class, "distance", false, "DISTANCE");
        public final static Property CreatedAt = new Property(10, long.class, "createdAt", false, "CREATED_AT");
    }


    /**
     * Used without a DaoSession; the second constructor also passes the session to AbstractDao.
     */
    public SimulatorDao(DaoConfig config) {
        super(config);
    }
    
    public SimulatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "SIMULATOR" (...),
        // so running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals, because reads and binds go by
        // position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"SIMULATOR\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"QUAKE_LOCATION\" TEXT," + // 1: quakeLocation
                "\"USER_LOCATION\" TEXT," + // 2: userLocation
                "\"QUAKE_LAT\" REAL," + // 3: quakeLat
                "\"QUAKE_LNG\" REAL," + // 4: quakeLng
                "\"USER_LAT\" REAL," + // 5: userLat
                "\"USER_LNG\" REAL," + // 6: userLng
                "\"MAGNITUDE\" REAL NOT NULL ," + // 7: magnitude
                "\"TIME_MILLIS\" INTEGER NOT NULL ," + // 8: timeMillis
                "\"DISTANCE\" REAL NOT NULL ," + // 9: distance
                "\"CREATED_AT\" INTEGER NOT NULL );"); // 10: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS "SIMULATOR", which does not fail
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIMULATOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Simulator entity) {
        // Clearing first resets every parameter to NULL, so an optional field skipped below is
        // stored as NULL and does not keep a value from the statement's previous use.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id leaves parameter 1 NULL, and the ID column's NOT NULL constraint then rejects
        // the row.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String quakeLocation = entity.getQuakeLocation();
        if (quakeLocation != null) {
            stmt.bindString(2, quakeLocation);
        }
 
        String userLocation = entity.getUserLocation();
        if (userLocation != null) {
            stmt.bindString(3, userLocation);
        }
 
        // Unboxing happens only after the null check, so a missing coordinate is stored as NULL
        // and never throws.
        Double quakeLat = entity.getQuakeLat();
        if (quakeLat != null) {
            stmt.bindDouble(4, quakeLat);
        }
 
        Double quakeLng = entity.getQuakeLng();
        if (quakeLng != null) {
            stmt.bindDouble(5, quakeLng);
        }
 
        Double userLat = entity.getUserLat();
        if (userLat != null) {
            stmt.bindDouble(6, userLat);
        }
 
        Double userLng = entity.getUserLng();
        if (userLng != null) {
            stmt.bindDouble(7, userLng);
        }
        // Parameters 8 to 11 come from primitive getters and need no check; the float magnitude is
        // widened to double for bindDouble.
        stmt.bindDouble(8, entity.getMagnitude());
        stmt.bindLong(9, entity.getTimeMillis());
        stmt.bindDouble(10, entity.getDistance());
        stmt.bindLong(11, entity.getCreatedAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Simulator entity) {
        // Same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement; the
        // parameter indexes of both must change together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String quakeLocation = entity.getQuakeLocation();
        if (quakeLocation != null) {
            stmt.bindString(2, quakeLocation);
        }
 
        String userLocation = entity.getUserLocation();
        if (userLocation != null) {
            stmt.bindString(3, userLocation);
        }
 
        Double quakeLat = entity.getQuakeLat();
        if (quakeLat != null) {
            stmt.bindDouble(4, quakeLat);
        }
 
        Double quakeLng = entity.getQuakeLng();
        if (quakeLng != null) {
            stmt.bindDouble(5, quakeLng);
        }
 
        Double userLat = entity.getUserLat();
        if (userLat != null) {
            stmt.bindDouble(6, userLat);
        }
 
        Double userLng = entity.getUserLng();
        if (userLng != null) {
            stmt.bindDouble(7, userLng);
        }
        stmt.bindDouble(8, entity.getMagnitude());
        stmt.bindLong(9, entity.getTimeMillis());
        stmt.bindDouble(10, entity.getDistance());
        stmt.bindLong(11, entity.getCreatedAt());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the row sit inside a wider cursor; for example, with offset 3 the id is read
        // from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Simulator readEntity(Cursor cursor, int offset) {
        // Reads 11 consecutive columns starting at offset; with offset 0, column 7 is magnitude
        // and column 10 is createdAt. Columns 0 to 6 turn SQL NULL into Java null, while columns 7
        // to 10 are read directly because the schema forbids NULL there.
        Simulator entity = new Simulator( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // quakeLocation
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userLocation
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // quakeLat
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // quakeLng
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // userLat
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // userLng
            cursor.getFloat(offset + 7), // magnitude
            cursor.getLong(offset + 8), // timeMillis
            cursor.getDouble(offset + 9), // distance
            cursor.getLong(offset + 10) // createdAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Simulator entity, int offset) {
        // Fills an existing entity in place, using the same column layout as the constructing
        // readEntity above, so both methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setQuakeLocation(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserLocation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuakeLat(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setQuakeLng(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setUserLat(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setUserLng(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setMagnitude(cursor.getFloat(offset + 7));
        entity.setTimeMillis(cursor.getLong(offset + 8));
        entity.setDistance(cursor.getDouble(offset + 9));
        entity.setCreatedAt(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Simulator entity, long rowId) {
        // The key is the entity's own String id, so the SQLite rowId from the insert is ignored
        // and the entity is left unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Simulator entity) {
        // A null entity gives a null key here, while hasKey below reads the id directly from the
        // entity it is passed.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Simulator entity) {
        // True exactly when id is non-null; any non-null value counts as a key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing Simulator rows.
        return true;
    }
    
}
