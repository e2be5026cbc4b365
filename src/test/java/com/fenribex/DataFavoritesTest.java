/*
 * Adds the page shown in the browser to favorites from the menu, which shows an added toast and
 * stores a single entry with its icon file. A second add of the same URL shows an exists toast and
 * stores nothing new. The entry is then deleted from the favorites list, reached through drawer
 * row 1, and the deletion is confirmed in the dialog. After that, both the entry and its icon file
 * are gone and the placeholder shows.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.download.core.FavoriteSite;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataFavoritesTest {

	@Test
	public void addFromTheBrowserToolbarThenAgainThenDeleteFromTheFavoritesList() {
		MainActivity main = App.start();
		String url = "http://127.0.0.1:9/recipes/soup.html";
		// visit replays the WebView callbacks itself, so no server answers this URL. The 16 by 16
		// bitmap is passed as the page icon so that a favicon file is written.
		DataHistoryTest.visit(main, url, "Soup recipes", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));

		shadowOf(main).clickMenuItem(R.id.browser_menu_add_to_favorites);
		assertEquals(main.getString(R.string.msg_favorite_site_added), ShadowToast.getTextOfLatestToast());
		List<FavoriteSite> favorites = FavoriteSitesManager.instance.getFavorites();
		assertEquals(1, favorites.size());
		FavoriteSite site = favorites.get(0);
		assertEquals(url, site.getUrl());
		assertEquals("Soup recipes", site.getDescription());
		File icon = new File(site.getFavIcon());
		// A non-empty file at getFavIcon shows the icon was saved to disk.
		assertTrue(icon.length() > 0);

		shadowOf(main).clickMenuItem(R.id.browser_menu_add_to_favorites);
		// The same URL is not added twice; the count stays at 1.
		assertEquals(main.getString(R.string.msg_favorite_site_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, FavoriteSitesManager.instance.getFavorites().size());

		ListView navigation = (ListView) main.findViewById(R.id.navigation_view_menu);
		navigation.performItemClick(null, 1, 1);
		App.idle(500);
		RecyclerView list = (RecyclerView) main.findViewById(R.id.favorites_list);
		// The only favorite is the list's first child.
		View row = list.getChildAt(0);
		assertEquals("Soup recipes", ((TextView) row.findViewById(R.id.f_title)).getText().toString());
		row.findViewById(R.id.f_delete).performClick();
		App.idle(500);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed delete runs before this idle, so the checks below see its effects.
		App.idle(500);

		assertTrue(FavoriteSitesManager.instance.getFavorites().isEmpty());
		// Deleting a favorite also removes its saved icon file.
		assertFalse(icon.exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.favorites_placeholder).getVisibility());
	}
}
