/*
 * Shows and hides a single indeterminate progress dialog per activity, found by its fixed tag.
 * show first removes any dialog under that tag, then adds a new fragment with the message as an
 * argument. dismiss removes it again and does nothing for a null activity. A CancelListener, if
 * set, hears when the user cancels the dialog.
 */
package com.bradarex.zipviewer.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows and hides the zip viewer's progress dialog, one per activity.
 */
public class DialogUtils {

	private static final String TAG = "zv__progress_dialog";
	private static final String ARG_MESSAGE = "message";

	public interface CancelListener {
		void onCancel();
	}

	public static ProgressFragment show(Activity activity, String message) {
		dismiss(activity);
		ProgressFragment fragment = new ProgressFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		FragmentManager fm = activity.getFragmentManager();
		// No executePendingTransactions follows, so the add is only queued, and a dismiss called
		// right away may not find the fragment by its tag.
		fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		return fragment;
	}

	public static void dismiss(Activity activity) {
		if (activity == null) {
			return;
		}
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(TAG);
		if (fragment != null) {
			fragment.dismissAllowingStateLoss();
		}
	}

	public static class ProgressFragment extends DialogFragment {
		private CancelListener cancelListener;

		public ProgressFragment setCancelListener(CancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getArguments().getString(ARG_MESSAGE));
			dialog.setIndeterminate(true);
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// The listener is not saved across re-creation, so a restored dialog reports a cancel
			// to no one.
			super.onCancel(dialog);
			if (cancelListener != null) {
				cancelListener.onCancel();
			}
		}
	}
}
