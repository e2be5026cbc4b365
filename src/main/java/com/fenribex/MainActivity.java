/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose list rows open top-level
 * sections, while nearly all section work is handed to TopAppSectionManager. onCreate builds the
 * views, ads and analytics, restores or picks the first section, and then routes the launch intent
 * through checkIntentAction; onNewIntent routes later intents the same way. onResume and onPause
 * act as a pair: binding to the download service, registering the download-count listener, cookie
 * sync, and pausing or resuming web views and the banner. Incoming VIEW intents are sorted by
 * scheme, host and extras into browser tabs, torrents or file downloads before a LinkProcessor
 * handles the resulting path.
 */
package com.fenribex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenribex.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fenribex.ads.AdsManager;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.analytics.CustomTracker;
import com.fenribex.common.ads.InterstitialAdListener;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.base.BaseSection;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.sections.browser.BrowserTabsSection;
import com.fenribex.common.view.sections.browser.HistorySection;
import com.fenribex.common.view.sections.explorer.DownloadsExplorerSection;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.common.view.sections.fileselect.DirectoryChooserSection;
import com.fenribex.common.view.sections.torrents.TorrentFilesSection;
import com.fenribex.db.DbHelper;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadType;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.image.screenshot.WebViewScreenShotMaker;
import com.fenribex.link.LinkProcessor;
import com.fenribex.misc.InstallParamDecoder;
import com.fenribex.notification.AppReminder;
import com.fenribex.service.DownloadService;
import com.fenribex.util.DebugLog;
import com.fenribex.util.FileUtils;
import com.fenribex.util.Logger;
import com.fenribex.util.PermissionsFacade;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.util.SupportMethods;
import com.fenribex.util.UIUtils;
import com.fenribex.util.WebUtils;
import com.fenribex.view.MainToolbar;
import com.fenribex.view.fragments.BaseFragment;
import com.fenribex.view.sections.TopAppSectionManager;
import com.fenribex.web.WebViewGlobalHandler;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTip.AnimationType;
import com.nhaarman.supertooltips.ToolTipView;
import com.nhaarman.supertooltips.ToolTipView.OnToolTipViewClickedListener;

import java.io.File;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements TopAppSectionsSupport {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate when state is restored.
	 */
	private static final String STATE_TITLE = "mTitle";
	private static final String STATE_ACTION_BAR_COLOR = "mActionBarColor";

	MainToolbar toolbar;

	DrawerLayout drawerLayout;
	private NavigationView navigationView;

	ListView navigationListView;
	private String title;
	private int actionBarColor;
	/**
	 * Set when the task is sent back or the user leaves; the next onResume clears it and runs the
	 * on-restart interstitial check once.
	 */
	private boolean wasInBackground;
	/**
	 * Set by the permission callback and consumed in onResume, which then reopens the current
	 * section and clears the flag.
	 */
	private boolean storagePermissionGranted;


	TopAppSectionManager sectionManager;

	WebViewGlobalHandler webViewHandler;

	private InterstitialAdListener interstitialListener;

	AdsManager adsManager;

	private AnalyticsManager analyticsManager;

	/**
	 * Guards unbindService, which the platform rejects for a connection that is not bound, so
	 * unbinding happens at most once per bind.
	 */
	private boolean serviceBound;

	private ServiceConnection serviceConnection = new DownloadServiceConnection();

	/**
	 * Registers a listener keyed by this class name; removeListeners drops it by the same key, and
	 * onResume/onPause call the two as a pair so only one registration is live while visible.
	 */
	private void addListeners() {
		DownloadFacade.addDownloadListener(new DownloadFacade.DownloadListenerImpl(getClass().getName()) {

			@Override
			public void onListChanged(DownloadType downloadType) {
				final NavigationMenuListAdapter adapter =
						(NavigationMenuListAdapter)navigationListView.getAdapter();
				boolean changed = false;
				// Syncs the counters of the downloads row and the torrents row with the current
				// sizes of the file and torrent lists.
				for (int i = 0; i < adapter.getCount(); i++) {
					NavigationMenuListAdapter.Item item = adapter.getItem(i);
					if (item.iconRes == R.drawable.ic_nav_downloads
							&& item.counter != DownloadFacade.getFilesArray().size()) {
						item.counter = DownloadFacade.getFilesArray().size();
						changed = true;
					}
					if (item.iconRes == R.drawable.ic_nav_torrents
							&& item.counter != DownloadFacade.getTorrentsArray().size()) {
						item.counter = DownloadFacade.getTorrentsArray().size();
						changed = true;
					}

					// Reassigning the same adapter on the main looper redraws the rows with the
					// new counters, keeping the view update on the UI thread whatever thread
					// delivered onListChanged.
					if (changed) {
						// update the menu on the main thread
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								navigationListView.setAdapter(adapter);
								drawerLayout.invalidate();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Binds only when the service is already running, because BIND_AUTO_CREATE would otherwise
	 * create the service just for this activity.
	 */
	private void bindToDownloadService() {
		if (DownloadService.isRunning()) {
			doBindService();
		}
	}

	/**
	 * Puts a "used" extra on the intent before acting, so if the same Intent object reaches this
	 * method again it returns early and opens nothing.
	 */
	private void checkIntentAction(Intent intent) {
		Logger.i("mg", "Intent: " + intent);

		Bundle extras = intent.getExtras();
		if (extras != null && extras.getBoolean("used", false)) {
			Logger.i("mg", "Intent already used");
			return;
		}
		intent.putExtra("used", true);

		// Custom actions jump straight to a section; REMINDER opens the default section and then
		// hands the intent to AppReminder; VIEW goes to processIntentViewAction; any other action
		// opens the default section.
		if ("fenribex.intent.action.OPEN_FILE_LIST".equals(intent.getAction())) {
			showFileListSection();

		} else if ("fenribex.intent.action.OPEN_FILE_DOWNLOADS".equals(intent.getAction())) {
			showActiveDownloadsSection();

		} else if ("fenribex.intent.action.OPEN_TORRENT_DOWNLOADS".equals(intent.getAction())) {
			showTorrentsSection();

		} else if ("fenribex.intent.action.REMINDER".equals(intent.getAction())) {
			sectionManager.openSection();
			AppReminder reminder = new AppReminder();
			reminder.onNotification(this, intent);

		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			processIntentViewAction(intent);

		} else {
			sectionManager.openSection();
		}
	}

	@Override
	public void addNewBrowserTab(String url, boolean restored) {
		sectionManager.addNewBrowserTab(url, restored);
	}

	@Override
	public boolean canAddNewBrowserTab() {
		return sectionManager.canAddNewBrowserTab();
	}

	public void checkInterstitialOnStartStillNotShown() {
		adsManager.checkInterstitialOnStartStillNotShown();
	}

	@Override
	public void clearCache() {
		sectionManager.clearCache();
	}

	@Override
	public int closeBrowserTab(int tabIndex) {
		return sectionManager.closeBrowserTab(tabIndex);
	}

	@Override
	public int closeBrowserTabs() {
		return sectionManager.closeBrowserTabs();
	}

	/**
	 * The flag is set right after the call without checking the return value of bindService.
	 */
	private void doBindService() {
		bindService(new Intent(this, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	private void doUnbindService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	@Override
	public BrowserTab getBrowserTab(int tabIndex) {
		return sectionManager.getBrowserTab(tabIndex);
	}

	@Override
	public int getBrowserTabsCount() {
		return sectionManager.getBrowserTabsCount();
	}

	@Override
	public DownloadsExplorerSection getDownloadsExplorerSection() {
		return sectionManager.getDownloadsExplorerSection();
	}

	@Override
	public FavoritesListSection getFavoritesListSection() {
		return sectionManager.getFavoriteListSection();
	}

	@Override
	public FileListSection getFileListSection() {
		return sectionManager.getFileListSection();
	}

	@Override
	public HistorySection getHistorySection() {
		return sectionManager.getHistorySection();
	}

	public MainToolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Keeps the activity alive instead of finishing it; the flag makes the next onResume run the
	 * on-restart interstitial check.
	 */
	private void moveToBackground() {
        moveTaskToBack(true);
        wasInBackground = true;
    }

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	/**
	 * The fragment in the container gets the first chance to consume back; if any fragment is
	 * still shown the app is sent to the background, and only with no fragment does the default
	 * back handling run.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(R.id.container);
		if (fragment instanceof BaseFragment) {
			BaseFragment baseFragment = (BaseFragment) fragment;
			if (baseFragment.back()) {
				return;
			}
		}

		if (fragment != null) {
			moveToBackground();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Marked alive here and marked not alive again in onDestroy.
        MainApplication.setActivityAlive(true);

		setContentView(R.layout.activity_main);
		FragmentManager fragmentManager = getSupportFragmentManager();

		Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		// The toggle forwards drawer open and close events to MainToolbar; the local toolbar
		// shadows the field, which is only assigned further down, but these callbacks run later,
		// when the drawer actually moves.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
				drawerLayout,
				toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				MainActivity.this.toolbar.onDrawerClosed();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				MainActivity.this.toolbar.onDrawerOpened();
			}
		};
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		navigationListView = (ListView) findViewById(R.id.navigation_view_menu);
		navigationListView.setOnItemClickListener(
				new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view, int position, long id) {
						navigationListView.setItemChecked(position, true);
						drawerLayout.closeDrawers();
						// Sections are numbered from 1 while list positions start at 0, so tapping
						// the first row (position 0) opens section 1, the same section a fresh
						// start selects.
						sectionManager.openSection(position + 1, false);
						adsManager.checkInterstitialOnStartStillNotShown();
					}

		});
		navigationListView.setAdapter(new NavigationMenuListAdapter(this));

		// Replaces the field with a MainToolbar that wraps the platform toolbar and the drawer
		// toggle; later code uses this wrapper.
		this.toolbar = new MainToolbar(this, toolbar, toggle);

		View view = findViewById(R.id.navigation_view_header);
		UIUtils.fixNavigationMenuHeaderPaddingAndHeight(this, view);

		sectionManager = new TopAppSectionManager(this, fragmentManager);

		webViewHandler = new WebViewGlobalHandler(this);

		// Web views are paused while a full-screen interstitial is open and resumed when it
		// closes; load success and failure need no action.
		interstitialListener = new InterstitialAdListener() {

			@Override
			public void onInterstitialAdClosed() {
				// resume web views
				webViewHandler.resume();
			}

			@Override
			public void onInterstitialAdFailedToLoad() {
			}

			@Override
			public void onInterstitialAdLoaded() {
			}

			@Override
			public void onInterstitialAdOpened() {
				// pause web views
				webViewHandler.pause();
			}
		};

		// Ad units init
		MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
		MobileAds.initialize(getApplicationContext(), getString(R.string.interstitial_on_start_ad_unit_id));
		MobileAds.initialize(getApplicationContext(), getString(R.string.interstitial_on_restart_ad_unit_id));
		MobileAds.initialize(getApplicationContext(), getString(R.string.interstitial_on_exit_ad_unit_id));

		// A prepared AdsManager left in the static slot is taken over and the slot is cleared so
		// it is used once; otherwise a new manager creates and starts loading its own on-start
		// interstitial. Either way this activity's listener is attached.
		if (AdsManager.instance != null) {
			adsManager = AdsManager.instance;
			adsManager.setInterstitialOnStartAdEventListener(interstitialListener);
			AdsManager.instance = null;
		} else {
			adsManager = new AdsManager();
			adsManager.createInterstitialOnStartAd(this);
			adsManager.setInterstitialOnStartAdEventListener(interstitialListener);
			adsManager.loadInterstitialOnStartAd(this);
		}

		adsManager.setBannerView((AdView) findViewById(R.id.adView));

		this.analyticsManager = new AnalyticsManager(this);

        // A restored activity gets its sections, title and bar colour back; a fresh one starts on
        // section 1 with the activity title, or null if there is none.
        if (savedInstanceState != null) {
			// restore from instance state
			sectionManager.restoreInstanceState(savedInstanceState);
			title = savedInstanceState.getString(STATE_TITLE);
			actionBarColor = savedInstanceState.getInt(STATE_ACTION_BAR_COLOR);

		} else {
			sectionManager.setCurrentSection(1);
			title = getTitle() != null ? getTitle().toString() : null;
		}

		// With no intent the default section is opened; otherwise the intent decides which section
		// to show.
		Intent intent = getIntent();
		if (intent == null) {
			sectionManager.openSection();

		} else {
			checkIntentAction(intent);
		}

		WebViewScreenShotMaker.instance.setScreenShotDimension(UIUtils.getThumbScreenShotDimension(this));

		// Runs after intent handling and receives the same intent, so a first launch can be
		// attributed to a referrer extra.
		trackAnalyticsStartEvent(intent);

		setupMobileSdk();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The toolbar builds the menu for the current section only while the navigation drawer
		// view is not shown; otherwise the default menu is used.
		if (!navigationView.isShown()) {
			toolbar.createOptionsMenu(menu, sectionManager);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate and onResume acquired: the service binding, the ads and the web
		// views.
		super.onDestroy();
        unbindFromDownloadService();
        adsManager.destroy();
		webViewHandler.destroy();
		MainApplication.setActivityAlive(false);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIntentAction(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar acts on every selection, and the framework result from super is what gets
		// returned.
		toolbar.onOptionsMenuItemSelected(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Undoes each step of onResume, so the service binding and the download listener exist only
	 * while the activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MainApplication.setActivityVisible(false);
        unbindFromDownloadService();
		removeListeners();
		SupportMethods.stopSyncCookies();
		adsManager.pauseBanner();
		webViewHandler.pause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
		if (PermissionsFacade.isStoragePermissionsGranted(requestCode, results)) {
			// permission granted, open the app
			storagePermissionGranted = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		analyticsManager.track("UI Event", "Activity RESTARTED", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.setActivityVisible(true);
        bindToDownloadService();
		addListeners();
		SupportMethods.startSyncCookies();
		new AppReminder().onStart(this);
		webViewHandler.resume();
		adsManager.resumeBanner();
		// The on-start interstitial is checked on every resume, the on-restart one only after a
		// stay in the background, and then an on-restart interstitial is created and loaded with
		// the same listener for later use.
		adsManager.checkInterstitialOnStart();
		if (wasInBackground) {
			wasInBackground = false;
			adsManager.checkInterstitialOnRestart();
		}
		adsManager.createAndLoadInterstitialOnRestart(this, interstitialListener);

		if (storagePermissionGranted) {
			storagePermissionGranted = false;
			// open/show the section
			sectionManager.openSection(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		sectionManager.saveInstanceState(state);
		state.putString(STATE_TITLE, title);
		state.putInt(STATE_ACTION_BAR_COLOR, actionBarColor);
	}

	/**
	 * Uses an empty title when the section has no toolbar; invalidateOptionsMenu makes
	 * onCreateOptionsMenu rebuild the menu for the new section.
	 */
	public void onSectionAttached(TopAppSection section) {
		title = section.getToolbar() == null ? "" : section.getToolbar().getAdapter().getTitle();
		actionBarColor = section.getPrimaryColor();

		invalidateOptionsMenu();
	}

	/**
	 * Web views keep running when the section shows a web view or a banner and are paused
	 * otherwise.
	 */
	public void onSectionAttachedAfterActivityCreated(TopAppSection section) {
		adsManager.refreshBanner(section.isBannerEnabled());
		webViewHandler.pauseOrResume(section.containsWebView() || section.isBannerEnabled());
		toolbar.activate(section);

		showDownloadsExplorerAds();
	}

	@Override
	protected void onStop() {
		super.onStop();
		trackOnStopEvents();
	}

	@Override
	protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        wasInBackground = true;
	}

	@Override
	public BaseSection showActiveDownloadsSection() {
		return sectionManager.showActiveDownloadsSection();
	}

	@Override
	public void showBrowserTab() {
		sectionManager.showBrowserTab();
	}

	@Override
	public void showBrowserTab(int tabIndex) {
		sectionManager.showBrowserTab(tabIndex, null);
	}

	@Override
	public void showBrowserTab(String url) {
		sectionManager.showBrowserTab(url);
	}

	@Override
	public BrowserTabsSection showBrowserTabsSection() {
		return sectionManager.showBrowserTabsSection();
	}

	@Override
	public DirectoryChooserSection showDirectoryChooserSection() {
		return sectionManager.showDirectoryChooserSection();
	}

	@Override
	public DownloadsExplorerSection showDownloadsExplorerSection() {
		return sectionManager.showDownloadsExplorerSection();
	}

	/**
	 * Shows a one-time tooltip on the toolbar home button that opens the downloads explorer when
	 * tapped. The preference is set before the checks, so if there are no file or torrent
	 * downloads at that moment, or the layout is missing, the tooltip is never shown later either.
	 */
	private void showDownloadsExplorerAds() {
		if (!PreferencesUtils.getBoolean(this, "downloadExplorerShown", false)) {
			PreferencesUtils.putBoolean(this, "downloadExplorerShown", true);

			// do not show if there are no files and torrents
			DbHelper dbHelper = DbHelper.getInstance();
			if (dbHelper.getAllFileDownloadsCount(true, true) <= 0 &&
					dbHelper.getAllTorrentDownloadsCount(true, true) <= 0) {
				return;
			}

			ToolTipRelativeLayout toolTipLayout = (ToolTipRelativeLayout) findViewById(
					R.id.activity_main_tooltipRelativeLayout);
			if (toolTipLayout == null) {
				return;
			}

			ToolTip toolTip = new ToolTip()
					.withContentView(getLayoutInflater().inflate(R.layout.tooltip_downloads_explorer,
							toolbar.getToolbar(), false))
					.withColor(Color.parseColor("#FF4081"))
					.withShadow()
					.withAnimationType(AnimationType.FROM_TOP);

			View homeView = UIUtils.findToolbarHomeView(toolbar.getToolbar());
			ToolTipView toolTipView = new ToolTipView(toolTipLayout.getContext());
			toolTipView.setToolTip(toolTip, homeView);
			toolTipLayout.addView(toolTipView);

			toolTipView.setOnToolTipViewClickedListener(new OnToolTipViewClickedListener() {

				@Override
				public void onToolTipViewClicked(ToolTipView toolTipView) {
					showDownloadsExplorerSection();
				}
			});
		}
	}

	@Override
	public FileListSection showFileListSection() {
		return sectionManager.showFileListSection();
	}

	@Override
	public BaseSection showSettingsSection() {
		return sectionManager.showSettingsSection();
	}

	@Override
	public TorrentFilesSection showTorrentFilesSection(TorrentDownloadItem torrentDownloadItem) {
		return sectionManager.showTorrentFilesSection(torrentDownloadItem);
	}

	@Override
	public BaseSection showTorrentsSection() {
		return sectionManager.showTorrentsSection();
	}

	/**
	 * Sends the generic start events and then the first-launch check.
	 */
	private void trackAnalyticsStartEvent(Intent intent) {
		analyticsManager.track();
		CustomTracker.trackStart();
		trackFirstLaunch(intent);
	}

	/**
	 * "firstRun" defaults to true, so a missing preference counts as the first launch, and it is
	 * cleared at once so this block runs a single time. Referrer launches are only stored; other
	 * launches send an install event with the version code, or "0" if the package lookup fails.
	 */
	private void trackFirstLaunch(Intent intent) {
		if (PreferencesUtils.getBoolean(this, "firstRun", true)) {
			// first launch
			PreferencesUtils.putBoolean(this, "firstRun", false);

			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras != null && extras.getBoolean("fromReferrer")) {
				// launched from the install referrer
				PreferencesUtils.putBoolean(this, "fromReferrer", true);

			} else {
				int versionCode = 0;
				try {
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					// ignore
				}
				analyticsManager.track("Organic Install Event", "First launch", String.valueOf(versionCode));
			}
		}
	}

	/**
	 * Buckets the session for analytics: 0 or fewer tabs gives "No tabs session", 1 to 9 gives for
	 * example "4 tab(s) session", and 10 or more is grouped; files and torrents are split at 3, so
	 * 2 reads as "Less than 3" and 3 as "3 and more". Each event also carries the raw count.
	 */
	private void trackOnStopEvents() {
		int tabsCount = sectionManager.getBrowserMaxOpenedTabsCount();
		String action;
		if (tabsCount <= 0) {
			action = "No tabs session";
		} else if (tabsCount > 9) {
			action = "10 and more tabs session";
		} else {
			action = tabsCount + " tab(s) session";
		}
		analyticsManager.track("Session", action, String.valueOf(tabsCount));

		int filesCount = DownloadFacade.getFilesArray().size();
		if (filesCount < 3) {
			action = "Less than 3 files in Downloads";
		} else {
			action = "3 and more files in Downloads";
		}
		analyticsManager.track("Session", action, String.valueOf(filesCount));

		int torrentsCount = DownloadFacade.getTorrentsArray().size();
		if (torrentsCount < 3) {
			action = "Less than 3 torrents in Downloads";
		} else {
			action = "3 and more torrents in Downloads";
		}
		analyticsManager.track("Session", action, String.valueOf(torrentsCount));
	}

	/**
	 * For file URIs, HTML opens in a browser tab, a torrent is accepted only if the file exists,
	 * and other file types fall through; any scheme other than file, content, http or https is
	 * ignored.
	 */
	private void processIntentViewAction(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null) {
			Logger.i("mg", "Intent provides no data");
			return;
		}
		Bundle extras = intent.getExtras();

		String path = null;
		String fileName = null;
		String contentType = intent.getType();
		String scheme = uri.getScheme();
		String dataString = uri.toString();
		if ("file".equals(scheme)) {
			if (WebUtils.isHtml(contentType)) {
				// open html file url in the browser
				TopAppSectionManager.openUrlInNewOrCurrentTab(this, dataString);
				return;

			} else if (WebUtils.isTorrent(dataString, contentType)) {
				// the torrent file must exist
				File torrentFile = new File(uri.getPath());
				if (!torrentFile.exists()) {
					Logger.i("mg", "Cannot queue torrent, file does not exist: " +
							torrentFile.getAbsolutePath());
					return;
				}
			}
		} else if (!"content".equals(scheme) &&
				!"http".equals(scheme) && !"https".equals(scheme)) {
			// do not process unknown schemes
			return;
		}

		// Covers HTML served over content, http or https, which opens in a browser tab instead of
		// being downloaded.
		if (WebUtils.isHtml(contentType)) {
			TopAppSectionManager.openUrlInNewOrCurrentTab(this, dataString);
			return;
		}

		boolean isTorrent = false;
		// Links with the mdm_referrer extra open in a browser tab only when
		// InstallSources.instance.matches accepts the URI string, and they never reach the
		// download path.
		if (extras != null && extras.getBoolean("mdm_referrer")) {
			// for other's MDM support
			if (InstallSources.instance.matches(dataString)) {
				showBrowserTab(dataString);
			}
			return;

		} else if("installer.example".equals(uri.getHost())) {
			// for our apk install referrers
			if (!"/fdm".equals(uri.getPath())) {
				return;
			}
			dataString = null;
			try {
				String data = uri.getQueryParameter("data");
				if (data != null) {
					JSONObject jsonObject = InstallParamDecoder.parse(data);
					if (jsonObject != null && jsonObject.has("url")) {
						dataString = jsonObject.getString("url");
						fileName = jsonObject.getString("product_file_Name");
					} else {
						dataString = null;
						fileName = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (extras != null) {
				fileName = extras.getString("fileName");
			}
			// Other links take an optional file name from the extras, and torrent detection
			// decides which section is shown.
			isTorrent = WebUtils.isTorrent(dataString, contentType);
		}

		if (isTorrent) {
			showTorrentsSection();
		} else {
			showActiveDownloadsSection();
		}

		// Content URIs are resolved to a file path, and a failure leaves the path null; other
		// schemes use the link string as is.
		if ("content".equals(scheme)) {
			if (dataString != null) {
				try {
					path = FileUtils.getPath(this, uri);
				} catch (Exception e) {
					DebugLog.trace(e);
				}
			}
		} else {
			path = dataString;
		}

		// A LinkProcessor is created only for a non-null path; with a null path the section chosen
		// above is still shown.
		if (path != null) {
			new LinkProcessor(path, fileName, contentType).process(this);
		}
	}

	private void removeListeners() {
		DownloadFacade.removeDownloadListener(getClass().getName());
	}

	private void setupMobileSdk() {
		// init mobile sdk's here
	}

	/**
	 * Catches any Throwable so a failed unbind during pause or destroy is only logged and the
	 * lifecycle continues.
	 */
	private void unbindFromDownloadService() {
		try {
			doUnbindService();
        } catch (Throwable e) {
			Logger.e("mg", "Failed to unbind from the download service", e);
		}
	}

	/**
	 * Both callbacks only log; no binder from the service is kept.
	 */
	final class DownloadServiceConnection implements ServiceConnection {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			Logger.i("mg", "Bound to the download service");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			Logger.i("mg", "Unbound from the download service");
		}
	}
}
