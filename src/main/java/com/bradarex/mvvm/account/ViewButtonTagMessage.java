/*
 * ViewButtonMessage built through the full form plus a string tag, which is only stored and
 * returned by getTag.
 */
package com.bradarex.mvvm.account;

import android.view.View;

public class ViewButtonTagMessage extends ViewButtonMessage {
    private final String tag;

    public ViewButtonTagMessage(View view, String text, int buttonId, String actionLabel, View.OnClickListener listener, String tag) {
        super(view, text, buttonId, actionLabel, listener);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
