package com.valroro.notes;

import android.content.Context;

import com.valroro.iphone.CopyableRect;
import com.valroro.o2.formula.TextParagraph;
import com.valroro.wordprocessor.PageLayout;

/**
 * Shows a placeholder's prompt text inside its frame; it takes no input. host is the
 * placeholder frame.
 */
public class PlaceholderView extends TextEditorView {
    public PlaceholderFrameView host;

    public PlaceholderView(Context context, TextParagraph document, PageLayout pageInfo, DocumentCallbacks viewController) {
        super(context, document, pageInfo, viewController);
    }

    /** Places the view over the host's content rect and lays the text out again. */
    public void relayout() {
        if (host != null) {
            CopyableRect frame = host.getContentRect();
            layout((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
        }
        updateContentLayout();
    }

    /** The text's style changed: it is laid out again at the next draw. */
    public void invalidateLayout() {
        setLayoutDirty(true);
        invalidate();
    }
}
