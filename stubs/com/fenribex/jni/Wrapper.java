// Stands in for the native download engine com.fenribex.jni, which can't be had. One Wrapper is one
// engine task: an HTTP(S) file download (HttpURLConnection, several ranged connections, resumable
// from its .part file) or a torrent (bt-core, one bt runtime per run). Every call returns at once;
// the transfer runs on the task's own threads, and readTaskState() tells how far it got. Reads that
// can fail return a negative value.
package com.fenribex.jni;

import bt.Bt;
import bt.BtClientBuilder;
import bt.bencoding.model.BEObject;
import bt.bencoding.serializers.BEParser;
import bt.bencoding.types.BEInteger;
import bt.bencoding.types.BEList;
import bt.bencoding.types.BEMap;
import bt.bencoding.types.BEString;
import bt.data.Bitfield;
import bt.data.DataDescriptor;
import bt.data.file.FileSystemStorage;
import bt.magnet.MagnetUri;
import bt.magnet.MagnetUriParser;
import bt.metainfo.MetadataService;
import bt.metainfo.TorrentFile;
import bt.metainfo.TorrentId;
import bt.module.PeerConnectionSelector;
import bt.module.ServiceModule;
import bt.net.ConnectionKey;
import bt.net.InetPeer;
import bt.net.Peer;
import bt.net.SharedSelector;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.Config;
import bt.service.IRuntimeLifecycleBinder;
import bt.service.IdentityService;
import bt.torrent.TorrentDescriptor;
import bt.torrent.TorrentRegistry;
import bt.torrent.TorrentSessionState;
import bt.tracker.CompactPeerInfo;
import bt.tracker.Tracker;
import bt.tracker.TrackerRequestBuilder;
import bt.tracker.TrackerResponse;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Wrapper {
	private static final int CREATED = 1, RUNNING = 2, PAUSED = 3, FINISHED = 4, ERROR = 5;
	/** What the caller asked for last */
	static final int RUN = 0, PAUSE = 1, STOP = 2;
	/** Torrent metadata never changes once known, so there is one info snapshot */
	private static final long SNAPSHOT = 1;

	private volatile int state;
	private Thread control;
	volatile int want;
	volatile int maxThreads;
	private long sampleTime, sampleReceived, speed;

	public static int DLNTASKSTATECREATED() {
		return CREATED;
	}

	public static int DLNTASKSTATERUNNING() {
		return RUNNING;
	}

	public static int DLNTASKSTATEPAUSED() {
		return PAUSED;
	}

	public static int DLNTASKSTATEFINISHED() {
		return FINISHED;
	}

	/**
	 * A download of url into the folder dir. fileName may be null: the name then comes from the
	 * reply (Content-Disposition, else the URL). Given the name the engine reported before, the task
	 * continues from that name's .part file. userName/password (Basic auth) and cookies (a Cookie
	 * header value) may be null.
	 */
	public static Wrapper newFileTask(String url, String dir, String fileName, String userName, String password, String cookies) {
		return new HttpTask(url, dir, fileName, userName, password, cookies);
	}

	/** A torrent from a .torrent file path or a magnet link, stored under the folder dir. */
	public static Wrapper newTorrentTask(String source, String dir) {
		return new TorrentTask(source, dir);
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public synchronized void create() {
		if (control == null && state != FINISHED) {
			state = CREATED;
		}
	}

	/** Starts or continues the transfer; no-op while it runs. */
	public synchronized void start() {
		want = RUN;
		if (control == null && state != FINISHED) {
			state = RUNNING;
			control = new Thread(this::control, "download engine");
			control.setDaemon(true);
			control.start();
		}
	}

	public void resume() {
		start();
	}

	/** The state turns PAUSED once the transfer threads have ended. */
	public synchronized void pause() {
		if (control != null) {
			want = PAUSE;
			notifyAll();
		}
	}

	/** Cancels the task; the state turns FINISHED once the transfer threads have ended. */
	public synchronized void stop() {
		want = STOP;
		if (control != null) {
			notifyAll();
		} else if (state != FINISHED) {
			discard();
			state = FINISHED;
		}
	}

	public int readTaskState() {
		return state;
	}

	/** Null until known */
	public String readTaskFileName() {
		return name();
	}

	/** Fills bytes done, total (-1 when unknown), speed in bytes per second and open connections. */
	public void readTaskProgress(long[] out) {
		long now = System.currentTimeMillis();
		long received = received();
		if (state != RUNNING) {
			speed = 0;
			sampleTime = 0;
		} else if (now - sampleTime >= 1000) {
			speed = sampleTime == 0 ? 0 : (received - sampleReceived) * 1000 / (now - sampleTime);
			sampleTime = now;
			sampleReceived = received;
		}
		out[0] = downloaded();
		out[1] = total();
		out[2] = speed;
		out[3] = connections();
	}

	/** A snapshot token once the list of files is known */
	public long readTaskInfoSnapshot() {
		return files() == null ? -1 : SNAPSHOT;
	}

	/** Also makes this thread's Buffers fit that many files. */
	public long readTaskInfoItemsCount(long snapshot) {
		List<TorrentFile> files = files(snapshot);
		if (files == null) {
			return -1;
		}
		Buffers.getInstance().fit(files.size());
		return files.size();
	}

	/**
	 * Writes one NUL-padded UTF-8 record per file (path inside the torrent, '/'-separated) and sets
	 * stride to the record size, which is cut so that every record fits the buffer.
	 */
	public long readTorrentFilesNames(long snapshot, byte[] buffer, IntRef stride) {
		List<TorrentFile> files = files(snapshot);
		if (files == null || files.isEmpty()) {
			return -1;
		}
		byte[][] names = new byte[files.size()][];
		int longest = 1;
		for (int i = 0; i < names.length; i++) {
			names[i] = String.join("/", files.get(i).getPathElements()).getBytes(StandardCharsets.UTF_8);
			longest = Math.max(longest, names[i].length);
		}
		int size = Math.min(longest, buffer.length / names.length);
		if (size == 0) {
			return -1;
		}
		Arrays.fill(buffer, 0, size * names.length, (byte) 0);
		for (int i = 0; i < names.length; i++) {
			int length = Math.min(names[i].length, size);
			// A cut name must not end inside a UTF-8 sequence
			while (length < names[i].length && length > 0 && (names[i][length] & 0xC0) == 0x80) {
				length--;
			}
			System.arraycopy(names[i], 0, buffer, i * size, length);
		}
		stride.setValue(size);
		return names.length;
	}

	public long readTorrentFilesSizes(long snapshot, long[] out) {
		List<TorrentFile> files = files(snapshot);
		if (files == null) {
			return -1;
		}
		for (int i = 0; i < files.size() && i < out.length; i++) {
			out[i] = files.get(i).getSize();
		}
		return files.size();
	}

	/** Verified bytes of each file */
	public long readTorrentFilesProgress(long snapshot, long[] out) {
		long[] done = files(snapshot) == null ? null : filesDone();
		if (done == null) {
			return -1;
		}
		System.arraycopy(done, 0, out, 0, Math.min(done.length, out.length));
		return done.length;
	}

	/** Fills connected seeds and connected peers (seeds included). */
	public abstract long readTorrentSeedsPeers(long[] out);

	private List<TorrentFile> files(long snapshot) {
		return snapshot == SNAPSHOT ? files() : null;
	}

	/** Waits up to ms, or less when the task is paused or stopped meanwhile. */
	final synchronized void await(long ms) throws InterruptedException {
		if (want == RUN) {
			wait(ms);
		}
	}

	final synchronized void wake() {
		notifyAll();
	}

	/** Body of the task's control thread: runs transfer() until done, halted or failed. */
	private void control() {
		while (true) {
			boolean done = false;
			Exception failure = null;
			try {
				done = transfer();
			} catch (Exception e) {
				failure = e;
			}
			synchronized (this) {
				if (done) {
					state = FINISHED;
				} else if (want == STOP) {
					discard();
					state = FINISHED;
				} else if (want == PAUSE) {
					state = PAUSED;
				} else if (failure != null) {
					state = ERROR;
				} else {
					// Resumed while it was pausing: go on
					continue;
				}
				control = null;
				return;
			}
		}
	}

	/** Transfers until complete (true) or until the caller pauses or stops (false). */
	abstract boolean transfer() throws Exception;

	/** Drops what a cancelled task leaves behind. */
	abstract void discard();

	abstract String name();

	abstract long downloaded();

	abstract long total();

	/** Bytes received so far in this process, for the speed */
	abstract long received();

	abstract long connections();

	/** The torrent's files, null while unknown or for a file download */
	abstract List<TorrentFile> files();

	abstract long[] filesDone();

	/** An HTTP(S) download into name.part, with its segments in name.part.state, renamed to name at the end. */
	static final class HttpTask extends Wrapper {
		private static final String PART = ".part", STATE = ".part.state";
		private static final int DEFAULT_THREADS = 3, RETRIES = 5;
		private static final long MIN_SEGMENT = 512 * 1024;
		private static final Pattern EXT_FILENAME = Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);
		private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]+))", Pattern.CASE_INSENSITIVE);

		private final String url, dir, userName, password;
		private final CookieManager cookies = new CookieManager();
		private final List<HttpURLConnection> open = new ArrayList<HttpURLConnection>();
		private final AtomicLong received = new AtomicLong();
		private final AtomicInteger connected = new AtomicInteger();
		private volatile String name;
		private volatile long total = -1;
		private volatile Segment[] segments;
		private volatile IOException failure;
		private String validator;

		/** Bytes start..end-1 of the file, done up to pos; end -1 while the length is unknown */
		static final class Segment {
			final long start;
			volatile long pos, end;

			Segment(long start, long pos, long end) {
				this.start = start;
				this.pos = pos;
				this.end = end;
			}

			boolean done() {
				return end >= 0 && pos >= end;
			}
		}

		/** An error reply */
		static final class HttpError extends IOException {
			final int code;

			HttpError(int code) {
				super("HTTP " + code);
				this.code = code;
			}
		}

		HttpTask(String url, String dir, String name, String userName, String password, String cookieHeader) {
			this.url = url;
			this.dir = dir;
			this.name = name;
			this.userName = userName;
			this.password = password;
			URI uri = uri(url);
			if (cookieHeader != null && uri != null) {
				for (String pair : cookieHeader.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						try {
							HttpCookie cookie = new HttpCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
							cookie.setPath("/");
							cookie.setVersion(0);
							cookies.getCookieStore().add(uri, cookie);
						} catch (IllegalArgumentException e) {
							// Not a valid cookie name: the cookie is left out
						}
					}
				}
			}
		}

		@Override
		boolean transfer() throws Exception {
			failure = null;
			if (segments == null && name != null) {
				load();
			}
			Segment first = null;
			if (segments != null) {
				for (Segment s : segments) {
					if (!s.done()) {
						first = s;
						break;
					}
				}
				if (first == null) {
					return finish();
				}
			}
			HttpURLConnection probe = null;
			for (int tries = 0; probe == null; ) {
				if (want != RUN) {
					return false;
				}
				try {
					probe = open(first);
				} catch (IOException e) {
					if (retryable(e) && ++tries <= RETRIES) {
						await(tries * 1000L);
					} else {
						throw e;
					}
				}
			}
			if (first != null && probe.getResponseCode() != 206) {
				// Range not served, or the file changed: start again from this full reply
				first = null;
			}
			try {
				if (first == null) {
					plan(probe);
					first = segments[0];
				}
				save();
			} catch (IOException e) {
				close(probe);
				throw e;
			}
			List<Thread> workers = new ArrayList<Thread>();
			for (Segment s : segments) {
				if (!s.done()) {
					HttpURLConnection connection = s == first ? probe : null;
					Thread worker = new Thread(() -> work(s, connection), "download " + name);
					worker.setDaemon(true);
					worker.start();
					workers.add(worker);
				}
			}
			for (Thread worker : workers) {
				while (worker.isAlive()) {
					if (want != RUN || failure != null) {
						// Breaks reads that are blocked on the network
						synchronized (open) {
							for (HttpURLConnection c : open) {
								c.disconnect();
							}
						}
						worker.join(200);
					} else {
						await(1000);
					}
					save();
				}
			}
			save();
			if (failure != null) {
				throw failure;
			}
			for (Segment s : segments) {
				if (!s.done()) {
					return false;
				}
			}
			return finish();
		}

		/** Opens url, following redirects (also between http and https), with cookies and Basic auth. */
		private HttpURLConnection open(Segment segment) throws IOException {
			URL u = new URL(url);
			String host = u.getHost();
			for (int hop = 0; hop < 10; hop++) {
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setInstanceFollowRedirects(false);
				c.setConnectTimeout(30000);
				// A connection stalled this long fails and is opened again
				c.setReadTimeout(60000);
				c.setRequestProperty("Accept-Encoding", "identity");
				if (segment != null) {
					c.setRequestProperty("Range", "bytes=" + segment.pos + "-" + (segment.end < 0 ? "" : String.valueOf(segment.end - 1)));
					if (validator != null) {
						c.setRequestProperty("If-Range", validator);
					}
				}
				URI uri = uri(u.toString());
				if (uri != null) {
					for (Map.Entry<String, List<String>> header : cookies.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
						if (!header.getValue().isEmpty()) {
							c.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
						}
					}
				}
				if (userName != null && u.getHost().equalsIgnoreCase(host)) {
					String credentials = userName + ":" + (password == null ? "" : password);
					c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
				}
				synchronized (open) {
					open.add(c);
				}
				int code;
				try {
					code = c.getResponseCode();
				} catch (IOException e) {
					close(c);
					throw e;
				}
				if (uri != null) {
					cookies.put(uri, c.getHeaderFields());
				}
				String location = c.getHeaderField("Location");
				if (code / 100 == 3 && location != null) {
					close(c);
					u = new URL(u, location);
				} else if (code >= 400) {
					close(c);
					throw new HttpError(code);
				} else {
					return c;
				}
			}
			throw new IOException("Too many redirects");
		}

		private void close(HttpURLConnection c) {
			c.disconnect();
			synchronized (open) {
				open.remove(c);
			}
		}

		/** Reads one segment into the .part file, reconnecting after network errors. */
		private void work(Segment s, HttpURLConnection c) {
			byte[] buffer = new byte[65536];
			for (int tries = 0; want == RUN && failure == null && !s.done(); ) {
				try {
					if (c == null) {
						c = open(s);
						if (c.getResponseCode() != 206) {
							close(c);
							c = null;
							throw new IOException("Range not served");
						}
					}
					connected.incrementAndGet();
					try (InputStream in = c.getInputStream(); RandomAccessFile file = new RandomAccessFile(part(), "rw")) {
						file.seek(s.pos);
						while (want == RUN && !s.done()) {
							int n = in.read(buffer, 0, s.end < 0 ? buffer.length : (int) Math.min(buffer.length, s.end - s.pos));
							if (n < 0) {
								if (s.end >= 0) {
									throw new EOFException("Connection closed early");
								}
								s.end = s.pos;
								total = s.end;
							} else {
								file.write(buffer, 0, n);
								s.pos += n;
								received.addAndGet(n);
								tries = 0;
							}
						}
					} finally {
						connected.decrementAndGet();
						close(c);
						c = null;
					}
				} catch (Exception e) {
					if (want != RUN) {
						break;
					}
					if (!retryable(e) || ++tries > RETRIES) {
						failure = e instanceof IOException ? (IOException) e : new IOException(e);
						break;
					}
					try {
						await(tries * 1000L);
					} catch (InterruptedException ie) {
						break;
					}
				}
			}
			if (c != null) {
				close(c);
			}
			wake();
		}

		/** Network errors and busy or failing servers are worth a retry */
		private static boolean retryable(Exception e) {
			if (e instanceof HttpError) {
				int code = ((HttpError) e).code;
				return code >= 500 || code == 408 || code == 429;
			}
			return e instanceof IOException;
		}

		/** Names the file and splits it into segments from the first full reply. */
		private void plan(HttpURLConnection c) throws IOException {
			long length = c.getContentLengthLong();
			String tag = c.getHeaderField("ETag");
			validator = tag != null ? tag : c.getHeaderField("Last-Modified");
			if (segments == null) {
				name = unique(name != null ? name : nameOf(c));
			}
			int threads = maxThreads > 0 ? maxThreads : DEFAULT_THREADS;
			int n = "bytes".equalsIgnoreCase(c.getHeaderField("Accept-Ranges")) && length > 0 ? (int) Math.max(1, Math.min(threads, length / MIN_SEGMENT)) : 1;
			Segment[] plan = new Segment[n];
			for (int i = 0; i < n; i++) {
				long start = length * i / n;
				plan[i] = new Segment(start, start, i == n - 1 ? length : length * (i + 1) / n);
			}
			new File(dir).mkdirs();
			try (RandomAccessFile file = new RandomAccessFile(part(), "rw")) {
				file.setLength(0);
			}
			total = length;
			segments = plan;
		}

		private boolean finish() throws IOException {
			if (!part().renameTo(new File(dir, name))) {
				throw new IOException("Cannot rename " + part());
			}
			new File(dir, name + STATE).delete();
			return true;
		}

		/** Saves the segments, so a later task of the same name and URL continues from them. */
		private void save() throws IOException {
			Segment[] plan = segments;
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name + STATE)))) {
				out.writeUTF(url);
				out.writeLong(total);
				out.writeUTF(validator == null ? "" : validator);
				out.writeInt(plan.length);
				for (Segment s : plan) {
					out.writeLong(s.start);
					out.writeLong(s.pos);
					out.writeLong(s.end);
				}
			}
		}

		private void load() {
			File state = new File(dir, name + STATE);
			if (!state.exists() || !part().exists()) {
				return;
			}
			try (DataInputStream in = new DataInputStream(new FileInputStream(state))) {
				if (in.readUTF().equals(url)) {
					long length = in.readLong();
					String tag = in.readUTF();
					Segment[] plan = new Segment[in.readInt()];
					for (int i = 0; i < plan.length; i++) {
						plan[i] = new Segment(in.readLong(), in.readLong(), in.readLong());
					}
					total = length;
					validator = tag.isEmpty() ? null : tag;
					segments = plan;
				}
			} catch (IOException e) {
				// Unreadable state: the download starts under a new name
			}
		}

		private File part() {
			return new File(dir, name + PART);
		}

		/** The name, or "name (i).ext", whichever is not taken in dir */
		private String unique(String wanted) {
			int dot = wanted.lastIndexOf('.');
			String base = dot > 0 ? wanted.substring(0, dot) : wanted;
			String ext = dot > 0 ? wanted.substring(dot) : "";
			String candidate = wanted;
			for (int i = 1; new File(dir, candidate).exists() || new File(dir, candidate + PART).exists(); i++) {
				candidate = base + " (" + i + ")" + ext;
			}
			return candidate;
		}

		/** The file name from Content-Disposition, else from the last path segment of the final URL */
		private static String nameOf(HttpURLConnection c) {
			String n = null;
			String disposition = c.getHeaderField("Content-Disposition");
			if (disposition != null) {
				Matcher m = EXT_FILENAME.matcher(disposition);
				if (m.find()) {
					n = decode(m.group(2), m.group(1).isEmpty() ? "UTF-8" : m.group(1));
				} else if ((m = FILENAME.matcher(disposition)).find()) {
					n = m.group(1) != null ? m.group(1) : m.group(2).trim();
				}
			}
			if (n == null || n.isEmpty()) {
				String path = c.getURL().getPath();
				n = decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
			}
			n = n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1).replaceAll("[\\x00-\\x1f\"*:<>?|]", "_").trim();
			return n.replace(".", "").isEmpty() ? "download" : n;
		}

		private static String decode(String s, String charset) {
			try {
				return URLDecoder.decode(s.replace("+", "%2B"), charset);
			} catch (Exception e) {
				return s;
			}
		}

		private static URI uri(String url) {
			try {
				return new URI(url);
			} catch (URISyntaxException e) {
				// Such a URL gets no cookies
				return null;
			}
		}

		@Override
		void discard() {
			// Only a .part whose saved state names this URL is this task's
			if (segments == null && name != null) {
				load();
			}
			if (segments != null) {
				part().delete();
				new File(dir, name + STATE).delete();
			}
		}

		@Override
		String name() {
			return name;
		}

		@Override
		long downloaded() {
			Segment[] plan = segments;
			long done = 0;
			if (plan != null) {
				for (Segment s : plan) {
					done += s.pos - s.start;
				}
			}
			return done;
		}

		@Override
		long total() {
			return total;
		}

		@Override
		long received() {
			return received.get();
		}

		@Override
		long connections() {
			return connected.get();
		}

		@Override
		List<TorrentFile> files() {
			// A file download has no list of files
			return null;
		}

		@Override
		long[] filesDone() {
			return null;
		}

		@Override
		public long readTorrentSeedsPeers(long[] out) {
			return -1;
		}
	}

	/** A torrent on its own bt runtime, made anew for every run (bt can't restart a stopped torrent on a runtime). */
	static final class TorrentTask extends Wrapper {
		private final String source, dir;
		private final Map<ConnectionKey, Bitfield> peerBitfields = new ConcurrentHashMap<ConnectionKey, Bitfield>();
		private volatile bt.metainfo.Torrent meta;
		private volatile String name;
		private volatile BtRuntime runtime;
		private volatile TorrentSessionState session;
		private volatile boolean complete;
		private volatile long done, receivedBefore;
		private volatile long[] filesDone;

		TorrentTask(String source, String dir) {
			this.source = source;
			this.dir = dir;
		}

		@Override
		boolean transfer() throws Exception {
			MagnetUri magnet = source.startsWith("magnet:") ? MagnetUriParser.lenientParser().parse(source) : null;
			if (magnet != null && name == null) {
				name = magnet.getDisplayName().orElse(null);
			}
			if (magnet == null && meta == null) {
				try (InputStream in = new FileInputStream(source)) {
					meta = new MetadataService().fromInputStream(in);
				}
				name = meta.getName();
			}
			TorrentId id = magnet != null ? magnet.getTorrentId() : meta.getTorrentId();
			Config config = new Config();
			// Listen on every interface, on a free port
			config.setAcceptorAddress(new InetSocketAddress(0).getAddress());
			try (ServerSocket socket = new ServerSocket(0)) {
				config.setAcceptorPort(socket.getLocalPort());
			}
			// No DHT (bt-dht is not loaded), no multicast discovery; HTTP trackers go through HttpTracker
			BtRuntime rt = BtRuntime.builder(config).disableLocalServiceDiscovery().disableAutomaticShutdown()
					.module(binder -> ServiceModule.extend(binder).addTrackerFactory(HttpTracker::new, "http", "https"))
					.module(new SelectorModule())
					.build();
			runtime = rt;
			rt.getEventSource().onPeerBitfieldUpdated(id, e -> peerBitfields.put(e.getConnectionKey(), e.getBitfield()))
					.onPeerDisconnected(id, e -> peerBitfields.remove(e.getConnectionKey()));
			BtClientBuilder builder = Bt.client(rt).storage(new FileSystemStorage(new File(dir)))
					.afterTorrentFetched(t -> {
						meta = t;
						name = t.getName();
					})
					.afterDownloaded(t -> complete = true)
					.stopWhenDownloaded();
			BtClient client = (magnet != null ? builder.magnet(magnet) : builder.torrent(() -> meta)).build();
			CompletableFuture<?> future = client.startAsync(s -> session = s, 1000);
			try {
				while (!future.isDone() && want == RUN) {
					await(1000);
				}
				if (!future.isDone()) {
					return false;
				}
				future.get();
				// bt ends some failures without an exception
				if (!complete) {
					throw new IOException("Torrent stopped before it was complete");
				}
				return true;
			} finally {
				refresh();
				client.stop();
				rt.shutdown();
				TorrentSessionState last = session;
				session = null;
				runtime = null;
				peerBitfields.clear();
				receivedBefore += last != null ? last.getDownloaded() : 0;
				if (complete) {
					done = meta.getSize();
					long[] all = new long[meta.getFiles().size()];
					for (int i = 0; i < all.length; i++) {
						all[i] = meta.getFiles().get(i).getSize();
					}
					filesDone = all;
				}
			}
		}

		/** Counts the verified pieces into the bytes done, in all and per file. */
		private void refresh() {
			bt.metainfo.Torrent t = meta;
			BtRuntime rt = runtime;
			if (t == null || rt == null) {
				return;
			}
			try {
				Optional<TorrentDescriptor> descriptor = rt.service(TorrentRegistry.class).getDescriptor(t.getTorrentId());
				DataDescriptor data = descriptor.isPresent() ? descriptor.get().getDataDescriptor() : null;
				if (data == null) {
					return;
				}
				Bitfield pieces = data.getBitfield();
				long chunk = t.getChunkSize();
				long all = 0;
				for (int p = 0; p < pieces.getPiecesTotal(); p++) {
					if (pieces.isVerified(p)) {
						all += Math.min(chunk, t.getSize() - p * chunk);
					}
				}
				List<TorrentFile> files = t.getFiles();
				long[] perFile = new long[files.size()];
				long start = 0;
				for (int i = 0; i < perFile.length; i++) {
					long end = start + files.get(i).getSize();
					for (long p = start / chunk; p * chunk < end; p++) {
						if (pieces.isVerified((int) p)) {
							perFile[i] += Math.min(end, (p + 1) * chunk) - Math.max(start, p * chunk);
						}
					}
					start = end;
				}
				done = all;
				filesDone = perFile;
			} catch (RuntimeException e) {
				// The runtime is shutting down: the last counts stay
			}
		}

		@Override
		void discard() {
			// A torrent's files sit at their final paths and may have been there before the task
			// (bt checks and keeps existing data), so a cancelled torrent keeps them.
		}

		@Override
		String name() {
			return name;
		}

		@Override
		long downloaded() {
			refresh();
			return done;
		}

		@Override
		long total() {
			bt.metainfo.Torrent t = meta;
			return t == null ? -1 : t.getSize();
		}

		@Override
		long received() {
			TorrentSessionState s = session;
			return receivedBefore + (s != null ? s.getDownloaded() : 0);
		}

		@Override
		long connections() {
			TorrentSessionState s = session;
			return s != null ? s.getConnectedPeers().size() : 0;
		}

		@Override
		List<TorrentFile> files() {
			bt.metainfo.Torrent t = meta;
			return t == null ? null : t.getFiles();
		}

		@Override
		long[] filesDone() {
			refresh();
			long[] perFile = filesDone;
			return perFile != null ? perFile : new long[meta.getFiles().size()];
		}

		@Override
		public long readTorrentSeedsPeers(long[] out) {
			TorrentSessionState s = session;
			Set<ConnectionKey> peers = s != null ? s.getConnectedPeers() : Collections.<ConnectionKey>emptySet();
			long seeds = 0;
			for (ConnectionKey peer : peers) {
				Bitfield pieces = peerBitfields.get(peer);
				if (pieces != null && pieces.getPiecesComplete() == pieces.getPiecesTotal()) {
					seeds++;
				}
			}
			out[0] = seeds;
			out[1] = peers.size();
			return 0;
		}

		private static String escape(byte[] bytes) {
			StringBuilder s = new StringBuilder();
			for (byte b : bytes) {
				char c = (char) (b & 0xFF);
				if (c < 128 && (Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0)) {
					s.append(c);
				} else {
					s.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
				}
			}
			return s.toString();
		}

		private static String text(BEObject<?> value) {
			return new String(((BEString) value).getValue(), StandardCharsets.UTF_8);
		}

		private static int number(BEObject<?> value) {
			return ((BEInteger) value).getValue().intValue();
		}

		/** HTTP tracker client on HttpURLConnection (bt's own add-on needs a newer Apache httpclient than Android has) */
		private final class HttpTracker implements Tracker {
			private final String url;
			/** Kept, because the task lets go of its runtime before the runtime says "stopped" */
			private final BtRuntime rt = runtime;

			HttpTracker(String url) {
				this.url = url;
			}

			@Override
			public TrackerRequestBuilder request(TorrentId torrentId) {
				return new TrackerRequestBuilder(torrentId) {
					@Override
					public TrackerResponse start() {
						return announce(this, "started");
					}

					@Override
					public TrackerResponse stop() {
						return announce(this, "stopped");
					}

					@Override
					public TrackerResponse complete() {
						return announce(this, "completed");
					}

					@Override
					public TrackerResponse query() {
						return announce(this, null);
					}
				};
			}

			@Override
			public void close() {
				// Nothing is held between announces
			}

			private TrackerResponse announce(TrackerRequestBuilder request, String event) {
				try {
					TorrentId id = request.getTorrentId();
					Optional<TorrentSessionState> s = rt.service(TorrentRegistry.class).getDescriptor(id).flatMap(TorrentDescriptor::getSessionState);
					StringBuilder query = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&')
							.append("info_hash=").append(escape(id.getBytes()))
							.append("&peer_id=").append(escape(rt.service(IdentityService.class).getLocalPeerId().getBytes()))
							.append("&port=").append(rt.getConfig().getAcceptorPort())
							.append("&uploaded=").append(s.isPresent() ? s.get().getUploaded() : 0)
							.append("&downloaded=").append(s.isPresent() ? s.get().getDownloaded() : 0)
							.append("&compact=1");
					if (s.isPresent() && s.get().getLeft() != TorrentSessionState.UNKNOWN) {
						query.append("&left=").append(s.get().getLeft());
					}
					if (request.getNumWant() != null) {
						query.append("&numwant=").append(request.getNumWant());
					}
					if (event != null) {
						query.append("&event=").append(event);
					}
					HttpURLConnection c = (HttpURLConnection) new URL(query.toString()).openConnection();
					c.setConnectTimeout(30000);
					c.setReadTimeout(30000);
					Map<String, BEObject<?>> reply;
					try (InputStream in = c.getInputStream(); BEParser parser = new BEParser(in)) {
						reply = parser.readMap().getValue();
					} finally {
						c.disconnect();
					}
					if (reply.get("failure reason") != null) {
						return TrackerResponse.failure(text(reply.get("failure reason")));
					}
					TrackerResponse response = TrackerResponse.ok();
					if (reply.get("interval") != null) {
						response.setInterval(number(reply.get("interval")));
					}
					if (reply.get("min interval") != null) {
						response.setMinInterval(number(reply.get("min interval")));
					}
					if (reply.get("complete") != null) {
						response.setSeederCount(number(reply.get("complete")));
					}
					if (reply.get("incomplete") != null) {
						response.setLeecherCount(number(reply.get("incomplete")));
					}
					List<Peer> peers = new ArrayList<Peer>();
					BEObject<?> list = reply.get("peers");
					if (list instanceof BEString) {
						for (Peer peer : new CompactPeerInfo(((BEString) list).getValue(), CompactPeerInfo.AddressType.IPV4)) {
							peers.add(peer);
						}
					} else if (list instanceof BEList) {
						for (BEObject<?> entry : ((BEList) list).getValue()) {
							Map<String, BEObject<?>> peer = ((BEMap) entry).getValue();
							peers.add(InetPeer.build(InetAddress.getByName(text(peer.get("ip"))), number(peer.get("port"))));
						}
					}
					if (reply.get("peers6") instanceof BEString) {
						for (Peer peer : new CompactPeerInfo(((BEString) reply.get("peers6")).getValue(), CompactPeerInfo.AddressType.IPV6)) {
							peers.add(peer);
						}
					}
					response.setPeers(peers);
					return response;
				} catch (Exception e) {
					return TrackerResponse.exceptional(e);
				}
			}
		}
	}

	/**
	 * bt's selector, except that a select that found nothing steps aside for a moment: bt 1.10
	 * keeps the selector locked while it selects, so on a busy CPU a new connection could wait
	 * for its turn to register for as long as the scheduler pleases.
	 */
	public static final class SelectorModule extends AbstractModule {
		@Provides
		@Singleton
		@PeerConnectionSelector
		SharedSelector selector(IRuntimeLifecycleBinder lifecycle) throws IOException {
			SharedSelector selector = new SharedSelector(Selector.open()) {
				@Override
				public int select(long timeout) throws IOException {
					int selected = super.select(timeout);
					if (selected == 0) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					return selected;
				}
			};
			lifecycle.onShutdown("Shutdown selector", () -> {
				try {
					selector.close();
				} catch (IOException e) {
					// It is closed anyway
				}
			});
			return selector;
		}
	}
}
