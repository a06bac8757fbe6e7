/*
 * Shows the About screen. onCreated inflates the layout, wires the debug-logging switch and binds
 * the buttons through bindAboutDialog, which fans out to the terms, licence, feedback, sendlog and
 * debug bindings. Debug-only controls are bound and shown only when AppUtils.loggingEnabled is
 * set. While resumed, the activity is the LogLevelManager listener, so its flag callbacks drive
 * the logging switch; onPaused removes it. Picking a host in the debug spinner rewrites
 * OAuthConfig.defaultDomain and saves it to HostnamePrefs.
 */
package com.bradarex.mobile.tablet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.util.listener.FlagListener;
import com.bradarex.core.log.Log2;
import com.bradarex.core.log.LogHandlers;
import com.bradarex.logging.LogLevelManager;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.activities.LogCatActivity;
import com.bradarex.mobile.activities.SendlogActivity;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.hostconfig.HostnamePrefs;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.settings.AppSettings;
import com.bradarex.mobile.shared.h.LocalInfoStore;
import com.bradarex.mobile.tablet.FeedbackHelper;
import com.bradarex.mobile.tablet.GoogleAnalyticsTracker;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

public class VersionActivity extends AbstractBaseActivity implements AdapterView.OnItemSelectedListener, FlagListener {

	/**
	 * Shared log-level settings: the switch writes debug mode into it, and while this activity is
	 * its listener it reports back through onEnabledChanged and onVisibleChanged.
	 */
	private LogLevelManager logSettings = LogLevelManager.getInstance();
	/**
	 * Source of the last sendlog receipt shown on each resume.
	 */
	private LocalInfoStore sendlogStore = LocalInfoStore.getInstance();
	private View rootView;
	/**
	 * Assigned in onCreated; the flag callbacks check it for null before use.
	 */
	Switch logDebugSwitch;

	private void bindCopyright(View rootView) {
		TextView copyRight = (TextView) rootView.findViewById(R.id.sf_version_textViewCopyRight);
		copyRight.setText(ServiceLocator2.getAboutInfo().getCopyright());
	}

	/**
	 * Every screen launched from here, the sendlog and logcat screens, goes through the base
	 * class's launchActivity.
	 */
	private void handleIntent(Intent intent) {
		launchActivity(intent);
	}

	/**
	 * The user-guide button keeps its layout visibility unless the about info reports a guide;
	 * then it is shown and opens the raw guide, titled with the button's own text.
	 */
	private void bindUserGuideButton(View rootView) {
		if (ServiceLocator2.getAboutInfo().isUserGuideAvailable()) {
			Button button = (Button) rootView.findViewById(R.id.worxEditUserGuideButton);
			button.setVisibility(View.VISIBLE);
			final Button buttonf = button;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceLocator2.getAboutInfo().showRawDocument(R.raw.quick_edit_user_guide, buttonf.getText().toString(), VersionActivity.this);
				}
			});	
		}
	}
	
	private void bindAppName(View rootView) {

		TextView txtAppName = (TextView) rootView.findViewById(R.id.shareFileForAndroidTextView);
		txtAppName.setText(ServiceLocator2.getAboutInfo().getAppName());
	}

	/**
	 * Binds the title, the static About elements and the close, feedback and version views, then
	 * the debug, sendlog and fake SAML sections, each of which decides its own visibility.
	 */
	private void bindAboutDialog(View rootView) {
		TextView textView = (TextView) rootView.findViewById(R.id.dialog_titlebar_text);
		textView.setText(getString(R.string.strAbout));
		
		bindAppName(rootView);
		bindCitrixTerms(rootView);

		View eusa = rootView.findViewById(R.id.sf_version_eusa);
		eusa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceLocator2.getAboutInfo().showEusa(VersionActivity.this);
			}
		});

		View eula = rootView.findViewById(R.id.licensesBtt);
		eula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceLocator2.getAboutInfo().showLicenses(VersionActivity.this);
			}
		});

		bindUserGuideButton(rootView);

		View closeButton = rootView.findViewById(R.id.dialog_titlebar_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rootView.findViewById(R.id.feedbackBtt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FeedbackHelper.sendFeedbackEmail(v.getContext());
				
			}
		});

		TextView buttonAppVersion = (TextView) rootView.findViewById(R.id.sf_version_buttonAppVersion);
		String version = ServiceLocator2.getAboutInfo().getAppVersion();
		buttonAppVersion.setText(version);

		bindCopyright(rootView);
		bindDebugSection(rootView);
		bindSendlogButton(rootView);
		bindFakeSamlButton(rootView);
	}

	private void bindCitrixTerms(View rootView) {

		Button button = (Button)rootView.findViewById(R.id.sf_version_citrixterms);

		button.setText(getString(R.string.strCitrixTerms));

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCitrixTerms();

			}
		});

	}

	private void openCitrixTerms() {
    	ServiceLocator2.getAboutInfo().showRawDocument(R.raw.citrix_terms_of_service, getString(R.string.strCitrixTerms), this);
	}
	
	/**
	 * Shown only when logging is enabled and SAML auth is on. Each click flips the global
	 * AppUtils.debugEnabled flag and relabels the button, and the label is set once up front to
	 * match the current flag.
	 */
	private void bindFakeSamlButton(View rootView) {

		if (AppUtils.loggingEnabled && ServiceLocator2.getAuthSettings().isSamlEnabled()) {
			Button button = (Button) rootView.findViewById(R.id.btnVersionFakeSamlFailure);
			button.setVisibility(View.VISIBLE);
			final Button buttonf = button;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.debugEnabled = !AppUtils.debugEnabled;
					updateFakeSamlLabel(buttonf);
				}


			});
			updateFakeSamlLabel(buttonf);
		}
	}

	private void updateFakeSamlLabel(Button button) {
		if (AppUtils.debugEnabled)
			button.setText("Fake Saml failure is ON");
		else
			button.setText("Fake Saml failure is OFF");
	}

	/**
	 * The button may be absent from the layout, hence the null check. Offline clicks show a
	 * dialog. Online clicks start SendlogActivity with the prompt text and, when an account
	 * exists, the user as userName@domain, so userName "u" with domain "d" gives "u@d".
	 */
	private void bindSendlogButton(View rootView) {

		Button sendlog = (Button)rootView.findViewById(R.id.btnVersionSendlog);
		if (sendlog != null) {
			sendlog.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ViewModels.getConnectionState().getOnlineState().getValue()) {
						UiUtils.showDialog(VersionActivity.this, getString(R.string.strSharefile), getString(R.string.featureDisabledInOffline), null, null, null, null);
					} else {
						Intent intent = new Intent(VersionActivity.this, SendlogActivity.class);
						intent.putExtra("com.bradarex.mobile.activities.SendlogActivity.prompt", getString(R.string.sendlog_prompt));
						AccountModel account = ViewModels.getAccountManager().getCurrentAccount().getValue();
						if (account != null) {
							intent.putExtra("com.bradarex.mobile.activities.SendlogActivity.user", account.getUserName() + "@" + account.getDomain());
						}
						handleIntent(intent);
					}
				}
			});
		}
	}

	/**
	 * When logging is off, the debugOnly container is hidden entirely and none of its buttons get
	 * listeners.
	 */
	private void bindDebugSection(View rootView) {
		View debugSection = rootView.findViewById(R.id.debugOnly);
		if (AppUtils.loggingEnabled) {
			bindHostSpinner(rootView);
			bindLogcatButton(rootView);
			bindCrashlyticsButton(rootView);
			bindRealCrashButton(rootView);
			bindFlushGAButton(rootView);
			bindClearLogsButton(rootView);
			debugSection.setVisibility(View.VISIBLE);
		} else {
			debugSection.setVisibility(View.GONE);
		}
	}

	/**
	 * Each debug binder rechecks loggingEnabled and tolerates a missing view, so it works on
	 * layouts without that button.
	 */
	private void bindCrashlyticsButton(View rootView) {
		View crashlytics = rootView.findViewById(R.id.crashlytics);
		if (AppUtils.loggingEnabled && crashlytics != null) {
			crashlytics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log2.debug("ShareFile", "Simulate Non-fatal crash to test crashlytics reporting");
					// Reported as a non-fatal exception; the app keeps running.
					Crashlytics.logException(new Exception("Simulate Non-fatal crash to test crashlytics reporting"));
				}
			});
		}
	}

	private void bindRealCrashButton(View rootView) {
		View btn = rootView.findViewById(R.id.btnVersionRealCrash);
		if (AppUtils.loggingEnabled && btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Not caught here, so it propagates out of the click handler as an uncaught
					// exception.
					throw new RuntimeException("This is a runtime exception created for debugging.");
				}
			});
		}
	}

	private void bindFlushGAButton(View rootView) {
		View btn = rootView.findViewById(R.id.btnVersionForceFlushGA);
		if (AppUtils.loggingEnabled && btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GoogleAnalyticsTracker.getInstance().flush();
				}
			});
		}
	}

	private void bindClearLogsButton(View rootView) {
		View btn = rootView.findViewById(R.id.btnVersionClearLogs);
		if (AppUtils.loggingEnabled && btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Calls clear on every registered log handler, indexed from 0 to size-1.
					LogHandlers logHandlers = Log2.getLogger().getHandlers();
					int count = logHandlers.size();
					for (int i=0; i<count; i++)
						logHandlers.get(i).clear();
				}
			});
		}
	}

	private void bindLogcatButton(View rootView) {
		View logcat = rootView.findViewById(R.id.logcat);
		if (AppUtils.loggingEnabled && logcat != null) {
			logcat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(VersionActivity.this, LogCatActivity.class);
					handleIntent(intent);
				}
			});
		}
	}

	/**
	 * The layout must be set before rootView and the switch are looked up; each toggle of the
	 * switch goes straight into LogLevelManager debug mode.
	 */
	@Override
	public void onCreated(Bundle savedInstanceState) {
		setContentView(R.layout.sf_about_and_privacy);

		rootView = findViewById(android.R.id.content);
		logDebugSwitch = (Switch) rootView.findViewById(R.id.switchLogDebugInfo);
		logDebugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				logSettings.setDebugMode(b);
			}
		});
		// Records one screen-view trace event for About on each creation.
		Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.About);
		bindAboutDialog(rootView);
	}

	/**
	 * Fills the spinner from the hostnames_array resource and preselects the index OAuthConfig
	 * finds for the current default domain.
	 */
	private void bindHostSpinner(View rootView)
	{
		Spinner hostSpinner = (Spinner) rootView.findViewById(R.id.sf_version_debug);
		if (AppUtils.loggingEnabled && hostSpinner != null) {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.hostnames_array, R.layout.sf_hostname_spinner_item);
			adapter.setDropDownViewResource(R.layout.sf_hostname_spinner_item);
			hostSpinner.setAdapter(adapter);
			hostSpinner.setOnItemSelectedListener(this);
			hostSpinner.setSelection(OAuthConfig.findDomainIndex(OAuthConfig.defaultDomain));
		}
	}

	/**
	 * Copies the domain string at the chosen index into OAuthConfig.defaultDomain and persists it,
	 * so picking position 2 makes getDomainByIndex(2) the default host.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		OAuthConfig.defaultDomain = new String(OAuthConfig.getDomainByIndex(position));

        HostnamePrefs.saveHostname(this, OAuthConfig.defaultDomain);

		Log2.debug("SFVersionFragment", "HOST pos = " + position + " value = " + OAuthConfig.defaultDomain);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Detaches this activity as listener and has the manager reapply its callback before the
	 * superclass pause.
	 */
	@Override
	public void onPaused() {
		logSettings.clearListener();
		logSettings.reapplyCallback();
		super.onPaused();
	}

	/**
	 * On each resume, installs AppSettings as the log-level callback and this activity as
	 * listener, then refreshes the receipt text.
	 */
	@Override
	public void onResumed() {
		super.onResumed();
		logSettings.setCallback(AppSettings.getInstance(this));
		logSettings.setListener(this);
		showLastSendlogReceipt();
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		if (logDebugSwitch != null) {
			logDebugSwitch.setEnabled(enabled);
		}
	}

	/**
	 * setChecked fires the switch's change listener when the state differs, so this also writes
	 * the value back through setDebugMode.
	 */
	@Override
	public void onVisibleChanged(boolean visible) {
		if (logDebugSwitch != null) {
			logDebugSwitch.setChecked(visible);
		}
	}

	/**
	 * Shows nothing when no receipt is stored; otherwise formats the receipt's first seven
	 * characters into the sendlog_receipt string.
	 */
	private void showLastSendlogReceipt() {
		String receipt = sendlogStore.getLastReceipt();
		if (receipt != null) {
			TextView txtReceipt = (TextView)rootView.findViewById(R.id.txtVersionSendlogLastReceipt);
			txtReceipt.setText(String.format(getString(R.string.sendlog_receipt), receipt.subSequence(0, 7)));
		}
	}
}
