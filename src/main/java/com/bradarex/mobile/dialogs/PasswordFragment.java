/*
 * A dialog fragment that collects a free-text password and hands it to a PasscodeResultListener
 * with isPin set to false. onCreateView2 inflates getLayoutId(), which a subclass may override,
 * binds the heading, input layout and text field, then clears the field and shows the prompt.
 * Pressing Done or Enter hides the soft keyboard and submits. onCancel reports onError, and every
 * dismissal reports onCancelled, including one that follows a submitted result.
 */
package com.bradarex.mobile.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.app.AppViewModel;

public class PasswordFragment extends AppDialogFragment implements PasscodeSetupListener{
    /**
     * Set through setCallback before the dialog is shown; every call site checks it for null.
     */
    protected PasscodeResultListener callback = null;

    protected EditText passwordField = null;
    protected TextView heading;
    protected TextInputLayout inputLayout;

    public PasswordFragment() {
        super();
    }

    @Override
    public void setCallback(PasscodeResultListener callback) {
        this.callback = callback;
    }

    protected int getLayoutId() {
        return R.layout.passcode_complex_frame;
    }

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        inputLayout = (TextInputLayout) view.findViewById(R.id.passwordTextInputLayout);
        heading = (TextView) view.findViewById(R.id.headingTextView);
        bindViews(view);
        // clearInput uses passwordField and heading, so it must come after bindViews and the
        // heading lookup.
        clearInput();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Bindings

    private void bindViews(View view) {
        passwordField = (EditText) view.findViewById(R.id.passwordEditText);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                // Either the IME Done action or a hardware Enter key-down submits; Enter key-up
                // events are not consumed.
                if (keyCode == EditorInfo.IME_ACTION_DONE ||
                        (event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    setKeyboardVisible(textView, false);
                    onSubmit();
                    return true;
                }
                return false;
            }
        });
    }


    // UI changes
    protected void setKeyboardVisible(TextView view, boolean visible) {
        // Uses the application context's input method service, so the call does not need the
        // fragment to be attached.
        InputMethodManager mgr = (InputMethodManager) AppViewModel.getInstance().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Lifecycle callbacks
    @Override
    public void onPause() {
        if (passwordField != null) {
            setKeyboardVisible(passwordField, false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        focusInput();
    }

    protected void onCancel() {
        setKeyboardVisible(passwordField, false);
        if (callback != null) {
            callback.onError();
        }
    }

    // Helper methods
    protected void onSubmit() {
        String password = getPassword();
        // The field is cleared before the callback runs, so the listener gets the trimmed text
        // while the dialog is already reset for another try.
        clearInput();
        if (callback != null) {
            callback.onResult(false, password);
        }
    }

    protected String getPassword() {
        // Leading and trailing spaces are removed, so "  abc " is returned as "abc"; the result is
        // null only when the view was never bound.
        return passwordField != null ? passwordField.getText().toString().trim() : null;
    }

    /**
     * Requires onCreateView2 to have bound passwordField and heading.
     */
    protected void clearInput() {
        passwordField.setText(null);
        showPrompt();

        focusInput();
    }

    protected void focusInput() {
        // The 100 ms delay lets the dialog finish laying out before the keyboard is shown and
        // focus is requested.
        passwordField.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyboardVisible(passwordField, true);
                passwordField.requestFocus();
            }
        }, 100);
    }

    protected void showPrompt() {
        heading.setText(R.string.strPleaseEnterPassword);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // Fires on every dismissal, so listeners must treat onCancelled as a plain close signal
        // and not as a failure.
        if (callback != null) {
            callback.onCancelled();
        }
        super.onDismiss(di);
    }

    protected void shakeIndicator() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.wrong_pin_shake);
        inputLayout.startAnimation(shake);
    }
}
