/*
 * Maps RecordEntity objects to rows of the RECORD_ENTITY table for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, updates, loads and deletes. Properties gives each column an
 * ordinal. That ordinal fixes the 1-based bind index in bindValues (ordinal plus one) and the
 * cursor column offset + ordinal in readKey and readEntity. So the column list in createTable, the
 * Properties and both directions of mapping must stay in the same order. The id is the key: null
 * means the row is not stored yet, and updateKeyAfterInsert writes SQLite's row id back into the
 * entity.
 */
package com.ivensun.greendaodemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;

/** 
 * DAO for table "RECORD_ENTITY".
*/
public class RecordEntityDao extends AbstractDao<RecordEntity, Long> {

    /**
     * The same name is also spelled literally inside the SQL of createTable and dropTable, so
     * changing one place without the others splits them apart.
     */
    public static final String TABLENAME = "RECORD_ENTITY";

    /**
     * Properties of entity RecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key property, flagged by true and stored in column _id; bindValues
         * binds it at index 1 and the readers take it from offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property TestTime = new Property(2, String.class, "testTime", false, "TEST_TIME");
        public final static Property VideoTime = new Property(3, String.class, "videoTime", false, "VIDEO_TIME");
        public final static Property SavePath = new Property(4, String.class, "savePath", false, "SAVE_PATH");
        /**
         * The column name here must equal the one created in createTable, because QueryBuilder
         * conditions built from this property use it as written.
         */
        public final static Property Experiement_name_key = new Property(5, String.class, "experiement_name_key", false, "EXPERIEMENT_NAME_KEY");
    }

    public RecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite give out ids that are not reused, even after the row with the
        // largest id is deleted; every other column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"TEST_TIME\" TEXT," + // 2: testTime
                "\"VIDEO_TIME\" TEXT," + // 3: videoTime
                "\"SAVE_PATH\" TEXT," + // 4: savePath
                "\"EXPERIEMENT_NAME_KEY\" TEXT);"); // 5: experiement_name_key
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordEntity entity) {
        // A reused statement keeps earlier bindings, and null fields are skipped below, so without
        // this clear a null field would be written with the previous entity's value instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, that is NULL, so SQLite assigns the next row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String testTime = entity.getTestTime();
        if (testTime != null) {
            stmt.bindString(3, testTime);
        }
 
        String videoTime = entity.getVideoTime();
        if (videoTime != null) {
            stmt.bindString(4, videoTime);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(5, savePath);
        }
 
        String experiement_name_key = entity.getExperiement_name_key();
        if (experiement_name_key != null) {
            stmt.bindString(6, experiement_name_key);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordEntity entity) {
        // Binds exactly like the DatabaseStatement overload but for the raw Android
        // SQLiteStatement; the two must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String testTime = entity.getTestTime();
        if (testTime != null) {
            stmt.bindString(3, testTime);
        }
 
        String videoTime = entity.getVideoTime();
        if (videoTime != null) {
            stmt.bindString(4, videoTime);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(5, savePath);
        }
 
        String experiement_name_key = entity.getExperiement_name_key();
        if (experiement_name_key != null) {
            stmt.bindString(6, experiement_name_key);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the id sits at
        // offset + 0; with offset 3 this entity's columns are 3 to 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RecordEntity readEntity(Cursor cursor, int offset) {
        // Arguments go to the all-fields constructor in column order, and a NULL column becomes a
        // null field rather than 0 or an empty string.
        RecordEntity entity = new RecordEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // testTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // videoTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // savePath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // experiement_name_key
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecordEntity entity, int offset) {
        // Every field is overwritten from the row, including the ones that are NULL, so no stale
        // value survives a refresh of an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTestTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideoTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSavePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExperiement_name_key(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RecordEntity entity, long rowId) {
        // rowId is the value SQLite returned for the insert; storing it lets a later update or
        // delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RecordEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecordEntity entity) {
        // True only after an id was set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows from this entity.
        return true;
    }
    
}
