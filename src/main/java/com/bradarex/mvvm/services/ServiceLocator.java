package com.bradarex.mvvm.services;

import com.bradarex.mvvm.services.api.VRootCache;
import com.bradarex.mvvm.services.cache.DataAccess;
import com.bradarex.mvvm.services.cache.LocalStore;

/**
 * Central lookup for app services. Several getter names differ from their return types, such as
 * getSyncService returning NavigationController, so go by the type.
 */
public interface ServiceLocator {

    DataAccess getDataAccess();

    LocalStore getLocalStore();

    Policies getUploadService();

    FolderContentsProvider getDownloadService();

    BitmapCache getShareService();

    NotificationService getSearchService();

    NavigationController getSyncService();

    PermissionState getPreferenceService();

    SessionManager getWorkflowService();

    ViewFactory getAnalyticsService();

    ItemActionPolicy getItemPolicy();

    CapabilityService getAppResources();

    TempFileRequester getAccountService();

    OfflineAvailability getNavigationService();

    FileOpenerService getFileService();

    EventBus getLinkService();

    ShareFileApiService getApiService();

    SelectedItemStore getTrackingService();

    ConnectorResourceProvider getMessages();

    TempFileManager2 getCacheService();

    UriFileService getUiNavigator();

    TransferManager getSessionService();

    TempFileManager getTempFileManager();

    /**
     * getItemOperations and getItemOperationsAlt both return ItemOperations. Callers choose
     * between them by getter, not by type.
     */
    ItemOperations getItemOperations();

    ItemOperations getItemOperationsAlt();

    DownloadService getDownloader();

    ReadPolicy getReadPolicy();

    FileSyncListener getWorkspaceController();

    NetworkStatus getNetworkStatus();

    AudioController getAudioController();

    PreferenceStore getPreferenceStore();

    ExtendedItemService getExtendedItemService();

    SharedItemService getSharedItemService();

    ComponentRegistry  getComponentRegistry();

    UploadCounter getUploadCounter();

    VRootCache getVRootCache();
}
