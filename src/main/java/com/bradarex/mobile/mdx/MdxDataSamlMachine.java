package com.bradarex.mobile.mdx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

import com.pelvaro.mdx.sdk.MDXActivity;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.SamlSilentFetchTask;
import com.bradarex.mobile.shared.g.SamlResult;
import com.bradarex.mobile.shared.g.SamlSession;
import com.bradarex.mobile.shared.g.SamlTokenParser;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Coordinates fetching of a valid data SAML token.
 * Factors out MDX based logic related to fetching SAML.
 * A silent fetch is tried first; if no valid SAML is found, MDXActivity is asked for one
 * and its result is delivered through onActivityResult().
 *
 * invoke start() to get SAML token.
 */
public class MdxDataSamlMachine implements MdxSamlListener, SamlSilentFetchTask.SamlFetchCallback {

  /**
   * Passed to MDXActivity; the matching activity result has to be routed to onActivityResult().
   */
  private int requestCode;
  /**
   * Counts silent fetches. It is never reset, so one instance serves a single flow.
   */
  private int retryCount = 0;
  private String message;
  private MdxSamlListener listener = null;
  private Activity activity = null;
  private AccountModel session = null;
  private ProgressDialog progressDialog;


  public MdxDataSamlMachine(Activity activity, int requestCode, String message, MdxSamlListener listener) {

    this.listener = listener;
    this.activity = activity;
    this.requestCode = requestCode;
    this.message = message;
  }

  public void start() {
    beginFlow(null);
  }

  public void startWithSession(AccountModel session) {
    beginFlow(session);
  }

  /**
   * A null session makes SamlTokenFetcher build a new account; otherwise the given account is
   * updated.
   */
  private void beginFlow(AccountModel session) {
    this.session = session;

    // The spinner cannot be cancelled, so it stays up until onSamlFailure or onSamlSuccess
    // dismisses it.
    if (AppUtils.canShowDialog(activity)) {
      progressDialog = new ProgressDialog(activity);
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setMessage(message);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
    }

    // populate SAML
    retry();
  }

  private void retry() {

    // At most two silent fetches; the third call reports RetriesExceeded.
    if (retryCount < 2) {
      retryCount += 1;
      (new SamlSilentFetchTask(activity, "magicstring_nouseofthis", this)).executeAsync();
    }
    else {
      onSamlFailure(SamlResult.RetriesExceeded);
    }
  }

  // the following two methods handle the result from fetch tasks
  @Override
  public void onSamlResult(SamlResult samlResult) {

    Log2.debug("MDX", "onTaskComplete " );

    // With both logging and debug flags on, every result is reported as ShareFileSAMLFailure and
    // the token exchange is skipped.
    boolean force = AppUtils.loggingEnabled && AppUtils.debugEnabled;
    if (force) {
      onSamlFailure(SamlResult.ShareFileSAMLFailure);
    }

    else if (samlResult == null) {
      // A null result is passed on as the failure reason, so listeners can receive null.
      onSamlFailure(samlResult);
    }
    else if (SamlSession.isSessionValid()) {

      // valid SAML: exchange it for a ShareFile token.
      Log2.debug("MDX", "Valid SAML. Process it..." );
      SamlTokenFetcher.start(activity, this, session);
    }
    // the SAML was already fetched before and is still not valid: stop retrying
    else if (retryCount > 1) {
      Log2.debug("MDX", "SAML failure" );
      onSamlFailure(SamlResult.RetriesExceeded);
    }
    else {

      // no valid SAML yet: ask MDXActivity to fetch one for us
      Log2.debug("MDX", "Invalid SAML. Fetch it using MDXActivity..." );
      try {
        // Armed before the request because MDXActivity may never answer. If a RemoteException is
        // thrown, the timer stays armed.
        startTimeout();
        MDXActivity.getDataSAMLToken(this.activity, this.requestCode, "magicstring_nouseofthis");
      }
      catch(RemoteException ex) {
        Log2.errorWithThrowable("MDXDataSAMLMachine", ex);
      }

    }
  }

  // this handles the result of nested MDXActivity
  public void onActivityResult(int resultCode, Intent data) {
    //load the saml token from MDXActivity
    Log2.debug("MDX", "MDXDataSAML Machine got SAML Tokens from MDXActivity onActivityResult()" );

    // A null intent only shows a toast. Neither listener callback fires, and the timeout stays
    // armed.
    if (data == null) {
      Toast.makeText(activity.getApplicationContext(), R.string.strMDXActRetNull,
          Toast.LENGTH_LONG).show();
    }
    else {

      String sToken = data.getStringExtra("DataSAMLToken");

      // The returned token replaces the current SAML session before it is checked; an invalid one
      // starts another silent fetch.
      SamlSession.setCurrent(new SamlTokenParser(activity, sToken));

      if (SamlSession.isSessionValid()) {
        SamlTokenFetcher.start(activity, this, session);
      }
      else {
        retry();
      }
    }
  }



  // MDXActivity may never return data back,
  // so the wait for it is bounded by a timeout
  public synchronized void startTimeout(){
    cancelTimeout();
    timeoutTimer = new Timer("timeout_task");
    timeoutTask = new TimeoutTask();
    // 20 * 1000 ms = 20 seconds to wait for MDXActivity.
    timeoutTimer.schedule(timeoutTask, 20 * 1000);
  }

  /**
   * Does nothing when no task is armed, so both listener callbacks can call it unconditionally.
   */
  private synchronized void cancelTimeout() {
    if(timeoutTimer != null && timeoutTask != null) {
      try {
        Log2.debug("MDX", "close timer for fetching SAML from activity ");
        timeoutTask.cancel();
        timeoutTask = null;
        timeoutTimer.cancel();
        timeoutTimer.purge();
        timeoutTimer = null;
      } catch (Exception e) {
      }
    }
  }


  // this TIMER related code -------------------------
  private class TimeoutTask extends TimerTask {
    @Override
    public void run() {
      // The failure is posted to the UI thread, where the dialog and listener are used. When the
      // activity cannot show dialogs, nothing is reported.
      if (AppUtils.canShowDialog(activity)) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(MdxDataSamlMachine.this.activity, activity.getString(R.string.mdxActivityTimedOut), Toast.LENGTH_LONG).show();
            onSamlFailure(SamlResult.MDXActivityTimeOut);
          }
        });
      }
    }
  }

  private Timer timeoutTimer = null;
  private TimeoutTask timeoutTask = null;

 // external world notification
  // -------------------------------------------------------

  @Override
  public void onSamlFailure(SamlResult samlTokenFetcherResult) {
    Log2.debug("MDX", "handleMDXSAMLFailure()" );
    // Cancelled before the listener is told, so a later timeout cannot report a second outcome.
    cancelTimeout();
    dismissDialog();
    listener.onSamlFailure(samlTokenFetcherResult);
  }

  @Override
  public void onSamlSuccess(SessionAccountViewModel session) {
    Log2.debug("MDX", "handleMDXSAMLSucceeded()" );
    cancelTimeout();
    dismissDialog();
    listener.onSamlSuccess(session);
  }



  private void dismissDialog() {
    // Set to null after dismissal, so repeated calls do nothing. dismiss() is skipped once the
    // activity can no longer show dialogs.
    if (progressDialog != null) {
      if (AppUtils.canShowDialog(activity) && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      progressDialog = null;
    }
  }

}
