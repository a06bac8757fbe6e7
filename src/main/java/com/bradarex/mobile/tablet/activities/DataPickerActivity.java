/*
 * Lets the user pick a destination folder, either to save (upload) incoming data or to attach a
 * share link, and shows the matching folder fragment and action button. doCreate closes at once
 * when offline. Otherwise it picks the mode from whether the launching intent carries data,
 * registers the matching view model and binds account, loading and connectivity observers through
 * uiRunner. Account changes run updateMainFragment. It records the first account's id, installs
 * the fragment under the tag MAIN_VIEW_FRAG just once, and cancels the picker if a different
 * account or no account later appears. Back presses go to that fragment before the activity
 * finishes.
 */
package com.bradarex.mobile.tablet.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.binding.observable.Dispatcher;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.RecreationCheckMode;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.upload.UploadTreeViewFragment;
import com.bradarex.mobile.v3.fragments.AttachFolderFragment;
import com.bradarex.mobile.view.Checkable;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.share2.ShareLinkViewModel;
import com.bradarex.mvvm.share2.ShareViewModel;
import com.bradarex.upload.viewmodel.UploadFileViewModel;
import com.bradarex.upload.viewmodel.UploadViewModel;

public class DataPickerActivity extends SFEntryPointActivity {

    private Button actionButton;
    private TextView titleText;
    private ProgressBar progressBar;

    /**
     * Listeners bound with this dispatcher get their callbacks posted through runOnUiThread.
     * isOnThread is answered from the inherited stopped flag, not from the calling thread. It is
     * disposed in doDestroy.
     */
    protected final Dispatcher uiRunner = new Dispatcher() {

        @Override
        public boolean isOnThread() {
            return  !stopped;
        }

        @Override
        public void post(Runnable r) {
            runOnUiThread(r);
        }
    };

    /**
     * doCreate sets exactly one of these two, depending on the intent; the other stays null.
     * updateMainFragment tests attachSource to choose between the attach and save fragments.
     */
    private ShareViewModel attachSource = null;
    private UploadViewModel saveSource = null;

    @Override
    protected RecreationCheckMode getRecreationCheckMode() {
        return RecreationCheckMode.CheckAndFinishActivity;
    }

    @Override
    protected void onActivityReady() {
        // Once the activity is ready, the account to work with is opened: the current one, or else
        // the last used one.
        ViewModels.getAccountManager().navigateToAccountList();
    }

    /**
     * Holds the id of the first non-null account seen by updateMainFragment and is never reset. If
     * a later call finds no account or one with another getId3, the picker closes as cancelled.
     */
    private String accountId = null;

    /**
     * Called only from the online branch of doCreate, after the views are looked up. All three
     * listeners dispatch through uiRunner, so their UI work runs via runOnUiThread.
     */
    private void observeSessionState() {
        ViewModels.getAccountManager().getAccountProperty().bindDispatched(new DispatchingListener<AccountModel>(uiRunner) {

            @Override
            public void onDispatched(AccountModel newValue, AccountModel oldValue) {
                onAccountChanged(newValue, oldValue);
            }

            public void onAccountChanged(AccountModel account, AccountModel oldAccount) {
                updateMainFragment();
            }
        });

        ViewModels.getAccountManager().getLoadingState().bindDispatched(new DispatchingListener<Boolean>(uiRunner) {
            @Override
            public void onDispatched(Boolean newValue, Boolean oldValue) {
                onLoadingChanged(newValue, oldValue);
            }

            public void onLoadingChanged(Boolean isLoading, Boolean wasLoading) {
                if (progressBar != null) {
                    // The progress bar is shown while the account manager reports loading and
                    // removed from the layout (GONE) when loading ends.
                    if (isLoading) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        ViewModels.getConnectivity().getConnectionState().bindDispatched(new DispatchingListener<Boolean>(uiRunner) {
            @Override
            public void onDispatched(Boolean newValue, Boolean oldValue) {
                onConnectionChanged(newValue, oldValue);
            }

            public void onConnectionChanged(Boolean isConnected, Boolean wasConnected) {
                // Only a change to disconnected has an effect, and it closes the picker. Getting
                // the connection back does nothing.
                if (!isConnected)
                {
                    quitOffline();
                }
            }
        });
    }

    private void quitOffline()
    {
        // Shows a long toast and finishes. It is reached both from doCreate when the app starts
        // offline and from the connectivity listener when the connection drops later.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mdx_quit_offline_message), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setContentView(R.layout.data_picker_activity);
        progressBar = findViewById(R.id.progressBar);
        coordinatorLayout = findViewById(R.id.mainLayout);
        Boolean state = ViewModels.getConnectivity().getConnectionState().getValue();
        // Connectivity is checked before any view model or view is set up. When offline, the
        // activity finishes with none of its fields or observers initialised.
        if (!state)
        {
            quitOffline();
        } else {

            Intent intent = this.getIntent();
            // An intent with a data URI is handled as a save: an UploadFileViewModel is built from
            // it and registered under UploadViewModel. Any other intent becomes a share-link
            // attach registered under ShareViewModel. Registration lets the fragments fetch the
            // same instance through ViewModels.
            if (intent.getData() != null) {
                saveSource = new UploadFileViewModel(intent);
                ViewModels.registerViewModel(UploadViewModel.class, saveSource);
            } else {
                attachSource = new ShareLinkViewModel(getIntent());
                ViewModels.registerViewModel(ShareViewModel.class, attachSource);
            }


            actionButton = (Button) findViewById(R.id.actionButton);
            titleText = findViewById(R.id.dialog_titlebar_text);

            ImageButton b = (ImageButton) findViewById(R.id.dialog_titlebar_close_button);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The title-bar close button ends the picker with RESULT_CANCELED, the same
                    // path used when the account changes.
                    cancelAndClose();
                }
            });

            // Observers are bound only after actionButton and titleText are found, because account
            // callbacks reach showSaveAction or showAttachAction, which use both views.
            observeSessionState();
        }

    }

    @Override
    protected void doDestroy() {
        // The dispatcher is disposed first so that no queued callback touches the activity while
        // it is torn down. The upload view model is unregistered only when this activity created
        // one.
        uiRunner.dispose();
        ViewModels.unregisterViewModel(ShareViewModel.class);
        if (saveSource != null) {
            ViewModels.unregisterViewModel(UploadViewModel.class);
        }
        super.doDestroy();
    }

    @Override
    protected void doPause() {
        mainHelper.pause();
        super.doPause();
    }

    @Override
    protected boolean doActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret;
        // mainHelper gets the first chance at every result. Only results it does not consume go to
        // the superclass.
        if (mainHelper.handleActivityResult(requestCode, resultCode, data)) {
            ret = true;
        } else {
            ret = super.doActivityResult(requestCode, resultCode, data);
        }
        return ret;
    }

    @Override
    protected void doResume() {
        super.doResume();
        mainHelper.resume();
        // backEnabled is a one-shot flag: it is cleared here. If editing is enabled, resume
        // returns early and skips the fragment update. Otherwise the account list is opened again.
        if (backEnabled) {
            backEnabled = false;
            if (isEditingEnabled()) {
                return;
            }
            ViewModels.getAccountManager().navigateToAccountList();
        }
        // The main fragment is refreshed on resume only while read-storage permission is held.
        if (hasReadStoragePermission()) {
            updateMainFragment();
        }
    }

    private void cancelAndClose() {
        // The cancelled result carries a new Intent built from the launching one, so the caller
        // gets back the extras it sent.
        setResult(Activity.RESULT_CANCELED, new Intent(getIntent()));
        finish();
    }


    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    // The current fragment gets the first chance to consume back navigation.
    private boolean handleBackNavigation() {
        FragmentManager fm = getFragmentManager();
        Fragment frag = fm.findFragmentByTag("MAIN_VIEW_FRAG");
        boolean innerBackHadStack =  false;
        // A Checkable fragment that is currently checked counts as having consumed back, and
        // nothing else happens. An UploadTreeViewFragment steps back in its folder stack and
        // reports whether it could. For any other fragment, or none, the activity finishes. The
        // method returns true in every case.
        if (frag instanceof Checkable && ((Checkable) frag).isChecked()) {
            innerBackHadStack = true;
        }  else if (frag instanceof UploadTreeViewFragment) {
           innerBackHadStack = ((UploadTreeViewFragment) frag).handleBackNavigation();

        }
        if (!innerBackHadStack) {
            finish();
        }
        return true;
    }


    /**
     * Does nothing while stopped. With accountId "A", an account "B" or a null account logs an
     * error and cancels. With no recorded id and no account, any MAIN_VIEW_FRAG is removed. With
     * no recorded id and an account, the id is stored and the fragment is installed. Later calls
     * for that same account leave the fragment as it is.
     */
    private void updateMainFragment() {

        if (!stopped)
        {
            AccountModel ac = ViewModels.getAccountManager().getAccountProperty().getValue();
            if (accountId != null && (ac == null || !ac.getId3().equals(accountId))) {
                Log2.errorWithThrowable("DataPickerActivity", new Exception("User changed while in the background..."));
                cancelAndClose();
            } else if (ac == null) {
                FragmentManager fm = getFragmentManager();
                Fragment currentLevel = fm.findFragmentByTag("MAIN_VIEW_FRAG");
                if (currentLevel != null) {
                    fm.beginTransaction().remove(currentLevel).commit();
                }
            } else {
                if (accountId == null) {
                    accountId = ac.getId3();
                    FragmentManager fm = getFragmentManager();
                    // TRANSIT_NONE installs the fragment without a transition animation.
                    FragmentTransaction transaction = fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);
                    if (attachSource != null) {
                        Fragment f = AttachFolderFragment.newInstance();
                        transaction.replace(R.id.SplitView_MasterContainer, f, "MAIN_VIEW_FRAG").commit();
                        showAttachAction();
                    } else {
                        // Passing true starts the fragment in limited mode. It then hides its own
                        // title bar and select button and copies each current folder into the
                        // registered UploadViewModel's selected folder, the folder that the Save
                        // button here uploads.
                        transaction.replace(R.id.SplitView_MasterContainer, UploadTreeViewFragment.newInstance(true), "MAIN_VIEW_FRAG").commit();
                        showSaveAction();
                    }
                }

            }
        }
    }

    /**
     * Requires saveSource to be set, which holds only for intents with data. The button label and
     * title become Save. Enabled state follows getCanUpload through a uiRunner-dispatched listener
     * and is seeded from its current value, because the listener fires only on later changes.
     */
    private void showSaveAction()
    {
        actionButton.setText(R.string.strSave);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSource.upload();
            }
        });
        saveSource.getCanUpload().addListener(uiRunner, new ValueListener<Boolean>() {
            @Override
            public void onChanged(Boolean newValue, Boolean oldValue) {
                setActionEnabled(newValue);
            }
        });
        setActionEnabled(saveSource.getCanUpload().getValue().booleanValue());
        setTitleText(getString(R.string.strSave));
    }


    private void setTitleText(String text) {
        this.titleText.setText(text);
    }


    private void setActionEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
        // A disabled action is dimmed to 40% opacity, and an enabled one is fully opaque.
        float opacityValue = enabled ? 1.0F : 0.4F;
        actionButton.setAlpha(opacityValue);
    }

    /**
     * The attach counterpart of showSaveAction: the button calls share on attachSource, and its
     * enabled state follows getShareEnabled, seeded from the current value.
     */
    private void showAttachAction()
    {
        actionButton.setText(R.string.strAttach);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachSource.share();
            }
        });
        attachSource.getShareEnabled().addListener(uiRunner, new ValueListener<Boolean>() {
            @Override
            public void onChanged(Boolean newValue, Boolean oldValue) {
                actionButton.setEnabled(newValue.booleanValue());
                setActionEnabled(newValue);
            }
        });
        setActionEnabled(attachSource.getShareEnabled().getValue().booleanValue());
        setTitleText(getString(R.string.strAttach));
    }

}
