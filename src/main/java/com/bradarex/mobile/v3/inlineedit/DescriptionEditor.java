/*
 * Inline editor for a description held in an EditText. InlineEditor switches between display and
 * edit mode and calls setEditing here, which enables the field, saves its trimmed text for cancel
 * and moves focus and keyboard. startEditing wires the base events and then fills the field.
 * isUnchanged lets a caller skip a save when the trimmed text equals a given description.
 * toggleEdit reports a save's outcome: it clears busy and leaves edit mode only on success.
 */
package com.bradarex.mobile.v3.inlineedit;

import android.app.Activity;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelvaro.binding.observable.Dispatcher;
import com.pelvaro.binding.observable.MutableValue;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;

public class DescriptionEditor extends InlineEditor {
	private String savedText;
	private final EditText editText;

	public DescriptionEditor(Activity activity, View view, int editTextViewId, int containerViewId, EditText editText,
	                         View editContainer, View buttonBar, boolean isEnabled, Dispatcher listener,
	                         SaveCallback callback) {
		super(activity, view, editTextViewId, containerViewId, editContainer, buttonBar, new MutableValue<>(isEnabled), listener, callback);
		this.editText = editText;
		// Caps input at 4000 characters; the filter cuts longer pasted text.
		this.editText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(4000)
		});
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting the gesture, so a scrolling container does
				// not take swipes meant for the text. Returning false keeps normal EditText
				// handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private void setFocus(boolean isFocused) {
		if (isFocused) {
			editText.requestFocus();
			UiUtils.showKeyboard(activity, editText);
		} else {
			editText.clearFocus();
			UiUtils.hideKeyboard(activity, editText);
		}
	}

	@Override
	protected void setEditing(boolean edit) {
		editText.setEnabled(edit);
		if (edit) {
			// Taken trimmed on each entry into edit mode, and the cursor moves to its end.
			// restoreValue puts this value back when the cancel link is used.
			savedText = editText.getText().toString().trim();
			editText.setSelection(savedText.length());
		}
		setFocus(edit);
	}

	@Override
	public void restoreValue() {
		editText.setText(savedText);
	}

	public boolean isUnchanged(String description) {
		boolean isUnchanged = this.editText.getText().toString().trim().equals(description);
		if (isUnchanged) {
			showMessage(editText, this.activity.getString(R.string.strNoChangeInDetails));
		}
		return isUnchanged;
	}

	private void showMessage(View rootView, final String message) {
		AppUtils.showSnackbar(rootView, message, 0);
	}

	public void startEditing(String description) {
		super.bindEvents();
		editText.setText(description);
	}

	@Override
	public void setBusy(boolean visible){
		super.setBusy(visible);
		editText.setEnabled(!visible);
	}

	public void toggleEdit(boolean success) {
		setBusy(false);
		setEditMode(!success);
	}
}
