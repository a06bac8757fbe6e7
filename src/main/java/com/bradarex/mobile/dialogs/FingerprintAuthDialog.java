/*
 * Runs fingerprint authentication for an account in a non-cancelable dialog and reports success to
 * a PasscodeResultListener. newInstance stores the account, listener, backup method and parent
 * dialog, and createView binds the views and builds the fingerprint helper from its factory. Each
 * onShown starts authentication with a cipher-backed CryptoObject that is made once and then
 * reused, and onHidden cancels it. Success hands back the account's stored passcode. The backup
 * button and the fallback path only dismiss, and fallback also shows a snackbar on the parent
 * dialog's view.
 */
package com.bradarex.mobile.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.fingerprint.FingerprintHelper;
import com.bradarex.mobile.fingerprint.FingerprintKeyStore;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * Dialog for touch ID authentication
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthDialog extends AppDialogFragment implements FingerprintHelper.FingerprintListener {

    /**
     * Built on the first show that finds a ready key store, then reused on later shows.
     */
    private FingerprintManager.CryptoObject cryptoObject = null;

    private FingerprintHelper fingerprintAuth;

    private PasscodeResultListener resultCallback;
    private AccountModel account;
    private DialogFragment parentDialog;

    private Button backupButton;
    private ImageView iconView;
    private TextView statusView;
    /**
     * Factory for the helper; it must be set before createView, because bindViews calls it.
     */
    FingerprintHelper.FingerprintHelperFactory fingerprintHelper;
    private BackupMethod mode;

    public enum BackupMethod{
        PIN,PASSWORD,CREDENTIALS
    }

    private void initArguments(AccountModel account, PasscodeResultListener resultCallback, BackupMethod mode, DialogFragment parentDialog){
        this.account = account;
        this.resultCallback = resultCallback;
        this.mode = mode;
        this.parentDialog = parentDialog;
    }

    /**
     * Arguments live only in fields, not in the arguments bundle, so an instance must come from
     * here.
     */
    public static FingerprintAuthDialog newInstance(AccountModel account, PasscodeResultListener resultListener, BackupMethod backupMethod, DialogFragment parent){
        FingerprintAuthDialog dialog = new FingerprintAuthDialog();
        dialog.setCancelable(false);
        dialog.initArguments(account,resultListener,backupMethod,parent);
        return dialog;
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        setStyle(AppDialogFragment.STYLE_NORMAL,R.style.d4_AlertDialog);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_auth_layout,container,false);
        bindViews(view);

        return view;
    }

    @Override
    public void onShown(){
        super.onShown();
        // Availability is checked on every show, so the dialog closes itself once fingerprint
        // becomes unavailable.
        if(!FingerprintHelper.isFingerprintAvailable(getActivity())){
            Log2.e("FingerprintAuth", new Exception("Fingerprint auth not available"));
            dismiss();
        }
        else if(cryptoObject == null) { //Avoids initializing KeyStore again and again
            FingerprintKeyStore keyStore = new FingerprintKeyStore();
            // If the key store is not ready, no CryptoObject is made and the dialog closes without
            // calling the result listener.
            if(keyStore.isReady()) {
                cryptoObject = new FingerprintManager.CryptoObject(keyStore.getCipher());
                fingerprintAuth.authenticate(cryptoObject);
            }else{
                Log2.e("FingerprintAuth", new Exception("Fingerprint Auth not available!!"));
                dismiss();
            }
        }else{
            fingerprintAuth.authenticate(cryptoObject);
        }
    }

    @Override
    public void onHidden(){
        super.onHidden();
        // Stops listening whenever the dialog is hidden; the next onShown starts again with the
        // cached CryptoObject.
        fingerprintAuth.cancel();
    }

    private void bindViews(View root){
        iconView = (ImageView) root.findViewById(R.id.fingerprint_icon);
        statusView = (TextView) root.findViewById(R.id.fingerprint_status);
        backupButton = (Button) root.findViewById(R.id.fingerprintBackupButton);
        // mode must be non-null here, since a switch on a null enum throws; it chooses the backup
        // button's label.
        switch (mode){
            case PIN:
                backupButton.setText(getString(R.string.strUsePIN));
                break;
            case PASSWORD:
                backupButton.setText(getString(R.string.strUsePassword));
                break;
            case CREDENTIALS:
                backupButton.setText(getString(R.string.strUseCred));
        }

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; the result listener is not called.
                dismiss();
            }
        });

        fingerprintAuth = fingerprintHelper.create(getActivity(), iconView, statusView, this);
    }

    @Override
    public void onSuccess() {
        // Reports success with the passcode already stored on the account, then dismisses even if
        // state has already been saved.
        resultCallback.onResult(true,account.getPasscode());
        dismissAllowingStateLoss();
    }

    @Override
    public void onFallback() {
        dismissAllowingStateLoss();
        // The message is shown on parentDialog's view after this dialog has been dismissed.
        AppUtils.showSnackbar(parentDialog.getView(), getString(R.string.strErrorFingerPrintMaxAttempts), 0);
    }
}
