/*
 * Opens drawer row 6 (settings) and records the toolbar title and background colour. It then
 * recreates MainActivity and checks that the same section, title and colour return, with exactly
 * one SettingsFragment in the fragment manager.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;

import com.fenribex.host.App;
import com.fenribex.view.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Recreation: after a configuration change MainActivity shows the same section with its title and
 * colour.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRecreateTest {

	private static String title(MainActivity main) {
		return String.valueOf(((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle());
	}

	/**
	 * The cast holds only while the toolbar background is a ColorDrawable; any other drawable
	 * fails the test with ClassCastException.
	 */
	private static int colour(MainActivity main) {
		return ((ColorDrawable) main.findViewById(R.id.main_toolbar).getBackground()).getColor();
	}

	@Test
	public void aRotatedScreenKeepsTheSectionItsTitleAndColour() {
		ActivityController<MainActivity> main = ShellHarness.start(new Intent(Intent.ACTION_MAIN));
		ShellHarness.openDrawerRow(main.get(), 6);
		String title = title(main.get());
		int colour = colour(main.get());

		main.recreate();
		App.idle(1000);

		assertEquals(SettingsFragment.class, ShellHarness.section(main.get()).getClass());
		assertEquals(title, title(main.get()));
		assertEquals(colour, colour(main.get()));
		// A count of one catches a restored SettingsFragment and a newly added one both sitting in
		// the manager.
		assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SettingsFragment).count());
	}
}
