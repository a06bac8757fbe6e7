/*
 * Contract for a registry of shared components: DateFormats objects are registered, looked up and
 * removed by an arbitrary id key, alongside reset and fixed getters for the navigation, drawer,
 * layout and create-menu components.
 */
package com.bradarex.mvvm.services;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.createmenu.CreateMenuContract;
import com.bradarex.mvvm.drawer.DrawerViewModel;
import com.bradarex.mvvm.layout.LayoutStateSource;

// registry of shared app components
public interface ComponentRegistry {
    void register(Object id, DateFormats dateFormats);

    void unregister(Object id);

    /**
     * Alias of register; the stored DateFormats is read back with getViewModel under the same id.
     */
    default void registerViewModel(Object id, DateFormats viewModel) {
        register(id, viewModel);
    }

    DateFormats getViewModel(Object id);

    void reset();

    NavigationViewModel getNavigationViewModel();

    NavigationView getNavigationView();

    /**
     * getNavigation and getNavigator are both aliases of getNavigationView.
     */
    default NavigationView getNavigation() {
        return getNavigationView();
    }

    default NavigationView getNavigator() {
        return getNavigationView();
    }

    DrawerViewModel getDrawerViewModel();

    LayoutStateSource getLayoutStateSource();

    CreateMenuContract getCreateMenuContract();
}
