/*
 * Maps ContentEntity objects to a four-column table holding a content string and two text key
 * columns, with no unique index, so identical rows may repeat. AbstractDao drives the bind and
 * read methods in the column order of Properties and writes new row ids back through
 * updateKeyAfterInsert. The extra query method serves the content relation of AttributeNameEntity.
 * It matches rows on the two key columns, not on _id, builds one cached query on first use and
 * gives each thread its own copy to fill with parameters.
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

import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;

/** 
 * DAO for table "CONTENT_ENTITY".
*/
public class ContentEntityDao extends AbstractDao<ContentEntity, Long> {

    public static final String TABLENAME = "CONTENT_ENTITY";

    /**
     * Properties of entity ContentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Key_attribut_id = new Property(2, String.class, "key_attribut_id", false, "KEY_ATTRIBUT_ID");
        public final static Property Key_experiment_id = new Property(3, String.class, "key_experiment_id", false, "KEY_EXPERIMENT_ID");
    }

    /**
     * Null until the first relation lookup; after that it is built once and shared by all threads
     * as a template.
     */
    private Query<ContentEntity> attributeNameEntity_ContentEntityQuery;

    public ContentEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"KEY_ATTRIBUT_ID\" TEXT," + // 2: key_attribut_id
                "\"KEY_EXPERIMENT_ID\" TEXT);"); // 3: key_experiment_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTENT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentEntity entity) {
        // Statements are reused, so clearing first makes a null content or key bind as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String key_attribut_id = entity.getKey_attribut_id();
        if (key_attribut_id != null) {
            stmt.bindString(3, key_attribut_id);
        }
 
        String key_experiment_id = entity.getKey_experiment_id();
        if (key_experiment_id != null) {
            stmt.bindString(4, key_experiment_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String key_attribut_id = entity.getKey_attribut_id();
        if (key_attribut_id != null) {
            stmt.bindString(3, key_attribut_id);
        }
 
        String key_experiment_id = entity.getKey_experiment_id();
        if (key_experiment_id != null) {
            stmt.bindString(4, key_experiment_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id column gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ContentEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the column order id, content, attribute key,
        // experiment key; each NULL column becomes a null field.
        ContentEntity entity = new ContentEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key_attribut_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // key_experiment_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContentEntity entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey_attribut_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey_experiment_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ContentEntity entity, long rowId) {
        // The row id from SQLite becomes the entity's id, so later update or delete calls can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContentEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContentEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contentEntity" to-many relationship of AttributeNameEntity. */
    public List<ContentEntity> _queryAttributeNameEntity_ContentEntity(String key_attribut_id, String key_experiment_id) {
        // The lock makes the null check and the build one step, so two threads calling at once
        // still create only one query.
        synchronized (this) {
            if (attributeNameEntity_ContentEntityQuery == null) {
                QueryBuilder<ContentEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder; parameters are numbered by the order of
                // these where calls, the attribute key at index 0 and the experiment key at index
                // 1.
                queryBuilder.where(Properties.Key_attribut_id.eq(null));
                queryBuilder.where(Properties.Key_experiment_id.eq(null));
                attributeNameEntity_ContentEntityQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so the setParameter calls below
        // cannot change parameters another thread is using.
        Query<ContentEntity> query = attributeNameEntity_ContentEntityQuery.forCurrentThread();
        query.setParameter(0, key_attribut_id);
        query.setParameter(1, key_experiment_id);
        // Loads every matching row at once; with no match the result is an empty list.
        return query.list();
    }

}
