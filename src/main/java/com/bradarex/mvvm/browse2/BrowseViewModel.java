/*
 * Drives a folder-browsing screen. It holds observable state for the current folder, search query,
 * selection, preview, pending copy or move, view type and sort, and the listeners registered in
 * the instance initializer keep these in step. Navigation methods clear preview, selection and
 * transfer, update the folder stack from AbstractFolderNavigator, and set currentFolder, which
 * fires folderListener to re-derive the search query and sort. Loads go through ServiceLocator2's
 * item loader, whose callbacks reset the loading or busy flag on success and on error. Deletes end
 * by invalidating cached folder contents through navigateToFolderItem. Opening a downloaded item
 * loads its parent folder, and FolderLoadCallback then clicks the matching child.
 */
package com.bradarex.mvvm.browse2;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ArrayListener;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.l.c_2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ShowProgressMessage;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.dashboard.DashboardClickTracker;
import com.bradarex.mvvm.dashboard.DashboardObserver;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.ItemViewModelCollection;
import com.bradarex.mvvm.itemviewmodel2.ItemViewModelList;
import com.bradarex.mvvm.itemviewmodel2.SymbolicLinkItemViewModel;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
import com.bradarex.mvvm.search.SearchItem;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.links.SymbolicLinkItem;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.transfer.CopyMoveManager;
import com.bradarex.mvvm.transfer.CopyMoveSelection;
import com.bradarex.resources.Resources2;
import com.bradarex.common.ShareFileUtils;

import java.util.List;
import java.util.ListIterator;

/**
 * Inherits currentFolder, folderStack, loading, listener and pageSize from AbstractFolderNavigator
 * and exposes its own observables through the FolderView accessors below.
 */
public class BrowseViewModel extends AbstractFolderNavigator implements FolderView {
    /**
     * Holds the term of the current search folder, or null; updateSearchQuery and loadFolder set
     * it, and refresh and the transfer and preview listeners clear it.
     */
    public final MutableValue<String> searchQuery = new MutableValue<>();
    /**
     * Items the user has picked; selectionListener copies each membership change into the item's
     * checked flag.
     */
    public final ItemViewModelCollection selection = new ItemViewModelList();


    public MutableValue<ItemPreview> preview = new MutableValue<ItemPreview>(null);

    /**
     * Starts as single selection; openItem switches it to multi, and selectionListener switches
     * back when a removal leaves the selection empty.
     */
    public MutableValue<SelectionMode> selectionMode = new MutableValue<SelectionMode>(SelectionMode.SINGLE_SELECTION);

    public MutableValue<ViewType> viewType = new MutableValue<ViewType> (ViewType.GRID_VIEW);

    /**
     * A copy or move waiting for a target, set by copyOrMoveItems; navigation and every folder
     * change set it back to null.
     */
    public MutableValue<CopyMoveSelection> pendingTransfer = new MutableValue<CopyMoveSelection>(null);

    /**
     * Exposed through hasAccount(); dashboardListener reacts to its changes.
     */
    public MutableValue<FolderItem> currentFolderState = new MutableValue<FolderItem>(null);

    /**
     * Sort remembered across a visit to the favorites folder (see updateSort); the initializer
     * overwrites this NAME_UP default with the current sort value.
     */
    private ItemCollection.SortType sortOrder2 = ItemCollection.SortType.NAME_UP;

    /**
     * Exposed only through getChildren().
     */
    private MutableValue<List<? extends ItemViewModel>> itemsState = new MutableValue<List<? extends ItemViewModel>>(null);

    private final ValueListener<FolderItem> folderListener = new ValueListener<FolderItem>() {
        @Override
        public void onChanged(FolderItem oldValue, FolderItem newValue) {
            // Preview and selection survive only when both folders are non-null and have equal
            // getId2() values, as when the same folder is reloaded; any other change, including to
            // or from null, clears them.
            if (oldValue == null || newValue == null || !oldValue.getId2().equals(newValue.getId2())) {
                preview.set(null);
                selection.clear();
            }
            // Search query and sort are re-derived on every change, including a reload of the same
            // folder.
            updateSearchQuery();
            updateSort(oldValue, newValue);
            // A pending copy or move never outlives a folder change.
            pendingTransfer.set(null);
        }
    };

    private final ValueListener<ItemCollection.SortType> sortListener = new ValueListener<ItemCollection.SortType>() {
        @Override
        public void onChanged(ItemCollection.SortType newSort, ItemCollection.SortType oldSort) {
            // The selected account is read anew on each change; with no account, nothing is saved.
            final AccountModel account = ViewModels.getAccountManager().getSelectedItems().reset();
            // NO_SORT, which updateSort sets, is never written, so the stored choice keeps the
            // last real sort. The value stored is the listener's first argument.
            if (account != null && newSort != ItemCollection.SortType.NO_SORT) {
                // Settings are grouped per account; for an account whose getId3() is "42" the
                // group is "AccountSettings_42", and the key is "SortOrder".
                String settingsName = "AccountSettings_" + account.getId3();
                ServiceLocator2.getPreferences().saveString(settingsName, "SortOrder", newSort.name());
            }
        }
    };

    private final ValueListener<BrowseViewModel.ViewType> viewTypeListener = new ValueListener<ViewType>() {
        @Override
        public void onChanged(ViewType newType, ViewType oldType) {
            final AccountModel account = ViewModels.getAccountManager().getSelectedItems().reset();
            if (account != null) {
                String settingsName = "AccountSettings_" + account.getId3();
                // Stored under the key "ViewType" in the same per-account group as the sort.
                ServiceLocator2.getPreferences().saveString(settingsName, "ViewType", newType.name());
                // Records in the navigation state whether the new type is LIST_VIEW.
                ServiceLocator2.getNavigationState().record(newType.equals(ViewType.LIST_VIEW));
            }
        }
    };

    private final ValueListener<FolderItem> dashboardListener = new ValueListener<FolderItem>() {
        @Override
        public void onChanged(FolderItem oldValue, FolderItem newValue) {
            // Acts on the listener's first argument, and only when that argument has an account.
            if (oldValue != null && oldValue.getAccount() != null) {
                // Navigates only when the account manager's getOverhang() is false and the
                // folder's account getId3() equals the selected account's, ignoring case.
                if (!ViewModels.getAccountManager().getSelectedItems().getOverhang() && oldValue.getAccount().getId3().equalsIgnoreCase(ViewModels.getAccountManager().getSelectedItems().reset().getId3())) {
                    navigateTo(oldValue);
                }
            }
        }
    };

    private final ValueListener<CopyMoveSelection> transferListener = new ValueListener<CopyMoveSelection>() {
        @Override
        public void onChanged(CopyMoveSelection oldValue, CopyMoveSelection newValue) {
            // Only a change whose first argument is non-null clears the search and preview and
            // logs ui_copy or ui_move; a change whose first argument is null does nothing.
            if (oldValue != null) {
                searchQuery.set(null);
                getPreview().set(null);

                if (oldValue.isCopy()) {
                    trackUiEvent("ui_copy");
                } else {
                    trackUiEvent("ui_move");
                }
            }
        }
    };

    private final ValueListener<ItemPreview> previewListener = new ValueListener<ItemPreview>() {
        @Override
        public void onChanged(ItemPreview oldValue, ItemPreview newValue) {
            // With a non-null first argument, only the search query is cleared; otherwise the
            // selection is cleared and the query is re-derived from the current folder.
            if (oldValue != null) {
                searchQuery.set(null);
            } else {
                selection.clear();
                updateSearchQuery();
            }
        }
    };

    private final ArrayListener<com.bradarex.mvvm.itemviewmodel2.ItemViewModel> selectionListener = new ArrayListener<com.bradarex.mvvm.itemviewmodel2.ItemViewModel>() {
        @Override
        public void onChanged(com.bradarex.mvvm.itemviewmodel2.ItemViewModel[] added, com.bradarex.mvvm.itemviewmodel2.ItemViewModel[] removed) {
            // Either array may be null, and each is handled on its own; items whose getChecked()
            // is null are skipped.
            if (added != null) {
                for (com.bradarex.mvvm.itemviewmodel2.ItemViewModel item : added) {
                    if (item.getChecked() != null) {
                        item.getChecked().set(Boolean.TRUE);
                    }
                }
            }
            if (removed != null) {
                for (com.bradarex.mvvm.itemviewmodel2.ItemViewModel item : removed) {
                    if (item.getChecked() != null) {
                        item.getChecked().set(Boolean.FALSE);
                    }
                }
                // The mode returns to single only on a change that removes items and leaves the
                // selection empty; adding items never changes the mode.
                if (selection.isEmpty()) {
                    selectionMode.set(SelectionMode.SINGLE_SELECTION);
                }
            }
        }
    };


    /**
     * The various states of the view.
     */
    public enum SelectionMode {
        SINGLE_SELECTION,
        MULTI_SELECTION}

    /**
     * The various states for grid and list view.
     */
    public enum ViewType { LIST_VIEW,GRID_VIEW }

    {
        // The instance initializer runs after the field initializers above, so every listener is
        // already assigned when it is registered.
        currentFolder.addListener(folderListener);
        preview.addListener(previewListener);
        selection.addListener(selectionListener);
        pendingTransfer.addListener(transferListener);
        currentFolderState.addListener(dashboardListener);
        // errorState() holds the sort value here: sortListener saves its changes, and updateSort
        // reads and writes it.
        errorState().addListener(sortListener);
        viewType.addListener(viewTypeListener);

        sortOrder2 = errorState().reset();
    }

    /**
     * Subclasses may override this; while it returns false, openItem sends every ItemListing to
     * openDashboardItem.
     */
    protected boolean isDashboardEnabled(){
        return false;
    }

    @Override
    public Observable<String> getSearchQuery() {
        return searchQuery;
    }

    @Override
    public ItemViewModelCollection getPresenter() {
        return selection;
    }

    @Override
    public Settable<FolderItem> currentItem() {
        return currentFolder;
    }

    @Override
    public Settable<ItemPreview> getPreview() {
        return preview;
    }

    @Override
    public Settable<CopyMoveSelection> getPendingTransfer() {
        return pendingTransfer;
    }

    @Override
    public Settable<FolderItem> hasAccount() {
        return currentFolderState;
    }

    @Override
    public Settable<List<? extends ItemViewModel>> getChildren() {
        return itemsState;
    }

    @Override
    public boolean navigateTo(FolderItem folder) {
        // Transient state is cleared and the folder URL recorded before the base class navigates,
        // so folder must be non-null.
        preview.set(null);
        selection.clear();
        pendingTransfer.set(null);
        ServiceLocator2.getNavigationState().record(folder.getUrl().toString());
        return super.navigateTo(folder);
    }

    @Override
    public void setCurrentFolder(FolderItem folder) {
        // The loading flag is cleared first. Only folders that are non-null and not search results
        // are evicted from the folder cache and added to history, and then currentFolder fires
        // folderListener.
        loading.set(false);
        if (folder != null && !(folder instanceof SearchSource)) {
            ServiceLocator2.getFolderCache().remove(folder);
            ServiceLocator2.getFolderHistory().add(folder);
        }
        currentFolder.set(folder);
    }

    /**
     * Handle a click on an item in the folder.
     * @param item The item that was clicked on.
     */
    @Override
    public void onItemClicked(ItemViewModel item) {
        // In single-selection mode the item's type picks the action, tested in this order:
        // ItemListing opens through the dashboard path, FolderItem opens as a folder, and any
        // other itemviewmodel2 item goes to openItem2. In multi-selection mode only openable
        // itemviewmodel2 items toggle their membership, and other items are ignored.
        final SelectionMode mode = selectionMode.reset();
        if (mode == SelectionMode.SINGLE_SELECTION) {
            if (item instanceof ItemListing) {
                openDashboardItem((ItemListing) item);
            } else if (item instanceof FolderItem) {
                openFolderItem((FolderItem) item);
            } else if (item instanceof com.bradarex.mvvm.itemviewmodel2.ItemViewModel) {
                openItem2(item);
            }
        } else if ((mode == SelectionMode.MULTI_SELECTION) && (item instanceof com.bradarex.mvvm.itemviewmodel2.ItemViewModel)) {
            com.bradarex.mvvm.itemviewmodel2.ItemViewModel vm = (com.bradarex.mvvm.itemviewmodel2.ItemViewModel) item;
            if (vm.isOpenable()) {
                if (selection.contains(vm)) {
                    selection.remove(vm);
                } else {
                    selection.add(vm);
                }
            }
        }
    }

    private void openDashboardItem(final ItemListing item) {
        // Reports the click only if a dashboard tracker is registered; the preference write after
        // it needs a selected account.
        DashboardObserver listener = (DashboardObserver) ViewModels.getViewModel(DashboardClickTracker.class);
        if (listener != null) {
            listener.onEvent(DashboardObserver.DashboardScreen.DASHBOARD, DashboardObserver.ClickAction.OPEN_ITEM);
        }
        ShareFileUtils.storePreference(ViewModels.getAccountManager().getSelectedItems().reset().getId3(),
                "ui_dash_click");
        ServiceLocator2.getNavigationState().record(item);

        // Both case groups call openFileItem. Any item type other than these five strings does
        // nothing beyond the tracking above, and a null type throws NullPointerException at the
        // switch.
        switch(item.getItemType()) {
            case "file":
            case "note":
            case "url":
                openFileItem(item);
                break;

            case "folder":
            case "filebox":
                openFileItem(item);
                break;

        }
    }

    /**
     * Busy is set before the load and reset in both callbacks. On error, the history entry for
     * this account and stream id is removed before the error message is posted. A loaded folder is
     * opened itself; other items are opened through their parent.
     */
    private void openFileItem(final ItemListing item ) {
        isBusy().set(true);
        // Passes the selected account, the item URL, its stream id and the source URL converted by
        // c_2.a.
        ServiceLocator2.getItemLoader().loadItemByNames(ViewModels.getAccountManager().getSelectedItems().reset(),
                item.getUrl(),
                item.getStreamId(),
                c_2.a(item.getSourceUrl().reset()),
                new ResultCallback<ItemViewModel>() {
                    @Override
                    public void onSuccess(ItemViewModel result) {
                        // The loaded item is removed from RecentItems before it is opened.
                        RecentItems.getInstance().removeItem(result);
                        isBusy().set(false);
                        if (result instanceof FolderItem) {
                            openFolderItem((FolderItem) result);
                        } else {
                            // Non-folders go to openDownloadedItem, which loads the parent folder
                            // so that FolderLoadCallback can click the matching child.
                            openDownloadedItem(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Exception e) {
                        ServiceLocator2.getFolderHistory().remove(
                                ViewModels.getAccountManager().getSelectedItems().reset().getAccountId(),
                                item.getStreamId());

                        // clearSelection runs goBack(false), which reloads the top of the folder
                        // stack without a progress indicator.
                        clearSelection();
                        ServiceLocator2.getEventBus().post(
                                new ViewButtonMessage(null, ServiceLocator2.getStringResolver().resolve(Resources2.Strings.strDashOpenItemErrorMessage), 0));
                        isBusy().set(false);
                    }
                });
    }

    @Override
    public void openItem(ItemViewModel item) {

        // Routes are tested in order: listings take the dashboard path while isDashboardEnabled()
        // is false, items inside a search folder or with getId2() equal to "box" (ignoring case)
        // are treated as clicks, and only openable itemviewmodel2 items enter or toggle
        // multi-selection.
        if (!isDashboardEnabled() && (item instanceof ItemListing)) {
            ItemListing listing = (ItemListing) item;
            openDashboardItem(listing);
        } else if ((currentFolder.reset() instanceof SearchSource) || item.getId2().equalsIgnoreCase("box")) {
            onItemClicked(item);
        } else if (item instanceof com.bradarex.mvvm.itemviewmodel2.ItemViewModel) {

            com.bradarex.mvvm.itemviewmodel2.ItemViewModel vm = (com.bradarex.mvvm.itemviewmodel2.ItemViewModel) item;

            if (vm.isOpenable()) {
                // On entering multi-selection, preview, transfer and selection are cleared before
                // the mode changes, so the new selection holds just this item.
                if (selectionMode.reset() == SelectionMode.SINGLE_SELECTION) {
                    // Time to clear everything
                    preview.set(null);
                    pendingTransfer.set(null);
                    selection.clear();
                    selectionMode.set(SelectionMode.MULTI_SELECTION);
                    selection.add(vm);
                } else if (selectionMode.reset() == SelectionMode.MULTI_SELECTION) {
                    // Once in multi-selection, opening an item toggles it in or out of the
                    // selection.
                    if (selection.contains(vm)) {
                        selection.remove(vm);
                    } else {
                        selection.add(vm);
                    }

                }
            }
        }
    }

    protected void showItem(ItemViewModel item) {
        // Each preview is built by ItemPreviewFactory from the clicked or loaded item.
        preview.set(ItemPreviewFactory.create(item));
    }

    public void openItem2(ItemViewModel item) {

        if (item instanceof com.bradarex.mvvm.itemviewmodel2.ItemViewModel) {
            com.bradarex.mvvm.itemviewmodel2.ItemViewModel vm = (com.bradarex.mvvm.itemviewmodel2.ItemViewModel) item;

            // Opening an item that is already selected deselects it and closes the preview;
            // otherwise it becomes the only selected item.
            if (selection.contains(vm)) {
                selection.remove(vm);
                preview.set(null);
                return;
            }

            selection.clear();
            selection.add(vm);
        }

        // A SearchItem is reloaded by account, URL and parent id before it is previewed; the
        // loading flag is cleared on both outcomes, and errors reach listener only if one is set.
        if (item instanceof SearchItem) {
            loading.set(true);
            ServiceLocator2.getItemLoader().loadItemByName(item.getAccount(), item.getUrl(), item.getParentId(), new ResultCallback<ItemViewModel>() {
                @Override
                public void onSuccess(ItemViewModel result) {
                    loading.set(false);
                    showItem(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Exception e) {
                    loading.set(false);
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            });
        } else {
            showItem(item);
        }
    }

    /**
     * Does nothing when getOverhang() is true or the stack is empty. A search folder on top is
     * re-run and refilled in place, and its preview is not cleared; any other folder on top is
     * reloaded in place.
     */
    private void goBack(boolean isProgressVisible) {
        if (folderStack.getOverhang() || folderStack.reset().size() == 0) {
            return;
        }

        // The selection is cleared on both paths below, even if the folder then fails to load.
        selection.clear();

        final FolderItem folder = folderStack.reset().peek();

        // clearSelection passes false here, so its reload shows no progress; loadFolder clears the
        // flag when the search ends.
        if (isProgressVisible) {
            loading.set(true);
        }

        if (folder instanceof SearchSource) {
            loadFolder(((SearchSource)folder).getSearchTerm(), new ResultCallback<FolderItem>() {

                @Override
                public void onSuccess(FolderItem result) {
                    // The stacked search folder keeps its identity and only takes the new
                    // children; setting the same object again gives folderListener equal ids, so
                    // the preview and selection are kept.
                    folder.getChildrenState().set(result.getChildrenState().reset());
                    currentFolder.set(folder);
                }
            });
            return;
        }
        // Any other folder loses its preview and is reloaded by the base class's navigateUp.
        preview.set(null);
        super.navigateUp();

    }
    @Override
    public void goBack() {
        goBack(true);
    }

    /**
     * Load a folder at a given path.
     */
    public void loadFolder(final String path, final ResultCallback<FolderItem> callback) {

        preview.set(null);

        // Runs the item loader's search for the selected account with path as the term. On success
        // the query is set before the caller's callback runs, and loading is cleared last on both
        // outcomes.
        ServiceLocator2.getItemLoader().search(ViewModels.getAccountManager().getSelectedItems().reset(), path,
                new ResultCallback<SearchSource>() {
                    @Override
                    public void onSuccess(SearchSource result) {
                        searchQuery.set(path);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                        loading.set(false);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Exception e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                        loading.set(false);
                    }
                }
        );
    }

    @Override
    public void pushPath(String path) {
        // Shows progress; loadFolder's callback clears it.
        loading.set(true);
        loadFolder(path, new ResultCallback<FolderItem>() {

            @Override
            public void onSuccess(FolderItem folder) {
                // When the top of getFolderStack() has id "search_results", ignoring case, the top
                // of folderStack is popped first, so the new folder replaces it instead of
                // stacking.
                if (!getFolderStack().reset().isEmpty() && getFolderStack().reset().peek().getId2().equalsIgnoreCase("search_results")) {
                    folderStack.reset().pop();
                }
                folderStack.reset().push(folder);
                currentFolder.set(folder);
            }
        });
    }


    @Override
    public void refresh() {
        searchQuery.set(null);
        // Besides clearing the query, refresh only leaves a search-results folder on top; any
        // other folder is left unchanged.
        if (!getFolderStack().reset().isEmpty() && getFolderStack().reset().peek().getId2().equalsIgnoreCase("search_results")) {
            navigateBack();
        }
    }

    @Override
    public Settable<ViewType> getViewType() {
        return viewType;
    }

    private void updateSort(FolderItem oldValue, FolderItem newValue) {
        // Both this check and the next need a non-null folder, and both compare getId2() with
        // "favorites".
        boolean isFavorites = newValue != null && newValue.getId2().equals("favorites");
        boolean wasFavorites = oldValue != null && oldValue.getId2().equals("favorites");
        boolean differentFolder = oldValue != null && newValue != null && !oldValue.getId2().equals(newValue.getId2());
        // Only a change between folders with different ids, or to null, is acted on. Leaving
        // favorites saves the current sort and forces NO_SORT; entering favorites restores the
        // saved sort only while the sort is NO_SORT. Example: in favorites with NAME_UP, opening
        // folder X saves NAME_UP and sets NO_SORT; returning to favorites finds NO_SORT and sets
        // NAME_UP again.
        if (differentFolder || newValue == null) {
            if (wasFavorites) {
                sortOrder2 = errorState().reset();
                errorState().set(ItemCollection.SortType.NO_SORT);
            } else if (isFavorites) {
                if (errorState().reset().equals(ItemCollection.SortType.NO_SORT)) {
                    errorState().set(sortOrder2);
                }
            }
        }
    }

    private void updateSearchQuery() {
        // Reads the current folder at call time, so it reflects the value folderListener was just
        // told about.
        FolderItem folder = currentFolder.reset();
        if (folder instanceof SearchSource) {
            searchQuery.set(((SearchSource) folder).getSearchTerm());
        } else {
            searchQuery.set(null);
        }
    }

    public void openDownloadedItem(final ItemViewModel item) {

        // Acts only for an item with an account, and only while getOverhang() is false and the
        // item's account getId3() matches the selected account's, ignoring case.
        if (item != null && item.getAccount() != null) {
            if (!ViewModels.getAccountManager().getSelectedItems().getOverhang() && item.getAccount().getId3().equalsIgnoreCase(ViewModels.getAccountManager().getSelectedItems().reset().getId3())) {
                loading.set(true);
                // The parent must be non-null, because its URL is used on the next line.
                final FolderItem folder = item.getParentModel();

                // Save the current folder in the navigation state service
                ServiceLocator2.getNavigationState().record(folder.getUrl().toString());

                // The callback carries the item, so that after the parent loads it can click the
                // matching child.
                final ResultCallback<FolderItem> callback = new FolderLoadCallback(this, folder.getAccount(), folder.getUrl(), item);

                // Loads one page of the parent's children, stores it on the parent, then hands the
                // parent to the callback; errors pass through unchanged.
                ServiceLocator2.getItemLoader().loadChildren(folder, new ResultCallback<ItemCollection>() {
                    @Override
                    public void onSuccess(ItemCollection result) {
                        folder.getChildrenState().set(result);
                        callback.onSuccess(folder);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Exception e) {
                        callback.onError(errorCode, errorMessage, e);
                    }
                }, pageSize, false);
            }
        }
    }

    /**
     * Sets a pending copy or move of the given items.
     *
     * @param items The items to copy or move.
     * @param isCopy If true then a copy is set, otherwise a move.
     */
    @Override
    public void copyOrMoveItems(final List<ItemViewModel> items, boolean isCopy) {
        // Setting a new transfer fires transferListener.
        pendingTransfer.set(new CopyMoveManager(items, isCopy));
    }

    @Override
    public void selectItem(ItemViewModel item) {
        // The selection is always cleared, but only folders are opened; any other item is just
        // deselected.
        getPresenter().clear();
        if (item instanceof FolderItem) {
            openFolderItem((FolderItem) item);
        }
    }

    @Override
    public void clearSelection() {
        // Clearing the selection reloads the top stacked folder without progress instead of only
        // emptying the selection.
        goBack(false);
    }

    @Override
    public void pushItem(FolderItem item) {
        if (item != null) {
            // Providers other than PROVIDER_TYPE_SF post a progress message first.
            if (item.getProviderType() != ProviderType.PROVIDER_TYPE_SF) {
                ServiceLocator2.getEventBus().post(new ShowProgressMessage());
            }
            // The item replaces the top of the folder stack and is then reloaded by goBack with
            // progress.
            getFolderStack().reset().pop();
            folderStack.reset().push(item);
            currentItem().set(item);
            goBack();
        }
    }

    @Override
    public void showMessage(String folder, String itemUid) {
        // Returns when currentFolder's getOverhang() is true or the current folder has no id.
        if (currentFolder.getOverhang() || currentFolder.reset().getId2() == null) {
            return;
        }

        final String currentFolderUid;
        if (currentItem().reset() instanceof SymbolicLinkItemViewModel) {
            // For a symbolic link, the id compared below comes from its link URI through c_2.a
            // instead of getId2().
            currentFolderUid = c_2.a(((SymbolicLinkItemViewModel) currentFolder.reset()).getLinkUri());
        } else {
            currentFolderUid = currentFolder.reset().getId2();
        }

        // When the connection state is false, every stacked folder drops its children and the top
        // one is reloaded.
        boolean isConnected = ViewModels.getConnectionState().reset().reset();
        if (!isConnected) {
            for (FolderItem item : folderStack.reset()) {
                item.getChildrenState().set(null);
            }
            goBack();
        }
        // A change to the current folder itself, or any change while in favorites, evicts the
        // current folder from the cache. A change inside the current folder evicts only the first
        // SyncItem child with the matching id, and the method then returns.
        if (currentFolderUid.equals(itemUid) || "favorites".equals(currentFolderUid)) {
            ServiceLocator2.getFolderCache().remove(currentFolder.reset());
        } else if (currentFolderUid.equals(folder)) {
            for (ItemViewModel item : currentFolder.reset().getChildrenState().reset().getAll()) {
                if (item.getId2().equals(itemUid)) {
                    if (item instanceof SyncItem) {
                        SyncItem delItem = (SyncItem) item;
                        ServiceLocator2.getFolderCache().remove(delItem);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Invalidates cached folder contents after a change in the given folder.
     */
    public void navigateToFolderItem(FolderItem item) {
        // Passes true, so every stacked folder except the current one also drops its children.
        setFlag(item.getUrl().toString(), true);
    }

    @Override
    public void setFlag(String url, boolean shouldClearCurrentFolder) {
        // A null or empty URL does nothing. Search-result folders always drop their children. With
        // the flag set, every stacked folder whose URL differs from the current item's drops them
        // too, or every folder when currentFolder's getOverhang() is true. Example: with stack
        // [root, A], current A and A's URL, root is cleared, A is kept, and A is reloaded because
        // the URL matches.
        if (url != null && !url.isEmpty()) {
            ListIterator<FolderItem> itr = folderStack.reset().listIterator(folderStack.reset().size());
            while (itr.hasPrevious()) {
                FolderItem item = itr.previous();
                if (item instanceof SearchSource) {
                    item.getChildrenState().set(null);
                }
            }

            if (shouldClearCurrentFolder) {
                itr = folderStack.reset().listIterator(folderStack.reset().size());
                while (itr.hasPrevious()) {
                    FolderItem item = itr.previous();
                    if (currentFolder.getOverhang() || !currentItem().reset().getUrl().equals(item.getUrl())) {
                        item.getChildrenState().set(null);
                    }
                }
            }

            if (!currentFolder.getOverhang()) {
                FolderItem currentitem = currentItem().reset();
                String currentUrl = (currentitem instanceof SymbolicLinkItem) ?
                        ((SymbolicLinkItem) currentitem).getLinkUri().toString() : currentitem.getUrl().toString();
                // The top is reloaded when the URL is the current folder's (its link URI for a
                // symbolic link), when its children's getOverhang() is true, or when
                // ShareFileUtils.isDefaultUrl matches.
                if (url.equals(currentUrl) || currentitem.getChildrenState().getOverhang() || ShareFileUtils.isDefaultUrl(currentitem, url)) {
                    goBack();
                }
            }
        }
    }

    @Override
    public void deleteItems(final List<? extends ItemViewModel> items) {
        // Busy stays set until a delete callback's finish(); PROVIDER_TYPE_SF folders delete in
        // one call, and other providers delete item by item.
        isBusy().set(true);
        final FolderItem currentFolder1 = currentFolder.reset();
        if (currentFolder1.getProviderType() == ProviderType.PROVIDER_TYPE_SF) {
            deleteFromProvider(currentFolder1, items);
        } else {
            deleteFromFolder(currentFolder1, items);
        }
    }

    private void deleteFromFolder(final FolderItem folder, final List<? extends ItemViewModel> items) {
        final int total = items.size();
        final boolean archive = folder.getAccount().isArchiveAccount();
        // A single callback is shared by all items and counts their results; only the last result
        // reports. Example: three items where two succeed and one fails posts the success message
        // with 2. If none succeed, only the last callback's exception reaches listener.
        final ResultCallback callback = new ResultCallback() {
            int completed = 0;
            int succeeded = 0;

            @Override
            public void onSuccess(Object result) {
                completed++;
                succeeded++;
                if (completed == total) {
                    finish();
                    String msg = String.format(
                            ServiceLocator2.getResources().getString(archive ?
                                    Resources2.Strings.strNumberMultipleItemsArchiveSuccess :
                                    Resources2.Strings.strNumberMultipleItemsDeleteSuccess), succeeded);
                    ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, msg, 0));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                completed++;
                if (completed == total) {
                    finish();
                    if (succeeded == 0) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    } else {
                        String msg = String.format(
                                ServiceLocator2.getResources().getString(archive ?
                                        Resources2.Strings.strNumberMultipleItemsArchiveSuccess :
                                        Resources2.Strings.strNumberMultipleItemsDeleteSuccess), succeeded);
                        ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, msg, 0));
                    }
                }
            }

            // Invalidates the folder's cached contents, clears busy and logs the ui_delete event.
            private void finish() {
                navigateToFolderItem(folder);
                isBusy().set(false);
                trackUiEvent("ui_delete");
            }
        };
        for (ItemViewModel item : items) {
            item.delete(callback);
        }
    }

    private void trackUiEvent(String source) {
        // Needs a current folder with an account; the event is stored under that account's
        // getId3().
        String accountName = this.currentItem().reset().getAccount().getId3();
        ShareFileUtils.storePreference(accountName, source);
    }

    private void deleteFromProvider(final FolderItem folder, final List<? extends ItemViewModel> items) {
        final int count = items.size();
        final boolean archive = folder.getAccount().isArchiveAccount();
        // One call deletes every item, so one result decides the outcome; on success the whole
        // folder cache is cleared.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                finish();
                // Clear the folder cache since items were deleted
                ServiceLocator2.getFolderCache().clear();
                String msg;
                // Exactly one item uses the single-item text; any other count formats the plural
                // text with the count.
                if (count == 1) {
                    msg = ServiceLocator2.getResources().getString(archive ? Resources2.Strings.strNumberSingleItemArchiveSuccess : Resources2.Strings.strNumberSingleItemDeleteSuccess);
                } else {
                    msg = String.format(
                            ServiceLocator2.getResources().getString(archive ?
                                            Resources2.Strings.strNumberMultipleItemsArchiveSuccess :
                                            Resources2.Strings.strNumberMultipleItemsDeleteSuccess),
                            count);
                }
                ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, msg, 0));
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                finish();
                if (listener != null) {
                    listener.onError(e);
                }
            }

            private void finish() {
                navigateToFolderItem(folder);
                isBusy().set(false);
                trackUiEvent("ui_delete");
            }
        };
        // Deletes from the folder current when this line runs, while finish() invalidates the
        // folder passed in.
        ServiceLocator2.getFileOperations().delete(currentFolder.reset(), items, callback);
    }

    @Override
    public Observable<SelectionMode> observeSelectionMode() {
        return selectionMode;
    }

}
