/*
 * Keeps a fixed, greyed extension at the end of the text. Each text change appends the extension
 * when it is missing and colours it, selection changes keep the cursor before it, and disabling
 * greys the whole text. setFixedExtension must be called first; until then the view behaves like a
 * plain text field.
 */
package com.bradarex.mobile.shared.ui;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.bradarex.core.log.Log2;

/**
 * Enforces the text input to match the provided filed extension. Any changes to cursor position,
 * when there is text input, will always reset the cursor to a valid 'place' before the fixed
 * extension part.
 */
public class FixedSuffixEditText extends TextInputEditText {
    private String extension;
    /**
     * One shared span instance, so hasColorSpan can recognise this view's styling by identity.
     */
    private final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext()
            .getResources().getColor(android.R.color.darker_gray));

    public FixedSuffixEditText(Context context) {
        super(context);
    }

    public FixedSuffixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSuffixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (extension != null) {
            String curText = getText().toString();
            // Just checking edge cases
            int extensionLen = extension.length();
            // Text shorter than the extension would give a negative limit, so it is left alone.
            if (curText.length() >= extensionLen) {
                // No selection
                if (selEnd == selStart) {
                    // With the text "report.pdf" and ".pdf", the limit is 10 - 4 = 6. A caret at 8
                    // moves to 6, and a selection 2..9 becomes 2..6. The call re-enters this
                    // method but then passes the check.
                    if (selEnd > curText.length() - extensionLen) {
                        setSelection(curText.length() - extensionLen);
                    }
                } else {
                    if (selEnd > curText.length() - extensionLen) {
                        setSelection(selStart, curText.length() - extensionLen);
                    }
                }
            }
        }
    }

    private boolean hasColorSpan(CharSequence text) {
        // Only a SpannableStringBuilder is inspected; any other text counts as unstyled.
        if (!(text instanceof SpannableStringBuilder)) {
            Log2.debug("FixedSuffixEditText", "not spannable : " + text);
            return false;
        }
        SpannableStringBuilder spannedText = (SpannableStringBuilder) text;
        ForegroundColorSpan[] spans = spannedText
                .getSpans(0, text.length(), ForegroundColorSpan.class);
        if (spans != null) {
            for (ForegroundColorSpan span : spans) {
                if (span == colorSpan) {
                    Log2.debug("FixedSuffixEditText", "Found the color span on : " + text + " Total spans = " + spans.length);
                    return true;
                }
            }

            Log2.debug("FixedSuffixEditText", "not found the color span on : " + text);
            return false;
        }

        Log2.debug("FixedSuffixEditText", "NULL spans on : " + text);
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling greys the whole text with the same span. Enabling removes the span, and the
        // resulting text change lets onTextChanged colour the suffix again when an extension is
        // set.
        if(!enabled) {
            SpannableString spanText = new SpannableString(getText());
            spanText.setSpan(colorSpan, 0, spanText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spanText);
        } else if (hasColorSpan(getText())) {
            SpannableString spanText = new SpannableString(getText());
            spanText.removeSpan(colorSpan);
            setText(spanText);
        }
    }

    private void applySuffixStyle(CharSequence text) {
        // Text that already carries the span is left as is, which ends the cycle of setText firing
        // onTextChanged again. Typing "report" with ".pdf" yields "report.pdf", coloured over
        // offsets 6..10.
        if (!hasColorSpan(text)) {

            // Both the text and the extension are lower-cased for the check, so "REPORT.PDF"
            // already ends with ".pdf".
            if (!text.toString().toLowerCase().endsWith(extension.toLowerCase())) {
                text = text + extension;
            }
            SpannableString spanText = new SpannableString(text);
            int offset = text.length() - extension.length();
            spanText.setSpan(colorSpan, offset, offset + extension.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spanText);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (extension != null && extension.length() != 0) {
            applySuffixStyle(text);
        }
    }

    /**
     * A null or empty argument keeps the previous extension, and "pdf" is stored as ".pdf". The
     * existing text is not restyled until its next change.
     */
    public final void setFixedExtension(String ext) {
        if (ext != null) {
            if (ext.length() != 0) {
                if (ext.charAt(0) != '.')
                    ext = "." + ext;

                extension = ext;
            }
        }
    }
}
