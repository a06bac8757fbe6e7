package com.valroro.wordprocessor;

import android.view.View;

import com.valroro.notes.ShapeFrameView;

// Callbacks from the editor back to its host.
public interface EditorListener {

    void onDismissMenu();

    void onStartEditing();

    void onEndEditing();

    void onSelectAll();

    void onUndo();

    void onRedo();

    void showNote(ShapeFrameView frame);

    void onScrollAnchor(CoreTextScrollView view, View target, float nudge);

    void onSelectionChanged(DocumentLayoutManager manager);

    void onStyleChanged(TransitionListener listener);

    /**
     * The flag is a boxed Boolean, so implementations must allow for null.
     */
    void onFlagChanged(Boolean flag);

    void onToggle(boolean active, boolean animated);

    void onIndentChanged(int delta);

    void onDocumentChanged();

    void setIgnoreSelectionChanges(boolean ignore);

    void onCaretMoved();

    void onPageChanged();

    void onZoomChanged();

    void onLayoutChanged();

    void onScrolled();

    void onRefresh();
}
