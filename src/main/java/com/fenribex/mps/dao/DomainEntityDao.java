/*
 * Maps DomainEntity objects to rows of the mps_domain table, which holds a long id and a unique
 * name, for the greenDAO AbstractDao base class. The static methods create and drop the table. The
 * read and bind methods convert between cursor or statement positions and entity fields, in the
 * same column order as the Properties ordinals.
 */
package com.fenribex.mps.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "mps_domain".
*/
public class DomainEntityDao extends AbstractDao<DomainEntity, Long> {

    public static final String TABLENAME = "mps_domain";

    public DomainEntityDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public DomainEntityDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE on name makes inserting a name that already exists fail with an SQLite constraint
        // error instead of adding a second row.
        db.execSQL("CREATE TABLE " + constraint + "'mps_domain' (" + //
                "'id' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'name' TEXT NOT NULL UNIQUE );"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'mps_domain'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DomainEntity entity) {
        stmt.clearBindings();
 
        // Statement parameters are 1-based, so index 1 is the id and 2 the name; a null name
        // cannot be bound, as bindString rejects null.
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getName());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read
        // rows that carry other columns before them.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DomainEntity readEntity(Cursor cursor, int offset) {
        DomainEntity entity = new DomainEntity( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DomainEntity entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DomainEntity entity, long rowId) {
        // The id column is INTEGER PRIMARY KEY, which SQLite uses as the rowid, so the returned
        // rowId is the new row's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DomainEntity entity) {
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
     * Properties of entity DomainEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
    }
}
