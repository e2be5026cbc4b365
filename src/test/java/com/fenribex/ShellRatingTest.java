/*
 * Exercises the SoftRTADialog rating prompt. The first test downloads an mp3 from the local server
 * and opens it through the row's open button. It then leaves and returns to the downloads list
 * through drawer rows 0 and 3, which must bring the prompt; a YES answer sends a result event,
 * sets rta_no_offer_anymore and stops later prompts. The second test shows the dialog directly and
 * checks that cancel and NO are recorded too, with the fromReferrer preference turning NO into
 * NO_4S.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.view.dialogs.SoftRTADialog;
import com.fenribex.view.fragments.ActiveDownloadsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The rating prompt: offered after a download of a type completed and such a file was opened,
 * when the user comes back to that list; each answer is recorded and ends the offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRatingTest {

	/**
	 * Category and action of the result event, up to the slash before the label. Callers append
	 * the label: YES, Cancel or NO_4S.
	 */
	private static final String RESULT = "UI Event/Did you enjoy using our app RESULT/";

	private Application app;
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new TestServer();
		// A device with a music player and nothing else: starting an activity nobody handles fails.
		shadowOf(app).checkActivities(true);
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		ComponentName player = new ComponentName("org.example.player", "org.example.player.PlayActivity");
		packages.addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("content");
		filter.addDataType("audio/mpeg");
		packages.addIntentFilterForActivity(player, filter);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Found by its class-name tag; null means the prompt is not showing.
	 */
	private static DialogFragment ratingPrompt(MainActivity main) {
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SoftRTADialog.class.getName());
	}

	private static void answer(DialogFragment prompt, int button) {
		((AlertDialog) prompt.getDialog()).getButton(button).performClick();
		App.idle(500);
	}

	@Test
	public void afterADownloadAndAnOpenOfItTheListOffersTheRatingOnce() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		ShellHarness.download(main, server, "song.mp3");
		ActiveDownloadsFragment list = (ActiveDownloadsFragment) ShellHarness.section(main.get());
		assertNull(ratingPrompt(main.get()));

		// getChildAt(0) is the first visible row, here the one download this test made.
		ListView rows = (ListView) list.getView().findViewById(R.id.active_downloads_list);
		rows.getChildAt(0).findViewById(R.id.button_dl_open).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// The intent must resolve to the registered player and carry
		// FLAG_GRANT_READ_URI_PERMISSION, so the player may read the content URI.
		assertEquals("org.example.player", app.getPackageManager().resolveActivity(opened, 0).activityInfo.packageName);
		assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// Row 0 (the browser), then row 3, brings the user back to the downloads list. The prompt
		// is expected on that return, not right after the open.
		ShellHarness.openDrawerRow(main.get(), 0);
		ShellHarness.openDrawerRow(main.get(), 3);
		DialogFragment prompt = ratingPrompt(main.get());
		assertNotNull(prompt);
		assertTrue(ShellHarness.events().contains("UI Event/Did you enjoy using our app SHOWING/"));

		answer(prompt, DialogInterface.BUTTON_POSITIVE);

		assertTrue(ShellHarness.events().contains(RESULT + "YES"));
		// The stored flag ends the offers, so a second round trip to the list must show no prompt.
		assertTrue(PreferencesUtils.getBoolean(app, "rta_no_offer_anymore", false));
		assertNull(ratingPrompt(main.get()));
		ShellHarness.openDrawerRow(main.get(), 0);
		ShellHarness.openDrawerRow(main.get(), 3);
		assertNull(ratingPrompt(main.get()));
	}

	@Test
	public void cancelAndNoAreRecordedAndEndTheOffers() {
		MainActivity main = ShellHarness.start(new Intent(Intent.ACTION_MAIN)).get();

		// showDialog is called directly, so no download or open is needed to raise the prompt.
		SoftRTADialog.newInstance().showDialog(main);
		App.idle(500);
		ratingPrompt(main).getDialog().cancel();
		App.idle(500);
		assertTrue(ShellHarness.events().contains(RESULT + "Cancel"));
		assertTrue(PreferencesUtils.getBoolean(app, "rta_no_offer_anymore", false));

		// A user who came through an install referrer is counted apart.
		PreferencesUtils.putBoolean(app, "fromReferrer", true);
		SoftRTADialog.newInstance().showDialog(main);
		App.idle(500);
		answer(ratingPrompt(main), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShellHarness.events().contains(RESULT + "NO_4S"));
	}
}
