/*
 * Describes one Serializable filter that narrows search results, either to a marketplace by name
 * or to a price range. equals and hashCode look only at the fields that matter for the filter's
 * type. getCaption and getCaptionShort build its display text, and ComparatorType orders filters
 * first by type and then by short caption.
 */
package com.calvetro.pricepirates.android.search;

import com.calvetro.pricepirates.android.Utils;

import java.io.Serializable;
import java.util.Comparator;

public class SearchresultsItemFilter implements Serializable { 

	private static final long serialVersionUID = 0L;
	
	public enum SearchresultsItemFilterType {
		SearchresultsItemFilterTypeUnknown,
		SearchresultsItemFilterTypeMarketplace,
		SearchresultsItemFilterTypePrice,
	}
	
	public SearchresultsItemFilterType type;
	public String marketplaceName;
	/**
	 * Shown in captions only and not part of equals or hashCode, so two marketplace filters with
	 * the same name but different counts are equal.
	 */
	public int marketplaceTotalSearchresultsFound = 0;
	public int priceMin = 0;
	public int priceMax = 0;
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		
		// Exact class match, so an instance of a subclass never equals one of this class.
		if (o != null && o.getClass() == SearchresultsItemFilter.class) {
			SearchresultsItemFilter other = (SearchresultsItemFilter)o;
			
			// The unknown type matches no case below, so two unknown-type filters never compare
			// equal.
			if (type == other.type) {
				switch (type) {
					case SearchresultsItemFilterTypeMarketplace:
						isEqual = marketplaceName.equals(other.marketplaceName);
						break;
					case SearchresultsItemFilterTypePrice:
						if (priceMin == other.priceMin && priceMax == other.priceMax) {
							isEqual = true;
						}
						break;
				}
			}
		}
		
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		int hash = 0;
		
		if (type == SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace) {
			hash = marketplaceName != null ? marketplaceName.hashCode() : 0;
		} else if (type == SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
			// Mirrors equals, e.g. priceMin 10 and priceMax 50 give 31*10+50 = 360; filters of
			// other types hash to 0.
			hash = 31 * priceMin + priceMax;
		}
		
		return hash;
	}
	
	public String getCaption(String txtFilterLblMarketplaceName, String txtFilterLblPrice) {
		String res = null;
		
		switch (type) {
		
			case SearchresultsItemFilterTypeMarketplace:
				res = String.format("%s: %s (%s)",
									txtFilterLblMarketplaceName,
									marketplaceName,
									Utils.getDisplayStringFromNumber(marketplaceTotalSearchresultsFound));
				break;
				
			case SearchresultsItemFilterTypePrice:
				res = String.format("%s: %s - %s",
									txtFilterLblPrice,
									Utils.getDisplayStringFromNumber(priceMin, 2),
									Utils.getDisplayStringFromNumber(priceMax, 2));
				
				break;
				
			default:
				res = "unknown searchresults filter type";
		}
		
		return res;
	}
	
	public String getCaptionShort() {
		String res = null;
		
		switch (type) {
		
			case SearchresultsItemFilterTypeMarketplace:
				
				// The count is left off when it is 0 or negative, leaving just the marketplace
				// name.
				if (marketplaceTotalSearchresultsFound > 0) {
					res = String.format("%s (%s)",
										marketplaceName,
										Utils.getDisplayStringFromNumber(marketplaceTotalSearchresultsFound));
				} else {
					res = marketplaceName;
				}
				
				break;
				
			case SearchresultsItemFilterTypePrice:
				res = String.format("%s - %s",
										Utils.getDisplayStringFromNumber(priceMin, 2),
										Utils.getDisplayStringFromNumber(priceMax, 2));
				break;
				
			default:
				res = "unknown searchresults filter type";
		}
		
		return res;
	}
	
	/**
	 * Orders filters of different types by enum declaration order, so unknown sorts before
	 * marketplace and marketplace before price. Within one type the short captions are compared
	 * ignoring case. If either argument is null, the two count as equal.
	 */
	public static class ComparatorType implements Comparator<SearchresultsItemFilter> {
		
		@Override
		public int compare(SearchresultsItemFilter o1, SearchresultsItemFilter o2) {
			
			int res = 0;
			
			if (o1 != null && o2 != null) {
				
				if (o1.type == o2.type) {
					
					res = o1.getCaptionShort().compareToIgnoreCase(o2.getCaptionShort());
					
				} else {
				
					if (o1.type.ordinal() > o2.type.ordinal()) {
						res = 1;
					} else {
						res = -1;
					}
				}
			}
			
			return res;
		}
	}
}
