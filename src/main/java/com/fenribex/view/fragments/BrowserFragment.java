/*
 * Runs one browser tab that shows either a WebView or a list of recently visited sites, and
 * answers the BrowserTab calls for navigation, reload, favorites, titles, icons and screenshots.
 * URLs arrive through open/initInstance, the toolbar or a context menu and pass through load,
 * which turns plain text into a search query. WebView callbacks reach BrowserFragmentController,
 * which writes back the shared fields currentPageUrl, lastLoadedUrl, urlMap, clearHistoryOnLoad
 * and fileChooserCallback. Each finished page is recorded in the web history on a worker thread,
 * and a ScreenShotRunner thread waits for the web view to be marked ready, then posts screenshot
 * work to the UI thread. Views are built once in onCreateView and reused, so most methods assume
 * webView and recentSitesList exist.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.core.WebHistory;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.history.WebHistoryListener;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.image.screenshot.WebViewScreenShotMaker;
import com.fenribex.link.LinkProcessor;
import com.fenribex.util.BitmapUtils;
import com.fenribex.util.Logger;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;
import com.fenribex.util.WebUtils;
import com.fenribex.view.adapters.RecentSitesAdapter;
import com.fenribex.view.toolbar.BrowserToolbar;
import com.fenribex.common.view.toolbar.adapter.BrowserToolbarAdapter;
import com.fenribex.web.CurrentUrlHandler;
import com.fenribex.web.MainWebView;
import com.fenribex.web.WebClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BrowserFragment extends BaseFragment implements BrowserTab {

    /**
     * Started in onCreateView and stopped and dropped in onDetach, so each time the view is
     * created after a detach a new screenshot thread is started.
     */
    private ScreenShotRunner screenShotRunner;
    /**
     * Rebuilt in onAttach only when the activity changes, so it survives view recreation under the
     * same activity.
     */
    private BrowserToolbar toolbar;
    /**
     * Holds titles and favicons per URL, filled by the controller's titleReceived and
     * iconReceived, and read by the favorites, title and icon getters.
     */
    CurrentUrlHandler currentUrlHandler = new CurrentUrlHandler();
    // Maps a loading URL to the page it was requested from
    LruCache urlMap = new LruCache(3);
    /**
     * Set only by updateAddressBar and returned through canReload and canStop.
     */
    private boolean canReload;
    private boolean canStop;
    /**
     * URL of the page that last started loading, set by the controller's pageStarted.
     */
    String currentPageUrl;
    /**
     * URL of the page that last finished loading; getCurrentUrl falls back to it when given null.
     */
    String lastLoadedUrl;
    /**
     * Set after a restore so the restored page is not counted as a new visit; load and
     * showHistoryThumbnails clear it.
     */
    private boolean skipVisitRecording;
    long lastPageLoadTime;
    /**
     * URL passed to the last reload, so stopLoading can keep the swipe indicator spinning while
     * that page loads.
     */
    private String reloadUrl;
    /**
     * URL to open once the view exists; onCreateView loads it on a fresh start.
     */
    private String pendingUrl;
    /**
     * Read and cleared by the controller's pageLoaded, which then clears the WebView history.
     */
    boolean clearHistoryOnLoad;
    /**
     * Answered once in onActivityResult with request code 1, then cleared.
     */
    ValueCallback fileChooserCallback;

    View rootView;
    SwipeRefreshLayout swipeRefresh;
    ListView recentSitesList;
    MainWebView webView;
    /**
     * Receives the link details requested in onContextItemSelected.
     */
    private Handler linkHandler = new WebViewLinkHandler(this);

    /**
     * Every instance registers under the class name and its own identity hash as its id, and
     * removeListeners removes by that same id. The adapter refresh is posted to the root view so
     * it runs on the UI thread, whichever thread reports the change.
     */
    private void addListeners() {
        WebHistoryManager.INSTANCE.addHistoryListener(new WebHistoryListener() {
            @Override
            public String getId() {
                return BrowserFragment.class.getName() + System.identityHashCode(BrowserFragment.this);
            }

            @Override
            public void historyChanged() {
                if (rootView != null) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshRecentSites();
                        }
                    });
                }
            }

            @Override
            public void historyElementUpdated(WebHistory webHistory) {
                if (rootView != null) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshRecentSites();
                        }
                    });
                }
            }
        });
    }

    /**
     * With null, falls back to the last loaded URL, which may itself be null; otherwise the given
     * URL is returned.
     */
    private String getCurrentUrl(String url) {
        if (url == null) {
            url = lastLoadedUrl;
        } else {
            if (url.equals(this.currentPageUrl)) {
                url = this.currentPageUrl;
            }
        }
        return url;
    }

    /**
     * Returns null before any view exists; with only one of the two views present that one counts,
     * and with both, the browser counts as shown only while the list is GONE.
     */
    private CurrentView getCurrentView() {
        if (recentSitesList == null && webView == null) return null;
        if (recentSitesList == null) return CurrentView.BROWSER;
        if (webView == null) return CurrentView.HISTORY_THUMBNAILS;
        if (recentSitesList.getVisibility() == View.GONE) return CurrentView.BROWSER;
        return CurrentView.HISTORY_THUMBNAILS;
    }

    final boolean isCurrentViewBrowser() {
        return getCurrentView() == CurrentView.BROWSER;
    }

    private boolean isCurrentViewHistoryThumbnails() {
        return getCurrentView() == CurrentView.HISTORY_THUMBNAILS;
    }

    /**
     * Opening a URL from the recent-sites list clears the WebView history once it loads, so Back
     * does not return to pages of an earlier session.
     */
    private void load(String url) {
        boolean showHistory = isCurrentViewHistoryThumbnails();
        if (showHistory) pendingUrl = url;
        load(url, showHistory);
    }

    private void load(String url, boolean clearHistory) {
        if (url == null) return;

        // Switched before loading so the progress bar and WebView are visible while the page
        // starts.
        setCurrentView(CurrentView.BROWSER);

        if (WebUtils.isPossibleUrl(url)) {
            if (!WebUtils.isUrl(url)) {
                url = "http://" + url;
            }
        } else {
            url = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=" + Uri.encode(url);
        }

        this.clearHistoryOnLoad = clearHistory;
        // A new load is always recorded, even right after a restore set the skip flag.
        this.skipVisitRecording = false;
        webView.loadUrl(url);
    }

    final void openLink(String url, boolean newBrowserTab) {
        if (mainActivity == null) return;
        TopAppSectionsSupport currentMainActivity = mainActivity;
        if (newBrowserTab) {
            currentMainActivity.addNewBrowserTab(url, true);
        } else {
            currentMainActivity.showBrowserTab(url);
        }
    }

    private void removeListeners() {
        WebHistoryManager.INSTANCE.removeHistoryListener(BrowserFragment.class.getName() + System.identityHashCode(this));
    }

    final void saveLink(String url) {
        new LinkProcessor(url).skipConfirmation().forceSave().process(mainActivity);
    }

    /**
     * The requested URL and title are read here on the calling thread; the worker thread then
     * bumps the visit counter and passes the resulting entry to the web view for the screenshot
     * loop.
     */
    final void saveVisitedPage(String url) {
        if (!skipVisitRecording) {
            url = getCurrentUrl(url);
            if (url != null) {
                // The page this URL was reached from, or null if the pair is unknown or was
                // evicted.
                final String requestedUrl = (String) urlMap.get(url);
                final String customTitle = getCustomTitle();

                final String currentUrl = url;

                Utils.startThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("mg", "Saving to history: " + currentUrl + ", requested: " + (requestedUrl == null ? "" : requestedUrl));
                        final WebHistory webHistory = WebHistoryManager.INSTANCE.updateHistoryVisitCounter(currentUrl, requestedUrl, customTitle);
                        webView.readyForScreenShot(webHistory);
                    }
                });
            }
        }
    }

    /**
     * Needs both views to exist; each case does nothing when its view is already shown, so the
     * progress bar is toggled only on a real switch.
     */
    private void setCurrentView(CurrentView currentView) {
        switch (currentView) {
            case BROWSER:
                if (webView.getVisibility() == View.GONE) {
                    if (mainActivity != null) {
                        mainActivity.getToolbar().showProgressBar(true);
                    }
                    recentSitesList.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                break;

            case HISTORY_THUMBNAILS:
                if (recentSitesList.getVisibility() == View.GONE) {
                    if (mainActivity != null) {
                        mainActivity.getToolbar().showProgressBar(false);
                    }
                    webView.setVisibility(View.GONE);
                    recentSitesList.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The list wraps the adapter in a HeaderViewListAdapter, as it has header and footer views; the
     * adapter re-reads the recent sites when notified.
     */
    private void refreshRecentSites() {
        if (recentSitesList.getAdapter() instanceof HeaderViewListAdapter) {
            ((RecentSitesAdapter) ((HeaderViewListAdapter) recentSitesList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Resets the per-page state so the next load starts fresh and the address bar shows an empty
     * address.
     */
    private void showHistoryThumbnails() {
        setCurrentView(CurrentView.HISTORY_THUMBNAILS);
        // Shows the visits made since the list was last read.
        refreshRecentSites();
        this.currentPageUrl = null;
        this.lastLoadedUrl = null;
        this.clearHistoryOnLoad = false;
        this.skipVisitRecording = false;
        this.pendingUrl = null;
        updateAddressBar("", false, false);
    }

    /**
     * Null always stops the swipe indicator; a URL keeps it when it is the reload URL or was
     * reached from it, e.g. after reload of "a", a start of "b" with urlMap b→a keeps the
     * indicator spinning.
     */
    final void stopLoading(String url) {
        boolean shouldStop = true;
        if (url != null) {
            if (url.equals(reloadUrl)) {
                shouldStop = false;
            } else {
                String request = (String) urlMap.get(url);
                if (request != null && request.equals(reloadUrl)) {
                    shouldStop = false;
                }
            }
        }
        if (shouldStop) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * The flags are stored before syncState, so any query of canStop or canReload during it sees
     * the new values.
     */
    final void updateAddressBar(String url, boolean canStop, boolean canReload) {
        url = getCurrentUrl(url);
        if (url == null) {
            url = "";
        }
        this.canStop = canStop;
        this.canReload = canReload;
        toolbar.setAddress(url);
        toolbar.syncState();
        Logger.i("mg", "updateAddressBar('" + url + "')");
    }

    /**
     * The title and icon come from what the WebView already reported for this URL and may be null;
     * the toast shows the added or already-exists message depending on the result of
     * addFavoriteSite.
     */
    @Override
    public void addToFavorites() {
        String url = webView.getUrl();
        if (url != null && WebUtils.isUrl(url)) {
            String title = currentUrlHandler.getTitle(url);
            Bitmap favIcon = currentUrlHandler.getFavIcon(url);
            if (FavoriteSitesManager.instance.addFavoriteSite(url, Utils.getDomainFromUrl(url), title, favIcon)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_favorite_site_added), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_favorite_site_exists), Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.i("mg", "Cannot add to favorites, no url");
        }
    }

    /**
     * The toolbar gets the first chance to consume Back; only if it declines does WebView history
     * or the switch to the recent-sites list apply.
     */
    @Override
    public boolean back() {
        return toolbar != null && toolbar.back() || goBackward();
    }

    @Override
    public boolean canAddToFavorites() {
        if (isCurrentViewHistoryThumbnails()) return false;
        if (webView == null) return false;
        String url = webView.getUrl();
        return url != null && WebUtils.isUrl(url);
    }

    /**
     * True whenever the browser is shown, because goBackward can then fall back to the
     * recent-sites list.
     */
    @Override
    public boolean canGoBackward() {
        return isCurrentViewBrowser() || webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    /**
     * Needs both the flag from the last address bar update and a non-empty last loaded URL.
     */
    @Override
    public boolean canReload() {
        return canReload && !TextUtils.isEmpty(getCurrentUrl(null));
    }

    @Override
    public boolean canStop() {
        return canStop;
    }

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    @Override
    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    @Override
    public boolean containsWebView() {
        return true;
    }

    @Override
    public Bitmap getCustomIcon() {
        if (isCurrentViewHistoryThumbnails()) return null;
        if (webView == null) return null;
        String url = webView.getUrl();
        if (url != null && WebUtils.isUrl(url)) {
            return currentUrlHandler.getFavIcon(url);
        }
        return null;
    }

    /**
     * Built from the tab number, so tabs 1 and 2 get different tags.
     */
    @Override
    public String getCustomTag() {
        return getClass().getName() + getTabNumber();
    }

    /**
     * Returns an empty string while the list is shown, null without a WebView, and otherwise the
     * page title, falling back to the URL when the title is missing or empty.
     */
    @Override
    public String getCustomTitle() {
        if (isCurrentViewHistoryThumbnails()) return "";
        if (webView == null) return null;
        String url = webView.getUrl();
        if (url != null && WebUtils.isUrl(url)) {
            String title = currentUrlHandler.getTitle(url);
            return title != null && !title.isEmpty() ? title : url;
        }
        return "";
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_browser);
    }

    /**
     * Captures only a laid-out browser view; the capture time is stored for
     * getScreenShotTimestamp, and running out of memory yields null.
     */
    @Override
    public Bitmap getScreenShot(int width, int height) {
        if (isCurrentViewBrowser() && webView != null) {
            if (webView.getWidth() > 0 && webView.getHeight() > 0) {
                try {
                    lastPageLoadTime = System.currentTimeMillis();
                    return BitmapUtils.loadBitmapFromView(webView, width, height);
                } catch (OutOfMemoryError e) {
                    Logger.e("mg", e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public String getScreenShotTimestamp() {
        return Long.toString(lastPageLoadTime);
    }

    /**
     * Requires arguments set through initialize; setTabNumber writes the same key.
     */
    @Override
    public int getTabNumber() {
        return getArguments().getInt("BrowserFragment.ARG_TAB_NUMBER");
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public String getUrl() {
        return getCurrentUrl(null);
    }

    /**
     * Steps back in WebView history first; with none left, the browser view gives way to the
     * recent-sites list, and only when that list is already shown does it return false.
     */
    @Override
    public boolean goBackward() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (isCurrentViewBrowser()) {
                showHistoryThumbnails();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean goForward() {
        if (webView.canGoForward()) {
            // Going forward from the recent-sites list brings the WebView back into view first.
            if (isCurrentViewHistoryThumbnails()) {
                setCurrentView(CurrentView.BROWSER);
            }
            webView.goForward();
            return true;
        }
        return false;
    }

    @Override
    public boolean hasProgressBar() {
        return true;
    }

    public void init(String url) {
        this.pendingUrl = url;
    }

    /**
     * The START_PAGE marker shows the recent-sites list with an empty history and asks for
     * suggestions; a real URL is loaded at once or deferred until the view exists; null asks for
     * suggestions only when nothing has been loaded.
     */
    public void initInstance(String url) {
        if ("BrowserFragment.START_PAGE".equals(url)) {
            if (isCurrentViewBrowser()) {
                showHistoryThumbnails();
                webView.clearHistory();
            }
            getArguments().putBoolean("showSuggestions", true);
        } else if (url != null) {
            if (webView == null) {
                init(url);
            } else {
                load(url);
            }
        } else if (webView == null || getUrl() == null) {
            getArguments().putBoolean("showSuggestions", true);
        }
    }

    @Override
    public void initialize(Bundle bundle) {
        // Marks the section number and makes the bundle the fragment's arguments, which
        // getTabNumber and initInstance rely on.
        bundle.putInt("BaseFragment.ARG_SECTION_NUMBER", 1);
        setArguments(bundle);
    }

    @Override
    public boolean isBannerEnabled() {
        return false;
    }

    /**
     * Clears history after loading when chosen from the recent-sites list, without setting
     * pendingUrl.
     */
    public void load(WebHistory wh) {
        load(wh.getUrl(), isCurrentViewHistoryThumbnails());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 comes from the controller's file chooser; a cancelled or empty result
        // passes null to the callback.
        if (requestCode == 1) {
            if (fileChooserCallback == null) return;
            Uri fileUri = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                fileUri = intent.getData();
            }
            fileChooserCallback.onReceiveValue(fileUri);
            fileChooserCallback = null;
        }
        // Request code 2 comes from startVoiceInput; the first recognized phrase is handed to the
        // toolbar as an address.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> suggestedWords = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (suggestedWords != null && !suggestedWords.isEmpty()) {
                    BrowserToolbar toolbar = (BrowserToolbar) getToolbar();
                    toolbar.onAddress(suggestedWords.get(0));
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (toolbar == null || toolbar.getContext() != activity) {
            toolbar = new BrowserToolbar(activity, this, new BrowserToolbarAdapter(activity, this));
        }

        // Paired with removeListeners in onDetach, which removes by the same id.
        addListeners();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cm_copy_link:
            case R.id.cm_open_link:
            case R.id.cm_open_link_in_new_tab:
            case R.id.cm_save_link:
                // arg1 carries the chosen item id; the WebView fills the message data with url,
                // title and src keys before sending it to linkHandler.
                Message msg = linkHandler.obtainMessage(100, item.getItemId(), 0);
                webView.requestFocusNodeHref(msg);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is offered only for links, plain or on an image, that have a target.
        if (!(view instanceof WebView)) return;
        final WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return;
        }
        if (result.getExtra() == null) {
            return;
        }
        switch (result.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:

                menu.setHeaderTitle(result.getExtra());

                int order = 1;

                menu.add(0, R.id.cm_open_link, order++, getString(R.string.cm_open_link));
                menu.add(0, R.id.cm_open_link_in_new_tab, order++, getString(R.string.cm_open_link_in_new_tab))
                        .setEnabled(mainActivity.canAddNewBrowserTab());
                menu.add(0, R.id.cm_copy_link, order++, getString(R.string.cm_copy_link));
                menu.add(0, R.id.cm_save_link, order++, getString(R.string.cm_save_link));

                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across recreations; on reuse it is first removed from its old
        // parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_browser, container, false);

            recentSitesList = (ListView) rootView.findViewById(R.id.recent_sites_list);
            // Header and footer views are added before setAdapter, which is why refreshRecentSites
            // finds the adapter wrapped in a HeaderViewListAdapter.
            UIUtils.addHeaderAndFooterViews(recentSitesList, 4);
            recentSitesList.setAdapter(new RecentSitesAdapter(inflater.getContext(), mainActivity, this));

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.web_view_container);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    BrowserFragment.this.reload();
                }
            });

            swipeRefresh.setColorSchemeColors(getPrimaryColor());


            webView = (MainWebView) rootView.findViewById(R.id.webPage);
            registerForContextMenu(webView);

            WebClient.initializeWebView(webView, mainActivity, new BrowserFragmentController(this));

            // A restored fragment gets its page back from restoreState instead of loading
            // pendingUrl.
            if (savedInstanceState == null) {
                load(pendingUrl);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        if (screenShotRunner == null) {
            screenShotRunner = new ScreenShotRunner(webView);
            screenShotRunner.setRunning(true);

            Thread thread = new Thread(screenShotRunner, "WebViewScreenShotMaker");
            thread.start();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
        if (screenShotRunner != null) {
            // Setting the flag to false also wakes the waiting thread so it can leave its loop.
            screenShotRunner.setRunning(false);
            screenShotRunner = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void open(String url) {
        initInstance(url);
    }

    @Override
    public void reload() {
        // Stored so stopLoading keeps the swipe indicator spinning while this URL and pages
        // reached from it load.
        reloadUrl = getCurrentUrl(null);
        webView.loadUrl(reloadUrl);
    }

    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        if (bundle.containsKey("CurrentView")) {
            // The stored ordinal is turned back into the enum, then the WebView restores its own
            // state only when the browser was shown.
            CurrentView currentView = CurrentView.values()[bundle.getInt("CurrentView")];
            setCurrentView(currentView);
            if (currentView == CurrentView.BROWSER) {
                webView.restoreState(bundle);
                skipVisitRecording = true;
            }
        }
    }

    @Override
    protected void saveState(Bundle bundle) {
        CurrentView currentView = getCurrentView();
        if (currentView != null) {
            // With no views yet, no view is stored and restoreState leaves the current view as it
            // is.
            bundle.putInt("CurrentView", currentView.ordinal());
        }
        if (webView != null) {
            webView.saveState(bundle);
        }
    }

    @Override
    public void setTabNumber(int tabNumber) {
        getArguments().putInt("BrowserFragment.ARG_TAB_NUMBER", tabNumber);
    }

    @Override
    public void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        try {
            // When no speech recognizer is installed, nothing happens.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void stop() {
        // Null makes the address bar show the last loaded URL.
        updateAddressBar(null, true, false);
        webView.stopLoading();
    }

    /**
     * Which of the two views a browser tab shows. The ordinal is kept in saved state, so the order
     * must not change.
     */
    enum CurrentView {
        BROWSER,
        HISTORY_THUMBNAILS
    }

    /**
     * Holds the fragment weakly so a pending link message does not keep a destroyed fragment
     * alive.
     */
    static class WebViewLinkHandler extends Handler {
        private WeakReference<BrowserFragment> fragmentRef;

        WebViewLinkHandler(BrowserFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 100) {
                if (fragment.isVisible()) {
                    String url = (String) msg.getData().get("url");
                    String title = (String) msg.getData().get("title");
                    String src = (String) msg.getData().get("src");
                    if (TextUtils.isEmpty(url)) {
                        url = src;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        switch (msg.arg1) {
                            case R.id.cm_copy_link:
                                fragment.copyToClipboard(fragment.getContext(), title, url, true);
                                return;
                            case R.id.cm_open_link:
                                fragment.openLink(url, false);
                                return;
                            case R.id.cm_open_link_in_new_tab:
                                fragment.openLink(url, true);
                                return;
                            case R.id.cm_save_link:
                                fragment.saveLink(url);
                                return;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Background loop that waits on the ready-flag object of the web view, which serves as lock,
     * flag and monitor, and posts screenshot work to the UI thread for the entry the view reports.
     */
    static class ScreenShotRunner implements Runnable {
        private final WeakReference<MainWebView> viewRef;
        private volatile boolean running = false;

        ScreenShotRunner(MainWebView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            Looper.prepare();

            // The view is read once; if it is already collected, the loop never runs.
            final MainWebView view = this.viewRef.get();
            Logger.i("mg", "ScreenShotRunner thread is starting");
            while (this.running && view != null) {
                boolean ready = false;
                // Reading and clearing the flag under one lock means each signal causes one
                // screenshot pass.
                synchronized (view.getReadyForScreenShot()) {
                    ready = view.getReadyForScreenShot().value;
                    view.getReadyForScreenShot().value = false;
                }
                if (ready) {
                    final WebHistory wh = view.getWebHistory();
                    if (wh != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                WebViewScreenShotMaker.instance.makeScreenShots(view, wh);
                            }
                        });
                    }
                } else {
                    synchronized (view.getReadyForScreenShot()) {
                        try {
                            // Rechecked under the lock, so a signal or stop given since the check above
                            // is not missed.
                            while (this.running && !view.getReadyForScreenShot().value) {
                                view.getReadyForScreenShot().wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            Logger.i("mg", "ScreenShotRunner thread has finished");
        }

        /**
         * running is volatile, so the loop sees the change without the lock; notifyAll wakes a
         * waiting loop so a stop is seen promptly.
         */
        public void setRunning(boolean running) {
            this.running = running;
            MainWebView view = this.viewRef.get();
            if (view != null) {
                synchronized (view.getReadyForScreenShot()) {
                    view.getReadyForScreenShot().notifyAll();
                }
            }
        }
    }
}
