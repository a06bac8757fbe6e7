/*
 * Wraps the ShareFile API library behind view-model types. Abstract methods take accounts, item
 * view models or URIs and mostly report through a ResultCallback or ResultListener, while a few
 * return directly and throw m. The default methods add alternate names that forward unchanged to
 * an abstract method. Other defaults route through ServiceLocator2 to the local store for
 * connector records, the second temp file manager for thumbnails and imports, offline availability
 * for editing and the tracker for analytics. delete chains deleteItem calls, starting each only
 * after the previous one succeeds.
 */
package com.bradarex.mvvm.services;

import android.graphics.Bitmap;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFCreateWorkflowParams;
import com.pelvaro.sharefile.api.models.SFFavoriteFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemProtocolLink;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFShare;
import com.pelvaro.sharefile.api.models.SFShareAccessRight;
import com.pelvaro.sharefile.api.models.SFShareAlias;
import com.pelvaro.sharefile.api.models.SFUser;
import com.pelvaro.sharefile.api.models.SFWorkflow;
import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.pelvaro.sharefile.api.models.SFZone;
import com.pelvaro.sharefile.api.models.SFZoneService;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.browse.FolderZoneSource;
import com.bradarex.mvvm.browse.LinkSource;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.contacts.ContactsModel;
import com.bradarex.mvvm.fields.model.Field2;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.note.CreateNoteViewModel;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sharing.ShareViewModelImpl;
import com.bradarex.mvvm.workflow.WorkflowItem;

import com.bradarex.mvvm.storage.entity.ConnectorRecord;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides abstraction around the underlying ShareFile api library
 * allowing the clients to operate using our view model objects.
 */
public interface ShareFileApiService extends ItemOperations {

    /**
     * Callback-based contact search; getContactsNow returns the same kind of feed directly and
     * adds a starting index, while getContactsPage pages by offset.
     */
    void getContacts(AccountModel account, ContactsModel.ContactScope contacts,
            String searchTerm,
            int resultsPerPage,
            ResultCallback<SFODataFeed<SFContact>> resultHandler);

    SFODataFeed<SFContact> getContactsNow(AccountModel account, ContactsModel.ContactScope contacts,
            String searchTerm,
            int resultsPerPage,
            int indexOfFirstResult);

    /**
     * Offset comes before page size here, the reverse of the order search takes.
     */
    void getContactsPage(AccountModel account, ContactsModel.ContactScope scope, String searchString,
            int offset,
            int listPageSize, ResultCallback<SFODataFeed<SFContact>> resultCallback);

    void createShareRequest(AccountModel accountModel, ItemViewModel itemViewModel,
            ResultCallback<SFShare> resultHandler);

    void loadFolderByUri(AccountModel accountModel, URI uri, int startIndex,
            ResultCallback<FolderItem> resultHandler);

    void loadHomeFolder(AccountModel account, ResultCallback<FolderItem> items);

    void loadOutgoingWorkflows(AccountModel account, int startIndex,
            ResultCallback<SFODataFeed<SFWorkflow>> workflowsHandler);

    void createMetadata(AccountModel accountModel, URI uri, List<SFMetadata> data,
            ResultCallback<Object> metaDataHandler);

    void resolveUser(CheckoutContract contract, ResultCallback<SFUser> userModelHandler);

    void resolveStreamItem(FileViewContract fileViewContract, ResultCallback<SFItem> fileHandler);

    void refreshFileLock(FileViewContract fileViewContract, String name,
            ResultCallback<SFItem> itemHandler);

    void createSymbolicLink(LinkSource source, ResultCallback<LinkedProvider> valueResultCallback);

    void createFolderWithZone(FolderZoneSource folderZoneSource, ResultCallback<FolderItem> folderItemResultCallback);

    void loadItemsByStreamIds(FolderItem folderItem, List<? extends ItemViewModel> selection,
            ResultCallback itemsHandler);

    void removeFavorite(ItemViewModel itemViewModel, ResultCallback itemHandler);

    void createNote(CreateNoteViewModel createNoteViewModel, ResultCallback<NoteView> pageHandler);

    void sendShare(ShareViewModelImpl shareViewModel, ResultCallback shareHandler);

    void getShareAccessRights(AccountModel accountModel,
            ResultCallback<SFODataFeed<SFShareAccessRight>> accountModelSFShareAccessRightResultCallback);

    void getZonesForService(AccountModel account, com.pelvaro.sharefile.api.e.c_2<SFZoneService> serviceC_2,
            ResultCallback<ArrayList<SFZone>> resultCallback);

    void createWorkflow(AccountModel account, SFWorkflowType defFeedback, FileViewContract file, SFCreateWorkflowParams createWorkflowParams, ResultCallback<SFWorkflow> resultCallback);

    void unlinkConnector(AccountModel account, LinkedProvider linkedProvider,
            ResultCallback resultCallback);

    void getWorkflowLink(AccountModel accountModel, WorkflowItem selection,
            ResultCallback<String> assignUrlHandler);

    /**
     * Cached clients are keyed by a string: putCachedClient stores under a key, and getAccessToken
     * reads with an account id as that key.
     */
    com.pelvaro.sharefile.api.b.b_2 getCachedClient(String itemId);

    void lockFile(FileViewContract file,
            ResultCallback<SFODataObject> itemHandler);

    void getContentViewerLink(AccountModel account, FileViewContract contractModel,
            ResultCallback<SFItemProtocolLink> callback);

    void addFavorite(ItemViewModel itemViewModel, ResultCallback<SFFavoriteFolder> callback);

    void loadIncomingWorkflows(AccountModel account, int indexOfFirstResult,
            ResultCallback<SFODataFeed<SFWorkflow>> callback);

    void getUserByEmail(AccountModel serverSettingsModel, String created, ResultCallback<SFUser> createdByHandler);

    void loadItemMetadata(AccountModel account, URI itemId, ResultCallback<SFItem> itemHandler);

    void getMetadataFields(AccountModel account, URI policy, String name,
            ResultCallback<List<Field2>> resultCallback);

    void unlockFile(FileViewContract fileViewContract, ResultCallback<SFItem> callback);

    void getMetadataValues(AccountModel account, URI itemUri, ResultCallback<List<String>> callback);

    void getMetadata(AccountModel account, URI itemUri, String nameFilter,
            ResultCallback<List<SFMetadata>> callback);

    void loadItemInfo(ItemViewModel itemViewModel, ResultListener resultCallback);

    void getAccessControls(ItemViewModel itemViewModel,
            ResultCallback<SFODataFeed<SFAccessControl>> callback);

    /**
     * These members return their result directly, or throw, instead of reporting through a
     * callback; resolve and open forward to them.
     */
    SFODataObject saveItem(ItemViewModel itemViewModel, SFItem item) throws m;

    SFODataObject getItemByName(ItemViewModel itemViewModel, String name, Boolean overwrite) throws m;

    FolderViewModel createFolder(FolderViewModel folderViewModel, String name, String description,
            URI parentUri, boolean overwrite, boolean passthrough)
            throws com.pelvaro.sharefile.api.f.f_2, m;

    InputStream openFileStream(AccountModel account, FileViewContract file) throws m;

    InputStream openStream(AccountModel account, URI uri) throws m;

    void deleteItem(ItemViewModel itemViewModel, ResultCallback callback);

    void setAccessControl(ItemViewModel itemViewModel, SFAccessControl accessControl,
            ContactInfo contact, boolean notify, ResultCallback<SFAccessControl> callback);

    void renameItem(ItemViewModel itemViewModel, String name, ResultListener callback);

    void putCachedClient(String itemId, com.pelvaro.sharefile.api.b.b_2 request);

    void loadThumbnailBitmapAsync(URI uri, AccountModel account, int size, ResultCallback<Bitmap> callback);

    void getShareAlias(URI uri, AccountModel account, ResultCallback<SFShareAlias> callback);

    void getShare(URI uri, AccountModel account, ResultCallback callback, boolean refresh);

    void loadThumbnail(URI uri, String filter, int startIndex, AccountModel account,
            ResultCallback callback);

    void createShareLink(ItemViewModel[] items, boolean requireLogin, ResultCallback<SFShare> callback);

    boolean testConnection(AccountModel account);

    /**
     * getItem and signOut both obtain their client from here.
     */
    com.pelvaro.sharefile.api.b_2 getApiClient(AccountModel account);

    void getWorkflow(AccountModel account, String workflowId, ResultCallback<SFWorkflow> callback);

    /**
     * The names below are the ones callers use for the methods above.
     */
    default com.pelvaro.sharefile.api.auth.AccessToken getAccessToken(String accountId) {
        // Passes the account id as the cache key of getCachedClient.
        return getCachedClient(accountId);
    }

    default void getUser(AccountModel account, String userId, ResultCallback<SFUser> callback) {
        // userId is passed as the second, string argument of getUserByEmail.
        getUserByEmail(account, userId, callback);
    }

    default void getItem(AccountModel account, URI uri, String parentId, ResultCallback<ItemViewModel> callback) {
        // Forwards unchanged to loadItemByName, which is inherited through ItemOperations.
        loadItemByName(account, uri, parentId, callback);
    }

    default void getItem(AccountModel account, String itemId, ResultCallback<SFItem> callback) {
        URI uri;
        try {
            // The account's client turns the item id into a URI. A URISyntaxException is reported
            // through onError with code 0 and its message, and nothing is loaded.
            uri = getApiClient(account).a(itemId);
        } catch (java.net.URISyntaxException e) {
            callback.onError(0, e.getMessage(), e);
            return;
        }
        loadItemMetadata(account, uri, callback);
    }

    default void fetchItem(FileViewContract file, ResultCallback<SFItem> callback) {
        resolveStreamItem(file, callback);
    }

    /**
     * What the internal editor can show or edit.
     */
    default boolean canOpenInternal(FileViewContract file) {
        // The answer comes from offline availability's canRender, not from this service.
        return ServiceLocator2.getOfflineAvailability().canRender(file);
    }

    default boolean canEditLocal(AccountModel account, String fileName) {
        return ServiceLocator2.getOfflineAvailability().canEditPath(account, fileName);
    }

    default void loadThumbnail(URI uri, AccountModel account, int size, ResultCallback<Bitmap> callback) {
        loadThumbnailBitmapAsync(uri, account, size, callback);
    }

    default void createFolder(FolderZoneSource folderZoneSource, ResultCallback<FolderItem> callback) {
        createFolderWithZone(folderZoneSource, callback);
    }

    default void getTopLevelFolder(AccountModel account, ResultCallback<FolderItem> callback) {
        loadHomeFolder(account, callback);
    }

    default void getFolder(AccountModel account, URI uri, int startIndex, ResultCallback<FolderItem> callback) {
        loadFolderByUri(account, uri, startIndex, callback);
    }

    default void getFolder(AccountModel account, URI uri, ResultCallback<FolderItem> callback, int flags, boolean resolveParent) {
        // loadUri is inherited; flags and resolveParent pass through unchanged.
        loadUri(account, uri, callback, flags, resolveParent);
    }

    default SFODataFeed<SFContact> loadContacts(AccountModel account, ContactsModel.ContactScope scope,
            String searchTerm, int resultsPerPage, int indexOfFirstResult) {
        return getContactsNow(account, scope, searchTerm, resultsPerPage, indexOfFirstResult);
    }

    default void search(AccountModel account, ContactsModel.ContactScope scope, String searchTerm, int pageSize,
            int offset, ResultCallback<SFODataFeed<SFContact>> callback) {
        // The argument order swaps here: search takes pageSize then offset, and getContactsPage
        // takes offset then pageSize. Example: search(..., 25, 50, cb) calls getContactsPage(...,
        // 50, 25, cb).
        getContactsPage(account, scope, searchTerm, offset, pageSize, callback);
    }

    default void listNames(AccountModel account, URI uri, ResultCallback<List<String>> callback) {
        // listNames, listChildren and listMetadata are plain renames of the three metadata
        // getters.
        getMetadataValues(account, uri, callback);
    }

    default void listChildren(AccountModel account, URI uri, String name, ResultCallback<List<Field2>> callback) {
        getMetadataFields(account, uri, name, callback);
    }

    default void listMetadata(AccountModel account, URI uri, String nameFilter, ResultCallback<List<SFMetadata>> callback) {
        getMetadata(account, uri, nameFilter, callback);
    }

    default void unlink(AccountModel account, LinkedProvider linkedProvider, ResultCallback callback) {
        unlinkConnector(account, linkedProvider, callback);
    }

    default InputStream open(AccountModel account, FileViewContract file) throws m {
        return openFileStream(account, file);
    }

    default InputStream open(AccountModel account, URI uri) throws m {
        return openStream(account, uri);
    }

    /**
     * Copy: the item is copied into the folder with the given id.
     */
    default SFODataObject resolve(ItemViewModel item, String name, boolean overwrite) throws m {
        // Forwards to getItemByName, with the boolean boxed to Boolean.
        return getItemByName(item, name, overwrite);
    }

    /**
     * Move: the item is saved with the parent the given stub carries.
     */
    default SFODataObject resolve(ItemViewModel item, SFItem update) throws m {
        // Forwards to saveItem, with the stub as the item update.
        return saveItem(item, update);
    }

    /**
     * Deletes the items one after another; the callback hears of the first failure or, when every
     * item is gone, of success.
     */
    default void delete(FolderItem folder, List<? extends ItemViewModel> items, ResultCallback callback) {
        // The items are copied into a new list, so the chain walks a fixed snapshot even if the
        // caller's list changes. Example: three items are deleted at index 0, then 1, then 2, and
        // index 3 reports onSuccess(null); an empty list reports success at once.
        deleteNext(new ArrayList<ItemViewModel>(items), 0, callback);
    }

    default void deleteNext(final List<ItemViewModel> items, final int index, final ResultCallback callback) {
        // Reaching the end means every earlier deletion succeeded.
        if (index >= items.size()) {
            callback.onSuccess(null);
            return;
        }
        // The next call is made only from onSuccess, so deletions never overlap and run in list
        // order.
        deleteItem(items.get(index), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                deleteNext(items, index + 1, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                // The first failure ends the chain: items already deleted stay deleted, and later
                // items are not attempted.
                callback.onError(errorCode, errorMessage, e);
            }
        });
    }

    /**
     * Connector folders of an account are kept in the local store.
     */
    default boolean saveConnectorFolder(String accountId, String folderUrl, String connectorUrl, String connectorId,
            String connectorName) {
        // Connector records live in the local store under the account id; removal needs both the
        // account id and the connector id.
        return ServiceLocator2.getLocalStore().saveConnector(accountId, folderUrl, connectorUrl, connectorId, connectorName);
    }

    default boolean removeConnectorFolder(String accountId, String connectorId) {
        return ServiceLocator2.getLocalStore().deleteConnector(accountId, connectorId);
    }

    default ArrayList<ConnectorRecord> getConnectorFolders(String accountId) {
        return ServiceLocator2.getLocalStore().getConnectors(accountId);
    }

    /**
     * A cached file gives its thumbnail from the local copy.
     */
    default void fetchThumbnail(FileViewContract file, ResultCallback<Bitmap> callback) {
        // Thumbnail, upload-descriptor and import work below is handed to the second temp file
        // manager.
        ServiceLocator2.getTempFileManager2().loadThumbnail(file, callback);
    }

    default android.os.ParcelFileDescriptor openFile(String path, ItemViewModel parentItem, int additionalFlags,
            android.os.Handler handler, android.os.CancellationSignal cancellationSignal,
            ResultCallback<com.bradarex.mobile.shared.dataobjects.UploadInfo> callback) throws java.io.IOException {
        return ServiceLocator2.getTempFileManager2().openUploadDescriptor(path, parentItem, additionalFlags, handler,
                cancellationSignal, callback);
    }

    default void createTemporaryCopy(AccountModel account, android.net.Uri sourceUri, String filename,
            ResultCallback<java.io.File> result) {
        ServiceLocator2.getTempFileManager2().importFromUri(account, sourceUri, filename, result);
    }

    /**
     * Only images have a thumbnail made from their local copy, which is decoded as a bitmap.
     */
    default boolean isThumbnailSupported(FileViewContract file) {
        // The MIME type is worked out from the file name alone, and null counts as not supported.
        // Example: "image/png" gives true and "application/pdf" false.
        String mimeType = com.bradarex.zipviewer.util.FileUtils.getMimeType(file.getFileName());
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * The item, loaded again under the given name, is recorded in the trace log.
     */
    default void trackItem(ItemViewModel item, String itemName) {
        // Sends the item and name as an action to the tracker's trackAction; updateItem instead
        // sends the item and a context to logAction.
        ServiceLocator2.getTracker().trackAction(item, itemName);
    }

    /**
     * The action on the item is reported to analytics under the given context.
     */
    default void updateItem(ItemViewModel item, String context) {
        ServiceLocator2.getTracker().logAction(item, context);
    }

    /**
     * A new document: an editing file of that name in the account's temp folder, opened in the
     * internal editor.
     */
    default boolean createFile(AccountModel account, String fileName) {
        // Delegates to offline availability's openPathInEditor and returns its boolean as is.
        return ServiceLocator2.getOfflineAvailability().openPathInEditor(account, fileName);
    }

    /**
     * Ends the account's session on the server; false when the request fails.
     */
    default boolean signOut(AccountModel account) {
        try {
            com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
            // Any m thrown while getting the client or running the request is caught, logged under
            // the tag "SFAPIService" and turned into false; other exceptions are not caught.
            apiClient.a(apiClient.i().c(), null, null).a();
            return true;
        } catch (m e) {
            com.bradarex.core.log.Log2.errorWithThrowable("SFAPIService", e);
            return false;
        }
    }

    /**
     * The names sharing callers use for the share requests above.
     */
    default void share(ShareViewModelImpl shareViewModel, ResultCallback callback) {
        // share, getAccessRights and createShare forward unchanged to sendShare,
        // getShareAccessRights and createShareLink.
        sendShare(shareViewModel, callback);
    }

    default void getAccessRights(AccountModel account, ResultCallback<SFODataFeed<SFShareAccessRight>> callback) {
        getShareAccessRights(account, callback);
    }

    default void createShare(ItemViewModel[] items, boolean requireLogin, ResultCallback<SFShare> callback) {
        createShareLink(items, requireLogin, callback);
    }

    /**
     * A request link into the item, a folder; the item's info names the same item.
     */
    default void createShareLinkFor(com.pelvaro.sharefile.api.models.SFItemInfo info, ItemViewModel item,
            ResultCallback<SFShare> callback) {
        // Only the item and its own account reach createShareRequest; the info argument is not
        // passed on.
        createShareRequest(item.getAccount(), item, callback);
    }

    /**
     * Shares of a managed app follow MDX rules; whether it is managed is known to the account store.
     */
    default boolean isMdxEnabled() {
        // Read from the selected item store on each call, with no caching here.
        return ServiceLocator2.getSelectedItemStore().isMdxEnabled();
    }

    /**
     * Callback that receives a session object, the account and the loaded OData object together.
     */
    interface ApiDataCallback {
        void onData(com.pelvaro.sharefile.api.i.i session, AccountModel account, SFODataObject oDataObject);
    }
}
