/*
 * End-to-end Robolectric tests of torrent jobs. The app receives a torrent through a page
 * download, a link delivered by the launcher, a local file or a magnet link, asks for
 * confirmation, and downloads from one or more Seeder clients running the bt library on 127.0.0.1.
 * setUp writes a random payload and installs an /announce handler that hands out trackerPeerPort.
 * Tests set that port to choose which seeder the app finds and when. UI helpers confirm the dialog
 * and wait for a row in the Torrents section. tearDown stops whatever the shared DownloadManager
 * still holds and closes every seeder.
 */
package com.fenribex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadManager;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.host.App;
import com.fenribex.host.TestServer;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.fenribex.view.fragments.TorrentFilesFragment;
import com.fenribex.view.fragments.TorrentsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import bt.Bt;
import bt.data.StorageUnit;
import bt.data.file.FileSystemStorage;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;
import bt.net.buffer.ByteBufferView;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.Config;
import bt.torrent.TorrentSessionState;
import bt.torrent.maker.TorrentBuilder;

/**
 * Torrents from a .torrent link in a page, a local .torrent file and a magnet link, run by the app
 * as it is joined (bt-core behind the jni stand-in) against a second bt client that seeds on
 * 127.0.0.1, found through a tiny HTTP tracker of the test or named in the magnet link.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentJobsTest {

	/** Piece size of the test torrents: a.bin is 2 pieces, sub/b.bin the 2 after it */
	private static final int PIECE = 16384;

	/**
	 * Gives each test fresh folders for data, seed copies and local .torrent files, deleted after
	 * the test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private TestServer server;
	/**
	 * Every seeder a test starts is kept here so tearDown can close it.
	 */
	private final List<Seeder> seeders = new ArrayList<>();
	/** Port the test tracker hands out, 0 for none */
	private volatile int trackerPeerPort;

	/**
	 * The payload bytes. Seeders serve them and assertDownloaded compares the app's files against
	 * them.
	 */
	private byte[] a, b;
	/** Folder of the full data: payload/a.bin, payload/sub/b.bin */
	private File full;

	@Before
	public void setUp() throws IOException {
		server = new TestServer();
		// The reply is a bencoded dictionary with a one-second interval and a compact peers
		// string. The peers string has 6 bytes per peer: the 4 IPv4 bytes, then the port high byte
		// first. For example, port 51413 (0xC8D5) gives bytes 200 and 213.
		server.handle("/announce", exchange -> {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// The volatile field is read once per request, so the length written into the reply
			// and the bytes sent agree even if a test changes the port meanwhile.
			int port = trackerPeerPort;
			// With port 0 the reply is an empty peer list. The short interval lets a client that
			// announces again see a port set later.
			byte[] peers = port == 0 ? new byte[0] : new byte[] {127, 0, 0, 1, (byte) (port >> 8), (byte) port};
			// For one peer the reply reads d8:intervali1e5:peers6:, then the six peer bytes, then
			// the closing e.
			reply.write(("d8:intervali1e5:peers" + peers.length + ":").getBytes());
			reply.write(peers);
			reply.write('e');
			exchange.sendResponseHeaders(200, reply.size());
			try (OutputStream out = exchange.getResponseBody()) {
				reply.writeTo(out);
			}
		});
		// A fixed seed gives the same bytes on every run, so a failure repeats.
		Random random = new Random(6);
		// a.bin is exactly two pieces (32768 bytes), so no piece mixes a.bin and sub/b.bin. A
		// seeder holding only one of the two files can still serve whole pieces.
		a = new byte[2 * PIECE];
		b = new byte[20000];
		random.nextBytes(a);
		random.nextBytes(b);
		full = temp.newFolder("full");
		write(full, "payload/a.bin", a);
		write(full, "payload/sub/b.bin", b);
	}

	@After
	public void tearDown() {
		// The manager and its listeners outlive the app of one test: cancel what is left, drop
		// the sections' listeners of this test's activity
		for (Object item : listOf(DownloadFacade.getTorrentsArray())) {
			// The second argument is true only for items that have not completed.
			DownloadManager.instance.stop((DownloadItem) item, !((DownloadItem) item).isCompleted());
		}
		// Listeners are registered under the class name of the screen that added them, so they are
		// removed by the same names.
		DownloadFacade.removeDownloadListener(TorrentsFragment.class.getName());
		DownloadFacade.removeDownloadListener(TorrentFilesFragment.class.getName());
		DownloadFacade.removeDownloadListener(MainActivity.class.getName());
		for (Seeder seeder : seeders) {
			seeder.close();
		}
		server.stop();
	}

	@Test
	public void torrentLinkInAPageIsConfirmedFetchedAndDownloaded() throws Exception {
		byte[] torrent = torrent(server.url("/announce"));
		// A slow seeder keeps the job running long enough to see partial progress, speed and the
		// peer count before it completes.
		Seeder seeder = seed(full, true);
		trackerPeerPort = seeder.port;
		server.serve("/files/payload.torrent", "application/x-bittorrent", torrent);
		MainActivity main = App.start();

		// A link in the page answers with a torrent: the WebView hands it to its download listener
		shadowOf(webView(main)).getDownloadListener().onDownloadStart(server.url("/files/payload.torrent"), "Mozilla/5.0", null,
				"application/x-bittorrent", torrent.length);
		// The page download ends in the same torrent confirmation, named after the file.
		confirm("payload.torrent");

		// Rows exist only once the Torrents section is on screen, which waitForRow reads.
		main.showTorrentsSection();
		TorrentDownloadItem item = onlyTorrent();
		// While the seeder sends: name, size, progress, speed and the seeder among the peers
		View row = waitForRow(main, () -> item.isRunning() && item.getTorrentDownload().getProgress() > 0 && item.getTorrentDownload().getSpeed() > 0
				&& item.getTorrentDownload().getSeeds() == 1);
		assertEquals("payload", text(row, R.id.ti_title));
		// The expected size is 32768 + 20000 = 52768 bytes, formatted the way the row formats it.
		assertEquals(Utils.formatSize(main, a.length + b.length), text(row, R.id.ti_file_size));
		int progress = ((ProgressBar) row.findViewById(R.id.ti_progressbar)).getProgress();
		assertTrue(progress + "%", progress > 0 && progress < 100);
		assertEquals(Utils.formatProgress(progress), text(row, R.id.ti_downloaded_size));
		assertNotEquals(Utils.formatSpeed(0), text(row, R.id.ti_speed));
		// The threads field of a torrent row shows the seeder count, which is one here.
		assertEquals("1", text(row, R.id.ti_threads));
		assertTrue(server.requests.contains("GET /files/payload.torrent -"));
		// The app keeps its own copy of the .torrent, named after the item id, and it must match
		// byte for byte.
		assertArrayEquals(torrent, Files.readAllBytes(new File(Storage.getTorrentsCacheDirectory(), item.getItemId() + ".torrent").toPath()));

		// On completion the row shows the button to open the download.
		row = waitForRow(main, item::isCompleted);
		assertEquals(View.VISIBLE, row.findViewById(R.id.button_dl_open).getVisibility());
		assertDownloaded("payload");
	}

	@Test
	public void torrentLinksWithAnEscapeOrWithBracketsGetTheirTorrentFileWithThePageCookies() throws Exception {
		byte[] torrent = torrent(server.url("/announce"));
		// Makes only the first request for the bracket link fail.
		AtomicBoolean failedOnce = new AtomicBoolean();
		// A value that itself contains '=' checks that the cookie reaches the server whole.
		CookieManager.getInstance().setCookie(server.url("/"), "sid=a=b");
		CookieManager.getInstance().setCookie(server.url("/"), "lang=en");
		// The server thread adds entries while the test thread reads them, hence a list that is
		// safe for that.
		List<String> cookies = new CopyOnWriteArrayList<>();
		server.handle("/files/", exchange -> {
			// URI.getPath returns the decoded path, so %20 arrives here as a space and brackets
			// arrive as they are.
			String path = exchange.getRequestURI().getPath();
			cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
			// The redirect points at a host name with a space in it, which cannot be followed. The
			// app must fetch the link again to get the file.
			if (path.contains("[") && !failedOnce.getAndSet(true)) {
				// The first request for the link with brackets fails: a redirect that cannot be followed
				exchange.getResponseHeaders().set("Location", "http://bad host/");
				exchange.sendResponseHeaders(302, -1);
			} else if (path.equals("/files/pay load.torrent") || path.equals("/files/pay[1].torrent")) {
				exchange.sendResponseHeaders(200, torrent.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(torrent);
				}
			} else {
				// Any other path, such as one encoded the wrong way, gets a 404 and the job fails.
				exchange.sendResponseHeaders(404, -1);
			}
			// Ends the exchange on every branch, including those with no body.
			exchange.close();
		});
		MainActivity main = App.start();

		for (String link : new String[] {"/files/pay%20load.torrent", "/files/pay[1].torrent"}) {
			deliver(main, view(Uri.parse(server.url(link))).putExtra("fileName", "payload.torrent"));
			confirm("payload.torrent");
			// Takes the last entry as the job just queued by this round of the loop.
			TorrentDownloadItem item = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().valueAt(DownloadFacade.getTorrentsArray().size() - 1);
			File cached = new File(Storage.getTorrentsCacheDirectory(), item.getItemId() + ".torrent");
			// Stops waiting early when the item fails, but passes only when the cached file
			// exists.
			assertTrue(link, App.waitFor(() -> cached.exists() || item.isFailed(), 20000) && cached.exists());
			assertArrayEquals(torrent, Files.readAllBytes(cached.toPath()));
		}
		// Three requests are expected: one for the escaped link, and two for the bracket link (the
		// failed first try and the retry). Each carries both cookies, in the order they were set.
		assertEquals(Collections.nCopies(3, "sid=a=b; lang=en"), cookies);
	}

	@Test
	public void localTorrentFileOpenedWithViewIsQueuedAndAMissingOneIgnored() throws Exception {
		File local = new File(temp.getRoot(), "payload.torrent");
		Files.write(local.toPath(), torrent(server.url("/announce")));
		// The tracker names a seeder at full speed, so the job can run straight to completion.
		trackerPeerPort = seed(full, false).port;
		MainActivity main = App.start();

		// A file manager opens a .torrent that is gone meanwhile: nothing happens
		deliver(main, view(Uri.fromFile(new File(temp.getRoot(), "gone.torrent"))));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, DownloadFacade.getTorrentsArray().size());

		deliver(main, view(Uri.fromFile(local)));
		// Opening a local .torrent switches to the Torrents section before the confirmation is
		// answered.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TorrentsFragment);
		confirm("payload.torrent");
		TorrentDownloadItem item = onlyTorrent();
		// The job keeps the file: URI it was opened with as its file URL.
		assertEquals(Uri.fromFile(local).toString(), item.getFileUrl());
		View row = waitForRow(main, item::isCompleted);
		assertEquals("payload", text(row, R.id.ti_title));
		assertDownloaded("payload");
	}

	@Test
	public void magnetLinkInAPageIsQueuedUnderItsNameAndGetsItsMetadataFromThePeer() throws Exception {
		// The info hash covers only the info dictionary, so this tracker-less torrent has the same
		// id as the announced one. The app finds the peer only through x.pe.
		Torrent meta = new MetadataService().fromByteArray(torrent(null));
		Seeder seeder = seed(full, false);
		// The magnet link has btih as the info hash in hex, dn as the URL-encoded display name,
		// and x.pe as the peer address to dial.
		String magnet = "magnet:?xt=urn:btih:" + meta.getTorrentId() + "&dn=Payload%20set&x.pe=127.0.0.1:" + seeder.port;
		MainActivity main = App.start();

		WebView page = webView(main);
		// A true result means the app takes over the link and the page does not navigate to it.
		assertTrue("the page does not load it", shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, magnet));
		confirm("Payload set");
		TorrentDownloadItem item = onlyTorrent();
		// Named by the link until the peer sends the torrent's metadata
		assertEquals("Payload set", item.getFileName());

		main.showTorrentsSection();
		View row = waitForRow(main, item::isCompleted);
		assertEquals("payload", text(row, R.id.ti_title));
		assertEquals(Utils.formatSize(main, a.length + b.length), text(row, R.id.ti_file_size));
		// The metadata from the peer brings both files.
		assertEquals(2, item.getTorrentFiles().length);
		assertDownloaded("payload");
	}

	@Test
	public void magnetLinkWithALiteralPercentInItsNameIsOfferedUnderThatName() {
		MainActivity main = App.start();
		WebView page = webView(main);
		// Forty hex characters is the length of a SHA-1 info hash. The name ends in a lone % that
		// no two hex digits follow.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "magnet:?xt=urn:btih:" + "ab".repeat(20) + "&dn=100%");
		confirm("100%");
	}

	@Test
	public void showFilesListsEveryFileWithItsSizeAndProgress() throws Exception {
		// The tracker names no peer until the files are on screen; then one that has a.bin only
		File local = new File(temp.getRoot(), "payload.torrent");
		Files.write(local.toPath(), torrent(server.url("/announce")));
		Seeder seeder = seed(only("a.bin"), false);
		MainActivity main = App.start();
		deliver(main, view(Uri.fromFile(local)));
		confirm("payload.torrent");
		TorrentDownloadItem item = onlyTorrent();

		// Waits until the file list has arrived and the name has switched to the torrent's own.
		View row = waitForRow(main, () -> item.getTorrentFiles() != null && "payload".equals(item.getFileName()));
		// Drops everything but digits from the button label, leaving the file count.
		assertEquals("2", text(row, R.id.button_show_files).replaceAll("\\D", ""));
		row.findViewById(R.id.button_show_files).performClick();
		App.idle(1000);
		TorrentFilesFragment files = (TorrentFilesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("payload", ((TextView) files.getView().findViewById(R.id.torrent_name)).getText().toString());
		ListView list = files.getView().findViewById(R.id.torrent_files_list);
		// Both files show 0 % because the tracker has named no peer yet.
		assertFile(main, list.getChildAt(0), "a.bin", a.length, 0);
		assertFile(main, list.getChildAt(1), "sub/b.bin", b.length, 0);

		// Now the tracker names the seeder. a.bin can reach 100 % while sub/b.bin stays at 0,
		// since no peer has it.
		trackerPeerPort = seeder.port;
		assertTrue(App.waitFor(() -> ((ProgressBar) list.getChildAt(0).findViewById(R.id.ti_progressbar)).getProgress() == 100, 30000));
		assertFile(main, list.getChildAt(0), "a.bin", a.length, 100);
		assertFile(main, list.getChildAt(1), "sub/b.bin", b.length, 0);
	}

	@Test
	public void pausedTorrentLetsGoOfItsPeerAndResumesFromTheDataOnDisk() throws Exception {
		File local = new File(temp.getRoot(), "payload.torrent");
		Files.write(local.toPath(), torrent(server.url("/announce")));
		Seeder first = seed(only("a.bin"), false);
		trackerPeerPort = first.port;
		MainActivity main = App.start();
		deliver(main, view(Uri.fromFile(local)));
		confirm("payload.torrent");
		TorrentDownloadItem item = onlyTorrent();

		// Waits for exactly a.bin's 32768 bytes, which are whole pieces, before pausing.
		View row = waitForRow(main, () -> Long.valueOf(a.length).equals(item.getTorrentDownload().getBytesDownloaded()));
		row.findViewById(R.id.button_dl_pause).performClick();
		row = waitForRow(main, item::isPaused);
		// The paused bar shows 32768 * 100 / 52768, which in integer division is 62.
		assertEquals(a.length * 100 / (a.length + b.length), ((ProgressBar) row.findViewById(R.id.ti_progressbar)).getProgress());
		assertEquals(View.GONE, row.findViewById(R.id.button_dl_pause).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.button_dl_resume).getVisibility());
		// Pausing must drop the connection, which the seeder's own session state shows.
		assertTrue("peer let go", App.waitFor(() -> first.state.getConnectedPeers().isEmpty(), 10000));
		// Closing the first seeder means no peer left has a.bin.
		first.close();

		// The only peer now has sub/b.bin alone, so a.bin must come from the disk
		Seeder second = seed(only("sub/b.bin"), false);
		trackerPeerPort = second.port;
		row.findViewById(R.id.button_dl_resume).performClick();
		waitForRow(main, item::isCompleted);
		assertDownloaded("payload");
	}

	@Test
	public void cancelStopsTheTorrentAndDropsItFromTheList() throws Exception {
		File local = new File(temp.getRoot(), "payload.torrent");
		Files.write(local.toPath(), torrent(server.url("/announce")));
		Seeder seeder = seed(only("a.bin"), false);
		trackerPeerPort = seeder.port;
		MainActivity main = App.start();
		deliver(main, view(Uri.fromFile(local)));
		confirm("payload.torrent");
		TorrentDownloadItem item = onlyTorrent();

		// Waits until a.bin is in, so the cancel hits a job that is running and partly done.
		View row = waitForRow(main, () -> Long.valueOf(a.length).equals(item.getTorrentDownload().getBytesDownloaded()));
		row.findViewById(R.id.button_dl_cancel).performClick();
		// The cancel dialog names the torrent, not the .torrent file.
		confirm("payload");
		// The job leaves the list and the adapter at once, and the item becomes cancelled and lets
		// go of its peer only afterwards.
		assertEquals(0, DownloadFacade.getTorrentsArray().size());
		ListView list = ((TorrentsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getView().findViewById(R.id.torrents_list);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue("cancelled", App.waitFor(item::isCancelled, 10000));
		assertTrue("peer let go", App.waitFor(() -> seeder.state.getConnectedPeers().isEmpty(), 10000));
	}

	// ---- the app's screens

	/** A file opened without a type: the .torrent name tells what it is */
	private static Intent view(Uri uri) {
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/** Hands an intent to the running app as Android does: through the launcher to the single MainActivity. */
	private static void deliver(MainActivity main, Intent intent) {
		// setup runs the launcher through its start-up, and 5000 ms lets it hand over.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
		App.idle(5000);
		// The intent the launcher started for MainActivity is given straight to the running
		// activity.
		main.onNewIntent(shadowOf(splash).getNextStartedActivity());
		App.idle(1000);
	}

	private static void assertFile(MainActivity main, View row, String name, long size, int progress) {
		assertEquals(name, text(row, R.id.ti_file_name));
		assertEquals(Utils.formatSize(main, size), text(row, R.id.ti_file_size));
		assertEquals(progress, ((ProgressBar) row.findViewById(R.id.ti_progressbar)).getProgress());
	}

	private static WebView webView(MainActivity main) {
		// Searches the whole window, since the WebView sits somewhere inside the main layout.
		WebView found = find(main.getWindow().getDecorView(), WebView.class);
		assertTrue("a browser tab", found != null);
		return found;
	}

	/**
	 * Depth first in child order. It returns the first view of the type, or null when there is
	 * none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the torrent confirmation showing the name, and presses its download button. */
	private static void confirm(String name) {
		// Waits up to 10 s for a dialog that is showing, since the confirmation may follow network
		// work.
		assertTrue("confirmation", App.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		// Only the start of the message is checked, so text after the name does not matter.
		assertTrue(message.getText().toString(), message.getText().toString().startsWith(name));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(500);
		// Pressing the positive button must also close the dialog.
		assertFalse(dialog.isShowing());
	}

	private static TorrentDownloadItem onlyTorrent() {
		// Waits until exactly one job is listed, then returns it.
		assertTrue(App.waitFor(() -> DownloadFacade.getTorrentsArray().size() == 1, 5000));
		return (TorrentDownloadItem) DownloadFacade.getTorrentsArray().valueAt(0);
	}

	/** The first row of the Torrents section, once the condition holds. */
	private static View waitForRow(MainActivity main, java.util.function.BooleanSupplier condition) {
		// Waits up to 30 s on the job's own state before looking at the screen.
		assertTrue("torrent state", App.waitFor(condition, 30000));
		// The section redraws the row from the events it got meanwhile
		App.idle(1000);
		// Assumes the Torrents section fills the container, and takes its first row.
		ListView list = ((TorrentsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getView().findViewById(R.id.torrents_list);
		return list.getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void assertDownloaded(String name) throws IOException {
		// Each torrent lands in a folder named after it under the downloads directory, keeping the
		// sub folder.
		File dir = new File(Storage.INSTANCE.getBaseDownloadsDir(), name);
		assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.bin").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(dir, "sub/b.bin").toPath()));
	}

	/**
	 * Copies the values into a list fixed before tearDown's first stop call.
	 */
	private static List<Object> listOf(android.support.v4.util.LongSparseArray array) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			items.add(array.valueAt(i));
		}
		return items;
	}

	// ---- data, torrents and the seeding client

	/** A folder with only the given file of the payload */
	private File only(String path) throws IOException {
		File root = temp.newFolder();
		// Any path other than a.bin gets b's bytes.
		write(root, "payload/" + path, path.equals("a.bin") ? a : b);
		return root;
	}

	private static void write(File root, String path, byte[] data) throws IOException {
		File file = new File(root, path);
		// Creates the parent folders, such as payload/sub, before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** A .torrent of payload (a.bin and sub/b.bin), announced to the tracker when one is given */
	private byte[] torrent(String announce) throws IOException {
		// With payload as the root path the files are named a.bin and sub/b.bin, cut into
		// 16384-byte pieces.
		TorrentBuilder builder = new TorrentBuilder().rootPath(new File(full, "payload").toPath())
				.addFiles(new File(full, "payload/a.bin").toPath(), new File(full, "payload/sub/b.bin").toPath())
				.pieceSize(PIECE).createdBy("test");
		// Adds the announce URL only when one is given.
		return (announce != null ? builder.announce(announce) : builder).build();
	}

	/** Seeds the data under root; its torrent names no tracker (the seeder has no HTTP tracker client). */
	private Seeder seed(File root, boolean slow) throws Exception {
		// Seeders read a tracker-less copy of the same torrent, so they share its info hash and
		// never announce.
		Seeder seeder = new Seeder(root, new MetadataService().fromByteArray(torrent(null)), slow);
		seeders.add(seeder);
		return seeder;
	}

	/** A bt client on 127.0.0.1 serving the data it has under root; a slow one sends a block every 0.7 s. */
	static final class Seeder {
		final int port;
		final BtRuntime runtime;
		final BtClient client;
		volatile TorrentSessionState state;

		Seeder(File root, Torrent torrent, boolean slow) throws Exception {
			Config config = new Config();
			config.setAcceptorAddress(InetAddress.getByName("127.0.0.1"));
			// Port 0 makes the OS pick a free port. The socket is closed again so the runtime can
			// bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			config.setAcceptorPort(port);
			// Local service discovery is disabled, and automatic shutdown too, so the runtime
			// stays up until close.
			runtime = BtRuntime.builder(config).disableLocalServiceDiscovery().disableAutomaticShutdown().module(new com.fenribex.jni.Wrapper.SelectorModule()).build();
			// A peer that knocks before the torrent is active is turned away and not tried again soon
			AtomicBoolean active = new AtomicBoolean();
			// Set once the client has started this torrent.
			runtime.getEventSource().onTorrentStarted(torrent.getTorrentId(), e -> active.set(true));
			SlowStorage storage = new SlowStorage(new FileSystemStorage(root));
			client = Bt.client(runtime).storage(storage).torrent(() -> torrent).build();
			// The listener stores the session state every 100 ms, and tests read its connected
			// peers.
			CompletableFuture<?> run = client.startAsync(s -> state = s, 100);
			// Start-up counts as done once the torrent is active and a state has come, or once the
			// run has ended, which the next line treats as failure.
			assertTrue("seeder checked its data", App.waitFor(() -> (active.get() && state != null) || run.isDone(), 10000));
			assertFalse(run.isDone());
			// The delay is set only after start-up, so the wait above is not slowed.
			storage.delay = slow ? 700 : 0;
		}

		void close() {
			// Stops the client before shutting down the runtime it runs on.
			client.stop();
			runtime.shutdown();
		}
	}

	/** Storage that waits before each block it reads */
	static final class SlowStorage implements bt.data.Storage {
		private final bt.data.Storage storage;
		/**
		 * Written by the test thread and read by the client's threads, hence volatile.
		 */
		volatile long delay;

		SlowStorage(bt.data.Storage storage) {
			this.storage = storage;
		}

		@Override
		public StorageUnit getUnit(Torrent torrent, TorrentFile file) {
			StorageUnit unit = storage.getUnit(torrent, file);
			return new StorageUnit() {
				@Override
				public int readBlock(ByteBuffer buffer, long offset) {
					// A block is read in parts; the files start at piece bounds
					if (offset % PIECE == 0) {
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							// Restores the interrupt flag so the client's thread can still see the
							// interruption.
							Thread.currentThread().interrupt();
						}
					}
					return unit.readBlock(buffer, offset);
				}

				@Override
				public int writeBlock(ByteBuffer buffer, long offset) {
					// Writes pass straight through, since only reads are delayed.
					return unit.writeBlock(buffer, offset);
				}

				@Override
				public int writeBlock(ByteBufferView buffer, long offset) {
					return unit.writeBlock(buffer, offset);
				}

				@Override
				public long capacity() {
					return unit.capacity();
				}

				@Override
				public long size() {
					return unit.size();
				}

				@Override
				public void close() throws IOException {
					unit.close();
				}
			};
		}

		@Override
		public void flush() {
			storage.flush();
		}
	}
}
