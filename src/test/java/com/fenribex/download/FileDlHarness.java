package com.fenribex.download;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenribex.download.core.FileDownload;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the file download tests share: test data, a server reply that slows down half-way until let go,
 * finding the app's views and dialogs, and forgetting the downloads of the last test (the download
 * manager is a process-wide singleton that outlives each test's application).
 */
final class FileDlHarness {

	private FileDlHarness() {
	}

	static byte[] data(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * 31 + i / 251);
		}
		return data;
	}

	/**
	 * Serves data at path (Range answered with 206, at once); a reply from 0 sends half of it, then
	 * trickles (1 KB each 50 ms) until release is counted down, then sends the rest.
	 */
	static void serveSlowly(TestServer server, String path, final String type, final byte[] data, final CountDownLatch release) {
		server.handle(path, exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null || "HEAD".equals(exchange.getRequestMethod())) {
				forward(exchange, data, type, range);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				int sent = data.length / 2;
				out.write(data, 0, sent);
				out.flush();
				while (sent < data.length && !release.await(50, TimeUnit.MILLISECONDS)) {
					int n = Math.min(1024, data.length - sent);
					out.write(data, sent, n);
					out.flush();
					sent += n;
				}
				out.write(data, sent, data.length - sent);
			} catch (InterruptedException | IOException e) {
				// the client went away
			}
			exchange.close();
		});
	}

	private static void forward(com.sun.net.httpserver.HttpExchange exchange, byte[] data, String type, String range) throws IOException {
		int from = 0;
		if (range != null) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : data.length - from);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data, from, data.length - from);
			}
		}
		exchange.close();
	}

	/** The file download items of the manager, in list order */
	static FileDownloadItem item(int index) {
		return (FileDownloadItem) DownloadFacade.getFilesArray().valueAt(index);
	}

	static int count() {
		return DownloadFacade.getFilesArray().size();
	}

	static FileDownload only() {
		return count() == 1 ? item(0).getFileDownload() : null;
	}

	@SuppressWarnings("unchecked")
	static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
		return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	static boolean showing(FragmentActivity activity, Class<? extends DialogFragment> type) {
		DialogFragment d = dialog(activity, type);
		return d != null && d.getDialog() != null && d.getDialog().isShowing();
	}

	/** Presses the dialog's positive button, as the user does. */
	static void confirm(FragmentActivity activity, Class<? extends DialogFragment> type) {
		assertTrue(type.getSimpleName() + " shown", App.waitFor(() -> showing(activity, type), 10000));
		((AlertDialog) dialog(activity, type).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(500);
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static WebView webView(FragmentActivity activity) {
		return find(activity.getWindow().getDecorView(), WebView.class);
	}

	/** The row of the Active downloads list that shows the item */
	static View row(FragmentActivity activity, DownloadItem item) {
		android.widget.ListView list = find(activity.getWindow().getDecorView(), android.widget.ListView.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getItemIdAtPosition(list.getFirstVisiblePosition() + i) == item.getItemId()) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the row's button, as the user does. */
	static void click(FragmentActivity activity, DownloadItem item, int buttonId) {
		assertTrue("row shown", App.waitFor(() -> row(activity, item) != null && row(activity, item).findViewById(buttonId).isShown(), 5000));
		row(activity, item).findViewById(buttonId).performClick();
		App.idle(200);
	}

	/** What a process that dies loses: the manager's items and its slots. */
	static void loseMemory() {
		DownloadManager m = DownloadManager.instance;
		m.getFilesArray().clear();
		m.getTorrentsArray().clear();
		synchronized (m.controller.processors) {
			for (int i = 0; i < m.controller.processors.length; i++) {
				m.controller.processors[i] = null;
			}
		}
	}

	/**
	 * Cancels what the last test left in the manager (through the manager, as the cancel dialog
	 * does), waits until no slot works on it, and drops its listeners.
	 */
	@SuppressWarnings("rawtypes")
	static void forgetDownloads() throws Exception {
		DownloadManager m = DownloadManager.instance;
		while (m.getFilesArray().size() > 0) {
			m.stop((DownloadItem) m.getFilesArray().valueAt(0), true);
		}
		while (m.getTorrentsArray().size() > 0) {
			m.stop((DownloadItem) m.getTorrentsArray().valueAt(0), true);
		}
		long end = System.currentTimeMillis() + 10000;
		while (m.getSnapshot().getActiveDownloads() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		loseMemory();
		Field listeners = DownloadManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		List list = (List) listeners.get(m);
		synchronized (list) {
			list.clear();
		}
	}
}
