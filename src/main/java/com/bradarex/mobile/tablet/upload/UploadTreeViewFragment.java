/*
 * Lets the user browse folders through the shared navigator view model and pick an upload target.
 * In normal mode it shows a title bar and Select button, and Select hands the current folder to
 * the hosting SFGenericUploadToActivity, then dismisses. In limited mode both are hidden, and each
 * current-folder change is copied into the registered UploadViewModel. While the fragment is
 * started, a connectivity broadcast receiver asks for a reconnect when the app reports being
 * offline. loadInitialFolder seeds the navigator from the mode's source, then the browse view
 * model, then the recent-folder store, and otherwise the root list.
 */
package com.bradarex.mobile.tablet.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvaro.common.async.callback.RetryCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.f.b_2;
import com.pelvaro.sharefile.api.f.m;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mobile.tablet.activities.SFGenericUploadToActivity;
import com.bradarex.mobile.v3.fragments.FileListFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.recentfolder.RecentFolderStore;
import com.bradarex.mvvm.recentfolder.RecentFolderStoreImpl;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.upload.viewmodel.UploadViewModel;

import java.net.URI;
import java.util.ArrayList;

public class UploadTreeViewFragment extends FileListFragment {
    protected RelativeLayout rootLayout;
    /**
     * Filled in createView; it holds the select button.
     */
    protected ArrayList<View> controlViews;

    /**
     * Read from the fragment arguments in initialize. It controls which views are shown, where
     * folder changes go and whether the connectivity receiver is used.
     */
    private boolean limitedMode = false;

    /**
     * Created lazily on the first registration and reused afterwards. It stays non-null after
     * unregistering.
     */
    private BroadcastReceiver connectivityListener = null;

    private void registerConnectivityReceiver() {
        if (connectivityListener == null) {
            connectivityListener = createConnectivityReceiver();
        }
        // A failed registration is logged and swallowed, so the fragment keeps working without the
        // receiver.
        try {
            getActivity().registerReceiver(connectivityListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {
            Log2.errorWithThrowable("UploadTreeViewFragment", ex);
        }

    }

    private void unregisterConnectivityReceiver() {
        // Only a receiver that was created is unregistered. Android throws
        // IllegalArgumentException for one that is not registered, and that is logged here instead
        // of crashing.
        if (connectivityListener != null) {
            try {
                getActivity().unregisterReceiver(connectivityListener);
            } catch (Exception ex) {
                Log2.errorWithThrowable("UploadTreeViewFragment", ex);
            }
        }
    }

    public BroadcastReceiver createConnectivityReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                // On each connectivity broadcast it reads the app's own connection state rather
                // than the broadcast contents. It calls reconnect on ServiceLocator2 with the host
                // activity only when that state is false.
                Boolean conState = ViewModels.getConnectivity().getConnectionState().getValue();

                if (!conState) {
                    ServiceLocator2.getInstance().reconnect(getActivity(), true);
                }
            }
        };
        return receiver;
    }

    @Override
    public void onStopDialog() {
        // In limited mode the receiver is dropped here; onStart3 registers it again.
        if (limitedMode) {
            unregisterConnectivityReceiver();
        }
        super.onStopDialog();
    }



    private void setupTitleBar() {
        TextView tv = (TextView) rootLayout.findViewById(R.id.dialog_titlebar_text);
        tv.setText(R.string.strSelectAFolder);

        // The close button is made invisible in limited mode but keeps its layout space. Its click
        // runs reloadData, which in this class dismisses the fragment.
        ImageButton b = (ImageButton) rootLayout.findViewById(R.id.dialog_titlebar_close_button);
        if (b != null) {
            if (limitedMode) {
                b.setVisibility(View.INVISIBLE);
            }
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reloadData();
                }
            });
        }

        // The up button comes from a different view id in each mode, because limited mode hides
        // the title bar that holds the normal back button.
        if (limitedMode)
        {
            upButton = (ImageButton) rootLayout.findViewById(R.id.limitedTreeBack);
        } else {
            upButton = (ImageButton) rootLayout.findViewById(R.id.dialog_titlebar_back_button);
        }
        if (upButton != null) {
            upButton.setVisibility(View.VISIBLE);

            upButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handleBackNavigation();
                }
            });

            // A long press jumps straight to the root list. navigatorCallback clears the busy flag
            // when that finishes.
            upButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    viewModel.navigateToRootList(navigatorCallback);
                    return true;
                }
            });
        }
    }


    @Override
    public void initialize(Bundle args)
    {
        super.initialize(args);
        final Bundle bundle = getArguments();
        // Missing arguments leave limited mode off.
        limitedMode = bundle != null && bundle.getBoolean("limitedMode", false);

        // The navigator comes from the shared services. Plain errors go to showError as a
        // snackbar. Errors carrying a URI and a retry callback go to the host's
        // handleApiException, so the host must be an SFEntryPointActivity.
        this.viewModel = ViewModels.getServices().getNavigator();
        viewModel.setErrorHandler(new NavigationView.ErrorHandler() {
            @Override
            public void onError(Exception error) {
                UploadTreeViewFragment.this.showError(error);
            }

            @Override
            public void onError(Exception error, URI uri, RetryCallback errorHttpResponse) {
                ((SFEntryPointActivity) getActivity()).handleApiException(error, uri, errorHttpResponse);
            }
        });
        observeLoading();
    }

    @Override
    protected void observeLoading() {
        super.observeLoading();
        // Dispatched through lifecycleHelper. Each change refreshes the view and enables Select
        // only for a selectable folder, dimming it to 0.4 otherwise. In limited mode the folder is
        // also written to the UploadViewModel when one is registered, which is the folder
        // DataPickerActivity's Save uploads.
        viewModel.currentItem().bindDispatched(new DispatchingListener<FolderItem>(lifecycleHelper) {
            @Override
            public void onDispatched(FolderItem newValue, FolderItem oldValue) {
                onFolderChanged(newValue, oldValue);
            }

            public void onFolderChanged(FolderItem newValue, FolderItem oldValue) {
                updateView();
                actionButton.setEnabled(newValue.isSelectable());
                actionButton.setAlpha(newValue.isSelectable() ? 1f : 0.4f);

                if (limitedMode) {
                    UploadViewModel uvm = ViewModels.getViewModel(UploadViewModel.class);
                    if (uvm != null) {
                        uvm.getSelectedFolder().setValue(newValue);
                    }
                }
            }
        });

    }



    @Override
    protected ItemViewModel[] filterItems(ItemViewModel[] items) {
        return items;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // lifecycleHelper is resumed before anything else so that dispatched listeners can run.
        // With no account, an empty LinearLayout is returned and none of the views are set up;
        // onStart3 then closes the host activity.
        lifecycleHelper.resume();
        AccountModel value = ViewModels.getAccountManager().getAccountProperty().getValue();
        if (value == null){
            return new LinearLayout(getActivity());
        }
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.upload_tree_view, container, false);
        setupTitleBar();
        controlViews = new ArrayList<>();

        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.UploadTo_FolderListView01);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        actionButton =(Button) rootLayout.findViewById(R.id.UploadTreeView_SelectFolderButton);
        actionButton.setOnClickListener(new SelectClickListener());
        // Limited mode hides Select and the title bar, leaving the host activity to provide the
        // action button.
        if (limitedMode) {
            actionButton.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.titlebar).setVisibility(View.GONE);
        }
        controlViews.add(actionButton);
        // initialize must have run before this, since it sets viewModel.
        if (viewModel == null) {
            throw new RuntimeException(String.format("{0}: onCreateView- uploadnavigatorViewModel is null", "UploadTreeViewFragment"));
        }

        progressLayout = (LinearLayout) rootLayout.findViewById(R.id.UploadTreeView_throbber);
        titleView = (TextView) rootLayout.findViewById(R.id.currentFolderTextView);

        return rootLayout;
    }

    /**
     * The flag travels in the fragment arguments, which Android keeps when it recreates the
     * fragment, and initialize reads it back from there.
     */
    public static UploadTreeViewFragment newInstance(boolean limitedMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("limitedMode", limitedMode);
        UploadTreeViewFragment fragment = new UploadTreeViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    private class SelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onSelectFolderClicked(v);
        }
    }

    /**
     * Does nothing when detached from an activity. The host is cast to SFGenericUploadToActivity,
     * so this path is only for normal mode. With no current folder, a snackbar asks the user to
     * pick one.
     */
    public void onSelectFolderClicked(View view)
    {
        Activity hostingActivity = getActivity();
        if (hostingActivity != null) {
            FolderItem folder = viewModel.currentItem().getValue();
            if (folder != null) {
                SFGenericUploadToActivity activity = (SFGenericUploadToActivity) hostingActivity;
                activity.setModel(folder);
                dismiss();
            } else {
                AppUtils.showSnackbar(actionButton, getString(R.string.strPlsSelFolderFirst), Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void reloadData()
    {
        dismiss();
    }

    @Override
    protected void loadInitialFolder() {
        FolderItem i;
        if (limitedMode) {
            UploadViewModel uvm = ViewModels.getViewModel(UploadViewModel.class);
            i = uvm.getSelectedFolder().getValue();
        }  else {
            SFGenericUploadToActivity activity = (SFGenericUploadToActivity) getActivity();
            i = activity.getModel();
        }
        if (i == null) {
            FolderView tstBrowse = ViewModels.getViewModel(BrowseViewModel.class);
            if (tstBrowse != null) {
                if (!tstBrowse.getCurrentItemProperty().isNull()) {
                    i = tstBrowse.getCurrentItemProperty().getValue();
                }
            }
        }
        if (i != null) {
            i = i.copy();
            viewModel.getFolderStack().getValue().add(i);
            viewModel.currentItem().setValue(i);
            viewModel.isBusy().setValue(false);
        } else {
            AccountModel ac = ViewModels.getAccountManager().getAccountProperty().getValue();
            RecentFolderStore recentFolderStore = RecentFolderStoreImpl.getInstance(ac);
            if (recentFolderStore.hasRecentFolder()) {
                // Only success is handled here. The fetched folder is pushed and made current, as
                // in the branch above, but without a copy.
                recentFolderStore.fetchRecentFolder(new ResultCallback<FolderItem>() {
                    @Override
                    public void onSuccess(FolderItem folderItem) {
                        viewModel.isBusy().setValue(false);
                        viewModel.getFolderStack().getValue().add(folderItem);
                        viewModel.currentItem().setValue(folderItem);
                    }
                }, 0);
            } else {
                viewModel.navigateToRootList(navigatorCallback);
            }
        }

    }


    /**
     * Used for root-list navigation. Success and error both just clear the busy flag, so errors
     * reach the user only through the navigator's error handler.
     */
    private final ResultCallback<FolderItem> navigatorCallback = new ResultCallback<FolderItem>() {
        @Override
        public void onSuccess(FolderItem folderItem) {
            viewModel.isBusy().setValue(false);
        }

        @Override
        public void onError(int ud, String msg, Exception error) {
            viewModel.isBusy().setValue(false);
        }
    };

    @Override
    public void onStart3()
    {
        super.onStart3();
        // Without an account it shows a snackbar with no anchor view, logs the problem and closes
        // the host activity. Otherwise limited mode registers the receiver that onStopDialog
        // removes, and the view is refreshed.
        if (ViewModels.getAccountManager().getAccountProperty().isNull())
        {
            AppUtils.showSnackbar((View) null, getString(R.string.strPleaseLoginToAnAccountAndRetryWithPeriod), Snackbar.LENGTH_SHORT);
            Exception exam = new Exception("Account should not be  null.");
            Log2.errorWithThrowable("UploadTreeViewFragment", exam);
            getActivity().finish();
        } else {
            if (limitedMode) {
                registerConnectivityReceiver();
            }
            updateView();
        }
    }

    public boolean handleBackNavigation() {
        // Returns the navigator's answer, and DataPickerActivity finishes when it is false.
        return viewModel.navigateBack();
    }

    public void showError(Exception error) {
        // Shows nothing when AppUtils.canShowDialog rejects the activity. Errors of type m take
        // their text from b_2.a, given the unknown-error string. Other errors use their localized
        // message, anchored on the select button.
        if (AppUtils.canShowDialog(getActivity())) {
            String msg;
            if (error instanceof m) {
                msg = b_2.a(error, getString(R.string.strUnknownErrorWithPeriod));
            } else {
                msg = error.getLocalizedMessage();
            }
            AppUtils.showSnackbar(actionButton, msg, Snackbar.LENGTH_SHORT);
        }
    }
}
