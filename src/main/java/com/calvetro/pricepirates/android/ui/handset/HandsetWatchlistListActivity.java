/*
 * Shows the watchlist as a list screen whose rows open either a details screen or the offer
 * website, depending on a setting, with a long-press menu offering both actions plus removal. Data
 * comes from WatchlistManager.getInstance(), and the screen stays current through
 * WatchlistManagerMessageReceiver callbacks in onReceiveResult. The receiver is attached in
 * onResume and detached in onPause, so onResume redraws everything. Filter and sort changes come
 * back from a child activity through onActivityResult and are written into the manager. Each
 * change ends by calling the same group of refresh helpers, which set the menu buttons, the filter
 * hint and the empty-list text.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter;
import com.calvetro.pricepirates.android.watchlist.WatchlistListViewAdapter;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

import java.util.ArrayList;

public class HandsetWatchlistListActivity extends HandsetBaseActivity implements WatchlistManagerMessageReceiver.Receiver {

    //region constants

    private final static int REQUEST_SHOW_DETAILS = 1;
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell whether the
     * details screen or the filter screen returned.
     */
    private final static int REQUEST_SHOW_FILTER = 2;

    //endregion

    //region private fields

    private WatchlistListViewAdapter mWatchlistListViewAdapter;
    /**
     * Created once in onCreate and reused, so the same instance can be added in onResume and
     * removed in onPause.
     */
    private WatchlistManagerMessageReceiver mWatchlistManagerMessageReceiver;
    /**
     * Spinner shown while an online update runs; it is shown only on the update-will-start message
     * and hidden on finish or cancel, or on resume when no update is running.
     */
    private ProgressDialog mProgress;

    //endregion

    //region overrides of HandsetBaseActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_handset_watchlist_list, mFrameLayout);

        // set adapter
        mWatchlistListViewAdapter = new WatchlistListViewAdapter(this, 0, WatchlistManager.getInstance().getLstVisibleWatchlistItems(), true);
        final ListView lv = (ListView)findViewById(R.id.handsetWatchlistListView);
        lv.setAdapter(mWatchlistListViewAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The row view's tag must be the adapter's ViewHolderProduct, since the click
                // reads the unique id, offer URL and marketplace id from it rather than from the
                // adapter item.
                final WatchlistListViewAdapter.ViewHolderProduct holder = (WatchlistListViewAdapter.ViewHolderProduct) view.getTag();

                // open website?
                if(!SettingsManager.getInstance().getClickOpenWebsiteWatchlistList()) {
                    Intent intent = new Intent(parent.getContext(), HandsetWatchlistDetailsActivity.class);
                    intent.putExtra("uniqueid", holder.uniqueId);
                    startActivityForResult(intent, REQUEST_SHOW_DETAILS);
                }
                // open url
                else {
                    openItemURLWithTracker(holder.offerURL, holder.marketplaceId);
                }
            }
        });

        registerForContextMenu(lv);
        lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // The long-press menu reuses the click setting: whichever action a plain tap would
                // run gets the "default" caption, so the menu shows the user what a tap does.
                // Orders 0, 1 and 2 fix the entries as details, website, remove.
                if(v.getId() == R.id.handsetWatchlistListView) {

                    String titleOpenDetails = HandsetWatchlistListActivity.this.getResources().getString(R.string.txt_searchresults_item_option_open_details);
                    String titleOpenDetailsDefault = HandsetWatchlistListActivity.this.getResources().getString(R.string.txt_searchresults_item_option_open_details_default);

                    String titleOpenWebsite = HandsetWatchlistListActivity.this.getResources().getString(R.string.txt_searchresults_item_option_open_website);
                    String titleOpenWebsiteDefault = HandsetWatchlistListActivity.this.getResources().getString(R.string.txt_searchresults_item_option_open_website_default);

                    // open website?
                    if(!SettingsManager.getInstance().getClickOpenWebsiteWatchlistList()) {

                        menu.add(0, R.id.menu_item_watchlist_list_option_open_details, 0, titleOpenDetailsDefault);
                        menu.add(0, R.id.menu_item_watchlist_list_option_open_website, 1, titleOpenWebsite);
                    }
                    // open url
                    else {
                        menu.add(0, R.id.menu_item_watchlist_list_option_open_details, 0, titleOpenDetails);
                        menu.add(0, R.id.menu_item_watchlist_list_option_open_website, 1, titleOpenWebsiteDefault);
                    }

                    menu.add(0, R.id.menu_item_watchlist_list_option_remove_from_watchlist, 2, R.string.txt_searchresults_item_option_remove_from_watchlist);
                }
            }
        });

        // set text to be displayed when listview has no rows
        lv.setEmptyView(findViewById(R.id.handsetWatchlistTextViewNoItems));

        // register to get messages from WatchlistManager
        mWatchlistManagerMessageReceiver = new WatchlistManagerMessageReceiver(new Handler());
        mWatchlistManagerMessageReceiver.setReceiver(this);

        // prepare progress
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getString(R.string.txt_watchlist_updating));
        mProgress.setCancelable(true);
        // Cancelling the spinner, for example with the back key, stops every online update, not
        // only the one that showed it.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WatchlistManager.getInstance().stopAllOnlineUpdates();
            }
        });
    }

    //endregion

    //region public methods of HandsetWatchlistListActivity

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean result = false;
        // The menu info gives the long-pressed row's position, which is used to fetch the
        // WatchlistItem from the adapter; a null info or item leaves result false, so the event is
        // not consumed.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if(acmi != null) {

            WatchlistItem wi = mWatchlistListViewAdapter.getItem(acmi.position);
            if (wi != null) {

                switch (item.getItemId()) {

                    case R.id.menu_item_watchlist_list_option_open_details:
                        Intent intent = new Intent(this, HandsetWatchlistDetailsActivity.class);
                        intent.putExtra("uniqueid", wi.uniqueId);
                        startActivityForResult(intent, REQUEST_SHOW_DETAILS);
                        result = true;
                        break;

                    case R.id.menu_item_watchlist_list_option_open_website:
                        HandsetWatchlistListActivity.this.openItemURLWithTracker(wi.url, wi.marketplaceId);
                        result = true;
                        break;

                    case R.id.menu_item_watchlist_list_option_remove_from_watchlist:
                        // Removal runs only if the unique id is still in the watchlist, and the
                        // toast and list refresh happen only when removeWatchlistItem reports
                        // success; the event is still marked handled either way.
                        if (WatchlistManager.getInstance().isUniqueIdInWatchlist(wi.uniqueId)) {
                            if(WatchlistManager.getInstance().removeWatchlistItem(wi)) {
                                Toast.makeText(this, R.string.txt_item_removed_from_watchlist, Toast.LENGTH_SHORT).show();
                                mWatchlistListViewAdapter.notifyDataSetChanged();
                            }
                        }
                        result = true;
                        break;
                }
            }
        }

        return result;
    }

    @Override
    protected int getNavigationItemId() {
        return 101;
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_filter_refresh;
    }

    @Override
    protected boolean optionsMenuItemClicked(final MenuItem item) {

        boolean result = true;

        if(item.getItemId() == R.id.menu_item_filter) {

            Intent intent = new Intent(this, HandsetWatchlistFilterActivity.class);
            // The current filter list and sort are sent as extras so the filter screen opens with
            // them; its answer is applied in onActivityResult under REQUEST_SHOW_FILTER.
            intent.putExtra("filter", WatchlistManager.getInstance().getLstFilter());
            intent.putExtra("sort", WatchlistManager.getInstance().getSort());
            startActivityForResult(intent, REQUEST_SHOW_FILTER);
        }
        else if(item.getItemId() == R.id.menu_item_refresh) {

            // This only starts the update; the spinner and button states follow from the manager's
            // will-start and finished messages.
            WatchlistManager.getInstance().startOnlineUpdateForAllVisibleWatchlistItems();
        }
        else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onCreatedOptionsMenu() {

        // Both refresh helpers return early while mMenu is null, so states computed in onResume
        // before the menu existed are applied here once it is built.
        refreshUpdateButton();
        refreshFilterButton();
    }

    @Override
    protected void onDestroy() {

        // The dialog is dismissed before the activity goes away so a still-showing spinner does
        // not outlive its window.
        mProgress.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Counterpart of the add in onResume; from now until the next resume no manager messages
        // reach this screen.
        WatchlistManager.getInstance().removeWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The receiver is attached only between onResume and onPause, so manager messages sent
        // while this screen is paused are never delivered here. For that reason the filter hint,
        // empty-view text, spinner, list and button states are rebuilt on every resume.
        WatchlistManager.getInstance().addWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);

        // A finished or cancelled message may have arrived while paused and been lost, so the
        // spinner is hidden unless an update is still running.
        if (!WatchlistManager.getInstance().getIsOnlineUpdating()) {
            mProgress.dismiss();
        }
        mWatchlistListViewAdapter.notifyDataSetChanged();
        refreshUpdateButton();
        refreshFilterButton();
        refreshFilterHint();
        refreshNoItemsInfo();

        // The added-new-items list is cleared once this screen has shown the list; the count check
        // skips the call when nothing is pending.
        if(WatchlistManager.getInstance().getItemCountAddedNewItems() > 0) {
            WatchlistManager.getInstance().clearAddedNewItemsList();
        }
    }

    //endregion

    //region overrides/implements Receiver of WatchlistManagerMessageReceiver

    @Override
    public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {

        switch (resultCode) {

            case R.id.MSG_WATCHLIST_MANAGER_ADDED_ITEMS_COUNTER_CHANGED_TO:
                refreshNavigationItems();
                break;

            // Falls through into the filter and sort case, so a refresh also reloads the adapter;
            // the three refresh helpers therefore run twice.
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_REFRESHED:
                refreshUpdateButton();
                refreshFilterButton();
                refreshNoItemsInfo();
                // NOTE: no break here!

            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_FILTER_CHANGED:
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_SORT_CHANGED:

                mWatchlistListViewAdapter.notifyDataSetChanged();
                refreshUpdateButton();
                refreshFilterButton();
                refreshNoItemsInfo();
                break;

            // Falls through after the toast, so a cancelled update is cleaned up the same way as a
            // finished one.
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_CANCELLED:
                Toast.makeText(this, R.string.txt_onlineupdate_cancelled_by_user, Toast.LENGTH_SHORT).show();
                // NOTE: no break here!

            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_FINISHED:
                mProgress.dismiss();
                refreshUpdateButton();
                refreshFilterButton();
                refreshNoItemsInfo();
                mWatchlistListViewAdapter.notifyDataSetChanged();
                break;

            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_WILL_START:
                mProgress.show();
                refreshUpdateButton();
                refreshFilterButton();
                refreshNoItemsInfo();
                break;
        }
    }

    //endregion

    //region overrides of HandsetBaseActivity

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 2 from either child triggers a redraw; any other result leaves the list
        // as it is.
        if(requestCode == REQUEST_SHOW_DETAILS
        && resultCode == 2) {

            mWatchlistListViewAdapter.notifyDataSetChanged();
            refreshUpdateButton();
            refreshFilterButton();
            refreshNoItemsInfo();
        }
        else if (requestCode == REQUEST_SHOW_FILTER
        && resultCode == 2) {

            Bundle extras = data.getExtras();
            if(extras != null) {
                // Sort and filter are applied separately and only when present, so the filter
                // screen may return just one of them.
                if (extras.get("sort") != null) {
                    WatchlistManager.getInstance().setSort((WatchlistManager.WatchlistSortType) extras.getSerializable("sort"));
                }
                if (extras.get("filter") != null) {
                    WatchlistManager.getInstance().setFilter((ArrayList<WatchlistItemFilter>)extras.getSerializable("filter"));
                }

                // Both the filter hint and the list are redrawn here, so changed filters show at
                // once without waiting for a manager message.
                mWatchlistListViewAdapter.notifyDataSetChanged();
                refreshFilterHint();
                refreshUpdateButton();
                refreshFilterButton();
                refreshNoItemsInfo();
            }
        }
    }

    //endregion

    //region private methods of HandsetWatchlistListActivity

    private void refreshFilterHint() {

        TextView tv = (TextView)findViewById(R.id.handsetWatchlistFilterTextView);
        // The hint joins each filter's short caption with ", " after a label, for example "<filter
        // label>: <caption A>, <caption B>" for two filters; with no filters it is cleared and set
        // to GONE so it takes no space.
        if(WatchlistManager.getInstance().getLstFilter().size() > 0) {

            StringBuilder sb = new StringBuilder();
            Resources res = getResources();
            for (WatchlistItemFilter tmpFilter : WatchlistManager.getInstance().getLstFilter()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(tmpFilter.getCaptionShort(
                        res.getString(R.string.txt_watchlist_filter_ebay_auction),
                        res.getString(R.string.txt_watchlist_filter_ebay_fixedprice),
                        res.getString(R.string.txt_watchlist_filter_ebay_activeitems),
                        res.getString(R.string.txt_watchlist_filter_ebay_endeditems)));
            }

            tv.setText(String.format("%s: %s", res.getString(R.string.txt_filter_label_filter), sb.toString()));
            tv.setVisibility(View.VISIBLE);
        }
        else {
            tv.setText("");
            tv.setVisibility(View.GONE);
        }
    }

    private void refreshUpdateButton() {

        if(mMenu != null) {

            MenuItem miUpdate = mMenu.findItem(R.id.menu_item_refresh);
            if(miUpdate != null) {

                boolean miEnabled = true;
                // Refresh is disabled when no visible item can be reloaded or an update is already
                // running; only if both checks pass is it enabled.
                if (!WatchlistManager.getInstance().isAtLeastOneVisibleWatchlistItemReloadable()) {
                    miEnabled = false;
                } else if (WatchlistManager.getInstance().getIsOnlineUpdating()) {
                    miEnabled = false;
                }

                miUpdate.setEnabled(miEnabled);
            }
        }
    }

    private void refreshFilterButton() {

        if(mMenu != null) {
            MenuItem miFilter = mMenu.findItem(R.id.menu_item_filter);
            if (miFilter != null) {
                // Enabled on the total item count, not the visible count, so the filter can still
                // be relaxed when it hides every item.
                miFilter.setEnabled((WatchlistManager.getInstance().getItemCountAllWatchlistItems() > 0));
            }
        }
    }

    /**
     * Sets the text of the list's empty view, which shows only when the adapter has no rows: blank
     * during an update, "no items" when the watchlist is empty, and "adjust filter" when items
     * exist but the filter hides them all.
     */
    private void refreshNoItemsInfo() {

        TextView tv = (TextView)findViewById(R.id.handsetWatchlistTextViewNoItems);
        if (WatchlistManager.getInstance().getIsOnlineUpdating()) {
            tv.setText("");
        } else if (WatchlistManager.getInstance().getItemCountAllWatchlistItems() == 0) {
            tv.setText(R.string.txt_watchlist_no_items_found);
        }
        else {
            tv.setText(R.string.txt_watchlist_no_items_found_adjust_filter);
        }
    }

    //endregion
}
