/*
 * Maps NameEntity objects to a five-column table: name, experiment name, attribute name and
 * content strings plus an autoincrement id. A unique index on the first three strings allows at
 * most one content per name, experiment and attribute. The relation query for UserEntity matches
 * only on name and experiment, so it can return several rows, one per attribute. AbstractDao
 * drives bindValues, readEntity and updateKeyAfterInsert in the column order of Properties. The
 * relation query is built once under a lock, and each thread fills its own copy with parameters.
 */
package com.ivensun.greendaodemo.db;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;

/** 
 * DAO for table "NAME_ENTITY".
*/
public class NameEntityDao extends AbstractDao<NameEntity, Long> {

    public static final String TABLENAME = "NAME_ENTITY";

    /**
     * Properties of entity NameEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Experiment_name = new Property(2, String.class, "experiment_name", false, "EXPERIMENT_NAME");
        public final static Property Attribute_name = new Property(3, String.class, "attribute_name", false, "ATTRIBUTE_NAME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
    }

    /**
     * Null until the first relation lookup; after that it is built once and reused as a shared
     * template.
     */
    private Query<NameEntity> userEntity_ContentEntityQuery;

    public NameEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Example: rows (n1, e1, a1) and (n1, e1, a2) may both exist, but inserting (n1, e1, a1)
        // again with other content fails on the unique index. CONTENT is not part of the index, so
        // changing a content means updating the existing row rather than inserting a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"NAME_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"EXPERIMENT_NAME\" TEXT," + // 2: experiment_name
                "\"ATTRIBUTE_NAME\" TEXT," + // 3: attribute_name
                "\"CONTENT\" TEXT);"); // 4: content
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_NAME_ENTITY_NAME_EXPERIMENT_NAME_ATTRIBUTE_NAME ON \"NAME_ENTITY\"" +
                " (\"NAME\" ASC,\"EXPERIMENT_NAME\" ASC,\"ATTRIBUTE_NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NAME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NameEntity entity) {
        // Statements are reused, so clearing first makes any null string bind as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String experiment_name = entity.getExperiment_name();
        if (experiment_name != null) {
            stmt.bindString(3, experiment_name);
        }
 
        // Bind indexes follow the column order: name 2, experiment 3, attribute 4, content 5. All
        // four columns are TEXT, so swapping two indexes would store values in the wrong columns
        // without any error.
        String attribute_name = entity.getAttribute_name();
        if (attribute_name != null) {
            stmt.bindString(4, attribute_name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NameEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String experiment_name = entity.getExperiment_name();
        if (experiment_name != null) {
            stmt.bindString(3, experiment_name);
        }
 
        String attribute_name = entity.getAttribute_name();
        if (attribute_name != null) {
            stmt.bindString(4, attribute_name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NameEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the column order id, name, experiment, attribute,
        // content; each NULL column becomes a null field.
        NameEntity entity = new NameEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // experiment_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attribute_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // content
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NameEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExperiment_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttribute_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NameEntity entity, long rowId) {
        // The row id from SQLite becomes the entity's id, so later update or delete calls can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NameEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NameEntity entity) {
        // Dereferences entity, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contentEntity" to-many relationship of UserEntity. */
    public List<NameEntity> _queryUserEntity_ContentEntity(String name, String experiment_name) {
        // The lock makes the null check and the build one step, so two threads calling at once
        // still create only one query.
        synchronized (this) {
            if (userEntity_ContentEntityQuery == null) {
                QueryBuilder<NameEntity> queryBuilder = queryBuilder();
                // Parameters are numbered by the order of these where calls, so name is index 0
                // and experiment name is index 1 below.
                queryBuilder.where(Properties.Name.eq(null));
                queryBuilder.where(Properties.Experiment_name.eq(null));
                userEntity_ContentEntityQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting parameters here cannot
        // disturb another thread's lookup.
        Query<NameEntity> query = userEntity_ContentEntityQuery.forCurrentThread();
        query.setParameter(0, name);
        query.setParameter(1, experiment_name);
        // Called with (n1, e1), it returns both rows from the table example above; with no match
        // it returns an empty list.
        return query.list();
    }

}
