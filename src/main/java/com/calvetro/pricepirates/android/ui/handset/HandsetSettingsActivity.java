/*
 * Builds and runs a settings screen whose controls are custom GenericSelectorView widgets plus
 * plain buttons and labels, and saves every change straight to the SettingsManager singleton.
 * onCreate inflates the content into the base activity's frame and configures each selector's look
 * and item list once. onResume then sets each selector's selection from the stored values and
 * registers for sync messages, and onPause unregisters them. The single onClick method sends each
 * click to a handler chosen by view id: it toggles or stores a setting, opens another screen, or
 * asks for confirmation before it clears search history or watchlist data. Sync messages and
 * resume both rebuild one text cell that shows sync status and last sync time.
 */
package com.calvetro.pricepirates.android.ui.handset;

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
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.sync.SyncManagerMessageReceiver;
import com.calvetro.pricepirates.android.ui.universal.GenericSelectorView;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity for the handset layout. It implements SyncManagerMessageReceiver.Receiver so
 * that sync progress can update the sync info cell while the screen is visible.
 */
public class HandsetSettingsActivity extends HandsetBaseActivity implements SyncManagerMessageReceiver.Receiver {

    /**
     * Created once in onCreate and reused. SyncManager holds it only between onResume and onPause,
     * so no sync messages reach this activity while it is paused.
     */
    private SyncManagerMessageReceiver mSyncManagerMessageReceiver;

    /**
     * Item ids for the two entries of the layout selector. They are compared in onResume and
     * onClick to map to and from Utils.UIFormFactor, so both places must keep using the same
     * constants.
     */
    private static final int ID_LAYOUT_PHONE = 100;
    private static final int ID_LAYOUT_TABLET = 101;

    /**
     * Accent color shared by the "on" item, the layout items and the selection stroke of the
     * country and layout selectors.
     */
    private static final int COLOR_BLUE_ICE_CREAM_SANDWICH = Color.argb(255, 51, 181, 229);

    /**
     * The order matters: the content must be inflated before any findViewById call, and the
     * selectors must get their item lists here, before onResume selects items by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must run first because the content is inflated into its mFrameLayout.
        super.onCreate(savedInstanceState);

        // inflate the main content of the activity
        getLayoutInflater().inflate(R.layout.activity_universal_settings, mFrameLayout);

        // create sync manager message receiver and set receiver
        mSyncManagerMessageReceiver = new SyncManagerMessageReceiver(new Handler());
        // The Handler is created on the thread that runs onCreate, which is the main thread, so
        // sync messages delivered through it run on the UI thread and may touch views.
        mSyncManagerMessageReceiver.setReceiver(this);

        // Resources are fetched once and reused for every caption and label string below.
        Resources res = getResources();

        // create generic on/off selector
        List<GenericSelectorView.GenericSelectorViewItem> lstOffOn = new ArrayList<GenericSelectorView.GenericSelectorViewItem>();
        // Item id 0 is "off" and id 1 is "on". onResume maps a stored boolean to 1 or 0, and
        // onClick maps back with "== 1", so these ids must not change.
        lstOffOn.add(new GenericSelectorView.GenericSelectorViewItem(0, res.getString(R.string.txt_off).toUpperCase(), "", null, Color.argb(255, 188, 188, 188)));
        lstOffOn.add(new GenericSelectorView.GenericSelectorViewItem(1, res.getString(R.string.txt_on).toUpperCase(), "", null, COLOR_BLUE_ICE_CREAM_SANDWICH));

        // Six on/off selectors share the same configuration and the same item list, so they are
        // gathered into a list and set up in one loop.
        List<GenericSelectorView> lstSlctr = new ArrayList<GenericSelectorView>();

        lstSlctr.add((GenericSelectorView) findViewById(R.id.settings_selector_search_productimages_list));
        lstSlctr.add((GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_details));
        lstSlctr.add((GenericSelectorView)findViewById(R.id.settings_selector_search_click_open_website));
        lstSlctr.add((GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_list));
        lstSlctr.add((GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_details));
        lstSlctr.add((GenericSelectorView)findViewById(R.id.settings_selector_watchlist_click_open_website));

        // Each selector draws only its selected item, as a captioned pill with a colored
        // background, so it looks like a single switch that shows OFF or ON.
        for (GenericSelectorView tmpSlctr : lstSlctr) {
            tmpSlctr.setDrawOnlySelectedItem(true);
            tmpSlctr.setItemShowBackgroundColor(true);
            tmpSlctr.setItemShowCaption(true);
            tmpSlctr.setItemWidth(54);
            tmpSlctr.setItemHeight(26);
            tmpSlctr.setBackgroundRounding(5);
            tmpSlctr.setItemRounding(5);
            tmpSlctr.setItemRoundingOnlyFirstLast(false);
            // With a negative spacing, neighboring items overlap by 20 units. Only the selected
            // item is drawn, so the overlap does not show.
            tmpSlctr.setSpaceBetweenItems(-20);
            // The same lstOffOn instance is passed to all six selectors. Any selector that changed
            // the list it was given would affect the others too.
            try {
                tmpSlctr.setItems(lstOffOn);
            } catch (Exception e) {}
        }

        // create generic country selector
        List<GenericSelectorView.GenericSelectorViewItem> lstFlags = new ArrayList<GenericSelectorView.GenericSelectorViewItem>();
        // Country items carry no caption but have a flag image and a country name as the
        // description. The ids 5, 4, 1, 3 and 2 are the values stored through
        // setSelectedCountryId, so the order shown on screen is separate from the ids.
        lstFlags.add(new GenericSelectorView.GenericSelectorViewItem(5, "", res.getString(R.string.txt_marketplace_country_name_us), GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_us, this)), 0));
        lstFlags.add(new GenericSelectorView.GenericSelectorViewItem(4, "", res.getString(R.string.txt_marketplace_country_name_gb), GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_gb, this)), 0));
        lstFlags.add(new GenericSelectorView.GenericSelectorViewItem(1, "", res.getString(R.string.txt_marketplace_country_name_de), GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_de, this)), 0));
        lstFlags.add(new GenericSelectorView.GenericSelectorViewItem(3, "", res.getString(R.string.txt_marketplace_country_name_ch), GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_ch, this)), 0));
        lstFlags.add(new GenericSelectorView.GenericSelectorViewItem(2, "", res.getString(R.string.txt_marketplace_country_name_at), GenericSelectorView.getBitmapFromDrawable(GenericSelectorView.getDrawableFromResourceId(R.drawable.icon_flag_at, this)), 0));
        // Unlike the on/off switches, the country selector draws all its items side by side and
        // marks the chosen one with a colored stroke, with a description shown beside it.
        GenericSelectorView gsvCountry = (GenericSelectorView)findViewById(R.id.settings_selector_country);
        gsvCountry.setBackgroundRounding(7);
        gsvCountry.setBackgroundColor(Color.WHITE);
        gsvCountry.setItemWidth(65);
        gsvCountry.setItemHeight(37);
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
        try {
            gsvCountry.setItems(lstFlags);
        } catch (Exception e) {}

        // create generic layout selector
        List<GenericSelectorView.GenericSelectorViewItem> lstLayouts = new ArrayList<GenericSelectorView.GenericSelectorViewItem>();
        // Both layout items use the accent color, but item background colors are turned off below,
        // so only the black caption and the selection stroke are visible.
        lstLayouts.add(new GenericSelectorView.GenericSelectorViewItem(ID_LAYOUT_PHONE, res.getString(R.string.txt_layout_handset), "", null, COLOR_BLUE_ICE_CREAM_SANDWICH));
        lstLayouts.add(new GenericSelectorView.GenericSelectorViewItem(ID_LAYOUT_TABLET, res.getString(R.string.txt_layout_tablet), "", null, COLOR_BLUE_ICE_CREAM_SANDWICH));
        GenericSelectorView gsvLayout = (GenericSelectorView)findViewById(R.id.settings_selector_layout);
        gsvLayout.setDrawOnlySelectedItem(false);
        gsvLayout.setItemShowBackgroundColor(false);
        gsvLayout.setItemShowCaption(true);
        gsvLayout.setItemCaptionColor(Color.BLACK);
        gsvLayout.setItemWidth(90);
        gsvLayout.setItemHeight(30);
        gsvLayout.setBackgroundRounding(6);
        gsvLayout.setItemRounding(5);
        // Only the first and last items get rounded corners. With two items, both are rounded.
        gsvLayout.setItemRoundingOnlyFirstLast(true);
        // Turned off so the widget does not treat its two items as a switch that flips between
        // them.
        gsvLayout.setSwitchBetweenTwoItems(false);
        gsvLayout.setSelectorRounding(4);
        gsvLayout.setSelectorStrokeWidth(5);
        gsvLayout.setSelectorColor(COLOR_BLUE_ICE_CREAM_SANDWICH);
        try {
            gsvLayout.setItems(lstLayouts);
        } catch (Exception e) {}

        // set support email address in label
        TextView tvSupport = (TextView)findViewById(R.id.settings_button_info_email_support);
        // Null-checked because the label may be missing from the inflated layout. The format
        // resource takes the support address resource as its only argument.
        if (tvSupport != null) {
            tvSupport.setText(String.format(res.getString(R.string.settings_group_info_label_support_format), res.getString(R.string.settings_support_email)));
        }

        // set variable cell infos that are filled w/ stored values (sync status, last sync time)
        _refreshVariableCellInfos();
    }

    /**
     * Returns a fixed id to HandsetBaseActivity, which decides how it is used.
     */
    @Override
    protected int getNavigationItemId() {
        return 102;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the add in onResume, so the SyncManager singleton does not keep delivering
        // to a paused activity.
        SyncManager.getInstance().removeSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered before the selectors are refreshed, so sync messages can update the info cell
        // while the screen is visible.
        SyncManager.getInstance().addSyncManagerMessageReceiver(mSyncManagerMessageReceiver);

        GenericSelectorView gsvSearchImagesList = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_list);
        GenericSelectorView gsvSearchImagesDetails = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_details);
        GenericSelectorView gsvSearchClickOpenWebsite = (GenericSelectorView)findViewById(R.id.settings_selector_search_click_open_website);
        GenericSelectorView gsvWatchlistImagesList = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_list);
        GenericSelectorView gsvWatchlistImagesDetails = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_details);
        GenericSelectorView gsvWatchlistClickOpenWebsite = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_click_open_website);
        GenericSelectorView gsvCountry = (GenericSelectorView)findViewById(R.id.settings_selector_country);
        GenericSelectorView gsvLayout = (GenericSelectorView)findViewById(R.id.settings_selector_layout);

        // Stored booleans become selector ids: true gives 1 ("on") and false gives 0 ("off").
        // Setting these on every resume keeps the switches in step with changes made on other
        // screens.
        gsvSearchImagesList.setSelectedItemId(SettingsManager.getInstance().getLoadProductImagesSearchresultList() ? 1 : 0);
        gsvSearchImagesDetails.setSelectedItemId(SettingsManager.getInstance().getLoadProductImagesSearchresultDetails() ? 1 : 0);
        gsvSearchClickOpenWebsite.setSelectedItemId(SettingsManager.getInstance().getClickOpenWebsiteSearchresultList() ? 1 : 0);
        gsvWatchlistImagesList.setSelectedItemId(SettingsManager.getInstance().getLoadProductImagesWatchlistList() ? 1 : 0);
        gsvWatchlistImagesDetails.setSelectedItemId(SettingsManager.getInstance().getLoadProductImagesWatchlistDetails() ? 1 : 0);
        gsvWatchlistClickOpenWebsite.setSelectedItemId(SettingsManager.getInstance().getClickOpenWebsiteWatchlistList() ? 1 : 0);
        // The stored country id is used directly as the item id, so it must be one of the five ids
        // given to the country items in onCreate.
        gsvCountry.setSelectedItemId(SettingsManager.getInstance().getSelectedCountryId());

        // Any form factor other than tablet, handset included, selects the phone item.
        if (SettingsManager.getInstance().getFormFactor() == Utils.UIFormFactor.UIFormFactorTablet) {
            gsvLayout.setSelectedItemId(ID_LAYOUT_TABLET);
        } else {
            gsvLayout.setSelectedItemId(ID_LAYOUT_PHONE);
        }

        // Re-read because the login or the last sync time may have changed on the sync screen
        // opened from here.
        _refreshVariableCellInfos();
    }

    /**
     * Sends each click to a handler by view id; unknown ids fall through to default and do
     * nothing. Each on/off setting has two cases: the label row flips the selector in code, while
     * the selector itself stores the selection it holds when the click arrives.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // Stores the selected country id, one of the five item ids defined in onCreate.
            case R.id.settings_selector_country: {
                SettingsManager.getInstance().setSelectedCountryId(((GenericSelectorView) view).getSelectedItemId());
                break;
            }
            case R.id.settings_label_search_productimages_list: {
                GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_list);
                // Flips the switch: 1 becomes 0, and any other value becomes 1. For example, a
                // stored "off" (0) becomes 1, and true is then saved on the next line.
                gsv.setSelectedItemId(gsv.getSelectedItemId() == 1 ? 0 : 1);
                SettingsManager.getInstance().setLoadProductImagesSearchresultList(gsv.getSelectedItemId() == 1);
                break;
            }
            // Reads the selection the selector holds at click time and saves it as a boolean: id 1
            // gives true and anything else gives false.
            case R.id.settings_selector_search_productimages_list: {
                SettingsManager.getInstance().setLoadProductImagesSearchresultList(((GenericSelectorView) view).getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_label_search_productimages_details: {
                GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_search_productimages_details);
                gsv.setSelectedItemId(gsv.getSelectedItemId() == 1 ? 0 : 1);
                SettingsManager.getInstance().setLoadProductImagesSearchresultDetails(gsv.getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_selector_search_productimages_details: {
                SettingsManager.getInstance().setLoadProductImagesSearchresultDetails(((GenericSelectorView) view).getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_label_search_click_open_website: {
                GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_search_click_open_website);
                gsv.setSelectedItemId(gsv.getSelectedItemId() == 1 ? 0 : 1);
                SettingsManager.getInstance().setClickOpenWebsiteSearchresultList(gsv.getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_selector_search_click_open_website: {
                SettingsManager.getInstance().setClickOpenWebsiteSearchresultList(((GenericSelectorView) view).getSelectedItemId() == 1);
                break;
            }
            // Opens the history editor only when there is something to edit; an empty history
            // gives a short toast instead.
            case R.id.settings_button_search_edit_searchhistory: {
                if (SearchHistoryManager.getInstance().getLstItems().size() == 0) {
                    Toast toast = Toast.makeText(this, R.string.txt_searchhistory_is_empty, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    startActivity(new Intent(this, HandsetSearchHistoryActivity.class));
                }
                break;
            }
            // Clearing cannot be undone, so the user must confirm in a dialog; an empty history
            // gives a toast and no dialog.
            case R.id.settings_button_search_clear_searchhistory: {
                if (SearchHistoryManager.getInstance().getLstItems().size() == 0) {
                    Toast toast = Toast.makeText(this, R.string.txt_searchhistory_is_empty, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    AlertDialog diaBox = new AlertDialog.Builder(this)
                            .setTitle(R.string.txt_settings_alert_title)
                            .setMessage(R.string.txt_alert_clear_searchhistory)
                            .setCancelable(true)
                            .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                                // "Yes" calls the private callback, which clears the history and
                                // confirms with a toast.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    callbackUserConfirmedClearSearchHistory();
                                }
                            })
                            .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
                                // "No" does nothing and the dialog just closes;
                                // setCancelable(true) also lets the back key dismiss it the same
                                // way.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();

                }
                break;
            }
            case R.id.settings_label_watchlist_productimages_list: {
                GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_list);
                gsv.setSelectedItemId(gsv.getSelectedItemId() == 1 ? 0 : 1);
                SettingsManager.getInstance().setLoadProductImagesWatchlistList(gsv.getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_selector_watchlist_productimages_list: {
                SettingsManager.getInstance().setLoadProductImagesWatchlistList(((GenericSelectorView) view).getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_label_watchlist_productimages_details: {
                GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_productimages_details);
                gsv.setSelectedItemId(gsv.getSelectedItemId() == 1 ? 0 : 1);
                SettingsManager.getInstance().setLoadProductImagesWatchlistDetails(gsv.getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_selector_watchlist_productimages_details: {
                SettingsManager.getInstance().setLoadProductImagesWatchlistDetails(((GenericSelectorView) view).getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_label_watchlist_click_open_website: {
                GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_watchlist_click_open_website);
                gsv.setSelectedItemId(gsv.getSelectedItemId() == 1 ? 0 : 1);
                SettingsManager.getInstance().setClickOpenWebsiteWatchlistList(gsv.getSelectedItemId() == 1);
                break;
            }
            case R.id.settings_selector_watchlist_click_open_website: {
                SettingsManager.getInstance().setClickOpenWebsiteWatchlistList(((GenericSelectorView) view).getSelectedItemId() == 1);
                break;
            }
            // The dialog is offered only if at least one watchlist item is an ended auction;
            // otherwise a toast says there are none.
            case R.id.settings_button_watchlist_remove_ended_auctions: {
                if (!WatchlistManager.getInstance().isAtLeastOnWatchlistItemEndedAuction()) {
                    Toast toast = Toast.makeText(this, R.string.txt_watchlist_no_ended_auctions_available, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    AlertDialog diaBox = new AlertDialog.Builder(this)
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
            }
            // Uses the total watchlist item count as the empty check before asking for
            // confirmation.
            case R.id.settings_button_watchlist_remove_all_items: {
                if (WatchlistManager.getInstance().getItemCountAllWatchlistItems() == 0) {
                    Toast toast = Toast.makeText(this, R.string.txt_watchlist_is_empty, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    AlertDialog diaBox = new AlertDialog.Builder(this)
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
            }
            // The sync button and the sync info cell both open the sync overview screen.
            case R.id.settings_button_watchlist_sync:
            case R.id.settings_info_watchlist_sync: {
                startActivity(new Intent(this, HandsetSyncOverviewActivity.class));
                break;
            }
            // Saves and restarts only when the chosen layout differs from the stored one. For
            // example, picking "tablet" while tablet is stored changes nothing.
            case R.id.settings_selector_layout: {
                Utils.UIFormFactor ffOld = SettingsManager.getInstance().getFormFactor();
                // Defaults to the old value, so a selected id that matches neither constant leaves
                // ffNew equal to ffOld and causes no restart.
                Utils.UIFormFactor ffNew = ffOld;

                GenericSelectorView gsv = (GenericSelectorView)findViewById(R.id.settings_selector_layout);
                switch(gsv.getSelectedItemId()) {
                    case ID_LAYOUT_TABLET: {
                        ffNew = Utils.UIFormFactor.UIFormFactorTablet;
                        break;
                    }
                    case ID_LAYOUT_PHONE: {
                        ffNew = Utils.UIFormFactor.UIFormFactorHandset;
                        break;
                    }
                }

                // The new form factor must be saved before the restart so that the restarted app
                // reads the new value.
                if (ffNew != ffOld) {
                    SettingsManager.getInstance().setFormFactor(ffNew);
                    Utils.restartAppForNewLayout(this);
                }
                break;
            }
            // Shows a text page in the web view activity, passing "title" and "text" extras.
            case R.id.settings_button_info_imprint: {
                Intent intentImprint = new Intent(this, HandsetWebViewActivity.class);
                intentImprint.putExtra("title", getResources().getString(R.string.title_activity_handset_imprint));
                // Builds the text as app name and version on the first line, then a blank line,
                // then the imprint resource text.
                intentImprint.putExtra("text", String.format("%s %s\n\n%s", getString(R.string.app_name), Utils.getAppVersion(this), getString(R.string.txt_imprint)));
                startActivity(intentImprint);
                break;
            }
            case R.id.settings_button_info_eula: {
                _openEulaActivity();
                break;
            }
            case R.id.settings_button_info_data_privacy: {
                _openDataPrivacyActivity();
                break;
            }
            // Same "title"/"text" extras as the imprint, with the text supplied by
            // Utils.getLicensesText.
            case R.id.settings_button_info_licences: {
                Intent intentLicenses = new Intent(this, HandsetWebViewActivity.class);
                intentLicenses.putExtra("title",  getResources().getString(R.string.title_activity_handset_licenses));
                intentLicenses.putExtra("text", Utils.getLicensesText(this));
                startActivity(intentLicenses);
                break;
            }
            case R.id.settings_button_info_email_support: {
                writeEmailSupport();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs only after the user confirms in the dialog opened from the clear-history button.
     */
    private void callbackUserConfirmedClearSearchHistory() {
        SearchHistoryManager.getInstance().removeAllSearchHistoryItems(this);
        Toast toast = Toast.makeText(this, R.string.txt_searchhistory_cleared, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Runs only after the user confirms. The dialog was shown only when at least one ended auction
     * existed.
     */
    private void callbackUserConfirmedRemoveEndedWatchlistAuctions() {
        WatchlistManager.getInstance().removeAllEndedAuctionWatchlistItems();
        Toast toast = Toast.makeText(this, R.string.txt_all_ended_auctions_removed, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Empties the watchlist and then resets its filter to an empty list, so no filter from before
     * the removal stays applied.
     */
    private void callbackUserConfirmedRemoveAllWatchlistItems() {
        WatchlistManager.getInstance().removeAllWatchlistItems();
        WatchlistManager.getInstance().setFilter(new ArrayList<>());
        Toast toast = Toast.makeText(this, R.string.txt_all_watchlist_items_removed, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Rebuilds the sync info text as the sync status alone, or as "status, time" when a last sync
     * time is known. Called from onCreate, onResume and sync messages.
     */
    private void _refreshVariableCellInfos() {
        // set watchlist sync cell infos
        TextView tvSyncInfos = (TextView)findViewById(R.id.settings_info_watchlist_sync);
        if (tvSyncInfos != null) {
            // The last-sync statistic is looked up by the email stored in the keychain, so it
            // belongs to the account currently stored there.
            String email = KeychainManager.getInstance().getPricepiratesEmail();
            int timestampLastSync = SyncManager.getInstance().getStatsTimestampForEmail(email);
            String timeLastSync = null;
            // Only a positive timestamp is formatted. A value of 0 or less leaves timeLastSync
            // null, so the cell shows just the status.
            if (timestampLastSync > 0) {
                timeLastSync = Utils.getDisplayStringFromTimestamp(timestampLastSync, true, false);
            }

            String syncStatus;
            // The status text depends only on the stored logged-in-and-active flag, not on the
            // timestamp.
            if (SettingsManager.getInstance().getSyncLoggedInAndActive()) {
                syncStatus = getResources().getString(R.string.key_vcSync_status_sync_active_and_logged_in);
            } else {
                syncStatus = getResources().getString(R.string.key_vcSync_status_sync_inactive);
            }

            // Also guards against an empty formatted string, which would otherwise leave a
            // trailing ", ".
            if (timeLastSync != null && !timeLastSync.isEmpty()) {
                tvSyncInfos.setText(String.format("%s, %s", syncStatus, timeLastSync));
            } else {
                tvSyncInfos.setText(syncStatus);
            }
        }
    }

    /**
     * Runs on the thread of the Handler made in onCreate. It refreshes the sync cell for the three
     * sync message ids and ignores all other codes.
     */
    @Override
    public void onReceiveResult(SyncManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        switch (resultCode) {
            case R.id.MSG_SYNC_RESULT_RECEIVED:
            case R.id.MSG_SYNC_STARTED:
            case R.id.MSG_SYNC_FINISHED: {
                _refreshVariableCellInfos();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the end-user agreement as a web page. The request passes the language_code resource so
     * that the page can match the app's locale.
     */
    private void _openEulaActivity() {
        Intent intentEula = new Intent(this, HandsetWebViewActivity.class);
        intentEula.putExtra("url", String.format("https://apps.shopservice.example/account/?action=show-eula&language=%s&just-content=1", getResources().getString(R.string.language_code)));
        intentEula.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_eula));
        startActivity(intentEula);
    }

    /**
     * Opens the data-privacy page in the same way as the EULA, with its own action parameter and
     * title.
     */
    private void _openDataPrivacyActivity() {
        Intent intentPrivacy = new Intent(this, HandsetWebViewActivity.class);
        intentPrivacy.putExtra("url", String.format("https://apps.shopservice.example/account/?action=show-data-privacy&language=%s&just-content=1", getResources().getString(R.string.language_code)));
        intentPrivacy.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_data_privacy));
        startActivity(intentPrivacy);
    }
}
