/*
 * Shows a modal dialog that asks for an account name and password for the connector URL passed in
 * the arguments. initialize reads that URL and stores it, minus any query, as baseUrl, which
 * setupViews then uses to decide whether to show the error line. A login with both fields filled
 * marks the dialog submitted, dismisses it and hands the credentials to the callback's onPair. Any
 * other dismissal clears the ActionCounter for baseUrl and returns the connector URL through
 * onValue. A static flag shared by all instances is true from initialize until beforeDestroy.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.MessageCallback;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.SlidingModalDialogFragment;
import com.bradarex.mvvm.account.ActionCounter;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ConnectorCredentialsFragment extends SlidingModalDialogFragment {

	/**
	 * Static, so it is shared by every instance; it is set in initialize, cleared in beforeDestroy
	 * and reported by hideKeyboard.
	 */
	private static boolean showing = false;
	private EditText accountNameField;
	private EditText passwordField;
	private Button loginButton;
	private String accountName = null;
	private String accountPassword = null;
	private static String logTag = "SZConnectorsCredentialsFragmentV3SDK";
	private MessageCallback callback;
	private View rootView;
	private ProgressBar throbber = null;
	private AppUtils.ConnectorExtras connector;
	private String baseUrl;
    private TextView errorView;
	/**
	 * Tells the dismiss listener whether the dialog closed through a successful login or through
	 * any other path.
	 */
	private boolean submitted = false;
	private String connectorUrl;

	private void setCallback(MessageCallback callback) {
		this.callback = callback;
	}

	public ConnectorCredentialsFragment() {
		super(R.layout.szconnector_credentials);
	}

	public static ConnectorCredentialsFragment newInstance(
			MessageCallback callback) {

		ConnectorCredentialsFragment fragment = new ConnectorCredentialsFragment();
		fragment.setCallback(callback);
		// The listener runs on every dismissal, including the one after a login, so the submitted
		// flag decides which callback path applies.
		fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing with the close button leaves submitted false, so the counter for baseUrl
				// is cleared and onValue gets connectorUrl; after a login, submitted is already
				// true and nothing happens here.
				if (callback != null && !fragment.submitted) {
					ActionCounter.clearCount(fragment.baseUrl);
					callback.onValue(fragment.connectorUrl);
				}
			}
		});
		return fragment;
	}

	private boolean areCredentialsValid(String accountName,
			String accountPassword) {
		// Only empty strings are rejected, so a name or password of spaces passes.
		return !accountName.equals("") && !accountPassword.equals("");
	}

	private void setupViews() {
		Bundle args = getArguments();
		if(args != null) {
			connector = AppUtils.getConnectorArgs(args);
		}

		accountNameField = (EditText) rootView
				.findViewById(R.id.SZConnectorsCreds_accountName);
		passwordField = (EditText) rootView
				.findViewById(R.id.SZConnectorsCreds_accountPassword);
		loginButton = (Button) rootView
				.findViewById(R.id.SZConnectorsCreds_LoginButton);
		throbber = (ProgressBar) rootView
				.findViewById(R.id.SZConnectorsCreds_throbber);
        errorView = (TextView) rootView.findViewById(R.id.textViewError);


        // The error line is shown only when the counter tracked for baseUrl is above zero; baseUrl
        // comes from initialize.
        ActionCounter actionCounter = ActionCounter.trackCount(baseUrl);
        if (actionCounter.getCount(baseUrl) > 0) {
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
		}

		// With logging enabled, the fields are prefilled from string resources, and only from
		// those that are not empty.
		if (AppUtils.loggingEnabled) {
			String name = getString(R.string.connector_account);
			if (name != null && name.length() > 0) 
				accountNameField.setText(name);

			String password = getString(R.string.connector_password);
			if (password != null && password.length() > 0)
				passwordField.setText(password);
		}

		final TextView domainInfo = (TextView) rootView.findViewById(R.id.textViewConnectorDomain);
		if (connector != null && connector.v3Url!=null) {
			domainInfo.setText("" + AppUtils.getHost(connector.v3Url));
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					String uName = accountNameField.getText().toString();
					String pWord = passwordField.getText().toString();
					if (areCredentialsValid(uName, pWord)) {
						accountName = uName;
						accountPassword = pWord;
						// Set before dismiss() so that the dismiss listener skips its onValue path
						// and only onPair runs.
						submitted = true;
						dismiss();
						if (callback != null) {
							callback.onPair(accountName, accountPassword);
						}
					}
				}
			}
		});

		ImageButton closeImageButton = (ImageButton) rootView
				.findViewById(R.id.SZConnectorsCreds_CloseButton);
		closeImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflateContent(inflater, container, savedInstanceState);
		// Reset on every view creation so that a recreated dialog starts in the not-submitted
		// state.
		submitted = false;
		rootView = view;
		setupViews();
		return view;
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setStyle(0, R.style.d4_AlertDialog);
		ConnectorCredentialsFragment.showing = true;
		// The query is cut at the first '?', so "a/b?c=1" gives baseUrl "a/b"; a '?' at index 0
		// fails the > 0 test and the whole string is kept.
		connectorUrl = getArguments().getString("com.bradarex.v3url");
		if (connectorUrl == null) {
			Log2.errorWithThrowable(logTag, new Exception("Connector Url is null on credentials fragment"));
			ServiceLocator2.errors().post(new ErrorInfo(ServiceLocator2.strings().getString(R.string.strUnknownErrorWithPeriod)));
			// With no URL, a generic error is posted and the dialog closes, and baseUrl stays
			// null.
			dismiss();
		} else if (connectorUrl.indexOf('?') > 0) {
			baseUrl = connectorUrl.substring(0, connectorUrl.indexOf('?'));
		} else {
			baseUrl = connectorUrl;
		}
	}

	@Override
	public void beforeDestroy() {
		ConnectorCredentialsFragment.showing = false;
		super.beforeDestroy();
	}

	public static boolean hideKeyboard() {
		return showing;
	}

}
