/*
 * Lazily creates and caches one shared object each for navigation, layout state, drawer and
 * create-menu, plus a keyed map of registered DateFormats values. Each lazy field has its own
 * lock, while the map uses the instance monitor through the synchronized methods. Each getter
 * builds its object on first call and returns that same object until reset() nulls it. reset()
 * also empties the map, so the next getter call after it builds a fresh object.
 */
package com.bradarex.mvvm.services.cache2;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.MainViewModel;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.drawer.DrawerPresenter;
import com.bradarex.mvvm.drawer.DrawerViewModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.browse2.UploadFolderNavigator;
import com.bradarex.mvvm.createmenu.CreateMenuContract;
import com.bradarex.mvvm.createmenu.CreateMenuViewModel;
import com.bradarex.mvvm.layout.LayoutState;
import com.bradarex.mvvm.layout.LayoutStateSource;
import com.bradarex.mvvm.services.ComponentRegistry;

import java.util.HashMap;

public class ViewModelCacheService implements ComponentRegistry {
    /**
     * Guarded by this object's monitor: the synchronized methods and the synchronized(this) block
     * in reset() share that lock.
     */
    private final HashMap<Object,DateFormats> viewModels=new HashMap<>();
    /**
     * Separate locks let one lazy getter build its object without blocking the others.
     */
    private final Object sessionLock = new Object();
    private final Object contentLock = new Object();
    private final Object fileLock = new Object();
    private final Object cacheLock = new Object();
    protected MainViewModel session = null;
    private LayoutStateSource contentService = null;
    protected DrawerViewModel fileService = null;
    protected CreateMenuContract cacheStore = null;

    @Override
    public NavigationViewModel getNavigationViewModel() {

            synchronized (sessionLock) {

                if (session == null) {
                    session = new MainViewModel(new BrowseViewModel());
                }
                return session;
            }

    }

    @Override
    public NavigationView getNavigationView() {
        // A new navigator is built on every call and never cached, so reset() does not affect it.
        return new UploadFolderNavigator();
    }

    @Override
    public synchronized DateFormats getViewModel(Object key) {
        DateFormats value=viewModels.get(key);
        if(value==null){
            // A missing key is logged with a throwable for its stack trace, and null is still
            // returned to the caller.
            Log2.errorWithThrowable("ViewModelCacheService",new Exception("View model not found in the cache: "+key));
        }
        return  value;
    }

    @Override
    public synchronized void register(Object key, DateFormats dateFormats) {
        // Registering null removes the key, so the map never holds null values and a null from
        // getViewModel always means the key is absent.
        if (dateFormats == null){
            viewModels.remove(key);
        } else{
            viewModels.put(key,dateFormats);
        }

    }

    @Override
    public synchronized void unregister(Object key) {
        viewModels.remove(key);
    }

    @Override
    public LayoutStateSource getLayoutStateSource() {
        synchronized (contentLock) {

            if (contentService == null) {
                contentService = new LayoutState();
            }
            return contentService;
        }
    }

    @Override
    public DrawerViewModel getDrawerViewModel() {
        synchronized (fileLock) {

            if (fileService == null) {
                fileService = new DrawerPresenter();
            }
            return fileService;
        }

    }

    @Override
    public CreateMenuContract getCreateMenuContract() {
        synchronized (cacheLock) {

            // The folder view model is looked up on every call, but its current folder is used
            // only when cacheStore is first built. Later folder changes reach the menu only after
            // reset().
            FolderView folderViewModel= (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
            if(cacheStore == null){
                cacheStore = new CreateMenuViewModel(folderViewModel.getCurrentFolder());
            }
            return cacheStore;
        }
    }

    @Override
    public void reset() {

        // Each field is cleared under its own lock, one after another. A getter running at the
        // same time can rebuild a field that was already cleared.
        synchronized (sessionLock) {
            session = null;
        }
        synchronized (contentLock) {
            contentService = null;
        }
        synchronized (fileLock) {
            fileService = null;
        }

        synchronized (cacheLock) {
            cacheStore = null;
        }

        synchronized (this) {
            viewModels.clear();
        }
    }


}
