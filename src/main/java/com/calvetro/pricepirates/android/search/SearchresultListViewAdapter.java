/*
 * Feeds a list or grid of search results: each result becomes a row built from row_searchresult,
 * and when the constructor's showDisclaimer flag is set one extra row_disclaimer row follows the
 * last result. getCount and getItemViewType together decide how many rows exist and which kind
 * each position is. getView uses that kind either to inflate a fresh disclaimer row or to bind a
 * product row, reusing a recycled view through the ViewHolderProduct kept in its tag. Localized
 * labels are resolved once in the constructor and handed to the result objects, which build the
 * shipping and info texts. Whether product images load comes from SettingsManager and is read
 * again on each notifyDataSetChanged.
 */
package com.calvetro.pricepirates.android.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.search.ebay.SearchresultEbay;
import com.calvetro.pricepirates.android.ui.universal.NetworkedCacheableImageView;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.util.List;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class SearchresultListViewAdapter extends ArrayAdapter<Searchresult> {
	
	/**
	 * View type ids; every value returned must lie between 0 and getViewTypeCount()-1, which is
	 * why the count is 3 only when the disclaimer type 2 can occur.
	 */
	private final static int TYPE_UNKNOWN = 0; 
	private final static int TYPE_PRODUCT = 1; 
	private final static int TYPE_DISCLAIMER = 2; 

	/**
	 * Placeholder shown in every product row before a downloaded image arrives, or instead of one.
	 */
	private Drawable mDefaultImage = null;
	
	private LayoutInflater mInflater = null;
	/**
	 * Same list passed to the superclass; getCount and getItemViewType read its size directly to
	 * place the disclaimer row.
	 */
	private List<Searchresult> mLstItems = null;
	/**
	 * Parent used for every inflate in getView in place of the parent argument; inflating with
	 * attach false lets the list view add the row itself.
	 */
	private ViewGroup mParent = null;
	private boolean mShouldShowDisclaimer = false;
	/**
	 * Cached copy of the image setting, refreshed in notifyDataSetChanged, so a changed setting
	 * applies at the next refresh rather than at once.
	 */
	private boolean mShouldLoadProductImage;
	
	private WatchlistManager mWatchlistManager = null;
	
	/**
	 * Labels resolved once in the constructor so getView does no resource lookups per row; each is
	 * passed as an argument to the result's list-text builders.
	 */
	private String mTxtForShippingSeeWebsite = null;
	private String mTxtEbayPickupAvailable = null;
	private String mTxtEbayOnlyPickup = null;
	private String mTxtEbayZIPCodeLabel = null;
	private String mTxtEbayBidCountOneLabel = null;
	private String mTxtEbayBidCountMultipleLabel = null;
	private String mTxtEbayBestOfferEnabledLabel = null;
	private String mTxtEbayBuyItNowLabel = null;
	private String mTxtOr = null;
	private String mTxtEbayStatusCanceled = null;
	private String mTxtEbayStatusEnded = null;
	private String mTxtEbayOneItemSold = null;
	private String mTxtEbayItemNotSold = null;
	private String mTxtEbayItemSoldFormat = null;
	private String mTxtEbayNoTimeLeft = null;
	private String mTxtTimeDays = null;
	private String mTxtTimeDay = null;
	private String mTxtTimeHours = null;
	private String mTxtTimeMinutes = null;
	private String mTxtTimeSeconds = null;
	private String mTxtStockStatusInStock = null;
	private String mTxtConditionNew = null;
	private String mTxtConditionUsed = null;
	private String mTxtConditionRefurbished = null;
	private String mTxtEnergyEfficiencyClassLabel = null;
	private String mTxtEbayPlusAvailableLabel = null;
	private String mTxtFormatUnknownMerchantOnAmazonMarketplace = null;
	private String mTxtFormatSoldOnAmazonMarketplace = null;
	
	public SearchresultListViewAdapter(Context context, int resourceId, List<Searchresult> items, boolean showDisclaimer, ViewGroup parent) {
		super(context, resourceId, items);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mLstItems = items;
		mParent = parent;
		mShouldShowDisclaimer = showDisclaimer;
		
		Resources resources = context.getResources();
		mDefaultImage = resources.getDrawable(R.drawable.ic_missing_product_image);

		mTxtForShippingSeeWebsite = resources.getString(R.string.txt_for_shipping_see_website);
		mTxtEbayPickupAvailable = resources.getString(R.string.txt_ebay_pickup_available);
		mTxtEbayOnlyPickup = resources.getString(R.string.txt_ebay_only_pickup);
		mTxtEbayZIPCodeLabel = resources.getString(R.string.txt_ebay_zip_code_label);
		mTxtEbayBidCountOneLabel = resources.getString(R.string.txt_ebay_bid_count_one_label);
		mTxtEbayBidCountMultipleLabel = resources.getString(R.string.txt_ebay_bid_count_multiple_label);
		mTxtEbayBestOfferEnabledLabel = resources.getString(R.string.txt_ebay_best_offer_enabled_label);
		mTxtEbayBuyItNowLabel = resources.getString(R.string.txt_ebay_buy_it_now_label);
		mTxtOr = resources.getString(R.string.txt_or);
		mTxtEbayStatusCanceled = resources.getString(R.string.txt_ebay_listing_status_canceled);
		mTxtEbayStatusEnded = resources.getString(R.string.txt_ebay_listing_status_ended);
		mTxtEbayOneItemSold = resources.getString(R.string.txt_ebay_one_item_sold);
		mTxtEbayItemNotSold = resources.getString(R.string.txt_ebay_one_item_not_sold);
		mTxtEbayItemSoldFormat = resources.getString(R.string.txt_ebay_one_item_sold_format);
		mTxtEbayNoTimeLeft = resources.getString(R.string.txt_ebay_listing_status_ended);
		mTxtTimeDays = resources.getString(R.string.txt_time_left_days_label);
		mTxtTimeDay = resources.getString(R.string.txt_time_left_day_label);
		mTxtTimeHours = resources.getString(R.string.txt_time_left_hours_label);
		mTxtTimeMinutes = resources.getString(R.string.txt_time_left_minutes_label);
		mTxtTimeSeconds = resources.getString(R.string.txt_time_left_seconds_label);

		mTxtStockStatusInStock = resources.getString(R.string.txt_stock_status_in_stock);

		mTxtConditionNew = resources.getString(R.string.txt_condition_new);
		mTxtConditionUsed = resources.getString(R.string.txt_condition_used);
		mTxtConditionRefurbished = resources.getString(R.string.txt_condition_refurbished);

		mTxtEnergyEfficiencyClassLabel = resources.getString(R.string.txt_energy_efficiency_class_label);
		mTxtEbayPlusAvailableLabel = resources.getString(R.string.txt_ebay_plus_available_label);
		mTxtFormatUnknownMerchantOnAmazonMarketplace = resources.getString(R.string.txt_format_unknown_merchant_on_amazon_marketplace);
		mTxtFormatSoldOnAmazonMarketplace = resources.getString(R.string.txt_format_sold_on_amazon_marketplace);
		
		mShouldLoadProductImage = SettingsManager.getInstance().getLoadProductImagesSearchresultList();
		
		mWatchlistManager = WatchlistManager.getInstance();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reads the setting again before the superclass triggers a redraw, so rows rebound by that
		// redraw use the new value.
		mShouldLoadProductImage = SettingsManager.getInstance().getLoadProductImagesSearchresultList();
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The disclaimer row is no result: taps and long-presses on it do nothing.
		return getItemViewType(position) == TYPE_PRODUCT;
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 2 only exists with the disclaimer; without it only types 0 and 1 occur, so 2 view
		// types suffice.
		return mShouldShowDisclaimer ? 3 : 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		int res = TYPE_PRODUCT;
		
		// Positions 0 to size-1 are products, and position size is only reachable when getCount
		// added the disclaimer row, e.g. 20 results give products at 0 to 19 and the disclaimer at
		// 20.
		if (mLstItems.size() > 0) {
			if (mShouldShowDisclaimer == true && mLstItems.size() == position) {
				res = TYPE_DISCLAIMER;
			}
		} else {
			// An empty list yields the unknown type; getCount returns 0 in that case, so this
			// branch only matters when a position is asked for directly.
			res = TYPE_UNKNOWN;
		}
		
		return res;
	}
	
	@Override
	public int getCount() {
		int checkedCount = 0;
		
		checkedCount = mLstItems.size();
		
		// The disclaimer row is added only when there is at least one result, so an empty search
		// shows no rows at all, even with the disclaimer on.
		if (checkedCount > 0) {
			if (mShouldShowDisclaimer == true) {
				checkedCount += 1;
			}
		} else {
			checkedCount = 0;
		}
		
		return checkedCount;
	}
	
	/**
	 * Row view lookups cached in the row's tag so a recycled row skips findViewById; uniqueId,
	 * offerURL and marketplaceId are rewritten on every bind, so code holding a row can read which
	 * result it currently shows.
	 */
	public static class ViewHolderProduct {
		public TextView txtTitle = null;
		public TextView txtPrice = null;
		public TextView txtShipping = null;
		public TextView txtInfo1 = null;
		public TextView txtInfo2 = null;
		public NetworkedCacheableImageView ivProductImage = null;
		public ImageView ivStateIcon = null; // e.g. watchlist state icon
		public boolean isOnWatchlist = false;
		
		public String uniqueId = null; 
		public String offerURL = null;
		public int marketplaceId = 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int listViewItemType = getItemViewType(position); 
 
		// Both non-product branches ignore convertView and inflate a new row on each call, so no
		// holder is ever read from these rows.
		if (listViewItemType == TYPE_UNKNOWN) {
			// no data
			convertView = mInflater.inflate(R.layout.row_disclaimer, mParent, false);
			TextView txt = (TextView) convertView.findViewById(R.id.row_disclaimer_txt);
			txt.setText("");
			
		} else if (listViewItemType == TYPE_DISCLAIMER) {
			
			convertView = mInflater.inflate(R.layout.row_disclaimer, mParent, false);
			
		} else {
			// product
			
			ViewHolderProduct holder = null; 
			
			// A recycled view reaching this branch came from a product position, since the list
			// recycles only within the same view type, so its tag holds a ViewHolderProduct.
			if (convertView != null) {
				holder = (ViewHolderProduct)convertView.getTag();
			} else {
				holder = new ViewHolderProduct();
				
				convertView = mInflater.inflate(R.layout.row_searchresult, mParent, false);
				
				holder.txtTitle = (TextView) convertView.findViewById(R.id.row_searchresult_title);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.row_searchresult_price);
				holder.txtShipping = (TextView) convertView.findViewById(R.id.row_searchresult_shipping);
				holder.txtInfo1 = (TextView) convertView.findViewById(R.id.row_searchresult_info1);
				holder.txtInfo2 = (TextView) convertView.findViewById(R.id.row_searchresult_info2);
				holder.ivProductImage = (NetworkedCacheableImageView) convertView.findViewById(R.id.row_searchresult_product_image);
				holder.ivStateIcon = (ImageView) convertView.findViewById(R.id.row_searchresult_state_icon);
				
				convertView.setTag(holder);
			}
			
			Searchresult rowItem = getItem(position);
			
			// In a grid with more than one column the title is forced to its maximum line count,
			// so tiles in one grid row get the same title height. The class check is exact, so a
			// subclass of GridView keeps minLines at 1.
			int minLines = 1;
			if (parent.getClass() == GridView.class
				&& ((GridView)parent).getNumColumns() > 1) {
				minLines = holder.txtTitle.getMaxLines();
			}
			holder.txtTitle.setMinLines(minLines);
			
			holder.uniqueId = rowItem.uniqueId;
			holder.offerURL = rowItem.url;
			holder.marketplaceId = rowItem.marketplaceId;
			// The image view is tagged with the result's unique id, the same id that is passed to
			// loadImage below.
			holder.ivProductImage.setTag(rowItem.uniqueId);
			holder.txtTitle.setText(rowItem.getTitle());
			holder.txtPrice.setText(rowItem.getPriceForList());
			
			// Exact class match: only SearchresultEbay itself gets the eBay builders with bid,
			// time-left and listing status labels, and every other result type, including any
			// subclass, takes the generic branch.
			if (rowItem.getClass() == SearchresultEbay.class) {
				
				holder.txtShipping.setText(((SearchresultEbay)rowItem).getShippingForList(mTxtForShippingSeeWebsite,
																						  mTxtEbayPickupAvailable,
																						  mTxtEbayOnlyPickup,
																						  mTxtEbayZIPCodeLabel));
				
				holder.txtInfo1.setText(((SearchresultEbay)rowItem).getInfo1ForList(mTxtEbayBidCountOneLabel,
																					mTxtEbayBidCountMultipleLabel,
																					mTxtEbayBestOfferEnabledLabel,
																					mTxtEbayBuyItNowLabel,
																					mTxtOr,
																					mTxtEbayStatusCanceled,
																					mTxtEbayStatusEnded,
																					mTxtEbayOneItemSold,
																					mTxtEbayItemNotSold,
																					mTxtEbayItemSoldFormat,
																					mTxtEbayNoTimeLeft,
																					mTxtTimeDays,
																					mTxtTimeDay,
																					mTxtTimeHours,
																					mTxtTimeMinutes,
																					mTxtTimeSeconds,
																					mTxtEnergyEfficiencyClassLabel,
																					mTxtEbayPlusAvailableLabel,
																					mTxtConditionNew,
																					mTxtConditionUsed,
																					mTxtConditionRefurbished));
				
				
				// The info2 text is built through the base type with the same five labels as in
				// the generic branch.
				holder.txtInfo2.setText(rowItem.getInfo2ForList(mTxtStockStatusInStock,
																mTxtEnergyEfficiencyClassLabel,
																mTxtConditionNew,
																mTxtConditionUsed,
																mTxtConditionRefurbished));
				
			} else {
			
				holder.txtShipping.setText(rowItem.getShippingForList(mTxtForShippingSeeWebsite));
				holder.txtInfo1.setText(rowItem.getInfo1ForList(mTxtFormatUnknownMerchantOnAmazonMarketplace,
																mTxtFormatSoldOnAmazonMarketplace));
				holder.txtInfo2.setText(rowItem.getInfo2ForList(mTxtStockStatusInStock,
						   										mTxtEnergyEfficiencyClassLabel,
						   										mTxtConditionNew,
						   										mTxtConditionUsed,
						   										mTxtConditionRefurbished));
				
			}
			
			// Reset first because a recycled row still shows the previous result's image; without
			// this, a row with loading off or no URL would keep another result's picture.
			holder.ivProductImage.setImageDrawable(mDefaultImage);
			
			// Loads only when the setting is on and the URL is non-null and non-empty; otherwise
			// the placeholder set above stays.
			if (mShouldLoadProductImage == true
				&& rowItem.getImageURL() != null
				&& rowItem.getImageURL().isEmpty() == false) {
				
				holder.ivProductImage.loadImage(rowItem.getImageURL(), mDefaultImage, rowItem.uniqueId, true, new NetworkedCacheableImageView.OnImageLoadedListener() {
					
					@Override
					public void onImageLoaded(CacheableBitmapDrawable result) {
						// nothing to do here
					}
				});
				
			}
			
			// Looked up on every bind because a recycled row may now show a result with different
			// watchlist membership. INVISIBLE rather than GONE keeps the icon's space, so the
			// layout does not shift, and bringToFront draws it above overlapping siblings.
			holder.isOnWatchlist = mWatchlistManager.isUniqueIdInWatchlist(rowItem.uniqueId);
			if (holder.isOnWatchlist == true) {
				holder.ivStateIcon.setVisibility(View.VISIBLE);
				holder.ivStateIcon.bringToFront();
			} else {
				holder.ivStateIcon.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
}
