/*
 * Tests the start page's recent-sites cards and the web history ranking behind them. History is
 * written either through WebHistoryManager.INSTANCE or by visiting pages in MainActivity, and
 * cardTitles reads the titles back from the recent_sites_list rows. A fresh install is expected to
 * hold three seeded sites. Ties in visit count rank newest first, the start page lists five
 * entries, and initialize keeps ten stored entries and deletes the thumbnail files of those it
 * drops. One test also checks the crop transformation used for card thumbnails.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.fenribex.common.image.glide.CropBitmapFitBottomTransformation;
import com.fenribex.db.DbHelper;
import com.fenribex.download.core.WebHistory;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every card of the start page is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DataRecentSitesTest {

	/**
	 * Only children that are currently laid out are read, and rows without a title view are
	 * skipped. A card outside the laid-out area would therefore be missing from the result.
	 */
	static List<String> cardTitles(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.recent_sites_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void freshInstallShowsTheThreeSeededSitesWithTheirThumbnails() {
		MainActivity main = App.start();
		ListView list = (ListView) main.findViewById(R.id.recent_sites_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(Arrays.asList("Best Music", "Best Apps", "Best Videos"), cardTitles(main));

		// Rows without a thumb view are skipped. Both drawables are polled for up to 5 s until
		// they become bitmaps; the background is expected to be 320 px wide and the foreground 64
		// px.
		for (int i = 0; i < list.getChildCount(); i++) {
			final ImageView thumb = (ImageView) list.getChildAt(i).findViewById(R.id.thumb);
			if (thumb == null) {
				continue;
			}
			assertTrue(App.waitFor(() -> thumb.getBackground() instanceof BitmapDrawable
					&& thumb.getDrawable() instanceof BitmapDrawable, 5000));
			assertEquals(320, ((BitmapDrawable) thumb.getBackground()).getBitmap().getWidth());
			assertEquals(64, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void sitesVisitedEquallyOftenRankNewestFirst() {
		// Each site gets one visit and "Second" is written later, so it ranks first. The seeded
		// sites follow in their own order.
		WebHistoryManager.INSTANCE.updateHistoryVisitCounter("http://127.0.0.1:9/first", null, "First");
		WebHistoryManager.INSTANCE.updateHistoryVisitCounter("http://127.0.0.1:9/second", null, "Second");
		List<String> ranked = new ArrayList<String>();
		for (Object history : WebHistoryManager.INSTANCE.getLastHistory()) {
			ranked.add(((WebHistory) history).getTitle());
		}
		assertEquals(Arrays.asList("Second", "First", "Best Music", "Best Apps", "Best Videos"), ranked);
	}

	/** The crop as Glide applies it to a card's thumbnail: the kept part has the card's aspect. */
	@Test
	public void thumbnailCropKeepsTheAspectOfTheRequestedSize() {
		CropBitmapFitBottomTransformation crop = new CropBitmapFitBottomTransformation(RuntimeEnvironment.getApplication());
		BitmapPool pool = Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool();
		// source width and height, requested width and height, expected width and height
		int[][] shapes = {{100, 200, 300, 100, 100, 33}, {200, 100, 100, 300, 33, 100},
				{100, 200, 50, 50, 100, 100}, {200, 100, 50, 50, 100, 100}};
		for (int[] shape : shapes) {
			Bitmap source = Bitmap.createBitmap(shape[0], shape[1], Bitmap.Config.ARGB_8888);
			// BitmapResource.obtain wraps the source in a Glide resource tied to the pool, because
			// transform takes a resource rather than a bare bitmap.
			Bitmap cropped = crop.transform(BitmapResource.obtain(source, pool), shape[2], shape[3]).get();
			assertEquals(Arrays.toString(shape), shape[4] + "x" + shape[5], cropped.getWidth() + "x" + cropped.getHeight());
		}
	}

	@Test
	public void visitsRankTheCardsShownOnGoingBackToTheStartPage() {
		MainActivity main = App.start();
		String often = "http://127.0.0.1:9/often.html";
		String once = "http://127.0.0.1:9/once.html";
		DataHistoryTest.visit(main, often, "Often", null);
		// Each visit is awaited in the database before the next one starts, so visit order and
		// counters are set in a known order.
		assertTrue(App.waitFor(() -> DbHelper.getInstance().getWebHistoryByUrl(often) != null, 5000));
		DataHistoryTest.visit(main, once, "Once", null);
		assertTrue(App.waitFor(() -> DbHelper.getInstance().getWebHistoryByUrl(once) != null, 5000));
		DataHistoryTest.visit(main, often, "Often", null);
		// "Often" ends with two visits against one for "Once", which puts it first among the
		// visited cards.
		assertTrue(App.waitFor(() -> DbHelper.getInstance().getWebHistoryByUrl(often).getVisitCounter() == 2, 5000));

		ListView list = (ListView) main.findViewById(R.id.recent_sites_list);
		// Stops as soon as the start page list is visible. The cap of ten presses keeps a page
		// that never returns from hanging the test.
		for (int i = 0; i < 10 && list.getVisibility() != View.VISIBLE; i++) {
			main.onBackPressed();
			App.idle(500);
		}

		assertEquals(Arrays.asList("Often", "Once", "Best Music", "Best Apps", "Best Videos"), cardTitles(main));
	}

	@Test
	public void closingAllTabsFromTheTabListShowsTheStartPageWithTheVisitedSite() {
		MainActivity main = App.start();
		String url = "http://127.0.0.1:9/visited.html";
		DataHistoryTest.visit(main, url, "Visited", null);
		assertTrue(App.waitFor(() -> DbHelper.getInstance().getWebHistoryByUrl(url) != null, 5000));

		// The tab list is opened and every tab closed through the options menu, with 500 ms and
		// then 1000 ms for the screens to settle.
		shadowOf(main).clickMenuItem(R.id.browser_menu_tabs);
		App.idle(500);
		shadowOf(main).clickMenuItem(R.id.tabs_menu_close_all);
		App.idle(1000);

		// The rebuilt start page shows the new visit ahead of the seeded sites.
		assertEquals(Arrays.asList("Visited", "Best Music", "Best Apps", "Best Videos"), cardTitles(main));
	}

	@Test
	public void startKeepsTheTenBestRankedSitesAndDeletesTheOthersWithTheirThumbnails() throws IOException {
		// Ten sites get two visits each, so they outrank both the single-visit "Once" and the
		// seeded sites, giving 14 entries before initialize.
		for (int visit = 0; visit < 2; visit++) {
			for (int i = 1; i <= 10; i++) {
				WebHistoryManager.INSTANCE.updateHistoryVisitCounter("http://127.0.0.1:9/site" + i, null, "Site " + i);
			}
		}
		WebHistory once = WebHistoryManager.INSTANCE.updateHistoryVisitCounter("http://127.0.0.1:9/once", null, "Once");
		// Two real temporary files are set as Once's thumbnails, so the test can check that
		// dropping the entry also deletes them from disk.
		File wide = File.createTempFile("wide", ".jpg");
		File narrow = File.createTempFile("narrow", ".jpg");
		WebHistoryManager.INSTANCE.updateThumbnails(once, wide.getPath(), narrow.getPath());

		WebHistoryManager.INSTANCE.initialize();

		List<String> kept = new ArrayList<String>();
		for (WebHistory history : DbHelper.getInstance().getAllWebHistory()) {
			kept.add(history.getTitle());
		}
		assertEquals(10, kept.size());
		assertFalse(kept.contains("Once"));
		assertFalse(kept.contains("Best Videos"));
		assertFalse(wide.exists());
		assertFalse(narrow.exists());
		// With ten entries stored, getLastHistory is still expected to return only five.
		assertEquals(5, WebHistoryManager.INSTANCE.getLastHistory().size());
	}
}
