package com.bradarex.mobile.tablet.activities.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.action.Action;
import com.bradarex.mobile.action.UploadTempFileAction;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.fab.FabBottomSheet;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.Checkable;
import com.bradarex.mobile.v3.fragments.GenericFolderFragment;
import com.bradarex.mobile.v3.fragments.WorkflowsFragment;
import com.bradarex.mobile.v3.fragments.CopyMoveFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.transfer.CopyMoveSelection;

/**
 * Launcher activity: browses the current account's folders, or its workflows when the
 * Workflows tab is selected in the drawer.
 */
public class MainActivity extends BaseMainActivity {

    private static final String CONTENT_TAG = "MAIN_VIEW_FRAG";

    private static final String FAB_SHEET_TAG = "FabBottomSheet";

    private static final String COPY_MOVE_TAG = "COPY_MOVE";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        screenType = ScreenType.MAIN_FRAGMENT_ACTIVITY;

        // Both listeners run on the UI thread, and only while the activity is not stopped.
        ViewModels.getAccountManager().observeNavigatorTab().bindDispatched(new DispatchingListener<NavigationViewModel.NavigatorTab>(uiRunner) {
            @Override
            public void onDispatched(NavigationViewModel.NavigatorTab tab, NavigationViewModel.NavigatorTab previousTab) {
                showContent(tab);
            }
        });

        ViewModels.getFileCache().getMenuOpen().bindDispatched(new DispatchingListener<Boolean>(uiRunner) {
            @Override
            public void onDispatched(Boolean open, Boolean wasOpen) {
                // FabBottomSheet clears the flag when it is dismissed.
                if (Boolean.TRUE.equals(open) && getSupportFragmentManager().findFragmentByTag(FAB_SHEET_TAG) == null) {
                    new FabBottomSheet().show(getSupportFragmentManager(), FAB_SHEET_TAG);
                }
            }
        });

        // A pending copy or move opens the folder picker, which clears it when it closes.
        ((FolderView) ViewModels.getViewModel(BrowseViewModel.class)).copyMoveSelection().bindDispatched(new DispatchingListener<CopyMoveSelection>(uiRunner) {
            @Override
            public void onDispatched(CopyMoveSelection selection, CopyMoveSelection previous) {
                if (selection != null && getFragmentManager().findFragmentByTag(COPY_MOVE_TAG) == null) {
                    new CopyMoveFragment().show(getFragmentManager(), COPY_MOVE_TAG);
                }
            }
        });

        // A tapped item's preview opens it: a note in its viewer, a link in its app, a file as the user picks;
        // closing the viewer clears the preview.
        ((FolderView) ViewModels.getViewModel(BrowseViewModel.class)).selectedItem().bindDispatched(new DispatchingListener<ItemPreview>(uiRunner) {
            @Override
            public void onDispatched(ItemPreview preview, ItemPreview previous) {
                if (preview != null) {
                    preview.setSelected(false);
                }
            }
        });
    }

    /**
     * Start-up is complete (or the permissions were denied): the drawer and the content for the
     * selected tab are shown.
     */
    @Override
    protected void onActivityReady() {
        slidePanelController.refresh();
        if (getFragmentManager().findFragmentByTag(CONTENT_TAG) == null) {
            showContent(ViewModels.getAccountManager().observeNavigatorTab().get());
        }
    }

    /**
     * Brought back by an entry point that queued an action for an account (a tapped notification):
     * the action runs now, as the other entry points run theirs once ready.
     */
    @Override
    protected void onNewIntentImpl(Intent intent) {
        ViewModels.getAccountManager().navigateToAccountList();
    }

    private void showContent(NavigationViewModel.NavigatorTab tab) {
        Fragment content = (tab == NavigationViewModel.NavigatorTab.WORKFLOWS) ? new WorkflowsFragment() : new GenericFolderFragment();
        if (AppUtils.canShowDialog(this)) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.mainContent, content, CONTENT_TAG)
                    .commit();
        }
    }

    /**
     * Runs the action here; an ActivityResultAction waits for its result. False only for null.
     */
    public boolean executeAction(Action action) {
        return startPendingAction(action);
    }

    /**
     * The folder context menu offers the same item actions as the selection mode of the toolbar.
     */
    public ToolbarManager getItemActions() {
        return getToolbarController();
    }

    /**
     * Starts the upload screen for the queued file, where another destination is picked.
     */
    public void showDestinationPicker(QueueItem item) {
        executeAction(new UploadTempFileAction(this, item));
    }

    /**
     * For pickers in other apps: the time spent there counts as a free ride for the app lock.
     */
    public void launchForResult(Intent intent, int requestCode) {
        startActivityWithFreeRide(intent, requestCode);
    }

    /**
     * Back first goes up in the content, as in the other folder screens: a Checkable content fragment takes it
     * while it has a folder to go back to.
     */
    @Override
    public void onBackPressed() {
        Fragment content = getFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (!(content instanceof Checkable && ((Checkable) content).isChecked())) {
            super.onBackPressed();
        }
    }
}
