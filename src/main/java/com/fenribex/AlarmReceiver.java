package com.fenribex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenribex.notification.AppReminder;

/**
 * Receives the reminder alarms that AppReminder schedules and hands them back to it.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new AppReminder().onAlarmReceive(context, intent);
	}
}
