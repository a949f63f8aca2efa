/*
 * Lets the user edit the watchlist's filter list and sort order on a screen of buttons, then hands
 * the changes back to the calling activity. onCreate reads the sort and filters from the intent
 * extras, keeps a backup of each as received, and builds the button rows. Each tap either removes
 * a filter, selects a sort, or opens the add-filter screen, whose returned filter is added before
 * the rows are rebuilt. On apply, the current state is compared with the backups and only the
 * changed values are put into the result.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter.WatchlistItemFilterType;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager.WatchlistSortType;

import java.util.ArrayList;
import java.util.Collections;

public class HandsetWatchlistFilterActivity extends HandsetBaseFilterActivity {

	
	/**
	 * View id given only to the add-filter button; buttonClicked matches on it, while every other
	 * button gets id 0 and is identified by its tag.
	 */
	private static final int ID_BTN_ADD_FILTER = 100;
	private static final int REQUEST_ADD_FILTER = 101;
	
	public static final String KEY_SORT = "sort";
	public static final String KEY_FILTER = "filter";
	public static final int RESULT_CODE_NOTHING_CHANGED = 1;
	public static final int RESULT_CODE_SOMETHING_CHANGED = 2;
	
	private ArrayList<WatchlistItemFilter> mLstFilter;	
	private WatchlistSortType mSort;
	/**
	 * Backups hold the values as received, so apply can tell whether anything was edited.
	 */
	private WatchlistSortType mSortBackup;
	private ArrayList<WatchlistSortType> mLstAvailableSortTypes;
	private ArrayList<WatchlistItemFilter> mLstFilterBackup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 
		getLayoutInflater().inflate(R.layout.activity_handset_watchlist_filter, mFrameLayout);
		 
		mAlternativeTitle = getResources().getString(R.string.title_activity_handset_watchlist_filter);

		// Default sort, used when the intent carries no sort extra.
		mSort = WatchlistSortType.WatchlistSortTypeTimeAddToWatchlistDesc;
		mSortBackup = mSort;
		
		mLstFilter = new ArrayList<WatchlistItemFilter>();
		mLstFilterBackup = new ArrayList<WatchlistItemFilter>();
		
		
		mLstAvailableSortTypes = new ArrayList<WatchlistManager.WatchlistSortType>();
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypeTimeAddToWatchlistDesc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypeTitleAsc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypePriceAsc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypePriceDesc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypePricePlusShippingAsc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypePricePlusShippingDesc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypeBidCountAsc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypeBidCountDesc);
		mLstAvailableSortTypes.add(WatchlistSortType.WatchlistSortTypeTimeLeftAsc);

		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			if(extras.get(KEY_SORT)!=null)
			{
				mSort = (WatchlistSortType)extras.getSerializable(KEY_SORT);
				mSortBackup = mSort;
			}
			if(extras.get(KEY_FILTER)!=null)
			{
				mLstFilter = (ArrayList<WatchlistItemFilter>)extras.getSerializable(KEY_FILTER);
				// addAll copies the element references, so later adds and removes on mLstFilter
				// leave the backup list untouched.
				mLstFilterBackup.addAll(mLstFilter);
				// Sorted with the same comparator that refreshWatchlistFilterAndSortItems applies
				// to mLstFilter, so the index-by-index comparison on apply lines up matching
				// filters regardless of their original order.
				Collections.sort(mLstFilterBackup, new WatchlistItemFilter.ComparatorType());
			}
			
 
 
			refreshWatchlistFilterAndSortItems();
		}
		
		// Default result, kept on Cancel, Back or an apply with no changes; only an apply with a
		// detected change replaces it.
		setResult(RESULT_CODE_NOTHING_CHANGED);

	}
	
	@Override
	protected NavigationType getNavigationType()
	{
		return NavigationType.NavigationTypeUp;
	}
	 
	@Override
	protected void activityStartTransition() {
		overridePendingTransition(R.anim.slide_in_from_top_to_bottom, R.anim.keep_position);
	}
	
	@Override
	protected void activityEndTransition() {
		overridePendingTransition(R.anim.keep_position, R.anim.slide_out_from_bottom_to_top);
	}
	 
	@Override
	protected int getOptionsMenuId() 
	{
		return R.menu.menu_apply_cancel;
	}
	
	@Override
	protected boolean optionsMenuItemClicked(MenuItem item) 
	{
		boolean handled = false;
		 
		
		if (item.getItemId() == R.id.menu_item_apply) 
		{
			boolean sortChanged = false;
			boolean filterChanged = false;
			
			// Sort types are compared by reference here.
			if(mSort != mSortBackup)
			{
				sortChanged = true;
			}
			// A size difference is enough to count as changed; with equal sizes both lists are
			// already in comparator order, so a filter removed and re-added equal to the original
			// counts as unchanged.
			if(mLstFilter.size() != mLstFilterBackup.size())
			{
				filterChanged = true;
			}
			else
			{
				for(int i=0;i<mLstFilter.size();i++)
				{
					if(!mLstFilter.get(i).equals(mLstFilterBackup.get(i)))
					{
						filterChanged = true;
						break;
					}
				}
			}
			
			Intent intent = new Intent();
			
			if(sortChanged)
			{
				intent.putExtra(KEY_SORT, mSort);
			}
			if(filterChanged)
			{
				intent.putExtra(KEY_FILTER, mLstFilter);
			}
			
			// When neither changed, the intent is dropped and RESULT_CODE_NOTHING_CHANGED from
			// onCreate remains.
			if(sortChanged || filterChanged)
			{
				setResult(RESULT_CODE_SOMETHING_CHANGED, intent);
			}
			
			
			
			
			finish();			
			handled = true;
		} 
		else if (item.getItemId() == R.id.menu_item_cancel) 
		{
			finish();			
			handled = true;
		}
		 
		return handled;
	}
 	

	private void refreshWatchlistFilterAndSortItems() 
	{
		Resources res = getResources();

		LinearLayout ll = (LinearLayout)findViewById(R.id.watchlist_filter_and_sort_items);

 		// Clearing first makes each call a full rebuild instead of appending duplicate rows.
 		ll.removeAllViews();
			
		addGroupLayout(ll);
		
		// Filter
		addGroupCaptionLayout(ll, R.string.filter_group_title_filter);		
		
		// Sorting on every rebuild keeps mLstFilter in backup order after adds and removes.
		Collections.sort(mLstFilter, new WatchlistItemFilter.ComparatorType());
		int countFilter=0;
		for(WatchlistItemFilter tmpFilter:mLstFilter)
		{
			// Spacers go only between rows; three filters give two spacers here plus one before
			// the add button.
			if(countFilter>0)
			{
				addSpaceLayout(ll);
			}
			// Each filter row gets a minus icon, id 0 and the filter itself as tag, which
			// buttonClicked uses to remove it.
			addButtonLayout(
					ll,
					tmpFilter.getCaption(
							res.getString(R.string.txt_filter_label_merchant),
							res.getString(R.string.txt_filter_label_price),
							res.getString(R.string.txt_filter_label_ebay),
							res.getString(R.string.txt_watchlist_filter_ebay_auction),
							res.getString(R.string.txt_watchlist_filter_ebay_fixedprice),
							res.getString(R.string.txt_watchlist_filter_ebay_activeitems),
							res.getString(R.string.txt_watchlist_filter_ebay_endeditems)
							), 
					R.drawable.icon_minus, 
					0, tmpFilter);
			countFilter++;
		}
		
		if(countFilter>0)
		{
			addSpaceLayout(ll);
		}
		addButtonLayout(ll, res.getString(R.string.txt_filter_btn_add_filter), R.drawable.icon_plus, ID_BTN_ADD_FILTER, null);
		
		addGroupLayout(ll);

		// Sortierung
		addGroupCaptionLayout(ll, R.string.filter_group_title_sort);		
		
		int countSort=0;
		for(WatchlistSortType tmpSortType:mLstAvailableSortTypes)
		{
			if(countSort>0)
			{
				addSpaceLayout(ll);
			}
			String caption = WatchlistManager.getWatchlistSortTypeAsString(tmpSortType, res);
			int iconRessourceId = 0;
			// Only the row matching the current sort gets the checkmark; every other row has no
			// icon.
			if(tmpSortType.equals(mSort))
			{
				iconRessourceId = R.drawable.icon_checkmark;
			}
			
			// The sort type is the tag, so tapping the row selects it in buttonClicked.
			addButtonLayout(ll, caption, iconRessourceId, 0, tmpSortType);
			countSort++;
		}
		
		addGroupLayout(ll);
	}
	

	@Override
	protected void buttonClicked(View view) 
	{
 
		if(view.getId() == ID_BTN_ADD_FILTER)
		{
			Intent intent = new Intent(this, HandsetWatchlistFilterAddActivity.class);
			// The add screen receives the current filters and every watchlist item.
			intent.putExtra("list_filter", mLstFilter);
			intent.putExtra("list_watchlist_items", WatchlistManager.getInstance().getLstAllWatchlistItems());
		 	startActivityForResult(intent, REQUEST_ADD_FILTER);
		}
		else
		{			
			Object obj = view.getTag();
			if(obj != null)
			{
				// Exact class equality, not instanceof, decides the tag's kind; a tag of any other
				// class is ignored.
				if(obj.getClass() == WatchlistItemFilter.class)
				{
					// remove(Object) drops the first filter equal to the tag, then the rows are
					// rebuilt without it.
					mLstFilter.remove(obj);
					refreshWatchlistFilterAndSortItems();
				}
				else if(obj.getClass() == WatchlistManager.WatchlistSortType.class)
				{
					mSort = (WatchlistSortType)obj;
					refreshWatchlistFilterAndSortItems();					
				}
			}
		}
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		// Only result code 2 is handled; any other code, including a cancelled add screen, leaves
		// the filter list as it was.
		if (requestCode == REQUEST_ADD_FILTER && resultCode == 2)
		{
			Bundle extras = data.getExtras();
			if(extras != null)
			{
				if(extras.get("result_filter")!=null)
				{
					WatchlistItemFilter fi = (WatchlistItemFilter)extras.getSerializable("result_filter");
					
					// Price filters replace rather than add: the first existing price filter is
					// removed before the new one is added, keeping at most one.
					if(fi.type == WatchlistItemFilterType.WatchlistItemFilterTypePrice)
					{
						// Nur 1 Preis-Filter wird erlaubt
						
						int indexToRemove = -1;
						int i=0;
						for(WatchlistItemFilter tmpFilter:mLstFilter)
						{
							if(tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypePrice)
							{
								indexToRemove = i;
								break;
							}
							i++;
						}
						
						if(indexToRemove > -1)
						{
							mLstFilter.remove(indexToRemove);
						}
					}
					
					// The new filter is appended, and the rebuild sorts it into comparator order.
					mLstFilter.add(fi);
					refreshWatchlistFilterAndSortItems();
				}
			}
		}
	}
	
}
