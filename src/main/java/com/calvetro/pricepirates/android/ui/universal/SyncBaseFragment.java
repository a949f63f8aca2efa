/*
 * Shared base for the sync screens. It picks the handset or tablet activity class from the form
 * factor in SettingsManager, and starts that activity with intent extras for the EULA page, the
 * data privacy page or an account task. It can also delete the stored sync credentials, with or
 * without asking the user first. It declares two empty hooks that subclasses override:
 * refreshControls, run on every resume and after credentials are deleted, and
 * onSyncLoginStateChange, run after deletion.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.calvetro.pricepirates.android.KeychainManager;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.ui.handset.HandsetSyncAccountTaskActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetWebViewActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSyncAccountTaskActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletWebViewActivity;

public class SyncBaseFragment extends Fragment {

    /**
     * Account tasks that openSyncTaskActivity can start; each constant maps to a fixed string sent
     * under the "open" extra.
     */
    protected enum SyncTaskType {
        AccountCreate,
        AccountDelete,
        PasswordReset,
        PasswordChange
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume lets subclass views pick up login or sync state that changed
        // while the fragment was hidden, for example after a task activity returns.
        refreshControls();
    }

    /*
    This function gets called whenever a fragment wants to show something fullscreen and it doesn't
    know what kind of device it is running on. The function figures that out and then opens the
    appropriate activity.
     */
    protected void openEulaActivity() {
        // Any form factor other than handset takes the tablet branch.
        if( SettingsManager.getInstance().getFormFactor() == Utils.UIFormFactor.UIFormFactorHandset ) {
            Intent intentEula = new Intent(getActivity(), HandsetWebViewActivity.class);
            // The page address carries the language_code string resource, so the page language
            // follows the app's resource locale; the title is sent under "title".
            intentEula.putExtra("url", String.format("https://apps.shop-sync.example/account/?action=show-eula&language=%s&just-content=1", getResources().getString(R.string.language_code)));
            intentEula.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_eula));
            startActivity(intentEula);
        } else {
            Intent intentEula = new Intent(getActivity(), TabletWebViewActivity.class);
            intentEula.putExtra("url", String.format("https://apps.shop-sync.example/account/?action=show-eula&language=%s&just-content=1", getResources().getString(R.string.language_code)));
            intentEula.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_eula));
            startActivity(intentEula);
        }
    }

    /**
     * Same pattern as openEulaActivity, but for the data privacy page and its own title string.
     */
    protected void openDataPrivacyActivity() {
        if( SettingsManager.getInstance().getFormFactor() == Utils.UIFormFactor.UIFormFactorHandset ) {
            Intent intentPrivacy = new Intent(getActivity(), HandsetWebViewActivity.class);
            intentPrivacy.putExtra("url", String.format("https://apps.shop-sync.example/account/?action=show-data-privacy&language=%s&just-content=1", getResources().getString(R.string.language_code)));
            intentPrivacy.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_data_privacy));
            startActivity(intentPrivacy);
        } else {
            Intent intentPrivacy = new Intent(getActivity(), TabletWebViewActivity.class);
            intentPrivacy.putExtra("url", String.format("https://apps.shop-sync.example/account/?action=show-data-privacy&language=%s&just-content=1", getResources().getString(R.string.language_code)));
            intentPrivacy.putExtra("title", getResources().getString(R.string.key_vcSync_account_create_data_privacy));
            startActivity(intentPrivacy);
        }
    }

    /**
     * With askUser true this only shows a confirmation dialog. The Yes button calls back in with
     * false, so nothing is wiped until the user confirms; No or cancelling the dialog leaves the
     * credentials in place.
     */
    protected void deleteCredentials(boolean askUser) {
        if( askUser ) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.key_vcSync_account_title)
                    .setMessage(R.string.key_vcSync_credentials_delete_question_text)
                    .setCancelable(true)
                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Re-entry with false runs the actual deletion path below.
                            deleteCredentials(false);
                        }
                    })
                    .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Nothing to do here
                        }
                    })
                    .show();
        } else {
            // The logged-in flag is cleared and automatic sync stopped before the keychain is
            // wiped. refreshControls then shows the placeholder instead of the old email, and the
            // host is told that the login state changed.
            SettingsManager.getInstance().setSyncLoggedInAndActive(false);
            SyncManager.getInstance().stopAutomaticSync(true);
            KeychainManager.getInstance().clearAllCredentials();
            Utils.showSuccess(getActivity(), true);
            refreshControls();
            onSyncLoginStateChange();
        }
    }

    /**
     * Both form factors use the same type-to-string mapping; only the target class differs. The
     * four cases cover every constant, so value is set for any non-null type. A null type throws
     * NullPointerException at the switch.
     */
    protected void openSyncTaskActivity(SyncTaskType type) {
        Class clsToOpen;
        String key = "open";
        String value = null;

        if( SettingsManager.getInstance().getFormFactor() == Utils.UIFormFactor.UIFormFactorHandset ) {
            clsToOpen = HandsetSyncAccountTaskActivity.class;
            switch(type) {
                case AccountCreate:
                    value = "account-create";
                    break;
                case AccountDelete:
                    value = "account-delete";
                    break;
                case PasswordReset:
                    value = "account-password-reset";
                    break;
                case PasswordChange:
                    value = "account-password-change";
                    break;
            }
        } else {
            clsToOpen = TabletSyncAccountTaskActivity.class;
            switch(type) {
                case AccountCreate:
                    value = "account-create";
                    break;
                case AccountDelete:
                    value = "account-delete";
                    break;
                case PasswordReset:
                    value = "account-password-reset";
                    break;
                case PasswordChange:
                    value = "account-password-change";
                    break;
            }
        }

        Intent intent = new Intent(getActivity(), clsToOpen);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /**
     * Empty default, so base-class calls do nothing unless a subclass overrides it.
     */
    protected void refreshControls() {
    }

    /**
     * Empty hook, called after credentials are deleted; subclasses tell their host activity.
     */
    protected void onSyncLoginStateChange() {
    }

}
