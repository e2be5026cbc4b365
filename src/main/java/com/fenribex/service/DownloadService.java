/*
 * Hosts the download engine: creating the service loads saved downloads and starts the worker
 * threads, and the static running flag reports whether an instance exists. While clients are bound
 * it runs in the background. When the last client unbinds it moves to the foreground with the
 * download notification, and a rebind moves it back.
 */
package com.fenribex.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenribex.download.DownloadFacade;
import com.fenribex.util.Logger;

public class DownloadService extends Service {
    private static boolean running = false;

    private final IBinder binder = new LocalBinder(this);
    private volatile int startId;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("mg_download_service", "Service onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("mg_download_service", "Service started");
        running = true;
        DownloadFacade.loadAllExistingDownloads();
        DownloadFacade.runThreads();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("mg_download_service", "Service stopped");
        running = false;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.i("mg_download_service", "Service onRebind()");
        stopForeground(true);
        DownloadFacade.getDownloadNotificationManager().leaveForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the most recent id is kept, so stopService asks stopSelf to stop only if no newer
        // start request has arrived since.
        this.startId = startId;
        Logger.i("mg_download_service", "Received start id " + startId + ": " + intent);
        return START_STICKY; // run until explicitly stopped
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.i("mg_download_service", "Service onUnbind()");
        Notification notification = DownloadFacade.getDownloadNotificationManager().goForeground();
        // Without a notification the service stays in the background.
        if (notification != null)
            startForeground(1, notification);

        return true; // true - enable onRebind
    }

    public void stopService() {
        stopSelf(startId);
    }
}
