/*
 * Runs a chain of reminder notifications timed by AlarmManager on elapsed realtime, with
 * subclasses supplying the icon, title and text resources. onStart records a start time and sets
 * the first START alarm; onAlarmReceive checks a firing against the start time, the stored
 * scheduled type and any tapped type, then schedules the next type and shows its notification;
 * onNotification records a tap and either moves the chain on or ends it. The three share state
 * through preference keys for start time, scheduled time and type, tapped type and download
 * counters. Every alarm uses one broadcast PendingIntent, so scheduling one replaces any earlier
 * one.
 */
package com.fenribex.common.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.fenribex.AlarmReceiver;
import com.fenribex.SplashScreenActivity;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.util.Logger;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.util.Utils;

import java.util.Calendar;

public abstract class AppReminder {
    private static final String logTag = "AppReminder";

    /**
     * Two chains share this enum: START leads to the A types, 24 hours apart, when both download
     * counters are zero, and to the B types, 48 hours apart, otherwise; the code is the value
     * stored in preferences and intent extras.
     */
    public enum AlarmType {
        ALARM_TYPE_START(1, 24),
        ALARM_TYPE_A1(2, 24),
        ALARM_TYPE_A2(3, 24),
        ALARM_TYPE_A3(4, 24),
        ALARM_TYPE_B1(5, 48),
        ALARM_TYPE_B2(6, 48),
        ALARM_TYPE_B3(7, 48);

        private int code;
        private int delayHours;

        AlarmType(int code, int delayHours) {
            this.code = code;
            this.delayHours = delayHours;
        }

        /**
         * Any code without a match yields null, which callers treat as no alarm; this includes 0,
         * the default for missing extras and preferences.
         */
        static AlarmType getByCode(int code) {
            for (AlarmType alarmType : values()) {
                if (code == alarmType.code) {
                    return alarmType;
                }
            }
            return null;
        }

        final int getCode() {
            return code;
        }

        /**
         * 24 hours gives 86,400,000 ms and 48 gives 172,800,000; the long literal makes the final
         * multiplication long.
         */
        final long getDelay() {
            return delayHours * 60 * 60 * 1000L;
        }

        /**
         * Used for analytics labels, so ALARM_TYPE_B2 becomes "B2".
         */
        final String getTitle() {
            return name().replace("ALARM_TYPE_", "");
        }
    }

    /**
     * A tap opens SplashScreenActivity with the reminder action and the type code as an extra;
     * request code 0 with FLAG_UPDATE_CURRENT makes the newest notification's extras replace those
     * of any earlier pending tap intent. Returns null after logging when either string is missing.
     */
    private Notification buildNotification(Context context, AlarmType alarmType) {
        Intent alarmIntent = new Intent(context, SplashScreenActivity.class);
        alarmIntent.setAction("fenribex.intent.action.REMINDER");
        alarmIntent.putExtra("alarm_type_code", alarmType.getCode());

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(getNotificationTitleId(alarmType));
        String text = context.getString(getNotificationTextId(alarmType));

        if(title == null || text == null) {
            Logger.e(logTag, "No title or content for the notification");
            return null;
        }

        return new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationDrawableId())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .build();
    }

    /**
     * PendingIntent matching ignores extras, so an intent with the same receiver and request code
     * 0 finds the scheduled alarm; alarmType is only logged. The stored scheduled time and type
     * are left in place.
     */
    private void cancelAlarm(Context context, AlarmType alarmType) {
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        Logger.i(logTag, "Canceled alarm " + alarmType);
    }

    /**
     * START branches on downloads; untouched A and B types step forward, with A3 and B3 repeating
     * themselves; a tap on an A type restarts at START, and a tap on a B type ends the chain with
     * null. For example, untouched A2 gives A3 and touched A2 gives START.
     */
    private AlarmType getNextAlarmType(AlarmType alarmType, boolean downloadsExist, boolean touchedNotification) {
        switch (alarmType) {
            case ALARM_TYPE_START:
                return downloadsExist ? AlarmType.ALARM_TYPE_B1 : AlarmType.ALARM_TYPE_A1;
            case ALARM_TYPE_A1:
                return touchedNotification ? AlarmType.ALARM_TYPE_START : AlarmType.ALARM_TYPE_A2;
            case ALARM_TYPE_A2:
                return touchedNotification ? AlarmType.ALARM_TYPE_START : AlarmType.ALARM_TYPE_A3;
            case ALARM_TYPE_A3:
                return touchedNotification ? AlarmType.ALARM_TYPE_START : AlarmType.ALARM_TYPE_A3;
            case ALARM_TYPE_B1:
                return touchedNotification ? null : AlarmType.ALARM_TYPE_B2;
            case ALARM_TYPE_B2:
                return touchedNotification ? null : AlarmType.ALARM_TYPE_B3;
            case ALARM_TYPE_B3:
                return touchedNotification ? null : AlarmType.ALARM_TYPE_B3;
            default:
                return null;
        }
    }

    /**
     * Stores the absolute fire time and the type so that onStart can tell a first launch from an
     * alarm that is no longer pending. ELAPSED_REALTIME counts from boot and does not wake the
     * device, and a reboot clears such alarms.
     */
    private void scheduleAlarm(Context context, AlarmType alarmType, long delay) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("alarm_type_code", alarmType.getCode());
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long timeToAlarm = SystemClock.elapsedRealtime() + delay;

        // A stored time of 0 means "nothing scheduled", so store 1 instead
        PreferencesUtils.putLong(context, "scheduled_alarm_time", timeToAlarm == 0 ? 1 : timeToAlarm);
        PreferencesUtils.putInt(context, "scheduled_alarm_type", alarmType.getCode());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, timeToAlarm, sender);
        Logger.i(logTag, "Scheduled alarm " + alarmType + " at " + timeToAlarm + " ms RT");
    }

    protected abstract int getNotificationDrawableId();

    protected abstract int getNotificationTextId(AlarmType alarmType);

    protected abstract int getNotificationTitleId(AlarmType alarmType);

    public void onAlarmReceive(Context context, Intent intent) {
        int alarmTypeCode = intent.getIntExtra("alarm_type_code", 0);
        Logger.i(logTag, "onAlarmReceive(), alarmTypeCode = " + alarmTypeCode);
        AlarmType alarmType = AlarmType.getByCode(alarmTypeCode);

        if (alarmType == null) {
            Logger.i(logTag, "Received alarm with invalid code");
            return;
        }

        final long timeNow = SystemClock.elapsedRealtime();
        long timeStart = PreferencesUtils.getLong(context, "start_time", 0L);

        // A missing start time is set to now, so the difference below is 0 and the alarm is pushed
        // back by its full delay.
        if (timeStart <= 0) {
            PreferencesUtils.putLong(context, "start_time", timeNow);
            timeStart = timeNow;
        }

        // Elapsed realtime restarts at zero after a reboot, so a start time stored earlier can
        // exceed now and the difference turns negative; abs covers both cases. Example: START (24
        // h) firing 10 h after the last launch is set again for 14 h. onStart resets start_time on
        // each launch, so an alarm only goes on after a full delay with no launch.
        long timeDiffMs = timeNow - timeStart;
        if (Math.abs(timeDiffMs) < alarmType.getDelay()) {
            Logger.i(logTag, "Alarm time diff less then min required, reset");
            scheduleAlarm(context, alarmType, alarmType.getDelay() - Math.abs(timeDiffMs));
            return;
        }

        // A missing or unknown stored type ends processing without scheduling anything.
        AlarmType scheduledAlarmType = AlarmType.getByCode(PreferencesUtils.getInt(context, "scheduled_alarm_type", 0));
        if (scheduledAlarmType == null) {
            Logger.i(logTag, "Alarm type not set");
            return;
        }

        AlarmType touchedAlarmType = AlarmType.getByCode(PreferencesUtils.getInt(context, "notification_alarm_type", 0));
        boolean alarmValid = false;
        boolean touched = false;

        // The received type must equal the stored one or come later in the same chain: stored A1
        // accepts A1 to A3, stored A2 rejects A1, and stored START accepts only START.
        switch (scheduledAlarmType) {
            case ALARM_TYPE_START:
                alarmValid = (alarmType == AlarmType.ALARM_TYPE_START);
                break;
            case ALARM_TYPE_A1:
                alarmValid = (alarmType == AlarmType.ALARM_TYPE_A1 || alarmType == AlarmType.ALARM_TYPE_A2 || alarmType == AlarmType.ALARM_TYPE_A3);
                break;
            case ALARM_TYPE_A2:
                alarmValid = (alarmType == AlarmType.ALARM_TYPE_A2 || alarmType == AlarmType.ALARM_TYPE_A3);
                break;
            case ALARM_TYPE_A3:
                alarmValid = (alarmType == AlarmType.ALARM_TYPE_A3);
                break;
            case ALARM_TYPE_B1:
                alarmValid = (alarmType == AlarmType.ALARM_TYPE_B1 || alarmType == AlarmType.ALARM_TYPE_B2 || alarmType == AlarmType.ALARM_TYPE_B3);
                break;
            case ALARM_TYPE_B2:
                alarmValid = (alarmType == AlarmType.ALARM_TYPE_B2 || alarmType == AlarmType.ALARM_TYPE_B3);
                break;
            case ALARM_TYPE_B3:
                alarmValid = (alarmType == AlarmType.ALARM_TYPE_B3);
                break;
        }

        // A notification was touched since the last alarm
        if (touchedAlarmType != null) {
            // A recorded tap overrides that result: START makes the alarm invalid, A types make it
            // valid, and B types make it valid but set the stop flag.
            switch (touchedAlarmType) {
                case ALARM_TYPE_START:
                    alarmValid = false;
                    break;
                case ALARM_TYPE_A1:
                case ALARM_TYPE_A2:
                case ALARM_TYPE_A3:
                    alarmValid = true;
                    break;
                case ALARM_TYPE_B1:
                case ALARM_TYPE_B2:
                case ALARM_TYPE_B3:
                    alarmValid = true;
                    touched = true;
                    break;
            }

            // Touched alarm processed, clear notification alarm type
            PreferencesUtils.putInt(context, "notification_alarm_type", 0);
        }

        if (!alarmValid) {
            Logger.i(logTag, "Alarm is invalid, " + alarmType + ", " + scheduledAlarmType + ", " + touchedAlarmType);
            return;
        }

        if (touched) {
            Logger.i(logTag, "Stop condition reached, stop");
            return;
        }

        // The counters are summed only to test for zero, which picks the chain at START.
        int downloadCounter = PreferencesUtils.getInt(context, "file_download_counter", 0);
        downloadCounter += PreferencesUtils.getInt(context, "torrent_download_counter", 0);
        final boolean downloadsExist = downloadCounter > 0;
        Logger.i(logTag, "Download counter: " + downloadCounter);

        // touched is false here, so the chain only advances: START goes to A1 or B1, and A or B
        // types go to the next step, with A3 and B3 repeating.
        AlarmType nextAlarmType = getNextAlarmType(alarmType, downloadsExist, false);
        if (nextAlarmType == null) {
            Logger.i(logTag, "Next alarm does not exist, stop");
            return;
        }
        scheduleAlarm(context, nextAlarmType, nextAlarmType.getDelay());

        // The notification is built for the newly scheduled type, not the one that fired, so a tap
        // on it carries nextAlarmType's code.
        Notification notification = buildNotification(context, nextAlarmType);
        Utils.showNotification(context, 2, notification);

        new AnalyticsManager(context).track("Notification",
                nextAlarmType.getTitle() + " sent", "");
    }

    /**
     * Handles an intent carrying a tapped reminder's code. The code is stored for the next
     * onAlarmReceive to read and a click is tracked. B types then cancel the pending alarm and
     * stop, and other types schedule a new step.
     */
    public void onNotification(Context context, Intent intent) {
        int alarmTypeCode = intent.getIntExtra("alarm_type_code", 0);
        Logger.i(logTag, "onNotification(), alarmTypeCode = " + alarmTypeCode);
        final AlarmType alarmType = AlarmType.getByCode(alarmTypeCode);

        if (alarmType == null) {
            Logger.i(logTag, "Received notification with invalid code");
            return;
        }

        PreferencesUtils.putInt(context, "notification_alarm_type", alarmType.getCode());

        new AnalyticsManager(context).track("Notification",
                alarmType.getTitle() + " clicked", "");

        boolean stopCondition = false;

        // If B type notification was touched then we need to cancel the next alarm and stop
        switch (alarmType) {
            case ALARM_TYPE_B1:
            case ALARM_TYPE_B2:
            case ALARM_TYPE_B3:
                stopCondition = true;
                break;
        }

        // cancelAlarm leaves the scheduled time and type stored; the B code written above is what
        // keeps onStart from setting the alarm again, since onStart skips codes of B1 or higher.
        if (stopCondition) {
            Logger.i(logTag, "Stop condition reached, stop");
            cancelAlarm(context, alarmType);
            return;
        }

        int downloadCounter = PreferencesUtils.getInt(context, "file_download_counter", 0);
        downloadCounter += PreferencesUtils.getInt(context, "torrent_download_counter", 0);
        final boolean downloadsExist = downloadCounter > 0;

        // With touched set, START leads to A1 or B1 depending on downloads, and any A type
        // restarts at START with its full 24-hour delay.
        AlarmType nextAlarmType = getNextAlarmType(alarmType, downloadsExist, true);
        if (nextAlarmType == null) {
            Logger.i(logTag, "Next alarm does not exist, stop");
            return;
        }

        scheduleAlarm(context, nextAlarmType, nextAlarmType.getDelay());
    }

    /**
     * Called on each app launch. It always resets start_time, and schedules START only when
     * nothing has ever been stored; for that reason scheduleAlarm never writes a time of 0. A
     * stored alarm that is no longer pending, as after a device restart, is set again, unless a
     * tapped B notification ended the chain.
     */
    public void onStart(Context context) {
        long timeNow = SystemClock.elapsedRealtime();
        PreferencesUtils.putLong(context, "start_time", timeNow);
        Logger.i(logTag, "onStart(), start time: " + timeNow + ", RT: " + SystemClock.elapsedRealtime());

        long scheduledAlarmTime = PreferencesUtils.getLong(context, "scheduled_alarm_time", 0L);
        int scheduledAlarmCode = PreferencesUtils.getInt(context, "scheduled_alarm_type", 0);

        // No alarms were scheduled
        if (scheduledAlarmTime == 0 && scheduledAlarmCode == 0) {
            AlarmType alarmType = AlarmType.ALARM_TYPE_START;
            scheduleAlarm(context, alarmType, alarmType.getDelay());
        } else if (PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE) == null
                && PreferencesUtils.getInt(context, "notification_alarm_type", 0) < AlarmType.ALARM_TYPE_B1.getCode()) {
            // The branch runs when FLAG_NO_CREATE finds no matching PendingIntent, meaning no
            // alarm is pending, and the tapped code is 0 to 4 (none, START, A1 to A3). The stored
            // type is set again with its full delay, not the time left.
            AlarmType alarmType = AlarmType.getByCode(scheduledAlarmCode);
            if (alarmType != null) {
                scheduleAlarm(context, alarmType, alarmType.getDelay());
            }
        }
    }
}
