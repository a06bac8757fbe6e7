/*
 * Runs a web sign-in in a full dialog. newInstance stores the API request, the auth URI and the
 * callback. View creation then clears the WebView cache and all cookies, sets up the browser
 * settings, and loads the request's auth URL. A PccWebViewClient watches for the redirect URL and,
 * on a match, calls onRetry on the callback and dismisses. Pressing back calls onCancel instead.
 * The three values live only in fields set by init.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelvaro.common.async.callback.RetryCallback;
import com.pelvaro.sharefile.api.auth.WebAuthRequest;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.tablet.R;

import java.net.URI;

public class PccAuthDialog extends AppDialogFragment {

    private WebAuthRequest apiClient;
    private URI authUri;
    private RetryCallback authCallback;

    private WebView webView;

    public static PccAuthDialog newInstance(final WebAuthRequest apiClient,
                                         final URI authUri,
                                         final RetryCallback authCallback) {
        PccAuthDialog ret = new PccAuthDialog();
        ret.init(apiClient, authUri, authCallback);
        return ret;
    }

    /**
     * Must run before the view is created, because onCreateDialogView reads all three fields.
     */
    public void init(final WebAuthRequest apiClient,
                     final URI authUri,
                     final RetryCallback authCallback) {
        this.apiClient = apiClient;
        this.authUri = authUri;
        this.authCallback = authCallback;
    }

    @Override
    public void onCreateDialogFragment(Bundle savedInstanceState) {
        super.onCreateDialogFragment(savedInstanceState);
        // Sets the dialog's normal style and theme at creation, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.TutorialFragmentTheme);
    }

    @Override
    public void onDialogViewCreated(final View view, final Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any back event cancels and dismisses. Returning false still lets the
                    // dialog's default key handling run afterward.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        authCallback.onCancel();
                        dismiss();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pcc_authentication_fragment, container, false);

        webView = (WebView) view.findViewById(R.id.pccAuthWebView);
        // Clearing the cache and every cookie keeps an earlier sign-in session from carrying over
        // into this one.
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();

        // The provider is derived from the auth URI. Only the two listed provider types get a
        // fixed desktop-browser user agent, and all others keep the WebView default.
        ProviderType providerType = ProviderType.fromUri(authUri);
        if (providerType == ProviderType.PROVIDER_TYPE_SHAREPOINT_BUSINESS || providerType == ProviderType.PROVIDER_TYPE_GOOGLEDRIVE ) {
            String userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_4) AppleWebKit/537.78.2 (KHTML, like Gecko) Version/7.0.6 Safari/537.78.2";
            webView.getSettings().setUserAgentString(userAgentString);
        }
        // JavaScript is turned on for the sign-in page. Caching, saved passwords and saved form
        // data are all turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        // The request's redirect URL is the success marker. Finishing a page whose URL contains it
        // triggers onAuthSuccess.
        webView.setWebViewClient(new PccWebViewClient(this, apiClient.getRedirectUrl()) {
            @Override
            protected void onAuthSuccess() {
                authCallback.onRetry();
                dismiss();
            }
        });
        String url = apiClient.getAuthUrl();
        // url is already a String, so toString returns it unchanged.
        webView.loadUrl(url.toString());
        return view;
    }
}
