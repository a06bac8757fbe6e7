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

    /** Registers the details view model for the item and opens the details screen. */
    void openItemDetails(ItemViewModel item);

    /** Same as {@link #openItemDetails(ItemViewModel)}. */
    default void setValue(ItemViewModel item) {
        openItemDetails(item);
    }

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

    NpsTracker getNpsTracker();

    /** Same as {@link #getSelectedItems()}. */
    default Settable<AccountModel> getServices() {
        return getSelectedItems();
    }

    /** Same as {@link #getSelectedItems()}. */
    default Settable<AccountModel> getValue() {
        return getSelectedItems();
    }

    /** Same as {@link #getSelectedItems()}: sets the current account; null returns to the list. */
    default void setSelectedItem(AccountModel account) {
        getSelectedItems().set(account);
    }

    /** Same as {@link #getSelectedItems()}. */
    default Settable<AccountModel> account() {
        return getSelectedItems();
    }

    /** Same as {@link #getSelectedItems()}. */
    default Settable<AccountModel> selectedAccount() {
        return getSelectedItems();
    }

    /** Same as {@link #setSelectedItem(AccountModel)}. */
    default void setCurrentAccount(AccountModel account) {
        setSelectedItem(account);
    }

    /** Same as {@link #setSelectedItem(AccountModel)}. */
    default void setServices(AccountModel account) {
        setSelectedItem(account);
    }

    /** Same as {@link #getDataSource()}. */
    default AccountRepository getRepository() {
        return getDataSource();
    }

    /** Same as {@link #getDataSource()}. */
    default AccountRepository getAccountRepository() {
        return getDataSource();
    }

    /** Same as {@link #getDataSource()}. */
    default AccountRepository getAccountList() {
        return getDataSource();
    }

    /** Same as {@link AccountRepository#getAccounts()} of {@link #getDataSource()}. */
    default AccountModel[] getAllAccounts() {
        return getDataSource().getAccounts();
    }

    /** Same as {@link AccountRepository#findById(String)} of {@link #getDataSource()}. */
    default AccountModel findAccount(String id) {
        return getDataSource().findById(id);
    }

    /** Number of accounts in {@link #getDataSource()}, kept up to date. */
    Observable<Integer> getAccountCount();

    /** Same as {@link #observeRefreshing()}: set while an account is being logged into. */
    default Settable<Boolean> getLoadingState() {
        return observeRefreshing();
    }

    /** Same as {@link #observeRefreshing()}. */
    default Settable<Boolean> getLoading() {
        return observeRefreshing();
    }

    /** Same as {@link #observeRefreshing()}. */
    default Settable<Boolean> getLoginStatus() {
        return observeRefreshing();
    }

    /** Same as {@link #observeRefreshing()}. */
    default Settable<Boolean> getLoginPending() {
        return observeRefreshing();
    }

    /** Same as {@link #observeEnabled()}: set while the app is busy. */
    default Settable<Boolean> busy() {
        return observeEnabled();
    }

    /** Same as {@link #observeEnabled()}: set while the app is busy. */
    default Settable<Boolean> getSyncState() {
        return observeEnabled();
    }

    /** Same as {@link #observeFolder()}: the action waiting for its account. */
    default Settable<Action> getPendingAccount() {
        return observeFolder();
    }

    /** Same as {@link #observeNavigatorTab()}. */
    default Settable<NavigatorTab> selectedTab() {
        return observeNavigatorTab();
    }

    /** Same as {@link #getSelectedItems()}: changes whenever the current account does. */
    default Observable<AccountModel> getAccountState() {
        return getSelectedItems();
    }

    /** Whether the create menu may be offered; on unless a caller turns it off. */
    Settable<Boolean> getCreateAllowed();

    /** Whether the app is locked behind the PIN or passcode screen. */
    Settable<Boolean> getLockState();

    /** Same as setting {@link #getLockState()}. */
    default void setLocked(boolean locked) {
        getLockState().set(locked);
    }

    /** Locks the app. */
    default void lock() {
        setLocked(true);
    }

    /** The view model itself owns the app lock. */
    default NavigationViewModel getAppLock() {
        return this;
    }

    /** Same as {@link #confirmSelection(ResultCallback)}: signs out of the current account. */
    default void logout(ResultCallback<Boolean> callback) {
        confirmSelection(callback);
    }

    /** Same as {@link #confirmSelection(ResultCallback)}. */
    default void clearLogin(ResultCallback<Boolean> callback) {
        confirmSelection(callback);
    }

    /** Same as {@link #confirmSelection(AccountModel)}: opens the account. */
    default void setAccount(AccountModel account) {
        confirmSelection(account);
    }

    /** Same as {@link #confirmSelection(AccountModel)}. */
    default void setActiveAccount(AccountModel account) {
        confirmSelection(account);
    }

    /** Same as {@link #confirmSelection(AccountModel)}. */
    default void switchAccount(AccountModel account) {
        confirmSelection(account);
    }

    /** Same as {@link #setVisible(boolean)}: leaves the current account, keeping its session. */
    default void navigateToAccountList() {
        setVisible(true);
    }

    /** Same as {@link #setFilters(String[])}: tells the user which accounts were removed. */
    default void notifyAccountsRemoved(String[] accountNames) {
        setFilters(accountNames);
    }

    /** Same as {@link #addItems(List)}: shares the items. */
    default void shareFiles(List<ItemViewModel> items) {
        addItems(items);
    }

    /**
     * Same as {@link #confirm()}: after the token expired the user is told and the current account
     * is left.
     */
    default void restart() {
        confirm();
    }

    /** Same as {@link #refresh()}: opens the transfer queue. */
    default void openQueue() {
        refresh();
    }

    /** Same as {@link #refresh()}: opens the transfer queue. */
    default void showQueue() {
        refresh();
    }

    /** Same as {@link #clearSelection()}: opens help and feedback. */
    default void openHelp() {
        clearSelection();
    }

    /** Same as {@link #reset()}: opens the current account's settings. */
    default void openSettings() {
        reset();
    }
}
