/*
 * Tests the downloads file browser. The test creates two folders, three files and a nested file in
 * Storage's base downloads directory, then opens the list through drawer row 5. The list must show
 * an up row, then folders, then files, each sorted by name ignoring case. The test then opens a
 * folder and comes back through the up row. rows reads titles by asking the adapter for a fresh
 * view at each position.
 */
package com.fenribex;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenribex.host.App;
import com.fenribex.storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataDirScanTest {

	/** The titles of the file list's rows as shown; the "up" row has none and shows as "^". */
	static List<String> rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.files_list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new row each time, so the list needs
			// no layout. The up row's empty title maps to "^".
			String title = ((TextView) adapter.getView(i, null, list).findViewById(R.id.fl_title)).getText().toString();
			rows.add(title.isEmpty() ? "^" : title);
		}
		return rows;
	}

	static void assertRows(MainActivity main, String... rows) {
		// The result of waitFor is ignored; the assertEquals that follows reports the differing
		// lists if the rows never matched.
		App.waitFor(() -> rows(main).equals(Arrays.asList(rows)), 5000);
		assertEquals(Arrays.asList(rows), rows(main));
	}

	@Test
	public void fileListShowsFoldersThenFilesByNameWithAnUpRow() throws IOException {
		MainActivity main = App.start();
		File downloads = Storage.INSTANCE.getBaseDownloadsDir();
		downloads.mkdirs();
		new File(downloads, "Zeta").mkdir();
		new File(downloads, "alpha").mkdir();
		new File(downloads, "b.txt").createNewFile();
		new File(downloads, "A.zip").createNewFile();
		new File(downloads, "C.mp3").createNewFile();
		new File(downloads, "alpha/inner.txt").createNewFile();

		ListView navigation = (ListView) main.findViewById(R.id.navigation_view_menu);
		navigation.performItemClick(null, 5, 5);
		App.idle(500);
		// "alpha" before "Zeta" and "A.zip", "b.txt", "C.mp3" can only hold if case is ignored.
		assertRows(main, "^", "alpha", "Zeta", "A.zip", "b.txt", "C.mp3");

		ListView list = (ListView) main.findViewById(R.id.files_list);
		// Position 1 is "alpha", right after the up row, and it holds only inner.txt.
		list.getAdapter().getView(1, null, list).performClick();
		assertRows(main, "^", "inner.txt");
		list.getAdapter().getView(0, null, list).performClick();
		assertRows(main, "^", "alpha", "Zeta", "A.zip", "b.txt", "C.mp3");
	}
}
