/*
 * Shows a full-screen dialog that cannot be cancelled, holding a WebView that loads a URI taken
 * from a UriNavigation and sends the AppUtils headers with the request. newInstance stores the URI
 * string in the arguments under "uri_key" and keeps the navigation's completion listener. onCreate
 * reads the URI back, or posts an error message and dismisses when there are no arguments. The
 * close button dismisses the dialog and then calls the listener.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.account.UriNavigation;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ShareWebFragment extends AppDialogFragment {
    private WebView webView;

    private String url = null;
    private ImageButton closeButton;

    /**
     * Set only through setCloseCallback and not kept in the arguments, so a fragment recreated by
     * the system has no callback, and closing it only dismisses.
     */
    private UriNavigation.Completion closeCallback;

    /**
     * Helper method to create new instance.
     * @param viewModel viewmodel
     */
    public static ShareWebFragment newInstance(UriNavigation viewModel) {
        Bundle args = new Bundle();

        args.putString("uri_key", viewModel.getUri().toString());
        ShareWebFragment fragment = new ShareWebFragment();
        fragment.setArguments(args);
        // Only the URI string goes into the arguments; the listener is held on the instance.
        fragment.setCloseCallback(viewModel.getListener());
        return fragment;
    }

    public void setCloseCallback(UriNavigation.Completion listener) {
        this.closeCallback = listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.d4_DialogFragmentThemeFullScreen);
        // Back presses and outside taps do not close the dialog; only the close button does.
        setCancelable(false);

        if (getArguments() != null) {
            this.url = getArguments().getString("uri_key");
        } else {
            // Without arguments there is no URI to load, so an operation-error message is posted
            // and the dialog is dismissed.
            ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, getString(R.string.strOperationError), 0));
            this.dismiss();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.webview_fragment, container,false);
        setupWebView(rv);

        return rv;
    }

    /**
     * Sets up all the web view elements and actions.
     */
    private void setupWebView(View rv) {
        this.webView = (WebView) rv.findViewById(R.id.sharefile_webview);
        this.closeButton = (ImageButton) rv.findViewById(R.id.dialog_close_button);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);

        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to another app.
        webView.setWebViewClient(new WebViewClient() {
        });

        webView.loadUrl(this.url, AppUtils.getHeaders());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareWebFragment.this.dismiss();
                // The listener may be null, for example after recreation, so it is called only
                // when present.
                if(closeCallback != null) {
                    closeCallback.onComplete();
                }
            }
        });
    }

}
