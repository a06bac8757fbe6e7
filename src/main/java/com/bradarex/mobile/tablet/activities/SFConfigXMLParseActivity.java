/*
 * Imports a configuration file whose URI arrives as intent data and turns its connectors into an
 * account. Each resume cancels any running ConfigParseTask and starts a new one on the intent's
 * URI, showing the progress bar meanwhile. The task's callback either fills the list with parsed
 * connectors for the user to name and trust, saves connectors it returns directly and opens
 * MainActivity, or reports an error or cancellation. connectAccount then builds an account from
 * the stored parse result when the user confirms a name. finish and onDestroyImpl cancel the task
 * as well.
 */
package com.bradarex.mobile.tablet.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.fileactions.ConnectorSync;
import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mobile.shared.ActivityLauncher;
import com.bradarex.mobile.shared.DuplicateConnectorChecker;
import com.bradarex.mobile.shared.connectors.ConnectorEntry;
import com.bradarex.mobile.shared.connectors.ConnectorListReader;
import com.bradarex.mobile.shared.i.ConfigCallback;
import com.bradarex.mobile.shared.i.ConfigParseTask;
import com.bradarex.mobile.tablet.ConfigConnectorsListAdapter;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

public class SFConfigXMLParseActivity extends SFActivity {
    /**
     * Parsed connector items shown in the list; set only when a parse result reaches the screen.
     */
    private ArrayList<ConnectorEntry> connectors;
    private DuplicateConnectorChecker accountValidator;
    /**
     * Null until onSfConfigLoaded stores a result; connectAccount does nothing while it is null.
     */
    private ConnectorListReader parseResult;
    /**
     * The running parse, or null once cancelParse has cancelled it.
     */
    private ConfigParseTask parseTask;
    private EditText accountNameInput;
    private ListView connectorListView;
    private ProgressBar progressBar;
    private ConfigConnectorsListAdapter connectorAdapter= null;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.sf_config_listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        accountValidator = new DuplicateConnectorChecker();

        connectorListView = (ListView) findViewById(R.id.sf_config_list);
        accountNameInput = (EditText) findViewById(R.id.sf_config_account_name);
        // Marks the name field with an error while it is edited whenever the name matches an
        // existing connector; this is only a hint, so the trust button checks again before
        // connecting.
        accountNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (accountValidator.hasMatchingConnector(accountNameInput.getText().toString(), null)) {
                    accountNameInput.setError(getString(R.string.strDuplicateAccountName));
                } else {
                    accountNameInput.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        final TextView titlebarText = (TextView) findViewById(R.id.dialog_titlebar_text);
        titlebarText.setText(R.string.strSharefile);

        // Titlebar 'Close' button
        android.widget.ImageButton closeButton = (android.widget.ImageButton) findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button cancel = (Button) findViewById(R.id.sf_config_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button trustConnectors = (Button) findViewById(R.id.sf_config_trustconnectors);
        trustConnectors.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank or all-space name shows an information dialog and connects nothing; a
                // duplicate name shows the duplicate-name dialog and also stops.
                String title = accountNameInput.getText().toString().trim();
                if (title.length() == 0) {
                    UiUtils.showDialog(v.getContext(), getString(R.string.strSharefile),
                            getString(R.string.strAllItemsMayNotAppear),
                            getString(R.string.strOK), null, null, null);

                } else {
                    if (accountValidator.hasMatchingConnector(title, null)) {
                        UiUtils.showDialog(v.getContext(), getString(R.string.strSharefile),
                                getString(R.string.strDuplicateAccountName),
                                getString(R.string.strOK), null,
                                null, null);
                        return;
                    }

                    connectAccount(title);
                }
            }
        });	
    }

    @Override
    protected void onNewIntentImpl(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();

        Intent intent = getIntent();
        Uri uri = extractUri(intent);

        // The previous task is cancelled before a new one replaces it; a null URI from extractUri
        // makes loadConfig finish the activity.
        cancelParse();
        loadConfig(uri);
    }

    @Override
    public void finish() {
        cancelParse();
        super.finish();
    }

    @Override
    protected void onDestroyImpl() {
        cancelParse();
        super.onDestroyImpl();
    }

    /**
     * Finishes and returns null when the intent carries no data. A missing read-permission grant
     * flag is only logged; the URI is still returned and parsed.
     */
    private Uri extractUri(Intent intent) throws SecurityException {
        Uri uri = intent.getData();

        if (uri == null) {
            Log2.errorWithThrowable("SFConfigXMLParseActivity", new Exception("Invalid intent: data is null"));
            finish();
            return null;
        }

        boolean securityChecked = (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0;
        if(!securityChecked) {
            Log2.debug("SFConfigXMLParseActivity", "Read permission not granted by caller: " + intent.toString());
        }
        return uri;
    }

    /**
     * A null URI finishes with RESULT_OK without parsing. Otherwise the callback sets the result:
     * 1 when connectors load by either path, the task's own code on error, RESULT_CANCELED on
     * cancel.
     */
    private void loadConfig(Uri uri) {
        if(uri == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        parseTask = new ConfigParseTask(this, new ConfigCallback() {

            @Override
            public void onSfConfigLoaded(ConnectorListReader result) {
                setResult(1);

                // When the activity can no longer show dialogs the result is dropped, parseResult
                // stays null and the progress bar stays visible.
                if (AppUtils.canShowDialog(SFConfigXMLParseActivity.this)) {
                    parseResult = result;
                    connectors = result.connectors.items;

                    connectorAdapter = new ConfigConnectorsListAdapter(SFConfigXMLParseActivity.this,
                            R.layout.sf_config_connector_item, connectors);
                    connectorListView.setAdapter(connectorAdapter);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onConnectorsLoaded(MDXConnectors result) {
                setResult(1);
                // Connectors are saved even when no account is found for them; only a found
                // account becomes current and opens MainActivity, and the screen finishes either
                // way.
                AccountModel newAccount = ServiceLocator2.getAccountStore().getAccountForConnectors(result);

                ServiceLocator2.getAccountStore().saveConnectors(result, newAccount);
                if(null != newAccount) {
                    NavigationViewModel controller = ViewModels.getAccountManager();
                    controller.setAccount(newAccount);

                    ActivityLauncher.launchIfAbsent(SFConfigXMLParseActivity.this, MainActivity.class);
                }

                finish();
            }

            @Override
            public void onResult(Integer result) {
                setResult(result);

                // The error snackbar is skipped when dialogs can't be shown, but the activity
                // finishes in both cases.
                if (AppUtils.canShowDialog(SFConfigXMLParseActivity.this)) {
                    String info = getString(R.string.strErrParseCfgFile) ;
                    AppUtils.showSnackbar((View) null, info, Snackbar.LENGTH_SHORT);
                }
                finish();

            }

            @Override
            public void onCancelled() {
                // Unlike the other paths this leaves the activity open and only hides the progress
                // bar.
                setResult(RESULT_CANCELED);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });

        parseTask.parseConfig(new Uri[] {uri,null});
        // Shown after the task starts; onSfConfigLoaded and onCancelled hide it again.
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels and drops the reference only for a task not yet marked cancelled; one already
     * cancelled stays referenced until the next loadConfig replaces it.
     */
    private void cancelParse() {
        if(parseTask != null) {
            if(!parseTask.isCancelled()) {
                parseTask.cancel(false);
                parseTask = null;
            }
        }
    }

    /**
     * Finishes first, then creates an account named by the title, saves the parsed connectors to
     * it, reloads the account data source, makes the account current and opens MainActivity if it
     * is not already running.
     */
    private void connectAccount(String accountTitle) {
        if (parseResult == null) {
            return;
        }
        finish();
        AccountModel account = ServiceLocator2.getAccountStore().createDummyAccount(accountTitle);
        ConnectorSync.saveConnectors(account, parseResult.getConnectors());

        ViewModels.getAccountManager().getDataSource().reload();
        ViewModels.getAccountManager().setAccount(account);

        ActivityLauncher.launchIfAbsent(SFConfigXMLParseActivity.this, MainActivity.class);
    }
}
