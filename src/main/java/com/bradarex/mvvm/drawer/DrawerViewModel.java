package com.bradarex.mvvm.drawer;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.icon.IconBase;

public interface DrawerViewModel {

    /**
     * CLOSED hides the drawer, SKINNY is the narrow strip used on phones, and OPEN is fully
     * expanded.
     */
    enum DrawerMode {
        CLOSED,
        SKINNY,
        OPEN,
    };

    Observable<IconBase[]> getItems();
    Observable<IconBase[]> getFolderItems();
    Observable<DrawerMode> getState();

    void toggle();
    void close();

    void open();
}
