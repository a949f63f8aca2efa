package com.calvetro.pricepirates.android.ui.tablet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.ui.universal.FlowButton;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter;
import com.calvetro.pricepirates.android.watchlist.WatchlistListViewAdapter;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

import java.util.ArrayList;

/**
 * Tablet fragment that shows the watchlist as a grid, with flow buttons for the active filters and
 * for actions. It switches between a small and a big container depending on the split view
 * setting.
 */
public class TabletWatchlistFragment extends TabletBaseFragment {

	// request codes
	private static final int REQUEST_SHOW_DETAILS = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two results apart by
	 * these values.
	 */
	private static final int REQUEST_SHOW_FILTER_ADD = 2;

	// tags
	private static final String TAG_BTN_DISCLAIMER = "tag_btn_disclaimer";
	private static final String TAG_BTN_FILTER_ADD = "tag_btn_filter_add";
	private static final String TAG_BTN_SORT = "tag_btn_sort";
	private static final String TAG_BTN_UPDATE = "tag_btn_update";

	/**
	 * This is created in onActivityCreated. Every method that calls notifyDataSetChanged on it
	 * relies on that having run first.
	 */
	private WatchlistListViewAdapter mWatchlistListViewAdapter;

	// list of available sort types

	private ArrayList<WatchlistManager.WatchlistSortType> mLstAvailableSortTypes;

	// available text values for some filters

	private String mTxtFilterValueEbayAuction;
	private String mTxtFilterValueEbayFixedPrice;
	private String mTxtFilterValueEbayActiveItems;
	private String mTxtFilterValueEbayEndedItems;
	
    // factory pattern constructor
	
	public static com.calvetro.pricepirates.android.ui.tablet.TabletWatchlistFragment newInstance() {
		com.calvetro.pricepirates.android.ui.tablet.TabletWatchlistFragment fragment = new com.calvetro.pricepirates.android.ui.tablet.TabletWatchlistFragment();

		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_tablet_watchlist, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// create list view adapter
		mWatchlistListViewAdapter = new WatchlistListViewAdapter(getActivity(),
				0, WatchlistManager.getInstance()
						.getLstVisibleWatchlistItems(), false);

		// get grid view 
		GridView gv = (GridView) getView().findViewById(R.id.tablet_watchlist_big_grid);
		// The adapter is built on the manager's visible items. Later filter, sort or update
		// changes show up only after notifyDataSetChanged is called.
		gv.setAdapter(mWatchlistListViewAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// touch on item

				// get view holder of item
				WatchlistListViewAdapter.ViewHolderProduct product = (WatchlistListViewAdapter.ViewHolderProduct) view.getTag();

				// check whether the click on the item shows the item details,
				// or opens its website
				if (!SettingsManager.getInstance()
						.getClickOpenWebsiteWatchlistList()) {
					// show item in details

					Intent intent = new Intent(parent.getContext(),
							TabletWatchlistDetailsActivity.class);

					// The item click and the context menu action both pass the item's unique id
					// under the same "uniqueid" key.
					intent.putExtra("uniqueid", product.uniqueId);

					startActivityForResult(intent, REQUEST_SHOW_DETAILS);
				} else {
					// open item website / tracking in browser

					informFragmentInteractionListenerOpenItemURLWithTracker(
							product.offerURL, product.marketplaceId);
				}

			}
		});

		// add to context menu
		registerForContextMenu(gv);

		// set a custom context menu for the items in the grid view
		gv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Only the grid gets these entries. The entry matching the click behaviour chosen
				// in settings gets the "default" caption, and order values 0 to 2 fix the menu
				// order.
				if (view.getId() == R.id.tablet_watchlist_big_grid) {
					// fill context menu with actions to the watchlist items

					String titleOpenDetails = getResources()
							.getString(
									R.string.txt_searchresults_item_option_open_details);
					String titleOpenDetailsDefault = getResources()
							.getString(
									R.string.txt_searchresults_item_option_open_details_default);

					String titleOpenWebsite = getResources()
							.getString(
									R.string.txt_searchresults_item_option_open_website);
					String titleOpenWebsiteDefault = getResources()
							.getString(
									R.string.txt_searchresults_item_option_open_website_default);

					if (!SettingsManager.getInstance()
							.getClickOpenWebsiteWatchlistList()) {
						// add item for details and set it as default
						menu.add(
								0,
								R.id.menu_item_watchlist_list_option_open_details,
								0, titleOpenDetailsDefault);

						// add item to open website
						menu.add(
								0,
								R.id.menu_item_watchlist_list_option_open_website,
								1, titleOpenWebsite);
					} else {
						// add item for details
						menu.add(
								0,
								R.id.menu_item_watchlist_list_option_open_details,
								0, titleOpenDetails);

						// add item to open website and set it as default
						menu.add(
								0,
								R.id.menu_item_watchlist_list_option_open_website,
								1, titleOpenWebsiteDefault);
					}

					// add item to remove from watchlist
					menu.add(
							0,
							R.id.menu_item_watchlist_list_option_remove_from_watchlist,
							2,
							R.string.txt_searchresults_item_option_remove_from_watchlist);

				}
			}
		});

		// initialize list with available sort types
		mLstAvailableSortTypes = new ArrayList<WatchlistManager.WatchlistSortType>();

		// add available sort types to array list
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypeTimeAddToWatchlistDesc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypeTitleAsc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypePriceAsc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypePriceDesc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypePricePlusShippingAsc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypePricePlusShippingDesc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypeBidCountAsc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypeBidCountDesc);
		mLstAvailableSortTypes
				.add(WatchlistManager.WatchlistSortType.WatchlistSortTypeTimeLeftAsc);

		// load values for some filters
		Resources res = getResources();

		// These captions are passed to getCaptionShort in refreshFlowButtons. They have to be
		// loaded here, because onActivityCreated runs before the onResume that first calls
		// refreshFlowButtons.
		mTxtFilterValueEbayAuction = res
				.getString(R.string.txt_watchlist_filter_ebay_auction);
		mTxtFilterValueEbayFixedPrice = res
				.getString(R.string.txt_watchlist_filter_ebay_fixedprice);
		mTxtFilterValueEbayActiveItems = res
				.getString(R.string.txt_watchlist_filter_ebay_activeitems);
		mTxtFilterValueEbayEndedItems = res
				.getString(R.string.txt_watchlist_filter_ebay_endeditems);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handledContextSelection = false;

		// A null menu info, or an item the adapter cannot return, leaves the selection unhandled
		// and returns false.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		if (acmi != null) {
			// get watchlist item
			WatchlistItem wi = mWatchlistListViewAdapter
					.getItem(acmi.position);

			if (wi != null) {
				// check which context menu item was pressed
				switch (item.getItemId()) {
				case R.id.menu_item_watchlist_list_option_open_details:

					// handle open details context menu action
					Intent intent = new Intent(getActivity(),
							TabletWatchlistDetailsActivity.class);

					intent.putExtra("uniqueid", wi.uniqueId);

					startActivityForResult(intent, REQUEST_SHOW_DETAILS);

					handledContextSelection = true;

					break;
				case R.id.menu_item_watchlist_list_option_open_website:
					// handle open website in browser with marketplace specific information for tracking

					informFragmentInteractionListenerOpenItemURLWithTracker(wi.url,
							wi.marketplaceId);

					handledContextSelection = true;

					break;

				case R.id.menu_item_watchlist_list_option_remove_from_watchlist:
					// handle remove item from watchlist context menu action

					if (WatchlistManager.getInstance().isUniqueIdInWatchlist(wi.uniqueId)) {
						if (WatchlistManager.getInstance().removeWatchlistItem(
								wi)) {
							// show info toast
							Toast.makeText(getActivity(),
									R.string.txt_item_removed_from_watchlist,
									Toast.LENGTH_SHORT).show();

							// update list in watchlist grid view
							mWatchlistListViewAdapter.notifyDataSetChanged();

							// inform fragment interaction listener to update the search results list view
							informFragmentInteractionListener(
			            			R.id.MSG_TABLET_REFRESH_SEARCHRESULT_LIST, null);
						}
					}

					handledContextSelection = true;

					break;
				}
			}
		}

		return handledContextSelection;
	}

	@Override
	public void onResume() {

		super.onResume();

		// refresh flow buttons
		refreshFlowButtons();

		// Items may have changed while another screen was shown, so the list and buttons are
		// refreshed on every resume.
		mWatchlistListViewAdapter.notifyDataSetChanged();
		refreshNoItemsInfo();

	}

	/*
	 * 
	 * OVERRIDDEN METHODS
	 */

	@Override
	public void refreshContainerVisibility() {
		// Exactly one container is visible at a time. The big one is shown for every split view
		// type except Searchresults.
		ViewGroup vgSmall = (ViewGroup) getView().findViewById(
				R.id.tablet_watchlist_small);
		ViewGroup vgBig = (ViewGroup) getView().findViewById(
				R.id.tablet_watchlist_big);

		vgSmall.setVisibility(SettingsManager.getInstance()
				.getTabletSplitViewType() == Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeSearchresults ? View.VISIBLE
				: View.GONE);
		vgBig.setVisibility(SettingsManager.getInstance()
				.getTabletSplitViewType() != Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeSearchresults ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void refreshContainerContentVisibility() {
		refreshSmallButtonVisibility(R.id.tablet_watchlist_small,
				R.id.tablet_watchlist_small_button);
	}

	@Override
	public void refreshContainerContent() {
		// update adapter in watchlist list
		mWatchlistListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onClick(View view) {

		boolean handledClick = false;

		switch (view.getId()) {
		// Tapping the small container or its button restores the combined view of search results
		// and watchlist.
		case R.id.tablet_watchlist_small:
		case R.id.tablet_watchlist_small_button:
			// make the small window the big window again
			informFragmentInteractionListener(
        			R.id.MSG_TABLET_SHOW_SEARCHRESULTS_AND_WATCHLIST, null);
			handledClick = true;
			break;
		}

		return handledClick;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from either activity triggers a refresh. Any other result, such as a
		// cancelled activity, leaves the list and filters unchanged.
		if (requestCode == REQUEST_SHOW_DETAILS
				&& resultCode == 2) {
			// update adapter in watchlist list
			mWatchlistListViewAdapter.notifyDataSetChanged();
			
			// inform the fragment interaction listener to refresh the search results list
			informFragmentInteractionListener(
		            	R.id.MSG_TABLET_REFRESH_SEARCHRESULT_LIST, null);

			// refresh flow buttons
			refreshFlowButtons();

			// refresh "no items info"
			refreshNoItemsInfo();
		} else if (requestCode == REQUEST_SHOW_FILTER_ADD
				&& resultCode == 2) {
			// check result

			Bundle extras = data.getExtras();

			if (extras != null) {
				WatchlistItemFilter fi = null;

				// update filter
				if (extras.get("result_filter") != null) {
					// add new filter

					// get list of added filter
					ArrayList<WatchlistItemFilter> lstFilter = new ArrayList<WatchlistItemFilter>();
					// Edits go to this new list, and the manager's filters change only when
					// setFilter is called below.
					lstFilter.addAll(WatchlistManager.getInstance()
							.getLstFilter());

					// read filter item from bundle
					fi = (WatchlistItemFilter) extras
							.getSerializable("result_filter");

					// check if we have a new price range and already have a previous price range filter
					if (fi.type == WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypePrice) {
						int indexToRemove = -1;

						// check for a price filter
						int index = 0;
						// Find the first existing price filter, if there is one.
						for (WatchlistItemFilter tmpFilter : lstFilter) {
							if (tmpFilter.type == WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypePrice) {
								// found remove price range
								indexToRemove = index;
								break;
							}

							index++;
						}

						// remove an old price range if there is one
						if (indexToRemove > -1) {
							lstFilter.remove(indexToRemove);
						}
					}

					lstFilter.add(fi);

					// set new filter list in watchlist manager
					WatchlistManager.getInstance().setFilter(lstFilter);
				}
			}
		}
	}

	@Override
	public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver,
			int resultCode, Bundle resultData) {

		switch (resultCode) {
		// A filter or sort change alters which items are visible and which buttons apply, so the
		// list and buttons are both refreshed.
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_FILTER_CHANGED:
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_SORT_CHANGED:
			// filter or sort has been changed

			// update list
			mWatchlistListViewAdapter.notifyDataSetChanged();

			// update watchlist flow button
			refreshFlowButtons();

			// refresh "no items info"
			refreshNoItemsInfo();
			break;
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_REFRESHED:
			// update of watchlist finished
			mWatchlistListViewAdapter.notifyDataSetChanged();

			// update "online update" button since it can now be enabled or
			// disabled
			refreshFlowButtons();

			// refresh "no items info"
			refreshNoItemsInfo();

			break;
		// The progress caption is sent before the progress is shown, so the indicator appears with
		// the watchlist text.
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_WILL_START:
			// online update will start
			
			// show progress caption and progress
			informFragmentInteractionListener(R.id.MSG_TABLET_REFRESH_PROGRESS_CAPTION, getActivity().getResources().getString(R.string.txt_watchlist_updating));
			informFragmentInteractionListener(R.id.MSG_TABLET_SHOW_PROGRESS_IS_UPDATING_WATCHLIST, null);
			
			// update "online update" button since it can now be enabled or
			// disabled
			refreshFlowButtons();

			// refresh "no items info"
			refreshNoItemsInfo();
			
			break;
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_FINISHED:
			// online update has finished

			informFragmentInteractionListener(R.id.MSG_TABLET_HIDE_PROGRESS, null);
			
			// update adapter in watchlist list
			mWatchlistListViewAdapter.notifyDataSetChanged();

			// update "online update" button since it can now be enabled or
			// disabled
			refreshFlowButtons();

			// refresh "no items info"
			refreshNoItemsInfo();
			
			break;
		// A cancelled update still hides the progress and refreshes the list, because some items
		// may already have been updated.
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_CANCELLED:
			// online update was cancelled by user

			// show info toast
			Toast.makeText(
					getActivity(),
					R.string.txt_onlineupdate_cancelled_by_user,
					Toast.LENGTH_SHORT).show();

			// hide progress
			informFragmentInteractionListener(R.id.MSG_TABLET_HIDE_PROGRESS, null);
			
			// update adapter in watchlist list
			mWatchlistListViewAdapter.notifyDataSetChanged();
			
			// update "online update" button since it can now be enabled or
			// disabled
			refreshFlowButtons();

			// refresh "no items info"
			refreshNoItemsInfo();

			break;
		}
	}

	/*
	 * 
	 * OTHER METHODS
	 */

	private void refreshFlowButtons() {
		// get flow layout
		ViewGroup vg = (ViewGroup) getView().findViewById(R.id.tablet_watchlist_big);
		ViewGroup vgBigFlow = (ViewGroup) vg.findViewById(R.id.tablet_watchlist_big_flow);

		// All buttons are rebuilt from scratch on every call. Filter buttons come first, then "add
		// filter", sort and update, in that order.
		vgBigFlow.removeAllViews();

		// add flow buttons for filter
		for (WatchlistItemFilter tmpFilter : WatchlistManager.getInstance()
				.getLstFilter()) {
			vgBigFlow
					.addView(
							createFlowButton(
									getActivity(),
									tmpFilter
											.getCaptionShort(
													mTxtFilterValueEbayAuction,
													mTxtFilterValueEbayFixedPrice,
													mTxtFilterValueEbayActiveItems,
													mTxtFilterValueEbayEndedItems),
									getActivity().getResources().getDrawable(
											R.drawable.icon_minus),
									null,
									tmpFilter),
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// add flow buttons with actions if there are watchlist items
		if (WatchlistManager.getInstance().getItemCountAllWatchlistItems() > 0) {

			// Adding a filter or sorting needs at least two watchlist items. A single item gets
			// neither button.
			if (WatchlistManager.getInstance().getItemCountAllWatchlistItems() > 1) {
				vgBigFlow.addView(
						createFlowButton(
								getActivity(),
								getActivity().getResources().getString(
										R.string.txt_flow_button_filter_add_title),
								getActivity().getResources().getDrawable(
										R.drawable.icon_plus),
								null,
								TAG_BTN_FILTER_ADD),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			if (WatchlistManager.getInstance().getItemCountAllWatchlistItems() > 1) {
				vgBigFlow.addView(
						createFlowButton(
								getActivity(),
								getActivity().getResources().getString(
										R.string.txt_flow_button_sort_title),
								null,
								null,
								TAG_BTN_SORT),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// The update button also requires at least one item, because it sits inside the count
			// > 0 check.
			if (WatchlistManager.getInstance()
					.isAtLeastOneVisibleWatchlistItemReloadable()) {
				vgBigFlow.addView(
						createFlowButton(
								getActivity(),
								getActivity()
										.getResources()
										.getString(
												R.string.txt_flow_button_update_title),
								null,
								null,
								TAG_BTN_UPDATE),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	private void refreshNoItemsInfo() {
		// The grid's empty view tells an empty watchlist apart from one whose items are all
		// hidden by the filter, and stays blank while an update runs.
		TextView tv = (TextView) getView().findViewById(R.id.tablet_watchlist_big_no_items);
		((GridView) getView().findViewById(R.id.tablet_watchlist_big_grid)).setEmptyView(tv);
		if (WatchlistManager.getInstance().getIsOnlineUpdating()) {
			tv.setText("");
		} else if (WatchlistManager.getInstance().getItemCountAllWatchlistItems() == 0) {
			tv.setText(R.string.txt_watchlist_no_items_found);
		} else {
			tv.setText(R.string.txt_watchlist_no_items_found_adjust_filter);
		}
	}

	@Override
	public void onFlowButtonClick(FlowButton button) {
		// Buttons without a tag are ignored.
		if (button != null && button.getTag() != null) {
			// check whether user clicked on a filter (remove) or on an action
			// button

			Object obj = button.getTag();

			// Action buttons carry a String tag and filter buttons carry their
			// WatchlistItemFilter, both set in refreshFlowButtons. The exact class comparison
			// means a subclass of WatchlistItemFilter would match neither branch and the click
			// would be ignored.
			if (obj.getClass() == String.class) {
				// action button

				// handle action depending tag
				if (((String) obj).equals(TAG_BTN_FILTER_ADD)) {
					// add new filter button clicked

					// start activity to let user add a filter
					Intent intent = new Intent(getActivity(),
							TabletWatchlistFilterAddActivity.class);

					// send filters to activity
					intent.putExtra("list_filter", WatchlistManager
							.getInstance().getLstFilter());

					// send watchlist items to filter add activity
					intent.putExtra("list_watchlist_items", WatchlistManager.getInstance().getLstAllWatchlistItems());

					// The filter-add activity receives the current filters and all watchlist
					// items. Its result is handled in onActivityResult under
					// REQUEST_SHOW_FILTER_ADD.
					startActivityForResult(intent, REQUEST_SHOW_FILTER_ADD);

				} else if (((String) obj).equals(TAG_BTN_SORT)) {
					// sort button clicked

					showSortSelectionDialog();
				} else if (((String) obj).equals(TAG_BTN_UPDATE)) {
					// update button clicked

					WatchlistManager.getInstance()
							.startOnlineUpdateForAllVisibleWatchlistItems();
				}

			} else if (obj.getClass() == WatchlistItemFilter.class) {
				// filter item

				// get list of added filter
				ArrayList<WatchlistItemFilter> lstFilter = new ArrayList<WatchlistItemFilter>();
				// The manager's list is copied into a new list first, so the manager only sees the
				// change through setFilter. remove(obj) uses equals and drops only the first
				// matching filter.
				lstFilter.addAll(WatchlistManager.getInstance().getLstFilter());

				// remove filter item from list
				lstFilter.remove(obj);

				// set new filter list in watchlist manager
				WatchlistManager.getInstance().setFilter(lstFilter);
			}
		}
	}

	private void showSortSelectionDialog() {
		// read captions for available sort types from resources
		Resources res = getActivity().getResources();

		// The preselected row stays 0 if the current sort is not in mLstAvailableSortTypes.
		// Captions are built in the same order as that list, so a row index maps straight back to
		// a sort type. For example, if the current sort is PriceAsc, row 2 is preselected.
		int selectedSortTypeIndex = 0;
		int currentSortTypeIndex = 0;

		// create list of sort types
		ArrayList<String> lstSortOptions = new ArrayList<String>();

		// Build one caption per available sort type and note the position of the current sort.
		for (WatchlistManager.WatchlistSortType tmpSortType : mLstAvailableSortTypes) {
			lstSortOptions.add(WatchlistManager
					.getWatchlistSortTypeAsString(tmpSortType, res));

			// check whether current sort type is the same
			if (tmpSortType == WatchlistManager.getInstance().getSort()) {
				selectedSortTypeIndex = currentSortTypeIndex;
			}

			currentSortTypeIndex++;
		}

		// convert to array
		String[] arrSortOptions = lstSortOptions
				.toArray(new String[lstSortOptions.size()]);

		// create dialog to let user choose a sort type
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.filter_group_title_sort)
				.setSingleChoiceItems(arrSortOptions, selectedSortTypeIndex, new DialogInterface.OnClickListener() {
							// which is a row index in arrSortOptions, and it indexes
							// mLstAvailableSortTypes only because both were filled in the same
							// order.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// sort type selected

								// set selected sort type
								WatchlistManager
										.getInstance()
										.setSort(
												mLstAvailableSortTypes
														.get(which));

								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.action_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// cancel dialog
								dialog.dismiss();
							}
						});

		builder.show();
	}

}
