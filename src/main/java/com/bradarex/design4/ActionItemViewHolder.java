/*
 * Binds one clickable action row inside a parent view. It finds the row by id, attaches the click
 * listener, and sets the title from a string resource and the value text to the given default.
 */
package com.bradarex.design4;

import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;

public class ActionItemViewHolder {
    protected TextView description;
    protected TextView value;

    public ActionItemViewHolder(View view, int layoutResourceId, int titleResourceId, String defaultValue, View.OnClickListener onClickListener) {
        View layout = view.findViewById(layoutResourceId);
        // When the id matches no view, nothing is bound and both text fields stay null.
        if (layout != null) {
            layout.setOnClickListener(onClickListener);

            description = (TextView) layout.findViewById(R.id.actionDescription);
            value = (TextView) layout.findViewById(R.id.actionValue);

            description.setText(titleResourceId);
            value.setText(defaultValue);
        }
    }

}
