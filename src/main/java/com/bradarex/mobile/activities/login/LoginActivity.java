/*
 * Runs a web sign-in flow. The intent must carry startUrl and finishUrl, and the page loads in a
 * WebView with caching, saved passwords, saved form data and session cookies turned off. When
 * LoginWebViewClient reaches the finish URL, the activity returns RESULT_OK with that URL and the
 * process id; close and back return RESULT_CANCELED with the process id. With showTrial set, a
 * trial panel is shown first and the web page loads only when sign in is tapped. The activity is
 * on the event bus from create to destroy; each resume may run a wipe check, and while in the
 * foreground AuthMessage events open a WebLoginDialog.
 */
package com.bradarex.mobile.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.SFAppRecreationCheckActivity;
import com.bradarex.mobile.dialogs.WebLoginDialog;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.VersionActivity;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mobile.wipe.WipeCheckTask;
import com.bradarex.mvvm.account.AuthMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends SFAppRecreationCheckActivity
{
	private WebView webView;
	private TextView titleView;
	private ScrollView trialView;
	/**
	 * Read from the mode extra, default 1. Mode 1 skips the wipe check, and mode 3 hides the about
	 * button.
	 */
	private int mode;
	private final String trialUrl = "https://trial.filehost.example/trial/cq/p1n.aspx?src=apps-android&utm_medium=apps&utm_source=android";
	private String startUrl = null;
    /**
     * This is false while the activity is in the foreground (set in onResume) and true after
     * onPause. onEvent acts only when it is false.
     */
    private boolean resumed = true;

	// If no extras were passed in, finish and return true
	private boolean finishIfNoExtras()
	{
		if (getIntent().getExtras() == null)
		{
			finish();
			return true;
		}
		else
			return false;
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState)
	{
		super.onCreateActivity(savedInstanceState);
		Log2.debug("LoginActivity", "onCreate");
		// Returns before the layout and the event bus registration, so nothing else is set up when
		// there are no extras.
		if (finishIfNoExtras())
			return;
		setContentView(R.layout.login_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setupViews();
		setupButtons();
        ServiceLocator2.getEventBus().register(this);
	}

	private void setupViews()
	{
		setupWebView();
		trialView = (ScrollView) findViewById(R.id.trialView);
		Button signInButton = (Button) findViewById(R.id.btnSignIn);
		Button signUpButton = (Button) findViewById(R.id.btnSignUp);
		// Extras are non-null here because onCreateActivity has already returned when they were
		// null.
		boolean showTrial = getIntent().getExtras().getBoolean("showTrial", false);
		// With showTrial, the web page waits for sign in. Without it, the panel is hidden and the
		// page loads at once.
		if (showTrial)
		{
			signInButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					loadTrialPage();
				}
			});
			signUpButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Sign up opens the trial address in another app through ACTION_VIEW, not in
					// this WebView.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trialUrl));
					startActivity(browserIntent);
				}
			});
		}
		else
			loadTrialPage();
	}

	private void loadTrialPage()
	{
		trialView.setVisibility(View.GONE);
		// startUrl is set by setupWebView, which setupViews calls first, so it is non-null here.
		webView.loadUrl(startUrl, AppUtils.getHeaders());
	}
	
	@Override
	protected void onDestroyActivity()
	{
        ServiceLocator2.getEventBus().unregister(this);
		super.onDestroyActivity();
	}

	private void setupButtons()
	{
		Bundle extras = getIntent().getExtras();
		// Extras cannot be null at this point. The fallback only keeps mode at 1.
		mode = (extras != null) ? extras.getInt("mode", 1) : 1;
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log2.debug("LoginActivity", "close button clicked");
				cancelWithResult(Activity.RESULT_CANCELED);
			}
		});
		
		View aboutButton = findViewById(R.id.aboutButton);
		if (mode == 3)
			aboutButton.setVisibility(View.INVISIBLE);
		else
			aboutButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					startActivity(new Intent(LoginActivity.this, VersionActivity.class));
				}
			});
	}

	@Override
	public void onBackPressed()
	{
		cancelWithResult(Activity.RESULT_CANCELED);
	}

	private void cancelWithResult(int resultCode)
	{
		Log2.debug("LoginActivity", "Cancelling with result code: " + String.valueOf(resultCode));

		Intent result = new Intent();
		// Every result, cancel or success, carries this process id.
		result.putExtra("processId", android.os.Process.myPid());
		this.setResult(resultCode, result);
		finish();
	}

	private void setupWebView()
	{
		Bundle extras = getIntent().getExtras();
		startUrl = extras.getString("startUrl", null);
		String finishUrl = extras.getString("finishUrl", null);

		// If either URL is missing, this throws instead of finishing.
		if (startUrl == null || finishUrl == null)
		{
			throw new RuntimeException("Invalid or missing arguments");
		}

		titleView = (TextView) findViewById(R.id.title);
		// Pages from local assets get no visible title.
		if (startUrl.contains("android_asset"))
			titleView.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(R.id.webview);

		webView.clearCache(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		CookieManager.getInstance().removeSessionCookie();

		LoginWebViewClient webViewClient = new LoginWebViewClient(finishUrl)
		{
			@Override
			protected void onFinishUrl(String url)
			{
				Log2.debug("LoginActivity", "Authentication completed");
				Intent result = new Intent();
				result.putExtra("url", url);
				result.putExtra("processId", android.os.Process.myPid());
				setResult(Activity.RESULT_OK, result);
				finish();
			}

			@Override
			protected void onLoadError()
			{
				// A load error swaps in a bundled offline page and passes the localized prompt as
				// the errorStr query value.
				String url = "file:///android_asset/webviewerrors/offline.html?errorStr="
						+ LoginActivity.this.getString(R.string.strOfflineLoginErrorPrompt);
				LoginActivity.this.webView.loadUrl(url);
			}

			@Override
			public void onLoadResource(WebView view, String url)
			{
				// The keyboard is hidden each time a resource loads.
				UiUtils.hideKeyboard(LoginActivity.this, view);
				super.onLoadResource(view, url);
			}
		};
		webView.setWebViewClient(webViewClient);
	}

	private void showWipeConfirmation()
	{
		// Shows the wipe notice and finishes without setting a result.
		Toast.makeText(this, getString(R.string.strAccountListedForWipe), Toast.LENGTH_LONG).show();
		finish();
	}

	private void checkAccountWipe()
	{
		// verify the account was wiped for a user re-try of a previously wiped account
		if (mode != 1)
		{
			Bundle extras = getIntent().getExtras();
			String overrideAccountId = extras.getString("accountid");
			boolean isAccountStillInUse = false;
			for (AccountModel account : ServiceLocator2.getAccountRepository().getAccounts())
			{
				if (overrideAccountId != null && overrideAccountId.equalsIgnoreCase(account.getAccountId()))
				{
					isAccountStillInUse = true;
					break;
				}
			}
			
			// if the account asking for authentication is no longer in use then it must have been wiped
			if (!isAccountStillInUse)
			{
				showWipeConfirmation();
				return;
			}

            (new WipeCheckTask(this, new ResultCallback<Boolean>() {
				@Override
				public void onResult(Boolean isWiped)
				{
					// announce account wipe to the user
					if (isWiped)
					{
						showWipeConfirmation();
					}
				}
			}, overrideAccountId)).execute((Void[]) null);
		}
	}

	@Override
	protected void onResumeActivity()
	{
		super.onResumeActivity();
        resumed = false;
		checkAccountWipe();
	}

    @Override
    protected void onPauseActivity() {
        super.onPauseActivity();
        resumed = true;
    }

    @Subscribe
    public void onEvent(AuthMessage msg) {
        if (!resumed) {
            WebLoginDialog dialog = WebLoginDialog.newInstance(msg.handler);
            // commitAllowingStateLoss lets the dialog be added even after state was saved, but the
            // dialog is then not kept across a restore.
            getFragmentManager().beginTransaction()
                    .add(dialog, "DIALOG")
                    .commitAllowingStateLoss();
        }
    }
}
