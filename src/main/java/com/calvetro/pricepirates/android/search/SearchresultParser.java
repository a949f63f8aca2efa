/*
 * Holds what parsing a search response yields: the result list, the total hit count and a default
 * currency code. It also keeps a two-level cache of localized strings filled from Android
 * resources. addTranslation stores text by resource id and, for name-based keys, also maps the
 * trimmed key to that id; getLocalizedString(String) then follows key to id to text. parse and
 * initTranslations do no work in this class.
 */
package com.calvetro.pricepirates.android.search;

import android.content.Context;

import com.calvetro.pricepirates.android.BaseDefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchresultParser {
	private ArrayList<Searchresult> mLstSearchresults = new ArrayList<Searchresult>();
	private int mTotalSearchresultsCount = 0;
	
	private HashMap<Number, String> mHashMapTranslations = new HashMap<Number, String>();
	private HashMap<String, Number> mHashMapTranslationsKeys = new HashMap<String, Number>();
	
	private String mDefaultCurrencyCode = "";
	
	/**
	 * A non-static inner class, so creating one needs an enclosing parser instance; the parser
	 * passed in is kept in mParser.
	 */
	public class SearchresultParserDefaultHandler extends BaseDefaultHandler {
		protected SearchresultParser mParser = null;
		
		public SearchresultParserDefaultHandler(SearchresultParser parser) {
			mParser = parser;
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller show up here.
	 */
	public ArrayList<Searchresult> getLstSearchresults() {
		return mLstSearchresults;
	}
	
	/**
	 * Clears the parser's own list and copies the given elements into it, so later changes to the
	 * argument list are not seen here.
	 */
	public void setLstSearchresults(ArrayList<? extends Searchresult> value) {
		mLstSearchresults.clear();
		mLstSearchresults.addAll(value);
	}
	
	public int getTotalSearchresultsCount() {
		return mTotalSearchresultsCount;
	}
	
	public void setTotalSearchresultsCount(int value) {
		mTotalSearchresultsCount = value;
		
		// Negative totals are clamped, e.g. -1 becomes 0.
		if (mTotalSearchresultsCount < 0) {
			mTotalSearchresultsCount = 0;
		}
	}
	
	public void setDefaultCurrencyCode(String value) {
		mDefaultCurrencyCode = value;
	}
	
	public String getDefaultCurrencyCode() {
		return mDefaultCurrencyCode;
	}
	
	public boolean parse(String stringToParse) {
		return false;
	}
	
	public String convertCurrencyCodeToCurrency(String currencyCode) {
		String res = "";
		
		// Codes match exactly and case-sensitively; null, empty and any code not listed, such as
		// lowercase eur, give an empty string.
		if (currencyCode == null || currencyCode.isEmpty()) {
			res = "";
		} else if (currencyCode.equals("EUR")) {
			res = "\u20AC"; // €
		} else if (currencyCode.equals("USD")) {
			res = "US$";
		} else if (currencyCode.equals("GBP")) {
			res = "\u00A3"; // £
		} else if (currencyCode.equals("CHF")) {
			res = "CHF";
		} else if (currencyCode.equals("CAD")) {
			res = "C $";
		} else if (currencyCode.equals("AUD")) {
			res = "AU$";
		} else if (currencyCode.equals("HKD")) {
			res = "HK$";
		}
		
		return res;
	}
	
	public void initTranslations(Context context) { }

	/**
	 * Stores text by id only, so such entries can be reached through getLocalizedString(int) but
	 * not by key.
	 */
	public void addTranslation(int id, Context context) {
		if (id != 0 && context != null) {
			String txt = context.getResources().getString(id);
			
			// The first text stored for an id wins; later calls with the same id change nothing.
			if (txt != null && mHashMapTranslations.containsKey(id) == false) {
				mHashMapTranslations.put(id, txt);	
			}
		}
	}

	public void addTranslation(String key, Context context) {
		if (key != null && key.isEmpty() == false && context != null) {
			
			// The key is trimmed before lookup and storage, but getLocalizedString(String) does
			// not trim, so callers must look up the trimmed form.
			key = key.trim();
			
			int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
			
			if (id != 0) {
			
				String txt = context.getResources().getString(id);
				
				if (txt != null && mHashMapTranslations.containsKey(id) == false) {
					mHashMapTranslations.put(id, txt);
				}
	
				if (txt != null && mHashMapTranslationsKeys.containsKey(key) == false) {
					mHashMapTranslationsKeys.put(key, id);
				}
			}
		}
	}
	
	public String getLocalizedString(String key) {
		String res = null;
		
		if (key != null
			&& mHashMapTranslations.size() != 0
			&& mHashMapTranslationsKeys.size() != 0
			&& mHashMapTranslationsKeys.containsKey(key)) {
			
			// Ids reach the key map only through addTranslation(String), which ensures text for
			// that id is stored in the same call, so a present key leads to text.
			int id = mHashMapTranslationsKeys.get(key).intValue();
			
			res = getLocalizedString(id);
		}
		
		return res;
	}
	
	public String getLocalizedString(int id) {
		String res = null;
		
		if (id != 0
			&& mHashMapTranslations.size() != 0
			&& mHashMapTranslations.containsKey(id)) {
			res = mHashMapTranslations.get(id);
		}
		
		return res;
	}
 }
