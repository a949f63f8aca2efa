/*
 * Holds the app's user settings in one shared in-memory object and copies most of them to a map
 * file in the app's files directory. initAppSettings must run first: it sets the form factor from
 * the screen size, reads the app version and user agent, and points mFileSettings at the file.
 * loadUserSettingsFromFile then lays the stored values over those fields once and adds the form
 * factor to the user agent. Each persisted setter loads first if needed, assigns its field and
 * rewrites the whole file through saveToFile, while getters return the current field without
 * loading.
 */
package com.calvetro.pricepirates.android;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class SettingsManager {

    /**
     * Resolved against the app's files directory in initAppSettings.
     */
    private static final String SETTINGS_FILENAME = "settings.dat";
    /**
     * Written under KEY_FILE_VERSION on every save.
     */
    private static final String SETTINGS_FILE_VERSION = "1";

    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_FILE_VERSION = "fileVersion";

    private static final String KEY_FORM_FACTOR = "formFactor";
    private static final String KEY_TABLET_SPLITVIEW_TYPE = "tabletSplitViewType";

    private static final String KEY_SELECTED_COUNTRY_ID = "selectedCountryId";

    private static final String KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_LIST = "loadProductImagesSearchresultList";
    private static final String KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_DETAILS = "loadProductImagesSearchresultDetails";
    private static final String KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_LIST = "loadProductImagesWatchlistList";
    private static final String KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_DETAILS = "loadProductImagesWatchlistDetails";

    private static final String KEY_CLICK_OPEN_WEBSITE_SEARCHRESULT_LIST = "clickOpenWebsiteSearchresultList";
    private static final String KEY_CLICK_OPEN_WEBSITE_WATCHLIST_LIST = "clickOpenWebsiteWatchlistList";

    private static final String KEY_SYNC_LOGGED_IN_AND_ACTIVE = "syncLoggedInAndActive";
    private static final String KEY_SYNC_TIMESTAMP_LAST_SYNC_CREDENTIALS_APPROVED = "timestampLastSyncCredentialsApproved";

    private static final String KEY_SEARCHPARAMS_POSTALCODE = "searchParamsPostalcode";


    /**
     * Created lazily by getInstance; the private constructor keeps other classes from making a
     * second instance.
     */
    private static SettingsManager instance = null;

    /**
     * Stays null until initAppSettings runs, and both load and save use it, so that call has to
     * come before any persisted setter.
     */
    private File mFileSettings;

    /**
     * initAppSettings replaces this with a screen-size bucket, and loading then replaces that with
     * the stored value if the file has one.
     */
    private Utils.UIFormFactor mFormFactor = Utils.UIFormFactor.UIFormFactorUnknown;
    /**
     * Filled by initAppSettings; the first load appends ";" plus the form factor string exactly
     * once.
     */
    private String mUserAgent = "";
    private String mAppVersion = "";

    private int mSelectedCountryId = 0;

    /**
     * These defaults stay in place when the file is missing, unreadable or lacks any one of the
     * four image keys.
     */
    private boolean mLoadProductImagesSearchresultList = true;
    private boolean mLoadProductImagesSearchresultDetails = true;
    private boolean mLoadProductImagesWatchlistList = true;
    private boolean mLoadProductImagesWatchlistDetails = true;

    private Utils.UITabletSplitViewVisibleType mTabletSplitViewType = Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeSearchresults;

    private boolean mClickOpenWebsiteSearchresultList = false;
    private boolean mClickOpenWebsiteWatchlistList = false;

    private boolean mSyncLoggedInAndActive = false;
    private int mTimestampLastSyncCredentialsApproved = 0;

    /**
     * Set at the end of the first load even when no file existed, so later loads return at once
     * and the user agent suffix is not appended twice.
     */
    private boolean mSettingsFileLoaded = false;
    /**
     * Plain counter with no lower bound, so callers must pair every increment with a decrement.
     */
    private int mVisibleActivities = 0;

    /**
     * This field is not in the saved map, so it starts false whenever the instance is created.
     */
    private boolean mSearchParamsEbayUseLocalSearch = false; // ebay
    private String mSearchParamsPostalcode = "";


    public static SettingsManager getInstance() {
        // The first call builds the instance and every later call returns that same object.
        if (instance == null) instance = new SettingsManager();
        return instance;
    }

    private SettingsManager(){
        super();
    }


    // current visible activity count:
    public int getVisibleActivitiesCount(){
        return mVisibleActivities;
    }
    public void incVisibleActivitiesCount(){
        mVisibleActivities++;
    }
    public void decVisibleActivitiesCount(){
        mVisibleActivities--;
    }

    // general stuff:
    public String getUserAgent() {
        // Before the first load this is the bare user agent from initAppSettings, without the form
        // factor suffix.
        return mUserAgent;
    }
    public Utils.UIFormFactor getFormFactor() {
        return mFormFactor;
    }
    public void setFormFactor(Utils.UIFormFactor mFormFactor) {
        // Loading must come before the assignment: a first load run afterwards would overwrite the
        // new value with the stored one. Every persisted setter below follows the same order.
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        this.mFormFactor = mFormFactor;
        saveToFile();
    }
    public Utils.UITabletSplitViewVisibleType getTabletSplitViewType() {
        return mTabletSplitViewType;
    }
    public void setTabletSplitViewType(Utils.UITabletSplitViewVisibleType mTabletSplitViewType) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        this.mTabletSplitViewType = mTabletSplitViewType;
        saveToFile();
    }

    // selected country:
    public int getSelectedCountryId() {
        return mSelectedCountryId;
    }
    public void setSelectedCountryId(int value) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        mSelectedCountryId = value;
        saveToFile();
    }

    // settings: product images:
    public boolean getLoadProductImagesSearchresultList() {
        return mLoadProductImagesSearchresultList;
    }
    public void setLoadProductImagesSearchresultList(boolean value) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        mLoadProductImagesSearchresultList = value;
        saveToFile();
    }
    public boolean getLoadProductImagesSearchresultDetails() {
        return mLoadProductImagesSearchresultDetails;
    }
    public void setLoadProductImagesSearchresultDetails(boolean value) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        mLoadProductImagesSearchresultDetails = value;
        saveToFile();
    }
    public boolean getLoadProductImagesWatchlistList() {
        return mLoadProductImagesWatchlistList;
    }
    public void setLoadProductImagesWatchlistList(boolean value) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        mLoadProductImagesWatchlistList = value;
        saveToFile();
    }
    public boolean getLoadProductImagesWatchlistDetails() {
        return mLoadProductImagesWatchlistDetails;
    }
    public void setLoadProductImagesWatchlistDetails(boolean value) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        mLoadProductImagesWatchlistDetails = value;
        saveToFile();
    }

    // settings: click on an item opens browser with item website:
    public boolean getClickOpenWebsiteSearchresultList() {
        return mClickOpenWebsiteSearchresultList;
    }
    public boolean getClickOpenWebsiteWatchlistList() {
        return mClickOpenWebsiteWatchlistList;
    }
    public void setClickOpenWebsiteSearchresultList(boolean value) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        mClickOpenWebsiteSearchresultList = value;
        saveToFile();
    }
    public void setClickOpenWebsiteWatchlistList(boolean value) {
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        mClickOpenWebsiteWatchlistList = value;
        saveToFile();
    }

    // sync:
    public boolean getSyncLoggedInAndActive(){
        return mSyncLoggedInAndActive;
    }
    public void setSyncLoggedInAndActive(boolean value){
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        // Writes the file only when the value changes, so setting true twice in a row saves once.
        if(mSyncLoggedInAndActive!=value){
            mSyncLoggedInAndActive = value;
            saveToFile();
        }
    }
    public int getTimestampLastSyncCredentialsApproved(){
        return mTimestampLastSyncCredentialsApproved;
    }
    public void setTimestampLastSyncCredentialsApproved(int value){
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        // Same change check as the sync flag, so repeating the same timestamp causes no file
        // write.
        if(mTimestampLastSyncCredentialsApproved!=value){
            mTimestampLastSyncCredentialsApproved = value;
            saveToFile();
        }
    }

    // search params ebay:
    public boolean getSearchParamsEbayUseLocalSearch(){
        return mSearchParamsEbayUseLocalSearch;
    }
    public void setSearchParamsEbayUseLocalSearch(boolean value){
        // kept in memory only, not written to the settings file
        if(mSearchParamsEbayUseLocalSearch!=value){
            mSearchParamsEbayUseLocalSearch = value;
        }
    }
    // search params: postal code:
    public String getSearchParamsPostalcode(){
        return mSearchParamsPostalcode;
    }
    public void setSearchParamsPostalcode(String value){
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();
        // The comparison ignores case, so changing "ab1" to "AB1" keeps the old spelling and skips
        // the write.
        if(mSearchParamsPostalcode.equalsIgnoreCase(value)==false){
            mSearchParamsPostalcode = value;
            saveToFile();
        }
    }


    // app handling:
    public void initAppSettings(Context context){

        // form factor (device: smartphone/tablet/desktop pc)
        double sizeInch = Utils.getScreenSizeInInch(context);
        // Starting from Unknown means a size of 100 inches or more keeps Unknown. Example: 7.0
        // fails the < 6.0 test and passes < 12.0, giving Tablet; exactly 6.0 is also Tablet.
        mFormFactor = Utils.UIFormFactor.UIFormFactorUnknown;
        if(sizeInch<6.0) { mFormFactor = Utils.UIFormFactor.UIFormFactorHandset; }
        else if(sizeInch<12.0) { mFormFactor = Utils.UIFormFactor.UIFormFactorTablet; }
        else if(sizeInch<31.0) { mFormFactor = Utils.UIFormFactor.UIFormFactorDesktop; }
        else if(sizeInch<100.0) { mFormFactor = Utils.UIFormFactor.UIFormFactorTV; }

        // app version:
        mAppVersion = Utils.getAppVersion(context);
        // user agent:
        mUserAgent = Utils.getUserAgent(context);

        // settings file in the app's files directory:
        mFileSettings = new File(context.getFilesDir(), SETTINGS_FILENAME);
    }

    /**
     * Lays stored values over the current fields, each key on its own, so a bad or missing entry
     * leaves only that field unchanged.
     */
    public void loadUserSettingsFromFile(){

        // The guard makes the body run once per instance, whichever setter or caller triggers it
        // first.
        if(mSettingsFileLoaded==false) {
            // file exists?
            if(mFileSettings.exists()){

                // load map:
                HashMap<String, Object> settingsMap = null;
                try {
                    // A read or parse failure is swallowed and leaves settingsMap null, so every
                    // field keeps its current value.
                    settingsMap = Utils.loadHashMapFromFile(mFileSettings);
                } catch (Exception e) {
                }
                if(settingsMap!=null){
                    // file version:
                    if(settingsMap.containsKey(KEY_FILE_VERSION)) {
                        try {
                            if (String.valueOf(settingsMap.get(KEY_FILE_VERSION)).equals(SETTINGS_FILE_VERSION) == false) {
                                // other file versions get no special handling
                            }
                        } catch(Exception e) {
                        }
                    }


                    // cur selected country:
                    if(settingsMap.containsKey(KEY_SELECTED_COUNTRY_ID)) {
                        try {
                            // The value goes through String.valueOf, so a stored string and a
                            // boxed number both parse; non-numeric text throws and the previous id
                            // is kept.
                            mSelectedCountryId = Integer.parseInt(String.valueOf(settingsMap.get(KEY_SELECTED_COUNTRY_ID)));
                        } catch (Exception e) {
                            // nothing here
                        }
                    }


                    // settings:
                    // form factor:
                    if(settingsMap.containsKey(KEY_FORM_FACTOR)) {
                        try {
                            // valueOf needs the exact constant name that saveToFile writes with
                            // String.valueOf; an unknown name throws and is ignored. A stored
                            // value wins over the one initAppSettings derived from screen size.
                            mFormFactor = Utils.UIFormFactor.valueOf(String.valueOf(settingsMap.get(KEY_FORM_FACTOR)));
                        } catch (Exception e) {
                            // nothing here
                        }
                    }
                    // tablet splitview type:
                    if(settingsMap.containsKey(KEY_TABLET_SPLITVIEW_TYPE)) {
                        try {
                            // Same exact-name rule as the form factor; an unrecognised name leaves
                            // the search results default.
                            mTabletSplitViewType = Utils.UITabletSplitViewVisibleType.valueOf(String.valueOf(settingsMap.get(KEY_TABLET_SPLITVIEW_TYPE)));
                        } catch (Exception e) {
                            // nothing here
                        }
                    }


                    // settings: product images:
                    if(settingsMap.containsKey(KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_LIST) &&
                       settingsMap.containsKey(KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_DETAILS) &&
                       settingsMap.containsKey(KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_LIST) &&
                       settingsMap.containsKey(KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_DETAILS)
                      ) {
                        // The four image flags are read only together: if any one key is missing,
                        // all four keep their defaults. Any value other than the exact text "true"
                        // gives false.
                        try {
                            mLoadProductImagesSearchresultList = String.valueOf(settingsMap.get(KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_LIST)).equals("true");
                            mLoadProductImagesSearchresultDetails = String.valueOf(settingsMap.get(KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_DETAILS)).equals("true");
                            mLoadProductImagesWatchlistList = String.valueOf(settingsMap.get(KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_LIST)).equals("true");
                            mLoadProductImagesWatchlistDetails = String.valueOf(settingsMap.get(KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_DETAILS)).equals("true");
                        } catch (Exception e) {
                            // nothing here
                        }
                    }

                    // settings: click on an item opens browser with item website:
                    if(settingsMap.containsKey(KEY_CLICK_OPEN_WEBSITE_SEARCHRESULT_LIST) && settingsMap.containsKey(KEY_CLICK_OPEN_WEBSITE_WATCHLIST_LIST)) {
                        // Both click flags are read only when both keys exist, and only "true"
                        // turns a flag on.
                        try {
                            mClickOpenWebsiteSearchresultList = String.valueOf(settingsMap.get(KEY_CLICK_OPEN_WEBSITE_SEARCHRESULT_LIST)).equals("true");
                            mClickOpenWebsiteWatchlistList = String.valueOf(settingsMap.get(KEY_CLICK_OPEN_WEBSITE_WATCHLIST_LIST)).equals("true");
                        } catch (Exception e) {
                            // nothing here
                        }
                    }

                    // sync:
                    if(settingsMap.containsKey(KEY_SYNC_LOGGED_IN_AND_ACTIVE)) {
                        try {
                            mSyncLoggedInAndActive = String.valueOf(settingsMap.get(KEY_SYNC_LOGGED_IN_AND_ACTIVE)).equals("true");
                        } catch (Exception e) {
                            // nothing here
                        }
                    }
                    if(settingsMap.containsKey(KEY_SYNC_TIMESTAMP_LAST_SYNC_CREDENTIALS_APPROVED)) {
                        try {
                            // Same parsing rule as the country id: text that is not a number keeps
                            // the previous timestamp.
                            mTimestampLastSyncCredentialsApproved = Integer.parseInt(String.valueOf(settingsMap.get(KEY_SYNC_TIMESTAMP_LAST_SYNC_CREDENTIALS_APPROVED)));
                        } catch (Exception e) {
                            // nothing here
                        }
                    }


                    // search params: postal code
                    if(settingsMap.containsKey(KEY_SEARCHPARAMS_POSTALCODE)) {
                        try {
                            // Copied as text with its stored casing, which the case-insensitive
                            // setter check then compares against.
                            mSearchParamsPostalcode = String.valueOf(settingsMap.get(KEY_SEARCHPARAMS_POSTALCODE));
                        } catch (Exception e) {
                            // nothing here
                        }
                    }


                }
            }

            // form factor is part of useragent:
            mUserAgent += ";" + Utils.getStringForUIFormFactor(mFormFactor);

            mSettingsFileLoaded = true;
        }
    }

    /**
     * Rebuilds the whole settings map from the current fields and writes it to mFileSettings.
     */
    private void saveToFile(){

        // Makes sure stored values are in the fields before they are written back; without this,
        // defaults would replace what the file held.
        if(mSettingsFileLoaded==false) loadUserSettingsFromFile();

        // setup map:
        HashMap<String, Object> settingsMap = new HashMap<String, Object>();

        // merge settings:
        settingsMap.put(KEY_APP_VERSION, mAppVersion);
        // The map is built fresh from fields each time, so the file holds only these keys and any
        // other key in the old file is dropped.
        settingsMap.put(KEY_FILE_VERSION, SETTINGS_FILE_VERSION);

        // Enums, numbers and booleans are stored as strings, which is the form the load code
        // parses back with valueOf, parseInt and equals("true").
        settingsMap.put(KEY_FORM_FACTOR, String.valueOf(mFormFactor));
        settingsMap.put(KEY_TABLET_SPLITVIEW_TYPE, String.valueOf(mTabletSplitViewType));

        settingsMap.put(KEY_SELECTED_COUNTRY_ID, String.valueOf(mSelectedCountryId));

        settingsMap.put(KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_LIST, String.valueOf(mLoadProductImagesSearchresultList));
        settingsMap.put(KEY_LOAD_PRODUCT_IMAGES_SEARCHRESULT_DETAILS, String.valueOf(mLoadProductImagesSearchresultDetails));
        settingsMap.put(KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_LIST, String.valueOf(mLoadProductImagesWatchlistList));
        settingsMap.put(KEY_LOAD_PRODUCT_IMAGES_WATCHLIST_DETAILS, String.valueOf(mLoadProductImagesWatchlistDetails));

        settingsMap.put(KEY_CLICK_OPEN_WEBSITE_SEARCHRESULT_LIST, String.valueOf(mClickOpenWebsiteSearchresultList));
        settingsMap.put(KEY_CLICK_OPEN_WEBSITE_WATCHLIST_LIST, String.valueOf(mClickOpenWebsiteWatchlistList));

        settingsMap.put(KEY_SYNC_LOGGED_IN_AND_ACTIVE, String.valueOf(mSyncLoggedInAndActive));
        settingsMap.put(KEY_SYNC_TIMESTAMP_LAST_SYNC_CREDENTIALS_APPROVED, String.valueOf(mTimestampLastSyncCredentialsApproved));

        settingsMap.put(KEY_SEARCHPARAMS_POSTALCODE, mSearchParamsPostalcode);


        // save:
        try {
            // Write errors are ignored; the field already holds its new value, so memory and file
            // can differ until the next save succeeds.
            Utils.saveHashMapToFile(settingsMap, mFileSettings);
        } catch (Exception e) {
        }

    }

}
