/*
 * Runs the tablet main screen, with search results in the left frame and the watchlist in the
 * right frame, and sets how much space each pane gets through layout weights. Searches start from
 * typed keywords, from a search query passed in the launch intent, or from a barcode scan, and all
 * of them are cleaned up in startSearch before they go to SearchManager. The receivers for search
 * history, search and watchlist messages are built in onCreate and attached to their managers only
 * between onResume and onPause, and each message is passed on to both fragments. Fragments report
 * back through onFragmentInteraction, which drives one shared progress dialog and refreshes the
 * lists. A search query from the intent is stored in onCreate and started in onResume, after the
 * receivers are attached, so its results have somewhere to go.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.app.ProgressDialog;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchHistoryManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.ui.universal.BaseActivity;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

public class TabletMainActivity extends BaseActivity implements TabletBaseFragment.OnFragmentInteractionListener,
                                                                SearchHistoryManagerMessageReceiver.Receiver,
                                                                SearchManagerMessageReceiver.Receiver,
                                                                WatchlistManagerMessageReceiver.Receiver {
    /**
     * Set in onCreateOptionsMenu and null before it, so getSearchView and refreshFragmentMenuTabs
     * check it and do nothing until the menu exists.
     */
    private Menu mMenu;

    private TabletSearchresultsFragment mFragmentSearchresults;
    private TabletWatchlistFragment mFragmentWatchlist;

    private ProgressDialog mProgress;

    private Toolbar mToolbar;

    private SearchHistoryManagerMessageReceiver mSearchHistoryManagerMessageReceiver;
    private SearchManagerMessageReceiver mSearchManagerMessageReceiver;
    private WatchlistManagerMessageReceiver mWatchlistManagerMessageReceiver;

    /**
     * Holds a search from the launch intent until onResume; the flag is cleared before the search
     * starts, so later resumes don't repeat it.
     */
    private boolean mShouldStartSearchOnResume;
    private SearchParams mSearchparams;

    /**
     * Request codes for startActivityForResult; onActivityResult gives its own handling only to
     * REQUEST_SHOW_SETTINGS with result code 103 and tries to read every other result as a barcode
     * scan.
     */
    private static final int REQUEST_SHOW_SETTINGS = 101;
    private static final int REQUEST_SHOW_EXTENDED_SEARCH_PARAMS = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet_main);
        // Zero resource ids turn off the enter and exit animations for this transition.
        overridePendingTransition(0, 0);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        // The text title is cleared because the toolbar shows the logo instead, set through
        // refreshLogo.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        //Load searchresults fragment
        mFragmentSearchresults = TabletSearchresultsFragment.newInstance();
        loadFragment(mFragmentSearchresults, R.id.content_frame_left);

        //Load watchlist fragment
        mFragmentWatchlist = TabletWatchlistFragment.newInstance();
        loadFragment(mFragmentWatchlist, R.id.content_frame_right);

        //Create message receivers to check update status of lists
        mSearchHistoryManagerMessageReceiver = new SearchHistoryManagerMessageReceiver(new Handler());
        mSearchHistoryManagerMessageReceiver.setReceiver(this);

        mSearchManagerMessageReceiver = new SearchManagerMessageReceiver(new Handler());
        mSearchManagerMessageReceiver.setReceiver(this);

        mWatchlistManagerMessageReceiver = new WatchlistManagerMessageReceiver(new Handler());
        mWatchlistManagerMessageReceiver.setReceiver(this);

        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog can't be cancelled until a searching or updating message in
        // onFragmentInteraction sets a cancel listener.
        mProgress.setCancelable(false);

        mShouldStartSearchOnResume = false;
        mSearchparams = null;

        //Immediately start the search after onResume if search query was passed on from intent
        Bundle extras = getIntent().getExtras();
        // Only on a fresh start: when the activity is recreated, for example after rotation,
        // savedInstanceState is non-null and the query is not run again.
        if (savedInstanceState == null && extras != null && extras.containsKey(android.app.SearchManager.QUERY)) {
            String textSearch = extras.getString(android.app.SearchManager.QUERY);

            // Returns the params of an earlier scan whose code equals the query text, or null if
            // there is none.
            SearchParams sp = SearchHistoryManager.getInstance().getSearchParamsForAlreadyScannedBarcode(textSearch);
            if (sp != null) {
                //We know this barcode and have a scan history object with proper params.
                //Use this instead of the default params
                mSearchparams = sp;
                mShouldStartSearchOnResume = true;
            }
            else {
                //Build generic params from string
                SearchParams searchParams = new SearchParams();
                searchParams.searchType = SearchParams.SearchType.SearchTypeKeywords; //Defaults to Keywords
                searchParams.keywords = textSearch;
                searchParams.ebayUseLocalSearch = SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch();
                searchParams.ebayPostalCode = SettingsManager.getInstance().getSearchParamsPostalcode();

                mSearchparams = searchParams;
                mShouldStartSearchOnResume = true;
            }
        }

        //Catch event when view was finally laid out
        final ViewTreeObserver observer= getWindow().getDecorView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //Find the "search" menu button and get its current position on screen
                        View menuButton = findViewById(R.id.menu_item_show_search);
                        if (menuButton != null) {
                            int[] location = new int[2];
                            // location[0] is the x position of the show-search tab in the window,
                            // which is the width left of it that the logo could use.
                            menuButton.getLocationInWindow(location);

                            //Refresh logo to appear/disappear if there is enough space
                            refreshLogo(location[0]);
                        }

                        //Refresh size of containers to hold x products and to fill empty screen with correct products
                        mFragmentSearchresults.refreshContainerContentVisibility();
                        mFragmentWatchlist.refreshContainerContentVisibility();
                    }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These three registrations match the removals in onPause; a manager message sent while
        // the activity is paused reaches no receiver.
        SearchHistoryManager.getInstance().addSearchHistoryManagerMessageReceiver(mSearchHistoryManagerMessageReceiver);
        SearchManager.getInstance().addSearchManagerMessageReceiver(mSearchManagerMessageReceiver);
        WatchlistManager.getInstance().addWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);

        //Apply the saved split view state
        changeSplitView(SettingsManager.getInstance().getTabletSplitViewType());

        // A search or update that finished while paused sent its message to nobody.
        if (!SearchManager.getInstance().getIsSearching() && !SearchManager.getInstance().getIsOnlineUpdating()) {
            mProgress.dismiss();
        }

        if (mShouldStartSearchOnResume) {
            // Cleared before the call, so that a search that fails validation in startSearch is
            // not tried again on the next resume.
            mShouldStartSearchOnResume = false;
            startSearch(mSearchparams);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SearchHistoryManager.getInstance().removeSearchHistoryManagerMessageReceiver(mSearchHistoryManagerMessageReceiver);
        SearchManager.getInstance().removeSearchManagerMessageReceiver(mSearchManagerMessageReceiver);
        WatchlistManager.getInstance().removeWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;

        getMenuInflater().inflate(R.menu.menu_tablet, menu);

        SearchView searchView = getSearchView();
        if (searchView != null) {
            //Do custom initialization of search view
            android.app.SearchManager searchManager = (android.app.SearchManager)getSystemService(this.SEARCH_SERVICE);
            ComponentName componentName = getComponentName();
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
            searchView.setSearchableInfo(searchableInfo);
            searchView.setIconifiedByDefault(false); //Expanded by default
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // The view's own submit button is off; the separate menu_item_search_submit item reads
            // the query and starts the search.
            searchView.setSubmitButtonEnabled(false);
            searchView.setQueryHint(getString(R.string.txt_search_hint));
            searchView.setBackgroundColor(Color.BLACK); //Background of suggestion section

            //Don't use native search view suggestions below Lollipop
            if (Utils.isAtLeastAPILevelLollipop() == false)
                searchView.setSuggestionsAdapter(null);

            // Fills the search field with the last keywords or scanned code from the search
            // history.
            refreshSearchViewQueryText();
        }

        //Set tab style of fragment buttons
        Utils.UITabletSplitViewVisibleType splitViewType = SettingsManager.getInstance().getTabletSplitViewType();
        refreshFragmentMenuTabs(splitViewType);

        //Show logo on toolbar
        refreshLogo(-1);

        //Hide scan button if camera is not available
        MenuItem miScan = mMenu.findItem(R.id.menu_item_scan);
        if (miScan != null) {
            // The scan item is hidden on devices that report no camera.
            miScan.setVisible(Utils.isCameraAvailable(this));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the item was handled here; any unknown item is passed to super, whose result
        // is returned instead.
        boolean retval = true;

        if (item.getItemId() == R.id.menu_item_settings) {
            Intent i = new Intent(TabletMainActivity.this, TabletSettingsActivity.class);
            startActivityForResult(i, REQUEST_SHOW_SETTINGS);
        }
        else if (item.getItemId() == R.id.menu_item_show_search) {
            // Tabs cycle toward one side: show-search turns Both into search results enlarged, and
            // turns watchlist enlarged into Both; when search results are already enlarged it does
            // nothing, and refreshFragmentMenuTabs has disabled that item.
            if (SettingsManager.getInstance().getTabletSplitViewType() == Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeBoth) {
                changeSplitView(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeSearchresults);
            }
            else if (SettingsManager.getInstance().getTabletSplitViewType() == Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeWatchlist) {
                changeSplitView(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeBoth);
            }
        }
        else if (item.getItemId() == R.id.menu_item_show_watchlist) {
            if (SettingsManager.getInstance().getTabletSplitViewType() == Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeBoth) {
                changeSplitView(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeWatchlist);
            }
            else if (SettingsManager.getInstance().getTabletSplitViewType() == Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeSearchresults) {
                changeSplitView(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeBoth);
            }
        }
            else if (item.getItemId() == R.id.menu_item_scan) {
            //Show camera & barcode scanner
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            // Scans open TabletScanActivity as the capture screen and accept only product code
            // formats; the result comes back through onActivityResult.
            scanIntegrator.setCaptureActivity(TabletScanActivity.class);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
            scanIntegrator.setBeepEnabled(false);
            scanIntegrator.initiateScan();
        }
        else if (item.getItemId() == R.id.menu_item_search_submit) {
            // Stays empty when there is no search view, and startSearch then shows the missing
            // keywords toast instead of searching.
            String strKeywords = "";
            SearchView searchView = getSearchView();
            if (searchView != null) {
                strKeywords = searchView.getQuery().toString();
            }

            SearchParams searchParams = new SearchParams();
            searchParams.searchType = SearchParams.SearchType.SearchTypeKeywords;
            searchParams.keywords = strKeywords;
            searchParams.ebayUseLocalSearch = SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch();
            searchParams.ebayPostalCode = SettingsManager.getInstance().getSearchParamsPostalcode();

            startSearch(searchParams);
        }
        else if (item.getItemId() == R.id.menu_item_extended_search_params) {
            Intent i = new Intent(TabletMainActivity.this, TabletSearchParamsActivity.class);
            startActivityForResult(i, REQUEST_SHOW_EXTENDED_SEARCH_PARAMS);
        }
        else {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }

    @Override
    public void onReceiveResult(SearchHistoryManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        // The history message goes to both fragments, and then the search suggestions and the
        // query text in the search view are refreshed to match the changed history.
        mFragmentSearchresults.onReceiveResult(messageReceiver, resultCode, resultData);
        mFragmentWatchlist.onReceiveResult(messageReceiver, resultCode, resultData);
        SearchHistoryManager.getInstance().refreshSearchSuggestions(this);
        refreshSearchViewQueryText();
    }

    @Override
    public void onReceiveResult(SearchManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        mFragmentSearchresults.onReceiveResult(messageReceiver, resultCode, resultData);
        mFragmentWatchlist.onReceiveResult(messageReceiver, resultCode, resultData);
        refreshSearchViewQueryText();
    }

    @Override
    public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        mFragmentSearchresults.onReceiveResult(messageReceiver, resultCode, resultData);
        mFragmentWatchlist.onReceiveResult(messageReceiver, resultCode, resultData);
    }

    /**
     * Returns null until the menu has been inflated, or if the menu has no search item; every
     * caller checks for that.
     */
    private SearchView getSearchView() {
        SearchView searchView = null;
        if (mMenu != null) {
            MenuItem miSearch = (MenuItem)mMenu.findItem(R.id.menu_item_search);
            if (miSearch != null) {
                searchView = (SearchView)MenuItemCompat.getActionView(miSearch);
            }
        }

        return searchView;
    }

    /**
     * Changes the weights, saves the mode, updates the tab states and resizes the containers, in
     * that order. With MATCH_PARENT sizes in a LinearLayout, the negative leftover space is shared
     * out by weight, so the side with the smaller weight gets more room. For example, weights 1
     * and 12 give the left frame 12/13 of the space and the right frame 1/13. In landscape, 18
     * leaves the minor pane 1/19.
     */
    private void changeSplitView(Utils.UITabletSplitViewVisibleType splitViewType) {
        //Change "fullscreen" weight depending on orientation
        int heavyWeight;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            heavyWeight = 12;
        }
        else {
            heavyWeight = 18;
        }

        //Left = Searchresults
        //Right = Watchlist
        switch (splitViewType) {
            case UITabletSplitViewVisibleTypeBoth:
                changeFragmentWeigths(1, 1);
                break;
            case UITabletSplitViewVisibleTypeSearchresults:
                changeFragmentWeigths(1, heavyWeight);
                break;
            case UITabletSplitViewVisibleTypeWatchlist:
                changeFragmentWeigths(heavyWeight, 1);
                break;
        }

        //Save setting and change tab style in top bar
        SettingsManager.getInstance().setTabletSplitViewType(splitViewType);
        refreshFragmentMenuTabs(splitViewType);

        //Refresh size of containers to hold x products and to fill/extend to empty screen with more products
        mFragmentSearchresults.refreshContainerVisibility();
        mFragmentWatchlist.refreshContainerVisibility();
    }

    /**
     * x is either -1, which always shows the logo, or the window x position in pixels of the
     * search tab. After conversion to dp the logo stays only if at least 300 dp are free: a result
     * of 450 dp keeps it, 250 dp removes it.
     */
    private void refreshLogo(int x) {
        if (x == -1) {
            //-1 is used to force redraw
            mToolbar.setLogo(R.drawable.logo_head_text_white);
        }
        else {
            //Check if there screen is wide enough to contain logo
            int pixelsLeft = x;
            int dpLeft = Utils.getDpFromPx(this, pixelsLeft);
            if (dpLeft >= 300) {
                mToolbar.setLogo(R.drawable.logo_head_text_white);
            }
            else {
                mToolbar.setLogo(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Settings returning code 103 only redraw both lists, for example after the large or small
        // item view has changed. Any other result is offered to IntentIntegrator, which returns
        // null when the request code is not its own.
        if (requestCode == REQUEST_SHOW_SETTINGS && resultCode == 103) {
            //Update searchresult and watchlist content so they display using correct type (large/small view)
            mFragmentSearchresults.refreshContainerContent();
            mFragmentWatchlist.refreshContainerContent();
        }
        else {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanningResult != null) {
                // getContents is null when the scan screen closed without a code, and then nothing
                // happens.
                if (scanningResult.getContents() != null) {
                    String message = String.format(getResources().getString(R.string.txt_barcode_format), scanningResult.getContents());
                    Toast toast = Toast.makeText(TabletMainActivity.this, message, Toast.LENGTH_LONG);
                    toast.show();

                    //Build params and perform search
                    SearchParams searchParams = new SearchParams();
                    searchParams.searchType = SearchParams.SearchType.SearchTypeScannedCode;
                    searchParams.scannedCode = scanningResult.getContents();
                    // The format name is changed to hyphen form, so "EAN_13" becomes "EAN-13".
                    searchParams.scannedCodeType = scanningResult.getFormatName().replaceAll("_", "-");
                    searchParams.ebayUseLocalSearch = SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch();
                    searchParams.ebayPostalCode = SettingsManager.getInstance().getSearchParamsPostalcode();

                    startSearch(searchParams);
                }
            }
        }
    }

    /**
     * The tab of the pane that is already enlarged is disabled, and in Both mode both tabs are
     * enabled; if either item is missing from the menu, neither is changed.
     */
    private void refreshFragmentMenuTabs(Utils.UITabletSplitViewVisibleType splitViewType) {
        if (mMenu != null) {
            MenuItem miSearch = (MenuItem)mMenu.findItem(R.id.menu_item_show_search);
            MenuItem miWatchlist = (MenuItem)mMenu.findItem(R.id.menu_item_show_watchlist);

            if (miSearch != null && miWatchlist != null) {
                miSearch.setEnabled(splitViewType != Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeSearchresults);
                miWatchlist.setEnabled(splitViewType != Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeWatchlist);
            }
        }
    }

    /**
     * Replaces the layout params of both frames with new MATCH_PARENT params that carry the given
     * weights; see changeSplitView for how the weights split the space.
     */
    private void changeFragmentWeigths(int letfSide, int rightSide) {
        FrameLayout flLeft = (FrameLayout)findViewById(R.id.content_frame_left);
        FrameLayout flRight = (FrameLayout)findViewById(R.id.content_frame_right);
        LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.MATCH_PARENT, letfSide);
        LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.MATCH_PARENT, rightSide);

        flLeft.setLayoutParams(lpLeft);
        flRight.setLayoutParams(lpRight);
    }

    /**
     * The search results fragment gets the click first and returns true if the view was one of its
     * own; only otherwise is the click passed to the watchlist.
     */
    public void onClick(View view) {
        boolean isSearchresult = mFragmentSearchresults.onClick(view);
        if (isSearchresult == false) {
            //Don't bother checking in watchlist results if it already was caught by searchresults
            mFragmentWatchlist.onClick(view);
        }
    }

    @Override
    public void onFragmentInteraction(int msgId, String msgContent) {
        switch (msgId) {
            case R.id.MSG_TABLET_SHOW_SEARCHRESULTS_AND_WATCHLIST:
                //User want to show both list
                changeSplitView(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeBoth);
                break;
            case R.id.MSG_TABLET_SHOW_PROGRESS_IS_SEARCHING: {
                //Cancelling the progress stops all searches
                mProgress.setCancelable(true);
                mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SearchManager.getInstance().stopAllSearches();
                    }
                });
                mProgress.show();
                break;
            }
            case R.id.MSG_TABLET_SHOW_PROGRESS_IS_UPDATING_WATCHLIST: {
                //Cancelling the progress stops all watchlist updates
                mProgress.setCancelable(true);
                mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        WatchlistManager.getInstance().stopAllOnlineUpdates();
                    }
                });
                mProgress.show();
                break;
            }
            case R.id.MSG_TABLET_HIDE_PROGRESS: {
                mProgress.dismiss();
                // Dismissed, then made non-cancelable again, so it can't be dismissed by back
                // while no operation is running.
                mProgress.setCancelable(false);
                break;
            }
            case R.id.MSG_TABLET_REFRESH_PROGRESS_CAPTION: {
                // Empty or null captions leave the message as it was. Because this case falls
                // through, every caption update also redraws the search results list.
                if (msgContent != null && !msgContent.isEmpty()) {
                    //Refresh caption with marketplace info
                    mProgress.setMessage(msgContent);
                }
                //Note: No break. It's intentional to drop through to next case
            }
            case R.id.MSG_TABLET_REFRESH_SEARCHRESULT_LIST:
                //Refresh searchresults list with new, modified content
                mFragmentSearchresults.refreshContainerContent();
                break;
            case R.id.MSG_TABLET_REFRESH_WATCHLIST_LIST:
                //Refresh watchlist list with new, modified content
                mFragmentWatchlist.refreshContainerContent();
                break;
        }
    }

    @Override
    public void onFragmentInteractionOpenItemURLWithTracker(String url, int marketplaceId) {
        this.openItemURLWithTracker(url, marketplaceId);
    }

    /**
     * Checks and normalises the params in place and then starts the search; a null argument does
     * nothing. Keywords: runs of whitespace become one space, the ends are trimmed and the text is
     * cut to 100 characters, so "  red   shoes " becomes "red shoes". Any other search type is
     * treated as a scanned code: non-digits are removed and the code is cut to 50 characters, so
     * "978-3 16" becomes "978316". If either ends up empty, a toast is shown and nothing is
     * searched.
     */
    private void startSearch(SearchParams searchParams) {
        if (searchParams != null) {
            if (searchParams.searchType == SearchParams.SearchType.SearchTypeKeywords) {
                searchParams.keywords = searchParams.keywords.replaceAll("\\s+", " ").trim(); //Turn duplicate whitespaces into one space

                //Enforce max length of searchquery
                if (searchParams.keywords.length() > 100) {
                    searchParams.keywords = searchParams.keywords.substring(0, 100);
                }

                if (searchParams.keywords.isEmpty()) {
                    Toast.makeText(this, R.string.txt_search_missing_keywords, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else {
                searchParams.scannedCode = searchParams.scannedCode.replaceAll("[^0-9]", " ");
                searchParams.scannedCode = searchParams.scannedCode.replaceAll("\\s+", "").trim(); //Remove whitespaces

                //Enforce max length of searchquery
                if (searchParams.scannedCode.length() > 50) {
                    searchParams.scannedCode = searchParams.scannedCode.substring(0, 50);
                }

                if (searchParams.scannedCode.isEmpty()) {
                    Toast.makeText(this, R.string.txt_search_missing_keywords, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (searchParams.ebayUseLocalSearch == true) {
                //Make sure a decent postalcode is set
                searchParams.ebayPostalCode = searchParams.ebayPostalCode.replaceAll("[^0-9a-zA-Z]", " ");
                searchParams.ebayPostalCode = searchParams.ebayPostalCode.replaceAll("\\s+", "").trim(); //Remove whitespaces

                //Enforce max length of postalcode
                if (searchParams.ebayPostalCode.length() > 10) {
                    searchParams.ebayPostalCode = searchParams.ebayPostalCode.substring(0, 10);
                }

                if (searchParams.ebayPostalCode.isEmpty()) {
                    Toast.makeText(this, R.string.txt_search_params_missing_postalcode, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Searches use the country currently selected in settings, and this activity is passed
            // as the context.
            SearchManager.getInstance().startSearch(searchParams, SettingsManager.getInstance().getSelectedCountryId(), this);
        }
    }

    private void refreshSearchViewQueryText() {
        String currentQuery;

        SearchView searchView = getSearchView();
        if (searchView != null) {
            // The search view shows the latest search from history, whether keywords or a scanned
            // code, and not the text the user typed.
            currentQuery = SearchHistoryManager.getInstance().getLastSearchKeywordsOrScannedCode();

            searchView.setQuery(currentQuery, false);
        }
    }
}
