package com.bradarex.mobile.activities.login;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradarex.mvvm.account.AuthMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Web client of the sign-in page: a page whose address starts with the finish URL ends the sign-in
 * (onFinishUrl, and the page is not loaded), a failed page load reports onLoadError, and an HTTP
 * auth challenge is posted as an AuthMessage for the activity to ask for credentials.
 */
public abstract class LoginWebViewClient extends WebViewClient {

    private final String finishUrl;

    private boolean finished = false;

    public LoginWebViewClient(String finishUrl) {
        this.finishUrl = finishUrl;
    }

    protected abstract void onFinishUrl(String url);

    protected abstract void onLoadError();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return checkFinished(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (checkFinished(url)) {
            view.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onLoadError();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        ServiceLocator2.getEventBus().post(new AuthMessage(handler));
    }

    private boolean checkFinished(String url) {
        if (url == null || !url.toLowerCase().startsWith(finishUrl.toLowerCase())) {
            return false;
        }
        if (!finished) {
            finished = true;
            onFinishUrl(url);
        }
        return true;
    }
}
