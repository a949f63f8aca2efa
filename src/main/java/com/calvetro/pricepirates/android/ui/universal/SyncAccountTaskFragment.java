/*
 * Runs one of several sync account tasks (create account, delete account, change password, reset
 * password), chosen by the layout resource id given to newInstance. onCreate reads the layout id,
 * onCreateView inflates it, and later steps branch on it. Click handlers read and check the
 * fields, call the matching SyncManager start method and keep the returned request token. Results
 * arrive through a SyncManagerMessageReceiver that is registered only between onResume and
 * onPause. A result is handled only when its first request token matches the kept token, and the
 * success reaction is chosen by the layout id. On the create layout, what the user types is copied
 * into KeychainManager's temporary credentials and becomes the stored credentials once creation
 * succeeds.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvetro.pricepirates.android.KeychainManager;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.sync.SyncManagerMessageReceiver;
import com.calvetro.pricepirates.android.sync.SyncResult;

import java.util.regex.Pattern;

public class SyncAccountTaskFragment extends SyncBaseFragment implements SyncManagerMessageReceiver.Receiver {
    /**
     * Argument key under which newInstance stores the layout id and onCreate reads it.
     */
    private static final String KEY_LAYOUT_ID = "layoutId";

    /**
     * Layout resource id chosen by the creator; it stays 0 when the argument is missing, and then
     * no view is inflated.
     */
    private int mFragmentLayoutId;

    private OnFragmentInteractionListener mListener;
    private SyncManagerMessageReceiver mSyncManagerMessageReceiver;
    /**
     * Token of the last request that SyncManager accepted; results carrying any other token are
     * ignored.
     */
    private String mLastSyncRequestToken;

    /**
     * The layout id decides the task; for example, R.layout.fragment_sync_password_reset makes the
     * fragment a password-reset screen.
     */
    public static SyncAccountTaskFragment newInstance(int layoutId) {
        SyncAccountTaskFragment fragment = new SyncAccountTaskFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bndl = getArguments();
        // Without the key, mFragmentLayoutId stays 0.
        if ((bndl != null) && (bndl.containsKey(KEY_LAYOUT_ID))) {
            mFragmentLayoutId = bndl.getInt(KEY_LAYOUT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;

        // With id 0 no view is inflated, so getView() stays null and refreshControls and every
        // click handler do nothing.
        if (mFragmentLayoutId != 0) {
            view = inflater.inflate(mFragmentLayoutId, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Handler binds to the thread running onViewCreated, so results are delivered there.
        mSyncManagerMessageReceiver = new SyncManagerMessageReceiver(new Handler());
        mSyncManagerMessageReceiver.setReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so results sent during that time never reach this fragment.
        SyncManager.getInstance().removeSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncManager.getInstance().addSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host without the listener fails at
            // once on attach.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Ids not listed are ignored; which buttons exist depends on the inflated layout.
     */
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.sync_button_show_eula:
                openEulaActivity();
                break;
            case R.id.sync_button_show_data_privacy:
                openDataPrivacyActivity();
                break;
            case R.id.sync_button_create_account:
                _clickCreateAccount();
                break;
            case R.id.sync_button_delete_account:
                // true makes the handler ask for confirmation before sending the request.
                _clickDeleteAccount(true);
                break;
            case R.id.sync_button_reset_password:
                _clickResetPassword();
                break;
            case R.id.sync_button_change_password_now:
                _clickChangePassword();
                break;
        }
    }

    @Override
    protected void refreshControls() {
        View view = getView();

        if (view != null) {
            // On the create layout the fields start from the temporary credentials, and the
            // TextWatchers copy each edit back. Typed values are thus kept in KeychainManager's
            // temporary slots and come back the next time the controls are refreshed.
            if (mFragmentLayoutId == R.layout.fragment_sync_account_create) {
                EditText tvEmail = ((EditText) view.findViewById(R.id.sync_textField_email));
                if (tvEmail != null) {
                    tvEmail.setText(KeychainManager.getInstance().getTmpEmail());
                    tvEmail.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Stores the raw, untrimmed text on every change.
                            KeychainManager.getInstance().setTmpEmail(s.toString());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }

                EditText tvPassword = ((EditText) view.findViewById(R.id.sync_textField_password));
                if (tvPassword != null) {
                    tvPassword.setText(KeychainManager.getInstance().getTmpPassword());
                    tvPassword.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            KeychainManager.getInstance().setTmpPassword(s.toString());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            } else {
                // Every other layout shows the stored account credentials instead of the temporary
                // ones.
                EditText tvEmail = ((EditText) view.findViewById(R.id.sync_textField_email));
                if (tvEmail != null) {
                    tvEmail.setText(KeychainManager.getInstance().getPricepiratesEmail());
                }

                EditText tvPassword = ((EditText) view.findViewById(R.id.sync_textField_password));
                if (tvPassword != null) {
                    tvPassword.setText(KeychainManager.getInstance().getPricepiratesPassword());
                }

                // The current-password field gets the stored password; layouts without this field
                // return null and are skipped.
                EditText tvPasswordCurrent = ((EditText) view.findViewById(R.id.sync_textField_password_current));
                if (tvPasswordCurrent != null) {
                    tvPasswordCurrent.setText(KeychainManager.getInstance().getPricepiratesPassword());
                }
            }
        }
    }

    @Override
    public void onReceiveResult(SyncManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        SyncResult syncResult = null;

        // A message without this key leaves syncResult null, and _syncResultReceived then does
        // nothing.
        if ((resultData != null) && (resultData.containsKey("bundle-key-sync-result"))) {
            syncResult = (SyncResult)resultData.getSerializable("bundle-key-sync-result");
        }

        switch (resultCode) {
            case R.id.MSG_SYNC_RESULT_RECEIVED:
                _syncResultReceived(syncResult);
                break;
        }
    }

    private void _syncResultReceived(SyncResult syncResult) {
        String localizedErrorMsg;

        // The token check drops results of requests started elsewhere, and also any result that
        // arrives before this fragment started a request.
        if ((syncResult != null) && (mLastSyncRequestToken != null) && (syncResult.getFirstRequestToken().equals(mLastSyncRequestToken))) {
            if (syncResult.resultCode == SyncResult.SyncResultCode.SyncResultCodeSuccess) {

                // Creation success promotes the entered credentials to stored ones, marks sync as
                // logged in and stamps the time. The temporary credentials are cleared only after
                // they are promoted, then automatic sync starts.
                if (mFragmentLayoutId == R.layout.fragment_sync_account_create) {
                    KeychainManager.getInstance().setPricepiratesEmail(syncResult.requestEmail);
                    KeychainManager.getInstance().setPricepiratesPassword(syncResult.requestPassword);
                    SettingsManager.getInstance().setSyncLoggedInAndActive(true);
                    SettingsManager.getInstance().setTimestampLastSyncCredentialsApproved(Utils.getTimestampNow());
                    KeychainManager.getInstance().clearTmpCredentials();
                    SyncManager.getInstance().startAutomaticSync();
                    Utils.showSuccess(getActivity(), true);
                } else if (mFragmentLayoutId == R.layout.fragment_sync_account_delete) {
                    Utils.showInfoWithButton(getActivity(), R.string.key_vcSync_info_msg_mail_send_for_deleting_account);
                } else if (mFragmentLayoutId == R.layout.fragment_sync_password_change) {
                    // The new password is read again from the field when the result arrives,
                    // trimmed as at request time. If the view is gone the keychain is not updated,
                    // but the message is still shown.
                    View view = getView();

                    if (view != null) {
                        String passwordNew = null;

                        TextView tvPasswordNew = ((TextView) view.findViewById(R.id.sync_textField_password_new));
                        if (tvPasswordNew != null) {
                            passwordNew = tvPasswordNew.getText().toString().trim();
                        }

                        KeychainManager.getInstance().setPricepiratesPassword(passwordNew);
                    }
                    Utils.showInfoWithButton(getActivity(), R.string.key_vcSync_info_msg_password_changed);
                } else if (mFragmentLayoutId == R.layout.fragment_sync_password_reset) {
                    Utils.showInfoWithButton(getActivity(), R.string.key_vcSync_info_msg_mail_send_for_resetting_password);
                }
            } else {
                localizedErrorMsg = syncResult.getLocalizedErrorMessage(getActivity());
                if ((localizedErrorMsg != null) && (!localizedErrorMsg.isEmpty())) {
                    Utils.showError(getActivity(), localizedErrorMsg);
                } else {
                    // Used when no localized text exists: the generic format gets the support
                    // email and the numeric result code.
                    String msg = String.format(getResources().getString(R.string.key_vcSync_error_msg_generic_format), getResources().getString(R.string.settings_support_email), String.valueOf(syncResult.resultCode.getValue()));
                    Utils.showError(getActivity(), msg);
                }
            }
        }
    }

    /**
     * Only the email is needed; a null token means the request did not start, and the earlier
     * token is then kept.
     */
    private void _clickResetPassword() {
        String email = null;

        View view = getView();

        if (view != null) {
            TextView tvEmail = ((TextView) view.findViewById(R.id.sync_textField_email));
            if (tvEmail != null) {
                email = tvEmail.getText().toString().trim();
            }

            if ((email != null) && (!email.isEmpty()) && (Utils.isValidEmail(email))) {
                // Ok, all data entered and valid:
                String requestToken = SyncManager.getInstance().startOnlineResetPassword(email);
                if (requestToken == null) {
                    Utils.showError(getActivity());
                } else {
                    mLastSyncRequestToken = requestToken;
                }
            } else {
                // Email not set or invalid:
                Utils.showError(getActivity(), R.string.key_vcSync_error_msg_email_not_valid);
            }
        }
    }

    /**
     * Only the email and the new password are checked; the current password is passed on as read,
     * even when it is empty.
     */
    private void _clickChangePassword() {
        String email = null;
        String passwordCurrent = null;
        String passwordNew = null;

        View view = getView();

        if (view != null) {
            TextView tvEmail = ((TextView) view.findViewById(R.id.sync_textField_email));
            if (tvEmail != null) {
                email = tvEmail.getText().toString().trim();
            }

            TextView tvPasswordCurrent = ((TextView) view.findViewById(R.id.sync_textField_password_current));
            if (tvPasswordCurrent != null) {
                passwordCurrent = tvPasswordCurrent.getText().toString().trim();
            }

            TextView tvPasswordNew = ((TextView) view.findViewById(R.id.sync_textField_password_new));
            if (tvPasswordNew != null) {
                passwordNew = tvPasswordNew.getText().toString().trim();
            }

            if ((email != null) && (!email.isEmpty()) && (Utils.isValidEmail(email))) {
                // The new password must also pass _isPasswordValidForPricepiratesAccount; any
                // failure shows the single password-not-valid error.
                if ((passwordNew != null) && (!passwordNew.isEmpty()) && (_isPasswordValidForPricepiratesAccount(passwordNew))) {
                    // Ok, all data entered and valid:
                    String requestToken = SyncManager.getInstance().startOnlineChangePassword(email, passwordCurrent, passwordNew);
                    if (requestToken == null) {
                        Utils.showError(getActivity());
                    } else {
                        mLastSyncRequestToken = requestToken;
                    }
                } else {
                    // New password not set or not valid:
                    Utils.showError(getActivity(), R.string.key_vcSync_error_msg_password_not_valid);
                }
            } else {
                // Email not set or invalid:
                Utils.showError(getActivity(), R.string.key_vcSync_error_msg_email_not_valid);
            }
        }
    }

    /**
     * With askUser true the email is checked and a confirmation dialog is shown. Yes calls this
     * method again with false, which reads and checks the field a second time before sending the
     * request. No, or cancelling the dialog, does nothing.
     */
    private void _clickDeleteAccount(boolean askUser) {
        String email = null;

        View view = getView();

        if (view != null) {
            TextView tvEmail = ((TextView) view.findViewById(R.id.sync_textField_email));
            if (tvEmail != null) {
                email = tvEmail.getText().toString().trim();
            }

            if ((email != null) && (!email.isEmpty()) && (Utils.isValidEmail(email))) {
                if (askUser) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.key_vcSync_account_title)
                            .setMessage(R.string.key_vcSync_account_delete_question_text)
                            .setCancelable(true)
                            .setPositiveButton(R.string.txt_yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Runs again without asking, so the email is read from
                                            // the field at the moment of confirmation.
                                            _clickDeleteAccount(false);
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.txt_no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // noop
                                        }
                                    }
                            ).show();
                } else {
                    // Ok, all data entered and valid:
                    String requestToken = SyncManager.getInstance().startOnlineDeleteAccount(email);
                    if (requestToken == null) {
                        Utils.showError(getActivity());
                    } else {
                        mLastSyncRequestToken = requestToken;
                    }
                }
            } else {
                // Email not set or invalid:
                Utils.showError(getActivity(), R.string.key_vcSync_error_msg_email_not_valid);
            }
        }
    }

    /**
     * Checks run in a fixed order: email, then password rule, then EULA, then data privacy. Only
     * the first failure is reported, and the request is sent only when all of them pass.
     */
    private void _clickCreateAccount() {
        String email = null;
        String password = null;
        boolean isEulaChecked = false;
        boolean isDataPrivacyChecked = false;

        View view = getView();

        if (view != null) {
            TextView tvEmail = ((TextView) view.findViewById(R.id.sync_textField_email));
            if (tvEmail != null) {
                email = tvEmail.getText().toString().trim();
            }

            TextView tvPassword = ((TextView) view.findViewById(R.id.sync_textField_password));
            if (tvPassword != null) {
                password = tvPassword.getText().toString().trim();
            }

            CheckBox chkEula = ((CheckBox) view.findViewById(R.id.sync_checkBox_eula));
            if (chkEula != null) {
                isEulaChecked = chkEula.isChecked();
            }

            CheckBox chkDataPrivacy = ((CheckBox) view.findViewById(R.id.sync_checkBox_data_privacy));
            if (chkDataPrivacy != null) {
                isDataPrivacyChecked = chkDataPrivacy.isChecked();
            }

            if ((email != null) && (!email.isEmpty()) && (Utils.isValidEmail(email))) {
                // An empty or rule-breaking password is reported before the checkboxes are looked
                // at.
                if ((password != null) && (!password.isEmpty()) && (_isPasswordValidForPricepiratesAccount(password))) {
                    // Ok, password valid:
                    if (!isEulaChecked) {
                        Utils.showError(getActivity(), R.string.key_vcSync_error_msg_eula_not_accepted);
                    } else if (!isDataPrivacyChecked) {
                        Utils.showError(getActivity(), R.string.key_vcSync_error_msg_data_privacy_not_accepted);
                    } else {
                        // Ok, password valid + everything accepted:
                        String requestToken = SyncManager.getInstance().startOnlineCreateAccount(email, password);
                        if (requestToken == null) {
                            Utils.showError(getActivity());
                        } else {
                            mLastSyncRequestToken = requestToken;
                        }
                    }
                } else {
                    // Password not valid:
                    Utils.showError(getActivity(), R.string.key_vcSync_error_msg_password_not_valid);
                }
            } else {
                // Email not set or invalid:
                Utils.showError(getActivity(), R.string.key_vcSync_error_msg_email_not_valid);
            }
        }
    }

    /**
     * Password must contain:
     * - between 8 and 32 characters
     * - uppercase and lowercase
     * - at least one digit
     */
    private boolean _isPasswordValidForPricepiratesAccount(String password) {
        Pattern pattern;

        // The lookaheads need a lowercase letter, an uppercase letter and a digit, and the class
        // allows only ASCII letters and digits. matches() applies to the whole string. So
        // "Secret12" passes, "secret12" fails for lack of an uppercase letter and "Secret1!" fails
        // because of the "!".
        pattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[A-Za-z\\d]{8,32}");
        return pattern.matcher(password).matches();
    }

    /**
     * Implemented by the host activity; onAttach requires it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int messageId);
    }
}
