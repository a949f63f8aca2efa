/*
 * Shows one watchlist item, looked up by the unique id passed under KEY_UNIQUE_ID. The view holds
 * its title, optional subtitle, product image and a detail fragment matching its source. The
 * refresh menu item asks WatchlistManager to update just this item online. Start, finish and
 * cancellation messages come back through a WatchlistManagerMessageReceiver, which is registered
 * only between onResume and onPause, and these messages drive the spinner and redraw the details.
 * The result code starts as nothing to do and switches to refreshed after an update, a refresh
 * message or a removal.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.ui.universal.NetworkedCacheableImageView;
import com.calvetro.pricepirates.android.ui.universal.UniversalItemDetailsSubDetailsFragment;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

import java.util.ArrayList;

public class HandsetWatchlistDetailsActivity extends HandsetBaseActivity
		implements
			OnClickListener,
			WatchlistManagerMessageReceiver.Receiver {

	/**
	 * Both codes are offset from RESULT_FIRST_USER so they cannot clash with the platform's
	 * RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_CODE_NOTHING_TO_DO = Activity.RESULT_FIRST_USER;
	public static final int RESULT_CODE_WATCHLIST_REFRESHED = Activity.RESULT_FIRST_USER + 1;
	
	public static final String KEY_UNIQUE_ID = "uniqueid";

	private WatchlistItem mWatchlistItem;
	private WatchlistManagerMessageReceiver mWatchlistManagerMessageReceiver;
	private ProgressDialog mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_handset_watchlist_details,
				mFrameLayout);
		mAlternativeTitle = getResources().getString(R.string.title_activity_universal_watchlist_details);

		// The Handler is created on the thread running onCreate, the main thread, so
		// onReceiveResult runs there and may touch views directly.
		mWatchlistManagerMessageReceiver = new WatchlistManagerMessageReceiver(new Handler());
		mWatchlistManagerMessageReceiver.setReceiver(this);

		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(getResources().getString(R.string.txt_watchlist_updating));
		// Cancelling the spinner stops every online update in the manager, not just the one for
		// this item.
		mProgress.setCancelable(true);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				WatchlistManager.getInstance().stopAllOnlineUpdates();
			}
		});
				
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString(KEY_UNIQUE_ID) != null) {
			String uniqueId = extras.getString(KEY_UNIQUE_ID);
			WatchlistItem watchlistItem = WatchlistManager.getInstance().getWatchlistItem(uniqueId);
			// An unknown id leaves mWatchlistItem unset and the layout unfilled.
			if (watchlistItem != null) {
				mWatchlistItem = watchlistItem;
				refreshWatchlistItemDetails();
			}
		}
		
		// Default result, overwritten with RESULT_CODE_WATCHLIST_REFRESHED once anything changes
		// the item or the watchlist.
		setResult(RESULT_CODE_NOTHING_TO_DO);
				
	}
	
	@Override
	protected NavigationType getNavigationType() {
		return NavigationType.NavigationTypeBack;
	}
	
	protected void activityStartTransition() {
		overridePendingTransition(R.anim.slide_in_from_right_to_left, R.anim.slide_out_from_right_to_left);
	}
	
	protected void activityEndTransition() {
		overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
	}

	@Override
	protected int getOptionsMenuId() {
		return R.menu.menu_refresh;
	}

	@Override
	protected boolean optionsMenuItemClicked(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.menu_item_refresh) {
			// The manager takes a list, so the single item is wrapped in a one-element list; the
			// spinner appears when the manager reports the update will start, not here.
			ArrayList<WatchlistItem> lstItems = new ArrayList<WatchlistItem>();
			lstItems.add(mWatchlistItem);
			WatchlistManager.getInstance().startOnlineUpdateForWatchlistItems(lstItems);
			handled = true;
		}
		return handled;
	}
	
	@Override
	protected void onCreatedOptionsMenu() {
		// The menu exists only after it has been created, so the refresh item's enabled state can
		// first be set from here.
		refreshUpdateButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Messages sent while unregistered reach nobody, which onResume makes up for by checking
		// the manager's updating state.
		WatchlistManager.getInstance().removeWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WatchlistManager.getInstance().addWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);

		// An update that finished while paused sent its message to nobody.
		if (!WatchlistManager.getInstance().getIsOnlineUpdating()) {
			mProgress.dismiss();
		}
	}

	/**
	 * Rebuilds the whole view from mWatchlistItem. Visibilities are reset first so a subtitle
	 * shown for an earlier state is hidden again, then shown only for a non-empty subtitle.
	 */
	private void refreshWatchlistItemDetails() {
		TextView tvTitle = (TextView)findViewById(R.id.watchlist_details_title);
		TextView tvSubTitle = (TextView)findViewById(R.id.watchlist_details_subtitle);
		Space vwSubTitleLine = (Space)findViewById(R.id.watchlist_details_subtitle_line);
		NetworkedCacheableImageView ivProductImage = (NetworkedCacheableImageView)findViewById(R.id.watchlist_details_product_image);
		
		tvTitle.setVisibility(View.VISIBLE);
		tvSubTitle.setVisibility(View.GONE);
		vwSubTitleLine.setVisibility(View.GONE);
		ivProductImage.setVisibility(View.VISIBLE);
		
		tvTitle.setText(mWatchlistItem.getTitle());
		if (mWatchlistItem.subTitle != null && !mWatchlistItem.subTitle.isEmpty()) {
			tvSubTitle.setText(mWatchlistItem.subTitle);
			tvSubTitle.setVisibility(View.VISIBLE);
			vwSubTitleLine.setVisibility(View.VISIBLE);
		}
		
		// The image starts as the missing-product placeholder and is replaced by a network load
		// only when the setting allows it and the item has a non-empty image URL.
		ivProductImage.setTag(mWatchlistItem.uniqueId);
		ivProductImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_missing_product_image));
		if (SettingsManager.getInstance().getLoadProductImagesWatchlistDetails() && mWatchlistItem.getImageURL() != null && !mWatchlistItem.getImageURL().isEmpty()) {
			ivProductImage.loadImage(
					mWatchlistItem.getImageURL(),
					getResources().getDrawable(R.drawable.ic_missing_product_image),
					mWatchlistItem.uniqueId,
					false,
					null);
		}
		
		// eBay items get the auction detail layout and every other source gets the price
		// comparison layout; a new fragment is created and loaded into the placeholder on each
		// refresh.
		int idFragment = R.layout.fragment_universal_item_details_price_compare;
		if (mWatchlistItem.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
			idFragment = R.layout.fragment_universal_item_details_auction;
		}
		Fragment frgmnt = UniversalItemDetailsSubDetailsFragment.newInstanceForWatchlistItem(idFragment, mWatchlistItem.uniqueId);
		loadFragment(frgmnt, R.id.watchlist_details_fragment_placeholder);
		
	}
	
	private void refreshUpdateButton() {
		if (mMenu != null) {
			MenuItem miUpdate = mMenu.findItem(R.id.menu_item_refresh);
			if (miUpdate != null) {
				// Disabled when there is no item or the item reports it cannot be reloaded.
				miUpdate.setEnabled(mWatchlistItem != null && mWatchlistItem.isProductReloadable());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Title, image and website button share one branch that opens the item's URL with its
		// marketplace id.
		case R.id.watchlist_details_title:
		case R.id.watchlist_details_product_image:
		case R.id.watchlist_details_btn_website:
			openItemURLWithTracker(mWatchlistItem.url, mWatchlistItem.marketplaceId);
			break;
		case R.id.watchlist_details_btn_recommend:
			recommendItemURLWithTracker(mWatchlistItem.url, mWatchlistItem.title, mWatchlistItem.marketplaceId);
			break;
		case R.id.watchlist_details_btn_watchlist:
			// Removal needs confirmation; the No button only closes the dialog.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
				.setTitle(R.string.txt_alert_remove_from_watchlist_title)
				.setMessage(R.string.txt_alert_remove_from_watchlist_text)
				.setCancelable(true)
				.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						callbackUserConfirmedToRemoveWatchlistItem();
					}
				})
				.setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
					}
				})
				.show();
		}
	}

	/**
	 * Only a successful removal reports the change to the caller and closes the screen; if the
	 * manager returns false the screen stays open without a message.
	 */
	public void callbackUserConfirmedToRemoveWatchlistItem() {
		if (WatchlistManager.getInstance().removeWatchlistItem(mWatchlistItem)) {
			Toast.makeText(this, R.string.txt_item_removed_from_watchlist, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CODE_WATCHLIST_REFRESHED);
			finish();
		}
	}
		
	@Override
	public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
		switch (resultCode) {
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_CANCELLED:
			Toast.makeText(this, R.string.txt_onlineupdate_cancelled_by_user, Toast.LENGTH_SHORT).show();
			mProgress.dismiss();
			refreshWatchlistItemDetails();
			break;
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_FINISHED:
			setResult(RESULT_CODE_WATCHLIST_REFRESHED);
			mProgress.dismiss();
			// Looks the item up again by its unique id so the redraw uses the manager's data after
			// the update.
			mWatchlistItem = WatchlistManager.getInstance().getWatchlistItem(mWatchlistItem.uniqueId);
			refreshWatchlistItemDetails();
			break;
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_WILL_START:
			mProgress.show();
			break;
		// A plain refresh message marks the result as changed and redraws without touching the
		// progress dialog.
		case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_REFRESHED:
			setResult(RESULT_CODE_WATCHLIST_REFRESHED);
			refreshWatchlistItemDetails();
			break;
		default:
			break;
		}
	}
	
}
