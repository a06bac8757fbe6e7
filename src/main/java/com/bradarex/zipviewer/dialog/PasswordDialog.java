/*
 * Shows one password prompt per activity. show closes any prompt already added under the same tag,
 * puts the title and retry flag into the fragment arguments and adds the new fragment at once. The
 * caller then sets a listener, which the OK button calls with the typed text; Cancel closes the
 * dialog with no call.
 */
package com.bradarex.zipviewer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.bradarex.zipviewer.R;

/**
 * Asks for the password of an encrypted entry. With retry set, the field shows that the last
 * password was wrong.
 */
public class PasswordDialog extends DialogFragment {

	private static final String TAG = "zv__password_dialog";
	private static final String ARG_NAME = "name";
	private static final String ARG_RETRY = "retry";

	public interface PasswordListener {
		void onPassword(String password);
	}

	private PasswordListener passwordListener;

	public static PasswordDialog show(Activity activity, String name, boolean retry) {
		// Dismissing first keeps at most one password dialog per activity, so a retry replaces the
		// earlier prompt.
		dismiss(activity);
		PasswordDialog dialog = new PasswordDialog();
		Bundle args = new Bundle();
		args.putString(ARG_NAME, name);
		args.putBoolean(ARG_RETRY, retry);
		dialog.setArguments(args);
		FragmentManager fm = activity.getFragmentManager();
		fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
		// Runs the pending dismiss and add now, so the fragment is attached and findable by its
		// tag before show returns.
		fm.executePendingTransactions();
		return dialog;
	}

	public static void dismiss(Activity activity) {
		if (activity == null) {
			return;
		}
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(TAG);
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * The listener is a plain field and is not saved in the arguments, so a re-created fragment
	 * has none until it is set again.
	 */
	public void setPasswordListener(PasswordListener passwordListener) {
		this.passwordListener = passwordListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setHint(R.string.strPleaseEnterPassword);
		// Retry only marks the field with an error; the field itself starts empty each time.
		if (getArguments().getBoolean(ARG_RETRY)) {
			input.setError(getString(R.string.strInvalidPassword));
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(ARG_NAME))
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener, OK only closes the dialog, and the typed password is
						// dropped.
						if (passwordListener != null) {
							passwordListener.onPassword(input.getText().toString());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
