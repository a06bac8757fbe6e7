/*
 * Presents the passcode settings panel for an account and launches the PIN or password entry
 * dialogs that set or change it. The static create() skips the panel and opens an entry dialog
 * straight away when the ItemChooserAction already has a PIN or passcode mode selected. Each entry
 * dialog gets a callback that passes the result to settings.onSelected, switching to the
 * fingerprint variant of the type when the account already uses fingerprint. onCreateView wires
 * the switch, the set and change panels and the timeout rows to the account's current auth type,
 * and a roles listener keeps the timeout and lockout rows current until onDestroyed disposes its
 * guard.
 */
package com.bradarex.mobile.dialogs;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.core.log.Log2;
import com.bradarex.design4.ActionDescriptionHolder;
import com.bradarex.design4.ActionValueHolder;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.FragmentActiveGuard;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.BooleanMessage;
import com.bradarex.mvvm.account.ItemChooserAction;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountModel.AuthType;
import com.bradarex.mvvm.services.ServiceLocator2;

public class PasscodeSettingsDialog extends AppDialogFragment {

    /**
     * Guard handed to the roles DispatchingListener in bindTimeout; onDestroyed disposes it.
     */
    private final FragmentActiveGuard settingsObserver = new FragmentActiveGuard(this);

    /**
     * Only null when the framework builds the dialog through the no-argument constructor.
     */
    private final ItemChooserAction settings;

    private Button changePasscodeButton;
    private LinearLayout changeTypeLayout;
    private LinearLayout setPinLayout;
    private LinearLayout switchLayout;
    private LinearLayout timeoutLayout;
    private Button changeTypeButton;
    private ImageButton backButton;
    private Switch passcodeSwitch;
    private Button setPasswordButton;
    private Button setPinButton;

    public static DialogFragment create(ItemChooserAction settings) {
        // A selected PIN or PASSCODE mode opens the matching entry dialog with no parent to
        // dismiss; any other mode shows the settings panel itself.
        return settings.selectedMode == AuthType.PIN ? createPinDialog(settings, null) : settings.selectedMode == AuthType.PASSCODE ? createPasscodeDialog(settings, null) : new PasscodeSettingsDialog(settings);
    }

    @SuppressLint("ValidFragment")
    private PasscodeSettingsDialog(ItemChooserAction settings) {
        this.settings = settings;
    }

    /**
     * Called when the system recreates the fragment; it has no ItemChooserAction to work with, so
     * it leaves settings null and logs an error with a stack trace.
     */
    public PasscodeSettingsDialog() {
        settings = null;
        Log2.errorWithThrowable("PasscodeSettings", new Exception("Dialog doesn't support recreate"));
    }

    private static DialogFragment createPinDialog(ItemChooserAction settings, final DialogFragment parent) {
        final SetPinFragment dialog = new SetPinFragment();
        final PasscodeResultListener callback = createCallback(settings, dialog, AuthType.PIN, parent);
        dialog.setCallback(callback);
        return dialog;
    }

    private static DialogFragment createPasscodeDialog(ItemChooserAction settings, final DialogFragment parent) {
        final SetPasscodeFragment dialog = new SetPasscodeFragment();
        final PasscodeResultListener callback = createCallback(settings, dialog, AuthType.PASSCODE, parent);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * The target authType is fixed when the callback is built, so the isPin flag from onResult is
     * not consulted.
     */
    private static PasscodeResultListener createCallback(final ItemChooserAction settings, final DialogFragment dialog, final AuthType authType, final DialogFragment parent) {
        return new PasscodeResultListener() {
            @Override
            public void onResult(boolean isPin, String passcode) {
                // The account's current type decides the stored type: if it is FINGERPRINT_PIN or
                // FINGERPRINT_PASSCODE, a new PIN is saved as FINGERPRINT_PIN and a new password
                // as FINGERPRINT_PASSCODE, so fingerprint stays on.
                if (isFingerprintEnabled(settings.itemViewModel)) {
                    applyResult(dialog, settings, authType == AuthType.PIN ? AuthType.FINGERPRINT_PIN : AuthType.FINGERPRINT_PASSCODE, passcode);
                } else {
                    applyResult(dialog, settings, authType, passcode);
                }
                // The parent is the settings panel when the dialog was opened from it; it is null
                // when the dialog came from create().
                if (parent != null) {
                    parent.dismiss();
                }
            }

            @Override
            public void onError() {
                // An error re-runs the settings action before closing the entry dialog; cancelling
                // does nothing.
                settings.run();
                dialog.dismiss();
            }

            @Override
            public void onCancelled() {
            }
        };
    }

    private static boolean isFingerprintEnabled(AccountModel account) {
        return account.observeAuthType().get() == AuthType.FINGERPRINT_PIN || account.observeAuthType().get() == AuthType.FINGERPRINT_PASSCODE;
    }

    /**
     * Only settings.onSelected receives the mode and value; the dialog argument is not used here.
     */
    private static void applyResult(DialogFragment dialog, ItemChooserAction settings, AuthType mode, String value) {
        settings.onSelected(mode, value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pinpasscode_settings, container, false);
        // bindTimeout must run before bindChangeButtons, which sets timeoutLayout visible.
        bindSetButtons(view);
        bindTimeout(view);
        // The switch listener uses changeTypeLayout, which bindChangeButtons assigns next; this
        // works because the listener only fires after the user acts.
        bindSwitch(view);
        bindChangeButtons(view);

        final TextView heading = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        heading.setText(R.string.strPasscodeSettings);
        final View closeButton = view.findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSettings();
            }
        });

        backButton = (ImageButton) view.findViewById(R.id.dialog_titlebar_back_button);
        // The back arrow is only shown while the set-PIN/password panel has replaced the
        // change-type panel, and a click undoes that swap.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPinLayout.setVisibility(View.GONE);
                changeTypeLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.d4_DialogFragmentTheme);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back is consumed and routed through closeSettings, so the account manager is
                // told the panel closed; other keys go on to the default handling.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    closeSettings();
                    return true;
                }
            }
        });
    }

    private boolean hasPasscode() {
        boolean pin;
        // Any auth type other than NONE, fingerprint variants included, counts as having a
        // passcode.
        switch (settings.itemViewModel.observeAuthType().get()) {
            case NONE:
                pin = false;
                break;
            default:
                pin = true;
                break;
        }
        return pin;
    }

    /**
     * True opens the password entry dialog and false the PIN dialog. The panel dismisses itself
     * first and passes itself as parent, so the callback can also dismiss it when a result
     * arrives.
     */
    private void showPasscodeDialog(boolean changeOnly) {
        if (settings != null) {
            final DialogFragment fragment = changeOnly ? createPasscodeDialog(settings, this) : createPinDialog(settings, this);
            dismiss();
            fragment.show(getActivity().getFragmentManager(), "DIALOG");
        }
    }

    private void bindSetButtons(View view) {
        setPinLayout = (LinearLayout) view.findViewById(R.id.setPinPasswordLayout);
        setPinButton = (Button) view.findViewById(R.id.setPinButton);
        setPasswordButton = (Button) view.findViewById(R.id.setPasswordButton);
        setPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasscodeDialog(false);
            }
        });
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasscodeDialog(true);
            }
        });

        // Only one of the two set buttons is disabled: a required password wins over a required
        // PIN.
        if (settings.itemViewModel.isPasswordRequired()) {
            setPinButton.setEnabled(false);
            setPinButton.setTextColor(getResources().getColor(R.color.main_text_color));
        } else if (settings.itemViewModel.isPinRequired()) {
            setPasswordButton.setEnabled(false);
            setPasswordButton.setTextColor(getResources().getColor(R.color.main_text_color));
        }
    }

    private void bindChangeButtons(View view) {
        changeTypeLayout = (LinearLayout) view.findViewById(R.id.changePasscodeTypeLayout);
        changePasscodeButton = (Button) view.findViewById(R.id.changePinPasscodeButton);
        changeTypeButton = (Button) view.findViewById(R.id.changePasscodeTypeButton);
        // For an account with no passcode, both panels keep whatever visibility the layout gives
        // them until the switch is turned on.
        if (hasPasscode()) {
            changeTypeLayout.setVisibility(View.VISIBLE);
            timeoutLayout.setVisibility(View.VISIBLE);
        }

        // With NONE the change button gets no text change and no listener.
        switch (settings.itemViewModel.observeAuthType().get()) {
            case PIN:
            case FINGERPRINT_PIN:
                changePasscodeButton.setText(getString(R.string.strChangePIN));
                changePasscodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPasscodeDialog(false);
                    }
                });
                break;
            case PASSCODE:
            case FINGERPRINT_PASSCODE:
                changePasscodeButton.setText(getString(R.string.strChangePassword));
                changePasscodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPasscodeDialog(true);
                    }
                });
                break;
        }

        // Swaps the change-type panel for the set-PIN/password panel and shows the back arrow that
        // reverses this.
        changeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTypeLayout.setVisibility(View.GONE);
                setPinLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindSwitch(View view) {
        passcodeSwitch = (Switch) view.findViewById(R.id.enablePasscodeSwitch);
        switchLayout = (LinearLayout) view.findViewById(R.id.enablePasscodeSwitchLayout);
        // The checked state is set before the listener is attached, so the initial value does not
        // clear the passcode.
        passcodeSwitch.setChecked(hasPasscode());
        passcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                if (enabled) {
                    setPinLayout.setVisibility(View.VISIBLE);
                    timeoutLayout.setVisibility(View.VISIBLE);
                } else {
                    // Turning the switch off hides every panel and stores NONE with a null value
                    // straight away, without any entry dialog.
                    setPinLayout.setVisibility(View.GONE);
                    changeTypeLayout.setVisibility(View.GONE);
                    timeoutLayout.setVisibility(View.GONE);
                    applyResult(PasscodeSettingsDialog.this, settings, AuthType.NONE, null);
                }
            }
        });
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row toggles the switch, which fires the same listener as tapping the
                // switch itself.
                passcodeSwitch.toggle();
            }
        });


        // When the account requires a passcode, both the row and the switch are disabled, so the
        // passcode cannot be turned off.
        boolean clickable = settings != null && !settings.itemViewModel.isPasscodeRequired();
        switchLayout.setEnabled(clickable);
        passcodeSwitch.setEnabled(clickable);
    }

    private void closeSettings() {
        dismiss();
        ViewModels.getAccountManager().onPasscodeSettingsClosed();
    }

    private void bindTimeout(View view) {
        timeoutLayout = (LinearLayout) view.findViewById(R.id.pinPassCodeTimeoutLayout);
        // The timeout row shows the current timeout and the lockout row the current attempt limit;
        // tapping them posts BooleanMessage false or true on the message bus.
        final ActionValueHolder attemptsValue = new ActionValueHolder(timeoutLayout,
                R.id.requirePassCodeAfterTimeLayout, R.string.strRequirePasscodeAfter, settings.itemViewModel.observeRoles().get().getTimeout(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator2.getMessageBus().post(new BooleanMessage(false));
            }
        });
        final ActionDescriptionHolder lockoutValue = new ActionDescriptionHolder(timeoutLayout, R.id.lockoutUserAfterAttemptsLayout, R.string.strLockUserAfter, settings.itemViewModel.observeRoles().get().getAttempts(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator2.getMessageBus().post(new BooleanMessage(true));
            }
        });
        // On every new LockoutLimit both rows are rebound from the new value; the old value is
        // ignored.
        settings.itemViewModel.observeRoles().bindDispatched(new DispatchingListener<AccountModel.LockoutLimit>(settingsObserver) {
            @Override
            public void onDispatched(AccountModel.LockoutLimit newLimit, AccountModel.LockoutLimit oldLimit) {
                updateLimits(newLimit, oldLimit);
            }

            public void updateLimits(AccountModel.LockoutLimit newLimit, AccountModel.LockoutLimit oldLimit) {
                attemptsValue.bindValue(newLimit);
                lockoutValue.bindDescription(newLimit);
            }
        });
    }

    @Override
    protected void onDestroyed() {
        settingsObserver.dispose();
        super.onDestroyed();
    }
}
