/*
 * Static access point to view models and app services. Everything is resolved through one
 * ComponentRegistry, fetched lazily from ServiceLocator2 and then cached. The later methods are
 * aliases that forward to the earlier getters or to AppViewModel.getInstance().
 */
package com.bradarex.mvvm;

import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.createmenu.CreateMenuContract;
import com.bradarex.mvvm.drawer.DrawerViewModel;
import com.bradarex.mvvm.layout.LayoutStateSource;
import com.bradarex.mvvm.services.ComponentRegistry;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * This will be the root object holding the MVVM source objects
 * that are being observed.
 */
public class ViewModels {

    /**
     * Cached after first use; clearViewModels resets the registry's contents but keeps this
     * reference.
     */
    private static ComponentRegistry services = null;

    public static ComponentRegistry getServices(){
        if(services == null){
            services = ServiceLocator2.getComponentRegistry();
        }
        return services;
    }

    public static NavigationViewModel getAccountManager(){
       return getServices().getNavigationViewModel();
    }

    /**
     * cls.cast throws if the registry holds an object of another type under cls, while a null
     * result passes through. The cast to T is unchecked, so a wrong T fails only at the caller's
     * assignment.
     */
    public static <T extends DateFormats> T getViewModel(Class cls){
        return (T)cls.cast(getServices().getViewModel(cls));
    }



    public static LayoutStateSource getConnectionState(){
        return getServices().getLayoutStateSource();
    }

    public static DrawerViewModel getSyncState(){
        return getServices().getDrawerViewModel();
    }

    public static CreateMenuContract getFileCache(){
        return getServices().getCreateMenuContract();
    }

    /**
     * Rejects a view model whose class does not extend or implement the key class, throwing before
     * the registry is touched; a null viewModel fails on getClass.
     */
    public static void registerViewModel(Class cls, DateFormats viewModel){
        if(!cls.isAssignableFrom(viewModel.getClass())){
            throw new RuntimeException("viewModel MUST implement the key class");
        }
        getServices().register(cls, viewModel);
    }
    public static void unregisterViewModel(Class cls){
        getServices().unregister(cls);
    }
    public static void clearViewModels(){
        getServices().reset();
    }

    /**
     * Carries no state, since every member is static.
     */
    private static final ViewModels INSTANCE = new ViewModels();

    /**
     * The names below are the ones the app calls; each returns the root of the getter it names.
     */
    public static ViewModels instance(){
        return INSTANCE;
    }

    public static <T extends DateFormats> T get(Class cls){
        return getViewModel(cls);
    }

    public static <T extends DateFormats> T obtain(Class cls){
        return getViewModel(cls);
    }

    public static void register(Class cls, DateFormats viewModel){
        registerViewModel(cls, viewModel);
    }

    public static void release(Class cls){
        unregisterViewModel(cls);
    }

    public static NavigationViewModel session(){
        return getAccountManager();
    }

    public static NavigationViewModel accounts(){
        return getAccountManager();
    }

    public static LayoutStateSource getConnectivity(){
        return getConnectionState();
    }

    public static LayoutStateSource getLayout(){
        return getConnectionState();
    }

    public static DrawerViewModel sideBar(){
        return getSyncState();
    }

    /**
     * Returns the AppViewModel, not this class; instance() is the accessor for ViewModels itself.
     */
    public static AppViewModel getInstance(){
        return AppViewModel.getInstance();
    }

    public static AppViewModel getAppLevelViewModel(){
        return AppViewModel.getInstance();
    }

    public static AppViewModel app(){
        return AppViewModel.getInstance();
    }

    public static AppViewModel getGlobalState(){
        return AppViewModel.getInstance();
    }

    public static AppViewModel settings(){
        return AppViewModel.getInstance();
    }

    public static AppViewModel getSettings(){
        return AppViewModel.getInstance();
    }
}
