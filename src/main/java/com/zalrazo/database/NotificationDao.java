/*
 * Maps Notification objects to rows of a text-keyed table and back for greenDAO. Each field's
 * ordinal in Properties is also its column position in createTable, its 1-based bind index minus
 * one, and its cursor offset in the read methods, so all four places must change together. Writes
 * go through bindValues and reads through readEntity or readKey. The key is the entity's own id
 * string, not the SQLite row id.
 */
package com.zalrazo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalrazo.data.Notification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION"; NotificationsRepository names the table in raw SQL too.
*/
public class NotificationDao extends AbstractDao<Notification, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id carries the primary-key flag; its column is TEXT PRIMARY KEY NOT NULL, so a row
         * needs a non-null id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Lat = new Property(1, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(2, Double.class, "lng", false, "LNG");
        public final static Property Depth = new Property(3, Double.class, "depth", false, "DEPTH");
        public final static Property Date = new Property(4, Long.class, "date", false, "DATE");
        public final static Property Radius = new Property(5, Integer.class, "radius", false, "RADIUS");
        /**
         * Magnitude is the only primitive field, so it has no null state and maps to the NOT NULL
         * column in createTable.
         */
        public final static Property Magnitude = new Property(6, float.class, "magnitude", false, "MAGNITUDE");
        public final static Property QuakeId = new Property(7, String.class, "quakeId", false, "QUAKE_ID");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property Place = new Property(9, String.class, "place", false, "PLACE");
        public final static Property AlertLocationId = new Property(10, String.class, "alertLocationId", false, "ALERT_LOCATION_ID");
    }


    public NotificationDao(DaoConfig config) {
        super(config);
    }

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is, even if its columns differ
        // from the ones below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"LAT\" REAL," + // 1: lat
                "\"LNG\" REAL," + // 2: lng
                "\"DEPTH\" REAL," + // 3: depth
                "\"DATE\" INTEGER," + // 4: date
                "\"RADIUS\" INTEGER," + // 5: radius
                "\"MAGNITUDE\" REAL NOT NULL ," + // 6: magnitude
                "\"QUAKE_ID\" TEXT," + // 7: quakeId
                "\"TYPE\" TEXT," + // 8: type
                "\"PLACE\" TEXT," + // 9: place
                "\"ALERT_LOCATION_ID\" TEXT );"); // 10: alertLocationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw; either way all notification
        // rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notification entity) {
        // The statement is reused across entities, so old bindings are cleared first. Otherwise a
        // null field, which is skipped below, would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal: Id has ordinal 0 and binds
            // at 1, and Magnitude has ordinal 6 and binds at 7.
            stmt.bindString(1, id);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(2, lat);
        }
 
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(3, lng);
        }
 
        Double depth = entity.getDepth();
        if (depth != null) {
            stmt.bindDouble(4, depth);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date);
        }
 
        Integer radius = entity.getRadius();
        if (radius != null) {
            // The Integer radius is widened to long because the statement has no int binder;
            // readEntity narrows it back with getInt.
            stmt.bindLong(6, radius);
        }
        // Always bound with no null check, because the field is a primitive float and the column
        // is NOT NULL.
        stmt.bindDouble(7, entity.getMagnitude());
 
        String quakeId = entity.getQuakeId();
        if (quakeId != null) {
            stmt.bindString(8, quakeId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(10, place);
        }
 
        String alertLocationId = entity.getAlertLocationId();
        if (alertLocationId != null) {
            stmt.bindString(11, alertLocationId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notification entity) {
        // Same bindings as the DatabaseStatement overload, here for the raw Android statement
        // type; the two must stay in step, or a row's content would depend on which path wrote it.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(2, lat);
        }
 
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(3, lng);
        }
 
        Double depth = entity.getDepth();
        if (depth != null) {
            stmt.bindDouble(4, depth);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date);
        }
 
        Integer radius = entity.getRadius();
        if (radius != null) {
            stmt.bindLong(6, radius);
        }
        stmt.bindDouble(7, entity.getMagnitude());
 
        String quakeId = entity.getQuakeId();
        if (quakeId != null) {
            stmt.bindString(8, quakeId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(10, place);
        }
 
        String alertLocationId = entity.getAlertLocationId();
        if (alertLocationId != null) {
            stmt.bindString(11, alertLocationId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code reads plain
        // rows at offset 0 and rows where other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so SQL NULL becomes a Java null
        // rather than a number from getDouble or getLong.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // lat
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // lng
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // depth
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // date
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // radius
            cursor.getFloat(offset + 6), // magnitude
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // quakeId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // place
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // alertLocationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Fills an existing object in place, in the same column order as the constructor call
        // above, so an instance already held can be reloaded from its row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLat(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLng(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setDepth(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRadius(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMagnitude(cursor.getFloat(offset + 6));
        entity.setQuakeId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPlace(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAlertLocationId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Notification entity, long rowId) {
        // rowId is ignored because the key is the text id the caller set, not SQLite's integer
        // rowid; the id is returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Notification entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notification entity) {
        // Unlike getKey, this dereferences the entity, so the argument must not be null; a
        // Notification whose id is null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Notification has a setter for every column, as the in-place readEntity shows, so
        // existing instances can be updated.
        return true;
    }
    
}
