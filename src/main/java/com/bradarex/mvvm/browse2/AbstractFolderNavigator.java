/*
 * Drives folder browsing by keeping navigation state in observable values: the current folder, a
 * stack of visited folders, a busy flag, select mode and a sort order. navigateTo, openFolderItem
 * and openItem load data through the item operations from ServiceLocator2, then hand the result to
 * a NavigationCallback subclass that pushes the folder onto the stack and makes it current, unless
 * the account changed or the stack was cleared meanwhile. Errors reach the optional ErrorHandler,
 * some with a retry that reruns the same request. Changes of the current folder feed the
 * recent-folder store or a root screen event.
 */
package com.bradarex.mvvm.browse2;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.RetryCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.f.h;
import com.pelvaro.sharefile.api.l.c_2;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ActionCounter;
import com.bradarex.mvvm.accounttype.AccountVariant;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderStack;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.links.SymbolicLinkItem;
import com.bradarex.mvvm.recentfolder.RecentFolderStoreImpl;
import com.bradarex.mvvm.search.SearchItem;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ItemOperations;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;
import com.bradarex.mvvm.util.QueueException;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class AbstractFolderNavigator implements NavigationView {

    /**
     * Field initializers, including currentListener declared further down, run before this body,
     * so the listener already exists when it is registered on currentFolder.
     */
    public AbstractFolderNavigator() {
        currentFolder.addListener(currentListener);
    }

    /**
     * Starts empty; every change notifies currentListener.
     */
    public MutableValue<FolderItem> currentFolder = new MutableValue<FolderItem>(null);

    /**
     * The top entry is the folder being shown; a failed subfolder load can set this to null, which
     * makes pending callbacks stale.
     */
    public MutableValue<FolderStack> folderStack = new MutableValue<FolderStack>(new FolderStack());

    /**
     * Also returned by isBusy(), so isBusy() and loading are the same value.
     */
    public Settable<Boolean> loading = new MutableValue<Boolean>(false);

    protected ErrorHandler listener;

    /** Set by screens that use this navigator to pick a target folder. */
    public final MutableValue<Boolean> selectMode = new MutableValue<Boolean>(false);

    /**
     * Passed unchanged to the children and item loads that take a page size; 0 is the default and
     * subclasses may set it.
     */
    protected int pageSize = 0;

    @Override
    public Settable<FolderItem> currentItem() {
        return currentFolder;
    }

    @Override
    public Settable<FolderStack> getFolderStack() {
        return folderStack;
    }

    @Override
    public Settable<Boolean> isBusy() {
        return loading;
    }

    @Override
    public Settable<Boolean> selectMode() {
        return selectMode;
    }

    private final MutableValue<ItemCollection.SortType> sortOrder = new MutableValue<ItemCollection.SortType>(ItemCollection.SortType.NAME_UP);

    /**
     * Loading is cleared before the folder is set, so listeners of currentFolder already see
     * loading as false.
     */
    public void setCurrentFolder(FolderItem item)
    {
        loading.set(Boolean.FALSE);
        currentFolder.set(item);
    }

    /**
     * Uses the current account's observeSyncResult value when it is non-null, answering at once;
     * otherwise asks item operations for connector items. Expects a current account to be set.
     */
    private void loadRootFolder(ResultCallback<FolderItem> callback) {
        FolderItem root = ViewModels.getAccountManager().getCurrent().get().observeSyncResult().get();
        if (root != null) {
            callback.onSuccess(root);
        } else {
            ServiceLocator2.getItemOperations().loadConnectorItems(ViewModels.getAccountManager().getCurrent().get(), pageSize, callback);
        }
    }

    @Override
    public void openRootFolder(ResultCallback<FolderItem> callback)
    {
        // The stack is replaced before the load starts, so after a failure it stays empty rather
        // than keeping the old path.
        getFolderStack().set(new FolderStack());
        loadRootFolder(new DelegatingCallback<FolderItem>(callback){
            @Override
            public void onSuccess(FolderItem l)
            {
                // The root becomes the only stack entry and the current item before the caller's
                // callback runs.
                getFolderStack().get().add(l);
                currentItem().set(l);
                super.onSuccess(l);
            }
            @Override
            public void onError(int reason, String status, Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
                super.onError(reason, status, e);
            }
        });
    }

    @Override
    public void setErrorHandler(ErrorHandler listener)
    {
       this.listener = listener;
    }

    /**
     * Exposes the sort order, starting at NAME_UP, under this accessor.
     */
    @Override
    public Settable<ItemCollection.SortType> errorState() {
        return sortOrder;
    }

    /**
     * Reloads the folder at the top of the stack; the stack itself is not popped here.
     */
    @Override
    public void navigateUp() {
        reloadCurrentFolder();
    }

    public void loadCurrentFolder(final ResultCallback callback)
    {
        // Children are loaded for the stack's top entry, while the account and URI used for error
        // handling come from currentFolder, or are null when it is empty.
        final FolderItem current = folderStack.get().peek();
        AccountModel acct = currentFolder.isEmpty() ? null : currentFolder.get().getAccount();
        URI uri = !currentFolder.isEmpty() ? currentFolder.get().getUri(): null;

        // Used only for errors, so failures pass through the shared staleness, listener and retry
        // handling before reaching callback.
        final ResultCallback upCallback = new NavigateUpCallback(this, acct, uri, callback);

        ServiceLocator2.getItemOperations().loadChildren(current, new ResultCallback<ItemCollection>() {
            @Override
            public void onSuccess(ItemCollection c_)
            {
                // Children are stored on the folder before it becomes current, so observers of the
                // current folder find them already set.
                current.getChildrenState().set(c_);
                setCurrentFolder(current);
                isBusy().set(Boolean.FALSE);
                // callback may be null here; on the error path NavigateUpCallback makes the same
                // check.
                if (callback != null) {
                    callback.onSuccess(c_);
                }
            }
            @Override
            public void onError(int reason, String s_2, Exception e_2)
            {
                isBusy().set(Boolean.FALSE);
                Log2.errorWithThrowable("ABSTRACT_FOLDER_NAVIGATOR", e_2);
                upCallback.onError(reason, s_2, e_2);
            }


        }, pageSize, false);
    }

    /**
     * A QueueException leaves the current folder with an empty ItemGroup for its account in place
     * of its old children; other errors change nothing here beyond what loadCurrentFolder does.
     */
    protected void reloadCurrentFolder() {
        loadCurrentFolder(new DelegatingCallback() {
            @Override
            public void onError(int reason, String status, Exception e) {
                if (e instanceof QueueException) {
                    currentFolder.get().getChildrenState().set(new ItemGroup.Builder<>(currentFolder.get().getAccount()).build());
                }
            }
        });
    }

    @Override
    public boolean navigateTo(final FolderItem folder)
    {
        // Busy stays true until the callback sets the folder, which clears loading, or reports an
        // error.
        isBusy().set(Boolean.TRUE);

        ItemOperations ops = ServiceLocator2.getItemOperations();

        final NavigationCallback callback = new OpenSubfolderCallback(this, folder.getAccount(), folder.getUri(), folder);
        // The stack is reset before the fetch, so on success the target folder is its only entry,
        // and going back from it goes through navigateBack's parent lookup.
        folderStack.set(new FolderStack());

        // Dashboard items clear the shared counter before loading.
        if (folder instanceof DashboardItem) {
            ServiceLocator2.getCounter().clear();
        }

        final ResultCallback<ItemCollection> adapter = new ResultCallback<ItemCollection>() {
            @Override
            public void onSuccess(ItemCollection c_)
            {
                folder.getChildrenState().set(c_);
                callback.onSuccess(folder);
            }

            @Override
            public void onError(int reason, String s_2, Exception e_2)
            {
                callback.onError(reason, s_2, e_2);
            }


        };
        // Always returns true; the outcome only shows through the callback.
        ops.fetchChildren(folder, adapter, pageSize, true);
        return true;
    }

    public boolean openItem(ItemListing item)
    {
        // Loads the item's URI with the current account, page size 0 and the false flag;
        // OpenItemCallback pushes the result onto the existing stack without resetting it.
        loading.set(Boolean.TRUE);

        // Each open is counted by URI string; NavigationCallback.onSuccess clears that count for
        // non-SF providers.
        ActionCounter.trackCount(item.getUri().toString());

        ItemOperations ops = ServiceLocator2.getItemOperations();

        final OpenItemCallback callback = new OpenItemCallback(this, ViewModels.getAccountManager().getCurrent().get(), item.getUri(), item);

        ops.loadUri(ViewModels.getAccountManager().getCurrent().get(), item.getUri(), callback, 0, false);
        return true;
    }

    /**
     * Unlike navigateTo, keeps the stack, so the folder is pushed on top of the current path; the
     * folder is first remembered in the local store. Search items are loaded by URI, all others by
     * fetching their children.
     */
    protected boolean openFolderItem(final FolderItem folder) {
        loading.set(Boolean.TRUE);
        ActionCounter.trackCount(folder.getUri().toString());
        ServiceLocator2.getLocalStore().rememberFolder(folder);

        ItemOperations ops = ServiceLocator2.getItemOperations();

        final ResultCallback callback = new OpenFolderCallback(this, folder.getAccount(), folder.getUri(), folder);

        if (folder instanceof SearchItem) {
            ops.loadUri(folder.getAccount(), folder.getUri(), callback, pageSize, true);
        } else {
            final ResultCallback<ItemCollection> adapter = new ResultCallback<ItemCollection>() {
                @Override
                public void onSuccess(ItemCollection c_) {
                    folder.getChildrenState().set(c_);
                    callback.onSuccess(folder);
                }

                @Override
                public void onError(int reason, String s_2, Exception e_2) {
                    callback.onError(reason, s_2, e_2);
                }
            };

            ops.fetchChildren(folder, adapter, pageSize, true);

        }
        return true;
    }


    /*
     * Goes back one level; returns false when there is nowhere to go.
     */

    /** Goes back one level, as {@link #navigateBack()} does. */
    @Override
    public void goBack() {
        navigateBack();
    }

    @Override
    public boolean navigateBack()
    {
        // Cases: a null stack logs and returns false without touching busy; size 0, or size 1
        // whose top is a default folder or has no parent, returns false with busy cleared; size 1
        // with a parent loads that parent and returns true, leaving busy to the later load; two or
        // more entries pop one.
        FolderStack s = folderStack.get();
        if (s == null) {
            Log2.errorWithThrowable("ABSTRACT_FOLDER_NAVIGATOR", new Exception("Folder Stack Null"));
            return false;
        }
        isBusy().set(Boolean.TRUE);
        if (s.size() <= 1) {
            if (s.size() == 1 && !isDefaultFolder(s.peek())) {
                FolderItem m = s.peek();
                if (m.getParentModel() == null) {
                    isBusy().set(Boolean.FALSE);
                    return false;
                } else {
                    navigateToFolderItem(m);
                }
            } else {
                isBusy().set(Boolean.FALSE);
                return false;
            }
        } else {
            // Example: with stack [A, B], B is popped and A shown; A is reloaded when it is not a
            // dashboard item and either has no children stored or has identifier "favorites",
            // otherwise its stored children are shown at once.
            s.pop();
            FolderItem m = s.peek();
            if (!(m instanceof DashboardItem) &&
                    (m.getChildrenState().isEmpty()
                            || m.getIdentifier().equals("favorites"))) {
                navigateUp();
            } else {
                setCurrentFolder(s.peek());
            }
            // Any pending account is cleared after stepping back through the stack.
            if(!ViewModels.getAccountManager().getPendingAccount().isEmpty())
            {
                ViewModels.getAccountManager().getPendingAccount().set(null);
            }

        }
        return true;
    }

    public static String normalizeUrl(String x){
        String[] splits = x.split("//");
        if(splits.length == 2){
            char[] c = splits[1].toCharArray();
            c[0] = Character.toLowerCase(c[0]);
            x = new String(c);
            x = splits[0]+"//"+x;
        }

        return x;
    }

    /**
     * If the rebuilt string is not a valid URI, the URI passed in is returned as given.
     */
    public static URI normalizeUri(URI uri)
    {
        try {
            String x =  uri.toString();
            x = normalizeUrl(x);
            uri = new URI(x);
        } catch (URISyntaxException e) {
            //silently ignore
        }

        return uri;
    }

    /**
     * Goes to the parent of folder: its URI, for non-SF providers possibly replaced by an override
     * stored for the account's getId3() value and the value c_2.a returns for that URI; an invalid
     * override is logged and the parent URI kept.
     */
    private void navigateToFolderItem(final FolderItem folder)
    {

        URI uri = folder.getParentModel().getUri();

        try {
            if (ProviderType.fromUri(folder.getUri()) != ProviderType.PROVIDER_TYPE_SF)
            {
                String overide = ServiceLocator2.getLocalStore().getOverrideUrl(
                        folder.getAccount().getId3(), c_2.a(uri));
                if (overide != null) {
                    uri = new URI(overide);
                }
            }
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable("ABSTRACT_FOLDER_NAVIGATOR", e);
        }


        // Without a stored url for the parent, fall back to the matching top-level folder.
        if (ServiceLocator2.getLocalStore().getStoredUrl(folder.getAccount().getId3(), uri.toString()) == null
                && !(ViewModels.getAccountManager().getCurrent().get() instanceof AccountVariant)) {
            // The fallback is skipped for AccountVariant accounts. The two connector values are
            // passed through as the connector name; other cases branch on provider type, and any
            // type not listed falls through to fetching the parent.
            if (c_2.a(uri).equalsIgnoreCase("personal_clound_connector")
                    || c_2.a(uri).equalsIgnoreCase("office_365_connector")) {
                navigateToConnector(c_2.a(uri));
                return;
            }

            switch (ProviderType.fromUri(uri)) {
                case PROVIDER_TYPE_SF:
                    navigateToRootList();
                    return;
                case PROVIDER_TYPE_CIFS:
                    navigateToCifs();
                    return;
                case PROVIDER_TYPE_SHAREPOINT:
                    navigateToSharePoint();
                    return;
                case PROVIDER_TYPE_PROXYSERVICE:
                    navigateToProxyService();
                    return;
                default:
                    break;
            }
        }
        // A null result is ignored, leaving busy as it was; a failure logs and goes to the root
        // list.
        ServiceLocator2.getItemOperations()
                .fetchItem(folder.getAccount(), uri,
                        new ResultCallback<FolderItem>() {
                            @Override
                            public void onSuccess(FolderItem l) {
                                if (l != null) {
                                    navigateTo(l);
                                }
                            }

                            @Override
                            public void onError(int reason, String s, Exception e)
                            {
                                Log2.error("ABSTRACT_FOLDER_NAVIGATOR", s, e);
                                navigateToRootList();
                            }
                        }, pageSize, false);
    }

    private void navigateToRootList() {
        navigateToConnector((String) null);
    }

    private void navigateToCifs() {
        navigateToConnector("c-cifs");
    }

    private void navigateToSharePoint() {
        navigateToConnector("c-sp");
    }

    private void navigateToProxyService() {
        navigateToConnector("allshared");
    }


    /**
     * Without a current account only loading is cleared. A null name means the account's home
     * folder id. The root's children are searched by that id, and when none matches, the first
     * entry in TOP_LEVEL order is opened through navigateTo, which resets the stack.
     */
    private void navigateToConnector(final String name)
    {
        if(!hasAccount())
        {
            loading.set(Boolean.FALSE);
            return;
        }
        final String n = name == null ? ViewModels.getAccountManager().getCurrent().get().getHomeFolderId() : name;
        loadRootFolder(new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem l)
            {
                ItemCollection c = l.getChildrenState().get();
                FolderItem found = (FolderItem) c.getById(n);
                if (found == null)
                {
                    // Peek at the top level.
                    found = (FolderItem) c.getSorted(ItemCollection.SortType.TOP_LEVEL)[0];
                }
                navigateTo(found);
            }

            @Override
            public void onError(int reason, String s_2, Exception e_2) {
                loading.set(Boolean.FALSE);
                if(listener != null) {
                    listener.onError(e_2);
                }
            }
        });
    }

    private boolean hasAccount()
    {
        return !(ViewModels.getAccountManager().getCurrent().isEmpty());
    }

    /**
     * True only when there is a current item and isDefaultFolder accepts it.
     */
    public boolean canNavigateUp()
    {
        return !(currentItem().isEmpty()) && isDefaultFolder(currentFolder.get());
    }

    public boolean isDefaultFolder(FolderItem l)
    {
        return ShareFileUtils.isDefaultUrl(l, l.getUri().toString());
    }

    /**
     * Entries whose identifier equals "top" in any case, and SearchSource folders, are skipped.
     * Linked folders store their link target after normalizeUri, with the first letter after "//"
     * lowercased; other folders store their own URI.
     */
    public void openFolder(FolderItem folder)
    {
        URI src = null;
        if((folder.getIdentifier().equalsIgnoreCase("top"))
                || folder instanceof SearchSource)
        {
            return;
        }

        if(folder instanceof LinkedProvider) {
            LinkedProvider lp = (LinkedProvider) folder;
            src = normalizeUri(lp.getLinkUri());
        }
        else {
            src = folder.getUri();
        }

        RecentFolderStoreImpl.getInstance(folder.getAccount()).setRecentFolder(src);
    }

    /**
     * Inner, non-static class: subclasses call navigator.super(...) so each callback is bound to
     * the navigator that issued the request. The account and URI are captured when the request
     * starts.
     */
    public abstract class NavigationCallback extends ResultCallback<FolderItem>
    {
        private AccountModel account = null;
        private URI uri = null;

        public NavigationCallback(AccountModel acct, URI u)
        {
            account = acct;
            uri = u;
        }

        /**
         * Stale means the result no longer fits: no current account (loading is then cleared too),
         * a current account whose getId3() differs ignoring case, e.g. a load started on "A1"
         * finishing after a switch to "B2", or a null stack.
         */
        public boolean isStale() {
            if (ViewModels.getAccountManager().getCurrent().isEmpty()) {
                loading.set(Boolean.FALSE);
                return true;
            }
            if (!account.getId3().equalsIgnoreCase(ViewModels.getAccountManager().getCurrent().get().getId3())) {
                return true;
            }
            return folderStack.isNull() ? true : false;
        }

        @Override
        public void onSuccess(FolderItem l)
        {
            // The counter reset runs before the staleness check, so even dropped results reset it.
            ServiceLocator2.getCounter().reset();
            if (isStale()) { return; }

            // setCurrentFolder clears loading, ending the busy state set when the request started.
            folderStack.get().push(l);
            setCurrentFolder(l);
            // Clears the count tracked when the item was opened; symbolic links use their link URI
            // as the key.
            if(l.getProviderType() != ProviderType.PROVIDER_TYPE_SF)
            {
                if(l instanceof SymbolicLinkItem)
                {
                    ActionCounter.clearCount(((SymbolicLinkItem) l).getLinkUri().toString());
                }
                else
                {
                    ActionCounter.clearCount(l.getUri().toString());
                }
            }
        }

        /**
         * Reruns the original request when the user retries.
         */
        abstract void proceed();

        @Override
        public void onError(int reason, String status, Exception e)
        {
            // Stale errors are dropped without clearing loading.
            if (isStale()) { return; }
            loading.set(Boolean.FALSE);
            // Without a listener the error is not shown and onLoadFailed is not called.
            if (listener != null)
            {
                // Exceptions of type h get a retry prompt whose target is the request URI,
                // replaced by the URI read from the exception when that one is not an SF provider;
                // cancel does nothing.
                if (e instanceof h)
                {
                    h oe = (h) e;
                    URI target = uri;
                    if (ProviderType.fromUri(oe.b().a().c()) != ProviderType.PROVIDER_TYPE_SF)
                    {
                        target = oe.b().a().c();
                    }
                    listener.onError(e, target, new RetryCallback() {
                        @Override
                        public void onRetry() {
                            proceed();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                else
                {
                    listener.onError(e);
                    // onLoadFailed runs only on this branch, after the listener has been told.
                    onLoadFailed(reason, status, e);
                }
            }
        }

        protected void onLoadFailed(int reason, String status, Exception e)
        {

        }
    }

    /**
     * Registered in the constructor; does nothing when the new value is empty.
     */
    public final ValueListener<FolderItem> currentListener = new ValueListener<FolderItem>() {
        @Override
        public void onChanged(FolderItem previous, FolderItem current)
        {
            // Records the new folder, the first argument, as recent. Root folders log a screen
            // event instead.
            if(!currentFolder.isEmpty()) {
                if (currentFolder.get().isRoot()) {
                    Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.RootList);
                } else {
                    // openFolder receives previous, the value before this change, while the root
                    // check above reads the new current folder.
                    openFolder(previous);
                }
            }
        }
    };


}
