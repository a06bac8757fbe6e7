/*
 * Shows one account's settings in a dialog and writes each change straight into the AccountModel
 * it was created with. newInstance passes the model in, and createView inflates the layout.
 * initViews then loads the current values into the switches before attaching listeners, so every
 * later toggle, whether on the switch or on its row, calls the model's setter. Turning fingerprint
 * on either upgrades an existing PIN or passcode type or, when no type is set, opens a chooser
 * dialog that leads on to the item chooser. Rename, remove and logout each have their own views,
 * and a rename is checked for empty and duplicate names before it is saved to the account store.
 */
package com.bradarex.mobile.dialogs;

import static com.bradarex.mvvm.ay.AccountModel.AuthType.FINGERPRINT_PASSCODE;
import static com.bradarex.mvvm.ay.AccountModel.AuthType.FINGERPRINT_PIN;
import static com.bradarex.mvvm.ay.AccountModel.AuthType.NONE;
import static com.bradarex.mvvm.ay.AccountModel.AuthType.PASSCODE;
import static com.bradarex.mvvm.ay.AccountModel.AuthType.PIN;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.fingerprint.FingerprintHelper;
import com.bradarex.mobile.shared.DuplicateConnectorChecker;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ItemChooserAction;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountModel.AuthType;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;

/**
 * Settings fragment displayed for each Sharefile account.
 */
public class AccountSettingsFragment extends AppDialogFragment implements View.OnClickListener{

    /**
     * Set only by the private constructor and null in a framework-recreated instance, which is why
     * initViews and onClick do nothing in that case.
     */
    private final AccountModel account;
    private LinearLayout rootLayout;
    private Switch offlineFilesSwitch;
    private Switch fingerprintSwitch;
    private Switch keepSyncedSwitch;

    private Button removeAccountButton;
    private Button logoutButton;
    /**
     * Created in onCreateFragment and used when a rename is saved, to reject any name for which
     * hasMatchingConnector reports a match.
     */
    private DuplicateConnectorChecker duplicateChecker;

    private TextView renameText;
    private TextView saveText;
    private TextView cancelText;
    private TextView accountNameText;
    private EditText accountNameEditText;
    private TextInputLayout accountNameInputLayout;
    private LinearLayout saveCancelLayout;
    private Switch rememberLoginSwitch;
    private LinearLayout fingerprintLayout;
    /**
     * These three belong to the enable-fingerprint dialog and are reassigned each time that dialog
     * is shown.
     */
    private Button usePinButton;
    private Button usePasswordButton;
    private Button cancelButton;


    /**
     * Used only when the framework recreates the fragment, which this dialog does not support.
     */
    public AccountSettingsFragment(){
        account = null;
        Log2.e("SFAccountSettingsFragment", new Exception("This dialog doesn't support being recreated"));
    }

    @SuppressLint("ValidFragment")
    private AccountSettingsFragment(AccountModel account){
        this.account = account;
    }

    /**
     * This is the only way to pass the account in. The model lives in a field, not in the
     * arguments bundle, so a recreated instance goes through the no-arg constructor and gets a
     * null account.
     */
    public static AccountSettingsFragment newInstance(AccountModel account){
        return new AccountSettingsFragment(account);
    }

    /**
     * Runs from the passcode-lock row and only asks the account manager to close.
     */
    private void openPasscodeSettings(){
        ViewModels.getAccountManager().close();
    }

    /**
     * Runs from the home-screen row and only asks the account manager to dismiss.
     */
    private void openAppHomeScreen(){
        ViewModels.getAccountManager().dismiss();
    }

    private void placeholderSetup(){
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        setStyle(AppDialogFragment.STYLE_NORMAL,R.style.d4_DialogFragmentTheme);
        // Created here, before createView, so it exists by the time the save listener can run.
        duplicateChecker = new DuplicateConnectorChecker();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sf_user_settings,container, false);

        // The layout's root must be a LinearLayout, because initViews looks up every view through
        // it.
        rootLayout = (LinearLayout) v;
        initViews();
        // Recorded on every view creation, so a recreated view logs the screen again.
        Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.Settings);
        return v;
    }

    private void initViews(){
        // A null account means a recreated instance, and the inflated layout is then shown with no
        // values and no listeners.
        if(account != null) {
            placeholderSetup();
            offlineFilesSwitch = (Switch) rootLayout.findViewById(R.id.enableOfflineFilesSwitch);
            fingerprintSwitch = (Switch) rootLayout.findViewById(R.id.enableFingerprintAuthSwitch);
            saveText = (TextView) rootLayout.findViewById(R.id.saveTextView);
            renameText = (TextView) rootLayout.findViewById(R.id.renameTextView);
            cancelText = (TextView) rootLayout.findViewById(R.id.cancelTextView);
            rememberLoginSwitch = (Switch) rootLayout.findViewById(R.id.rememberLoginInfoSwitch);
            accountNameText = (TextView) rootLayout.findViewById(R.id.SFUserSettings_accountName_textView);
            keepSyncedSwitch = (Switch) rootLayout.findViewById(R.id.keepFilesSyncedSwitch);
            saveCancelLayout = (LinearLayout) rootLayout.findViewById(R.id.saveCancelLayout);
            accountNameInputLayout = (TextInputLayout) rootLayout.findViewById(R.id.accountNameTextInputLayout);
            fingerprintLayout = (LinearLayout) rootLayout.findViewById(R.id.enableFingerprintAuthSwitchLayout);

            LinearLayout offlineFilesLayout =  (LinearLayout) rootLayout.findViewById(R.id.enableOfflineFilesSwitchLayout);
            LinearLayout rememberLoginLayout = (LinearLayout) rootLayout.findViewById(R.id.rememberLoginInfoSwitchLayout);

            // On Android M and above, the fingerprint row is made visible only when the helper
            // reports fingerprint available; otherwise any fingerprint auth type is downgraded. A
            // SecurityException from this check is only logged, and below M nothing in this block
            // runs.
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (FingerprintHelper.isFingerprintAvailable(getActivity())) {
                        fingerprintLayout.setVisibility(View.VISIBLE);
                    } else {
                        disableFingerprintAuth();
                    }
                }
            } catch (SecurityException se) {
                Log2.d("SFAccountSettingsFragment",se.getLocalizedMessage());
            }

            removeAccountButton = (Button) rootLayout.findViewById(R.id.SFUserSettings_RemoveAccountButton);
            logoutButton = (Button) rootLayout.findViewById(R.id.SFUserSettings_LogoutButton);
            accountNameEditText = (EditText) rootLayout.findViewById(R.id.SFUserSettings_accountName_editText);

            // Initial states are set before the listeners are attached below, so these calls do
            // not write back to the model.
            offlineFilesSwitch.setChecked(account.offlineFilesEnabled().getValue());
            rememberLoginSwitch.setChecked(account.rememberLoginInfo().getValue());

            removeAccountButton.setOnClickListener(this);
            logoutButton.setOnClickListener(this);

            keepSyncedSwitch.setChecked(account.keepFilesSynced().getValue());
            if(!account.isOfflineFilesSupported()){
                offlineFilesLayout.setVisibility(View.GONE);
            }
            if(!account.isRememberLoginSupported()){
                rememberLoginLayout.setVisibility(View.GONE);
            }
            // Session accounts hide the remember-login row even when remembering is supported.
            if(account instanceof SessionAccountViewModel){
                rememberLoginLayout.setVisibility(View.GONE);
            }

            TextView titleTextView = (TextView) rootLayout.findViewById(R.id.dialog_titlebar_text);
            titleTextView.setText(R.string.strSettings);
            View closeButton = rootLayout.findViewById(R.id.dialog_titlebar_close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            offlineFilesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    account.offlineFilesEnabled().setValue(offlineFilesSwitch.isChecked());
                }
            });

            rememberLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    account.rememberLoginInfo().setValue(rememberLoginSwitch.isChecked());
                }
            });

            keepSyncedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    boolean checked = keepSyncedSwitch.isChecked();
                    // The analytics event goes out before the model is updated, labelled Yes when
                    // checked and No when unchecked.
                    Tracker2.sendAction(Event.CellularSyncChanged,checked? AnalyticsLabel.Yes:AnalyticsLabel.No);
                    account.keepFilesSynced().setValue(checked);
                }
            });

            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // With no auth type yet, the user must first choose PIN or password. Otherwise
                    // PIN becomes FINGERPRINT_PIN and PASSCODE becomes FINGERPRINT_PASSCODE,
                    // keeping the stored passcode; a type that already includes fingerprint is
                    // left as it is.
                    if(isChecked){ //fingerprint authentication is turned ON
                        if(account.authType().getValue() == NONE)
                            showEnableFingerprintDialog();
                        else{
                            AuthType mode = account.authType().getValue();
                            if(mode == PIN){
                                account.setAuthType(FINGERPRINT_PIN, account.getPasscode(), false);
                            }else if(mode == PASSCODE){
                                account.setAuthType(FINGERPRINT_PASSCODE, account.getPasscode(), false);
                            }
                        }
                    }else {//fingerprint authentication is turned OFF
                        // When the switch turns off, FINGERPRINT_PIN drops back to PIN and every
                        // other type except NONE becomes PASSCODE, again keeping the stored
                        // passcode.
                        AuthType currentAuthType = account.authType().getValue();
                        if(currentAuthType != NONE){
                            AuthType newAuthType = currentAuthType == FINGERPRINT_PIN ? PIN : PASSCODE;
                            account.setAuthType(newAuthType, account.getPasscode(), false);
                        }
                    }
                }
            });
            // The listener is already attached, so this call runs it if the state changes. If a
            // fingerprint type is already set, the ON branch finds neither NONE, PIN nor PASSCODE
            // and changes nothing.
            fingerprintSwitch.setChecked(isFingerprintEnabled());

            // Whole rows are clickable, and toggling a switch from its row runs the same change
            // listener as touching the switch itself.
            rememberLoginLayout.setOnClickListener(rowClickListener);
            offlineFilesLayout.setOnClickListener(rowClickListener);
            rootLayout.findViewById(R.id.enableFingerprintAuthSwitchLayout).setOnClickListener(rowClickListener);
            rootLayout.findViewById(R.id.keepFilesSyncedSwitchLayout).setOnClickListener(rowClickListener);
            rootLayout.findViewById(R.id.strPasscodeLockLayout).setOnClickListener(rowClickListener);
            rootLayout.findViewById(R.id.renameLayout).setOnClickListener(rowClickListener);
            rootLayout.findViewById(R.id.appHomeScreenLayout).setOnClickListener(rowClickListener);

            // Runs last, once every view field it uses has been looked up.
            setupAccountNameEditing();
        }
    }

    /**
     * A field initializer, so it is assigned during construction and is non-null by the time
     * initViews attaches it.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rememberLoginInfoSwitchLayout:
                    rememberLoginSwitch.toggle();
                    break;
                case R.id.enableOfflineFilesSwitchLayout:
                    offlineFilesSwitch.toggle();
                    break;
                case R.id.enableFingerprintAuthSwitchLayout:
                    fingerprintSwitch.toggle();
                    break;
                case R.id.keepFilesSyncedSwitchLayout:
                    keepSyncedSwitch.toggle();
                    break;
                case R.id.strPasscodeLockLayout:
                    openPasscodeSettings();
                    break;
                case R.id.renameLayout:
                    // Delegates to the rename label's click listener, so the row and the label
                    // open the same editor.
                    renameText.performClick();
                    break;
                case R.id.appHomeScreenLayout:
                    openAppHomeScreen();
                    break;
            }
        }
    };

    /**
     * Only the two fingerprint types change, and each keeps its passcode; NONE, PIN and PASSCODE
     * are left untouched.
     */
    private void disableFingerprintAuth(){
        AccountModel.AuthType mode = account.authType().getValue();
        switch(mode){
            case FINGERPRINT_PIN:
                account.setAuthType(PIN, account.getPasscode(), false);
                break;
            case FINGERPRINT_PASSCODE:
                account.setAuthType(PASSCODE, account.getPasscode(), false);
                break;
        }
    }

    /**
     * Offers PIN or password as the backup for fingerprint. Each choice starts
     * authenticateForFingerprint with that mode and closes this dialog.
     */
    private void showEnableFingerprintDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.enable_fingerprint_dialog_layout, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so the dialog closes only through one of its three buttons.
        dialog.setCancelable(false);

        usePinButton = (Button) dialogView.findViewById(R.id.usePinButton);
        usePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateForFingerprint(PIN);
                dialog.dismiss();
            }
        });
        usePasswordButton = (Button) dialogView.findViewById(R.id.usePasswordButton);
        usePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateForFingerprint(PASSCODE);
                dialog.dismiss();
            }
        });

        cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setText(getString(R.string.strCancel).toUpperCase());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking runs the switch's OFF branch, which changes nothing in the model
                // while the auth type is still NONE.
                fingerprintSwitch.setChecked(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Hands the account and the chosen mode to the item chooser. On selection, PIN becomes
     * FINGERPRINT_PIN and any other mode becomes FINGERPRINT_PASSCODE. The new type is stored with
     * the passcode the chooser returns and with true as the third argument, where the other calls
     * here pass false.
     */
    private void authenticateForFingerprint(final AuthType mode){
        ItemChooserAction action = new ItemChooserAction(account, mode) {
            @Override
            public void onSelected(AuthType mode, String passcode) {
                AuthType authType = mode == PIN ? FINGERPRINT_PIN : FINGERPRINT_PASSCODE;
                account.setAuthType(authType, passcode, true);
            }

            @Override
            public void run() {
                // Only unchecks the switch. If no type has been set meanwhile, the OFF branch
                // finds NONE and leaves the model as it is.
                fingerprintSwitch.setChecked(false);
            }
        };
        ServiceLocator2.getItemChooser().show(action);
    }

    /**
     * True only for FINGERPRINT_PIN and FINGERPRINT_PASSCODE.
     */
    private boolean isFingerprintEnabled(){
        AccountModel.AuthType type = account.authType().getValue();
        return type == FINGERPRINT_PIN || type == FINGERPRINT_PASSCODE;
    }

    private void setupAccountNameEditing(){
        // This hint shows while the field lacks focus; for example, user name "user" on host
        // "host" gives "user (host)".
        final String hint = account.getUserName() + " (" + account.getHost() + ")";
        accountNameEditText.setHint(hint);
        accountNameEditText.setText(account.accountName().getValue());
        accountNameText.setText(account.accountName().getValue());
        //Account name editing setup
        renameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode: the read-only name and the rename label hide, the input and
                // the save/cancel row show, and the cursor moves to the end of the current text.
                accountNameInputLayout.setVisibility(View.VISIBLE);
                accountNameEditText.requestFocus();
                accountNameEditText.setSelection(accountNameEditText.getText().length());
                accountNameText.setVisibility(View.GONE);
                renameText.setVisibility(View.GONE);
                saveCancelLayout.setVisibility(View.VISIBLE);
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation works on the trimmed text, so "   " counts as empty. On either error,
                // the message stays on the field and edit mode stays open.
                String name = accountNameEditText.getText().toString().trim();
                if(name.equals("")){
                    accountNameEditText.setError(getString(R.string.strAccountNameEmpty));
                }else if(duplicateChecker.hasMatchingConnector(name, account)){ //account with this name already exists
                    accountNameEditText.setError(getString(R.string.strDuplicateAccountName));
                }else{
                    // Leaves edit mode, then stores the trimmed name and saves the whole account
                    // through the account store.
                    accountNameText.setText(accountNameEditText.getText());
                    accountNameInputLayout.setVisibility(View.GONE);
                    accountNameText.setVisibility(View.VISIBLE);
                    saveCancelLayout.setVisibility(View.GONE);
                    renameText.setVisibility(View.VISIBLE);
                    account.accountName().setValue(accountNameEditText.getText().toString().trim());
                    ServiceLocator2.getAccountStore().saveAccount(account);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the edit by reloading both views from the model, which still holds the
                // last saved name.
                accountNameEditText.setText(account.accountName().getValue());
                accountNameText.setText(account.accountName().getValue());
                accountNameInputLayout.setVisibility(View.GONE);
                accountNameText.setVisibility(View.VISIBLE);
                saveCancelLayout.setVisibility(View.GONE);
                renameText.setVisibility(View.VISIBLE);
            }
        });

        accountNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While the field has focus the hint becomes the generic account-name label, and
                // on losing focus it returns to the user-and-host hint.
                if(b){
                    accountNameEditText.setHint(R.string.strAccountName);
                }else{
                    accountNameEditText.setHint(hint);
                }
            }
        });
    }

    /**
     * Clears the navigation selection only when it is this same account object, compared by
     * reference, and then closes the dialog.
     */
    private void logout(){
        NavigationViewModel accountManager = ViewModels.getAccountManager();
        if(accountManager.getSelectedItems().getValue() == account) {
            accountManager.setSelectedItem(null);
        }
        dismiss();
    }


    @Override
    public void onShown(){
        super.onShown();
        // The field is null before initViews runs and when there is no account, and focus is
        // requested only while the input is visible.
        if(accountNameEditText != null && accountNameEditText.isShown()){
            accountNameEditText.requestFocus();
        }
    }

    private void confirmRemoveAccount(){
        String acctName =  account.accountName().getValue();
        // Names longer than 32 characters are cut for the message; a 40-character name becomes its
        // first 32 characters plus "...", 35 characters in all.
        String dialogMessage = String.format(getString(R.string.strDelAcctConfirm),(acctName.length()>32)?acctName.substring(0,32).concat("..."):acctName);

        DialogInterface.OnClickListener onOK = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Removes the account, then closes both the confirmation and this settings dialog;
                // the cancel button only closes the confirmation.
                account.remove();
                dialog.dismiss();
                AccountSettingsFragment.this.dismiss();
            }
        };

        DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        UiUtils.showDialog(getActivity(),getString(R.string.strSharefile),dialogMessage,getString(R.string.strYes),onOK,getString(R.string.strCancel),onNo);
    }

    @Override
    public void onClick(View v) {
        // A recreated instance has no account, so both buttons do nothing.
        if(account==null){
            return;
        }
        // Views are matched by reference against the two buttons stored in initViews.
        if(v == removeAccountButton){
            confirmRemoveAccount();
        }else if(v == logoutButton){
            logout();
        }
    }
}
