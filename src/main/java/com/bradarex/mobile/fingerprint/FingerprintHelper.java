/*
 * Runs one fingerprint scan through the platform FingerprintManager and shows feedback in a hint
 * text and an icon. authenticate starts the scan only when hardware and enrolled fingerprints
 * exist, with a new CancellationSignal each time. The system calls back into this class: failures
 * and help texts show in red and reset to the default hint after a delay; success shows the
 * recognized text and calls onSuccess. cancel() marks the stop as user-requested, which
 * onAuthenticationError uses to choose between onFallback and showing an error.
 */
package com.bradarex.mobile.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback
{
    // reset hint message back after this delay
    private static final long RESET_HINT_DELAY_MS = 1600;

    static public interface FingerprintListener
    {
        void onSuccess();
        void onFallback();
    }

    private final FingerprintManager fingerprintManager;
    private final TextView hintView;
    private final ImageView iconView;
    private final FingerprintListener listener;

    private CancellationSignal cancellationSignal;
    private boolean cancelledByUser;
    /**
     * Held only for the availability check in authenticate.
     */
    private Context context;

    static public class FingerprintHelperFactory
    {
        static public FingerprintHelper create(Context context, ImageView iconView, TextView hintView, FingerprintListener listener)
        {
            return new FingerprintHelper(context, iconView, hintView, listener);
        }
    }

    /**
     * Restores the default text colour, hint text and icon; showError posts it with a delay.
     */
    Runnable resetHintRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            FingerprintHelper.this.hintView.setTextColor(FingerprintHelper.this.hintView.getResources().getColor(R.color.main_text_color, null));
            FingerprintHelper.this.hintView.setText(FingerprintHelper.this.hintView.getResources().getString(R.string.fingerprint_hint));
            FingerprintHelper.this.iconView.setImageResource(R.drawable.ic_fp);
        }
    };

    private FingerprintHelper(Context context, ImageView iconView, TextView hintView, FingerprintListener listener)
    {
        this.context = context;

        fingerprintManager = context.getSystemService(FingerprintManager.class);
        this.iconView = iconView;
        this.hintView = hintView;
        this.listener = listener;
    }

    /**
     * Does nothing when fingerprints are unavailable; the caller gets no callback in that case.
     */
    public void authenticate(FingerprintManager.CryptoObject cryptoObject)
    {
        if (isFingerprintAvailable(context))
        {
            try
            {
                cancellationSignal = new CancellationSignal();
                cancelledByUser = false;
                // Flags are 0 and the handler is null; results arrive through this object's
                // callback methods.
                fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
                iconView.setImageResource(R.drawable.ic_fp);
            }
            catch (SecurityException e)
            {
                Log2.errorWithThrowable("FingerprintHelper", e);
            }
        }
    }

    public void cancel()
    {
        if (cancellationSignal != null)
        {
            // Set before cancelling so that the CANCELED error that follows is treated as
            // user-requested.
            cancelledByUser = true;
            cancellationSignal.cancel();
            // Cleared so that a second cancel() call does nothing.
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        // fall back when the scan was cancelled by the system or the sensor is locked out
        if (!cancelledByUser &&
            errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED ||
            errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT)
        {
            // Because && binds tighter than ||, lockout always falls back, while CANCELED falls
            // back only when cancel() was not called; a user cancel goes to showError instead.
            listener.onFallback();
            return;
        }

        showError(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed()
    {
        showError(iconView.getResources().getString(
                R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        // Removes any pending reset so the success text is not replaced by the default hint later.
        hintView.removeCallbacks(resetHintRunnable);
        hintView.setTextColor(hintView.getResources().getColor(R.color.primary, null));
        hintView.setText(
                hintView.getResources().getString(R.string.strFingerprintRecognized));

        listener.onSuccess();
    }

    private void showError(CharSequence error)
    {
        hintView.setText(error);
        hintView.setTextColor(hintView.getResources().getColor(R.color.o2__colourpicker_red, null));
        // Restarts the reset timer on each error: errors at 0 ms and 1000 ms reset the hint at
        // 2600 ms, not at 1600 ms.
        hintView.removeCallbacks(resetHintRunnable);
        hintView.postDelayed(resetHintRunnable, RESET_HINT_DELAY_MS);
    }

    /**
     * Static so it can be checked before a helper exists; it looks up its own FingerprintManager.
     */
    public static boolean isFingerprintAvailable(Context context)
    {
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);

        try
        {
            return (fingerprintManager != null &&
                    fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints());
        }
        catch(SecurityException e)
        {
            // the fingerprint manager may throw a security exception; treat it as not available
            return false;
        }
    }
}
