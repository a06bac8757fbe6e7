package com.bradarex.mvvm.account;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.action.Action;
import com.bradarex.mvvm.az.NpsTracker;
import com.bradarex.mvvm.item.ItemViewModel;
import java.util.List;

public interface NavigationViewModel extends DateFormats
{
    Settable<AccountModel> getSelectedItems();

    /**
     * The current account is the selected item; callers read it under the names below.
     */
    default Settable<AccountModel> getCurrentAccount() {
        return getSelectedItems();
    }

    default Settable<AccountModel> getActiveAccount() {
        return getSelectedItems();
    }

    default Settable<AccountModel> getCurrent() {
        return getSelectedItems();
    }

    default Settable<AccountModel> getAccount() {
        return getSelectedItems();
    }

    default Settable<AccountModel> currentAccount() {
        return getSelectedItems();
    }

    default Settable<AccountModel> observeCurrentAccount() {
        return getSelectedItems();
    }

    default Settable<AccountModel> getAccountObservable() {
        return getSelectedItems();
    }

    default Settable<AccountModel> getAccountProperty() {
        return getSelectedItems();
    }

    default Settable<AccountModel> get() {
        return getSelectedItems();
    }

    default Settable<AccountModel> getObservable() {
        return getSelectedItems();
    }

    default Settable<AccountModel> getAccountHolder() {
        return getSelectedItems();
    }

    void confirmSelection(ResultCallback<Boolean> callback);

    void confirmSelection(AccountModel item);

    void setCurrentItemChecked(AccountModel item, ResultCallback<Boolean> callback);

    void addItem(ItemViewModel item);

    /**
     * Bulk form of addItem, taking a list of ItemViewModel entries.
     */
    void addItems(List<ItemViewModel> acList);

    void setMultiSelect(boolean multiple);

    void setFilters(String[] filters);

    Settable<Boolean> observeEnabled();

    /** Same as {@link #observeEnabled()}: set while the app is busy. */
    default Settable<Boolean> getBusy() {
        return observeEnabled();
    }

    /** Same as {@link #observeEnabled()}: set while the app is busy. */
    default Settable<Boolean> getBusyState() {
        return observeEnabled();
    }

    /**
     * Removes by AccountModel; removeItem takes the ItemViewModel form instead.
     */
    void removeEntry(AccountModel account);

    void removeItem(ItemViewModel item);

    void setVisible(boolean isShown);

    /**
     * Exposed as Observable, not Settable, so this interface gives callers no setter.
     */
    Observable<Boolean> getDismissSignal();

    void selectItem(ItemViewModel item);

    Settable<Boolean> observeRefreshing();

    AccountRepository getDataSource();

    /** Same as {@link #getDataSource()}. */
    default AccountRepository getAccounts() {
        return getDataSource();
    }

    /** Same as {@link #getDataSource()}. */
    default AccountRepository getAccountStore() {
        return getDataSource();
    }

    /** Same as {@link #getDataSource()}. */
    default AccountRepository getFileCache() {
        return getDataSource();
    }

    Settable<Action> observeFolder();

    default Settable<Action> getPendingAction() {
        return observeFolder();
    }

    Settable<Boolean> observeEditing();

    Settable<NavigatorTab> observeNavigatorTab();

    default Settable<NavigatorTab> getNavigatorTab() {
        return observeNavigatorTab();
    }
    default Settable<NavigatorTab> getSelectedTab() {
        return observeNavigatorTab();
    }

    boolean isLoading();

    boolean hasPendingChanges();

    void refresh();

    void clearSelection();

    void navigateBack();

    void confirm();

    void reset();

    void close();

    /**
     * Tabs that observeNavigatorTab can hold.
     */
    enum NavigatorTab
    {
        FOLDER_NAVIGATOR,
        WORKFLOWS;
    }

    void dismiss();

    NpsTracker getViewState();
}
