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

    /** Same as {@link #getState()}. */
    default Observable<DrawerMode> getDrawerMode() {
        return getState();
    }

    /** Same as {@link #getItems()}: accounts, folders and menu entries of the side bar. */
    default Observable<IconBase[]> sideBarItems() {
        return getItems();
    }

    /** Same as {@link #getItems()}. */
    default Observable<IconBase[]> items() {
        return getItems();
    }

    /** Same as {@link #getFolderItems()}. */
    default Observable<IconBase[]> skinnyItems() {
        return getFolderItems();
    }

    /** Same as {@link #getFolderItems()}: the folder icons of the skinny bar. */
    default Observable<IconBase[]> skinnyBarItems() {
        return getFolderItems();
    }
}
