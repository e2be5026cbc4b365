package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.db.DbHelper;
import com.fenribex.view.fragments.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static MainActivity startApp(Intent launch) {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return main;
	}

	@Test
	public void startShowsTheBrowserStartPageAfterEveryInitStep() {
		MainActivity main = startApp(new Intent(Intent.ACTION_MAIN));

		assertEquals(3, DbHelper.getInstance().getAllWebHistory().size());
		assertFalse(InstallSources.instance.getAll().isEmpty());
		assertEquals(BrowserFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void everySectionOpensThroughTheSectionManager() {
		MainActivity main = startApp(new Intent(Intent.ACTION_MAIN));

		for (int section = 1; section <= 11; section++) {
			TopAppSection opened = main.sectionManager.openSection(section, false);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertNotNull("section " + section, opened);
			assertEquals(opened, main.getSupportFragmentManager().findFragmentById(R.id.container));
			assertEquals(section, opened.getSectionNumber());
		}
	}
}
