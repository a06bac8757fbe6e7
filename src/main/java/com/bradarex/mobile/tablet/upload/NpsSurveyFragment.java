/*
 * Shows a survey web page in a dialog that cannot be cancelled, and reports how it ends to the
 * survey service. onCreate reads the account id and survey type from the arguments and marks that
 * type as shown. onCreateView stamps the account on the shared tracker and sets up the WebView and
 * close button. The dialog ends in one of two ways. The close button reports a close. A finished
 * load of about:blank reports completion and posts a thank-you message. Both then dismiss.
 */
package com.bradarex.mobile.tablet.upload;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.az.NpsTracker;
import com.bradarex.mvvm.services.ServiceLocator2;

public class NpsSurveyFragment extends AppDialogFragment {

    /**
     * The tracker is fetched from the account manager when the fragment object is constructed,
     * before any lifecycle callback runs.
     */
    private final NpsTracker npsTracker = ViewModels.getAccountManager().getNpsTracker();

    private String accountId = null;
    private String npsType = null;

    private WebView webView = null;
    private ImageButton closeButton = null;

    public static NpsSurveyFragment newInstance(String accountId, String npsType) {
        Bundle args = new Bundle();
        args.putString("account_id", accountId);
        args.putString("nps_type", npsType);

        NpsSurveyFragment s = new NpsSurveyFragment();
        s.setArguments(args);
        return s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.d4_DialogFragmentTheme);

        // With cancelling turned off, the back key and outside touches cannot close the dialog, so
        // the close button and survey completion are the ways out.
        setCancelable(false);
        if (getArguments() != null) {
            accountId = getArguments().getString("account_id");
            npsType = getArguments().getString("nps_type");
        }

        // This runs on every onCreate, including when the fragment is re-created. If no arguments
        // were set, npsType is null here.
        ServiceLocator2.getNpsSurveyService().markShown(npsType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Only when not in full-screen mode is the window given the survey's width and height. In
        // full-screen mode it keeps the size the theme gives it.
        if (false == ViewModels.getConnectionState().isFullScreen()) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    int width = ServiceLocator2.getResourceProvider().getDimension(R.dimen.nps_survey_width);
                    int height = ServiceLocator2.getResourceProvider().getDimension(R.dimen.nps_survey_height);

                    dialog.getWindow().setLayout(width, height);
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                        savedInstanceState) {

        View view = inflater.inflate(R.layout.nps_survey_dialog_fragment, container, false);

        // The timestamp is in milliseconds since the epoch and is recorded each time the view is
        // created.
        npsTracker.recordTimestamp(accountId, System.currentTimeMillis());

        setupViews(view);

        return view;
    }

    private void setupViews(View v) {
        webView = (WebView) v.findViewById(R.id.nps_survey_web_view);
        closeButton = (ImageButton) v.findViewById(R.id.dialog_close_button);

        // Setup the web view
        webView.getSettings().setJavaScriptEnabled(true);
        NpsSurveyWebViewClient webViewClient = new NpsSurveyWebViewClient();
        webView.setWebViewClient(webViewClient);
        // A back press inside the page steps back through the survey's history. With no history
        // the listener returns false, and the non-cancelable dialog stays open.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only key-down is acted on, so the matching key-up falls through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) view;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });
        // The survey is loaded with the extra request headers from AppUtils.getHeaders().
        webView.loadUrl("https://nps-survey.example/jfe/form/SURVEY_FORM_ID", AppUtils.getHeaders());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service is told of the close before the dialog goes away.
                ServiceLocator2.getNpsSurveyService().onSurveyClosed();
                dismiss();
            }
        });
    }

    private class NpsSurveyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Reaching about:blank is taken as the sign that the survey is finished. Any other
            // finished page leaves the dialog open.
            if (url.equalsIgnoreCase("about:blank")) {
                // The survey is completed.
                ServiceLocator2.getNpsSurveyService().onSurveyCompleted();

                // Show the thanks message,
                String thanksMessage = getString(R.string.strThankYouForNPS);
                // The thank-you text goes to the message center rather than into this dialog,
                // which is dismissed right after.
                ViewButtonMessage message = new ViewButtonMessage(null, thanksMessage, 0);
                ServiceLocator2.getMessageCenter().post(message);

                dismiss();
            }
        }
    }
}
