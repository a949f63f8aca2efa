/*
 * Home screen for starting price searches: it shows the stored search history in a list, a search
 * view, a local-search checkbox and a postal-code field. Each entry point becomes a SearchParams
 * that startSearch cleans and hands to HandsetSearchresultsListActivity: a query in the launching
 * intent, the submit button, a history row or its context menu, or a barcode returned from
 * HandsetScanActivity. The checkbox and postal code are copied into SettingsManager as they
 * change, and new SearchParams read them back from there. A message receiver is registered with
 * SearchHistoryManager only between onResume and onPause, and its refresh messages re-render the
 * list, the logo and the search suggestions.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchHistoryItem;
import com.calvetro.pricepirates.android.search.SearchHistoryListViewAdapter;
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchHistoryManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.SearchParams;

/**
 * Implements the history manager's receiver interface so that onReceiveResult is called for
 * history changes while the receiver is registered.
 */
public class HandsetMainActivity extends HandsetBaseActivity implements SearchHistoryManagerMessageReceiver.Receiver {

    // -------------------------------------------------------------------------
    // Class members

    private SearchHistoryListViewAdapter mSearchHistoryListViewAdapter;
    /**
     * Created once in onCreate with a Handler bound to the UI thread's looper, because onCreate
     * runs on that thread; it is added to the manager in onResume and removed in onPause.
     */
    private SearchHistoryManagerMessageReceiver mSearchHistoryManagerMessageReceiver;
    /**
     * Shown only while the history holds fewer than five entries; see
     * refreshLogoImageViewVisibility.
     */
    private ImageView mLogoImageView;
    private ListView mSearchHistoryListView;

    // -------------------------------------------------------------------------
    // Activity overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mFrameLayout comes from the base activity. Every findViewById below depends on this
        // inflation, so it has to stay ahead of them.
        getLayoutInflater().inflate(R.layout.activity_handset_main, mFrameLayout);

        // Row positions are later used to index the list returned by getLstItems in onItemClick
        // and onContextItemSelected. The adapter's rows must therefore stay in the same order as
        // that list.
        mSearchHistoryListViewAdapter = new SearchHistoryListViewAdapter(this, R.layout.row_searchhistory, SearchHistoryManager.getInstance().getLstItems(), R.drawable.icon_chevron);
        mSearchHistoryListView = (ListView) findViewById(R.id.handsetSearchHistoryListView);
        mSearchHistoryListView.setAdapter(mSearchHistoryListViewAdapter);
        mSearchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The clicked position is mapped straight onto the manager's list rather than read
                // from the adapter.
                SearchHistoryItem item = SearchHistoryManager.getInstance().getLstItems().get(position);
                startSearch(item.searchParams);
            }
        });
        // registerForContextMenu makes the activity the view's context-menu listener. The next
        // call replaces it with a listener of its own, so the activity's onCreateContextMenu is
        // not used for this list. Item selections still arrive in onContextItemSelected.
        registerForContextMenu(mSearchHistoryListView);
        mSearchHistoryListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The three item ids are handled in onContextItemSelected, and the order values 0
                // to 2 fix the order in which they are displayed.
                if (view.getId() == R.id.handsetSearchHistoryListView) {
                    contextMenu.add(Menu.NONE, R.id.menu_item_search_history_option_start_search, 0, R.string.txt_search_history_option_start_search);
                    contextMenu.add(Menu.NONE, R.id.menu_item_search_history_option_edit, 1, R.string.txt_search_history_option_edit);
                    contextMenu.add(Menu.NONE, R.id.menu_item_search_history_option_remove, 2, R.string.txt_search_history_option_remove);
                }
            }
        });

        mSearchHistoryManagerMessageReceiver = new SearchHistoryManagerMessageReceiver(new Handler());
        mSearchHistoryManagerMessageReceiver.setReceiver(this);

        // A launching intent that carries SearchManager.QUERY, such as a query submitted through
        // the search view set up in initSearchView, starts a search at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SearchManager.QUERY)) {
                String textSearch = bundle.getString(SearchManager.QUERY);
                // If the manager returns stored params for this text, they are reused as they are.
                // Otherwise a keyword search is built from the text and the current local-search
                // settings.
                SearchParams sp = SearchHistoryManager.getInstance().getSearchParamsForAlreadyScannedBarcode(textSearch);
                if (sp != null) {
                    startSearch(sp);
                }
                else {
                    SearchParams searchParams = new SearchParams();
                    searchParams.searchType = SearchParams.SearchType.SearchTypeKeywords;
                    searchParams.keywords = textSearch;
                    searchParams.ebayUseLocalSearch = SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch();
                    searchParams.ebayPostalCode = SettingsManager.getInstance().getSearchParamsPostalcode();
                    startSearch(searchParams);
                }
            }
        }

        mLogoImageView = (ImageView) findViewById(R.id.handsetLogoImageView);
        // Also called from onResume and after history refreshes, because the logo depends on the
        // current history size.
        refreshLogoImageViewVisibility();

        initSearchView();

        // The checkbox and the postal-code field may be absent from the layout. Both are
        // null-checked and filled in from SettingsManager.
        CheckBox chkEbayLocalSearch = (CheckBox)findViewById(R.id.search_params_checkbox_ebay_local);
        if(chkEbayLocalSearch!=null){
            chkEbayLocalSearch.setChecked(SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch());
            // setButtonTintList exists only from API level 21, so older devices keep the default
            // tint.
            if(Utils.isAtLeastAPILevel21()) {
                chkEbayLocalSearch.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            }
        }

        EditText edtPostalcode = (EditText)findViewById(R.id.search_params_edittext_postalcode);
        if(edtPostalcode!=null){
            edtPostalcode.setText(SettingsManager.getInstance().getSearchParamsPostalcode());
            edtPostalcode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Every keystroke writes the full current text to SettingsManager. Searches
                    // built later from the settings therefore see the latest postal code without a
                    // separate save step.
                    SettingsManager.getInstance().setSearchParamsPostalcode(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;

        // acmi.position indexes the manager's list in the same way as the row click, so the same
        // ordering rule applies.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if (acmi != null) {
            SearchHistoryItem itemHistory = SearchHistoryManager.getInstance().getLstItems().get(acmi.position);
            if (itemHistory != null) {
                switch (item.getItemId()) {
                    case R.id.menu_item_search_history_option_start_search:
                        startSearch(itemHistory.searchParams);
                        handled = true;
                        break;
                    // Edit loads the entry into the controls without searching. The params go into
                    // the search view's tag. The query text depends on the search type. The
                    // local-search flag and postal code go into both the widgets and
                    // SettingsManager, so the next search built from settings uses them.
                    case R.id.menu_item_search_history_option_edit: {
                        SearchView searchView = getSearchView();
                        if (searchView != null) {
                            searchView.setTag(itemHistory.searchParams);
                            if (itemHistory.searchParams.searchType == SearchParams.SearchType.SearchTypeKeywords) {
                                searchView.setQuery(itemHistory.searchParams.keywords, false);
                            }
                            else if (itemHistory.searchParams.searchType == SearchParams.SearchType.SearchTypeScannedCode) {
                                searchView.setQuery(itemHistory.searchParams.scannedCode, false);
                            }
                            // The view is expanded if iconified so that the loaded text can be
                            // seen.
                            if (searchView.isIconified()) searchView.setIconified(false);
                        }
                        if (itemHistory.searchParams.ebayUseLocalSearch) {
                            CheckBox chkEbayLocalSearch = (CheckBox)findViewById(R.id.search_params_checkbox_ebay_local);
                            if (chkEbayLocalSearch != null) {
                                chkEbayLocalSearch.setChecked(true);
                            }
                            EditText edtPostalcode = (EditText)findViewById(R.id.search_params_edittext_postalcode);
                            if (edtPostalcode != null) {
                                edtPostalcode.setText(itemHistory.searchParams.ebayPostalCode);
                            }
                            SettingsManager.getInstance().setSearchParamsEbayUseLocalSearch(true);
                            SettingsManager.getInstance().setSearchParamsPostalcode(itemHistory.searchParams.ebayPostalCode);
                        }
                        else {
                            CheckBox chkEbayLocalSearch = (CheckBox)findViewById(R.id.search_params_checkbox_ebay_local);
                            if (chkEbayLocalSearch != null) {
                                chkEbayLocalSearch.setChecked(false);
                            }
                            SettingsManager.getInstance().setSearchParamsEbayUseLocalSearch(false);
                        }
                        handled = true;
                        break;
                    }
                    case R.id.menu_item_search_history_option_remove:
                        // The list is not redrawn here; it updates through onReceiveResult or the
                        // notifyDataSetChanged in the next onResume.
                        SearchHistoryManager.getInstance().removeSearchHistoryItem(itemHistory, this);
                        handled = true;
                        break;
                }
            }
        }

        // Returns false for item ids not handled above.
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the add in onResume, so the manager holds the receiver only while the
        // screen is in the foreground. Changes made while paused are picked up by the
        // notifyDataSetChanged in onResume.
        SearchHistoryManager.getInstance().removeSearchHistoryManagerMessageReceiver(mSearchHistoryManagerMessageReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
        SearchHistoryManager.getInstance().addSearchHistoryManagerMessageReceiver(mSearchHistoryManagerMessageReceiver);
        mSearchHistoryListViewAdapter.notifyDataSetChanged();
        refreshLogoImageViewVisibility();
    }

    @Override
    protected int getNavigationItemId() {
        // The same navigation id is returned by HandsetScanActivity.
        return 100;
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_search;
    }

    @Override
    protected boolean getToolbarLogoIsVisible() {
        return true;
    }

    private SearchView getSearchView() {
        return (SearchView) findViewById(R.id.search_params_searchview);
    }

    /**
     * Binds the search view to this activity's searchable configuration and keeps it expanded
     * without its own submit button. The separate submit button is handled in onClick.
     */
    private void initSearchView() {
        SearchView searchView = getSearchView();
        if (searchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            ComponentName componentName = getComponentName();
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
            searchView.setSearchableInfo(searchableInfo);
            searchView.setIconifiedByDefault(false);
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchView.setSubmitButtonEnabled(false);
            searchView.setQueryHint(getString(R.string.txt_search_hint));
            // Below Lollipop, any suggestions adapter installed by setSearchableInfo is removed,
            // so no suggestion dropdown appears there.
            if(!Utils.isAtLeastAPILevelLollipop()) {
                searchView.setSuggestionsAdapter(null);
            }
        }
    }

    @Override
    protected void onCreatedOptionsMenu() {
        if (mMenu != null) {
            // Only show the scan item if a camera is available.
            MenuItem miScan = mMenu.findItem(R.id.menu_item_scan);
            if (miScan != null) {
                miScan.setVisible(Utils.isCameraAvailable(this));
            }
        }
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem menuItem) {
        boolean handled = false;

        if (menuItem.getItemId() == R.id.menu_item_scan) {
            // This request code must match the one checked in onActivityResult, or scan results
            // are ignored.
            startActivityForResult(new Intent(this, HandsetScanActivity.class), 49374);
            handled = true;
        }

        return handled;
    }

    // -------------------------------------------------------------------------
    // SearchHistoryManagerMessageReceiver

    @Override
    public void onReceiveResult(SearchHistoryManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        // Only the refresh message is acted on. It redraws the list, scrolls it back to the top,
        // rechecks the logo threshold and rebuilds the search suggestions; other result codes are
        // ignored.
        switch (resultCode) {
            case R.id.MSG_SEARCH_HISTORY_MANAGER_SEARCH_HISTORY_REFRESHED:
                mSearchHistoryListViewAdapter.notifyDataSetChanged();
                mSearchHistoryListView.setSelectionAfterHeaderView();
                refreshLogoImageViewVisibility();
                SearchHistoryManager.getInstance().refreshSearchSuggestions(this);
                break;
        }
    }

    // -------------------------------------------------------------------------
    // Private methods

    private void startSearch(SearchParams searchParams) {
        // Cleans the params in place and refuses to search, showing a toast, when the relevant
        // field ends up empty. It puts the cleaned text into the search view and opens the results
        // activity. The object is changed in place, so a history item's params passed here are
        // changed as well. Null params do nothing.
        if (searchParams != null) {
            // Any type other than keywords is treated as a scanned code. Keyword examples: "  red
            // shoes " becomes "red shoes", a 150-character query keeps its first 100 characters,
            // and an all-blank query becomes empty and is rejected. Code example: "978-3 16"
            // becomes "978316", because non-digits turn into spaces and all whitespace is then
            // removed.
            if (searchParams.searchType == SearchParams.SearchType.SearchTypeKeywords) {
                // First check if the search keywords are still valid.
                // Replace excessive white spaces with single white spaces and trim the result.
                searchParams.keywords = searchParams.keywords.replaceAll("\\s+", " ").trim();
                // Don't use more than 100 characters for the search keywords.
                if (searchParams.keywords.length() > 100) searchParams.keywords = searchParams.keywords.substring(0, 100);
                // Don't let the user search if they haven't entered valid keywords.
                if (searchParams.keywords.isEmpty()) {
                    Toast.makeText(this, R.string.txt_search_missing_keywords, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Update the keywords shown in the search view.
                SearchView searchView = getSearchView();
                if (searchView != null) searchView.setQuery(searchParams.keywords, false);
            }
            else {
                // Replace any non-numeric character with blanks.
                searchParams.scannedCode = searchParams.scannedCode.replaceAll("[^0-9]", " ");
                // Remove white spaces and trim the result.
                searchParams.scannedCode = searchParams.scannedCode.replaceAll("\\s+", "").trim();
                // Don't use more than 50 characters for the code.
                if (searchParams.scannedCode.length() > 50) searchParams.scannedCode = searchParams.scannedCode.substring(0, 50);
                // Don't let the user search if they haven't entered valid numbers.
                if (searchParams.scannedCode.isEmpty()) {
                    Toast.makeText(this, R.string.txt_search_missing_keywords, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Update the scanned codes shown in the search view.
                SearchView searchView = getSearchView();
                if (searchView != null) searchView.setQuery(searchParams.scannedCode, false);
            }
            // Checked only when local search is on. Letters and digits are kept and everything
            // else is dropped: "ab1 2-cd" becomes "ab12cd", capped at 10 characters. An empty
            // result blocks the search even when the keywords or code were valid.
            if (searchParams.ebayUseLocalSearch) {
                searchParams.ebayPostalCode = searchParams.ebayPostalCode.replaceAll("[^0-9a-zA-Z]", " ");
                searchParams.ebayPostalCode = searchParams.ebayPostalCode.replaceAll("\\s+", "").trim();
                // Don't use more than 10 characters for the postal code.
                if (searchParams.ebayPostalCode.length() > 10) searchParams.ebayPostalCode = searchParams.ebayPostalCode.substring(0, 10);
                // Don't let the user search if they haven't entered a postal code.
                if (searchParams.ebayPostalCode.isEmpty()) {
                    Toast.makeText(this, R.string.txt_search_params_missing_postalcode, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent(this, HandsetSearchresultsListActivity.class);
            intent.putExtra("searchparams", searchParams);
            // Asks the search manager whether results exist for these params and the selected
            // country, passing 60 as the limit. The "action" extra then tells the results activity
            // either to show the old results or to start a new search.
            if(com.calvetro.pricepirates.android.search.SearchManager.getInstance().isSearchresultAvailable(searchParams, SettingsManager.getInstance().getSelectedCountryId(), 60)) {
                intent.putExtra("action", "show_old_results");
            }
            else {
                intent.putExtra("action", "start_new_search");
            }
            startActivity(intent);
        }
    }

    private void refreshLogoImageViewVisibility() {
        if (mLogoImageView != null) {
            // Example: with 4 history entries the logo is visible, and with 5 or more it is
            // hidden. INVISIBLE keeps its layout space, so the list does not shift.
            mLogoImageView.setVisibility(SearchHistoryManager.getInstance().getLstItems().size() < 5 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // -------------------------------------------------------------------------
    // Event handling methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the scan request code are handled, and a result without contents is
        // ignored.
        if (requestCode == 49374) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if((scanResult != null) && (scanResult.getContents() != null)) {
                // The toast shows the raw scanned contents; startSearch cleans the stored copy
                // afterwards.
                Toast toast = Toast.makeText(this, String.format(getResources().getString(R.string.txt_barcode_format), scanResult.getContents()), Toast.LENGTH_LONG);
                toast.show();
                SearchParams searchParams = new SearchParams();
                searchParams.searchType = SearchParams.SearchType.SearchTypeScannedCode;
                searchParams.scannedCode = scanResult.getContents();
                // Underscores in the format name become hyphens, so EAN_13 becomes EAN-13.
                searchParams.scannedCodeType = scanResult.getFormatName().replaceAll("_", "-");
                searchParams.ebayUseLocalSearch = SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch();
                searchParams.ebayPostalCode = SettingsManager.getInstance().getSearchParamsPostalcode();
                startSearch(searchParams);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Click handling

    public boolean onClick(View v) {
        boolean clickHandled = false;
        switch (v.getId()) {
            case R.id.search_params_submit_button: {
                SearchView searchView = getSearchView();
                if (searchView != null) {
                    SearchParams searchParams = new SearchParams();
                    searchParams.searchType = SearchParams.SearchType.SearchTypeKeywords;
                    // The submit button always builds a keyword search from the current query text
                    // and the settings' local-search values.
                    searchParams.keywords = searchView.getQuery().toString();
                    searchParams.ebayUseLocalSearch = SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch();
                    searchParams.ebayPostalCode = SettingsManager.getInstance().getSearchParamsPostalcode();
                    startSearch(searchParams);
                }
                clickHandled = true;
                break;
            }
            case R.id.search_params_checkbox_ebay_local: {
                CheckBox chkEbayLocal = (CheckBox)findViewById(R.id.search_params_checkbox_ebay_local);
                SettingsManager.getInstance().setSearchParamsEbayUseLocalSearch(chkEbayLocal.isChecked());
                clickHandled = true;
                break;
            }
            case R.id.search_params_textview_ebay_local: {
                // Tapping the label toggles the checkbox by hand and stores the new state, so the
                // label behaves like part of the checkbox.
                CheckBox chk = (CheckBox)findViewById(R.id.search_params_checkbox_ebay_local);
                if (chk != null) {
                    chk.setChecked(!chk.isChecked());
                    SettingsManager.getInstance().setSearchParamsEbayUseLocalSearch(chk.isChecked());
                }
                clickHandled = true;
                break;
            }
        }
        return clickHandled;
    }

}
