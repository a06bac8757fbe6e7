/*
 * Gives the app static access to its services by forwarding to one ServiceLocator held in a static
 * field. setInstance must run before any getter that goes through requireInstance, which throws
 * RuntimeException("not initialized") while the field is null; setInstance(null) returns to that
 * state. Most getters are synonyms that forward to the same locator method, and several share a
 * name with a locator method yet forward to a different one. A few bypass the locator, reaching
 * process-wide singletons or building new objects, and getCounter registers its counter with the
 * component registry on first use.
 */
package com.bradarex.mvvm.services;

import com.bradarex.mobile.auth.TokenStore;
import com.bradarex.mobile.clients.ClientCache;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.SessionStore;
import com.bradarex.mvvm.account.ActionCounter;
import com.bradarex.zipviewer.ZipManager;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.services.api.VRootCache;
import com.bradarex.mvvm.services.api.ItemUriBuilder;
import com.bradarex.mvvm.services.cache2.FolderCache;
import com.bradarex.mvvm.services.capability.ItemPermissions;
import com.bradarex.mvvm.services.events.NavigationState;
import com.bradarex.mvvm.services.events.Navigator;
import com.bradarex.mvvm.services.events.Router;
import com.bradarex.mvvm.services.events.UriHandlers;
import com.bradarex.mvvm.services.factory.FileOpenOptionFactory;
import com.bradarex.mvvm.services.items.DomainUsers;
import com.bradarex.mvvm.services.locator.AppServices;
import com.bradarex.mvvm.services.items.RecentFolders;
import com.bradarex.mvvm.services.items.UploadValidator;
import com.bradarex.mvvm.services.offline.PathResolver;
import com.bradarex.mvvm.services.offline.SyncApi;
import com.bradarex.mvvm.services.pushnotification.PushNotificationRegistration;
import com.bradarex.mvvm.services.session.AccountCleanupService;
import com.bradarex.mvvm.services.session.AccountRefresher;
import com.bradarex.mvvm.services.session.AuthSettings;
import com.bradarex.mvvm.services.session.DeviceStore;
import com.bradarex.mvvm.services.session.RemoteWipeService;
import com.bradarex.mvvm.services.session.Sessions;
import com.bradarex.mvvm.services.session.StartupService;
import com.bradarex.mvvm.services.cache.DataAccess;
import com.pelvaro.sharefile.api.parsing.options.RequestOptions;
import com.bradarex.mvvm.services.cache.LocalStore;

import java.util.Arrays;
import java.util.List;

public class ServiceLocator2 {
    /**
     * The only state the class keeps; setInstance replaces it wholesale without looking at the
     * previous value.
     */
    private static ServiceLocator instance = null;

    /**
     * Central guard for the locator getters: a null field gives RuntimeException with "not
     * initialized" rather than a NullPointerException at the call site.
     */
    private static ServiceLocator requireInstance() {
        if (instance == null) {
            throw new RuntimeException("not initialized");
        }
        return instance;
    }

    public static void setInstance(ServiceLocator newInstance) {
        // Overwrites any earlier locator, so getter calls made afterwards reach the new one.
        instance = newInstance;
    }

    public static ViewFactory getViewFactory() {
        // Forwards to the locator's getAnalyticsService, as does getAppConfig.
        return requireInstance().getAnalyticsService();
    }

    public static ItemActionPolicy getItemActionPolicy() {
        // Forwards to getItemPolicy, as do getSharingService and getShareHandler.
        return requireInstance().getItemPolicy();
    }

    public static CapabilityService getCapabilityService() {
        // Forwards to the locator's getAppResources, as does getCapabilities;
        // ServiceLocator2.getAppResources instead forwards to getMessages.
        return requireInstance().getAppResources();
    }

    public static TempFileRequester getTempFileRequester() {
        // Forwards to the locator's getAccountService, as do getDownloadService and
        // getFileDownloader.
        return requireInstance().getAccountService();
    }

    public static AppResources getStringResources() {
        // Forwards to getMessages, the target shared by getConnectorResourceProvider, the string
        // synonyms from getStrings to strings, and getIconProvider, getFileIcons,
        // getStringResolver and getSectionOrder.
        return requireInstance().getMessages();
    }

    public static OfflineAvailability getOfflineAvailability() {
        // Forwards to getNavigationService, as do getFileOptionsFactory, getEditService and
        // getFileLauncher.
        return requireInstance().getNavigationService();
    }

    public static FileOpenerService getFileOpenerService() {
        // Forwards to the locator's getFileService, as does getOpenOptionsService.
        return requireInstance().getFileService();
    }

    public static EventBus getEventBus() {
        // Forwards to the locator's getLinkService, the target of every EventBus getter in this
        // class.
        return requireInstance().getLinkService();
    }

    public static ShareFileApiService getApiService() {
        // Forwards to getApiService, the target of every ShareFileApiService getter in this class,
        // including getShareService, getFileService, getLinkService and getSignOutService.
        return requireInstance().getApiService();
    }

    public static SelectedItemStore getSelectedItemStore() {
        // Forwards to getTrackingService, the target of every SelectedItemStore getter in this
        // class, from getAccountService to getMdxAccountService.
        return requireInstance().getTrackingService();
    }

    public static ConnectorResourceProvider getConnectorResourceProvider() {
        // Same locator call as getStringResources, typed as ConnectorResourceProvider;
        // ConnectorResources.getConnectorIconFor asks this provider for its icons.
        return requireInstance().getMessages();
    }

    /**
     * The common services (strings, context, temp files, item URLs, the bus) as one object.
     */
    public static AppServices getInstance() {
        // Returns the locator's getAppServices result, not the ServiceLocator itself.
        return requireInstance().getAppServices();
    }

    public static TempFileManager2 getTempFileManager2() {
        // Forwards to getCacheService, as do getTempFileManager, getFileCacheService,
        // getTempFileService, getOfflineCacheManager, getFileStorage and getTempFileFactory.
        return requireInstance().getCacheService();
    }

    public static UriFileService getUriFileService() {
        // Forwards to getUiNavigator, as do getFileShareService, getContentProvider,
        // getUriProvider, getFileProvider and getLocalFileService.
        return requireInstance().getUiNavigator();
    }

    public static PermissionState getPermissionState() {
        // Forwards to getPreferenceService, as does getMigrationService.
        return requireInstance().getPreferenceService();
    }

    public static TransferManager getTransferManager() {
        // Forwards to the locator's getSessionService, as do the tracker synonyms and
        // getNpsSurveyService; ServiceLocator2.getSessionService instead forwards to getSessions.
        return requireInstance().getSessionService();
    }

    public static TempFileManager2 getTempFileManager() {
        // Forwards to getCacheService, like getTempFileManager2; the locator's own
        // getTempFileManager is reached only through getUploadQueue.
        return requireInstance().getCacheService();
    }

    public static TempFileManager getUploadQueue() {
        // The only getter here typed TempFileManager.
        return requireInstance().getTempFileManager();
    }

    /**
     * getItemOperations and getItemOps call different ServiceLocator methods, getItemOperations
     * (online or offline by connection state) and getItemOperationsAlt (offline) respectively.
     */
    public static ItemOperations getItemOperations() {
        // Forwards to getItemOperations, as do getItemLoader, getFolderLoader and
        // getCapabilityApi.
        return requireInstance().getItemOperations();
    }

    public static ItemOperations getItemOps() {
        // Forwards to getItemOperationsAlt, as does getLocalApiService, so the two ItemOperations
        // groups reach different locator methods.
        return requireInstance().getItemOperationsAlt();
    }

    public static DownloadService getDownloadHandler() {
        // Forwards to getDownloader, as do getCredentialStore and getAccountPairs.
        return requireInstance().getDownloader();
    }

    public static ReadPolicy getReadPolicy() {
        // Forwards to getReadPolicy, as do getConnectionState and getSaveState.
        return requireInstance().getReadPolicy();
    }

    public static FileSyncListener getFileSyncListener() {
        // Forwards to getWorkspaceController, as do getSyncService, getSyncTracker and
        // getDownloadQueue.
        return requireInstance().getWorkspaceController();
    }

    public static NetworkStatus getNetworkStatus() {
        // Also reached through getDeviceInfo.
        return requireInstance().getNetworkStatus();
    }

    public static AudioController getAudioController() {
        // Also reached through getRecorderService.
        return requireInstance().getAudioController();
    }

    public static PreferenceStore getPreferenceStore() {
        // Forwards to getPreferenceStore, as do getPreferences, getSettings, getSecurePreferences
        // and getAccountSettings.
        return requireInstance().getPreferenceStore();
    }

    public static ExtendedItemService getExtendedItemService() {
        // Has no synonym; this is the only getter that reaches getExtendedItemService.
        return requireInstance().getExtendedItemService();
    }

    public static SharedItemService getSharedItemService() {
        // Also reached through getBookmarkService and getBookmarkStore.
        return requireInstance().getSharedItemService();
    }

    public static ComponentRegistry getComponentRegistry() {
        // Forwards to getComponentRegistry, as do getViewModels and getAppState; getCounter looks
        // up and registers its counter in the result of the same call.
        return requireInstance().getComponentRegistry();
    }

    public static UploadCounter getUploadCounter() {
        // Also reached through uploadQueue and getUploadManager.
        return requireInstance().getUploadCounter();
    }

    public static DataAccess getDataAccess() {
        // Forwards to getDataAccess, as do getDatabase and getItemPermissions.
        return requireInstance().getDataAccess();
    }

    public static LocalStore getLocalStore() {
        // Forwards to getLocalStore, the target of every LocalStore getter in this class;
        // SyncActionHandler reads and writes its sync records through it.
        return requireInstance().getLocalStore();
    }

    public static Policies getUploadService() {
        // Forwards to the locator's getUploadService, typed Policies, as do getPolicies,
        // getMdxService, getMdxPolicy, mdxManager and getMdxMigrationConfig; enqueuing uploads
        // goes through getUploadCounter instead.
        return requireInstance().getUploadService();
    }

    public static FolderContentsProvider getFolderContentsProvider() {
        // Forwards to the locator's getDownloadService; ServiceLocator2.getDownloadService instead
        // forwards to getAccountService.
        return requireInstance().getDownloadService();
    }

    public static BitmapCache getBitmapCache() {
        // Forwards to the locator's getShareService, as does getThumbnailCache.
        return requireInstance().getShareService();
    }

    public static NotificationService getNotificationService() {
        // Forwards to getSearchService, as do getNotificationFactory, getNotificationHelper and
        // getNotificationBuilderFactory.
        return requireInstance().getSearchService();
    }

    public static NavigationController getNavigationController() {
        // Forwards to the locator's getSyncService; ServiceLocator2.getSyncService instead
        // forwards to getWorkspaceController.
        return requireInstance().getSyncService();
    }

    public static Sessions getSessionManager() {
        // Forwards to getSessions, as does ServiceLocator2.getSessionService.
        return requireInstance().getSessions();
    }

    /**
     * The names below are the ones the app calls; each returns the service of the getter it
     * names, so synonyms share one instance.
     */
    public static AppResources getStrings() {
        // Calls getMessages anew on each call, so these synonyms down to strings return whatever
        // that locator method returns at that moment.
        return requireInstance().getMessages();
    }

    public static AppResources getAppResources() {
        return requireInstance().getMessages();
    }

    public static AppResources getResources() {
        return requireInstance().getMessages();
    }

    public static AppResources getResourceProvider() {
        return requireInstance().getMessages();
    }

    public static AppResources getLocalizer() {
        return requireInstance().getMessages();
    }

    public static AppResources getStringProvider() {
        return requireInstance().getMessages();
    }

    public static AppResources getStringService() {
        return requireInstance().getMessages();
    }

    public static AppResources getMessageProvider() {
        return requireInstance().getMessages();
    }

    public static AppResources getApplicationState() {
        return requireInstance().getMessages();
    }

    public static AppResources strings() {
        return requireInstance().getMessages();
    }

    public static EventBus getMessageBus() {
        // Forwards to the locator's getLinkService, like getEventBus and the other EventBus
        // synonyms down to getMessageCenter.
        return requireInstance().getLinkService();
    }

    public static EventBus eventBus() {
        return requireInstance().getLinkService();
    }

    public static EventBus getMessenger() {
        return requireInstance().getLinkService();
    }

    public static EventBus getErrorBus() {
        return requireInstance().getLinkService();
    }

    public static EventBus errors() {
        return requireInstance().getLinkService();
    }

    public static EventBus getMessageCenter() {
        return requireInstance().getLinkService();
    }

    public static ShareFileApiService getShareService() {
        // Forwards to getApiService, not to the locator's getShareService, which getBitmapCache
        // reaches.
        return requireInstance().getApiService();
    }

    public static SelectedItemStore getAccountService() {
        // Forwards to getTrackingService; the locator's getAccountService is reached through
        // getTempFileRequester instead.
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getAccountStore() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getAccountManager() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getAccountRepository() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getAccountStorage() {
        return requireInstance().getTrackingService();
    }

    public static PreferenceStore getPreferences() {
        return requireInstance().getPreferenceStore();
    }

    public static PreferenceStore getSettings() {
        return requireInstance().getPreferenceStore();
    }

    public static PreferenceStore getSecurePreferences() {
        return requireInstance().getPreferenceStore();
    }

    public static PreferenceStore getAccountSettings() {
        return requireInstance().getPreferenceStore();
    }

    public static ShareFileApiService getItemService() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getFolderService() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getFileService() {
        // Shares its name with the locator's getFileService but forwards to getApiService; the
        // locator's getFileService is reached through getFileOpenerService.
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getFolderSource() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getNoteService() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getThumbnailService() {
        return requireInstance().getApiService();
    }

    public static ItemOperations getLocalApiService() {
        return requireInstance().getItemOperationsAlt();
    }

    public static ShareFileApiService getApi() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getLinkService() {
        // Shares its name with the locator's getLinkService but forwards to getApiService and
        // returns a ShareFileApiService, not the EventBus that getEventBus returns.
        return requireInstance().getApiService();
    }

    public static ItemOperations getItemLoader() {
        return requireInstance().getItemOperations();
    }

    public static ItemOperations getFolderLoader() {
        return requireInstance().getItemOperations();
    }

    public static ItemOperations getCapabilityApi() {
        return requireInstance().getItemOperations();
    }

    public static LocalStore getSyncDatabase() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getOfflineStore() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getItemStore() {
        return requireInstance().getLocalStore();
    }

    public static DataAccess getDatabase() {
        return requireInstance().getDataAccess();
    }

    public static CapabilityService getCapabilities() {
        return requireInstance().getAppResources();
    }

    public static SharedItemService getBookmarkService() {
        return requireInstance().getSharedItemService();
    }

    public static SessionManager getAboutInfo() {
        // Forwards to getWorkflowService and returns a SessionManager; no other getter in this
        // class reaches that locator method.
        return requireInstance().getWorkflowService();
    }

    public static DownloadService getCredentialStore() {
        return requireInstance().getDownloader();
    }

    public static UriFileService getFileShareService() {
        return requireInstance().getUiNavigator();
    }

    public static UriFileService getContentProvider() {
        return requireInstance().getUiNavigator();
    }

    public static BitmapCache getThumbnailCache() {
        return requireInstance().getShareService();
    }

    public static NotificationService getNotificationFactory() {
        return requireInstance().getSearchService();
    }

    public static NotificationService getNotificationHelper() {
        return requireInstance().getSearchService();
    }

    public static NotificationService getNotificationBuilderFactory() {
        return requireInstance().getSearchService();
    }

    public static Policies getPolicies() {
        return requireInstance().getUploadService();
    }

    public static Policies getMdxService() {
        return requireInstance().getUploadService();
    }

    public static Policies getMdxPolicy() {
        return requireInstance().getUploadService();
    }

    public static Policies mdxManager() {
        return requireInstance().getUploadService();
    }

    public static Policies getMdxMigrationConfig() {
        return requireInstance().getUploadService();
    }

    public static PermissionState getMigrationService() {
        return requireInstance().getPreferenceService();
    }

    public static FileSyncListener getSyncService() {
        return requireInstance().getWorkspaceController();
    }

    public static TempFileManager2 getFileCacheService() {
        return requireInstance().getCacheService();
    }

    public static TempFileManager2 getTempFileService() {
        return requireInstance().getCacheService();
    }

    public static AudioController getRecorderService() {
        return requireInstance().getAudioController();
    }

    public static ComponentRegistry getViewModels() {
        return requireInstance().getComponentRegistry();
    }

    /**
     * Sections in navigation order, the order NavigationSection declares them.
     */
    public static List<AppResources.NavigationSection> getNavigationOrder() {
        // values() builds a new array on each call and Arrays.asList wraps it as a fixed-size
        // list: set changes only that copy, while add and remove throw
        // UnsupportedOperationException. Needs no locator, so it works before setInstance.
        return Arrays.asList(AppResources.NavigationSection.values());
    }

    public static UriFileService getUriProvider() {
        return requireInstance().getUiNavigator();
    }

    public static UriFileService getFileProvider() {
        return requireInstance().getUiNavigator();
    }

    /**
     * Analytics synonyms: the app has one tracker service.
     */
    public static TransferManager getTracker() {
        return requireInstance().getSessionService();
    }

    public static TransferManager getAnalytics() {
        return requireInstance().getSessionService();
    }

    public static TransferManager getUsageRecorder() {
        return requireInstance().getSessionService();
    }

    public static TransferManager usageTracker() {
        return requireInstance().getSessionService();
    }

    public static TransferManager getSessionTracker() {
        return requireInstance().getSessionService();
    }

    public static TransferManager getNotificationAnalytics() {
        return requireInstance().getSessionService();
    }

    /**
     * Subscribers, errors, navigations and prompts go through the one event bus.
     */
    public static EventBus getActivityHelperRegistry() {
        return requireInstance().getLinkService();
    }

    public static EventBus getLifecycle() {
        return requireInstance().getLinkService();
    }

    public static EventBus getErrorHandler() {
        return requireInstance().getLinkService();
    }

    /**
     * Navigations are posted on the bus too; a folder goes straight to the browse view.
     */
    public static Navigator getNavigator() {
        // Forwards to the locator's getNavigator; unlike the EventBus getters it returns a
        // Navigator.
        return requireInstance().getNavigator();
    }

    public static EventBus getPromptService() {
        return requireInstance().getLinkService();
    }

    /**
     * Account synonyms.
     */
    public static SelectedItemStore getAccountRegistry() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getAccountLoader() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getCurrentUserProvider() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getAccountContext() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getMdxAccountService() {
        return requireInstance().getTrackingService();
    }

    /**
     * Local store synonyms.
     */
    public static LocalStore accountData() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getAccountCache() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getItemCache() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getFileCache() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getFileStore() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getLocalFileStore() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getLocalFileCache() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getOfflineManager() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getPendingChanges() {
        return requireInstance().getLocalStore();
    }

    public static LocalStore getWidgetStore() {
        return requireInstance().getLocalStore();
    }

    /**
     * The user table of the signed-in accounts.
     */
    public static SessionStore userDatabase() {
        // Reads DataManager.getSessionStore directly, so it works before setInstance;
        // ServiceLocator2.getSessionStore instead returns ClientCache.
        return DataManager.getSessionStore();
    }

    public static AppViewModel getApplicationProvider() {
        // Bypasses the locator and returns AppViewModel's own singleton.
        return AppViewModel.getInstance();
    }

    public static SharedItemService getBookmarkStore() {
        return requireInstance().getSharedItemService();
    }

    /**
     * API synonyms.
     */
    public static ShareFileApiService getCloudService() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService contacts() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getContactsModel() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getThumbnailLoader() {
        return requireInstance().getApiService();
    }

    public static ShareFileApiService getFileOperations() {
        return requireInstance().getApiService();
    }

    /**
     * What the app may do with a file, and what an account may send.
     */
    public static ItemPermissions getPermissionService() {
        // Forwards to the locator's getItemPermissions, as does getRestrictions;
        // ServiceLocator2.getItemPermissions instead returns DataAccess.
        return requireInstance().getItemPermissions();
    }


    public static ItemPermissions getRestrictions() {
        return requireInstance().getItemPermissions();
    }

    public static UriFileService getLocalFileService() {
        return requireInstance().getUiNavigator();
    }

    public static TempFileManager2 getOfflineCacheManager() {
        return requireInstance().getCacheService();
    }

    public static TempFileManager2 getFileStorage() {
        return requireInstance().getCacheService();
    }

    public static NetworkStatus getDeviceInfo() {
        return requireInstance().getNetworkStatus();
    }

    public static ReadPolicy getConnectionState() {
        return requireInstance().getReadPolicy();
    }

    public static AppResources getIconProvider() {
        return requireInstance().getMessages();
    }

    public static AppResources getFileIcons() {
        return requireInstance().getMessages();
    }

    public static AppResources getStringResolver() {
        return requireInstance().getMessages();
    }

    public static AppResources getSectionOrder() {
        return requireInstance().getMessages();
    }

    public static FileSyncListener getSyncTracker() {
        return requireInstance().getWorkspaceController();
    }

    public static FileSyncListener getDownloadQueue() {
        return requireInstance().getWorkspaceController();
    }

    public static VRootCache getVRootCache() {
        return requireInstance().getVRootCache();
    }

    /**
     * The options requests run with; the app sets none.
     */
    public static RequestOptions getQueryContext() {
        // Builds a fresh RequestOptions on each call without touching the locator, so changes one
        // caller makes to it are not seen by other callers.
        return new RequestOptions();
    }

    public static TransferManager getNpsSurveyService() {
        return requireInstance().getSessionService();
    }

    /**
     * Apps that can open or export a file.
     */
    public static FileOpenerService getOpenOptionsService() {
        return requireInstance().getFileService();
    }

    /**
     * The internal editor: what it can edit and opening files in it.
     */
    public static OfflineAvailability getFileOptionsFactory() {
        return requireInstance().getNavigationService();
    }

    public static OfflineAvailability getEditService() {
        return requireInstance().getNavigationService();
    }

    public static TempFileManager2 getTempFileFactory() {
        return requireInstance().getCacheService();
    }

    /**
     * Downloads of a file into a local copy.
     */
    public static TempFileRequester getDownloadService() {
        return requireInstance().getAccountService();
    }

    public static TempFileRequester getFileDownloader() {
        return requireInstance().getAccountService();
    }

    public static ViewFactory getAppConfig() {
        return requireInstance().getAnalyticsService();
    }

    /**
     * The app-wide action counter, registered with the view models on first use.
     */
    public static synchronized ActionCounter getCounter() {
        // synchronized on ServiceLocator2.class, so two getCounter calls cannot both miss and
        // register separate counters; registrations made elsewhere under ActionCounter.class are
        // outside that lock. The cast expects whatever is registered under ActionCounter.class to
        // be an ActionCounter.
        ActionCounter counter = (ActionCounter) getViewModels().getViewModel(ActionCounter.class);
        // The first call creates and registers the counter; later calls return the registered one
        // as long as getViewModel still finds it.
        if (counter == null) {
            counter = new ActionCounter();
            getViewModels().registerViewModel(ActionCounter.class, counter);
        }
        return counter;
    }

    public static NavigationState getNavigationState() {
        return requireInstance().getNavigationState();
    }

    /**
     * Recently opened items of an account are kept in the local store.
     */
    public static LocalStore getFolderHistory() {
        return requireInstance().getLocalStore();
    }

    /**
     * User name and password pairs for connector hosts.
     */
    public static DownloadService getAccountPairs() {
        return requireInstance().getDownloader();
    }

    /**
     * The sessions and tokens of the signed-in accounts.
     */
    public static Sessions getSessionService() {
        // Same locator method as getSessionManager; the locator's own getSessionService is reached
        // through getTransferManager and its synonyms.
        return requireInstance().getSessions();
    }

    /**
     * The OAuth tokens of the signed-in accounts.
     */
    public static TokenStore getTokenStore() {
        // TokenStore's singleton, reached without the locator, so it works before setInstance.
        return TokenStore.getInstance();
    }

    /**
     * The API clients (sessions) kept in memory.
     */
    public static ClientCache getSessionStore() {
        // Returns ClientCache's singleton without the locator; userDatabase is the getter that
        // reads DataManager's session store.
        return ClientCache.getInstance();
    }

    /**
     * Sharing of the selected items.
     */
    public static ItemActionPolicy getSharingService() {
        return requireInstance().getItemPolicy();
    }

    public static ItemActionPolicy getShareHandler() {
        return requireInstance().getItemPolicy();
    }

    public static OfflineAvailability getFileLauncher() {
        return requireInstance().getNavigationService();
    }

    /**
     * Folder shortcuts follow a renamed or moved folder through the local store.
     */
    public static LocalStore getLocationTracker() {
        return requireInstance().getLocalStore();
    }

    /**
     * Uploads are queued, and counted, by the upload counter.
     */
    public static UploadCounter uploadQueue() {
        return requireInstance().getUploadCounter();
    }

    public static UploadCounter getUploadManager() {
        return requireInstance().getUploadCounter();
    }

    public static ZipManager getZipManager() {
        // ZipManager's singleton, reached without the locator.
        return ZipManager.getInstance();
    }

    /**
     * Offline search results may be opened when the local cache holds them.
     */
    public static DataAccess getItemPermissions() {
        // Shares its name with the locator's getItemPermissions but forwards to getDataAccess, so
        // it returns DataAccess; the locator's getItemPermissions is reached through
        // getPermissionService.
        return requireInstance().getDataAccess();
    }

    /**
     * Loaded folders kept in memory.
     */
    public static FolderCache getFolderCache() {
        // Also reached through folders.
        return requireInstance().getFolderCache();
    }

    public static FolderCache folders() {
        return requireInstance().getFolderCache();
    }

    /**
     * Account life: start, sign-out, clean-up, wipe.
     */
    public static StartupService getStartupService() {
        // Forwards to the locator getter of the same name, as do getAccountCleanupService through
        // getPushService.
        return requireInstance().getStartupService();
    }

    public static ShareFileApiService getSignOutService() {
        return requireInstance().getApiService();
    }

    public static AccountCleanupService getAccountCleanupService() {
        return requireInstance().getAccountCleanupService();
    }

    public static AccountRefresher getAccountRefresher() {
        return requireInstance().getAccountRefresher();
    }

    public static AuthSettings getAuthSettings() {
        return requireInstance().getAuthSettings();
    }

    public static DeviceStore getDeviceStore() {
        return requireInstance().getDeviceStore();
    }

    public static RemoteWipeService getRemoteWipeService() {
        return requireInstance().getRemoteWipeService();
    }

    public static PushNotificationRegistration getPushService() {
        return requireInstance().getPushService();
    }

    /**
     * Every shared component of the app, dropped together by reset().
     */
    public static ComponentRegistry getAppState() {
        return requireInstance().getComponentRegistry();
    }

    /**
     * The network monitor, started again by reset() once an editor has returned.
     */
    public static ReadPolicy getSaveState() {
        return requireInstance().getReadPolicy();
    }

    /**
     * The contacts picker and the item chooser are opened through the event bus.
     */
    public static EventBus getContactsService() {
        return requireInstance().getLinkService();
    }

    public static EventBus getItemChooser() {
        return requireInstance().getLinkService();
    }

    public static Router getRouter() {
        return requireInstance().getRouter();
    }

    public static UriHandlers getUriHandlers() {
        return requireInstance().getUriHandlers();
    }

    /**
     * Items and their files.
     */
    public static ShareFileApiService getItemFactory() {
        return requireInstance().getApiService();
    }

    public static ItemUriBuilder getUriBuilder() {
        // Forwards to the locator getter of the same name, as do getDomainUsers through
        // getRecentFolders.
        return requireInstance().getUriBuilder();
    }

    public static DomainUsers getDomainUsers() {
        return requireInstance().getDomainUsers();
    }

    public static UploadValidator getUploadValidator() {
        return requireInstance().getUploadValidator();
    }

    public static FileOpenOptionFactory getFileOpenOptionFactory() {
        // Also reached through getOfflineService.
        return requireInstance().getFileOpenOptionFactory();
    }

    public static FileOpenOptionFactory getOfflineService() {
        return requireInstance().getFileOpenOptionFactory();
    }

    public static PathResolver getPathResolver() {
        return requireInstance().getPathResolver();
    }

    public static SyncApi getSyncApi() {
        return requireInstance().getSyncApi();
    }

    public static RecentFolders getRecentFolders() {
        return requireInstance().getRecentFolders();
    }
}
