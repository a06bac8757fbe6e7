/*
 * Keeps the account-level state of the main screen: observable flags, the current account, a
 * pending action and a lazily created account store. UI and views post requests to the event bus
 * through postAction. Picking an account starts a background task. Online it reauthenticates;
 * offline it checks stored credentials. Both paths end in promptForAuth or removeEntry and then
 * switchCurrentAccount, which sets currentAccount. accountListener reacts to that change: it loads
 * the account's sort order and view type, opens its root (dashboard, recent folder or first
 * subfolder) and runs the pending action if it targets that account.
 */
package com.bradarex.mvvm.account;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ArrayListener;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.models.SFShareType;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.dashboard.DashboardClickTracker;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.dashboard.DashboardSettings;
import com.bradarex.mvvm.dashboard.HomeScreenSettings;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.model.QueueManager;
import com.bradarex.mvvm.migration2.MdxMigrationViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountModel.AuthType;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.ay.AccountStore;
import com.bradarex.mvvm.action.OpenFolderAction;
import com.bradarex.mvvm.action.Action;
import com.bradarex.mvvm.action.RemoveItemAction;
import com.bradarex.mvvm.recentfolder.RecentFolderStore;
import com.bradarex.mvvm.recentfolder.RecentFolderStoreImpl;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.AppResources.MessageKey;
import com.bradarex.mvvm.sharing.EmptyShareState;
import com.bradarex.mvvm.sharing.ShareViewModel;
import com.bradarex.mvvm.sharing.ShareViewModelImpl;
import com.bradarex.mvvm.az.NpsTracker;
import com.bradarex.mvvm.az.NpsTrackerImpl;
import com.bradarex.mvvm.viewmodel2.AccountViewModelFactory;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.viewmodel.ItemDetailsPresenter;
import com.bradarex.mvvm.viewmodel.ItemViewModelImpl;
import com.bradarex.mvvm.workflow.WorkflowListViewModelImpl;
import com.bradarex.resources.Resources2;

import java.util.List;

public class MainViewModel implements NavigationViewModel {

    /**
     * The browse view model given to the constructor and registered as BrowseViewModel; it
     * receives the sort order, view type and current-folder resets, while some methods fetch the
     * same registration back from ViewModels instead.
     */
    protected final FolderView folderView;
    /**
     * Whether we are currently attempting to log into an account.
     */
    public final Settable<Boolean> loading = new MutableValue<>(false);
    /**
     * Setting this fires accountListener; null means no account is open and the account list is
     * shown.
     */
    public final CurrentAccount currentAccount = new CurrentAccount();
    /**
     * Accounts that we can go to
     */
    private AccountStore accountList = null;
    /**
     * The action to run once the account it targets is the current one.
     */
    private Settable<Action> pendingFolder = new MutableValue<>(null);
    /**
     * Starts from the app configuration's isEnabled flag and is exposed as observeEnabled.
     */
    public Settable<Boolean> busy = new MutableValue<>(ServiceLocator2.getAppConfig().isEnabled());
    /**
     * Exposed as observeEditing; hasPendingChanges runs the pending action only while this is
     * true.
     */
    public final Settable<Boolean> autoLoginEnabled = new MutableValue<>(true);
    /**
     * Reset to FOLDER_NAVIGATOR on every account change and every connectivity change.
     */
    public final Settable<NavigatorTab> navigationMode = new MutableValue<>(NavigatorTab.FOLDER_NAVIGATOR);
    /**
     * Whether the app is locked behind the PIN or passcode screen.
     */
    public final Settable<Boolean> appLocked = new MutableValue<>(false);
    /**
     * True while no account is being logged into.
     */
    private final DerivedValue<Boolean> idle = new DerivedValue<Boolean>(true, loading) {
        @Override
        protected Boolean hasTopPadding() {
            return !loading.get();
        }
    };
    /**
     * Raised while the remote-wipe check of an expired session runs.
     */
    private final Settable<Boolean> wipeCheckActive = new MutableValue<>(false);
    /**
     * Whether the create menu may be offered.
     */
    public final Settable<Boolean> createAllowed = new MutableValue<>(true);
    /**
     * Number of accounts in the store; follows the store once it is created.
     */
    private final MutableValue<Integer> accountCount = new MutableValue<>(0);
    public final Settable<Boolean> autoRefresh = new MutableValue<>(true);
    public final Settable<Boolean> offlineState = new MutableValue<>(false);
    public final Settable<Boolean> showAccountPicker = new MutableValue<>(true);
    public final Settable<QueueManager> queueState = new MutableValue<>();
    /**
     * Notifies on every set, even of the same value, so each request reloads the folder.
     */
    public final Settable<Boolean> refreshNeeded = new MutableValue<Boolean>(false) {
        @Override
        public void set(Boolean newValue) {
            Boolean prevValue = value;
            value = newValue;
            // Listeners receive the replaced value as the old one, with no check that it changed.
            notifyListeners(prevValue);
        }
    };
    /**
     * Holds bindings made for the current account, such as its root-folder listener;
     * accountListener empties it first on every change, so listeners of the previous account stop
     * firing.
     */
    private DisposeBag disposables = new DisposeBag();
    /**
     * Built once at the end of the constructor through the overridable createNavigationModel.
     */
    private final NpsTracker navigationModel;

    /**
     * Runs on each change of the online state. Example: going offline with no current account and
     * zero stored accounts posts NO_ACCOUNTS_OFFLINE and keeps the folder; going offline with an
     * account lacking offline credentials posts NO_CREDENTIALS_OFFLINE and keeps the folder; any
     * other case clears the current folder and reconnects the current account.
     */
    private final ValueListener<Boolean> connectivityListener = new ValueListener<Boolean>() {
        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            // Fetched from the registry rather than taken from folderView, so whatever is
            // registered as BrowseViewModel at that moment is reset.
            FolderView browse = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
            // a change of connectivity resets the browse state
            browse.observeSelection().set(null);
            ViewModels.getFileCache().getMenuOpen().set(false);
            navigationMode.set(NavigatorTab.FOLDER_NAVIGATOR);
            // The account checks run only when the new connectivity value is false; an early
            // return keeps the current folder.
            if (!newValue) {
                if (currentAccount.isNull()) {
                    // If there are no accounts while offline, then show a dialog
                    if (getDataSource().getAccounts().length == 0) {
                        ServiceLocator2.getEventBus().post(new ErrorInfo(MessageKey.NO_ACCOUNTS_OFFLINE));
                    }
                    return;
                }
                if (!currentAccount.get().hasOfflineCredentials()) {
                    ServiceLocator2.getEventBus().post(new ErrorInfo(MessageKey.NO_CREDENTIALS_OFFLINE));
                    return;
                }
            }
            // Clearing the folder before reconnect means the account's root is opened again rather
            // than the old folder being reused.
            browse.observeCurrentFolder().set(null);

            if (!currentAccount.isNull()) {
                currentAccount.get().reconnect();
            }
        }
    };
    /**
     * Monitor the current account. It can be null, meaning don't show the browse view. If non-null
     * then show the browse view
     */
    private final ValueListener<AccountModel> accountListener = new ValueListener<AccountModel>() {
        @Override
        public void onChanged(AccountModel newValue, AccountModel oldValue) {
            // Old bindings are dropped before anything else, so a late root-folder change of the
            // previous account cannot call openAccountRoot for it.
            disposables.disposeAll();

            ViewModels.getFileCache().getMenuOpen().set(false);
            navigationMode.set(NavigatorTab.FOLDER_NAVIGATOR);
            // The workflow list is refreshed on every account change, including a change to no
            // account.
            WorkflowListViewModelImpl workflowList = (WorkflowListViewModelImpl) ViewModels.getViewModel(WorkflowListViewModelImpl.class);
            workflowList.refresh();

            if (newValue == null) {
                // we are signing out to show the list
                loading.set(false);
                // Clears the stored current account, so a later start does not reopen the one just
                // left.
                ServiceLocator2.getAccountService().saveCurrentAccount(null);
                folderView.observeCurrentFolder().set(null);
            } else {
                // loading stays raised until hasPendingChanges, openDefaultFolder or the
                // recent-folder callback lowers it.
                loading.set(true);
                ServiceLocator2.getAccountService().setCurrentAccount(newValue);

                // Each non-null new root reopens the account root, so a root that finishes loading
                // after the account was selected still leads to navigation.
                newValue.observeRootFolder().bindTo(disposables, new ValueListener<FolderItem>() {
                    @Override
                    public void onChanged(FolderItem newItem, FolderItem oldItem) {
                        if (newItem != null) {
                            openAccountRoot(newItem.getAccount());
                        }
                    }
                });
                // Also loads the view type, through loadViewType.
                loadSortOrder(newValue);
                openAccountRoot(newValue);
                // Its first step lowers loading; it then runs the pending action only if that
                // action targets this account.
                hasPendingChanges();
            }
        }
    };
    /**
     * Called when the list of accounts changes. We use this to track an account disappearing.
     */
    private final ArrayListener<AccountModel> accountsListListener = new ArrayListener<AccountModel>() {
        @Override
        public void onChanged(AccountModel[] added, AccountModel[] removed) {
            // The count follows the store size after any add or remove.
            accountCount.set(accountList.size());
            if (!currentAccount.isNull()) {
                // Accounts are matched by exact id. Example: if the current account's id is no
                // longer among the stored accounts, the loop ends without returning and the
                // current account is cleared, which through accountListener returns to the account
                // list.
                for (AccountModel account : getDataSource().getAccounts()) {
                    if (currentAccount.get().getId().equals(account.getId())) {
                        return;
                    }
                }

                currentAccount.set(null);
            }
        }
    };

    /**
     * True while either the browse view or the account is loading; exposed as getDismissSignal.
     */
    public final Observable<Boolean> connectivity;

    public MainViewModel(FolderView browse) {
        folderView = browse;
        // The browse view model is registered before the listeners are added, because
        // connectivityListener fetches it from the registry.
        ViewModels.registerViewModel(BrowseViewModel.class, browse);

        ViewModels.registerViewModel(WorkflowListViewModelImpl.class, new WorkflowListViewModelImpl());
        currentAccount.addListener(accountListener);
        // From here on every change of the online state runs connectivityListener.
        ViewModels.getConnectionState().observeOnline().addListener(connectivityListener);

        ViewModels.registerViewModel(DashboardClickTracker.class, new DashboardClickTracker());
        // The migration view model exists only when the account service reports MDX as enabled.
        if (ServiceLocator2.getAccountService().isMdxEnabled()) {
            ViewModels.registerViewModel(MdxMigrationViewModel.class, new MdxMigrationViewModel());
        }
        // Starts as false and is derived from both the browse loading flag and loading.
        connectivity = new DerivedValue<Boolean>(false, browse.observeLoading(), loading) {
            @Override
            protected Boolean hasTopPadding() {
                return folderView.observeLoading().get() || loading.get();
            }
        };
        navigationModel = createNavigationModel();
    }

    /**
     * Called from the constructor, so an override runs before any field initializers of a
     * subclass.
     */
    protected NpsTracker createNavigationModel() {
        return new NpsTrackerImpl();
    }

    @Override
    public NpsTracker getNpsTracker() {
        return navigationModel;
    }

    @Override
    public AccountRepository getDataSource() {
        if (accountList == null) {
            accountList = new AccountStore();
            accountList.addListener(accountsListListener);
            accountCount.set(accountList.size());
        }

        return accountList;
    }

    @Override
    public Observable<Integer> getAccountCount() {
        // Called only for its side effect: it makes sure the store exists and accountCount has
        // been seeded before the value is returned.
        getDataSource();
        return accountCount;
    }

    @Override
    public Settable<Boolean> getWipeCheckActive() {
        return wipeCheckActive;
    }

    @Override
    public Observable<Boolean> getIdleState() {
        return idle;
    }

    @Override
    public Settable<Boolean> getAutoRefresh() {
        return autoRefresh;
    }

    @Override
    public Settable<Boolean> getOfflineState() {
        return offlineState;
    }

    @Override
    public Settable<Boolean> getShowAccountPicker() {
        return showAccountPicker;
    }

    @Override
    public Settable<QueueManager> queueState() {
        return queueState;
    }

    @Override
    public Settable<Boolean> refreshNeeded() {
        return refreshNeeded;
    }

    @Override
    public Settable<Boolean> getCreateAllowed() {
        return createAllowed;
    }

    @Override
    public Settable<Boolean> getLockState() {
        return appLocked;
    }

    @Override
    public Settable<Action> observeFolder() {
        return pendingFolder;
    }

    /**
     * Returns autoLoginEnabled, the gate that hasPendingChanges checks.
     */
    @Override
    public Settable<Boolean> observeEditing() {
        return autoLoginEnabled;
    }

    @Override
    public Settable<NavigatorTab> observeNavigatorTab() {
        return navigationMode;
    }

    /**
     * Returns loading itself, so setting it here also changes idle and the connectivity value.
     */
    @Override
    public Settable<Boolean> observeRefreshing() {
        return loading;
    }

    /**
     * Returns the current-account holder; the class uses this and currentAccount interchangeably.
     */
    @Override
    public CurrentAccount getSelectedItems() {
        return currentAccount;
    }

    @Override
    public Settable<Boolean> observeEnabled() {
        return busy;
    }

    @Override
    public Observable<Boolean> getDismissSignal() {
        return connectivity;
    }

    /**
     * If we want to show the list of accounts, then clear current account and show
     */
    @Override
    public void setMultiSelect(boolean showList) {
        // Auto login is requested only when the list is not to be shown and the MDX service
        // enables it; showList true always gives false.
        boolean autoLoginEnabled = !showList && ServiceLocator2.getMdxService().isAutoLoginEnabled();
        // Clearing the account runs accountListener's null branch, which lowers loading; the next
        // line raises it again for the posted flow.
        currentAccount.set(null);
        loading.set(true);
        // The action's setViewModel callback receives an account. It registers the account with
        // the service and store, then opens it at once unless handleClientAuth posted a prompt
        // first. run only lowers loading.
        postAction(new BaseViewModel(autoLoginEnabled) {
            @Override
            public void setViewModel(AccountModel oldValue) {
                ServiceLocator2.getAccountService().addAccount(oldValue);
                accountList.upsert(oldValue);
                if (!handleClientAuth(oldValue)) {
                    removeEntry(oldValue);
                }
                loading.set(false);
            }

            @Override
            public void run() {
                loading.set(false);
            }
        });
    }

    @Override
    public void confirmSelection(AccountModel account) {
        // AsyncTask.execute runs tasks one after another on the shared serial executor, off the
        // calling thread.
        new SelectAccountTask(account).execute();
    }

    /**
     * Leave the current account and return to the account list.
     *
     * @param clear false to also clear the session of the current account
     */
    @Override
    public void setVisible(boolean clear) {
        // The local copy shadows the field, so the session is cleared on the account that was
        // current before the field is set to null.
        final AccountModel currentAccount = this.currentAccount.get();
        // The session is cleared only when clear is false. Example: setVisible(false) clears the
        // session and leaves; setVisible(true) only leaves.
        clearAccountIfNeeded(currentAccount, clear);

        ServiceLocator2.getAccountService().saveCurrentAccount(null);

        // sign nothing to be in list mode
        this.currentAccount.set(null);
    }

    private void clearAccountIfNeeded(AccountModel account, boolean clear) {
        // Does nothing for a null account or when clear is true.
        if (account != null && !clear) {
            account.clearSession();
        }
    }

    /**
     * Selects an account in the background. It reads the online state once at the start: online it
     * reauthenticates, offline it checks stored credentials.
     */
    private class SelectAccountTask extends AsyncTask<Void, String, Void> {
        private final AccountModel account;

        public SelectAccountTask(AccountModel account) {
            this.account = account;
        }

        @Override
        protected Void doInBackground(Void... disabled) {
            // Read once, so a connectivity change during the task does not switch branches.
            boolean isOnline = ViewModels.getConnectionState().observeOnline().get();
            if (isOnline) {
                switchToAccount(account);
            } else {
                checkAccountLock(account);
            }
            return null;
        }
    }

    /**
     * Ids are compared ignoring case; the result is false if either account is null.
     */
    public boolean isCurrentAccount(AccountModel targetAccount) {
        AccountModel currentSelection = getSelectedItems().get();
        return currentSelection != null && targetAccount != null && targetAccount.getId()
                .equalsIgnoreCase(currentSelection.getId());
    }

    /**
     * Sign out of the given account.
     *
     * @param targetAccount  account to sign out of
     * @param targetCallback callback after completed
     */
    @Override
    public void setCurrentItemChecked(AccountModel targetAccount, ResultCallback<Boolean> targetCallback) {
        new AsyncTask<Void, String, Void>() {

            // Defaults to true, so an offline sign-out or one of a stand-alone account reports success
            // without a network call.
            boolean result = true;
            // Evaluated when the task object is created on the calling thread, before any
            // background work, so a later change of the current account does not change which
            // branch runs.
            final boolean clear = isCurrentAccount(targetAccount);

            @Override
            protected Void doInBackground(Void... params) {
                boolean isOnline = ViewModels.getConnectionState().observeOnline().get();
                // Only an online sign-out of a non stand-alone account makes a network call; its
                // result replaces the default true.
                if (isOnline && !(targetAccount instanceof StandAloneAccountViewModel)) {
                    result = ServiceLocator2.getSignOutService().signOut(targetAccount);
                }

                // For the current account, setVisible(false) clears the session and returns to the
                // list; for any other account only its session is cleared.
                if (clear) {
                    setVisible(false);
                } else {
                    clearAccountIfNeeded(targetAccount, false);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void taskResult) {
                // onPostExecute runs after the background step, so the callback sees the final
                // result.
                if (targetCallback != null) {
                    targetCallback.onResult(result);
                }

                // Cleanup for the account's id runs even when no callback was given.
                ServiceLocator2.getAccountCleanupService().cleanup(targetAccount.getId());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void confirmSelection(final ResultCallback<Boolean> targetCallback) {
        final AccountModel currentAccountCopy = currentAccount.get();
        // With no current account the callback gets true at once, on the calling thread.
        if (currentAccountCopy == null) {
            if (targetCallback != null) {
                targetCallback.onResult(true);
            }
            return;
        }

        setCurrentItemChecked(currentAccountCopy, targetCallback);
    }

    /**
     * Runs the pending action if it targets the current account.
     */
    @Override
    public boolean hasPendingChanges() {
        // loading is lowered on every call, whatever the result.
        observeRefreshing().set(false);
        if (observeFolder().isNull()) {
            return false;
        }

        // Example: pending action id "x", current account id "x", autoLoginEnabled true: the
        // action runs with the current account and true is returned. A different id, no current
        // account or a false flag returns false and leaves the action in place.
        if (autoLoginEnabled.get() && !currentAccount.isNull()
                && observeFolder().get().getId()
                .equals(getSelectedItems().get().getId())) {
            observeFolder().get().execute(currentAccount.get());
            return true;
        }

        return false;
    }

    /**
     * In this callback, we try to navigate to an account as long as it is persisted.
     */
    @Override
    public boolean isLoading() {
        // The startup service is started on every call of this method.
        ServiceLocator2.getStartupService().start();

        AccountModel[] accounts = getDataSource().getAccounts();
        // With no stored accounts the add-account flow starts through setMultiSelect(false), and
        // true is returned.
        if (accounts == null || accounts.length == 0) {
            setMultiSelect(false);
            return true;
        }

        // An open account counts as done when the pending action ran for it or no action is
        // pending.
        if (!currentAccount.isNull()
                && (hasPendingChanges() || pendingFolder.isNull())) {
            return true;
        }

        // Without a pending action, or when it is a RemoveItemAction, the stored current user id
        // is used; otherwise the id the pending action targets.
        String id = pendingFolder.isNull() || pendingFolder.get() instanceof RemoveItemAction
                ? ServiceLocator2.getAccountService()
                .getCurrentUserId()
                : pendingFolder.get().getId();

        // An empty or null id skips the lookup.
        AccountModel account = TextUtils.isEmpty(id)
                ? null
                : getDataSource().findById(id);
        // Fallback: a single stored account is used unless it is an AccountViewModelFactory.
        if(account == null && accounts.length == 1 && !(accounts[0] instanceof AccountViewModelFactory)){
            account = accounts[0];
        }
        // Only a persisted account is selected. false is returned when no account was found or it
        // is not persisted.
        if (account != null && account.isPersisted()) {
            confirmSelection(account);

            boolean isOnline = ViewModels.getConnectionState().observeOnline().get();
            // When offline and the account's stored migration flag is not set, the not-migrated
            // dialog is shown after selection starts.
            if (!isOnline && !needsMigration(account)) {
                showAccountNotMigratedDialog();
            }
            return true;
        }

        return false;
    }

    private boolean needsMigration(final AccountModel account) {

        // Reads a per-account boolean from the secure preferences, defaulting to false when none
        // is stored.
        return ServiceLocator2.getSecurePreferences().getBoolean("com.bradarex.migration", account.getId(), false);

    }

    private void showAccountNotMigratedDialog() {
        // Pressing OK posts ActivityResultNavigation.
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ServiceLocator2.getEventBus().post(new ActivityResultNavigation());
            }
        };

        ServiceLocator2.getEventBus().post(new ConfirmDialogMessage(
                ServiceLocator2.getResources()
                        .getString(Resources2.Strings.strAccountNotMigrated),
                ServiceLocator2.getResources()
                        .getString(Resources2.Strings.strAccountNotMigrated),
                ServiceLocator2.getResources()
                        .getString(Resources2.Strings.strOK),
                onClick,
                null, null, false));

    }

    private void checkAccountLock(AccountModel account) {
        // Offline path. Without offline credentials an error is posted, ACCOUNT_LOCKED if the
        // account reports itself locked and CANTLOGIN otherwise; with them the PIN or passcode
        // check follows.
        if (!account.hasOfflineCredentials()) {
            postAction(new ErrorInfo(account.observeLocked().get() ?
                    MessageKey.ACCOUNT_LOCKED : MessageKey.CANTLOGIN));
        } else {
            promptForAuth(account);
        }
    }

    /**
     * Stores the refreshed account in the list when it is a new instance.
     *
     * @param current  refreshed account
     * @param original account before the refresh
     */
    private void replaceAccount(AccountModel current, AccountModel original) {
        // Compared by reference: only a different instance is written, and only once the store
        // exists.
        if (current != original && accountList != null) {
            accountList.upsert(current);
        }
    }

    private void switchToAccount(AccountModel account) {
        // May return the same instance or a new one; replaceAccount stores a new one.
        AccountModel newAccount = ServiceLocator2.getAccountService().reauthenticateIfNeeded(account);
        replaceAccount(newAccount, account);
        // An account without a token is not opened; the user is sent to sign in to it again.
        if (!newAccount.isOnline()) {
            removeAccount(newAccount);
            return;
        }
        // When no new instance came back and the account is not stand-alone, a full
        // reauthentication runs with loading raised for its duration.
        if ((newAccount == account) && !(account instanceof StandAloneAccountViewModel)) {
            observeRefreshing().set(true);
            newAccount = ServiceLocator2.getAccountService().reauthenticateAccount(account);
            replaceAccount(newAccount, account);
            observeRefreshing().set(false);
        }
        // When differsFrom is false the account is opened through the PIN or passcode check;
        // otherwise a PairNavigation carrying the new and old accounts is posted.
        if (!newAccount.differsFrom(account)) {
            promptForAuth(newAccount);
        } else {
            postAction(new PairNavigation(newAccount, account));
        }
    }

    /**
     * Clears the current account, raises loading and posts an action for the account. Its
     * setViewModel callback saves the account, upserts it and opens it unless a client-auth prompt
     * is posted; run only lowers loading.
     */
    private void removeAccount(AccountModel account) {
        currentAccount.set(null);
        loading.set(true);

        postAction(new ScopedItemViewModel(account) {
            @Override
            public void setViewModel(AccountModel oldValue) {
                ServiceLocator2.getAccountService().saveAccount(oldValue);
                accountList.upsert(oldValue);
                if (!handleClientAuth(oldValue)) {
                    removeEntry(oldValue);
                }
                loading.set(false);
            }

            @Override
            public void run() {
                loading.set(false);
            }
        });
    }

    /**
     * Check account has Client Auth. Ask for access code when none is stored.
     *
     * @param account account currently selected
     * @return true if a prompt for the Client Auth was posted
     */
    protected boolean handleClientAuth(AccountModel account) {
        AuthType authType = account.observeAuthType().get();
        // Accounts with AuthType NONE never prompt, and false is returned.
        if (authType != AuthType.NONE) {
            String token = account.getOAuthToken();
            // A prompt is posted only when the stored token is null or empty. Example: PIN with
            // token "" posts the prompt and returns true; with a token present the caller opens
            // the account itself.
            if (token == null || token.isEmpty()) {
                postAction(new ItemChooserAction(account, authType) {
                    @Override
                    public void onSelected(AuthType type, final String password) {
                        // Success opens the account through removeEntry; failure logs and posts an
                        // error instead.
                        if (itemViewModel.authenticate(type, password, false)) {
                            removeEntry(itemViewModel);
                        } else {
                            Log2.errorWithThrowable("MainViewModel", new Exception("Can't set Client Auth without deleting cached files"));
                            postAction(new ErrorInfo("Can't continue with this account."));
                        }
                    }
                    @Override
                    public void run() {
                        // Clears the session and lowers loading.
                        itemViewModel.clearSession();
                        loading.set(false);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the PIN or passcode first when the account uses one.
     *
     * @param newAccount AccountModel
     */
    private void promptForAuth(final AccountModel newAccount) {
        AuthType authType = newAccount.observeAuthType().get();
        // The four PIN or passcode types post an action whose run opens the account; any other
        // type opens it at once.
        switch (authType) {
            case FINGERPRINT_PASSCODE:
            case FINGERPRINT_PIN:
            case PASSCODE:
            case PIN:
                postAction(new ItemActionBase(newAccount) {
                    @Override
                    public void run() {
                        removeEntry(viewModel);
                    }
                });
                break;
            default:
                removeEntry(newAccount);
                break;
        }
    }

    private void switchCurrentAccount(final AccountModel account) {
        // Ids are compared ignoring case; a null current account always counts as different.
        if (currentAccount.isNull() || !currentAccount.get().getId().equalsIgnoreCase(account.getId())) {
            // this is a different account or null
            currentAccount.set(null);
            currentAccount.set(account);
            ServiceLocator2.getSessionService().softLogout();
        } else {
            Log2.debug("MainViewModel", "Same account. don't soft logout");

            // For the same id the open instance keeps its place and takes the settings of the
            // given one, with no listener fired.
            getSelectedItems().get().copySettingsFrom(account);
        }
    }

    @Override
    public void removeEntry(AccountModel account) {
        // A managed account while online is not opened here; an EmptyEvent is posted instead.
        // Offline, or for an unmanaged account, the switch goes ahead.
        if(account!=null && ServiceLocator2.getMdxService().isManaged(account.getId())) {
            if(ViewModels.getConnectionState().observeOnline().get()) {
                postAction(new EmptyEvent());
                return;
            }
        }
        switchCurrentAccount(account);
    }

    @Override
    public void addItems(List<ItemViewModel> items) {

        // The share view model gets the current account from the account manager, the Send type
        // and the given items; it is registered before the event is posted, so a handler can fetch
        // it.
        ViewModels.registerViewModel(ShareViewModel.class, new ShareViewModelImpl(
                ViewModels.getAccountManager().observeCurrentAccount().get(), SFShareType.Send, items));
        ServiceLocator2.getEventBus().post(new EmptyShareState());
    }

    @Override
    public void refresh() {
        // Posts the side-menu navigation to the QUEUE item for the current account.
        postAction(new SideMenuNavigation(currentAccount.get(),
                SideMenuNavigation.MenuItem.QUEUE));
    }

    @Override
    public void clearSelection() {
        // Posts the side-menu navigation to HELP_FEEDBACK for the current account.
        postAction(new SideMenuNavigation(getSelectedItems().get(),
                SideMenuNavigation.MenuItem.HELP_FEEDBACK));
    }

    @Override
    public void openItemDetails(ItemViewModel item) {
        // The presenter is registered before the screen change is posted, so a handler of the
        // event can fetch it.
        ViewModels.registerViewModel(ItemDetailsPresenter.class, new ItemViewModelImpl(item));
        postAction(new ViewChangeMessage(ViewChangeMessage.Screen.MAIN));
    }

    @Override
    public void navigateBack() {
        // Posts the account-locked message text.
        postAction(new TextMessage(ServiceLocator2.getResources()
                .getString(Resources2.Strings.strAcctLocked)));
    }

    @Override
    public void setFilters(String[] rejected) {
        // An empty array posts nothing. Example: ["a","b"] builds "( a, b, ", is cut before the
        // last comma to "( a, b" and closed to "( a, b )"; ["a"] gives "( a )".
        if (rejected.length != 0) {
            StringBuilder builder = new StringBuilder("( ");
            for (String item : rejected) {
                builder.append(item + ", ");
            }
            builder = new StringBuilder(builder.substring(0, builder.toString().lastIndexOf(",")) + " )");
            // The message is the account-removed text, a space, then the bracketed list.
            String messageBuilder = String.format("%s %s",
                    ServiceLocator2.getResources()
                            .getString(Resources2.Strings.strAcctRemoved),
                    builder);
            postAction(new TextMessage(messageBuilder));
        }
    }

    @Override
    public void reset() {
        AccountModel account = currentAccount.get();
        // Opens account settings only when an account is open.
        if (account != null) {
            postAction(new SideMenuNavigation(account,
                    SideMenuNavigation.MenuItem.ACCOUNT_SETTINGS));
        }
    }

    @Override
    public void confirm() {
        // The message is posted first; setVisible(false) then clears the session and returns to
        // the list.
        postAction(new TextMessage(ServiceLocator2.getResources().
                getString(Resources2.Strings.strRefreshTokenError)));
        setVisible(false);
    }

    @Override
    public void close() {
        AccountModel account = currentAccount.get();
        if (account != null) {
            // PIN or passcode accounts first go through an action whose run posts the dialog;
            // other types get the dialog at once.
            switch (account.observeAuthType().get()) {
                case FINGERPRINT_PASSCODE:
                case FINGERPRINT_PIN:
                case PASSCODE:
                case PIN: {
                    postAction(new ItemActionBase(account) {
                        @Override
                        public void run() {
                            postAction(createPinDialog(viewModel));
                        }
                    });
                    break;
                }
                default: {
                    postAction(createPinDialog(account));
                    break;
                }
            }
        }
    }

    @Override
    public void dismiss() {
        AccountModel account = currentAccount.get();
        if (account != null) {
            // Posts an ItemMessage for the current account, only if one is open.
            postAction(new ItemMessage(account));
        }
    }

    @Override
    public void addItem(ItemViewModel itemViewModel) {
        // The boolean on TargetMessage is true here and false in removeItem.
        postAction(new TargetMessage(itemViewModel, true));
    }

    @Override
    public void removeItem(ItemViewModel itemViewModel) {
        postAction(new TargetMessage(itemViewModel, false));
    }

    /**
     * Every request of this class goes through here; a subclass can override it to intercept all
     * of them.
     */
    protected void postAction(DateFormats.FormatMarker action) {
        ServiceLocator2.getEventBus().post(action);
    }

    private ItemChooserAction createPinDialog(final AccountModel account) {
        // PIN wins over passcode. Example: an account with both gives PIN; with neither it gives
        // NONE.
        final AuthType targetType = account.hasPin()
                ? AuthType.PIN
                : account.hasPasscode()
                ? AuthType.PASSCODE
                : AuthType.NONE;
        return new ItemChooserAction(account, targetType) {
            @Override
            public void run() {
            }

            @Override
            public void onSelected(AuthType type, String toType) {
                // Passes true as the third argument, where the client-auth prompt in
                // handleClientAuth passes false.
                itemViewModel.authenticate(type, toType, true);
            }
        };
    }

    private void loadSortOrder(AccountModel account) {
        // One preference file per account. Example: id "42" uses "AccountSettings_42".
        String fileName = "AccountSettings_" + account.getId();
        String sortOrder = ServiceLocator2.getSecurePreferences().getString(fileName, "SortOrder",
                ItemCollection.SortType.NAME_UP.name());
        // valueOf throws IllegalArgumentException if the stored text is not a SortType name; with
        // no stored value NAME_UP is used.
        folderView.observeSortOrder().set(ItemCollection.SortType.valueOf(sortOrder));
        loadViewType(account);
    }

    /**
     * Reads the ViewType key from the same per-account file, defaulting to GRID_VIEW; an unknown
     * stored name makes valueOf throw.
     */
    protected void loadViewType(AccountModel account) {
        String fileName = "AccountSettings_" + account.getId();
        String viewType = ServiceLocator2.getSecurePreferences().getString(fileName, "ViewType",
                BrowseViewModel.ViewType.GRID_VIEW.name());
        folderView.observeViewType().set(BrowseViewModel.ViewType.valueOf(viewType));
    }

    /**
     * Opens the first sub folder in name order.
     */
    private void openDefaultFolder(FolderItem folderItem) {
        // Nothing happens for a null folder, when the children are not loaded or empty, or when
        // the first child by ascending name is not a FolderItem.
        if (folderItem != null) {
            // loading is lowered as soon as a folder is given, even if no navigation follows.
            loading.set(false);
            /**
             * We just navigate into the first sub folder
             */

            ItemCollection collection = folderItem.observeChildren().get();
            ItemViewModel[] items = null;
            if (collection != null) {
                // Sorted by ascending name, so the first child in name order is chosen.
                items = collection
                        .getSorted(ItemCollection.SortType.NAME_UP);
            }
            if (items != null && items.length > 0 && items[0] instanceof FolderItem) {
                FolderView browse = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
                browse.navigateTo((FolderItem) items[0]);
            }
        }
    }

    private ItemViewModel getDashboardItem(FolderItem rootFolderItem) {
        ItemCollection childItems = rootFolderItem.observeChildren().get();
        // null when the children are not loaded or no child has the id "dashboard".
        ItemViewModel item = childItems == null ? null : childItems.getById("dashboard");
        return item;
    }

    private void openAccountRoot(AccountModel account) {
        // Runs only once the root folder is loaded and the pending action is not an
        // OpenFolderAction.
        if (!account.observeRootFolder().isNull() &&
                !(pendingFolder.get() instanceof OpenFolderAction)) {
            observeRefreshing().set(true);
            final RecentFolderStore recentFolder = RecentFolderStoreImpl.getInstance(account);
            DashboardSettings browseView = HomeScreenSettings.getInstance(account);
            // open the dashboard when it is the configured start page
            if (browseView.getDashboardState().get() || recentFolder.isDashboard()) {
                final FolderView folderView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
                FolderItem accountFolder = account.observeRootFolder().get();
                ItemViewModel item = getDashboardItem(accountFolder);
                if (item != null && item instanceof DashboardItem) {
                    folderView.navigateTo((FolderItem) item);
                    observeRefreshing().set(false);
                    return;
                }
            }
            if (recentFolder.hasRecentFolder()) {
                // Fetched asynchronously. On success the browse view's recent folder is set and
                // loading is lowered; on error the stored recent folder is cleared, a dialog is
                // posted and the first subfolder is opened.
                recentFolder.fetchRecentFolder(new ResultCallback<FolderItem>() {
                    @Override
                    public void onSuccess(FolderItem result) {
                        ((FolderView) ViewModels.getViewModel(BrowseViewModel.class))
                                .observeRecentFolder().set(result);
                        observeRefreshing().set(false);
                    }

                    @Override
                    public void onError(int responseCode,
                                  String responseText,
                                  Exception responseException) {

                        recentFolder.clearRecentFolder();
                        ServiceLocator2.getEventBus().post(new ConfirmDialogMessage(
                                ServiceLocator2.getResources()
                                        .getString(Resources2.Strings.strFolder),
                                ServiceLocator2.getResources()
                                        .getString(Resources2.Strings.strFolderUnavailable),
                                ServiceLocator2.getResources()
                                        .getString(Resources2.Strings.strOK), null, null, null, false));
                        // the recent folder could not be opened, open the first one in alphabetical order
                        openDefaultFolder(account.observeRootFolder().get());
                    }
                }, 0);
            } else {
                // With no recent folder stored, the first subfolder in name order is opened.
                openDefaultFolder(account.observeRootFolder().get());
            }
        }
    }
}
