package com.bradarex.mvvm.services;

import com.bradarex.mvvm.services.cache.DataAccess;
import com.bradarex.mvvm.services.cache.LocalStore;

import java.util.Arrays;
import java.util.List;

/**
 * Static access to a single ServiceLocator. Every getter throws RuntimeException("not
 * initialized") until setInstance is given a non-null instance.
 */
public class ServiceLocator2 {
    private static ServiceLocator instance = null;

    private static ServiceLocator requireInstance() {
        if (instance == null) {
            throw new RuntimeException("not initialized");
        }
        return instance;
    }

    /**
     * Passing null makes later getters throw again.
     */
    public static void setInstance(ServiceLocator newInstance) {
        instance = newInstance;
    }

    /**
     * Each getter delegates by method rather than by name, and several call a differently named
     * ServiceLocator method. Changing either side changes what callers receive.
     */
    public static ViewFactory getViewFactory() {
        return requireInstance().getAnalyticsService();
    }

    public static ItemActionPolicy getItemActionPolicy() {
        return requireInstance().getItemPolicy();
    }

    public static CapabilityService getCapabilityService() {
        return requireInstance().getAppResources();
    }

    public static TempFileRequester getTempFileRequester() {
        return requireInstance().getAccountService();
    }

    public static StringResources getStringResources() {
        return requireInstance().getMessages();
    }

    public static OfflineAvailability getOfflineAvailability() {
        return requireInstance().getNavigationService();
    }

    public static FileOpenerService getFileOpenerService() {
        return requireInstance().getFileService();
    }

    public static EventBus getEventBus() {
        return requireInstance().getLinkService();
    }

    public static ShareFileApiService getApiService() {
        return requireInstance().getApiService();
    }

    public static SelectedItemStore getSelectedItemStore() {
        return requireInstance().getTrackingService();
    }

    /**
     * Both this and getStringResources call getMessages, so one object serves both roles.
     */
    public static ConnectorResourceProvider getConnectorResourceProvider() {
        return requireInstance().getMessages();
    }

    public static ConnectorResourceProvider getInstance() {
        return requireInstance().getMessages();
    }

    public static TempFileManager2 getTempFileManager2() {
        return requireInstance().getCacheService();
    }

    public static UriFileService getUriFileService() {
        return requireInstance().getUiNavigator();
    }

    public static PermissionState getPermissionState() {
        return requireInstance().getPreferenceService();
    }

    public static TransferManager getTransferManager() {
        return requireInstance().getSessionService();
    }

    public static TempFileManager2 getTempFileManager() {
        return requireInstance().getCacheService();
    }

    public static TempFileManager getUploadQueue() {
        return requireInstance().getTempFileManager();
    }

    /**
     * getItemOperations and getItemOps call different ServiceLocator methods, getItemOperations
     * (online or offline by connection state) and getItemOperationsAlt (offline) respectively.
     */
    public static ItemOperations getItemOperations() {
        return requireInstance().getItemOperations();
    }

    public static ItemOperations getItemOps() {
        return requireInstance().getItemOperationsAlt();
    }

    public static DownloadService getDownloadHandler() {
        return requireInstance().getDownloader();
    }

    public static ReadPolicy getReadPolicy() {
        return requireInstance().getReadPolicy();
    }

    public static FileSyncListener getFileSyncListener() {
        return requireInstance().getWorkspaceController();
    }

    public static NetworkStatus getNetworkStatus() {
        return requireInstance().getNetworkStatus();
    }

    public static AudioController getAudioController() {
        return requireInstance().getAudioController();
    }

    public static PreferenceStore getPreferenceStore() {
        return requireInstance().getPreferenceStore();
    }

    public static ExtendedItemService getExtendedItemService() {
        return requireInstance().getExtendedItemService();
    }

    public static SharedItemService getSharedItemService() {
        return requireInstance().getSharedItemService();
    }

    public static ComponentRegistry getComponentRegistry() {
        return requireInstance().getComponentRegistry();
    }

    public static UploadCounter getUploadCounter() {
        return requireInstance().getUploadCounter();
    }

    public static DataAccess getDataAccess() {
        return requireInstance().getDataAccess();
    }

    public static LocalStore getLocalStore() {
        return requireInstance().getLocalStore();
    }

    public static Policies getUploadService() {
        return requireInstance().getUploadService();
    }

    public static FolderContentsProvider getFolderContentsProvider() {
        return requireInstance().getDownloadService();
    }

    public static BitmapCache getBitmapCache() {
        return requireInstance().getShareService();
    }

    public static NotificationService getNotificationService() {
        return requireInstance().getSearchService();
    }

    public static NavigationController getNavigationController() {
        return requireInstance().getSyncService();
    }

    public static SessionManager getSessionManager() {
        return requireInstance().getWorkflowService();
    }

    /**
     * The names below are the ones the app calls; each returns the service of the getter it
     * names, so synonyms share one instance.
     */
    public static AppResources getStrings() {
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

    public static SelectedItemStore getShareService() {
        return requireInstance().getTrackingService();
    }

    public static SelectedItemStore getAccountService() {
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
        return Arrays.asList(AppResources.NavigationSection.values());
    }

    public static UriFileService getUriProvider() {
        return requireInstance().getUiNavigator();
    }

    public static UriFileService getFileProvider() {
        return requireInstance().getUiNavigator();
    }
}
