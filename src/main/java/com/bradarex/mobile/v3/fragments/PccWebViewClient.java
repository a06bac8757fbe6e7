/*
 * A WebViewClient base for the web sign-in flow. On an SSL error, it logs the error, replaces the
 * page with a short HTML error message, and cancels the load. When any page finishes loading with
 * a URL that contains the success marker, it calls the abstract onAuthSuccess.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.app.AppViewModel;

public abstract class PccWebViewClient extends WebViewClient {

    private final DialogFragment fragment;
    private final String successUrlMarker;

    public PccWebViewClient(final DialogFragment fragment,
                            final String successUrlMarker) {
        this.fragment = fragment;
        // The marker is matched as a substring of each finished URL.
        this.successUrlMarker = successUrlMarker;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // The primary error code is wrapped in an exception so that the error log records a stack
        // trace.
        Exception errorAsException = new Exception("SSL Error #" + error.getPrimaryError());
        Log2.errorWithThrowable("PCC", errorAsException);

        Context context = AppViewModel.getInstance().getApplication();

        // This is the fallback for codes the switch does not cover. For example, an
        // untrusted-certificate error shows "#" followed by its numeric code.
        String message = "#" + error.getPrimaryError();
        
        switch (error.getPrimaryError()) {
            case SslError.SSL_EXPIRED:
                message = context.getString(R.string.sslErrorExpired);
                break;
            case SslError.SSL_NOTYETVALID:
                message = context.getString(R.string.sslErrorNotYetValid);
                break;
            case SslError.SSL_IDMISMATCH:
                message = context.getString(R.string.sslErrorIdMismatch);
                break;
            case SslError.SSL_DATE_INVALID:
                message = context.getString(R.string.sslErrorDateInvalid);
                break;
            default:
                break;
        }

        // The localized heading and message are placed into the HTML as they are.
        String summary = "<html><body><center><br/><b>" + context.getString(R.string.sslError)+ "</b><br/>" + message + "<br/></center></body></html>";
        view.loadData(summary, "text/html", null);
        // Cancelling the handler stops the failed load, so the page never continues past the
        // certificate error.
        handler.cancel();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // A substring match means the marker may appear anywhere in the URL, including its query
        // string.
        if (url.contains(successUrlMarker)) {
            onAuthSuccess();
        }
    }

    protected abstract void onAuthSuccess();
}
