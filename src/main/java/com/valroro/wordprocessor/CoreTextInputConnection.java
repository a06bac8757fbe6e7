/*
 * Lets an input method edit a CoreTextScrollView: the target view passed to the constructor is
 * cast once, and the editing calls hand their arguments to it and pass its results back. The same
 * view also serves as the Editable, so the input method reads and writes one text. Only the enter
 * key and the unspecified editor action are handled here.
 */
package com.valroro.wordprocessor;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

/**
 * A {@link BaseInputConnection} that forwards the editing calls to a
 * {@link CoreTextScrollView} and turns the enter key into a newline.
 */
public class CoreTextInputConnection extends BaseInputConnection {

	/**
	 * Set in the constructor by casting targetView, so a view of any other type throws
	 * ClassCastException before the connection can be used.
	 */
	private CoreTextScrollView scrollView = null;
	private final boolean composing;

	public CoreTextInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		composing = false;
		scrollView = (CoreTextScrollView) targetView;
	}

	@Override
	public boolean beginBatchEdit() {
		return scrollView.beginBatchEdit();
	}

	@Override
	public boolean commitText(final CharSequence text, final int newCursorPosition) {
		return scrollView.commitText(text, newCursorPosition);
	}

	@Override
	public boolean deleteSurroundingText(final int leftLength, final int rightLength) {
		return scrollView.deleteSurroundingText(leftLength, rightLength);
	}

	@Override
	public boolean endBatchEdit() {
		return scrollView.endBatchEdit();
	}

	@Override
	public boolean finishComposingText() {
		return scrollView.finishComposingText();
	}

	@Override
	public Editable getEditable() {
		// The scroll view itself is handed out, so it must implement Editable; edits made through
		// this object and through the forwarding methods reach the same text.
		return scrollView;
	}

	@Override
	public CharSequence getSelectedText(final int flags) {
		return scrollView.getSelectedText(flags);
	}

	@Override
	public CharSequence getTextAfterCursor(final int n, final int flags) {
		return scrollView.getTextAfterCursor(n, flags);
	}

	@Override
	public CharSequence getTextBeforeCursor(final int n, final int flags) {
		return scrollView.getTextBeforeCursor(n,flags);
	}

	@Override
	public boolean performEditorAction(final int editorAction) {
		// Only IME_ACTION_UNSPECIFIED inserts a newline; any other action does nothing, yet true
		// is still returned.
		switch (editorAction) {
			case EditorInfo.IME_ACTION_UNSPECIFIED:
				scrollView.commitText("\n", 1);
				break;
		}
		return true;
	}

	@Override
	public boolean sendKeyEvent(final KeyEvent event) {
		// Only the key-down half of enter commits the newline, so one press inserts one newline;
		// the matching key-up and every other key fall through to BaseInputConnection's default
		// handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
				event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollView.commitText("\n", 1);
			return true;
		}

		return super.sendKeyEvent(event);
	}

	@Override
	public boolean setComposingRegion(final int start, final int end) {
		return scrollView.setComposingRegion(start, end);
	}

	@Override
	public boolean setComposingText(final CharSequence text, final int newCursorPosition) {
		return scrollView.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean setSelection(final int start, final int end) {
		return scrollView.setSelection(start, end);
	}
}
