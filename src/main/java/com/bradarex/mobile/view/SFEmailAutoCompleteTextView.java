/*
 * A token text field that turns entered email addresses and picked contacts into
 * SFContactChipLayout chips. Filtering runs at once and is re-run when a BackoffTimer fires, using
 * the last text and key code stored by performFiltering. A progress bar shows during filtering,
 * and the drop-down shrinks when there are few results. Taps are handled by a GestureDetector: a
 * tap inside a chip's remove button, plus an edge-slop margin, removes that chip. The chip's
 * position is recorded while it is drawn, and its button bounds are recorded on layout. Completion
 * is blocked while hasErrors is set.
 */
package com.bradarex.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.fileactions.BackoffTimer;
import com.bradarex.mobile.v3.adapters.ContactAutoCompleteAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

public class SFEmailAutoCompleteTextView extends TokenCompleteTextView<ContactInfo> {

    final Handler handler = new Handler();
    private int defaultDropDownHeight = 0;
    private boolean hasErrors = false;
    private boolean focusChanged = false;

    private ProgressBar progressBar;

    private BackoffTimer throttler;
    private Layout layout;
    private GestureDetector gestureDetector;

    public SFEmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public SFEmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The runnable calls the superclass filter directly, so it does not come back into the
        // override below and reschedule itself.
        throttler = new BackoffTimer("SFContactsAutoCompleteTextViewThrottler", new Runnable() {
            @Override
            public void run() {
                SFEmailAutoCompleteTextView.super.performFiltering(lastFilterText, lastFilterCount);
            }
        }, handler, 750, 750);
        setIncludeFontPadding(false);
        gestureDetector = new GestureDetector(context, new ChipTapDetector());
        // Goes through super because this class's own setTokenClickStyle always throws.
        super.setTokenClickStyle(TokenClickStyle.None);
    }

    public SFEmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setHasErrors(boolean has_errors){
        this.hasErrors = has_errors;
    }

    public boolean hasErrors(){
        return hasErrors;
    }
    public void setProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    @Override
    protected View getViewForObject(ContactInfo token) {
        // Builds a new chip view on every call. buildSpanForObject depends on it being an
        // SFContactChipLayout.
        return SFContactChipLayout.create(getContext(), this).bind(token);

    }

    @Override
    protected ContactInfo defaultObject(String contact) {
        // Only text that passes the email check becomes a token. Anything else yields null.
        if (AppUtils.isValidEmail(contact)){
            return new ContactInfo().withEmail(contact);
        } else {
            return null;
        }
    }

    private CharSequence lastFilterText;
    private int lastFilterCount;
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Filters immediately and also records the arguments and schedules the timer, so the
        // timer's run uses the most recent text.
        super.performFiltering(text, keyCode);
        lastFilterText = text;
        lastFilterCount = keyCode;
        throttler.schedule();
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        super.performFiltering(text, start, end, keyCode);
        // Shows the progress bar only when the current token text is non-empty. onFilterComplete
        // hides it again.
        if (text.subSequence(start, end).length() > 0 && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onFilterComplete(int count) {
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
        }

        // Captures the configured drop-down height the first time, before any shrinking, so it can
        // be restored later.
        if (defaultDropDownHeight == 0) {
            defaultDropDownHeight = getDropDownHeight();
        }

        // For at most three results, the height is row height times count. For example, 2 results
        // with 60px rows give 120px, and 0 results give 0. Four or more results restore the
        // captured default. This resizing only happens when the adapter is a
        // ContactAutoCompleteAdapter.
        if (count <= 3) {
            ListAdapter adapter = getAdapter();
            if (adapter instanceof ContactAutoCompleteAdapter) {
                ContactAutoCompleteAdapter a2 = (ContactAutoCompleteAdapter) adapter;
                int listviewelementsize = a2.getListHeight();
                setDropDownHeight(listviewelementsize * count);
            }
        } else {
            setDropDownHeight(defaultDropDownHeight);
        }
        super.onFilterComplete(count);
    }

    @Override
    public String currentCompletionText() {
        return super.currentCompletionText();
    }

    @Override
    protected TokenImageSpan buildSpanForObject(ContactInfo item) {
        TokenImageSpan replacement = null;
        // A null item gives a null span.
        if (item != null) {
            final SFContactChipLayout l = (SFContactChipLayout) this.getViewForObject(item);
            replacement = new SFEmailAutoCompleteTextView.ContactChip(l, item, (int) this.maxTextWidth());
        }
        return replacement;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached so that findTokenAt can tell when layout has happened.
        layout = getLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private ContactChip findTokenAt(MotionEvent event) {
        Editable editable = getText();
        if (editable != null && layout != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            if (offset != -1) {
                // Takes the first token span covering the character at the touch point and casts
                // it to ContactChip, which buildSpanForObject always produces.
                TokenCompleteTextView.TokenImageSpan[] spans = editable.getSpans(offset, offset, TokenCompleteTextView.TokenImageSpan.class);
                if (spans.length > 0) {
                    return (ContactChip) spans[0];
                }
            }
        }
        return null;
    }
    private boolean isTokenTouched(MotionEvent event){
        return findTokenAt(event) != null;
    }

    /**
       ChipTapDetector is used to detect when someone taps on the 'x' to remove an email chip
     */

    private class ChipTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true only over a token makes the detector claim gestures that start on a
            // chip. Other touches fall through to the default text handling.
            return isTokenTouched(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ContactChip chip = findTokenAt(e);

            boolean handled = false;
            if (chip !=null) {
                // Converts the touch to chip-local coordinates using the origin recorded in draw,
                // to match bounds measured inside the chip layout.
                float x = e.getX() - chip.chipX;
                float y = e.getY() - chip.chipY;
                if (chip.chipBounds.contains(x, y)) {
                    // Reuses the remove button's own listener, which removes the token from this
                    // view.
                    chip.chipLayout.removeButton.callOnClick();
                    handled = true;
                }
            }
            return handled;
        }
    }

    @Override
    @Deprecated
    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("TokenCompleteTextView click-style functionality overridden.");
    }

    private class ContactChip extends TokenImageSpan {
        private RectF chipBounds = new RectF();
        private SFContactChipLayout chipLayout;
        private float chipX;
        private float chipY;
        private final int edgeSlop;

        ContactChip(SFContactChipLayout view, ContactInfo token, int maxWidth) {
            super(view, token, maxWidth);
            chipLayout = view;
            ViewConfiguration config = ViewConfiguration.get(view.getContext());
            edgeSlop = config.getScaledEdgeSlop();
            chipLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    View removeButton = ((SFContactChipLayout)v).removeButton;
                    // Recomputed on each layout of the chip, because the button's position is only
                    // known after layout. requestLayout below triggers the first pass.
                    chipBounds.set(removeButton.getLeft(), removeButton.getTop(), removeButton.getRight(), removeButton.getBottom());
                    chipBounds.inset(-edgeSlop, -edgeSlop);
                }
            });
            chipLayout.requestLayout();

        }
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

            // find the center line
            int centerY = (bottom - top - view.getBottom())/2;
            chipX = x;
            chipY = bottom - view.getBottom() - centerY;
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
    public boolean hasFocusChanged() {
        return focusChanged;
    }

    @Override
    public void performCollapse(boolean hasFocus) {
        // Set to true when the collapse is for losing focus, and to false when it is for gaining
        // it.
        focusChanged = !hasFocus;
        super.performCollapse(hasFocus);
    }

    @Override
    public void performCompletion() {
        // While errors are flagged, selecting a suggestion does not complete a token.
        if (!hasErrors()){

            super.performCompletion();
        }
    }


}
