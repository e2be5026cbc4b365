/*
 * Keeps the app's SQLite data behind one shared helper: initialize must run first, or getInstance
 * returns null. Each table has a toValues method that turns an object into column values and a
 * read method that builds an object from the current cursor row. Every read goes through query,
 * which runs raw SQL and maps each row with a RowReader, and first picks the head of the result.
 * Updates and deletes pick one row by id through BY_ID and args. The download tables share one
 * filter builder, and a completed download's finish time is managed on update.
 */
package com.fenribex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.dao.FavoriteSiteEntity;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.download.core.WebHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The application database: browsing history, favorite sites, recent sites (web history) and
 * downloads. Dates are stored as milliseconds and flags as 0/1. Lists are never null, and rows
 * come back as the core classes (WebHistory, FavoriteSite, FileDownload, TorrentDownload,
 * TorrentFileDownload). Calls come from the UI thread and from worker threads, so every method is
 * synchronized on the single instance.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Raising the version makes SQLiteOpenHelper call onUpgrade for an existing database instead
	 * of onCreate.
	 */
	private static final String DB_NAME = "fenribex.db";
	private static final int DB_VERSION = 1;

	/** Status code of a completed download, as in FileDownload. */
	private static final int STATUS_COMPLETED = 10;

	/**
	 * Table names used both in the schema and in the concatenated SQL, so a rename here changes
	 * both.
	 */
	private static final String BROWSING_HISTORY = "browsing_history";
	private static final String FAVORITE_SITE = "favorite_site";
	private static final String WEB_HISTORY = "web_history";
	private static final String FILE_DOWNLOAD = "file_download";
	private static final String TORRENT_DOWNLOAD = "torrent_download";
	private static final String TORRENT_FILE_DOWNLOAD = "torrent_file_download";

	/**
	 * Selection for single-row update and delete; the id is bound as text produced by args.
	 */
	private static final String BY_ID = "id = ?";

	/**
	 * Null until initialize runs; getInstance never creates it.
	 */
	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Returns null before initialize has been called.
	 */
	public static DbHelper getInstance() {
		return instance;
	}

	/**
	 * The application context outlives any activity, so the helper keeps no activity alive; a
	 * second call replaces the instance.
	 */
	public static void initialize(Context context) {
		instance = new DbHelper(context.getApplicationContext());
	}

	/**
	 * Runs only when the database file does not exist yet, and creates all tables and indexes in
	 * one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids from being reused: icon and thumbnail files are named after them.
		db.execSQL("CREATE TABLE " + BROWSING_HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL,"
				+ " title TEXT, description TEXT, fav_icon TEXT, visit_date INTEGER NOT NULL)");
		// These two indexes serve the lookups by url and the range and ordering queries on
		// visit_date.
		db.execSQL("CREATE INDEX browsing_history_url ON " + BROWSING_HISTORY + " (url)");
		db.execSQL("CREATE INDEX browsing_history_visit_date ON " + BROWSING_HISTORY + " (visit_date)");
		db.execSQL("CREATE TABLE " + FAVORITE_SITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL,"
				+ " title TEXT, description TEXT, fav_icon TEXT, thumb TEXT)");
		// Serves getFavoriteSiteByUrl; url is not unique, so one url may still have several rows.
		db.execSQL("CREATE INDEX favorite_site_url ON " + FAVORITE_SITE + " (url)");
		// web_history has no index, so a lookup by url scans the table.
		db.execSQL("CREATE TABLE " + WEB_HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL,"
				+ " title TEXT, predefined INTEGER, added INTEGER, visit_counter INTEGER, thumb_wide TEXT, thumb_narrow TEXT)");
		// status and deleted default to 0, so a row inserted without them is a status-0 download
		// that has not been removed.
		db.execSQL("CREATE TABLE " + FILE_DOWNLOAD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, file_url TEXT,"
				+ " file_name TEXT, local_path TEXT, total_size INTEGER, bytes_downloaded INTEGER,"
				+ " status INTEGER NOT NULL DEFAULT 0, finished INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TORRENT_DOWNLOAD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, torrent_url TEXT,"
				+ " torrent_file_name TEXT, local_path TEXT, total_size INTEGER, bytes_downloaded INTEGER,"
				+ " status INTEGER NOT NULL DEFAULT 0, finished INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
		// torrent_id and order_number are NOT NULL, so inserting a file without them makes
		// insertOrThrow throw.
		db.execSQL("CREATE TABLE " + TORRENT_FILE_DOWNLOAD + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " torrent_id INTEGER NOT NULL, order_number INTEGER NOT NULL, file_name TEXT, size INTEGER,"
				+ " bytes_downloaded INTEGER)");
		// Serves the selection and deletion of a torrent's files by torrent_id.
		db.execSQL("CREATE INDEX torrent_file_download_torrent_id ON " + TORRENT_FILE_DOWNLOAD + " (torrent_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far, so there is nothing to migrate.
	}

	// ---------------------------------------------------------------- column helpers

	private static String[] args(Object... values) {
		// Binds values as text with String.valueOf, e.g. args(5L, 7) gives {"5", "7"}; a null
		// value becomes the text "null", which matches no integer id.
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	/**
	 * A null date is stored as NULL.
	 */
	private static Long toMillis(Date date) {
		return date == null ? null : date.getTime();
	}

	/**
	 * true becomes 1 and false 0, while null stays NULL; the download tables use their own
	 * conversion because deleted is NOT NULL.
	 */
	private static Integer toFlag(Boolean flag) {
		return flag == null ? null : (flag ? 1 : 0);
	}

	private static String getString(Cursor c, String column) {
		// getColumnIndexOrThrow throws if the column is missing; every query here selects *, so
		// all columns are present.
		int index = c.getColumnIndexOrThrow(column);
		// NULL is checked first, so an empty column reads as null rather than whatever the getter
		// would return for it.
		return c.isNull(index) ? null : c.getString(index);
	}

	private static Long getLong(Cursor c, String column) {
		int index = c.getColumnIndexOrThrow(column);
		return c.isNull(index) ? null : c.getLong(index);
	}

	private static Integer getInt(Cursor c, String column) {
		int index = c.getColumnIndexOrThrow(column);
		return c.isNull(index) ? null : c.getInt(index);
	}

	private static Date getDate(Cursor c, String column) {
		// Milliseconds since the epoch, as written by toMillis.
		Long millis = getLong(c, column);
		return millis == null ? null : new Date(millis);
	}

	private static Boolean getFlag(Cursor c, String column) {
		Integer flag = getInt(c, column);
		// Any non-zero value reads as true, e.g. 2 gives true.
		return flag == null ? null : flag != 0;
	}

	// ---------------------------------------------------------------- queries

	/**
	 * Makes the object of the row the cursor stands on.
	 */
	private interface RowReader<T> {
		/**
		 * Called once per row with the cursor already positioned; it must not move the cursor.
		 */
		T read(Cursor c);
	}

	private <T> List<T> query(RowReader<T> reader, String sql, String... selectionArgs) {
		List<T> result = new ArrayList<T>();
		// Runs on the readable database; an empty result set gives an empty list, never null.
		Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			// A new cursor stands before the first row, so moveToNext also reads the first one.
			while (c.moveToNext()) {
				result.add(reader.read(c));
			}
		} finally {
			// Closed in finally, so the cursor is released even if a reader throws.
			c.close();
		}
		return result;
	}

	private static <T> T first(List<T> list) {
		// Returns null for an empty list.
		return list.isEmpty() ? null : list.get(0);
	}

	// ---------------------------------------------------------------- browsing history

	private static ContentValues toValues(BrowsingHistoryEntity entity) {
		// The id is never written, so an insert gets a fresh id and an update leaves the id
		// unchanged.
		ContentValues values = new ContentValues();
		values.put("url", entity.getUrl());
		values.put("title", entity.getTitle());
		values.put("description", entity.getDescription());
		values.put("fav_icon", entity.getFavIcon());
		values.put("visit_date", toMillis(entity.getVisitDate()));
		return values;
	}

	private static BrowsingHistoryEntity readBrowsingHistory(Cursor c) {
		BrowsingHistoryEntity entity = new BrowsingHistoryEntity();
		entity.setId(getLong(c, "id"));
		entity.setUrl(getString(c, "url"));
		entity.setTitle(getString(c, "title"));
		entity.setDescription(getString(c, "description"));
		entity.setFavIcon(getString(c, "fav_icon"));
		entity.setVisitDate(getDate(c, "visit_date"));
		return entity;
	}

	/**
	 * Inserts a new visit of the url, dated now, and returns it with its id set.
	 */
	public synchronized BrowsingHistoryEntity saveBrowsingHistory(String url, String title, String description) {
		// favIcon is left null; insertOrThrow throws on failure instead of returning -1, so the
		// returned id is always a real row id.
		BrowsingHistoryEntity entity = new BrowsingHistoryEntity();
		entity.setUrl(url);
		entity.setTitle(title);
		entity.setDescription(description);
		entity.setVisitDate(new Date());
		entity.setId(getWritableDatabase().insertOrThrow(BROWSING_HISTORY, null, toValues(entity)));
		return entity;
	}

	/**
	 * Writes every column from the entity, so a field left null on it clears that column.
	 */
	public synchronized void updateBrowsingHistory(BrowsingHistoryEntity entity) {
		getWritableDatabase().update(BROWSING_HISTORY, toValues(entity), BY_ID, args(entity.getId()));
	}

	public synchronized void deleteBrowsingHistory(BrowsingHistoryEntity entity) {
		getWritableDatabase().delete(BROWSING_HISTORY, BY_ID, args(entity.getId()));
	}

	public synchronized void deleteAllBrowsingHistory() {
		getWritableDatabase().delete(BROWSING_HISTORY, null, null);
	}

	/**
	 * Returns the newest visit of the url, or null.
	 */
	public synchronized BrowsingHistoryEntity getBrowsingHistory(String url) {
		// id DESC breaks ties between visits saved in the same millisecond.
		return first(query(DbHelper::readBrowsingHistory, "SELECT * FROM " + BROWSING_HISTORY + " WHERE url = ? ORDER BY visit_date DESC, id DESC LIMIT 1", url));
	}

	/**
	 * Returns the visits from 'from' (inclusive) to 'to' (exclusive), newest first.
	 */
	public synchronized List<BrowsingHistoryEntity> getBrowsingHistory(Date from, Date to) {
		// Both bounds are compared as milliseconds, e.g. midnight to the next midnight gives one
		// day's visits.
		return query(DbHelper::readBrowsingHistory, "SELECT * FROM " + BROWSING_HISTORY + " WHERE visit_date >= ? AND visit_date < ? ORDER BY visit_date DESC, id DESC",
				args(from.getTime(), to.getTime()));
	}

	/**
	 * Returns every visit, newest first.
	 */
	public synchronized List<BrowsingHistoryEntity> getFullBrowsingHistory() {
		return query(DbHelper::readBrowsingHistory, "SELECT * FROM " + BROWSING_HISTORY + " ORDER BY visit_date DESC, id DESC");
	}

	/**
	 * Returns the oldest visit, or null.
	 */
	public synchronized BrowsingHistoryEntity getFirstBrowsingHistory() {
		// Ascending on both keys, the reverse of the newest-first queries.
		return first(query(DbHelper::readBrowsingHistory, "SELECT * FROM " + BROWSING_HISTORY + " ORDER BY visit_date ASC, id ASC LIMIT 1"));
	}

	/**
	 * Returns the newest visit, or null.
	 */
	public synchronized BrowsingHistoryEntity getLastBrowsingHistory() {
		return first(query(DbHelper::readBrowsingHistory, "SELECT * FROM " + BROWSING_HISTORY + " ORDER BY visit_date DESC, id DESC LIMIT 1"));
	}

	public synchronized long getBrowsingHistoryCount() {
		// Counts every row, one per visit, so a url visited three times counts three.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), BROWSING_HISTORY);
	}

	/**
	 * Returns up to limit visits whose url or title contains the query, ignoring case: the newest
	 * visit of each url, newest first. A null query finds nothing.
	 */
	public synchronized List<BrowsingHistoryEntity> find(String query, int limit) {
		// An empty query gives the pattern "%%", which matches every non-null url.
		if (query == null) {
			return new ArrayList<BrowsingHistoryEntity>();
		}
		String pattern = "%" + query + "%";
		// The inner select keeps the highest id per url, the latest saved visit, since ids only
		// grow. The outer one sorts newest first and cuts at limit; a negative limit means no
		// bound in SQLite. Example: "news" becomes "%news%".
		return query(DbHelper::readBrowsingHistory, "SELECT * FROM " + BROWSING_HISTORY + " WHERE id IN (SELECT MAX(id) FROM " + BROWSING_HISTORY
				+ " WHERE url LIKE ? OR title LIKE ? GROUP BY url) ORDER BY visit_date DESC, id DESC LIMIT ?",
				args(pattern, pattern, limit));
	}

	// ---------------------------------------------------------------- favorite sites

	private static ContentValues toValues(FavoriteSiteEntity entity) {
		// The id is never written, so inserts get a fresh one and updates keep it.
		ContentValues values = new ContentValues();
		values.put("url", entity.getUrl());
		values.put("title", entity.getTitle());
		values.put("description", entity.getDescription());
		values.put("fav_icon", entity.getFavIcon());
		values.put("thumb", entity.getThumb());
		return values;
	}

	private static FavoriteSite readFavoriteSite(Cursor c) {
		FavoriteSite site = new FavoriteSite();
		site.setId(getLong(c, "id"));
		site.setUrl(getString(c, "url"));
		site.setTitle(getString(c, "title"));
		site.setDescription(getString(c, "description"));
		site.setFavIcon(getString(c, "fav_icon"));
		site.setThumb(getString(c, "thumb"));
		return site;
	}

	/**
	 * Inserts a favorite site and returns it with its id set.
	 */
	public synchronized FavoriteSite saveNewFavoriteSite(String url, String title, String description, String favIcon) {
		// thumb is left null until the site is updated.
		FavoriteSite site = new FavoriteSite();
		site.setUrl(url);
		site.setTitle(title);
		site.setDescription(description);
		site.setFavIcon(favIcon);
		site.setId(getWritableDatabase().insertOrThrow(FAVORITE_SITE, null, toValues(site)));
		return site;
	}

	/**
	 * Writes every column, so a null field on the site clears that column.
	 */
	public synchronized void updateFavoriteSite(FavoriteSiteEntity site) {
		getWritableDatabase().update(FAVORITE_SITE, toValues(site), BY_ID, args(site.getId()));
	}

	public synchronized void deleteFavoriteSite(FavoriteSiteEntity site) {
		getWritableDatabase().delete(FAVORITE_SITE, BY_ID, args(site.getId()));
	}

	public synchronized FavoriteSite getFavoriteSite(Long id) {
		// A null id binds as the text "null" and finds nothing, giving null.
		return first(query(DbHelper::readFavoriteSite, "SELECT * FROM " + FAVORITE_SITE + " WHERE id = ?", args(id)));
	}

	public synchronized FavoriteSite getFavoriteSiteByUrl(String url) {
		// When a url was added more than once, the earliest row wins.
		return first(query(DbHelper::readFavoriteSite, "SELECT * FROM " + FAVORITE_SITE + " WHERE url = ? ORDER BY id LIMIT 1", url));
	}

	/**
	 * Returns every favorite site in the order they were added.
	 */
	public synchronized List<FavoriteSite> getAllFavoriteSites() {
		return query(DbHelper::readFavoriteSite, "SELECT * FROM " + FAVORITE_SITE + " ORDER BY id");
	}

	// ---------------------------------------------------------------- web history (recent sites)

	private static ContentValues toValues(WebHistory history) {
		// visit_counter is stored as given, so a null counter stays NULL.
		ContentValues values = new ContentValues();
		values.put("url", history.getUrl());
		values.put("title", history.getTitle());
		values.put("predefined", toFlag(history.getPredefined()));
		values.put("added", toMillis(history.getAdded()));
		values.put("visit_counter", history.getVisitCounter());
		values.put("thumb_wide", history.getThumbWide());
		values.put("thumb_narrow", history.getThumbNarrow());
		return values;
	}

	private static WebHistory readWebHistory(Cursor c) {
		WebHistory history = new WebHistory();
		history.setId(getLong(c, "id"));
		history.setUrl(getString(c, "url"));
		history.setTitle(getString(c, "title"));
		history.setPredefined(getFlag(c, "predefined"));
		history.setAdded(getDate(c, "added"));
		history.setVisitCounter(getInt(c, "visit_counter"));
		history.setThumbWide(getString(c, "thumb_wide"));
		history.setThumbNarrow(getString(c, "thumb_narrow"));
		return history;
	}

	public synchronized List<WebHistory> getAllWebHistory() {
		// Ordered by id, which is the order of insertion.
		return query(DbHelper::readWebHistory, "SELECT * FROM " + WEB_HISTORY + " ORDER BY id");
	}

	public synchronized WebHistory getWebHistoryByUrl(String url) {
		// Returns the earliest row for the url, or null.
		return first(query(DbHelper::readWebHistory, "SELECT * FROM " + WEB_HISTORY + " WHERE url = ? ORDER BY id LIMIT 1", url));
	}

	/**
	 * Inserts a site visited for the first time: counted once, added now, not predefined.
	 */
	public synchronized WebHistory saveWebHistory(String url, String title) {
		WebHistory history = new WebHistory();
		history.setUrl(url);
		history.setTitle(title);
		history.setPredefined(false);
		history.setAdded(new Date());
		history.setVisitCounter(1);
		// Delegates to the other overload, which sets the id; both thumbnails stay null.
		saveWebHistory(history);
		return history;
	}

	/**
	 * Inserts the history as it is and sets its id.
	 */
	public synchronized void saveWebHistory(WebHistory history) {
		// Stores predefined, added and the counter exactly as the caller set them, so it also
		// serves rows that were not just visited.
		history.setId(getWritableDatabase().insertOrThrow(WEB_HISTORY, null, toValues(history)));
	}

	public synchronized void updateWebHistory(WebHistory history) {
		// Writes every column, so a changed visit counter or thumbnail must be set on the object
		// before this call.
		getWritableDatabase().update(WEB_HISTORY, toValues(history), BY_ID, args(history.getId()));
	}

	public synchronized void deleteWebHistory(WebHistory history) {
		getWritableDatabase().delete(WEB_HISTORY, BY_ID, args(history.getId()));
	}

	// ---------------------------------------------------------------- downloads

	/**
	 * Selection shared by the download lists: onlyCompleted keeps completed downloads only, and
	 * includeDeleted keeps those removed from the active list too.
	 */
	private static String downloadsWhere(boolean onlyCompleted, boolean includeDeleted) {
		// The condition order must match downloadsArgs, e.g. (true, false) gives " WHERE status =
		// ? AND deleted = ?" and (false, true) gives "".
		List<String> conditions = new ArrayList<String>();
		if (onlyCompleted) {
			conditions.add("status = ?");
		}
		if (!includeDeleted) {
			conditions.add("deleted = ?");
		}
		return conditions.isEmpty() ? "" : " WHERE " + TextUtils.join(" AND ", conditions);
	}

	/**
	 * (true, false) gives {"10", "0"}; "0" is how toValues stores a download that is not deleted.
	 */
	private static String[] downloadsArgs(boolean onlyCompleted, boolean includeDeleted) {
		List<String> values = new ArrayList<String>();
		if (onlyCompleted) {
			values.add(String.valueOf(STATUS_COMPLETED));
		}
		if (!includeDeleted) {
			values.add("0");
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * A download gets its finish time when it is first saved as completed and loses it when it
	 * leaves that state, e.g. when it is queued again.
	 */
	private static Date finishedFor(int status, Date finished) {
		// For status 10 with no date it returns now, for status 10 with a date it keeps that date,
		// and for any other status it returns null.
		if (status != STATUS_COMPLETED) {
			return null;
		}
		return finished == null ? new Date() : finished;
	}

	private <T> List<T> queryDownloads(RowReader<T> reader, String table, boolean onlyCompleted, boolean includeDeleted) {
		// Ordered by id, so downloads come back in the order they were created.
		return query(reader, "SELECT * FROM " + table + downloadsWhere(onlyCompleted, includeDeleted) + " ORDER BY id",
				downloadsArgs(onlyCompleted, includeDeleted));
	}

	private long count(String table, boolean onlyCompleted, boolean includeDeleted) {
		// Counts with the same filter as queryDownloads, so a count and its list agree.
		return DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT COUNT(*) FROM " + table + downloadsWhere(onlyCompleted, includeDeleted),
				downloadsArgs(onlyCompleted, includeDeleted));
	}

	// ---------------------------------------------------------------- file downloads

	private static ContentValues toValues(FileDownload download) {
		ContentValues values = new ContentValues();
		values.put("file_url", download.getFileUrl());
		values.put("file_name", download.getFileName());
		values.put("local_path", download.getLocalPath());
		values.put("total_size", download.getTotalSize());
		values.put("bytes_downloaded", download.getBytesDownloaded());
		values.put("status", download.getStatus());
		values.put("finished", toMillis(download.getFinished()));
		// A null deleted is stored as 0, because the column is NOT NULL.
		values.put("deleted", Boolean.TRUE.equals(download.getDeleted()) ? 1 : 0);
		return values;
	}

	private static FileDownload readFileDownload(Cursor c) {
		FileDownload download = new FileDownload();
		download.setId(getLong(c, "id"));
		download.setFileUrl(getString(c, "file_url"));
		download.setFileName(getString(c, "file_name"));
		download.setLocalPath(getString(c, "local_path"));
		download.setTotalSize(getLong(c, "total_size"));
		download.setBytesDownloaded(getLong(c, "bytes_downloaded"));
		// status is NOT NULL DEFAULT 0, so getInt never gives null here.
		download.setStatus(getInt(c, "status"));
		download.setFinished(getDate(c, "finished"));
		download.setDeleted(getFlag(c, "deleted"));
		return download;
	}

	/**
	 * Inserts a ready download and returns it with its id set. The arguments are what
	 * LinkData.saveLink queues: the url, its MIME type (not stored), the content length and the
	 * file name.
	 */
	public synchronized FileDownload saveNewFileDownload(String fileUrl, String mimeType, long totalSize, String fileName) {
		// The MIME type is dropped; localPath, bytesDownloaded and finished stay null, and the
		// status starts at 0.
		FileDownload download = new FileDownload();
		download.setFileUrl(fileUrl);
		download.setFileName(fileName);
		download.setTotalSize(totalSize);
		download.setStatus(0);
		download.setDeleted(false);
		download.setId(getWritableDatabase().insertOrThrow(FILE_DOWNLOAD, null, toValues(download)));
		return download;
	}

	public synchronized void updateFileDownload(FileDownload download) {
		// The finish time is also set on the caller's object, so the caller sees the stored value.
		download.setFinished(finishedFor(download.getStatus(), download.getFinished()));
		getWritableDatabase().update(FILE_DOWNLOAD, toValues(download), BY_ID, args(download.getId()));
	}

	public synchronized void deleteFileDownload(FileDownload download) {
		// Removes the row itself, while the deleted flag only hides a download from lists built
		// with includeDeleted false.
		getWritableDatabase().delete(FILE_DOWNLOAD, BY_ID, args(download.getId()));
	}

	public synchronized List<FileDownload> getAllFileDownloads(boolean onlyCompleted, boolean includeDeleted) {
		return queryDownloads(DbHelper::readFileDownload, FILE_DOWNLOAD, onlyCompleted, includeDeleted);
	}

	public synchronized long getAllFileDownloadsCount(boolean onlyCompleted, boolean includeDeleted) {
		return count(FILE_DOWNLOAD, onlyCompleted, includeDeleted);
	}

	// ---------------------------------------------------------------- torrent downloads

	private static ContentValues toValues(TorrentDownload download) {
		ContentValues values = new ContentValues();
		values.put("torrent_url", download.getTorrentUrl());
		values.put("torrent_file_name", download.getTorrentFileName());
		values.put("local_path", download.getLocalPath());
		values.put("total_size", download.getTotalSize());
		values.put("bytes_downloaded", download.getBytesDownloaded());
		values.put("status", download.getStatus());
		values.put("finished", toMillis(download.getFinished()));
		// A null deleted is stored as 0 for the NOT NULL column.
		values.put("deleted", Boolean.TRUE.equals(download.getDeleted()) ? 1 : 0);
		return values;
	}

	private static TorrentDownload readTorrentDownload(Cursor c) {
		TorrentDownload download = new TorrentDownload();
		download.setId(getLong(c, "id"));
		download.setTorrentUrl(getString(c, "torrent_url"));
		download.setTorrentFileName(getString(c, "torrent_file_name"));
		download.setLocalPath(getString(c, "local_path"));
		download.setTotalSize(getLong(c, "total_size"));
		download.setBytesDownloaded(getLong(c, "bytes_downloaded"));
		download.setStatus(getInt(c, "status"));
		download.setFinished(getDate(c, "finished"));
		download.setDeleted(getFlag(c, "deleted"));
		return download;
	}

	/**
	 * Inserts a ready torrent download and returns it with its id set. torrentUrl is a .torrent
	 * URL or path, or a magnet URI; localPath is the target name or path.
	 */
	public synchronized TorrentDownload saveNewTorrentDownload(String torrentUrl, long totalSize, String localPath) {
		// torrentFileName is left null; the status starts at 0 and the download is not deleted.
		TorrentDownload download = new TorrentDownload();
		download.setTorrentUrl(torrentUrl);
		download.setTotalSize(totalSize);
		download.setLocalPath(localPath);
		download.setStatus(0);
		download.setDeleted(false);
		download.setId(getWritableDatabase().insertOrThrow(TORRENT_DOWNLOAD, null, toValues(download)));
		return download;
	}

	public synchronized void updateTorrentDownload(TorrentDownload download) {
		// The finish time is also set on the caller's object, so the caller sees the stored value.
		download.setFinished(finishedFor(download.getStatus(), download.getFinished()));
		getWritableDatabase().update(TORRENT_DOWNLOAD, toValues(download), BY_ID, args(download.getId()));
	}

	public synchronized void deleteTorrentDownload(TorrentDownload download) {
		// Leaves the torrent's rows in torrent_file_download; deleteAllTorrentFiles removes them.
		getWritableDatabase().delete(TORRENT_DOWNLOAD, BY_ID, args(download.getId()));
	}

	public synchronized List<TorrentDownload> getAllTorrentDownloads(boolean onlyCompleted, boolean includeDeleted) {
		return queryDownloads(DbHelper::readTorrentDownload, TORRENT_DOWNLOAD, onlyCompleted, includeDeleted);
	}

	public synchronized long getAllTorrentDownloadsCount(boolean onlyCompleted, boolean includeDeleted) {
		return count(TORRENT_DOWNLOAD, onlyCompleted, includeDeleted);
	}

	// ---------------------------------------------------------------- files of torrents

	private static ContentValues toValues(TorrentFileDownload file) {
		ContentValues values = new ContentValues();
		values.put("torrent_id", file.getTorrentId());
		values.put("order_number", file.getOrderNumber());
		values.put("file_name", file.getFileName());
		// torrent_id and order_number must be set before an insert, as saveTorrentFiles does for
		// new files.
		values.put("size", file.getSize());
		values.put("bytes_downloaded", file.getBytesDownloaded());
		return values;
	}

	private static TorrentFileDownload readTorrentFile(Cursor c) {
		TorrentFileDownload file = new TorrentFileDownload();
		file.setId(getLong(c, "id"));
		file.setTorrentId(getLong(c, "torrent_id"));
		file.setOrderNumber(getInt(c, "order_number"));
		file.setFileName(getString(c, "file_name"));
		file.setSize(getLong(c, "size"));
		file.setBytesDownloaded(getLong(c, "bytes_downloaded"));
		return file;
	}

	/**
	 * Stores the files of a torrent, in their torrent order: files without an id are inserted
	 * with the torrent id and their index as order number, the others are updated.
	 */
	public synchronized void saveTorrentFiles(Long torrentId, TorrentFileDownload[] files) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction, so either all inserts and updates are kept or none: if any call throws,
		// setTransactionSuccessful is skipped and endTransaction rolls everything back.
		db.beginTransaction();
		try {
			for (int i = 0; i < files.length; i++) {
				TorrentFileDownload file = files[i];
				// Example: [a new, b with id 7, c new] inserts a with order 0, updates b, inserts
				// c with order 2; an updated file keeps its own torrent id and order number.
				if (file.getId() == null) {
					file.setTorrentId(torrentId);
					file.setOrderNumber(i);
					file.setId(db.insertOrThrow(TORRENT_FILE_DOWNLOAD, null, toValues(file)));
				} else {
					db.update(TORRENT_FILE_DOWNLOAD, toValues(file), BY_ID, args(file.getId()));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the files of a torrent by order number.
	 */
	public synchronized List<TorrentFileDownload> getAllTorrentFiles(Long torrentId) {
		// Sorted by order_number, which for new files is their index in the saved array.
		return query(DbHelper::readTorrentFile, "SELECT * FROM " + TORRENT_FILE_DOWNLOAD + " WHERE torrent_id = ? ORDER BY order_number",
				args(torrentId));
	}

	public synchronized void deleteAllTorrentFiles(Long torrentId) {
		// Removes every file row of the torrent; a null id binds as "null" and removes nothing.
		getWritableDatabase().delete(TORRENT_FILE_DOWNLOAD, "torrent_id = ?", args(torrentId));
	}

}
