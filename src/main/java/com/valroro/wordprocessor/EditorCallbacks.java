package com.valroro.wordprocessor;

import android.view.inputmethod.InputMethodManager;

/**
 * What a view hosting a text editor (a text shape on a slide or a note) offers the editor:
 * whether editing may start, touch hand-over, and the host's rotation and input method.
 */
public interface EditorCallbacks {

	boolean canStartEdit();

	boolean isEditorTouchable();

	void ensureGestureHelper();

	void removeSnapshot();

	void onSelectionCleared();

	InputMethodManager getInputMethodManager();

	boolean canMove();

	float getShapeRotation();

	void refreshEditor();

	void onFocusGained();
}
