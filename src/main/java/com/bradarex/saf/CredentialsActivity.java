/*
 * Shows a credentials form for one account location and checks what the user types against a
 * UriSource view model handed over through the shared ViewModels registry. Without that view model
 * the activity logs an error and finishes. Pressing OK finishes only when the view model accepts
 * the name and password. The close button and back both release the view model and reset the
 * attempt counter for the account key before finishing.
 */
package com.bradarex.saf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ActionCounter;
import com.bradarex.mvvm.uri.UriSource;

public class CredentialsActivity extends SFActivity {
    private UriSource viewModel;
    private EditText userNameField;
    private EditText passwordField;
    private TextView hostField;
    private String accountKey;
    private TextView errorView;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // The registry entry is removed right after it is read, so it is not left behind for later
        // callers.
        viewModel = (UriSource)ViewModels.getViewModel(UriSource.class);
        ViewModels.unregisterViewModel(UriSource.class);
        setContentView(R.layout.credentials_activity);

        if (viewModel == null) {
            Log2.errorWithThrowable("CredentialsActivity", new Exception("Didn't find view model: finish activity"));
            finish();
        } else {
            // The URI string is the key for ActionCounter, used both to decide whether the error
            // line shows and to clear the count when the form is dismissed.
            accountKey = viewModel.getUri().toString();
            userNameField = (EditText) findViewById(R.id.userName);
            passwordField = (EditText) findViewById(R.id.password);
            hostField = (TextView) findViewById(R.id.host);
            if (viewModel.getHost() != null) {
                hostField.setText(viewModel.getHost());
            }
            userNameField.setText(viewModel.getName());
            errorView = (TextView) findViewById(R.id.textViewError);
            // A count above zero means attempts were already recorded for this key, so the error
            // line is shown; at zero it is hidden and takes no layout space.
            if (ActionCounter.trackCount(accountKey).getCount(accountKey) > 0) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }

            findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a mismatch nothing happens and the form stays open for another try.
                    if (viewModel.matches(userNameField.getText().toString(), passwordField.getText().toString())) {
                        finish();
                    }
                }
            });

            // Stops a touch outside the window from closing it, which would skip the release and
            // counter reset done in onBackPressed.
            setFinishOnTouchOutside(false);
        }
    }

    @Override
    public void onBackPressed() {
        viewModel.release();
        ActionCounter.clearCount(accountKey);
        finish();
    }
}
