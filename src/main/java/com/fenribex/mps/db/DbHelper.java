package com.fenribex.mps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenribex.mps.dao.DaoSession;
import com.fenribex.mps.dao.DomainEntityDao;
import com.fenribex.mps.dao.UrlDomainEntityDao;
import com.fenribex.mps.dao.UrlEntity;
import com.fenribex.mps.dao.UrlEntityDao;
import com.fenribex.util.DbUtils;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.List;

/**
 * Database of URL filter rules. The rules are read-only: on first start the prebuilt database is
 * copied from the asset of the same name when the app ships one; otherwise the tables are created
 * empty and nothing is blocked.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mps.db";
    private static final int DB_VERSION = 1;

    /** Rules linked to no domain, except through inverse links. */
    private static final String WHERE_ALL_HOSTS = "WHERE IFNULL(T.'exception',0)=CAST(? AS INTEGER)"
            + " AND NOT EXISTS (SELECT 1 FROM 'mps_url_domain' UD"
            + " WHERE UD.'urlId'=T.'id' AND IFNULL(UD.'inverse',0)=0)"
            + " ORDER BY T.'id'";

    /**
     * Rules linked to the host or a parent domain of it, and not excluded for it by an inverse
     * link. The host is bound twice for each domain test: as the name and as a subdomain of it.
     */
    private static final String WHERE_HOST = "WHERE IFNULL(T.'exception',0)=CAST(? AS INTEGER)"
            + " AND EXISTS (SELECT 1 FROM 'mps_url_domain' UD JOIN 'mps_domain' D ON D.'id'=UD.'domainId'"
            + " WHERE UD.'urlId'=T.'id' AND IFNULL(UD.'inverse',0)=0 AND (D.'name'=? OR ? LIKE '%.' || D.'name'))"
            + " AND NOT EXISTS (SELECT 1 FROM 'mps_url_domain' UD JOIN 'mps_domain' D ON D.'id'=UD.'domainId'"
            + " WHERE UD.'urlId'=T.'id' AND IFNULL(UD.'inverse',0)<>0 AND (D.'name'=? OR ? LIKE '%.' || D.'name'))"
            + " ORDER BY T.'id'";

    private static DbHelper instance;

    private DaoSession daoSession;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DbHelper getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        File dbFile = DbUtils.getDatabasePath(context, DB_NAME);
        if (!dbFile.exists()) {
            // The databases directory does not exist before the first database is opened.
            dbFile.getParentFile().mkdirs();
            DbUtils.copyDatabaseFromAssets(context, DB_NAME, dbFile);
        }
        instance = new DbHelper(context.getApplicationContext());
    }

    private synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoSession(getWritableDatabase());
        }
        return daoSession;
    }

    /**
     * Returns the blocking rules (exception false) or the exception rules (exception true) for a
     * host, or with a null host the rules for all hosts. A rule with no exception flag counts as a
     * blocking rule. Never returns null.
     */
    public List<UrlEntity> getUrlEntities(String host, boolean exception) {
        String exceptionArg = exception ? "1" : "0";
        UrlEntityDao dao = getDaoSession().getUrlEntityDao();
        if (host == null) {
            return dao.queryRaw(WHERE_ALL_HOSTS, exceptionArg);
        }
        return dao.queryRaw(WHERE_HOST, exceptionArg, host, host, host, host);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A copied database already has the tables, so they are created only if missing.
        UrlEntityDao.createTable(db, true);
        DomainEntityDao.createTable(db, true);
        UrlDomainEntityDao.createTable(db, true);
        Logger.i("mps", "Created filter tables");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far, so there is nothing to migrate.
    }

}
