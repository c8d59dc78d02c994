/*
 * Maps BookmarkedQuake to the nine-column BOOKMARKED_QUAKE table for greenDAO. createTable and
 * dropTable manage the schema, two bindValues overloads serve the two statement types, and a
 * readEntity pair reads cursor rows. The quake's String id is the primary key, so bookmarking the
 * same quake twice with a plain insert collides with the existing row. Property ordinals, SQL
 * column order, bind positions and cursor offsets must change together.
 */
package com.zalrazo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalrazo.data.BookmarkedQuake;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOKMARKED_QUAKE".
*/
public class BookmarkedQuakeDao extends AbstractDao<BookmarkedQuake, String> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "BOOKMARKED_QUAKE";

    /**
     * Properties of entity BookmarkedQuake.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is the primary key. Ordinal n is cursor offset n and bind position n + 1.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Latitude = new Property(1, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Depth = new Property(3, Double.class, "depth", false, "DEPTH");
        /**
         * Magnitude and Time are primitives and, apart from ID, the only NOT NULL columns.
         */
        public final static Property Magnitude = new Property(4, float.class, "magnitude", false, "MAGNITUDE");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property Place = new Property(6, String.class, "place", false, "PLACE");
        public final static Property Region = new Property(7, String.class, "region", false, "REGION");
        /**
         * Radius is a nullable Double here, stored as REAL.
         */
        public final static Property Radius = new Property(8, Double.class, "radius", false, "RADIUS");
    }


    public BookmarkedQuakeDao(DaoConfig config) {
        super(config);
    }

    public BookmarkedQuakeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated create a no-op rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARKED_QUAKE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"LATITUDE\" REAL," + // 1: latitude
                "\"LONGITUDE\" REAL," + // 2: longitude
                "\"DEPTH\" REAL," + // 3: depth
                "\"MAGNITUDE\" REAL NOT NULL ," + // 4: magnitude
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"PLACE\" TEXT," + // 6: place
                "\"REGION\" TEXT," + // 7: region
                "\"RADIUS\" REAL );"); // 8: radius
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARKED_QUAKE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookmarkedQuake entity) {
        // Clearing first matters because statements are reused. A null field leaves its slot
        // unbound, so it goes in as NULL rather than the previous row's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id stays unbound, and the NOT NULL primary key rejects the row.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(2, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
 
        Double depth = entity.getDepth();
        if (depth != null) {
            stmt.bindDouble(4, depth);
        }
        // Magnitude and time are always bound, at positions 5 and 6, between the nullable depth
        // and place.
        stmt.bindDouble(5, entity.getMagnitude());
        stmt.bindLong(6, entity.getTime());
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(7, place);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(8, region);
        }
 
        Double radius = entity.getRadius();
        if (radius != null) {
            // Radius at position 9 is the last slot. For example, a bookmark with a null radius
            // leaves slot 9 NULL, and readEntity returns null for it.
            stmt.bindDouble(9, radius);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookmarkedQuake entity) {
        // Same bindings for the Android SQLiteStatement. Both overloads must change together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(2, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
 
        Double depth = entity.getDepth();
        if (depth != null) {
            stmt.bindDouble(4, depth);
        }
        stmt.bindDouble(5, entity.getMagnitude());
        stmt.bindLong(6, entity.getTime());
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(7, place);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(8, region);
        }
 
        Double radius = entity.getRadius();
        if (radius != null) {
            stmt.bindDouble(9, radius);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the id at the row's base offset, returning null only if the column holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookmarkedQuake readEntity(Cursor cursor, int offset) {
        // Arguments follow the order of the nine-argument constructor, which matches the columns.
        // The isNull checks turn NULL into null for the boxed fields, while magnitude and time are
        // read directly.
        BookmarkedQuake entity = new BookmarkedQuake( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // depth
            cursor.getFloat(offset + 4), // magnitude
            cursor.getLong(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // place
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // region
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8) // radius
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookmarkedQuake entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setDepth(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setMagnitude(cursor.getFloat(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setPlace(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRegion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRadius(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(BookmarkedQuake entity, long rowId) {
        // Returns the id the caller set and ignores the SQLite rowId, because the key is the TEXT
        // ID column.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BookmarkedQuake entity) {
        // A null entity yields null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookmarkedQuake entity) {
        // Unlike getKey, this throws NullPointerException on a null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
