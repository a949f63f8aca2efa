/*
 * Feeds watchlist items into a ListView or GridView. When enabled, it adds one disclaimer row
 * after the last item, but only if the list is not empty. Product rows reuse their views through a
 * ViewHolderProduct stored as the row's tag. All localized strings are read once in the
 * constructor and passed to the WatchlistItem methods that build each row's text. Whether product
 * images are loaded is read from SettingsManager on construction and read again on every
 * notifyDataSetChanged call.
 */
package com.calvetro.pricepirates.android.watchlist;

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
import com.calvetro.pricepirates.android.ui.universal.NetworkedCacheableImageView;

import java.util.List;

public class WatchlistListViewAdapter extends ArrayAdapter<WatchlistItem> {

	/** list items */
	private List<WatchlistItem> mLstItems;
	/** layout inflater */
	private LayoutInflater mInflater;
	/** show disclaimer? */
	private boolean mShouldShowDisclaimer;
	/** default image to load until the actual image has been loaded */
	private Drawable mDefaultImage;

	// cached strings
	private String mTxtForShippingSeeWebsite;
	private String mTxtEbayPickupAvailable;
	private String mTxtEbayOnlyPickup;
	private String mTxtEbayZIPCodeLabel;
	private String mTxtOfferFromLabel;
	private String mTxtEbayBidCountOneLabel;
	private String mTxtEbayBidCountMultipleLabel;
	private String mTxtEbayBestOfferEnabledLabel;
	private String mTxtEbayBuyItNowLabel;
	private String mTxtOr;
	private String mTxtEbayStatusCanceled;
	private String mTxtEbayStatusEnded;
	private String mTxtEbayOneItemSold;
	private String mTxtEbayItemNotSold;
	private String mTxtEbayItemSoldFormat;
	private String mTxtEbayNoTimeLeft;
	private String mTxtTimeDays;
	private String mTxtTimeDay;
	private String mTxtTimeHours;
	private String mTxtTimeMinutes;
	private String mTxtTimeSeconds;
	private String mTxtStockStatusInStock;
	private String mTxtConditionNew;
	private String mTxtConditionUsed;
	private String mTxtConditionRefurbished;
	private String mTxtEnergyEfficiencyClassLabel;
	private String mTxtFormatUnknownMerchantOnAmazonMarketplace;
	private String mTxtFormatSoldOnAmazonMarketplace;

	/**
	 * Snapshot of the image-loading setting; a change in settings only takes effect after the next
	 * notifyDataSetChanged.
	 */
	private boolean mShouldLoadProductImage;

	/** constants */
	private static final int TYPE_PRODUCT = 0;
	/**
	 * These values are the view-type ids returned by getItemViewType; they must stay below
	 * getViewTypeCount(), which is why TYPE_DISCLAIMER exists only when the count is 2.
	 */
	private static final int TYPE_DISCLAIMER = 1;

	/**
	 * Stored as the tag of each product row. Besides the views, it carries the bound item's
	 * uniqueId, url and marketplaceId, so code holding the row can identify the offer without the
	 * adapter.
	 */
	public static class ViewHolderProduct {
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvShipping;
		public TextView tvInfo1;
		public TextView tvInfo2;
		public NetworkedCacheableImageView ivProductImage;
		public ImageView ivStateIcon;

		public String uniqueId;
		public String offerURL;
		public int marketplaceId;
	}

	/**
	 * The same list is handed to the ArrayAdapter superclass and kept in mLstItems, whose size
	 * decides where the disclaimer row goes. Every label is read from resources here, once, rather
	 * than on each getView call.
	 */
	public WatchlistListViewAdapter(Context context, int resourceId, List<WatchlistItem> objects, boolean showDisclaimer) {
		super(context, resourceId, objects);

		this.mLstItems = objects;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mShouldShowDisclaimer = showDisclaimer;

		Resources resources = context.getResources();

		this.mDefaultImage = resources.getDrawable(R.drawable.ic_missing_product_image);

		this.mTxtForShippingSeeWebsite = resources.getString(R.string.txt_for_shipping_see_website);
		this.mTxtEbayPickupAvailable = resources.getString(R.string.txt_ebay_pickup_available);
		this.mTxtEbayOnlyPickup = resources.getString(R.string.txt_ebay_only_pickup);
		this.mTxtEbayZIPCodeLabel = resources.getString(R.string.txt_ebay_zip_code_label);

		this.mTxtOfferFromLabel = resources.getString(R.string.txt_offer_from_label);
		this.mTxtEbayBidCountOneLabel = resources.getString(R.string.txt_ebay_bid_count_one_label);
		this.mTxtEbayBidCountMultipleLabel = resources.getString(R.string.txt_ebay_bid_count_multiple_label);
		this.mTxtEbayBestOfferEnabledLabel = resources.getString(R.string.txt_ebay_best_offer_enabled_label);
		this.mTxtEbayBuyItNowLabel = resources.getString(R.string.txt_ebay_buy_it_now_label);
		this.mTxtOr = resources.getString(R.string.txt_or);
		this.mTxtEbayStatusCanceled = resources.getString(R.string.txt_ebay_listing_status_canceled);
		this.mTxtEbayStatusEnded = resources.getString(R.string.txt_ebay_listing_status_ended);
		this.mTxtEbayOneItemSold = resources.getString(R.string.txt_ebay_one_item_sold);
		this.mTxtEbayItemNotSold = resources.getString(R.string.txt_ebay_one_item_not_sold);
		this.mTxtEbayItemSoldFormat = resources.getString(R.string.txt_ebay_one_item_sold_format);
		this.mTxtEbayNoTimeLeft = resources.getString(R.string.txt_ebay_listing_status_ended);

		this.mTxtTimeDays = resources.getString(R.string.txt_time_left_days_label);
		this.mTxtTimeDay = resources.getString(R.string.txt_time_left_day_label);
		this.mTxtTimeHours = resources.getString(R.string.txt_time_left_hours_label);
		this.mTxtTimeMinutes = resources.getString(R.string.txt_time_left_minutes_label);
		this.mTxtTimeSeconds = resources.getString(R.string.txt_time_left_seconds_label);

		this.mTxtStockStatusInStock = resources.getString(R.string.txt_stock_status_in_stock);
		this.mTxtConditionNew = resources.getString(R.string.txt_condition_new);
		this.mTxtConditionUsed = resources.getString(R.string.txt_condition_used);
		this.mTxtConditionRefurbished = resources.getString(R.string.txt_condition_refurbished);

		this.mTxtEnergyEfficiencyClassLabel = resources.getString(R.string.txt_energy_efficiency_class_label);

		this.mTxtFormatUnknownMerchantOnAmazonMarketplace = resources.getString(R.string.txt_format_unknown_merchant_on_amazon_marketplace);
		this.mTxtFormatSoldOnAmazonMarketplace = resources.getString(R.string.txt_format_sold_on_amazon_marketplace);

		// get settings
		this.mShouldLoadProductImage = SettingsManager.getInstance().getLoadProductImagesWatchlistList();
	}

	/**
	 * The setting is refreshed before super.notifyDataSetChanged() so the rows redrawn by that
	 * call already use the new value.
	 */
	@Override
	public void notifyDataSetChanged() {
		// update settings
		this.mShouldLoadProductImage = SettingsManager.getInstance().getLoadProductImagesWatchlistList();
		super.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return mShouldShowDisclaimer ? 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The disclaimer sits at position size, one past the last item. Example: with 3 items,
		// positions 0 to 2 are products and position 3 is the disclaimer.
		return mShouldShowDisclaimer ? (mLstItems.size() == position ? TYPE_DISCLAIMER : TYPE_PRODUCT) : TYPE_PRODUCT;
	}

	@Override
	public boolean isEnabled(int position) {
		// the disclaimer row is no item: taps and long presses pass it by
		return getItemViewType(position) == TYPE_PRODUCT;
	}

	/**
	 * An empty list gives 0 rows, so the disclaimer is never shown alone. With 3 items and the
	 * disclaimer on, the count is 4.
	 */
	@Override
	public int getCount() {
		int result = mLstItems.size();

		if (result > 0) {
			if (this.mShouldShowDisclaimer) {
				++result;
			}
		} else {
			result = 0;
		}

		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int listViewItemType = getItemViewType(position);

		if (listViewItemType == TYPE_DISCLAIMER) {
			// The disclaimer row is inflated anew every time and convertView is not reused for it.
			convertView = this.mInflater.inflate(R.layout.row_disclaimer, null);
		} else {
			ViewHolderProduct vhp;

			if (convertView != null) {
				// Distinct view types mean a recycled view here is always a product row, so its
				// tag is a ViewHolderProduct.
				vhp = (ViewHolderProduct) convertView.getTag();
			} else {
				vhp = new ViewHolderProduct();
				convertView = this.mInflater.inflate(R.layout.row_searchresult, null);

				vhp.tvTitle = (TextView) convertView.findViewById(R.id.row_searchresult_title);
				vhp.tvPrice = (TextView) convertView.findViewById(R.id.row_searchresult_price);
				vhp.tvShipping = (TextView) convertView.findViewById(R.id.row_searchresult_shipping);
				vhp.tvInfo1 = (TextView) convertView.findViewById(R.id.row_searchresult_info1);
				vhp.tvInfo2 = (TextView) convertView.findViewById(R.id.row_searchresult_info2);
				vhp.ivProductImage = (NetworkedCacheableImageView) convertView.findViewById(R.id.row_searchresult_product_image);
				vhp.ivStateIcon = (ImageView) convertView.findViewById(R.id.row_searchresult_state_icon);

				convertView.setTag(vhp);
			}

			// Product positions are below the list size, so getItem stays in range.
			WatchlistItem wi = getItem(position);
			int titleMinLines = 1;

			// in a multi-column grid all titles take the same height
			if (parent.getClass() == GridView.class) {
				if (((GridView) parent).getNumColumns() > 1) {
					titleMinLines = vhp.tvTitle.getMaxLines();
				}
			}
			// Always set, so a recycled view drops a min-line value left over from an earlier
			// layout.
			vhp.tvTitle.setMinLines(titleMinLines);

			vhp.uniqueId = wi.uniqueId;
			vhp.offerURL = wi.url;
			vhp.marketplaceId = wi.marketplaceId;
			// The image view is tagged with the same uniqueId that is later handed to loadImage.
			vhp.ivProductImage.setTag(wi.uniqueId);

			vhp.tvTitle.setText(wi.getTitle());
			vhp.tvPrice.setText(wi.getPriceForList());
			vhp.tvShipping.setText(wi.getShippingForList(mTxtEbayPickupAvailable, mTxtEbayOnlyPickup, mTxtEbayZIPCodeLabel, mTxtForShippingSeeWebsite));
			vhp.tvInfo1.setText(wi.getInfo1ForList(mTxtFormatUnknownMerchantOnAmazonMarketplace, mTxtFormatSoldOnAmazonMarketplace));
			vhp.tvInfo2.setText(wi.getInfo2ForList(mTxtOfferFromLabel, mTxtEbayBidCountOneLabel, mTxtEbayBidCountMultipleLabel, mTxtEbayBestOfferEnabledLabel, mTxtEbayBuyItNowLabel, mTxtOr,
					mTxtEbayStatusCanceled, mTxtEbayStatusEnded, mTxtEbayOneItemSold, mTxtEbayItemNotSold, mTxtEbayItemSoldFormat, mTxtEbayNoTimeLeft, mTxtTimeDays, mTxtTimeDay, mTxtTimeHours,
					mTxtTimeMinutes, mTxtTimeSeconds, mTxtStockStatusInStock, mTxtEnergyEfficiencyClassLabel, mTxtConditionNew, mTxtConditionUsed, mTxtConditionRefurbished));
			// The default image is set first, so a recycled row never shows the previous item's
			// picture. It stays visible when loading is off or the item has no image URL.
			vhp.ivProductImage.setImageDrawable(mDefaultImage);

			if (this.mShouldLoadProductImage) {
				if (wi.getImageURL() != null && !wi.getImageURL().isEmpty()) {
					vhp.ivProductImage.loadImage(wi.getImageURL(), this.mDefaultImage, wi.uniqueId, true, null);
				}
			}

			// The state icon is hidden on every product row.
			vhp.ivStateIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
