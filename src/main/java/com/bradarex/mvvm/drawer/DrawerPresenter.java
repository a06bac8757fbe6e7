/*
 * Builds the drawer's item list and drawer mode from the account manager, the connection state and
 * the navigation view. The list is kept in three parts: account group, folders and menu entries.
 * buildItems joins them in that order and, when asked, publishes the result on items, while
 * folderItemsState holds the folder entries alone for the skinny bar. Listeners on the active
 * account, the account store, the connection and the current folder each rebuild the affected part
 * or change state.
 */
package com.bradarex.mvvm.drawer;

import com.pelvaro.binding.observable.ArrayListener;
import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.NavigationViewModel.NavigatorTab;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AddAccountItem;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.icon.ServiceIcon;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.resources.Resources2;

import java.util.ArrayList;

public class DrawerPresenter implements DrawerViewModel {

    private final DisposeBag subscriptions;
    /**
     * Re-entry guard for rebuildAccount: a call that arrives while an earlier one is still running
     * returns without doing anything.
     */
    private boolean updating = false;

    /**
     * The three parts of the drawer list; buildItems joins them in field order, so accounts come
     * first and menu entries last.
     */
    private ArrayList<IconBase> accountItems = new ArrayList<>();
    private ArrayList<DrawerFolderItem> folderItems = new ArrayList<>();
    private ArrayList<IconBase> menuItems = new ArrayList<>();

    private final boolean tablet;
    /**
     * Assigned once in the constructor: OPEN with no active account, otherwise CLOSED on tablets
     * and SKINNY elsewhere.
     */
    public final MutableValue<DrawerMode> state;
    /**
     * Starts true. It is set false at once when there is no active account, or else after the
     * first sync result reported to the constructor's binding.
     */
    public final MutableValue<Boolean> loading = new MutableValue<>(true);
    public final LazyValue<IconBase[]> items = new LazyValue<IconBase[]>() {
        @Override
        protected IconBase[] load() {

            // Rebuilds all three parts from scratch, so a load after earlier updates keeps no
            // stale entries.
            clearItems();
            accountItems.add(createAccountGroup(ViewModels.getConnectionState().observeConnected().reset()));
            buildMenuItems();
            // Folder entries are built only when getOverhang on the active account is false; a
            // null account still gives an empty folder list.
            if (!ViewModels.getAccountManager().getActiveAccount().getOverhang())
            {
                AccountModel account = (ViewModels.getAccountManager().getActiveAccount().reset());
                buildFolderItems((account == null ? null : account.observeSyncResult().reset()));
            }
            // Passes false because the list is returned as this lazy value's result rather than
            // set on it from inside load.
            return buildItems(false);
        }
    };

    public final MutableValue<IconBase[]> folderItemsState;

    public DrawerPresenter() {

        subscriptions = new DisposeBag();
        NavigationView navigationView = (NavigationView) ViewModels.getViewModel(BrowseViewModel.class);
        tablet = ViewModels.getConnectionState().isTablet();
        ViewModels.getAccountManager().getActiveAccount().addListener(accountListener);
        ViewModels.getAccountManager().getAccountStore().addListener(accountsListener);
        navigationView.currentItem().addListener(folderChangeListener);

        ViewModels.getConnectionState().observeConnected().addListener(connectionListener);
        // Must be assigned before either buildFolderItems call below, since buildFolderItems sets
        // it.
        folderItemsState = new MutableValue<>(folderItems.toArray(new IconBase[0]));

        AccountModel account = ViewModels.getAccountManager().getActiveAccount().reset();

        if (account == null)
        {
            state = new MutableValue<>(DrawerMode.OPEN);
            buildFolderItems((FolderItem) null);
            loading.set(false);
        }
        else
        {
            state = new MutableValue<>(tablet ? DrawerMode.CLOSED : DrawerMode.SKINNY);
            buildFolderItems(account.observeSyncResult().reset());
            // Disposed with subscriptions when accountListener runs. Each new sync result rebuilds
            // the folder entries, republishes the list and ends loading.
            account.observeSyncResult().bindTo(subscriptions, new ValueListener<FolderItem>() {
                @Override
                public void onChanged(FolderItem value, FolderItem previous) {
                    buildFolderItems(value);
                    buildItems(true);
                    loading.set(false);
                }
            });
        }
    }

    @Override
    public Observable<DrawerMode> getState() {
        return state;
    }

    /**
     * Joins the parts into a new array. For example, one account group, three folders and two menu
     * entries give six items, with the group at index 0 and the menu entries at 4 and 5. With
     * fireEvents the array is also set on items.
     */
    private IconBase[] buildItems(boolean fireEvents) {

        ArrayList<IconBase> items = new ArrayList<>();
        items.addAll(accountItems);
        items.addAll(folderItems);
        items.addAll(menuItems);
        IconBase[] values = items.toArray(new IconBase[0]);

        if (fireEvents) {
            this.items.set(values);
        }

        return values;
    }

    private void clearItems() {

        this.accountItems.clear();
        this.folderItems.clear();
        this.menuItems.clear();
    }

    /**
     * Rebuilds every part for the given account, which may be null, and publishes the result,
     * unless a rebuild is already running.
     */
    private void rebuildAccount(AccountModel account) {
        if (updating) {
            return;
        }

        updating = true;

        clearItems();
        accountItems.add(createAccountGroup(ViewModels.getConnectionState().observeConnected().reset()));
        buildMenuItems();
        buildFolderItems((account == null ? null : account.observeSyncResult().reset()));
        buildItems(true);
        // Cleared only after buildItems, so any rebuildAccount call reached while it publishes
        // returns early.
        updating = false;
    }

    @Override
    public Observable<IconBase[]> getItems() {
        return items;
    }

    @Override
    public Observable<IconBase[]> getFolderItems() {
        return folderItemsState;
    }

    private void buildMenuItems()
    {
        this.menuItems.clear();
        this.menuItems.addAll(createMenuItems());
    }

    private ValueListener<AccountModel> accountListener = new ValueListener<AccountModel>() {
        @Override
        public void onChanged(AccountModel value, AccountModel previous) {
            // Drops the previous account's sync binding, including the one made in the
            // constructor, before anything is rebuilt.
            subscriptions.disposeAll();
            // A new account closes the drawer and follows that account's sync results; no account
            // opens the drawer.
            if (value != null) {
                close();
                value.observeSyncResult().bindTo(subscriptions, new ValueListener<FolderItem>() {
                    @Override
                    public void onChanged(FolderItem value, FolderItem previous) {
                        buildFolderItems(value);
                        buildItems(true);
                    }
                });
            } else {
                open();
            }
            rebuildAccount(value);
        }
    };

    private ArrayListener<AccountModel> accountsListener = new ArrayListener<AccountModel>() {
        @Override
        public void onChanged(AccountModel[] value, AccountModel[] previous) {
            // Any change to the stored accounts rebuilds only the account group, using the current
            // connection state.
            rebuildAccounts(ViewModels.getConnectionState().observeConnected().reset());
        }
    };

    /**
     * Replaces the account group and republishes the list; the folder and menu entries stay as
     * they are.
     */
    public void rebuildAccounts(boolean isConnected) {
        this.accountItems.clear();
        this.accountItems.add(createAccountGroup(isConnected));
        buildItems(true);
    }

    private void buildFolderItems(FolderItem value) {
        folderItems.clear();
        // With a null folder the list stays empty, but an empty array is still published.
        if (value != null) {
            ItemCollection childItems = value.getChildrenState().reset();
            // Only FolderItem children are kept. topItem tests i == 0 against the index among all
            // sorted children, not among folders, so for children [file, folderA, folderB] no
            // entry gets topItem true.
            ItemViewModel[] children = childItems.getSorted(ItemCollection.SortType.TOP_LEVEL);
            for (int i = 0; i < children.length; i++) {
                ItemViewModel item = children[i];
                if (!(item instanceof FolderItem)) continue;
                FolderItem f = (FolderItem) item;
                folderItems.add(createFolderItem(f, i == 0));
            }
        }
        folderItemsState.set(folderItems.toArray(new IconBase[0]));
    }

    private ValueListener<FolderItem> folderChangeListener = new ValueListener<FolderItem>() {
        @Override
        public void onChanged(FolderItem value, FolderItem previous) {
            // A null current item leaves the mode unchanged.
            if (value != null) {
                close();
            }
        }
    };

    private ValueListener<Boolean> connectionListener = new ValueListener<Boolean>() {
        @Override
        public void onChanged(Boolean value, Boolean previous) {
            rebuildAccounts(value);
        }
    };

    /**
     * With getOverhang false on the active account, the list holds Workflows (only when that
     * account has workflows), Settings and Queue, then Help. Otherwise it holds only Help.
     */
    private ArrayList<IconBase> createMenuItems()
    {
        ArrayList<IconBase> menuItems = new ArrayList<>();
        if (!ViewModels.getAccountManager().getActiveAccount().getOverhang())
        {
            if (ViewModels.getAccountManager().getActiveAccount().reset().hasWorkflows())
            {
                menuItems.add(new ServiceIcon(AppResources.NavigationSection.WORKFLOWS, AppResources.MessageKey.WORKFLOWS) {
                    @Override
                    public boolean isLocked() {
                        // When offline, posts an ErrorInfo on the event bus instead of switching
                        // tabs; either way the tap reports true.
                        if (!ViewModels.getConnectionState().observeConnected().reset())
                        {
                            ServiceLocator2.getEventBus().post(new ErrorInfo(ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsNetworkError)));
                        }
                        else if (!ViewModels.getAccountManager().getActiveAccount().getOverhang())
                        {
                            close();
                            ViewModels.getAccountManager().getNavigatorTab().set(NavigatorTab.WORKFLOWS);
                        }
                        return true;
                    }

                    @Override
                    public boolean isFolder() {
                        return false;
                    }

                    @Override
                    public boolean isSelectable() {
                        return ViewModels.getAccountManager().getNavigatorTab().reset() == NavigatorTab.WORKFLOWS;
                    }
                });
            }
            menuItems.add(new ServiceIcon(AppResources.NavigationSection.SETTINGS, AppResources.MessageKey.SETTINGS) {
                @Override
                public boolean isLocked() {
                    // Settings opens, after closing the drawer, only when getOverhang on the
                    // active account is false.
                    if (!ViewModels.getAccountManager().getActiveAccount().getOverhang())
                    {
                        close();
                        ViewModels.getAccountManager().openSettings();
                    }
                    return true;
                }

                @Override
                public boolean isFolder() {
                    return true;
                }

                @Override
                public boolean isSelectable() {
                    return false;
                }
            });
            menuItems.add(new ServiceIcon(AppResources.NavigationSection.QUEUE, AppResources.MessageKey.QUEUE) {
                @Override
                public boolean isLocked() {
                    close();
                    ViewModels.getAccountManager().openQueue();
                    return true;
                }

                @Override
                public boolean isFolder() {
                    return false;
                }

                @Override
                public boolean isSelectable() {
                    return false;
                }
            });
        }
        menuItems.add(new ServiceIcon(AppResources.NavigationSection.HELP, AppResources.MessageKey.HELP) {

            @Override
            public boolean isLocked() {
                close();
                ViewModels.getAccountManager().openHelp();
                return true;
            }

            @Override
            public boolean isFolder() {
                // Follows getOverhang on the active account rather than a fixed value.
                return ViewModels.getAccountManager().getActiveAccount().getOverhang();
            }

            @Override
            public boolean isSelectable() {
                return false;
            }
        });

        return menuItems;
    }

    protected DrawerFolderItem createFolderItem(FolderItem folder, boolean topItem) {
        final NavigationView navigationView = (NavigationView) ViewModels.getViewModel(BrowseViewModel.class);
        // The navigation view's current item is the folder source, so isCurrent compares against
        // the folder being browsed.
        return new DrawerFolderItem(folder,navigationView.currentItem()) {

            @Override
            public boolean isFolder() {
                return topItem;
            }

            @Override
            public boolean isLocked() {
                // Closes the drawer and switches to the folder navigator tab, then returns
                // whatever navigateTo reports.
                close();
                ViewModels.getAccountManager().getNavigatorTab().set(NavigatorTab.FOLDER_NAVIGATOR);
                return navigationView.navigateTo(folder);
            }
        };
    }

    protected void addOptionalItems(ArrayList<IconBase> items, boolean includeOptional)
    {
        // the add-account item is only offered on tablets while connected
        if (ViewModels.getConnectionState().isTablet() && includeOptional) {
            items.add(new AddAccountItem());
        }
    }

    /**
     * Lists every stored account except the active one, matched by getId3. When getOverhang on the
     * active account is true, all accounts are listed, and the short-circuit keeps reset() from
     * being dereferenced.
     */
    private IconBase createAccountGroup(boolean isConnected) {

        ArrayList<IconBase> items = new ArrayList<>();
        for (AccountModel account : ViewModels.getAccountManager().getAccountStore().getAccounts()) {
            if (ViewModels.getAccountManager().getActiveAccount().getOverhang() || !ViewModels.getAccountManager().getActiveAccount().reset().getId3().equals(account.getId3())) {
                items.add(new AccountMenuItem(account));
            }
        }

        addOptionalItems(items, isConnected);

        // The group's own account is the active one; when that is null the group shows the
        // NOACCOUNT title.
        return new AccountMenuGroup(ViewModels.getAccountManager().getActiveAccount().reset(), true, items.toArray(new IconBase[]{})) {

            @Override
            public boolean isLocked() {
                return false;
            }
        };
    }

    @Override
    public void close() {
        // Does nothing while getOverhang on the active account is true. For example, on a phone
        // with four folder entries the mode becomes SKINNY; with none, or on a tablet, it becomes
        // CLOSED.
        if (!ViewModels.getAccountManager().getActiveAccount().getOverhang())
        {
                if (tablet || folderItems.size() == 0) {
                state.set(DrawerMode.CLOSED);
            } else {
                state.set(DrawerMode.SKINNY);
            }
        }
    }

    @Override
    public void open() {
        state.set(DrawerMode.OPEN);
    }

    @Override
    public void toggle() {

        // While getOverhang is true, toggling only opens, since close would leave the mode
        // unchanged.
        if (ViewModels.getAccountManager().getActiveAccount().getOverhang())
        {
            open();
            return;
        }

        DrawerMode current = state.reset();
        // CLOSED and SKINNY both open; OPEN goes through close, which picks CLOSED or SKINNY.
        switch (current) {
            case CLOSED:
            case SKINNY: {
                open();
            }
            break;
            case OPEN: {
                close();
            }
            break;
        }
    }

}
