/*
 * Serves a Storage Access Framework documents provider from the app's account and item view
 * models. Root, document and children queries are answered from an in-memory cache of folder and
 * file view models. A cache miss starts an asynchronous load, returns an empty observable cursor,
 * and later notifies the document and children uris so the framework queries again. Reads stream a
 * download through a pipe, and writes go either to a cached file or to a pending upload. New files
 * follow a set order: createDocument stores a NEW upload task, a write open moves it to PENDING
 * and records upload info, and enqueueUpload matches that info to mark it COMPLETE and cache the
 * uploaded file.
 */
package com.bradarex.saf.cache;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ArrayListener;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.SessionInfoValues;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPair;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.uri.NamedUri;
import com.bradarex.mvvm.uri.UriSource;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.saf.CredentialsActivity;
import com.bradarex.saf.CursorBuilder;
import com.bradarex.saf.DocumentDownloader;
import com.bradarex.saf.ExternalLockedAccontsManager;
import com.bradarex.saf.SAFProvider;
import com.bradarex.saf.UnlockAccountActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

public class SafDocumentsAdapter implements SafProvider {

    private static final String TAG = "SAFViewModel";

	/**
	 * Used to start the credentials and unlock activities, to read message strings and to notify
	 * the framework that roots changed.
	 */
	private final Context context;
	/**
	 * Posts snackbar messages from showMessage and is handed to the file service whenever a
	 * document is opened for writing.
	 */
	private final Handler handler;
	/**
	 * Provider authority used to build document and children uris; notifications reach an open
	 * cursor only when the uri built here matches the one that cursor was built for.
	 */
	private final String authority;
	/**
	 * Shared by loaders, queries and opens: folders and files per account, top-level folders, and
	 * upload tasks keyed by new-file ids.
	 */
	private final SafCache cache = new SafCache();

	private final CursorBuilder cursorFactory = new CursorBuilder();
    /**
     * Consulted first in isAccountUnlocked; an account it reports as locked fails the check
     * without any prompt being shown.
     */
    private final ExternalLockedAccontsManager lockedAccountsManager;


	/**
	 * Field initialisers run before the constructor body, so both listener fields are already
	 * non-null when they are registered here; they make account-list and online-state changes
	 * refresh the roots.
	 */
	public SafDocumentsAdapter(Context context, Handler handler, String authority){
        this.context = context;
        this.handler = handler;
		this.authority = authority;
        ViewModels.getAccountManager().getRepository().addAccountsListener(accountsListener);
        ViewModels.getConnectionState().getOnlineState().addListener(networkListener);
        lockedAccountsManager = new ExternalLockedAccontsManager(this.context);
    }

	/**
	 * Returns null for a null id or for an account id the repository does not know; every query
	 * and open treats a null account as failure.
	 */
	private AccountModel getAccount(SafDocumentId id){
		if(id == null)
		    return null;
		return ViewModels.getAccountManager().getRepository().findAccount(id.accountId);
	}

	private AccountRepository getAccountManager(){
        return ViewModels.getAccountManager().getRepository();
    }

	/**
	 * Reads only the cache and never loads: folders by item id, existing files by url. ACCOUNT and
	 * NEW_FILE ids, cache misses and an EXISTING_FILE id that is not an ExistingFileId all give
	 * null.
	 */
	private ItemViewModel getViewModel(SafDocumentId id){
        ItemViewModel result = null;
		AccountModel account = getAccount(id);

		switch (id.type) {
			case ACCOUNT:
				break;
			case FOLDER:
				SafCache.FolderEntry folderEntry = cache.getFolder(account, id.itemId);

				if (folderEntry != null) {
					result = folderEntry.getItem();
				}
				break;
			case EXISTING_FILE:
                // The cast below needs the subclass, because only ExistingFileId carries the file
                // url used as the cache key.
                if (!(id instanceof ExistingFileId)){
                    Log2.errorWithThrowable(TAG, new Exception("invalid document id"));
                    break;
                }

                ExistingFileId existingFileId = (ExistingFileId) id;

				SafCache.FileEntry fileEntry = cache.getFile(account, existingFileId.getUrl());

				if (fileEntry != null) {
					result = fileEntry.getItem();
				}
				break;
			case NEW_FILE:
				break;
		}

		return result;
	}

	/**
	 * Refreshes the children of a folder that is already cached. On success the new collection
	 * replaces childrenState, the folder is cached again and both uris are notified, so the cursor
	 * from queryFolderChildren is queried again and getFolder then finds the children.
	 */
	private void loadChildren(final SafDocumentId documentId, final FolderViewModel folder){
	    Log2.verbose(TAG, "Load children: " + folder.getId());

	    ServiceLocator2.getItemService().loadChildren(folder, new ResultCallback<ItemCollection>() {
            @Override
            public void onSuccess(ItemCollection items) {
                Log2.verbose(TAG, "loadChildren - onSuccess, notify change");
                folder.childrenState.set(items);

                // Unlike loadFolder, a redirect here is only logged; no alias is cached.
                if (!documentId.itemId.equals(folder.getUri().toString())){
                    Log2.verbose(TAG, "the request was redirected, most likely it was a symbolic link");
                }

                cache.cacheItemForAccount(folder);
                notifyChildrenChanged(documentId);
            }

            @Override
            public void onError(int httpStatusCode, String statusText, Exception exception) {
                Log2.verbose(TAG, "loadChildren - onError");
                // A credentials error opens the credentials screen; saving credentials there
                // notifies this document, which makes the framework query it again.
                handleCredentialsError(exception, documentId);
                super.onError(httpStatusCode, statusText, exception);
            }
        }, 0, true);
    }

    /**
     * Fetches a folder that is not in the cache yet, starting from the id's item url; URI.create
     * throws IllegalArgumentException when itemId is not a valid URI. Success caches the folder
     * and notifies both uris, so the empty cursor from queryDocument or queryFolderChildren leads
     * to a new query that hits the cache.
     */
    private void loadFolder(final SafDocumentId documentId){
	    Log2.verbose(TAG, "loadFolder(docId)");
	    Log2.verbose(TAG, ">> HTTP/GetFolderWithChildren");

        final AccountModel account = getAccount(documentId);
        URI url = URI.create(documentId.itemId);
        ServiceLocator2.getItemService().getFolder(account, url, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem folder) {
                Log2.verbose(TAG, "loadFolder - onSuccess, notifyChildrenChange");

                // The server answered for a different URI than the one requested. The folder is
                // also cached under the requested id, so the next getFolder lookup by that id
                // hits the cache instead of loading again.
                if (!documentId.itemId.equals(folder.getUri().toString())){
                    Log2.verbose(TAG, "the request was redirected, most likely it was a symbolic link: add to cache for original id as well");
                    // The service hands back a FolderItem while the cache stores FolderViewModel,
                    // so the folder must be one or the cast throws ClassCastException.
                    cache.cacheItem(account, (FolderViewModel) folder, documentId.itemId);
                }

                cache.cacheItemForAccount((FolderViewModel) folder);
                notifyChildrenChanged(documentId);
            }


            @Override
            public void onError(int httpStatusCode, String statusText, Exception exception) {
                Log2.verbose(TAG, "loadFolder - onError");
                handleCredentialsError(exception, documentId);
                super.onError(httpStatusCode, statusText, exception);
            }
        }, 0, true);
    }

    /***
     * Prompts for credentials when the error is a credentials error.
     * @return true if we are going to handle the error, otherwise false
     */
    private boolean handleCredentialsError(Exception exception, SafDocumentId safDocumentId){
        boolean result = false;
        // Only this exception type shows a prompt; for any other exception nothing is shown and
        // false is returned, and both load callbacks still pass the error on to the base callback.
        if (exception instanceof com.pelvaro.sharefile.api.f.h){
            result = true;
            com.pelvaro.sharefile.api.f.h ex = (com.pelvaro.sharefile.api.f.h) exception;

            AccountModel account = getAccount(safDocumentId);

            // A stored user name, when there is one, is handed to the credentials entry; it is
            // null when nothing is stored for this account and key.
            AccountPairSource pair = ServiceLocator2.getCredentialStore().getCredentials(account, ex.b().b());
            String oldCredentials = pair == null ? null : pair.getUserName();

            ViewModels.register(UriSource.class, new NamedUri(oldCredentials, ex.b().b()){

                @Override
                public boolean onCredentialsEntered(String userName, String password) {
                    // A missing or empty user name or password returns false and saves nothing;
                    // otherwise the pair is stored and the document notified, so its next query
                    // runs with the new credentials.
                    if (userName == null || userName.isEmpty() ||
                            password == null || password.isEmpty()){
                        return false;
                    }
                    ServiceLocator2.getCredentialStore().saveCredentials(account, ex.b().b(), new AccountPair(userName, password));
                    notifyChildrenChanged(safDocumentId);
                    return true;
                }

                // Cancelling saves and notifies nothing, so the empty cursor stays as it is until
                // something else triggers a query.
                @Override
                public void onCancel() {

                }
            });

            Intent credentialIntent = new Intent(context, CredentialsActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity; CLEAR_TASK
            // clears any existing task for the activity before it starts.
            credentialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(credentialIntent);
        }
        return result;
    }

    /**
     * Account missing gives ERRROR with no value; an account id goes to loadTopLevel; an uncached
     * folder starts loadFolder and gives LOADING with no value; a fresh folder with children gives
     * UP_TO_DATE; anything else starts loadChildren and gives LOADING carrying the cached folder.
     */
    private ViewModelResult getFolder(SafDocumentId documentId){
	    Log2.verbose(TAG, "getFolder(docID)");

        ViewModelResult result;

	    AccountModel account = getAccount(documentId);

	    if (account==null) {
            Log2.errorWithThrowable(TAG, new Exception(">> Account not found: "+documentId));
            result = new ViewModelResult(LoadState.ERRROR, null);
        }
        else if (documentId.isAccount()) {
            Log2.verbose(TAG, ">> Getting top level: reset cache");
            result = loadTopLevel(documentId);
        }
        else {
            SafCache.FolderEntry entry = cache.getFolder(account, documentId.itemId);
            if (entry == null){
                Log2.verbose(TAG, ">> not in the cache, load");
                loadFolder(documentId);
                result = new ViewModelResult(LoadState.LOADING, null);
            }
            else {
                Log2.verbose(TAG, ">> Folder found in cache");

                // Freshness alone is not enough: a fresh entry with 0 children is reloaded rather
                // than shown as an empty folder, and a stale entry with 12 children is reloaded
                // too, with those 12 served as stale rows meanwhile.
                if (entry.isFresh() && !entry.getItem().getChildrenState().isEmpty()) {
                    Log2.verbose(TAG, ">> Folder is up to date and has children: return children");
                    result = new ViewModelResult(LoadState.UP_TO_DATE, entry.getItem());
                }
                else {
                    if (entry.isFresh()){
                        Log2.verbose(TAG, ">> Folder is still up to date but doesn't have children yet");
                    }
                    Log2.verbose(TAG, ">> load children and return loading");
                    loadChildren(documentId, entry.getItem());
                    result = new ViewModelResult(LoadState.LOADING, entry.getItem());
                }
            }
        }
        return result;
    }

    /**
     * Needs a non-null account, which getFolder checks before calling. The listener is attached
     * before the value is read, so a top folder arriving between the two steps still reaches
     * topLevelListener.
     */
    private ViewModelResult loadTopLevel(SafDocumentId documentId){
	    Log2.verbose(TAG,"loadTopLevel");

	    AccountModel account = getAccount(documentId);
	    account.getTopLevelFolder().addListener(topLevelListener);

	    ViewModelResult result;
	    FolderViewModel topFolder = (FolderViewModel) account.getTopLevelFolder().get();
	    if (topFolder != null){
	        Log2.verbose(TAG, ">> Found top level, return it");
	        // The dashboard item is dropped before caching, so it never shows among the account's
	        // root children.
	        removeSymbolicLinks(topFolder.getChildrenState().get());
	        cache.cacheTopItem(topFolder);
	        result = new ViewModelResult(LoadState.UP_TO_DATE, topFolder);
	    }
	    else {
            Log2.verbose(TAG, ">> Top level is not ready, return loading while wait for event");
            result = new ViewModelResult(LoadState.LOADING, null);
        }
        return result;
    }

    // Removes the first dashboard item from the collection
    private void removeSymbolicLinks(ItemCollection items){
        // Stops at the first match, so at most one item is removed per call and the loop does not
        // go on after the collection changed.
        for (ItemViewModel item : items.getAll()) {
            if (item instanceof DashboardItem) {
                items.remove(item);
                break;
            }
        }
    }

    /**
     * Completes the LOADING case of loadTopLevel: a new non-null top folder is cached and the
     * account's uris notified, so the account's children are queried again and loadTopLevel then
     * finds the folder. A null value is ignored.
     */
    private final ValueListener<FolderItem> topLevelListener = new ValueListener<FolderItem>() {
        @Override
        public void onChanged(FolderItem folderItem, FolderItem oldFolderItem) {
            Log2.verbose(TAG,"top level changed, notify children changed (account)");
            if (folderItem != null){
                cache.cacheTopItem((FolderViewModel) folderItem);
                notifyChildrenChanged(new SafDocumentId(folderItem.getAccount()));
            }
        }
    };


	/**
	 * Both uris are notified because empty cursors wait on either one: queryChildren builds them
	 * on the children uri, queryDocument on the document uri.
	 */
	private void notifyChildrenChanged(SafDocumentId documentId){
	    Log2.verbose(TAG, "notifyChildrenChanged: " + documentId.toString());
	    SAFProvider.notifyChange(childrenUri(documentId));
	    SAFProvider.notifyChange(documentUri(documentId));
	}

	private Uri childrenUri(SafDocumentId documentId){
        return DocumentsContract.buildChildDocumentsUri(authority, documentId.toString());
    }

    private Uri documentUri(SafDocumentId documentId){
        return DocumentsContract.buildDocumentUri(authority, documentId.toString());
    }

    /**
     * Any change to the account list rebuilds the roots, whose cursor queryRoots builds from the
     * account repository.
     */
    private final ArrayListener<AccountModel> accountsListener = new ArrayListener<AccountModel>() {
        @Override
        public void onChanged(AccountModel[] list, AccountModel[] newList) {
            Log2.verbose(TAG, "Accounts changed, notify root changed");
            SAFProvider.notifyRootsChanged(context);
        }
    };

    /**
     * The online state decides whether queryRoots returns roots at all, so each change makes the
     * framework query the roots again.
     */
    private final ValueListener<Boolean> networkListener = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean most, Boolean current) {
            Log2.verbose(TAG, "Network status changed: " + most);
            SAFProvider.notifyRootsChanged(context);
        }
    };

    /**
     * Outcome of getFolder, which queryFolderChildren turns into no cursor, a full cursor, or an
     * empty observable cursor.
     */
    enum LoadState{
        UP_TO_DATE,
        LOADING,
        ERRROR
    }

    /**
     * value is null for ERRROR and for a folder not cached yet; with LOADING it may hold a cached
     * folder whose children are stale.
     */
    class ViewModelResult{
        public final LoadState state;
        public final FolderItem value;

        public ViewModelResult(LoadState state, FolderItem value){
            this.state = state;
            this.value = value;
        }
    }

	@Override
	public Cursor queryRoots(String[] projection) {
        Log2.verbose(TAG, "getRootsCursor");

		Cursor result;

		// Offline gives null instead of an empty cursor; networkListener makes the framework ask
		// again once the state changes.
		if (!isOnline()){
		    Log2.warn(TAG, ">> Offline not supported yet");
            result = null;
        }
		else {
            result =  cursorFactory.buildAccountsCursor(getAccountManager(), projection);
        }
        return result;
	}

	@Override
	public Cursor queryDocument(String documentId, String[] projection) {
        Log2.verbose(TAG, "getDocumentCursor: "+documentId);

        // Checks run in order: parse, online state and account, then unlock. A locked account gets
        // an empty cursor on the document uri, which the unlock refresh in promptUnlock notifies,
        // since this id is passed along.
        SafDocumentId docId = SafDocumentId.parse(documentId);
        AccountModel account = getAccount(docId);

        if (!isOnline() || account==null){
            Log2.debug(TAG, ">> Offline or no account");
            return null;
        }

        Uri forUri = documentUri(docId);

        if (!isAccountUnlocked(account, docId)){
            Log2.verbose(TAG, ">> failed to validate account, show loading cursor");
            // A null projection asks for all columns, so DOCUMENT_PROJECTION is used to build the
            // cursor.
            if (projection == null)
                return cursorFactory.createObservableCursor(CursorBuilder.DOCUMENT_PROJECTION, forUri);
            else
                return cursorFactory.createObservableCursor(projection, forUri);
        }

        switch (docId.type) {
            case FOLDER:
                ItemViewModel folder = getViewModel(docId);
                if (folder != null){
                    Log2.verbose(TAG, ">> folder: found view model");
                    return cursorFactory.buildCursor(folder, projection);
                }

                Log2.verbose(TAG, ">> folder: didn't find in cache, load...");
                // The load's success notifies this document uri, so the empty cursor returned
                // below is queried again once the folder is cached.
                loadFolder(docId);

                if (projection == null)
                    return cursorFactory.createObservableCursor(CursorBuilder.DOCUMENT_PROJECTION, forUri);
                else
                    return cursorFactory.createObservableCursor(projection, forUri);

            case EXISTING_FILE:
                Log2.verbose(TAG, ">> existing file");
                ItemViewModel file = getViewModel(docId);

                // When the file has left the cache, the cursor is built from the name and url
                // carried inside the id itself.
                if (file == null && docId instanceof ExistingFileId){
                    Log2.verbose(TAG, ">> file is no longer in the cache");
                    ExistingFileId existing = (ExistingFileId)docId;
                    return cursorFactory.buildDocumentCursor(existing, projection);
                }

                return cursorFactory.buildCursor(file, projection);

            case NEW_FILE:
                Log2.verbose(TAG, ">> New file");

                // A NEW_FILE id exists only after createDocument; without its task the switch
                // falls through to the not-found null below.
                UploadTask task = cache.getUploadTask(docId);

                if (task != null)
                    return cursorFactory.buildFileInfoCursor(task, projection);
                break;

            case ACCOUNT:
                Log2.verbose(TAG, ">> account");
                return cursorFactory.buildDocumentCursor(getAccount(docId), projection);
        }

        Log.e(TAG,">> Didn't find document: "+documentId);
        return null;
    }

    @Override
    public Cursor queryChildren(String parentDocumentId, String[] projection, String sortOrder) {
        Log2.verbose(TAG, "getChildrenCursor: "+parentDocumentId);

        // Only FOLDER and ACCOUNT parents have children; any other type is logged and returns
        // null.
        SafDocumentId parentId = SafDocumentId.parse(parentDocumentId);
        AccountModel account = getAccount(parentId);

        if (!isOnline() || account==null){
            Log2.debug(TAG, ">> Offline or no account");
            return null;
        }

        Uri forUri = childrenUri(parentId);

        if (!isAccountUnlocked(account, parentId)){
            Log2.verbose("TAG", ">> failed to valida account, show loading cursor");
            if (projection == null)
                return cursorFactory.createObservableCursor(CursorBuilder.DOCUMENT_PROJECTION, forUri);
            else
                return cursorFactory.createObservableCursor(projection, forUri);
        }

        switch (parentId.type) {
            case FOLDER:
            case ACCOUNT:
                Log2.verbose(TAG, ">> get folder");
                return queryFolderChildren(projection, parentId, sortOrder);
        }
        Log2.errorWithThrowable(TAG, new Exception(">> Don't know how to get children for type: " + parentDocumentId));
        return null;
    }

    /**
     * A LOADING result gives a cursor observable on the children uri, filled with the cached
     * folder's old children when there is a folder, so the listing is not blank while the refresh
     * runs; ERRROR gives null.
     */
    private Cursor queryFolderChildren(String[] projection, SafDocumentId documentId, String sortOrder){
        Log2.verbose(TAG, "getFolder");
        if (projection == null){
            projection = CursorBuilder.DOCUMENT_PROJECTION;
        }

        Cursor result = null;

        ViewModelResult vmr = getFolder(documentId);
        switch (vmr.state){
            case ERRROR:
                Log2.errorWithThrowable(TAG, new Exception(">> Error getting folder contents"));
                break;
            case UP_TO_DATE:
                Log2.verbose(TAG, ">> Folder content is ready, return");
                result = cursorFactory.buildChildrenCursor(vmr.value, projection, sortOrder);
                break;
            case LOADING:
                Log2.verbose(TAG, ">> Folder content is not ready, load");
                MatrixCursor cursor = cursorFactory.createObservableCursor(projection, childrenUri(documentId));
                result = cursor;
                if (vmr.value != null) {
                    Log2.verbose(TAG,">> add stale data");
                    cursorFactory.fillChildren(cursor, vmr.value, projection, sortOrder);
                }
                break;
        }
        return result;
    }


    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, final CancellationSignal signal) throws FileNotFoundException {
        SafDocumentId id = SafDocumentId.parse(documentId);

        AccountModel account = getAccount(id);
        if (!isOnline() || account==null){
            Log2.debug(TAG, "Offline or no account");
            throw new FileNotFoundException("Can't open document");
        }

        // Built once here and passed to whichever open path runs, each of which sends its own
        // analytics event.
        SessionInfoValues analyticsSessionInfo = new SessionInfoValues(
                OAuthConfig.CLIENT_ID,
                account.getUserId(),
                account.getSubdomain(),
                account.getAccountType(),
                account.isFreeTrial(),
                account.getEmail(),
                account.getId()
        );

        if (mode.equals("r")) {
            return openForRead(id, account, signal, analyticsSessionInfo);
        } else if (mode.equals("w")) {
            return openForWrite(id, account, signal, analyticsSessionInfo);
        } else {
            String msg = "Unsupported mode " + mode;
            Log2.debug(TAG, msg);
            throw new FileNotFoundException(msg);
        }
    }

    /**
     * The unlock check gets a null id, so the unlock refresh notifies only the account's uris. The
     * url, name and cached entry are resolved from the id, then the read end of a pipe is returned
     * while a downloader fills the write end.
     */
    private ParcelFileDescriptor openForRead(SafDocumentId id, AccountModel account, CancellationSignal signal, SessionInfoValues analyticsSessionInfo) throws FileNotFoundException {
        if (!isAccountUnlocked(account, null)){
            Log2.debug(TAG, "account locked");
            throw new FileNotFoundException("Can't open document");
        }

        String url = null;
        String filename = null;

        SafCache.FileEntry entry;

        if (id instanceof ExistingFileId){
            ExistingFileId existing = (ExistingFileId) id;
            filename = existing.getName();
            url = existing.getUrl();
            entry = cache.getFile(account, existing.getUrl());
        }
        else if (id.type == SafDocumentId.DocumentType.NEW_FILE) {
            UploadTask task = cache.getUploadTask(id);

            if (task != null){
                // A NEW task was created but never written, so it is opened as a pending upload; a
                // COMPLETE task reads the uploaded file through the url kept in task.message; a
                // PENDING task is still uploading and fails.
                if (task.state == UploadTask.UploadState.NEW){
                    return openPendingUpload(task,signal);
                }
                else if (task.state == UploadTask.UploadState.COMPLETE) {
                    entry = cache.getFile(account, task.message);
                    filename = task.fileName;
                    url = task.message;
                }
                else {
                    throw new FileNotFoundException("Document is uploading...");
                }
            }
            else {
                Log2.errorWithThrowable(TAG, new Exception("invalid document id"));
                throw new FileNotFoundException("invalid document id");
            }
        }
        else {
            Log2.errorWithThrowable(TAG, new Exception("invalid document id"));
            throw new FileNotFoundException("invalid document id");
        }


        // Count the number of Imported files
        Tracker2.sendWithSession(Event.Helper, analyticsSessionInfo, AnalyticsLabel.Import);


        ParcelFileDescriptor result = null;


        try {
            // pipe[1], the write end, goes to the downloader and pipe[0], the read end, to the
            // caller; a reliable pipe lets the reader tell whether the writer closed with an
            // error.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();


            // Without a cached entry the download runs from the url alone, and the extension sent
            // to analytics comes from the name in the id or task.
            if (entry == null){

                Tracker2.sendLabel(Event.DownloadOnDemand, FileNameUtils.getExtension(filename));
                DocumentDownloader.startDownload(pipe[1], account, URI.create(url), signal);
            }
            else {
                Tracker2.sendLabel(Event.DownloadOnDemand, FileNameUtils.getExtension(entry.getItem().getDisplayName()));
                DocumentDownloader.startDownload(pipe[1], account, entry.getItem(), signal);
            }

            result = pipe[0];
        } catch (IOException e) {
            // When the pipe cannot be created the method returns null instead of throwing.
            Log2.error(TAG, "Failed to create descriptor", e);
        }

        return result;
    }

    private ParcelFileDescriptor openForWrite(SafDocumentId id, AccountModel account, CancellationSignal signal, SessionInfoValues sessionInfo) throws FileNotFoundException {
        // Count the number of Exports
        Tracker2.sendWithSession(Event.Helper, sessionInfo, AnalyticsLabel.Export);

        // Existing files open their cached entry; a NEW_FILE task opens as a pending upload while
        // NEW or as its uploaded file once COMPLETE. Any other task state or document type ends
        // with null.
        switch (id.type) {
            case EXISTING_FILE:
                if (!(id instanceof ExistingFileId)){
                    Log2.errorWithThrowable(TAG, new Exception("invalid document id"));
                    throw new FileNotFoundException("Invalid Document Id");
                }


                ExistingFileId existingId = (ExistingFileId) id;

                return openCachedFile(account, existingId.getUrl(),signal);

            case NEW_FILE:
                UploadTask task = cache.getUploadTask(id);

                if (task == null) {
                    throw new FileNotFoundException("No specification found for this fileId");
                }

                if (task.state == UploadTask.UploadState.NEW) {
                    return openPendingUpload(task,signal);
                }

                if (task.state == UploadTask.UploadState.COMPLETE){
                    return openCachedFile(account, task.message,signal);
                }
        }
        return null;
    }

    private void showMessage(int id, int duration){

        // Posting to the handler shows the snackbar on the handler's thread, whichever thread ran
        // the check.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.showSnackbar((View) null, context.getString(id),-1);
            }
        });
    }



    private boolean isAccountUnlocked(AccountModel account, SafDocumentId id){
        // Order matters: a locked account fails silently; a logged-out account prompts; within
        // five minutes (300000 ms) of the last recorded time the check passes; after that an
        // unauthenticated account or one using a PIN or passcode type shows a message and prompts.
        if (lockedAccountsManager.isAccountLocked(account)) {
            return false;
        }

        if (!account.isLoggedIn()) {
            Log2.debug(TAG, "Most likely the user was explicitly logged out");
            return promptUnlock(account, id);
        }

        // Accounts with no recorded time read as 0, so the elapsed time is huge and the window
        // fails. Example: recorded at 1000000 ms and checked at 1200000 ms, elapsed 200000 is
        // under 300000 and passes; checked at 1400000, elapsed 400000 fails.
        long t = lastAuthTime(account);

        if (System.currentTimeMillis() - t < (5 * 60 * 1000)) {
            Log2.verbose(TAG, "no need to check again");
            // Recording the time on each pass inside the window slides it forward, so an account
            // used at least every five minutes is not asked again.
            addAccount(account);
            return true;
        } else {
            if (!account.isAuthenticated()) {
                showMessage(R.string.verifyCredentials, 0);
                return promptUnlock(account, id);
            } else {
                switch (account.observeAuthType().get()) {
                    case PIN:
                    case FINGERPRINT_PIN:
                        this.showMessage(R.string.pinRequired, 0);
                        return promptUnlock(account, id);
                    case PASSCODE:
                    case FINGERPRINT_PASSCODE:
                        this.showMessage(R.string.passcodeRequired, 0);
                        return promptUnlock(account, id);
                }
                // The two auth-type groups above always prompt, so only other types reach this
                // line; they pass without recording a new time.
                return true;
            }
        }
    }

    // Opens the unlock screen; the document is refreshed once the account is unlocked
    private boolean promptUnlock(AccountModel account, final SafDocumentId documentId){
        // The entry is registered before the unlock screen starts. refresh drops the account's
        // cache and notifies the account, the given document when there is one and the account's
        // own uris, so empty cursors are queried again with fresh data; clear only drops the
        // cache.
        ViewModels.register(SafEntry.class, new BaseSafEntry(account, documentId){

            @Override
            public void refresh() {
                cache.clearAccount(account);
                SAFProvider.notifyAccountChanged(account);
                if (documentId != null) {
                    notifyChildrenChanged(documentId);
                }
                notifyChildrenChanged(new SafDocumentId(account));
            }

            @Override
            public void clear() {
                cache.clearAccount(account);
            }
        });
        Intent unlockIntent = UnlockAccountActivity.createIntent(SafDocumentsAdapter.this.context);
        context.startActivity(unlockIntent);
        // Always false: the caller fails or defers the current request and relies on refresh for
        // the retry.
        return false;
    }

    /**
     * Last unlock time in milliseconds per account id; both accessors read and write it only while
     * holding the map's own lock.
     */
    private final HashMap<String, Long> lastAuthTimes = new HashMap<>();

    @Override
    public void addAccount(AccountModel account) {
        Long time = System.currentTimeMillis();
        synchronized (lastAuthTimes) {
            lastAuthTimes.put(account.getId(), time);
        }
    }

    private long lastAuthTime(AccountModel account){
        Long time;
        synchronized (lastAuthTimes) {
            time = lastAuthTimes.get(account.getId());
        }
        return time != null ? time : 0;

    }


    private boolean isOnline(){

        return ViewModels.getConnectionState().getOnlineState().get();
    }

    @Override
    public String createDocument(String parentDocumentId, String mime, String displayName) throws FileNotFoundException {


        // The parent must already be cached, from an earlier listing or load; an unknown parent
        // throws instead of loading. Directories are created on the server at once; any other mime
        // type only records a NEW upload task under a new-file id, and the bytes arrive later
        // through openDocument in write mode.
        SafDocumentId parentId = SafDocumentId.parse(parentDocumentId);
        AccountModel account = getAccount(parentId);
        if (!isOnline() || account==null){
            Log2.debug(TAG, "Offline or no account");
            throw new FileNotFoundException("Can't create document");
        }

        // A null id is passed, so the unlock refresh notifies only the account's uris.
        if (!isAccountUnlocked(account, null)){
            throw new  FileNotFoundException("Can't create document");

        }

        SafCache.FolderEntry parent = cache.getFolder(account, parentId.itemId);

        if (parent == null){
            Log2.errorWithThrowable(TAG, new Exception("Folder not found in cache: "+parentId));
            throw new FileNotFoundException("Folder not found in cache");
        }


        if (!parent.getItem().canUpload()){
            throw new FileNotFoundException("Upload to folder denied!");
        }

        SafDocumentId id = null;
        if (mime.equals(DocumentsContract.Document.MIME_TYPE_DIR)){

            try {
                FolderViewModel folder = parent.getItem();
                // createFolder runs synchronously and any exception becomes FileNotFoundException;
                // a null result leaves id null, so the method returns null.
                FolderViewModel result = ServiceLocator2.getItemService().createFolder(folder, displayName, null, null, false, false);
                if (result != null){
                    cache.cacheItemForAccount(result);

                    // The new folder is appended only to an already loaded child list. Seeding an
                    // empty one would make getFolder treat a one-item list as the full,
                    // up-to-date contents.
                    if (!folder.getChildrenState().isEmpty()){
                        folder.getChildrenState().get().add(result);
                    }

                    id = new SafDocumentId(result);
                }
            } catch (Exception e) {
                Log2.errorWithThrowable(TAG, e);
                throw new FileNotFoundException("Can't create document");
            }
        }
        else {
            if (parent == null){
                Log2.errorWithThrowable(TAG, new Exception("Folder not found in cache: "+parentId));
                throw new FileNotFoundException("Folder not found in cache");
            }
            id = SafDocumentId.newFileId(account);
            // The task keeps the parent folder, mime type, display name and id string;
            // openPendingUpload later opens the file in that folder under the task's file name.
            cache.putUploadTask(id, new UploadTask(parent.getItem(), mime, displayName, id.toString()));

        }
        return id != null ? id.toString() : null;
    }

	@Override
	public void enqueueUpload(QueueItem item) {
		Log2.debug(TAG, "queue item streamId: " + item.getStreamId() + " itemId: " + item.getSfId());
		for (UploadTask task : cache.getUploadTasks()) {
			if (task.state != UploadTask.UploadState.COMPLETE) {
				if (task.uploadInfo != null) {
					if (task.uploadInfo.getStreamId().equalsIgnoreCase(item.getStreamId())) {
						Log2.debug(TAG, "File uploaded matched NEW_FILE: " + task.toString());
						// task.message now holds the uploaded file's url, built from the item's
						// url, parent id and item id; openForRead and openForWrite use it to look
						// up the cached file.
						task.message = ShareFileUtils.replaceIfContains(item.getUrl(), item.getSfParentId(), item.getSfId());
						task.state = UploadTask.UploadState.COMPLETE;
						final AccountModel account = task.folder.getAccount();
						Log2.debug(TAG, "make get item call on new file url");
						// Fetches the uploaded file so later opens of this NEW_FILE id find it in
						// the cache; a result that is not a FileViewModel is logged and not
						// cached.
						ServiceLocator2.getItemService().getItem(account, URI.create(task.message), task.folder.getId(), new ResultCallback<ItemViewModel>() {
							@Override
							public void onSuccess(ItemViewModel itemViewModel) {
								if (itemViewModel instanceof FileViewModel) {
									Log2.debug(TAG, "retrieved new file from api. caching now...");
									cache.cacheFile(account, (FileViewModel) itemViewModel, itemViewModel.getUri().toString());
								} else {
									Log2.errorWithThrowable(TAG, new Exception("Item retrieved from api is not a File"));
								}
							}
						});
					}
				}
			}
		}
		cache.updateUploadTasks(item.getId(), item.getAccountId());
	}

	/**
	 * The task moves to PENDING before opening, so a second open of the same id throws in
	 * openForRead or returns null in openForWrite instead of starting another upload.
	 */
	private ParcelFileDescriptor openPendingUpload(final UploadTask task, CancellationSignal signal) throws FileNotFoundException {
        task.state = UploadTask.UploadState.PENDING;

        FolderItem dest = task.folder;

		ParcelFileDescriptor result = null;
		try {
			result = ServiceLocator2.getFileService().openFile(task.fileName, dest, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE, handler, signal,
					new ResultCallback<UploadInfo>() {

						@Override
						public void onSuccess(UploadInfo uploadInfo) {
							// This uploadInfo is what enqueueUpload later matches against the
							// finished queue item's stream id.
							task.uploadInfo = uploadInfo;
						}
			});
        } catch (IOException e) {
            Log2.errorWithThrowable(TAG, e);
			throw new FileNotFoundException("Error saving file");
        }

		return result;
    }

    /**
     * documentId here is the file url used as the cache key, not a provider document id. It throws
     * unless the cached item implements FileViewContract, then opens that item's file write-only
     * with create and no completion callback.
     */
    private ParcelFileDescriptor openCachedFile(AccountModel account, String documentId, CancellationSignal signal) throws FileNotFoundException {
        if (account == null){
            Log2.errorWithThrowable(TAG, new Exception("Account not found: "+documentId));
            throw new FileNotFoundException("Invalid account");
        }

        SafCache.FileEntry entry = cache.getFile(account, documentId);
        if (entry == null || !(entry.getItem() instanceof FileViewContract))
        {
            Log2.errorWithThrowable(TAG, new Exception("Couldn't find file in cache to open "+documentId));
            throw new FileNotFoundException("Couldn't find file in the cache");
        }

        Log2.verbose(TAG, "Saving (temp) file to: " + entry.getItem().getDisplayName());

        try {

            return ServiceLocator2.getFileService().openFile(entry.getItem().getFileName(), entry.getItem(), ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE,handler, signal, null);
        } catch (IOException e) {
            Log2.errorWithThrowable(TAG, e);
            throw new FileNotFoundException("Error saving file");
        }
    }
}
