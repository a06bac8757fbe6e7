/*
 * Shows a password prompt whose title depends on the mode and reports the result to a listener.
 * The OK button passes the typed text to onPasswordEntered and clears the pending-cancel flag. Any
 * other dismissal, such as Cancel or back, leaves the flag set, so onDismiss reports onCancel.
 */
package com.valroro.o2.document;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valroro.o2.api.R;

public class PasswordDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	public enum PasswordDialogMode {
		ENTER, CONFIRM
	}

	public interface PasswordDialogListener {
		void onCancel(DialogFragment fragment);

		void onPasswordEntered(DialogFragment fragment, String password);
	}

	private EditText passwordField;
	/**
	 * Must be set before the dialog is clicked or dismissed, since both paths call it without a
	 * null check.
	 */
	private PasswordDialogListener listener;
	public PasswordDialogMode mode;
	/**
	 * True from construction until OK is pressed; onDismiss reads it to decide whether to report a
	 * cancel.
	 */
	private boolean cancelPending;

	public PasswordDialogFragment() {
		cancelPending = true;
	}

	public void setListener(PasswordDialogListener listener) {
		this.listener = listener;
	}

	public void setMode(PasswordDialogMode mode) {
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button does nothing here; its cancel is reported through onDismiss.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.onPasswordEntered(
					PasswordDialogFragment.this,
					passwordField.getText().toString());
			cancelPending = false;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dlgLayout = inflater.inflate(R.layout.o2__pass_layout, null);
		passwordField = (EditText) dlgLayout
				.findViewById(R.id.o2__text_password);

		int resTitle;
		// Any mode other than ENTER, an unset mode included, gets the confirm title.
		if (mode == PasswordDialogMode.ENTER) {
			resTitle = R.string.o2__enter_password;
		} else {
			resTitle = R.string.o2__confirm_password;
		}

		builder.setView(dlgLayout).setTitle(resTitle)
				.setPositiveButton(R.string.o2__okButton, this)
				.setNegativeButton(R.string.o2__cancelButton, this);
		Dialog dialog = builder.create();

		// Show the soft keyboard when the dialog opens.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (this.cancelPending) {
			listener.onCancel(PasswordDialogFragment.this);
		}
		// The field is emptied after every dismissal.
		passwordField.setText("");
	}
}
