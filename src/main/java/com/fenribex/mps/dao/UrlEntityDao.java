/*
 * Maps UrlEntity rule rows of the mps_url table: a required filter string, an optional
 * domainFilter, and four nullable flags named exception, regex, begin and end. UrlValidator uses
 * the id, filter, regex, begin and end of loaded entities when matching URLs. Columns are bound
 * and read in one fixed order that matches the Properties ordinals. Each flag is stored as 1, 0 or
 * NULL.
 */
package com.fenribex.mps.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "mps_url".
*/
public class UrlEntityDao extends AbstractDao<UrlEntity, Long> {

    public static final String TABLENAME = "mps_url";

    public UrlEntityDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public UrlEntityDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column list fixes positions 1 to 7 for binding and 0 to 6 for reading; adding a
        // column means updating createTable, bindValues, both readEntity methods and Properties in
        // step.
        db.execSQL("CREATE TABLE " + constraint + "'mps_url' (" + //
                "'id' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'exception' INTEGER," + // 1: exception
                "'filter' TEXT NOT NULL ," + // 2: filter
                "'domainFilter' TEXT," + // 3: domainFilter
                "'regex' INTEGER," + // 4: regex
                "'begin' INTEGER," + // 5: begin
                "'end' INTEGER);"); // 6: end
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'mps_url'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UrlEntity entity) {
        // Needed because the five optional columns are bound only when non-null; clearing first
        // makes each skipped parameter insert NULL instead of a value left from the previous
        // entity.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        Boolean exception = entity.getException();
        if (exception != null) {
            stmt.bindLong(2, exception ? 1L: 0L);
        }
        // filter is bound without a null check, so a null filter makes bindString throw.
        stmt.bindString(3, entity.getFilter());
 
        String domainFilter = entity.getDomainFilter();
        if (domainFilter != null) {
            stmt.bindString(4, domainFilter);
        }
 
        // For regex, begin and end, a stored NULL later reads back as null; UrlValidator passes
        // these values through Utils.booleanValue before choosing how to compare the filter.
        Boolean regex = entity.getRegex();
        if (regex != null) {
            stmt.bindLong(5, regex ? 1L: 0L);
        }
 
        Boolean begin = entity.getBegin();
        if (begin != null) {
            stmt.bindLong(6, begin ? 1L: 0L);
        }
 
        Boolean end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(7, end ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UrlEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before reading, because Cursor leaves the
        // result of getShort or getString on a NULL column to the implementation.
        UrlEntity entity = new UrlEntity( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // exception
            cursor.getString(offset + 2), // filter
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // domainFilter
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // regex
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // begin
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // end
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UrlEntity entity, int offset) {
        // Overwrites every field of an existing entity, setting nullable ones to null when their
        // column is NULL, so no old value survives the refresh.
        entity.setId(cursor.getLong(offset + 0));
        entity.setException(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setFilter(cursor.getString(offset + 2));
        entity.setDomainFilter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRegex(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setBegin(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setEnd(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UrlEntity entity, long rowId) {
        // id is INTEGER PRIMARY KEY, the SQLite rowid alias, so the insert's rowId becomes the
        // entity's id; UrlValidator also keys its compiled-pattern cache by this id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UrlEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    

    /**
     * Properties of entity UrlEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "id");
        public final static Property Exception = new Property(1, Boolean.class, "exception", false, "exception");
        public final static Property Filter = new Property(2, String.class, "filter", false, "filter");
        public final static Property DomainFilter = new Property(3, String.class, "domainFilter", false, "domainFilter");
        public final static Property Regex = new Property(4, Boolean.class, "regex", false, "regex");
        public final static Property Begin = new Property(5, Boolean.class, "begin", false, "begin");
        public final static Property End = new Property(6, Boolean.class, "end", false, "end");
    }
}
