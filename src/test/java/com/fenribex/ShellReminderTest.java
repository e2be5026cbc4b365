/*
 * Follows the reminder alarms. Each test reads the single ELAPSED_REALTIME alarm on the shadow
 * AlarmManager, moves the clock to its trigger and fires it, then checks notification id 2, the
 * analytics events and the next alarm. Starting gives type 1 in 24 h. Firing it without a download
 * posts "Download files fast" and sets type 2; after a download it posts "Your downloads" and sets
 * type 5 in 48 h. Taps replay the notification's intent through SplashScreenActivity into the live
 * MainActivity, and restart clears shadow alarms and pending intents to mimic a reboot.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reminders: the alarm chain that AppReminder keeps on the AlarmManager, the notifications the
 * alarms post through AlarmReceiver, and their taps coming back through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellReminderTest {

	/**
	 * One hour in milliseconds, as a long to match elapsedRealtime and the trigger times.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private Application app;
	private ShadowAlarmManager alarms;
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The one pending alarm, checked to be AlarmReceiver's with the type code, due in delay ms (give
	 * or take the few seconds the test ran the main looper since it was set).
	 */
	private ScheduledAlarm pendingAlarm(int typeCode, long delay) {
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Exactly one alarm must be pending, so a second alarm left beside a new one fails here.
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		long due = SystemClock.elapsedRealtime() + delay;
		// Tolerance is 5000 ms. For example, with delay 86,400,000 an alarm set 1,500 ms of looper
		// time ago is 1,500 ms early and passes.
		assertTrue(alarm.getTriggerAtMs() + " due at " + due, Math.abs(alarm.getTriggerAtMs() - due) < 5000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(typeCode, intent.getIntExtra("alarm_type_code", 0));
		return alarm;
	}

	/** Lets time pass and the alarm go off, as the AlarmManager does. */
	private void fire(ScheduledAlarm alarm) {
		// fireAlarm does not move time, so the clock is advanced by the exact gap first. The
		// receiver then sees elapsedRealtime at the trigger time, as on a device.
		ShadowSystemClock.advanceBy(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
		alarms.fireAlarm(alarm);
		App.idle(500);
	}

	/** The device restarts while the app is in the background: its alarms and pending intents are dropped. */
	private void restart(ActivityController<MainActivity> main) {
		main.pause().stop();
		// Both resets drop what the AlarmManager held and the intents it pointed to. The resume
		// that follows leaves only what the app sets again itself.
		ShadowAlarmManager.reset();
		ShadowPendingIntent.reset();
		main.restart().resume();
		App.idle(500);
	}

	/**
	 * Id 2 is the id the reminder notifications are read from; null when none was posted.
	 */
	private Notification reminder() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
	}

	/** Taps the notification: its intent starts the launcher, which hands it to the live MainActivity. */
	private void tap(Notification notification, ActivityController<MainActivity> main) {
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), tapped.getComponent().getClassName());
		// The splash is built fresh from the saved intent. Its MainActivity intent is delivered
		// through newIntent because MainActivity is already alive.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tapped).setup().get();
		main.newIntent(ShellHarness.startedMain(splash));
		App.idle(500);
	}

	@Test
	public void aDayAfterStartTheANotificationIsPostedAndItsTapStartsTheChainOver() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		ScheduledAlarm start = pendingAlarm(1, 24 * HOUR);

		fire(start);

		Notification notification = reminder();
		assertEquals("Download files fast", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(ShellHarness.events().contains("Notification/A1 sent/"));
		pendingAlarm(2, 24 * HOUR);

		tap(notification, main);

		// After the A1 tap the stored type is 2, while the newly pending alarm is type 1 in 24 h.
		assertEquals(2, PreferencesUtils.getInt(app, "notification_alarm_type", 0));
		assertTrue(ShellHarness.events().contains("Notification/A1 clicked/"));
		pendingAlarm(1, 24 * HOUR);
	}

	@Test
	public void afterADownloadTheBNotificationIsPostedAndItsTapEndsTheReminders() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		ScheduledAlarm start = pendingAlarm(1, 24 * HOUR);
		ShellHarness.download(main, server, "song.mp3");

		fire(start);

		Notification notification = reminder();
		assertEquals("Your downloads", notification.extras.getString(Notification.EXTRA_TITLE));
		pendingAlarm(5, 48 * HOUR);

		tap(notification, main);

		assertTrue(ShellHarness.events().contains("Notification/B1 clicked/"));
		// A B tap leaves no alarm, and the restart below must not set one again.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		restart(main);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void anAlarmThatADeviceRestartDroppedIsSetAgainAtTheNextStart() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		fire(pendingAlarm(1, 24 * HOUR));
		pendingAlarm(2, 24 * HOUR);

		restart(main);

		// The reboot dropped the type 2 alarm; resuming sets it again a full 24 h from the
		// restart.
		pendingAlarm(2, 24 * HOUR);
	}

	@Test
	public void anAlarmTooSoonAfterTheLastStartIsPutOff() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		ScheduledAlarm start = pendingAlarm(1, 24 * HOUR);

		// The user comes back 20 hours later.
		main.pause().stop();
		ShadowSystemClock.advanceBy(20 * HOUR, TimeUnit.MILLISECONDS);
		main.restart().resume();
		// Start at T, come back at T+20h, fire at T+24h: only 4 h after the last start, so no
		// notification is posted. Type 1 is set again 20 h ahead, at T+44h, which is 24 h after
		// the last start.
		fire(start);

		assertNull(reminder());
		pendingAlarm(1, 20 * HOUR);
	}
}
