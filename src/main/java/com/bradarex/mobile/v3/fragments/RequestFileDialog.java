/*
 * Shows an incoming file request from the ShareRequest passed to newInstance: its title, sender,
 * recipient and message, plus an upload button that registers the request and navigates to the
 * media picker. The account manager's pending request is set to null when the dialog is created,
 * and again when Back is pressed. Only the private constructor stores a request. When the
 * framework re-creates the dialog through the no-argument constructor, request stays null, an
 * error is logged, and populate dismisses the dialog.
 */
package com.bradarex.mobile.v3.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.PickMediaNavigation;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.share.ShareRequest;

public class RequestFileDialog extends BladeDialogFragment {

	private static final String TAG = RequestFileDialog.class.getSimpleName();
	private final ShareRequest request;
	private TextView titleText;
	private TextView senderEmailText;
	private TextView toEmailText;
	private Button uploadButton;
	private ImageButton closeButton;
	private LinearLayout senderReceiverLayout;
	private LinearLayout progressLayout;
	private TextView messageText;
	private LayoutInflater inflater;

	/**
	 * The framework calls the no-argument constructor when it re-creates a fragment; there is no
	 * request to restore then, so request is left null and populate closes the dialog.
	 */
	public RequestFileDialog() {
		super();

		request = null;

		String error = "Dialog doesn't support recreate";

		Log2.errorWithThrowable(TAG, new Exception(error));
	}

	@SuppressLint("ValidFragment")
	private RequestFileDialog(ShareRequest request) {
		super();

		this.request = request;
	}

	public static RequestFileDialog newInstance(ShareRequest request) {

		RequestFileDialog obj = new RequestFileDialog(request);

		return obj;
	}

	@Override
	public void onCreate3(Bundle savedInstanceState) {
		super.onCreate3(savedInstanceState);

		// After the style is set, the pending request is set to null; from here on the dialog
		// works only from its own request field.
		setStyle(STYLE_NORMAL, R.style.d4_AlertDialog);

		//Release the request
		ViewModels.getAccountManager().getPendingRequest().setValue(null);
	}

	@Override
	public View onCreateView3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		View view = this.inflater.inflate(R.layout.request_file_dialog_fragment, container, false);

		bindViews(view);

		populate(view);

		return view;

	}

	@Override
	public void onStart3() {
		super.onStart3();

		if (getDialog() != null) {
			// Every Back event is consumed by returning true, but only ACTION_DOWN clears the
			// pending request and dismisses; the ACTION_UP that follows does nothing. Other keys
			// return false and go to default handling.
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean rc = true;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							ViewModels.getAccountManager().getPendingRequest().setValue(null);
							RequestFileDialog.this.dismiss();
						}
					} else {
						rc = false;
					}
					return rc;
				}
			});
		}
	}

	private void bindViews(View dialog) {

		titleText = (TextView) dialog.findViewById(R.id.dialog_titlebar_text);
		senderEmailText = (TextView) dialog.findViewById(R.id.senderEmailTextView);
		toEmailText = (TextView) dialog.findViewById(R.id.toEmailTextView);
		progressLayout = (LinearLayout) dialog.findViewById(R.id.progressBarLayout);
		uploadButton = (Button) dialog.findViewById(R.id.uploadFilesButton);
		closeButton = (ImageButton) dialog.findViewById(R.id.dialog_titlebar_close_button);
		senderReceiverLayout = (LinearLayout) dialog.findViewById(R.id.senderReceiverLayout);
		messageText = (TextView) dialog.findViewById(R.id.requestFileMessageTextView);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss lets the close button work even after the activity has
				// saved its state.
				RequestFileDialog.this.dismissAllowingStateLoss();
			}
		});
	}

	private void populate(View view) {

		// A null request means the no-argument constructor ran, so the dialog closes without
		// filling any view.
		if (request == null) {
			dismissAllowingStateLoss();
			return;
		}

		// Progress is shown and hidden within this one call, so it ends INVISIBLE, which, unlike
		// GONE, keeps its space in the layout.
		showProgress(true);

		// A hidden sender hides the whole sender and receiver block and also skips the title and
		// message. Otherwise title, sender and recipient are each hidden separately when null.
		if (request.isSenderHidden()) {
			senderReceiverLayout.setVisibility(View.GONE);
		} else {
			if (request.getTitle() != null) {
				titleText.setText(request.getTitle());
			} else {
				titleText.setVisibility(View.GONE);
			}

			if (request.getSenderEmail() != null) {
				senderEmailText.setText(request.getSenderEmail());

			} else {
				senderEmailText.setVisibility(View.GONE);
			}

			if (request.getToEmail() != null) {
				toEmailText.setText(request.getToEmail());

			} else {
				toEmailText.setVisibility(View.GONE);
			}

			// A null message leaves the message view with its layout text; a non-null one is
			// inserted into the strRequestFileMessage format.
			if (request.getMessage() != null) {
				messageText.setText(getString(R.string.strRequestFileMessage, request.getMessage()));
			}

		}


		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMediaPicker();
			}
		});

		showProgress(false);
	}

	private void openMediaPicker() {
		// The request is registered under the ShareRequest class before the navigate call, and the
		// dialog closes after it.
		ViewModels.registerViewModel(ShareRequest.class, request);
		ServiceLocator2.getNavigator().navigate(new PickMediaNavigation(PickMediaNavigation.MediaSource.STANDARD, true));
		dismissAllowingStateLoss();
	}

	public void showProgress(boolean bShowProgress) {
		if (progressLayout != null) {

			if (bShowProgress) {
				progressLayout.setVisibility(View.VISIBLE);
			} else {
				progressLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
}
