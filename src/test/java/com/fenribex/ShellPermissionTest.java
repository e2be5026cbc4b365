/*
 * Checks the storage-permission path. setUp deletes the downloads folder so that Storage reports
 * uninitialized; a link handed to MainActivity must then lead to a permission request (code 100,
 * read and write storage) instead of a download prompt. When the shadow package manager says a
 * rationale is due, RequestStoragePermissionDialog comes first, and its positive button issues the
 * same request. The grant is simulated by pausing, granting on the shadow application, delivering
 * onRequestPermissionsResult and resuming.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.fenribex.host.App;
import com.fenribex.storage.Storage;
import com.fenribex.view.dialogs.RequestStoragePermissionDialog;
import com.fenribex.view.fragments.ActiveDownloadsFragment;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

/**
 * Storage permission: without it (the downloads folder cannot be written), saving a link asks for
 * it, with an explanation first when one is due; once granted, storage is set up and the section
 * reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellPermissionTest {

	/**
	 * assertStoragePermissionRequested compares lists, so the request must name read before write,
	 * in this order.
	 */
	private static final String[] STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private Application app;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		// Without the permission the downloads folder is out of reach.
		FileUtils.deleteDirectory(Storage.INSTANCE.getBaseDownloadsDir());
		assertFalse(Storage.INSTANCE.initialized());
	}

	private void saveLink() {
		main.newIntent(ShellHarness.view("https://example.com/files/a.zip").putExtra("fileName", "a.zip"));
		App.idle(500);
	}

	private void assertStoragePermissionRequested() {
		PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
		assertNotNull(request);
		// 100 is the code the activity requests with; the grant below is delivered under the same
		// code.
		assertEquals(100, request.requestCode);
		assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
	}

	@Test
	public void savingALinkAsksForThePermissionAndTheGrantSetsUpStorageAndReopensTheSection() {
		saveLink();

		assertStoragePermissionRequested();
		assertNull(ShellHarness.downloadPrompt(main.get()));
		Fragment asking = ShellHarness.section(main.get());
		assertEquals(ActiveDownloadsFragment.class, asking.getClass());

		// The system's permission dialog covers the app, the user allows, the app comes back.
		main.pause();
		shadowOf(app).grantPermissions(STORAGE);
		main.get().onRequestPermissionsResult(100, STORAGE,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		main.resume();
		App.idle(500);

		assertTrue(Storage.INSTANCE.initialized());
		Fragment reopened = ShellHarness.section(main.get());
		assertEquals(ActiveDownloadsFragment.class, reopened.getClass());
		// assertNotSame proves the section was replaced by a new ActiveDownloadsFragment instance
		// rather than kept. The new view must have no R.id.dimmer_view_over_container.
		assertNotSame(asking, reopened);
		assertNull(reopened.getView().findViewById(R.id.dimmer_view_over_container));
	}

	@Test
	public void whenAnExplanationIsDueItComesBeforeTheRequest() {
		// Only WRITE_EXTERNAL_STORAGE is flagged. With the flag set, no request may be made until
		// the explanation's positive button is clicked.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

		saveLink();

		assertNull(shadowOf(main.get()).getLastRequestedPermission());
		DialogFragment explanation = (DialogFragment) main.get().getSupportFragmentManager()
				.findFragmentByTag(RequestStoragePermissionDialog.class.getName());
		((AlertDialog) explanation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(500);

		assertStoragePermissionRequested();
	}
}
