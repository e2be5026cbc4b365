/*
 * Runs the app's process-wide start-up once, in a fixed order, and keeps a few static values that
 * other classes read. onCreate hands off to initializeUnsafe, which sets logging, the web icon
 * store, cookie sync, two databases, storage, seeded web history, the download service, install
 * sources, the web filter, the rating listener and the tag manager. Any Throwable from a step is
 * traced and reported to analytics, and the steps after it are skipped. The static context is set
 * first because later steps read it, and the two activity flags are written and read through
 * static accessors by activities.
 */
package com.fenribex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebIconDatabase;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.db.DbHelper;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.WebHistory;
import com.fenribex.download.notifications.DownloadNotificationManager;
import com.fenribex.gtm.GtmManager;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.service.DownloadService;
import com.fenribex.storage.Storage;
import com.fenribex.util.DebugLog;
import com.fenribex.util.Logger;
import com.fenribex.util.SupportMethods;
import com.fenribex.web.WebFilter;

import java.util.Date;

public class MainApplication extends MultiDexApplication {

	/**
	 * Null until initializeUnsafe runs; it then holds the application context, not an activity, so
	 * it can outlive any screen.
	 */
	private static Context context;

    /**
     * Read by SplashScreenActivity.onCreate: when true, the splash skips its ad and forwards at
     * once.
     */
    private static boolean activityAlive = false;
    private static boolean activityVisible = false;
	
	@Override
	public void onCreate() {
		super.onCreate();		
		initialize();
	}		

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// The listener is keyed by this class's name, so only the entry registered under that name
		// is removed.
		DownloadFacade.removeDownloadListener(this.getClass().getName());
	}

	private void configureLogger() {
		try {
			// A logging setup failure is only printed, so start-up continues without that
			// configuration.
			Logger.configureLog4j();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the AsyncTask class early, on the main thread.
	 */
	private void preloadAsyncTask() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
	}

	public static Context getContext() {
		return context;
	}

	private void initialize() {
		try {			
			// Because the whole sequence sits in one try, a failure in one step leaves every later
			// step undone while the app keeps running.
			initializeUnsafe();
		} catch (Throwable e) {
			DebugLog.trace(e);
			new AnalyticsManager(getApplicationContext()).trackException(e, true);
		}
	}

	private void initializeDb() {
		DbHelper.initialize(this);
		com.fenribex.mps.db.DbHelper.initialize(this);
	}

	private void initializeDownloads() {
		// Reads the static context, so this must stay after context is assigned in
		// initializeUnsafe.
		DownloadFacade.setDownloadNotificationManager(new DownloadNotificationManager(context));

		// startService returns null when the service can't be found, and that null is what gets
		// logged.
		ComponentName downloadService = startService(new Intent(this, DownloadService.class));
		Logger.i("mg", "DownloadService start: " + downloadService);
	}

	private void initializeStorage() {
		Storage.INSTANCE.initialize();
	}

	private void initializeUnsafe() {
		context = getApplicationContext();

		configureLogger();
		Logger.i("mg", "App is starting");

		initializeWebIconsDb();

		SupportMethods.initCookieSyncManager(context);
						
		// The databases must be ready before initializeWebHistory, which queries DbHelper.
		initializeDb();
		initializeStorage();			            		
		initializeWebHistory();
        
		initializeDownloads();

        InstallSources.instance.load(context);   

		WebFilter.instance.load(context);
		
		RateAppEventListener.INSTANCE.start(this);
		
		preloadAsyncTask();
		
		GtmManager.INSTANCE.initialize(this);
	}

	private void initializeWebHistory() {
		
		// Seeds three entries only when the table is empty, so deleting all history brings them
		// back on the next start.
		if(DbHelper.getInstance().getAllWebHistory().isEmpty())
		{
			WebHistory web = new WebHistory();
			web.setPredefined(true);
			web.setTitle("Best Music");
			web.setUrl("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=best+free+music");
			web.setThumbWide("thumbnails/music.png");
			web.setThumbNarrow("thumbnails/music.png");	
			// The added times are tiny distinct millisecond values (3, 2, 1), so Music sorts as
			// newest and Videos as oldest, and all seeds stay older than any real visit.
			web.setAdded(new Date(3));
			DbHelper.getInstance().saveWebHistory(web);				

			web = new WebHistory();
			web.setPredefined(true);
			web.setTitle("Best Apps");
			web.setUrl("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=best+free+apps");
			web.setThumbWide("thumbnails/app.png");
			web.setThumbNarrow("thumbnails/app.png");	
			web.setAdded(new Date(2));
			DbHelper.getInstance().saveWebHistory(web);		
			
			web = new WebHistory();
			web.setPredefined(true);
			web.setTitle("Best Videos");
			web.setUrl("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=best+free+videos");
			web.setThumbWide("thumbnails/video.png");
			web.setThumbNarrow("thumbnails/video.png");	
			web.setAdded(new Date(1));
			DbHelper.getInstance().saveWebHistory(web);
		}
		
		// Runs whether or not seeding happened, after the table holds its final start-up rows.
		WebHistoryManager.INSTANCE.initialize();	
	}

	private void initializeWebIconsDb() {
		// The icon store lives in a private "icons" directory under the app's data folder.
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());		
	}

    public static boolean isActivityAlive() {
        return activityAlive;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void setActivityAlive(boolean aActivityAlive) {
        activityAlive = aActivityAlive;
    }

    public static void setActivityVisible(boolean aActivityVisible) {
        activityVisible = aActivityVisible;
    }	
}
