package com.bradarex.mvvm.account;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.action.Action;
import com.bradarex.mvvm.az.NpsTracker;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.model.QueueManager;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.app.IdleLock;
import com.bradarex.mvvm.selection.AccountSelection;
import com.bradarex.mobile.applock.AppLockMonitor;
import java.util.List;

public interface NavigationViewModel extends DateFormats
{
    CurrentAccount getSelectedItems();

    /**
     * The current account is the selected item; callers read it under the names below.
     */
    default CurrentAccount getCurrentAccount() {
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
    default CurrentAccount getServices() {
        return getSelectedItems();
    }

    /** Same as {@link #getSelectedItems()}. */
    default CurrentAccount getValue() {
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

    /** Same as {@link #observeFolder()}: the request waiting to be shown. */
    default Settable<Action> getPendingRequest() {
        return observeFolder();
    }

    /** The view model itself queues the action for its account. */
    default NavigationViewModel getActionQueue() {
        return this;
    }

    /** The view model itself queues the action for its account. */
    default NavigationViewModel getPendingActions() {
        return this;
    }

    /**
     * Queues the action to run once its account is the current one (see
     * {@link #hasPendingChanges()}).
     */
    default void dispatch(Action action) {
        observeFolder().set(action);
    }

    /** Same as {@link #dispatch(Action)}. */
    default void post(Action action) {
        dispatch(action);
    }

    /** Raised while the remote-wipe check of an expired session runs. */
    Settable<Boolean> getWipeCheckActive();

    /** Same as {@link #observeFolder()}: a survey held back while the screen was paused. */
    default Settable<Action> getPendingSurvey() {
        return observeFolder();
    }

    /** True while no account is being logged into. */
    Observable<Boolean> getIdleState();

    /** Same as {@link #getIdleState()}: the accounts are ready for use. */
    default Observable<Boolean> getReadyState() {
        return getIdleState();
    }

    /** Same as {@link #setCurrentItemChecked(AccountModel, ResultCallback)}: signs out of the account. */
    default void resetAuth(AccountModel account, ResultCallback<Boolean> callback) {
        setCurrentItemChecked(account, callback);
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

    /** Same as {@link #confirmSelection(AccountModel)}: opens the account; null clears the choice. */
    default void setAccount(AccountModel account) {
        if (account == null) {
            setVisible(true);
            return;
        }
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

    /** Same as {@link #isLoading()}: when no account is current, the last used one is opened. */
    default void navigateToAccountList() {
        isLoading();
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

    /** Same as {@link #getNpsTracker()}: account events are recorded there. */
    default NpsTracker getPreferences() {
        return getNpsTracker();
    }

    /** The app lock's idle timeout, switched off while the camera or a recorder runs. */
    default IdleLock getCaptureLock() {
        return AppViewModel.getInstance().getAppLock();
    }

    /** Same as {@link #getCaptureLock()}. */
    default IdleLock getSessionMonitor() {
        return getCaptureLock();
    }

    /**
     * The user was active in the passcode screens, so the lock timeout starts again from now.
     */
    default void cancelPasscodeSetup() {
        AppLockMonitor.setCheckpoint();
    }

    /** Same as {@link #cancelPasscodeSetup()}. */
    default void onPasscodeSettingsClosed() {
        cancelPasscodeSetup();
    }

    /**
     * Drops the pending action, which {@link #hasPendingChanges()} leaves in place, once the
     * screen it opened is done. The returned value holds the dropped action.
     */
    default Observable<Action> clearViewModels() {
        Action dropped = observeFolder().get();
        observeFolder().set(null);
        return new ConstantValue<>(dropped);
    }

    /** Whether the current folder refreshes by itself; off while a file is out for editing. */
    Settable<Boolean> getAutoRefresh();

    /** Whether the app works offline; kept by screens that change it for their own run. */
    Settable<Boolean> getOfflineState();

    /** Whether the account list may be offered to pick an account. */
    Settable<Boolean> getShowAccountPicker();

    /** Raised whenever the current folder must be loaded again, e.g. after an upload. */
    Settable<Boolean> refreshNeeded();

    /** Same as {@link #refreshNeeded()}. */
    default Settable<Boolean> refreshRequired() {
        return refreshNeeded();
    }

    /** Offline, an account can only be logged into with stored credentials. */
    default boolean isOfflineLoginAllowed() {
        for (AccountModel account : getDataSource().getAccounts()) {
            if (account.hasOfflineCredentials()) {
                return true;
            }
        }
        return false;
    }

    /** The transfer queue screen's state while it is open; cleared when it closes. */
    Settable<QueueManager> queueState();

    /**
     * Same as {@link #isLoading()}: when no account is current, the one a pending action targets,
     * or else the last used one, is opened.
     */
    default void refreshAccount() {
        isLoading();
    }

    /** An account that is no longer authenticated is left and its session cleared. */
    default void setAuthenticated(boolean authenticated) {
        if (!authenticated) {
            setVisible(false);
        }
    }

    /** Same as setting {@link #observeRefreshing()}: another account is being logged into. */
    default void setSwitchingAccount(boolean switching) {
        observeRefreshing().set(switching);
    }

    /**
     * After a failed unlock the current account is left, keeping its session; the callback, when
     * given, gets the account that was left.
     */
    default void verify(ResultCallback<AccountModel> callback) {
        AccountModel account = getSelectedItems().get();
        setVisible(true);
        if (callback != null) {
            callback.onResult(account);
        }
    }

    /** The current account as a selection. */
    default AccountSelection getSelection() {
        return new AccountSelection(getSelectedItems());
    }

    /** Same as {@link #getSelection()}. */
    default AccountSelection getSession() {
        return getSelection();
    }
}
