/*
 * Declares one accessor per application service and holds no state or logic of its own; the
 * implementation decides how each instance is created and shared. Choose an accessor by its return
 * type, since the method name alone does not tell it: getUploadService yields a Policies,
 * getSessionService a TransferManager and getPreferenceService a PermissionState.
 */
package com.bradarex.mvvm.services;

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
import com.bradarex.mvvm.services.cache.LocalStore;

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

    /**
     * ShareFileApiService extends ItemOperations, so this result also serves wherever an
     * ItemOperations is expected.
     */
    ShareFileApiService getApiService();

    SelectedItemStore getTrackingService();

    ConnectorResourceProvider getMessages();

    TempFileManager2 getCacheService();

    UriFileService getUiNavigator();

    /**
     * Yields a TransferManager; AnalyticsReporter is one class implementing that type.
     */
    TransferManager getSessionService();

    /**
     * Gives the TempFileManager that queues edited temporary files for upload.
     */
    TempFileManager getTempFileManager();

    /**
     * getItemOperations and getItemOperationsAlt share a return type; which instance each gives is
     * up to the implementation.
     */
    ItemOperations getItemOperations();

    ItemOperations getItemOperationsAlt();

    DownloadService getDownloader();

    ReadPolicy getReadPolicy();

    FileSyncListener getWorkspaceController();

    NetworkStatus getNetworkStatus();

    AudioController getAudioController();

    /**
     * The prefix-and-key preference store, distinct from getPreferenceService.
     */
    PreferenceStore getPreferenceStore();

    ExtendedItemService getExtendedItemService();

    SharedItemService getSharedItemService();

    /**
     * Source of the registry that keeps DateFormats by id and hands out the navigation components.
     */
    ComponentRegistry  getComponentRegistry();

    /**
     * Gives the counter used to queue uploads into a folder or for a file request.
     */
    UploadCounter getUploadCounter();

    VRootCache getVRootCache();

    FolderCache getFolderCache();

    ItemPermissions getItemPermissions();

    AccountCleanupService getAccountCleanupService();

    AccountRefresher getAccountRefresher();

    AuthSettings getAuthSettings();

    DeviceStore getDeviceStore();

    RemoteWipeService getRemoteWipeService();

    StartupService getStartupService();

    DomainUsers getDomainUsers();

    UploadValidator getUploadValidator();

    FileOpenOptionFactory getFileOpenOptionFactory();

    PathResolver getPathResolver();

    SyncApi getSyncApi();

    PushNotificationRegistration getPushService();

    Router getRouter();

    UriHandlers getUriHandlers();

    ItemUriBuilder getUriBuilder();

    RecentFolders getRecentFolders();

    Navigator getNavigator();

    Sessions getSessions();

    AppServices getAppServices();

    NavigationState getNavigationState();
}
