/*
 * OK passes the typed user name and password to the handler, and close or back dismisses, which
 * leads through onDismiss to a cancel. Every dismissal ends in onDismiss, so after OK the answered
 * flag turns that later cancel into a no-op. The handler lives only in a field set by newInstance,
 * so an instance built any other way answers nothing.
 */
package com.bradarex.mobile.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.HttpAuthHandler;

import com.bradarex.mobile.tablet.R;

/**
 * Asks for the user name and password of a sign-in page's HTTP auth challenge: OK hands them to
 * the WebView's handler, close or back cancels the request.
 */
public class WebLoginDialog extends DialogFragment {

    private HttpAuthHandler handler;

    /**
     * Set on the first answer so the handler gets exactly one proceed or cancel.
     */
    private boolean answered = false;

    public static WebLoginDialog newInstance(HttpAuthHandler handler) {
        WebLoginDialog dialog = new WebLoginDialog();
        dialog.handler = handler;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credentials_activity, container, false);
        final EditText userName = (EditText) view.findViewById(R.id.userName);
        final EditText password = (EditText) view.findViewById(R.id.password);
        ((TextView) view.findViewById(R.id.host)).setText(R.string.strWebLoginPrompt);

        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering before the dismiss matters: the dismiss runs onDismiss, whose cancel
                // is then ignored; the other order would cancel the request.
                answer(userName.getText().toString(), password.getText().toString());
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closed without OK: the page gets no credentials.
        answer(null, null);
        super.onDismiss(dialog);
    }

    private void answer(String userName, String password) {
        if (answered || handler == null) {
            return;
        }
        answered = true;
        // Only the dismiss path passes null; OK passes the fields' text, so an empty user name
        // still proceeds.
        if (userName == null) {
            handler.cancel();
        } else {
            handler.proceed(userName, password);
        }
    }
}
