package com.bradarex.mvvm;

import com.bradarex.mvvm.account.NavigationViewModel;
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

    private static ComponentRegistry services = null;

    /**
     * Fetched on the first call and cached for all later calls.
     */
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
     * cls.cast throws when the stored object is not a cls. The cast to T is unchecked, so a wrong
     * T only fails at the caller.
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
     * Refuses a view model that is not an instance of its key class, so getViewModel's cast cannot
     * fail for registered entries.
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
}
