/*
 * Maps Alert objects to the twelve-column ALERT table for greenDAO. createTable and dropTable
 * manage the schema, the two bindValues overloads fill statements in column order, and the
 * readEntity pair turns a cursor row back into an Alert. The String id is the primary key and is
 * supplied by the caller rather than generated, so updateKeyAfterInsert just returns it. Property
 * ordinals, SQL column order, bind positions and cursor offsets must all stay in step, so adding
 * or moving a column means changing all of them together.
 */
package com.zalrazo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalrazo.data.Alert;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ALERT".
*/
public class AlertDao extends AbstractDao<Alert, String> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "ALERT";

    /**
     * Properties of entity Alert.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset from readEntity's base offset and is one less than the
         * bind position. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Latitude = new Property(4, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, Double.class, "longitude", false, "LONGITUDE");
        /**
         * Boolean properties are stored as INTEGER 0 or 1.
         */
        public final static Property IsOn = new Property(6, boolean.class, "isOn", false, "IS_ON");
        public final static Property CreatedAt = new Property(7, long.class, "createdAt", false, "CREATED_AT");
        public final static Property IsModified = new Property(8, boolean.class, "isModified", false, "IS_MODIFIED");
        public final static Property Magnitude = new Property(9, float.class, "magnitude", false, "MAGNITUDE");
        /**
         * Radius is an int stored in an INTEGER NOT NULL column, unlike BookmarkedQuake's nullable
         * REAL radius.
         */
        public final static Property Radius = new Property(10, int.class, "radius", false, "RADIUS");
        public final static Property IsMuted = new Property(11, boolean.class, "isMuted", false, "IS_MUTED");
    }


    public AlertDao(DaoConfig config) {
        super(config);
    }

    public AlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so a second call on an
        // existing table does nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALERT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"ADDRESS\" TEXT," + // 2: address
                "\"TYPE\" TEXT," + // 3: type
                "\"LATITUDE\" REAL," + // 4: latitude
                "\"LONGITUDE\" REAL," + // 5: longitude
                "\"IS_ON\" INTEGER NOT NULL ," + // 6: isOn
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 7: createdAt
                "\"IS_MODIFIED\" INTEGER NOT NULL ," + // 8: isModified
                "\"MAGNITUDE\" REAL NOT NULL ," + // 9: magnitude
                "\"RADIUS\" INTEGER NOT NULL ," + // 10: radius
                "\"IS_MUTED\" INTEGER NOT NULL );"); // 11: isMuted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALERT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Alert entity) {
        // Bindings are cleared first because statements are reused. An unbound slot then goes in
        // as NULL, which is how null fields reach the nullable columns.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // A null id is left unbound, and the NOT NULL primary key rejects it, so an Alert
            // needs its id set before insert.
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(5, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
        // The remaining values are primitives and are always bound, with booleans as 1 or 0; for
        // example, isOn true binds 1 at position 7.
        stmt.bindLong(7, entity.getIsOn() ? 1L: 0L);
        stmt.bindLong(8, entity.getCreatedAt());
        stmt.bindLong(9, entity.getIsModified() ? 1L: 0L);
        stmt.bindDouble(10, entity.getMagnitude());
        // The int radius widens to long for bindLong.
        stmt.bindLong(11, entity.getRadius());
        stmt.bindLong(12, entity.getIsMuted() ? 1L: 0L);
    }

    /**
     * Same bindings for the Android SQLiteStatement. Keep both overloads identical when columns
     * change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Alert entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(5, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
        stmt.bindLong(7, entity.getIsOn() ? 1L: 0L);
        stmt.bindLong(8, entity.getCreatedAt());
        stmt.bindLong(9, entity.getIsModified() ? 1L: 0L);
        stmt.bindDouble(10, entity.getMagnitude());
        stmt.bindLong(11, entity.getRadius());
        stmt.bindLong(12, entity.getIsMuted() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is at offset + 0. The offset lets the row start past the columns of another
        // table in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Alert readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order. Nullable columns are checked with isNull first, so
        // NULL becomes null instead of 0 or 0.0. Boolean columns read any nonzero short as true,
        // so a stored 1 gives true and 0 gives false.
        Alert entity = new Alert( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // latitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // longitude
            cursor.getShort(offset + 6) != 0, // isOn
            cursor.getLong(offset + 7), // createdAt
            cursor.getShort(offset + 8) != 0, // isModified
            cursor.getFloat(offset + 9), // magnitude
            cursor.getInt(offset + 10), // radius
            cursor.getShort(offset + 11) != 0 // isMuted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Alert entity, int offset) {
        // Refills an existing Alert in place from the row, using the same offsets and null
        // handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setIsOn(cursor.getShort(offset + 6) != 0);
        entity.setCreatedAt(cursor.getLong(offset + 7));
        entity.setIsModified(cursor.getShort(offset + 8) != 0);
        entity.setMagnitude(cursor.getFloat(offset + 9));
        entity.setRadius(cursor.getInt(offset + 10));
        entity.setIsMuted(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Alert entity, long rowId) {
        // Returns the entity's own id rather than the SQLite rowId, since the table's primary key
        // is the TEXT ID column.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Alert entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Alert entity) {
        // Unlike getKey, this throws NullPointerException on a null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
