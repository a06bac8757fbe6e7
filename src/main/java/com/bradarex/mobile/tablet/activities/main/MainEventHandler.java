/*
 * Reacts to event-bus messages on the main thread by opening dialogs. A file message opens an
 * edit-or-discard dialog for its file, and an item-holder message opens a rename dialog for its
 * holder. A view-change message opens a file info dialog for the item held by the item-details
 * presenter. It also overrides the add-account action factory to return a session refresh action.
 */
package com.bradarex.mobile.tablet.activities.main;

import android.app.Activity;

import com.bradarex.mobile.action.ActivityResultAction;
import com.bradarex.mobile.action.SessionRefreshAction;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mobile.v3.fragments.EditOrDiscardFileFragment;
import com.bradarex.mobile.v3.fragments.FileInfoFragment;
import com.bradarex.mobile.v3.fragments.RenameFileDialog;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.BaseViewModel;
import com.bradarex.mvvm.account.FileMessage;
import com.bradarex.mvvm.account.ItemHolderMessage;
import com.bradarex.mvvm.account.ViewChangeMessage;
import com.bradarex.mvvm.item.LocalItem;
import com.bradarex.mvvm.viewmodel.ItemDetailsPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainEventHandler extends MainCallbackHandler {

    public MainEventHandler(SFEntryPointActivity activity) {
        super(activity);
    }

    @Override
    protected ActivityResultAction createAddAccountAction(Activity activity, BaseViewModel viewModel) {
        // A new SessionRefreshAction is built on each call from the given activity and view model.
        return new SessionRefreshAction(activity, viewModel);
    }

    /**
     * ThreadMode.MAIN delivers the message on the main thread, so the dialog can be shown
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileMessage msg) {

        showDialog(EditOrDiscardFileFragment.newInstance(msg.getFile()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemHolderMessage msg) {
        showDialog(RenameFileDialog.newInstance(msg.holder));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ViewChangeMessage msg) {
        // The presenter is looked up by class at event time, not cached, so the item shown is
        // whatever it holds when the message arrives.
        ItemDetailsPresenter itemViewModel = (ItemDetailsPresenter) ViewModels.getViewModel(ItemDetailsPresenter.class);

        // With no presenter registered, the message is ignored and no dialog appears.
        if (itemViewModel == null) return;
        // Any item that is not a LocalItem raises a RuntimeException, so the cast below only runs
        // on local items.
        if (itemViewModel != null && !(itemViewModel.getItem() instanceof LocalItem)) {
            throw new RuntimeException("Cant show SF details for WorxEdit");
        }
        showDialog(new FileInfoFragment((LocalItem) itemViewModel.getItem()));

    }
}
