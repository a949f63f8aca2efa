/*
 * Shared base for the app's activities: it wires a news receiver into the activity lifecycle,
 * builds tracker-wrapped item links to open or mail, composes the support email, swaps fragments
 * into placeholders and offers toast, dialog and spinner helpers. onCreate must run first, because
 * it creates the receiver and progress dialog that the lifecycle methods and the progress helpers
 * use. Between onResume and onPause, the receiver is registered with the NewsManager singleton and
 * the SettingsManager visible-activity count is raised by one. Each pause undoes both. When news
 * arrives, onReceiveResult opens the first item in a web view.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.news.NewsItem;
import com.calvetro.pricepirates.android.news.NewsManager;
import com.calvetro.pricepirates.android.search.Marketplace;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.ui.handset.HandsetWebViewActivity;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements NewsManager.NewsManagerMessageReceiver.Receiver {
    private NewsManager.NewsManagerMessageReceiver mNewsManagerMessageReceiver;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler is bound to the looper of the thread running onCreate, and
        // setReceiver(this) makes this activity the target for onReceiveResult.
        mNewsManagerMessageReceiver = new NewsManager.NewsManagerMessageReceiver(new Handler());
        mNewsManagerMessageReceiver.setReceiver(this);
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back key does not close the spinner; only hideProgress dismisses
        // it.
        mProgress.setCancelable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume exactly, so a paused activity stops getting news results and the
        // visible-activity count stays balanced.
        NewsManager.getInstance().removeNewsManagerMessageReceiver(mNewsManagerMessageReceiver);
        SettingsManager.getInstance().decVisibleActivitiesCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewsManager.getInstance().addNewsManagerMessageReceiver(mNewsManagerMessageReceiver);
        // Registration comes before the online check so that a result produced by this check can
        // reach this activity.
        NewsManager.getInstance().checkNewsOnline();
        SettingsManager.getInstance().incVisibleActivitiesCount();
    }

    protected void openItemURLWithTracker(String url, int marketplaceId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getURLForItemURL(url, marketplaceId)));
        startActivity(intent);
    }

    protected void recommendItemURLWithTracker(String url, String title, int marketplaceId) {
        // The whole tracker URL is encoded so that its own & and = characters do not split the
        // mailto query into extra fields.
        String urlWithTracker = Utils.getUrlEncode(getURLForItemURL(url, marketplaceId));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Resources res = getResources();
        String txtBody = String.format("%s", urlWithTracker);
        intent.setData(Uri.parse("mailto:?subject=" + res.getString(R.string.searchresult_details_recommend_subject) + "&body=" + txtBody));
        startActivity(intent);
    }

    protected void writeEmailSupport() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Resources res = getResources();
        // The format resource receives the app version, the Android version and the device name,
        // in that order; subject and body are encoded for the mailto URI.
        String txtSubject = Uri.encode(String.format(res.getString(R.string.settings_support_email_subject_format), Utils.getAppVersion(this), Utils.getAndroidVersion(), Utils.getDeviceName()));
        String txtBody = Uri.encode(res.getString(R.string.settings_support_email_body));

        intent.setData(Uri.parse("mailto:" + res.getString(R.string.settings_support_email)+ "?subject=" + txtSubject + "&body=" + txtBody));
        startActivity(intent);
    }

    private String getURLForItemURL(String url, int marketplaceId) {
        // Ampersands and percent signs in the item URL are replaced by tokens before it goes into
        // the tracker template, e.g. a?x=1&y=2 becomes a?x=1PPM_CODE_AMPERSANDy=2.
        String s = url.replace("&","PPM_CODE_AMPERSAND").replace("%","PPM_CODE_PERCENT");
        String urlComplete  = SearchManager.getInstance().getTrackerURLForMarketplaceId(marketplaceId).replace("[VAR_URL]", s);
        // [VAR_DEVICE] becomes android_ plus the lower-cased form-factor name; a name of Tablet
        // would give android_tablet.
        urlComplete         = urlComplete.replace("[VAR_DEVICE]", "android_" + Utils.getStringForUIFormFactor(SettingsManager.getInstance().getFormFactor()).toLowerCase());
        Marketplace mp = SearchManager.getInstance().getMarketplaceForMarketplaceId(marketplaceId);
        // If the marketplace id is unknown, the country placeholder is replaced with an empty
        // string instead of being left in the URL.
        if (null != mp) {
            urlComplete = urlComplete.replace("[VAR_COUNTRY]", mp.countryCode);
        } else {
            urlComplete = urlComplete.replace("[VAR_COUNTRY]", "");
        }
        return urlComplete;
    }

    @Override
    public void onReceiveResult(NewsManager.NewsManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        // Only the news-available message is handled; every other result code is ignored.
        if (resultCode == R.id.MSG_NEWS_MANAGER_NEWS_AVAILABLE) {
            ArrayList<NewsItem> lstNews = new ArrayList<>();
            // A null bundle or a missing key leaves the list empty, so nothing is opened.
            if (null != resultData && resultData.containsKey("list_news")) {
                lstNews.addAll((ArrayList<NewsItem>) resultData.getSerializable("list_news"));
            }

            if (lstNews.size() > 0) {
                // Only the first item is shown, and it is stamped as seen at the current time
                // before the web view starts.
                NewsManager.getInstance().setTimestampNewsVisibleToUser(lstNews.get(0).newsId, Utils.getTimestampNow());

                Intent intentNews = new Intent(this, HandsetWebViewActivity.class);
                intentNews.putExtra("url", lstNews.get(0).newsURL);
                intentNews.putExtra("title", getResources().getString(R.string.title_activity_handset_news));
                startActivity(intentNews);
            }
        }
    }

    public void loadFragment(Fragment fragment, int fragmentPlacholderId) {
        // A null fragment or a zero id returns at once, and a missing container view skips the
        // transaction.
        if (null == fragment || 0 == fragmentPlacholderId)
            return;

        View view = findViewById(fragmentPlacholderId);
        if (null != view) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Replace removes whatever fragment is in the container; transition 0 disables the
            // animation, and commit runs asynchronously.
            ft.replace(fragmentPlacholderId, fragment);
            ft.setTransition(0);
            ft.commit();
        }
    }

    public void showError() {
        // The standard error format takes the support email address as its single argument.
        String msg = String.format(getResources().getString(R.string.key_standard_error_text_format),getResources().getString(R.string.settings_support_email));
        showError(msg);
    }

    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showError(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void showInfo(String msg, boolean showTimeShort) {
        Toast.makeText(this, msg, showTimeShort?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
    }

    public void showInfo(int resId, boolean showTimeShort) {
        Toast.makeText(this, resId, showTimeShort?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
    }

    public void showInfoWithButton(int resId) {
        // Titled with the app name; the OK listener is empty because a positive button dismisses
        // the dialog on its own.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(resId)
                .setCancelable(true).setPositiveButton(R.string.txt_okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // just for the button
            }
        }).show();
    }

    public void showSuccess(boolean showTimeShort) {
        String msg = getResources().getString(R.string.key_standard_success_text);
        Toast.makeText(this, msg, showTimeShort?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
    }

    public void showProgress() {
        // Relies on mProgress from onCreate; calling it before onCreate would hit a null field.
        mProgress.show();
    }

    public void hideProgress() {
        mProgress.dismiss();
    }
}
