/*
 * Describes one watchlist filter whose type decides which public fields carry meaning: the price
 * bounds for a price filter, merchantName for a merchant filter, tags for a tag filter, and none
 * for the eBay types. equals and hashCode look only at the fields the type uses. getCaption and
 * getCaptionShort build display text from localized labels the caller passes in. ComparatorType
 * orders filters first by type, then by short caption.
 */
package com.calvetro.pricepirates.android.watchlist;

import com.calvetro.pricepirates.android.Utils;

import java.io.Serializable;
import java.util.Comparator;

public class WatchlistItemFilter implements Serializable {

	private static final long serialVersionUID = 0L;

	/**
	 * The order of these constants matters: ordinal() is the base of hashCode and the sort key
	 * between different types in ComparatorType, so reordering changes both.
	 */
	public static enum WatchlistItemFilterType {
		WatchlistItemFilterTypeUnknown, WatchlistItemFilterTypePrice, WatchlistItemFilterTypeMerchantName, WatchlistItemFilterTypeTags, //
		WatchlistItemFilterTypeEbayAuction, WatchlistItemFilterTypeEbayFixedPrice, WatchlistItemFilterTypeEbayActiveItems, WatchlistItemFilterTypeEbayEndedItems
	}

	/**
	 * Must be set before getCaption, getCaptionShort or sorting, because a switch on a null enum
	 * throws NullPointerException.
	 */
	public WatchlistItemFilterType type;

	// for price filter
	public int priceMin;
	/**
	 * The price bounds are compared and hashed as raw ints and are only turned into text when a
	 * caption is built.
	 */
	public int priceMax;

	// For merchant filter
	public String merchantName;

	// For tags filter
	public String tags;

	/**
	 * The exact class check, not instanceof, means a subclass instance never equals a plain
	 * filter. Only the fields of the shared type are compared, so two price filters with equal
	 * bounds are equal whatever their merchantName or tags hold.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o != null && o.getClass() == WatchlistItemFilter.class) {
			WatchlistItemFilter other = (WatchlistItemFilter) o;

			if (this.type == other.type) {
				switch (this.type) {
				case WatchlistItemFilterTypeEbayAuction:
				case WatchlistItemFilterTypeEbayActiveItems:
				case WatchlistItemFilterTypeEbayEndedItems:
				case WatchlistItemFilterTypeEbayFixedPrice:
					result = true;
					break;

				case WatchlistItemFilterTypeMerchantName:
					result = this.merchantName.equals(other.merchantName);
					break;

				case WatchlistItemFilterTypePrice:
					result = (this.priceMin == other.priceMin) && (this.priceMax == other.priceMax);
					break;

				case WatchlistItemFilterTypeTags:
					result = this.tags.equals(other.tags);
					break;
				default:
					// intentionally left blank
					break;
				} // switch
			} // if
		} // if

		return result;
	}

	/**
	 * Hashes the same fields equals compares, so equal filters get equal hashes; the eBay types
	 * hash to their ordinal alone. Example: a price filter (ordinal 1) with bounds 100 and 500
	 * gives 31 * (31 * 1 + 100) + 500 = 4561.
	 */
	@Override
	public int hashCode() {
		if (this.type == null) {
			return 0;
		}
		int result = this.type.ordinal();
		switch (this.type) {
		case WatchlistItemFilterTypeMerchantName:
			result = 31 * result + (this.merchantName == null ? 0 : this.merchantName.hashCode());
			break;
		case WatchlistItemFilterTypePrice:
			result = 31 * (31 * result + this.priceMin) + this.priceMax;
			break;
		case WatchlistItemFilterTypeTags:
			result = 31 * result + (this.tags == null ? 0 : this.tags.hashCode());
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Builds "label: value" text; a price filter yields "label: min - max" with both bounds
	 * formatted through Utils. A tag filter yields null, so callers must handle a null caption.
	 */
	public String getCaption(String txtFilterLblMerchantName, String txtFilterLblPrice, //
							String txtFilterLblEbay, String txtFilterValueEbayAuction, String txtEbayFilterValueFixedPrice, String txtEbayFilterValueActiveItems, String txtEbayFilterValueEndedItems //
	) {
		String result;
		switch (this.type) {
		case WatchlistItemFilterTypeEbayAuction:
			result = String.format("%s: %s", txtFilterLblEbay, txtFilterValueEbayAuction);
			break;
		case WatchlistItemFilterTypeEbayFixedPrice:
			result = String.format("%s: %s", txtFilterLblEbay, txtEbayFilterValueFixedPrice);
			break;
		case WatchlistItemFilterTypeEbayActiveItems:
			result = String.format("%s: %s", txtFilterLblEbay, txtEbayFilterValueActiveItems);
			break;
		case WatchlistItemFilterTypeEbayEndedItems:
			result = String.format("%s: %s", txtFilterLblEbay, txtEbayFilterValueEndedItems);
			break;
		case WatchlistItemFilterTypeMerchantName:
			result = String.format("%s: %s", txtFilterLblMerchantName, this.merchantName);
			break;
		case WatchlistItemFilterTypePrice:
			result = String.format("%s: %s - %s", txtFilterLblPrice, Utils.getDisplayStringFromNumber(this.priceMin, 2), Utils.getDisplayStringFromNumber(this.priceMax, 2));
			break;
		case WatchlistItemFilterTypeTags:
			result = null;
			break;
		default:
			result = "unknown watchlist filter type";
		}

		return result;
	}

	/**
	 * Same switch as getCaption but returns only the value part, with no label in front.
	 */
	public String getCaptionShort(String txtFilterValueEbayAuction, String txtEbayFilterValueFixedPrice, String txtEbayFilterValueActiveItems, String txtEbayFilterValueEndedItems) {
		String result;
		switch (this.type) {
		case WatchlistItemFilterTypeEbayAuction:
			result = txtFilterValueEbayAuction;
			break;
		case WatchlistItemFilterTypeEbayFixedPrice:
			result = txtEbayFilterValueFixedPrice;
			break;
		case WatchlistItemFilterTypeEbayActiveItems:
			result = txtEbayFilterValueActiveItems;
			break;
		case WatchlistItemFilterTypeEbayEndedItems:
			result = txtEbayFilterValueEndedItems;
			break;
		case WatchlistItemFilterTypeMerchantName:
			result = this.merchantName;
			break;
		case WatchlistItemFilterTypePrice:
			result = String.format("%s - %s", Utils.getDisplayStringFromNumber(this.priceMin, 2), Utils.getDisplayStringFromNumber(this.priceMax, 2));
			break;
		case WatchlistItemFilterTypeTags:
			result = null;
			break;
		default:
			result = "unknown watchlist filter type";
		}

		return result;
	}

	/**
	 * Sorts filters by the position of their type in the enum. Filters that share a type are
	 * sorted by their short caption. If either side is null, the result is 0.
	 */
	public static class ComparatorType implements Comparator<WatchlistItemFilter> {

		@Override
		public int compare(WatchlistItemFilter lhs, WatchlistItemFilter rhs) {
			int result = 0;

			if (lhs != null && rhs != null) {
				if (lhs.type == rhs.type) {
					// Filters of the same type are ordered by short caption, ignoring case. The
					// eBay labels are passed empty, so two filters of the same eBay type compare
					// as 0. A missing short caption (tag filters) sorts first.
					String lhsCaption = lhs.getCaptionShort("", "", "", "");
					String rhsCaption = rhs.getCaptionShort("", "", "", "");
					if (lhsCaption != null && rhsCaption != null) {
						result = lhsCaption.compareToIgnoreCase(rhsCaption);
					} else if (lhsCaption != null) {
						result = 1;
					} else if (rhsCaption != null) {
						result = -1;
					}
				} else {
					// The types differ here, so their ordinals differ and the result is never 0.
					result = (lhs.type.ordinal() > rhs.type.ordinal()) ? 1 : -1;
				}
			}

			return result;
		}
	}

}
