/*
 * Starts the app under Robolectric and checks what startup leaves behind: three web history rows,
 * a non-empty install source list and the browser as the fragment in the container. A second test
 * opens each section number from 1 to 11 through the section manager and checks that it becomes
 * the shown fragment.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.db.DbHelper;
import com.fenribex.host.App;
import com.fenribex.view.fragments.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsTheBrowserStartPageAfterEveryInitStep() {
		MainActivity main = App.start();

		assertEquals(3, DbHelper.getInstance().getAllWebHistory().size());
		assertFalse(InstallSources.instance.getAll().isEmpty());
		assertEquals(BrowserFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void everySectionOpensThroughTheSectionManager() {
		MainActivity main = App.start();

		for (int section = 1; section <= 11; section++) {
			TopAppSection opened = main.sectionManager.openSection(section, false);
			// Idling the main looper for a second lets the fragment transaction commit before the
			// container is read.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertNotNull("section " + section, opened);
			assertEquals(opened, main.getSupportFragmentManager().findFragmentById(R.id.container));
			// The opened section must report the same number it was opened with.
			assertEquals(section, opened.getSectionNumber());
		}
	}
}
