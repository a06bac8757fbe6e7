package com.valroro.wordprocessor;

import android.graphics.Point;
import android.view.inputmethod.InputMethodManager;

/**
 * Calls from the text scroll view up to the word processor view that hosts it.
 */
public interface ViewCallbacks {

	InputMethodManager getInputMethodManager();

	void onTransientMenu();

	void schedulePendingUpdate();

	void updateSelectionState();

	void onTabStopAdded(double position);

	void moveCursorToPoint(Point point);

	void onInsertNote(DocumentLayoutManager layoutManager);

	void insertBreak(InsertBreakType breakType);

	void onSelectionModeChanged(boolean enabled, int mode);

	void applyWrapSetting(boolean wrapToScreen, boolean animate);

	void onTextPasted();

	void onTextCut();

	void onTrackChangesToggled();
}
