/*
 * Builds services lazily and caches one instance per implementation class, handing each out behind
 * a service interface. Every getter passes a concrete class to getOrCreateService. That method
 * returns the cached object, or else instantiates the class by reflection through a public
 * no-argument or Context constructor and stores it under that class. When it creates
 * OfflineRoutingApiService, it also wires that service's data callback into the LocalStore, so
 * loaded API results reach CacheServiceImpl. getItemOperations is the one getter that chooses
 * between two classes, deciding by the app's current online state.
 */
package com.bradarex.mvvm.services;

import android.app.Application;
import android.content.Context;

import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.AppState;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.auth.AccountsService;
import com.bradarex.mvvm.services.auth.CredentialsService;
import com.bradarex.mvvm.services.api.OfflineRoutingApiService;
import com.bradarex.mvvm.services.api.VRootCache;
import com.bradarex.mvvm.services.externalapps.ExportExternalAppsService;
import com.bradarex.mvvm.services.externalapps.LocalViewEditAppsService;
import com.bradarex.mvvm.services.audio.RecordingServiceController;
import com.bradarex.mvvm.services.bitmapcache.LruBitmapCache;
import com.bradarex.mvvm.services.capability.CapabilityServiceImpl;
import com.bradarex.mvvm.services.cache.CacheServiceImpl;
import com.bradarex.mvvm.services.cache.DataAccess;
import com.bradarex.mvvm.services.cache.DataAccessImpl;
import com.bradarex.mvvm.services.cache.LocalStore;
import com.bradarex.mvvm.services.device.DeviceDisplay;
import com.bradarex.mvvm.services.editor.InternalEditorService;
import com.bradarex.mvvm.services.events.EventBusService;
import com.bradarex.mvvm.services.help.HelpAndFeedbackService;
import com.bradarex.mvvm.services.items.BookmarkService;
import com.bradarex.mvvm.services.mdx.MdxPolicies;
import com.bradarex.mvvm.services.navigation.NavigationControllerImpl;
import com.bradarex.mvvm.services.network.NetworkMonitor;
import com.bradarex.mvvm.services.notifications.AndroidNotifier;
import com.bradarex.mvvm.services.offline.OfflineDataRetriever;
import com.bradarex.mvvm.services.migration.CitrixMigrationHelper;
import com.bradarex.mvvm.services.preferences.SharedPreferencesStore;
import com.bradarex.mvvm.services.openfile.OpenFileService;
import com.bradarex.mvvm.services.sharing.ShareService;
import com.bradarex.mvvm.services.localfile.LocalFileService;
import com.bradarex.mvvm.services.contentprovider.ContentProviderService;
import com.bradarex.mvvm.services.cache2.ViewModelCacheService;
import com.bradarex.mvvm.services.factory.ViewModelFactory;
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Go by each getter's return type rather than its name: for example, getSearchService returns the
 * NotificationService and getUploadService returns the Policies.
 */
public class ServiceLocator3 implements ServiceLocator {

    /**
     * Keyed by the implementation class, not the interface, so getters that ask for the same class
     * share one instance; while online, getApiService and getItemOperations both yield the cached
     * OfflineRoutingApiService. Being protected, a subclass can fill it before first use, and
     * getOrCreateService will then return that object.
     */
    protected HashMap<Class, Object> serviceCache = new HashMap<>();
    /**
     * Passed to any service constructor whose single parameter is a Context.
     */
    private final Application application;

    public ServiceLocator3(Application app){
        application = app;

        // Registration with ServiceLocator2 comes before the first service is built; swapping
        // these two steps would run EventBusService's constructor before this locator is
        // registered.
        ServiceLocator2.setInstance(this);

        // Builds EventBusService eagerly; the return value is dropped and the call only fills the
        // cache.
        getLinkService();

    }

    /**
     * Throws RuntimeException when the class has no usable constructor or construction fails. The
     * result is unchecked-cast to the T inferred from the getter's return type, so a class that
     * does not implement the getter's interface fails with ClassCastException in the getter, not
     * here.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getOrCreateService(Class serviceClass){
        // A hit skips the reflection and the listener wiring and falls through to the final
        // return.
        Object service = serviceCache.get(serviceClass);
        if (service == null){

            try {
                Log2.verbose("StandardServices", "Attempt to create service:" + serviceClass.getSimpleName());
                // getConstructors lists public constructors only; a class whose fitting
                // constructor is not public ends in the compatible-constructor exception.
                Constructor[] constructors = serviceClass.getConstructors();
                // Instantiate with no arguments or with the application as the argument
                for (Constructor constructor : constructors) {
                    // The first qualifying constructor in reflection order wins. That order is not
                    // specified, so a class with both a no-argument and a Context constructor may
                    // be built either way.
                    Class[] paramTypes = constructor.getParameterTypes();
                    if (paramTypes == null || paramTypes.length == 0){
                        service = constructor.newInstance();
                        break;
                    }

                    // Matches a parameter declared as Context or any subclass of it, such as
                    // Application.
                    if (paramTypes.length == 1 && Context.class.isAssignableFrom(paramTypes[0])){
                        service = constructor.newInstance(application);
                        break;
                    }
                }

                // The class is cached only once an instance exists, so a failed attempt stores
                // nothing and the next call tries again.
                if (service != null){
                    serviceCache.put(serviceClass, service);
                    // Runs once per class because later calls hit the cache; only
                    // OfflineRoutingApiService gets this listener. getLocalStore is looked up at
                    // each callback, so the API service can be created before CacheServiceImpl.
                    if (service instanceof OfflineRoutingApiService){
                        OfflineRoutingApiService offlineApiService = (OfflineRoutingApiService) service;
                        // Each loaded result is handed to the LocalStore from getLocalStore,
                        // which creates CacheServiceImpl on first use if it is not cached yet.
                        offlineApiService.setListener(new ShareFileApiService.ApiDataCallback() {
                            @Override
                            public void onData(com.pelvaro.sharefile.api.i.i request, AccountModel accountViewModel, SFODataObject data) {
                                getLocalStore().saveObject(request, accountViewModel, data);
                            }
                        });
                    }
                    return (T)service;
                } else {
                    // Reached when no public constructor takes zero arguments or a single Context.
                    throw new RuntimeException("Didn't find compatible constructor");

                }
            } catch (InstantiationException e) {
                // Construction failures become unchecked exceptions naming the class;
                // InvocationTargetException means the service's own constructor threw.
                throw new RuntimeException("Can't create service for: "+serviceClass.getName());
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Can't create service for: "+serviceClass.getName());
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Can't create service for: "+serviceClass.getName());
            }
        }



        return (T)service;
    }

    @Override
    public ViewFactory getAnalyticsService() {
        return getOrCreateService(ViewModelFactory.class);
    }

    @Override
    public ItemActionPolicy getItemPolicy() {
        return getOrCreateService(ShareService.class);
    }

    @Override
    public CapabilityService getAppResources() {
        return getOrCreateService(CapabilityServiceImpl.class);
    }

    @Override
    public TempFileRequester getAccountService() {
        return getOrCreateService(OpenFileService.class);
    }

    @Override
    public OfflineAvailability getNavigationService() {
        return getOrCreateService(InternalEditorService.class);
    }

    @Override
    public FileOpenerService getFileService() {
        return getOrCreateService(ExportExternalAppsService.class);
    }

    @Override
    public FolderContentsProvider getDownloadService() {
        return getOrCreateService(LocalViewEditAppsService.class);
    }

    @Override
    public BitmapCache getShareService() {
        return getOrCreateService(LruBitmapCache.class);
    }

    @Override
    public NotificationService getSearchService() {
        return getOrCreateService(AndroidNotifier.class);
    }

    @Override
    public EventBus getLinkService() {
        return getOrCreateService(EventBusService.class);
    }

    @Override
    public ShareFileApiService getApiService() {
        // Also one of the two targets of getItemOperations; the instance built here is the one
        // that carries the LocalStore listener.
        return getOrCreateService(OfflineRoutingApiService.class);
    }

    @Override
    public SelectedItemStore getTrackingService() {
        return getOrCreateService(AccountsService.class);
    }

    @Override
    public ConnectorResourceProvider getMessages() {
        return getOrCreateService(ConnectorResources.class);
    }

    @Override
    public TempFileManager2 getCacheService() {
        return getOrCreateService(LocalFileService.class);
    }

    @Override
    public TransferManager getSessionService() {
        return getOrCreateService(AnalyticsReporter.class);
    }

    @Override
    public TempFileManager getTempFileManager() {
        // SyncTransferService declares no constructor, so its implicit public no-argument one is
        // used.
        return getOrCreateService(SyncTransferService.class);
    }

    @Override
    public ItemOperations getItemOperationsAlt() {
        return getOrCreateService(OfflineDataRetriever.class);
    }

    @Override
    public ItemOperations getItemOperations() {
        // Read on every call, so the result can change between calls: online gives the cached
        // OfflineRoutingApiService, offline gives OfflineDataRetriever. A caller that keeps the
        // returned object across a connectivity change keeps the old choice.
        boolean connected = AppState.getInstance().getOnlineState().getValue();
        return connected ?getApiService() : getItemOperationsAlt();
    }

    @Override
    public DownloadService getDownloader() {
        return getOrCreateService(CredentialsService.class);
    }

    @Override
    public ReadPolicy getReadPolicy() {
        return getOrCreateService(NetworkMonitor.class);
    }

    @Override
    public FileSyncListener getWorkspaceController() {
        return getOrCreateService(SyncActionHandler.class);
    }

    @Override
    public NetworkStatus getNetworkStatus() {
        return getOrCreateService(DeviceDisplay.class);
    }

    @Override
    public AudioController getAudioController() {
        return getOrCreateService(RecordingServiceController.class);
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return getOrCreateService(SharedPreferencesStore.class);
    }

    @Override
    public ExtendedItemService getExtendedItemService() {
        // Fully qualified because a different LocalFileService, from services.localfile, is
        // imported for getCacheService; the two classes are separate cache keys with separate
        // instances.
        return getOrCreateService(com.bradarex.mvvm.services.items.LocalFileService.class);
    }

    @Override
    public SharedItemService getSharedItemService() {

        return getOrCreateService(BookmarkService.class);
    }

    @Override
    public ComponentRegistry getComponentRegistry() {
        return getOrCreateService(ViewModelCacheService.class);
    }

    @Override
    public UploadCounter getUploadCounter() {
        return getOrCreateService(UploadCounter2.class);
    }

    @Override
    public DataAccess getDataAccess() {
        return getOrCreateService(DataAccessImpl.class);
    }

    @Override
    public LocalStore getLocalStore() {

        // Also called from the OfflineRoutingApiService data callback, which is the path by which
        // API results are saved into CacheServiceImpl.
        return getOrCreateService(CacheServiceImpl.class);
    }

    @Override
    public Policies getUploadService() {
        return getOrCreateService(MdxPolicies.class);
    }

    @Override
    public UriFileService getUiNavigator() {
        return getOrCreateService(ContentProviderService.class);
    }

    @Override
    public PermissionState getPreferenceService() {
        return getOrCreateService(CitrixMigrationHelper.class);
    }

    @Override
    public NavigationController getSyncService() {
        return getOrCreateService(NavigationControllerImpl.class);
    }

    @Override
    public SessionManager getWorkflowService() {
        return getOrCreateService(HelpAndFeedbackService.class);
    }

    /**
     * Each getter from here on passes the same type it returns, so that type must itself be a
     * class with a public no-argument or Context constructor.
     */
    @Override
    public VRootCache getVRootCache() {
        return getOrCreateService(VRootCache.class);
    }

    @Override
    public FolderCache getFolderCache() {
        return getOrCreateService(FolderCache.class);
    }

    @Override
    public ItemPermissions getItemPermissions() {
        return getOrCreateService(ItemPermissions.class);
    }

    @Override
    public AccountCleanupService getAccountCleanupService() {
        return getOrCreateService(AccountCleanupService.class);
    }

    @Override
    public AccountRefresher getAccountRefresher() {
        return getOrCreateService(AccountRefresher.class);
    }

    @Override
    public AuthSettings getAuthSettings() {
        return getOrCreateService(AuthSettings.class);
    }

    @Override
    public DeviceStore getDeviceStore() {
        return getOrCreateService(DeviceStore.class);
    }

    @Override
    public RemoteWipeService getRemoteWipeService() {
        return getOrCreateService(RemoteWipeService.class);
    }

    @Override
    public StartupService getStartupService() {
        return getOrCreateService(StartupService.class);
    }

    @Override
    public DomainUsers getDomainUsers() {
        return getOrCreateService(DomainUsers.class);
    }

    @Override
    public UploadValidator getUploadValidator() {
        return getOrCreateService(UploadValidator.class);
    }

    @Override
    public FileOpenOptionFactory getFileOpenOptionFactory() {
        return getOrCreateService(FileOpenOptionFactory.class);
    }

    @Override
    public PathResolver getPathResolver() {
        return getOrCreateService(PathResolver.class);
    }

    @Override
    public SyncApi getSyncApi() {
        return getOrCreateService(SyncApi.class);
    }

    @Override
    public PushNotificationRegistration getPushService() {
        return getOrCreateService(PushNotificationRegistration.class);
    }

    @Override
    public Router getRouter() {
        return getOrCreateService(Router.class);
    }

    @Override
    public UriHandlers getUriHandlers() {
        return getOrCreateService(UriHandlers.class);
    }

    @Override
    public ItemUriBuilder getUriBuilder() {
        return getOrCreateService(ItemUriBuilder.class);
    }

    @Override
    public RecentFolders getRecentFolders() {
        return getOrCreateService(RecentFolders.class);
    }

    @Override
    public Navigator getNavigator() {
        return getOrCreateService(Navigator.class);
    }

    @Override
    public Sessions getSessions() {
        return getOrCreateService(Sessions.class);
    }

    @Override
    public AppServices getAppServices() {
        return getOrCreateService(AppServices.class);
    }

    @Override
    public NavigationState getNavigationState() {
        return getOrCreateService(NavigationState.class);
    }
}
