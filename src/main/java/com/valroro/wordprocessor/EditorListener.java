/*
 * Declares the callbacks an editor sends to its host about menus, editing start and end, undo and
 * redo, caret, selection, style, layout, scroll, page and zoom changes. A host must implement the
 * abstract methods and may leave the default ones empty.
 */
package com.valroro.wordprocessor;

import android.view.View;

import com.valroro.notes.ShapeFrameView;
import com.valroro.presentation.animation.ViewAnimation;

// Callbacks from the editor back to its host. Calls with an empty default need no override.
public interface EditorListener {

    void onDismissMenu();

    default void onStartEditing() {}

    void onEndEditing();

    void onSelectAll();

    void onUndo();

    void onRedo();

    void showNote(ShapeFrameView frame);

    void onScrollAnchor(CoreTextScrollView view, View target, float nudge);

    default void onSelectionChanged(DocumentLayoutManager manager) {}

    default void onStyleChanged(ViewAnimation listener) {}

    void onFlagChanged(Boolean flag);

    default void onToggle(boolean active, boolean animated) {}

    default void onIndentChanged(int delta) {}

    void onDocumentChanged();

    void setIgnoreSelectionChanges(boolean ignore);

    void onCaretMoved();

    default void onPageChanged() {}

    default void onZoomChanged() {}

    void onLayoutChanged();

    void onScrolled();

    default void onRefresh() {}
}
