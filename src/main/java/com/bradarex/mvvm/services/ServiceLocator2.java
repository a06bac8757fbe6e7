package com.bradarex.mvvm.services;

import com.bradarex.mvvm.services.cache.DataAccess;
import com.bradarex.mvvm.services.cache.LocalStore;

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

    public static TempFileManager getTempFileManager() {
        return requireInstance().getTempFileManager();
    }

    /**
     * getItemOperations and getItemOps call different ServiceLocator methods, getItemOps and
     * getItemOperations respectively.
     */
    public static ItemOperations getItemOperations() {
        return requireInstance().getItemOps();
    }

    public static ItemOperations getItemOps() {
        return requireInstance().getItemOperations();
    }

    public static DownloadService getDownloadHandler() {
        return requireInstance().getDownloadHandler();
    }

    public static ReadPolicy getReadPolicy() {
        return requireInstance().getReadPolicy();
    }

    public static FileSyncListener getFileSyncListener() {
        return requireInstance().getFileSyncListener();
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

    public static UploadService getUploadService() {
        return requireInstance().getUploadService();
    }

    public static FolderContentsProvider getFolderContentsProvider() {
        return requireInstance().getDownloadService();
    }

    public static DocumentSettings getDocumentSettings() {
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
}
