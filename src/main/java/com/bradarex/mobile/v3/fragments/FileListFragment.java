/*
 * Base for dialogs that browse a NavigationView's folders in a RecyclerView. updateView does one
 * of two things. If there is a current item, it renders that item's children, sorted and passed
 * through the subclass's filterItems. If there is none, it marks the model busy and calls
 * loadItems, whose loadFolders and loadInitialFolder hooks are empty here for subclasses to fill.
 * The busy flag drives the progress layout when the dialog starts and, once observeLoading has
 * been called, on each change. viewModel and the view fields are never assigned in this class;
 * subclasses must set them before these methods run.
 */
package com.bradarex.mobile.v3.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.v3.adapters.DisableOverlayAdapter;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;

import java.util.ArrayList;

public abstract class FileListFragment extends BladeDialogFragment {

    protected NavigationView viewModel;

    protected RecyclerView recyclerView;
    protected ImageButton upButton;
    protected Button actionButton;
    protected TextView titleView;
    protected LinearLayout progressLayout;

    protected ItemCollection itemCollection;

    public FileListFragment() {
        super();
    }

    protected abstract void reloadData();

    /**
     * Starts loading the list. The subclasses name this hook in several ways; each is called.
     */
    protected void loadItems() {
        loadFolders();
        loadInitialFolder();
    }

    protected void loadFolders() {}

    protected void loadInitialFolder() {}

    /** Called after the list shows the current folder's items. */
    protected void onListRefreshed() {}

    protected abstract ItemViewModel[] filterItems(ItemViewModel[] items);


    protected void updateView() {
        // Nothing is rendered when AppUtils reports that the activity cannot show a dialog, so a
        // call after the activity is gone leaves the list as it was.
        if (AppUtils.canShowDialog(getActivity())) {
            //load folder files/subfolders into the UI list.
            if (!this.viewModel.currentItem().isNull()) {

                itemCollection = (this.viewModel.currentItem().getValue()).getCollection().getValue();
                // A folder with no loaded collection is shown as empty, using a group built from
                // an empty list in the folder's own context, so the adapter is still replaced.
                if(itemCollection == null) {
                    itemCollection = new ItemGroup.Builder<>(
                            this.viewModel.currentItem().getValue().getContext()
                    ).buildFromList(new ArrayList<ItemViewModel>());
                }

                boolean isTopLevel = this.viewModel.currentItem().getValue().isTopLevel();

                // Top-level items are ordered with TOP_LEVEL; any other folder is sorted by name
                // with NAME_UP.
                ItemViewModel[] items = itemCollection.getSorted(isTopLevel ? ItemCollection.SortType.TOP_LEVEL : ItemCollection.SortType.NAME_UP);

                DisableOverlayAdapter adapter = new DisableOverlayAdapter(viewModel, this, filterItems(items));

                recyclerView.setAdapter(adapter);

                // The up button is hidden for a folder whose path name is "top" or "root" in any
                // letter case, and shown for every other folder.
                if (!viewModel.currentItem().isNull() && (this.viewModel.currentItem().getValue().getPathName().equalsIgnoreCase("top")
                        || this.viewModel.currentItem().getValue().getPathName().equalsIgnoreCase("root"))) {
                    upButton.setVisibility(View.GONE);
                } else {
                    upButton.setVisibility(View.VISIBLE);
                }

                //show the folder title
                if (!viewModel.currentItem().isNull()) {
                    titleView.setText(this.viewModel.currentItem().getValue().getDisplayName());
                }
                onListRefreshed();

            } else {
                // With no current item, busy is set to true before loading starts, so the progress
                // layout can show while loadItems runs.
                viewModel.isBusy().setValue(true);
                loadItems();
            }
        }
    }

    @Override
    public void onStart3() {
        super.onStart3();

        // progressLayout may be null, since only subclasses assign it; when it is present, its
        // visibility is set from the busy value at start.
        if(progressLayout != null) {
            progressLayout.setVisibility(viewModel.isBusy().getValue() ? View.VISIBLE : View.GONE);
        }
    }

    protected void observeLoading() {
        // viewModel must be assigned before this is called. The listener is bound to
        // lifecycleHelper, which is both the observer owner and the dispatcher.
        viewModel.isBusy().observe(lifecycleHelper, new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean oldValue, Boolean newValue) {
                applyProgress(oldValue, newValue);
            }

            public void applyProgress(Boolean oldValue, Boolean newValue) {
                if(progressLayout != null) {
                    if(oldValue) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }  else {
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


}
