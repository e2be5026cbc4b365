/*
 * Maps UrlDomainEntity rows of mps_url_domain, each linking a url id and a domain id plus an
 * optional inverse flag. The schema declares no foreign keys, so nothing in this table forces
 * urlId or domainId to name existing rows. bindValues and both readEntity methods share one column
 * order matching the Properties ordinals. The inverse flag is stored as 1, 0 or NULL.
 */
package com.fenribex.mps.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "mps_url_domain".
*/
public class UrlDomainEntityDao extends AbstractDao<UrlDomainEntity, Long> {

    public static final String TABLENAME = "mps_url_domain";

    public UrlDomainEntityDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public UrlDomainEntityDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // inverse is the only nullable column; id, urlId and domainId are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'mps_url_domain' (" + //
                "'id' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'urlId' INTEGER NOT NULL ," + // 1: urlId
                "'domainId' INTEGER NOT NULL ," + // 2: domainId
                "'inverse' INTEGER);"); // 3: inverse
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'mps_url_domain'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UrlDomainEntity entity) {
        // Clearing matters because inverse is bound only when non-null: after clearBindings an
        // unbound parameter inserts NULL instead of the value left by a previous entity on a
        // statement used again.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUrlId());
        stmt.bindLong(3, entity.getDomainId());
 
        Boolean inverse = entity.getInverse();
        if (inverse != null) {
            // Example: Boolean.TRUE is written as 1, Boolean.FALSE as 0, and null leaves parameter
            // 4 unbound.
            stmt.bindLong(4, inverse ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UrlDomainEntity readEntity(Cursor cursor, int offset) {
        UrlDomainEntity entity = new UrlDomainEntity( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // urlId
            cursor.getLong(offset + 2), // domainId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // inverse
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UrlDomainEntity entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setUrlId(cursor.getLong(offset + 1));
        entity.setDomainId(cursor.getLong(offset + 2));
        // Updates an existing object in place with the same conversions as the constructor-based
        // read above.
        entity.setInverse(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UrlDomainEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UrlDomainEntity entity) {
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
     * Properties of entity UrlDomainEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "id");
        public final static Property UrlId = new Property(1, long.class, "urlId", false, "urlId");
        public final static Property DomainId = new Property(2, long.class, "domainId", false, "domainId");
        /**
         * Inverse uses the wrapper Boolean type to match its nullable column, while the other
         * properties are primitive long.
         */
        public final static Property Inverse = new Property(3, Boolean.class, "inverse", false, "inverse");
    }
}
