/*
 * Runs the tablet settings screen. onCreate builds the on/off toggles, a flag-based country
 * selector and a handset/tablet layout selector. onResume loads their state from SettingsManager,
 * and onClick writes user changes back to it. The SyncManagerMessageReceiver is registered with
 * SyncManager only between onResume and onPause, and sync messages refresh the sync status line.
 * Destructive actions go through a yes/no dialog whose positive button calls a private callback.
 * The activity result starts as "nothing changed" and switches once an image toggle is touched.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import static com.calvetro.pricepirates.android.Utils.UIFormFactor.UIFormFactorHandset;
import static com.calvetro.pricepirates.android.Utils.UIFormFactor.UIFormFactorTablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.KeychainManager;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.Utils.UIFormFactor;
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.sync.SyncManagerMessageReceiver;
import com.calvetro.pricepirates.android.ui.universal.GenericSelectorView;
import com.calvetro.pricepirates.android.ui.universal.GenericSelectorView.GenericSelectorViewItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SyncManagerMessageReceiver.Receiver so that onReceiveResult gets the sync messages
 * delivered through mSyncManagerMessageReceiver.
 */
public class TabletSettingsActivity extends TabletBaseActivity implements SyncManagerMessageReceiver.Receiver {

	/**
	 * onCreate sets 102 as the default result, and the image toggles replace it with 103. Nothing
	 * here sets 102 again, so one image change is still reported even if the user later switches
	 * the toggle back.
	 */
	public static final int RESULT_CODE_NOTHING_CHANGED = 102;
	public static final int RESULT_CODE_IMAGE_SETTINGS_CHANGED = 103;
	
	/**
	 * Fully opaque colour used as the background of "on" toggle items and as the selection stroke
	 * of the country and layout selectors.
	 */
	private final static int COLOR_BLUE_ICE_CREAM_SANDWICH = Color.argb(255, 51, 181, 229);

	// item ids of the form factor selector
	private static final int ID_LAYOUT_PHONE = 100;
	/**
	 * These ids stay clear of the 0/1 ids used by the toggles. onResume and onClick translate them
	 * to and from UIFormFactor values.
	 */
	private static final int ID_LAYOUT_TABLET = 101;
	
	/**
	 * Created once per activity instance in onCreate, added to SyncManager in onResume and removed
	 * in onPause, so sync messages only reach this screen while it is in the foreground.
	 */
	private SyncManagerMessageReceiver mSyncManagerMessageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The settings layout is inflated into the frame supplied by TabletBaseActivity. Every
		// findViewById call in this class depends on this running first.
		getLayoutInflater().inflate( R.layout.activity_universal_settings, mFrameLayout );
				
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread.
		mSyncManagerMessageReceiver = new SyncManagerMessageReceiver(new Handler());
		mSyncManagerMessageReceiver.setReceiver(this);
		
		Resources res = getResources();
		
		// Item id 0 stands for false and 1 for true. onResume selects an item with "setting ? 1 :
		// 0", and onClick stores "selectedId == 1".
		List<GenericSelectorViewItem> lstOffOn = new ArrayList<GenericSelectorViewItem>();
		GenericSelectorViewItem tmpSelectorViewItem;
		// The "off" item has a light grey background, while "on" uses the blue constant.
		tmpSelectorViewItem = new GenericSelectorViewItem(0, res.getString(R.string.txt_off).toUpperCase(), "", null, 0xffbcbcbc);
		lstOffOn.add(tmpSelectorViewItem);
		tmpSelectorViewItem = new GenericSelectorViewItem(1, res.getString(R.string.txt_on).toUpperCase(), "", null, COLOR_BLUE_ICE_CREAM_SANDWICH);
		lstOffOn.add(tmpSelectorViewItem);
			
		// All six boolean selectors receive the same lstOffOn list instance.
		List<GenericSelectorView> lstSlctr = new ArrayList<GenericSelectorView>();
		lstSlctr.add( (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_list));
		lstSlctr.add( (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_details));
		lstSlctr.add( (GenericSelectorView)findViewById(R.id.settings_selector_search_click_open_website));
		lstSlctr.add( (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_list));
		lstSlctr.add( (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_details));
		lstSlctr.add( (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_click_open_website));

		// Only the selected item is drawn, so each selector shows a single ON or OFF pill. The -20
		// spacing overlaps the two 54-wide items.
		for(GenericSelectorView tmpSlctr : lstSlctr) {
			tmpSlctr.setDrawOnlySelectedItem(true);
			tmpSlctr.setItemShowBackgroundColor(true);
			tmpSlctr.setItemShowCaption(true);
			tmpSlctr.setItemWidth(54);
			tmpSlctr.setItemHeight(26);
			tmpSlctr.setBackgroundRounding(5);
			tmpSlctr.setItemRounding(5);
			tmpSlctr.setItemRoundingOnlyFirstLast(false);
			tmpSlctr.setSpaceBetweenItems(-20);
			// Any exception from setItems is swallowed, and the loop carries on with the next
			// selector.
			try {
		        tmpSlctr.setItems( lstOffOn );
			} catch(Exception e){}
		}
		
		// The item ids are the stored country ids that onClick saves and onResume selects. The
		// display order US, GB, DE, CH, AT comes from the add order below, not from the ids 5, 4,
		// 1, 3, 2.
		List<GenericSelectorViewItem> lstFlags = new ArrayList<GenericSelectorViewItem>();
        GenericSelectorViewItem tmpItemUS = new GenericSelectorViewItem( 5, "", res.getString(R.string.txt_marketplace_country_name_us),
                			GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_us, this)), 0);
        GenericSelectorViewItem tmpItemGB = new GenericSelectorViewItem( 4, "", res.getString(R.string.txt_marketplace_country_name_gb),
    	   			GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_gb, this)), 0);

        GenericSelectorViewItem tmpItemDE = new GenericSelectorViewItem( 1, "", res.getString(R.string.txt_marketplace_country_name_de),
                			GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_de, this)), 0);
        GenericSelectorViewItem tmpItemCH = new GenericSelectorViewItem( 3, "", res.getString(R.string.txt_marketplace_country_name_ch),
        					GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_ch, this)), 0);
        GenericSelectorViewItem tmpItemAT = new GenericSelectorViewItem( 2, "", res.getString(R.string.txt_marketplace_country_name_at),
        					GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_at, this)), 0);
        lstFlags.add(tmpItemUS);
        lstFlags.add(tmpItemGB);
        lstFlags.add(tmpItemDE);
        lstFlags.add(tmpItemCH);
        lstFlags.add(tmpItemAT);

        // Unlike the toggles, this selector draws every flag image, marks the chosen one with a
        // 5-wide selector stroke and shows the item descriptions, which are the country names.
        GenericSelectorView gsvCountry = (GenericSelectorView)findViewById(R.id.settings_selector_country);
        gsvCountry.setBackgroundRounding(7);
        gsvCountry.setBackgroundColor(Color.WHITE);
        gsvCountry.setItemWidth( 65 );
        gsvCountry.setItemHeight( 37 );
        gsvCountry.setItemRounding(4);
        gsvCountry.setItemRoundingOnlyFirstLast(false);
        gsvCountry.setDrawOnlySelectedItem(false);
        gsvCountry.setItemShowImage(true);
        gsvCountry.setSelectorRounding(4);
        gsvCountry.setSelectorStrokeWidth(5);
        gsvCountry.setSelectorColor(COLOR_BLUE_ICE_CREAM_SANDWICH);
        gsvCountry.setSpaceBetweenItems(4);
        
        gsvCountry.setShowDescription(true);
        gsvCountry.setDescriptionTextSize(14);
        
        // As with the toggles, an exception from setItems is silently ignored.
        try {
	        gsvCountry.setItems(lstFlags);
        } catch(Exception e){}
        
        // Both layout items use ids 100 and 101, so onClick can map the selection to a form factor
        // without touching the country or toggle ids.
        List<GenericSelectorViewItem> lstInitialItems = new ArrayList<GenericSelectorViewItem>();
        tmpSelectorViewItem = new GenericSelectorViewItem( ID_LAYOUT_PHONE, res.getString(R.string.txt_layout_handset), "", null, COLOR_BLUE_ICE_CREAM_SANDWICH);
        lstInitialItems.add(tmpSelectorViewItem);
        tmpSelectorViewItem = new GenericSelectorViewItem( ID_LAYOUT_TABLET, res.getString(R.string.txt_layout_tablet), "", null, COLOR_BLUE_ICE_CREAM_SANDWICH);
        lstInitialItems.add(tmpSelectorViewItem);

        GenericSelectorView gsvLayout = (GenericSelectorView)findViewById(R.id.settings_selector_layout);
        gsvLayout.setDrawOnlySelectedItem(false);
        gsvLayout.setItemShowBackgroundColor(false);
        gsvLayout.setItemShowCaption(true);
        gsvLayout.setItemCaptionColor(Color.BLACK);
        gsvLayout.setItemWidth(90);
        gsvLayout.setItemHeight(30);
        gsvLayout.setBackgroundRounding(6);
        gsvLayout.setItemRounding(5);
        // Only the outer corners of the first and last items are rounded, which makes the two
        // captions read as one segmented control.
        gsvLayout.setItemRoundingOnlyFirstLast(true);
        gsvLayout.setSwitchBetweenTwoItems(false);
        gsvLayout.setSelectorRounding(4);
        gsvLayout.setSelectorStrokeWidth(5);
        gsvLayout.setSelectorColor(COLOR_BLUE_ICE_CREAM_SANDWICH);
        
        try {
	        gsvLayout.setItems(lstInitialItems);
        } catch(Exception e){}

        // Support link shows the support mail address
        TextView tvSupport = (TextView)findViewById(R.id.settings_button_info_email_support);
        // The null check lets a layout variant leave out the support row without causing a crash.
        if(tvSupport != null)
        	tvSupport.setText(String.format(res.getString(R.string.settings_group_info_label_support_format),res.getString(R.string.settings_support_email)));
        
        // Fills the sync status line straight away; onResume and sync messages refresh it again
        // later.
        _refreshVariableCellInfos();
        
        // Default result: leaving without touching an image toggle reports that nothing changed.
        setResult(RESULT_CODE_NOTHING_CHANGED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the add in onResume. Without it the receiver would stay registered after the
		// screen leaves the foreground.
		SyncManager.getInstance().removeSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered before the refresh below, so a sync message arriving from now on also updates
		// the status line.
		SyncManager.getInstance().addSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
		
		GenericSelectorView gsvSearchImagesList = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_list);
		GenericSelectorView gsvSearchImagesDetails = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_details);
		GenericSelectorView gsvSearchClickOpenWebsite = (GenericSelectorView)findViewById(R.id.settings_selector_search_click_open_website);
		GenericSelectorView gsvWatchlistImagesList = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_list);
		GenericSelectorView gsvWatchlistImagesDetails = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_details);
		GenericSelectorView gsvWatchlistClickOpenWebsite = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_click_open_website);
		GenericSelectorView gsvCountry = (GenericSelectorView)findViewById(R.id.settings_selector_country);
		GenericSelectorView gsvLayout = (GenericSelectorView)findViewById(R.id.settings_selector_layout);

		// Each boolean setting maps to item id 1 (true) or 0 (false), matching the ids in
		// lstOffOn.
		gsvSearchImagesList.setSelectedItemId((SettingsManager.getInstance().getLoadProductImagesSearchresultList() ? 1 : 0));
		gsvSearchImagesDetails.setSelectedItemId((SettingsManager.getInstance().getLoadProductImagesSearchresultDetails() ? 1 : 0));
		gsvSearchClickOpenWebsite.setSelectedItemId((SettingsManager.getInstance().getClickOpenWebsiteSearchresultList() ? 1 : 0));
		gsvWatchlistImagesList.setSelectedItemId((SettingsManager.getInstance().getLoadProductImagesWatchlistList() ? 1 : 0));
		gsvWatchlistImagesDetails.setSelectedItemId((SettingsManager.getInstance().getLoadProductImagesWatchlistDetails() ? 1 : 0));
		gsvWatchlistClickOpenWebsite.setSelectedItemId((SettingsManager.getInstance().getClickOpenWebsiteWatchlistList() ? 1 : 0));
		// The stored country id is used directly as the item id of the flag selector.
		gsvCountry.setSelectedItemId( SettingsManager.getInstance().getSelectedCountryId() );
		// Any form factor other than tablet selects the phone item.
		if(SettingsManager.getInstance().getFormFactor() == UIFormFactorTablet) {
			gsvLayout.setSelectedItemId(ID_LAYOUT_TABLET);
		}
		else {
			gsvLayout.setSelectedItemId(ID_LAYOUT_PHONE);
		}

		_refreshVariableCellInfos();
	}

	// Click handler for the settings cells; labels toggle their selector.
	public void onClick(View view) {
		
		// A selector view and its label share a case. A label click flips the selector first,
		// while a selector click reads the state the view has already changed. The stored value is
		// then always taken from the selector.
		switch(view.getId()) {
		
		case R.id.settings_selector_country:
			 SettingsManager.getInstance().setSelectedCountryId( ((GenericSelectorView)view).getSelectedItemId() );
			 break;
		
		case R.id.settings_label_search_productimages_list:
		case R.id.settings_selector_search_productimages_list:
			
			// Example: the selector shows id 1 (on) and the label is tapped. 1 becomes 0, and the
			// setting is stored as false.
			if(view.getId() == R.id.settings_label_search_productimages_list) {
				GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_list);
				gsv.setSelectedItemId( (gsv.getSelectedItemId() == 1 ? 0 : 1) );
			}
			
			// Reads the selector again after the optional flip, so both click sources save the
			// same final state.
			SettingsManager.getInstance().setLoadProductImagesSearchresultList( (((GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_list)).getSelectedItemId() == 1 ? true : false) );
			
			// Image-loading toggles mark the result so the caller can react to changed image
			// settings.
			setResult(RESULT_CODE_IMAGE_SETTINGS_CHANGED);
			break;
			
		case R.id.settings_label_search_productimages_details:
		case R.id.settings_selector_search_productimages_details:
			
			if(view.getId() == R.id.settings_label_search_productimages_details) {
				GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_details);
				gsv.setSelectedItemId( (gsv.getSelectedItemId() == 1 ? 0 : 1) );
			}

			SettingsManager.getInstance().setLoadProductImagesSearchresultDetails( (((GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_details)).getSelectedItemId() == 1 ? true : false) );
			
			setResult(RESULT_CODE_IMAGE_SETTINGS_CHANGED);
			break;
			
		case R.id.settings_label_search_click_open_website:
		case R.id.settings_selector_search_click_open_website:
	
			if(view.getId() == R.id.settings_label_search_click_open_website) {
				GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_search_click_open_website);
				gsv.setSelectedItemId( (gsv.getSelectedItemId() == 1 ? 0 : 1) );
			}

			// The click-opens-website toggles store their value but leave the result code
			// unchanged.
			SettingsManager.getInstance().setClickOpenWebsiteSearchresultList( (((GenericSelectorView)findViewById(R.id.settings_selector_search_click_open_website)).getSelectedItemId() == 1 ? true : false) );
			break;
			
		case R.id.settings_button_search_edit_searchhistory:
			
			// An empty history shows a toast instead of opening the history editor.
			if(SearchHistoryManager.getInstance().getLstItems().size() == 0) {
				Toast.makeText(this, R.string.txt_searchhistory_is_empty, Toast.LENGTH_SHORT).show();
			}
			else {
				Intent intent = new Intent(this, TabletSearchHistoryActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.settings_button_search_clear_searchhistory:
			if(SearchHistoryManager.getInstance().getLstItems().size() == 0) {
				Toast.makeText(this, R.string.txt_searchhistory_is_empty, Toast.LENGTH_SHORT).show();
			}
			else {
				// The dialog can be cancelled with back. Only the "yes" button runs the clearing
				// callback, and "no" just closes it.
				new AlertDialog.Builder(this)
				    .setTitle(R.string.txt_settings_alert_title)
				    .setMessage(R.string.txt_alert_clear_searchhistory)
				    .setCancelable(true)
				    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        
				        	callbackUserConfirmedClearSearchHistory();
				        }
				     })
				    .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        }
				     })
				   .show();
			}
			break;
			
		case R.id.settings_label_watchlist_productimages_list:
		case R.id.settings_selector_watchlist_productimages_list:
			
			if(view.getId() == R.id.settings_label_watchlist_productimages_list) {
				GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_list);
				gsv.setSelectedItemId( (gsv.getSelectedItemId() == 1 ? 0 : 1) );
			}

			SettingsManager.getInstance().setLoadProductImagesWatchlistList( (((GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_list)).getSelectedItemId() == 1 ? true : false) );
			
			setResult(RESULT_CODE_IMAGE_SETTINGS_CHANGED);
			break;
			
		case R.id.settings_label_watchlist_productimages_details:
		case R.id.settings_selector_watchlist_productimages_details:
			
			if(view.getId() == R.id.settings_label_watchlist_productimages_details) {
				GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_details);
				gsv.setSelectedItemId( (gsv.getSelectedItemId() == 1 ? 0 : 1) );
			}

			SettingsManager.getInstance().setLoadProductImagesWatchlistDetails( (((GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_details)).getSelectedItemId() == 1 ? true : false) );
			
			setResult(RESULT_CODE_IMAGE_SETTINGS_CHANGED);
			break;
			
		case R.id.settings_label_watchlist_click_open_website:
		case R.id.settings_selector_watchlist_click_open_website:
			
			if(view.getId() == R.id.settings_label_watchlist_click_open_website) {
				GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_click_open_website);
				gsv.setSelectedItemId( (gsv.getSelectedItemId() == 1 ? 0 : 1) );
			}

			SettingsManager.getInstance().setClickOpenWebsiteWatchlistList( (((GenericSelectorView)findViewById(R.id.settings_selector_watchlist_click_open_website)).getSelectedItemId() == 1 ? true : false) );
			break;

		case R.id.settings_button_watchlist_remove_ended_auctions:
			// The confirmation dialog is shown only if at least one watchlist item has an ended
			// auction; otherwise a toast explains there is nothing to remove.
			if(WatchlistManager.getInstance().isAtLeastOnWatchlistItemEndedAuction() == false) {
				Toast.makeText(this, R.string.txt_watchlist_no_ended_auctions_available, Toast.LENGTH_SHORT).show();
			}
			else {
				new AlertDialog.Builder(this)
			    .setTitle(R.string.txt_settings_alert_title)
			    .setMessage(R.string.txt_alert_remove_ended_auctions)
			    .setCancelable(true)
			    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        
			        	callbackUserConfirmedRemoveEndedWatchlistAuctions();
			        }
			     })
			    .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        }
			     })
			   .show();
			}
			break;
			
		case R.id.settings_button_watchlist_remove_all_items:
			// A count of 0 means the watchlist is empty, so the toast replaces the confirmation
			// dialog.
			if(WatchlistManager.getInstance().getItemCountAllWatchlistItems() == 0) {
				Toast.makeText(this, R.string.txt_watchlist_is_empty, Toast.LENGTH_SHORT).show();
			}
			else {
				new AlertDialog.Builder(this)
			    .setTitle(R.string.txt_settings_alert_title)
			    .setMessage(R.string.txt_alert_remove_all_watchlist_items)
			    .setCancelable(true)
			    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        
			        	callbackUserConfirmedRemoveAllWatchlistItems();
			        }
			     })
			    .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        }
			     })
			   .show();
			}
			break;
			
		case R.id.settings_button_watchlist_sync:
		// The sync button and the sync status text both open the sync overview.
		case R.id.settings_info_watchlist_sync:
			startActivity( new Intent(this, TabletSyncOverviewActivity.class) );
			break;
			
		case R.id.settings_selector_layout:
		
			// ffNew starts as the stored value, so a selected id outside 100/101 leaves the form
			// factor unchanged and skips the restart.
			UIFormFactor ffOld = SettingsManager.getInstance().getFormFactor();
			UIFormFactor ffNew = ffOld;
				
			GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_layout);
					
			// Selected Id defines the new layout
			switch(gsv.getSelectedItemId()) {
			case ID_LAYOUT_PHONE:
				ffNew = UIFormFactorHandset;
				break;
			case ID_LAYOUT_TABLET:
				ffNew = UIFormFactorTablet;
				break;
			default:
				break;
			}
					
			// Example: the stored value is tablet and the user picks id 100. ffNew becomes
			// handset, which differs, so the setting is saved and the app restarts. Picking the
			// already active layout does nothing.
			if(ffNew != ffOld) {
				// Saved before the restart so that the restarted app reads the new form factor.
				SettingsManager.getInstance().setFormFactor(ffNew);
						
				Utils.restartAppForNewLayout(this);
			}
			break;
		
			
		// Useful Links
		case R.id.settings_button_info_imprint:
			Intent intentImprint = new Intent(this, TabletWebViewActivity.class);
			// TabletWebViewActivity receives the screen title and content as "title" and "text"
			// extras.
			intentImprint.putExtra("title", getResources().getString(R.string.title_activity_handset_imprint));
			
			// First line of imprint gets app name and version number.
			String text = String.format("%s %s\n\n%s", 
					getString(R.string.app_name), Utils.getAppVersion(this), getString(R.string.txt_imprint));
			
			// The "text" extra carries the formatted imprint: app name, version and two line
			// breaks before the imprint body.
			intentImprint.putExtra("text", text);
			startActivity(intentImprint);
			break;
			
		case R.id.settings_button_info_eula:
			_openEulaActivity();
			break;
			
		case R.id.settings_button_info_data_privacy:
			_openDataPrivacyActivity();
			break;
			
		case R.id.settings_button_info_licences:
			Intent intentLicenses = new Intent(this, TabletWebViewActivity.class);
			intentLicenses.putExtra("title", getResources().getString(R.string.title_activity_handset_licenses));
			// The licence screen uses the same extras, with the text supplied by
			// Utils.getLicensesText.
			intentLicenses.putExtra("text", Utils.getLicensesText(this));
			startActivity(intentLicenses);
			break;
		
		case R.id.settings_button_info_email_support:
			// Support mail is handled by writeEmailSupport, which is declared outside this class.
			writeEmailSupport();
			break;
		}
	}
	
	/**
	 * The page is loaded by URL rather than by text. The query carries the language code from the
	 * string resources, so the content follows the app's locale.
	 */
	private void _openEulaActivity() {
		Intent intentEula = new Intent(this, TabletWebViewActivity.class);
		intentEula.putExtra("url", String.format("https://apps.vendor.example/account/?action=show-eula&language=%s&just-content=1", getResources().getString(R.string.language_code)));
		// The title comes from the sync account EULA string, so it matches the one used in the
		// account-creation flow.
		intentEula.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_eula));
		startActivity(intentEula);
	}

	/**
	 * Works like _openEulaActivity but opens the data privacy page with the matching title.
	 */
	private void _openDataPrivacyActivity() {
		Intent intentPrivacy = new Intent(this, TabletWebViewActivity.class);
		intentPrivacy.putExtra("url", String.format("https://apps.vendor.example/account/?action=show-data-privacy&language=%s&just-content=1", getResources().getString(R.string.language_code)));
		intentPrivacy.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_data_privacy));
		startActivity(intentPrivacy);
	}
	
	/**
	 * Runs only from the positive button of the clear-history dialog. The context is passed to
	 * removeAllSearchHistoryItems.
	 */
	private void callbackUserConfirmedClearSearchHistory() {
		SearchHistoryManager.getInstance().removeAllSearchHistoryItems(this);
		Toast.makeText(this, R.string.txt_searchhistory_cleared, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs only after the user confirms, and removes every watchlist item whose auction has ended.
	 */
	private void callbackUserConfirmedRemoveEndedWatchlistAuctions() {
		WatchlistManager.getInstance().removeAllEndedAuctionWatchlistItems();
		Toast.makeText(this, R.string.txt_all_ended_auctions_removed, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs only from the "remove all" confirmation. It empties the watchlist and then replaces the
	 * filter with an empty list.
	 */
	private void callbackUserConfirmedRemoveAllWatchlistItems() {
		WatchlistManager.getInstance().removeAllWatchlistItems();
		
		// Reset the filter as well.
		WatchlistManager.getInstance().setFilter( new ArrayList<>() );
		// The toast follows both the removal and the filter reset.
		Toast.makeText(this, R.string.txt_all_watchlist_items_removed, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the sync line as "status" or "status, last-sync-time". It is called from onCreate,
	 * onResume and onReceiveResult, and does nothing if the layout has no sync info view.
	 */
	private void _refreshVariableCellInfos() {
		
		TextView tvSyncInfos = (TextView)findViewById(R.id.settings_info_watchlist_sync);
		if(tvSyncInfos != null) {
        	
			// The last-sync timestamp is looked up for the account email held in KeychainManager.
			String email = KeychainManager.getInstance().getPricepiratesEmail();
        	int timestampLastSync = SyncManager.getInstance().getStatsTimestampForEmail(email);
        	String timeLastSync = null;
        	// A timestamp of 0 or less means no sync time is known. timeLastSync then stays null
        	// and only the status is shown.
        	if(timestampLastSync > 0) {
        		timeLastSync = Utils.getDisplayStringFromTimestamp(timestampLastSync, true, false);
        	}
        	String syncStatus;
        	// The status text depends only on whether sync is logged in and active, not on the
        	// timestamp.
        	if(SettingsManager.getInstance().getSyncLoggedInAndActive()) {
        		syncStatus = getResources().getString(R.string.key_vcSync_status_sync_active_and_logged_in);
        	}
        	else {
        		syncStatus = getResources().getString(R.string.key_vcSync_status_sync_inactive);
        	}
        	// A null or empty time string shows the status alone. Otherwise the time is appended
        	// after a comma, for example "status, time".
        	if(timeLastSync == null || timeLastSync.isEmpty()) {
        		tvSyncInfos.setText(syncStatus);
        	}
        	else {
        		tvSyncInfos.setText(String.format("%s, %s", syncStatus, timeLastSync));
        	}
		}
	}

	@Override
	public void onReceiveResult(SyncManagerMessageReceiver messageReceiver,
			int resultCode, Bundle resultData) {
		
		// Only the started, result-received and finished sync messages refresh the status line;
		// every other code is ignored.
		switch(resultCode) {
		case R.id.MSG_SYNC_STARTED:
		case R.id.MSG_SYNC_RESULT_RECEIVED:
		case R.id.MSG_SYNC_FINISHED:
			_refreshVariableCellInfos();
			break;
		default:
			break;
		}
	}
}
