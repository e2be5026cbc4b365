/*
 * Builds one DAO for each of the three filter tables over the database it is given, and registers
 * each with the base session under its entity class.
 */
package com.fenribex.mps.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session over the URL filter tables: holds one DAO per table, all on the same database.
 */
public class DaoSession extends AbstractDaoSession {

    private final UrlEntityDao urlEntityDao;
    private final DomainEntityDao domainEntityDao;
    private final UrlDomainEntityDao urlDomainEntityDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);

        urlEntityDao = new UrlEntityDao(new DaoConfig(db, UrlEntityDao.class), this);
        domainEntityDao = new DomainEntityDao(new DaoConfig(db, DomainEntityDao.class), this);
        urlDomainEntityDao = new UrlDomainEntityDao(new DaoConfig(db, UrlDomainEntityDao.class), this);

        registerDao(UrlEntity.class, urlEntityDao);
        registerDao(DomainEntity.class, domainEntityDao);
        registerDao(UrlDomainEntity.class, urlDomainEntityDao);
    }

    /**
     * This is the only DAO exposed directly; DbHelper's rule queries go through it and reach the
     * other two tables by joins in SQL.
     */
    public UrlEntityDao getUrlEntityDao() {
        return urlEntityDao;
    }

}
