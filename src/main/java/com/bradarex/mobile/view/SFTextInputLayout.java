/*
 * A TextInputLayout that sets its floating hint once, on the first draw after it has been laid
 * out. addView saves the hint of any EditText child as a fallback. onDraw then prefers the edit
 * text's hint at that moment if it is non-empty, and otherwise uses the saved value.
 */
package com.bradarex.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class SFTextInputLayout extends TextInputLayout {
    private CharSequence savedHint;
    private boolean hintApplied;

    public SFTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFTextInputLayout(Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Remember the child's hint so it can be applied to the layout on the first draw.

        if (child instanceof EditText) {
            this.savedHint = ((EditText)child).getHint();
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (!hintApplied && ViewCompat.isLaidOut(this)) {
            // Clears the layout's hint first, so the hint read next comes from the edit text.
            this.setHint(null);
            CharSequence hint = this.getEditText().getHint();
            if (hint != null && hint.length() > 0) {
                this.savedHint = hint;
            }
            this.setHint(this.savedHint);
            // Set once the hint is applied, so later draws skip this step.
            hintApplied = true;
        }
    }

}
