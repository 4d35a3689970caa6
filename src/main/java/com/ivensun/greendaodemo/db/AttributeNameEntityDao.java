/*
 * Maps AttributeNameEntity objects to rows of a three-column SQLite table for greenDAO.
 * AbstractDao calls bindValues to fill insert and update statements, readKey and readEntity to
 * build or refresh objects from cursor rows, and updateKeyAfterInsert to write the new row id
 * back. Each Property ordinal equals its column's cursor offset and is one less than its bind
 * index, so all these methods must keep the same column order. The stored session is attached to
 * each entity so the entity can reach other DAOs, such as the related content rows that
 * ContentEntityDao queries.
 */
package com.ivensun.greendaodemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;

/** 
 * DAO for table "ATTRIBUTE_NAME_ENTITY".
*/
public class AttributeNameEntityDao extends AbstractDao<AttributeNameEntity, Long> {

    public static final String TABLENAME = "ATTRIBUTE_NAME_ENTITY";

    /**
     * Properties of entity AttributeNameEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; ordinal 0 means cursor offset 0 and statement bind
         * index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Attribute_name = new Property(1, String.class, "attribute_name", false, "ATTRIBUTE_NAME");
        public final static Property Experiment_name = new Property(2, String.class, "experiment_name", false, "EXPERIMENT_NAME");
    }

    private DaoSession daoSession;

    public AttributeNameEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix applies to both the table and its index, so with ifNotExists true a
        // repeated call does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index rejects a second row with the same attribute name and experiment name;
        // SQLite treats NULLs as distinct there, so rows with a null name escape this rule.
        db.execSQL("CREATE TABLE " + constraint + "\"ATTRIBUTE_NAME_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ATTRIBUTE_NAME\" TEXT," + // 1: attribute_name
                "\"EXPERIMENT_NAME\" TEXT);"); // 2: experiment_name
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ATTRIBUTE_NAME_ENTITY_ATTRIBUTE_NAME_EXPERIMENT_NAME ON \"ATTRIBUTE_NAME_ENTITY\"" +
                " (\"ATTRIBUTE_NAME\" ASC,\"EXPERIMENT_NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTRIBUTE_NAME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AttributeNameEntity entity) {
        // Statements are reused across entities, so clearing first makes any null field bind as
        // NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A new entity has a null id, which leaves _id NULL so SQLite assigns the next
        // AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String attribute_name = entity.getAttribute_name();
        if (attribute_name != null) {
            stmt.bindString(2, attribute_name);
        }
 
        String experiment_name = entity.getExperiment_name();
        if (experiment_name != null) {
            stmt.bindString(3, experiment_name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AttributeNameEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String attribute_name = entity.getAttribute_name();
        if (attribute_name != null) {
            stmt.bindString(2, attribute_name);
        }
 
        String experiment_name = entity.getExperiment_name();
        if (experiment_name != null) {
            stmt.bindString(3, experiment_name);
        }
    }

    /**
     * Called when AbstractDao attaches an entity to this DAO; giving the entity the session lets
     * it resolve its relations later.
     */
    @Override
    protected final void attachEntity(AttributeNameEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 3 the id comes from
        // column 3 and the names from columns 4 and 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AttributeNameEntity readEntity(Cursor cursor, int offset) {
        AttributeNameEntity entity = new AttributeNameEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // attribute_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // experiment_name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AttributeNameEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttribute_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExperiment_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AttributeNameEntity entity, long rowId) {
        // The row id from SQLite becomes the entity's id, so later update or delete calls can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AttributeNameEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AttributeNameEntity entity) {
        // Unlike getKey, this dereferences entity, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
