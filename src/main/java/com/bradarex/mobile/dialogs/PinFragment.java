/*
 * A dialog fragment with an on-screen keypad that collects a four-digit PIN, fills one circle per
 * digit and hands the PIN to a PasscodeResultListener with isPin set to true. Digit keys append
 * the digit shown on their label and backspace removes the last one. Once the fourth digit
 * arrives, onPinComplete reads the PIN, resets the keypad and reports the result. On phones the
 * activity is locked to portrait while the fragment is attached, and the earlier orientation is
 * restored on detach.
 */
package com.bradarex.mobile.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class PinFragment extends AppDialogFragment implements PasscodeSetupListener {
    private final static String TAG = PinFragment.class.getSimpleName();

    /**
     * Ten digit keys followed by backspace; bindKeys treats backspace on its own and reads each
     * other key's text as the digit it enters.
     */
    private final static int[] PIN_BUTTON_IDS = new int[] { R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5,
            R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0, R.id.pinBackspace };

    protected PasscodeResultListener callback = null;
    /**
     * Number of digits entered, from 0 to 4; it also picks the circle that updateCircles fills or
     * clears.
     */
    private int digitCount;
    private List<String> enteredDigits;
    /**
     * Stops a fourth digit from reporting the PIN more than once before reset runs.
     */
    private boolean completed;
    protected TextView heading;
    private int savedOrientation;
    private View pinCircle1;
    private View pinCircle2;
    private View pinCircle3;
    private View pinCircle4;
    private List<View> pinCircles; // make sure order is correct
    private LinearLayout pinCircleLayout;

    public PinFragment() {
        super();
        completed = false;
        digitCount = 0;
        Log2.debug(TAG, "Creating PIN fragment: " + getClass().getSimpleName());
    }

    @Override
    public void setCallback(PasscodeResultListener callback) {
        Log2.debug(TAG, "Set calback: " + getClass().getSimpleName());
        this.callback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The system soft keyboard is always hidden because input comes from the on-screen keypad.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (activity != null && activity.getResources().getBoolean(R.bool.device_phone)) {
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // An explicitly set callback takes precedence; the host activity is used only when none
        // was set and it implements the listener.
        if (callback == null && activity instanceof PasscodeResultListener) {
            callback = (PasscodeResultListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        // Restores the orientation saved in onAttach; on non-phone devices nothing was changed, so
        // nothing is restored.
        if (activity != null && activity.getResources().getBoolean(R.bool.device_phone)) {
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    protected int getLayoutId() {
        return R.layout.passcode_simple_frame;
    }

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        heading = (TextView) view.findViewById(R.id.headingTextView);
        pinCircleLayout = (LinearLayout) view.findViewById(R.id.pinCirclesLayout);
        // A new list for each created view, so digits from an earlier view are dropped.
        enteredDigits = new ArrayList<>(4);

        bindPinCircles(view);
        bindKeys(view);

        return view;
    }

    private void bindPinCircles(View view) {
        pinCircle1 = view.findViewById(R.id.pinCircle1);
        pinCircle2 = view.findViewById(R.id.pinCircle2);
        pinCircle3 = view.findViewById(R.id.pinCircle3);
        pinCircle4 = view.findViewById(R.id.pinCircle4);

        // The list order must match the on-screen order, because circle i shows digit i + 1.
        pinCircles = new ArrayList<>(4);
        pinCircles.add(pinCircle1);
        pinCircles.add(pinCircle2);
        pinCircles.add(pinCircle3);
        pinCircles.add(pinCircle4);

        digitCount = 0;
    }

    private void resetCircles() {
        for (View circle : pinCircles) {
            circle.setBackground(this.getResources().getDrawable(R.drawable.pin_circle));
        }
    }

    private void bindKeys(View view) {
        for (int key : PIN_BUTTON_IDS) {
            TextView keyView = (TextView) view.findViewById(key);
            if (key == R.id.pinBackspace) {
                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDigit();
                    }
                });
            } else {
                keyView.setOnClickListener(digitClickListener);
            }
        }
    }

    private final View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            appendDigit(((TextView) view).getText().toString());
        }
    };

    protected void appendDigit(String digit) {
        // At four digits further taps are ignored. Otherwise the digit goes in at index digitCount
        // and the count goes up, so the third digit lands at index 2 and fills the third circle.
        if (digitCount < 4) {
            enteredDigits.add(digitCount++, digit);
            completed = false;
        }
        updateCircles(PinAction.ADD);
        // Reached only once per PIN: onPinComplete calls reset, which sets the count back to 0.
        if (digitCount == 4 && !completed) {
            completed = true;
            onPinComplete();
        }
    }

    protected void deleteDigit() {
        // Backspace does nothing when no digits are entered. From 3 digits the count drops to 2,
        // index 2 is removed and the third circle is cleared.
        if (digitCount >= 1) {
            enteredDigits.remove(--digitCount);
            updateCircles(PinAction.REMOVE);
        }
    }

    private enum PinAction {
        ADD, REMOVE, RESET
    }

    private void updateCircles(PinAction action) {
        switch (action) {
            case ADD:
                pinCircles.get(digitCount - 1).setBackground(this.getResources().getDrawable(R.drawable.pin_circle_fill));
                break;
            case REMOVE:
                pinCircles.get(digitCount).setBackground(this.getResources().getDrawable(R.drawable.pin_circle));
                break;
            case RESET:
                resetCircles();
                break;
        }
    }

    protected void onCancel() {
        Log2.debug(TAG, "cancelled by user: " + getClass().getSimpleName());
        if (callback != null) {
            callback.onError();
        }
    }

    protected void onPinComplete() {
        // The PIN must be read before reset replaces enteredDigits with an empty list.
        String pin = getPin();
        reset();
        Log2.debug(TAG, "finished: " + getClass().getSimpleName());
        if (callback != null) {
            callback.onResult(true, pin);
        }
    }

    protected void reset() {
        // Empties the digit list, clears all four circles and shows the prompt again, so the
        // keypad is ready for another entry, such as a confirmation.
        digitCount = 0;
        completed = false;
        enteredDigits = new ArrayList<>(4);
        updateCircles(PinAction.RESET);
        showPrompt();
    }

    protected void showPrompt() {
        heading.setText(R.string.strPleaseEnterPin);
    }

    protected String getPin() {
        StringBuilder enteredPin = new StringBuilder();
        // Expects exactly four entries; it is called only from onPinComplete, when digitCount is
        // 4.
        for (int i = 0; i < 4; ++i) {
            enteredPin.append(enteredDigits.get(i));
        }
        return enteredPin.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log2.debug(TAG, "onPause: " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log2.debug(TAG, "onResume: " + getClass().getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface di) {
        Log2.debug(TAG, "dialog dismissed: " + getClass().getSimpleName());
        // Fires on every dismissal, including one that follows a reported PIN.
        if (callback != null) {
            callback.onCancelled();
        }
        super.onDismiss(di);
    }

    protected void shakeIndicator() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.wrong_pin_shake);
        // Shakes the circle row instead of the keypad to signal a wrong PIN.
        pinCircleLayout.startAnimation(shake);
    }
}
