/*
 * Event describing a confirmation dialog: its title, its message, the text and click listener for
 * the positive and negative buttons, and whether it can be cancelled. All of these are fixed at
 * construction.
 */
package com.bradarex.mvvm.account;

import android.content.DialogInterface;

import com.bradarex.mvvm.DateFormats;

public class ConfirmDialogMessage implements DateFormats.Formattable {

    public final String title;
    public final String message;
    public final String positiveText;
    public final String negativeText;
    public final DialogInterface.OnClickListener positiveListener;
    public final DialogInterface.OnClickListener negativeListener;
    public final boolean cancelable;

    /**
     * The only mutable state. It starts false and only markConfirmed changes it, and nothing here
     * resets it, so once set it stays true for this message.
     */
    private boolean confirmed = false;

    public ConfirmDialogMessage(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.cancelable = cancelable;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void markConfirmed() {
        confirmed = true;
    }
}
