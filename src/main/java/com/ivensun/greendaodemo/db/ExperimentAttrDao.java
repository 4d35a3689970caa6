/*
 * Maps ExperimentAttr objects to a four-column table keyed by an autoincrement id, with a unique
 * experiment name and two NOT NULL integer columns. AbstractDao fills insert and update statements
 * through bindValues, builds or refreshes objects from cursor rows through readEntity, and writes
 * the new row id back through updateKeyAfterInsert, all in the column order of Properties. The two
 * integer fields are primitives, so they are always bound and are read without a null check,
 * matching their NOT NULL columns.
 */
package com.ivensun.greendaodemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.example.a7invensun.aseeglasses.bean.daobean.ExperimentAttr;

/** 
 * DAO for table "EXPERIMENT_ATTR".
*/
public class ExperimentAttrDao extends AbstractDao<ExperimentAttr, Long> {

    public static final String TABLENAME = "EXPERIMENT_ATTR";

    /**
     * Properties of entity ExperimentAttr.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Experiment_name = new Property(1, String.class, "experiment_name", false, "EXPERIMENT_NAME");
        /**
         * int.class marks a primitive field, which can never hold null.
         */
        public final static Property Gaze_ratio = new Property(2, int.class, "gaze_ratio", false, "GAZE_RATIO");
        public final static Property Resolution_sign = new Property(3, int.class, "resolution_sign", false, "RESOLUTION_SIGN");
    }

    public ExperimentAttrDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE on EXPERIMENT_NAME makes an insert with an existing name fail; rows with a NULL
        // name escape this rule, since SQLite treats NULLs as distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"EXPERIMENT_ATTR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXPERIMENT_NAME\" TEXT UNIQUE," + // 1: experiment_name
                "\"GAZE_RATIO\" INTEGER NOT NULL," + // 2: gaze_ratio
                "\"RESOLUTION_SIGN\" INTEGER NOT NULL);"); // 3: resolution_sign
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXPERIMENT_ATTR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExperimentAttr entity) {
        // Statements are reused, so clearing first makes a null id or name bind as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String experiment_name = entity.getExperiment_name();
        if (experiment_name != null) {
            stmt.bindString(2, experiment_name);
        }
 
        // A primitive field always has a value, so these two columns are never left NULL.
        stmt.bindLong(3, entity.getGaze_ratio());
 
        stmt.bindLong(4, entity.getResolution_sign());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExperimentAttr entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String experiment_name = entity.getExperiment_name();
        if (experiment_name != null) {
            stmt.bindString(2, experiment_name);
        }
 
        stmt.bindLong(3, entity.getGaze_ratio());
 
        stmt.bindLong(4, entity.getResolution_sign());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ExperimentAttr readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; the two int columns are read with getInt directly
        // because they are NOT NULL.
        ExperimentAttr entity = new ExperimentAttr( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // experiment_name
            cursor.getInt(offset + 2), // gaze_ratio
            cursor.getInt(offset + 3) // resolution_sign
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ExperimentAttr entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExperiment_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGaze_ratio(cursor.getInt(offset + 2));
        entity.setResolution_sign(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ExperimentAttr entity, long rowId) {
        // The row id from SQLite becomes the entity's id, so later update or delete calls can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ExperimentAttr entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExperimentAttr entity) {
        // Dereferences entity, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing rows to be changed through update.
        return true;
    }
    
}
