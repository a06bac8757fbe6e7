/*
 * Previews a file online by loading a URL from the intent into a WebView, after clearing the
 * cache, turning off caching and saved form data, and removing session cookies. A ViewFile
 * analytics event is opened in startLoading through a ValueHolder callback. stopLoading sends a
 * cancelled event on destroy whenever startLoading ran. A missing bundle or URL shows a snackbar
 * and finishes. On resume the app lock is applied, and unlock results are handled by
 * AppLockActivity before the base class.
 */
package com.bradarex.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.core.event.TimedState;
import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.applock.Lockable;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.FeedbackHelper;

public class WebViewOnlineActivity extends SFActivity
        implements

        Lockable
{
    private WebView webView;

    //for analytics, cache values
    private String url = null;
    /**
     * Extension and size are sent with both analytics events. Size is -1 when the intent has no
     * fileSize.
     */
    private String fileExtension = null;
    private long fileSize = 0;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        super.onCreateActivity(savedInstanceState);
        Log2.debug("WebViewOnlineActivity", "onCreate");
        setContentView(R.layout.online_viewer);

        setTitle(getIntent().getStringExtra("filename"));

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        loadFromIntent();
    }

    @Override protected void onDestroyActivity() {
        // Sends the cancelled ViewFile event, if loading was tracked, before the base teardown
        // runs.
        stopLoading();
        super.onDestroyActivity();
    }

    private void loadFromIntent() {
        // get bundle extras
        final Bundle extras = getIntent().getExtras();
        // Both early exits finish before startLoading, so no analytics event is opened and
        // stopLoading has nothing to cancel.
        if (extras == null) {
            AppUtils.showSnackbar((View) null, getString(R.string.previewNotSupportedForThisItem), -1);
            finish();
            return;
        }

        url = extras.getString("url");
        if (url == null) {
            AppUtils.showSnackbar((View) null, getString(R.string.previewNotSupportedForThisItem), -1);
            finish();
            return;
        }

        //get to the filename from the intent
        String filename = extras.getString("filename");
        fileExtension = getExtension(filename);
        fileSize = extras.getLong("fileSize", -1);

        // The analytics event is opened before the WebView is configured.
        startLoading();

        webView = (WebView) findViewById(R.id.webUIview);
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);

        // Only session cookies are removed; persistent cookies stay.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        webView.setWebViewClient(new PreviewWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Every console message is logged as an error with its source and line, whatever
                // its level. Returning true marks it handled.
                Log2.errorWithThrowable("WebViewOnlineActivity", new Exception(cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() ));
                return true;
            }

        });

        // now get it going... load the URL
        webView.loadUrl(url);
    }

    /**
     * Returns the lowercased text after the last dot. It is empty when there is no dot or the dot
     * is last: report.PDF gives pdf, archive. gives an empty string.
     */
    private static String getExtension(String uri)
    {
        String ext = "";
        final int i = uri.lastIndexOf('.');

        if (i >= 0 && i < uri.length() - 1)
        {
            ext = uri.substring(i + 1).toLowerCase();
        }

        return ext;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webviewonline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.feedback:
                FeedbackHelper.sendFeedbackEmail(this);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResumeActivity()
    {
        super.onResumeActivity();
        Log2.debug("WebViewOnlineActivity", "onResume");
        // applyLockOnStart returns false when the app is locked. Here the result only picks the
        // log line.
        if (!AppLockActivity.applyLockOnStart(this, true))
            Log2.debug("WebViewOnlineActivity", "app is locked");
        else
            Log2.debug("WebViewOnlineActivity", "app is unlocked");
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Unlock results are used up here; any other result goes to the base class.
        return AppLockActivity.handleUnlockResult(this, requestCode, resultCode) ? true : super.handleActivityResult(requestCode, resultCode,
                                                                                               data);
    }

    private class PreviewWebViewClient extends WebViewClient
    {
        /**
         * Every navigation is loaded back into this same WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // load in our web window
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // The progress bar is hidden on the first finished page and is not shown again for
            // later navigations.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    private ValueHolder<TimedState> loadListener = null;

    private void startLoading() {
        loadListener = new ValueHolder<TimedState>();
        Tracker2.sendLabelAtWithCallback(Event.ViewFile, fileExtension, fileSize, loadListener);
    }

    private void stopLoading() {
        if (loadListener != null) {
            Tracker2.sendCancelledLabelAt(Event.ViewFile, fileExtension, fileSize, loadListener);
            loadListener = null;
        }
    }

}
