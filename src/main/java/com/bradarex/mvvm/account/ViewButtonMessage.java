/*
 * Event describing text to show for a view with a button id, plus an optional action label and
 * click listener.
 */
package com.bradarex.mvvm.account;

import android.view.View;

import com.bradarex.mvvm.DateFormats;

public class ViewButtonMessage implements DateFormats.FormatMarker {
    public final String text;
    public final View view;
    public final String actionLabel;
    public final int buttonId;
    public final View.OnClickListener listener;

    /**
     * Short form: both listener and actionLabel are left null. EditResultHandler calls it with a
     * null view and id 0.
     */
    public ViewButtonMessage(View view, String text, int buttonId) {
        this.text = text;
        this.buttonId = buttonId;
        this.view = view;
        this.listener = null;
        this.actionLabel = null;
    }

    /**
     * Full form; every value is stored as given.
     */
    public ViewButtonMessage(View view, String text, int buttonId, String actionLabel, View.OnClickListener listener) {
        this.text = text;
        this.buttonId = buttonId;
        this.view = view;
        this.listener = listener;
        this.actionLabel = actionLabel;
    }
}
