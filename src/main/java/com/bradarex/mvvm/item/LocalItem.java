/*
 * Wraps an existing local java.io.File as an item view model. The path, id, display name, size and
 * dates are read straight from the file on each call, and most observable flags return the
 * inherited trueFlag. Bookmark state lives in favoriteState, which is loaded lazily from the
 * bookmark service and then flipped locally by toggleBookmark. rename looks for a case-insensitive
 * name clash in the current browse folder, renames the file on disk and carries any known bookmark
 * over to a new item built by LocalItemFactory. It then posts an event that carries the parent
 * folder path.
 */
package com.bradarex.mvvm.item;

import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.LocalRootFolderViewModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.resources.Resources2;

import java.io.File;
import java.net.URI;
import java.util.Date;

/**
 * The file existed when the item was built, but this is not checked again. If it is deleted later,
 * the getters report what File gives for a missing path: zero length and a zero timestamp.
 */
public abstract class LocalItem extends BaseItemViewModel {

    protected final File file;
    /**
     * Bookmark flag. It stays unset until the first get(), which asks the bookmark service through
     * isFavoriteRemote.
     */
    protected final Settable<Boolean> favoriteState;

    protected LocalItem(AccountModel ac, File f) {
        super(ac);
        // Failing here lets every getter below read from a file that existed at construction.
        if (!f.exists()) {
            throw new RuntimeException("Local file doesn not exist");
        }
        this.file = f;
        // load() supplies the value the first time it is needed. After that, only set() in
        // toggleBookmark changes it.
        this.favoriteState = new LazyValue() {
            @Override
            protected Object load() {
                return loadFavoriteState();
            }

            protected Boolean loadFavoriteState() {
                return isFavoriteRemote();
            }
        };
    }

    /**
     * Asks the bookmark service about this item. It is protected so subclasses can take the flag
     * from elsewhere.
     */
    protected Boolean isFavoriteRemote() {
        return ServiceLocator2.getBookmarkService().isBookmarked(this);
    }


    @Override
    public String getPath() {
        return file.getPath();
    }

    /**
     * Returns the same value as getPath, so the full path is the id. Two File objects for one path
     * give equal ids.
     */
    @Override
    public String getId2() {
        return file.getPath();
    }

    public boolean isLocal() {
        return true;
    }


    @Override
    public Observable<Boolean> getSelectable() {
        return trueFlag;
    }

    @Override
    public String getDisplayName() {
        return file.getName();
    }

    @Override
    public Date getModifiedDate() {
        // File.lastModified returns 0 for a missing file, which becomes the epoch.
        return new Date(file.lastModified());
    }


    @Override
    public URI getUrl() {
        return uriFromFile(file);
    }

    public Date getLastModified() {
        return new Date(file.lastModified());
    }

    /** A local file has no creation date of its own; its last-modified date stands in. */
    @Override
    public Date getCreationDate() {
        return getLastModified();
    }

    public boolean isRemote() {
        return false;
    }

    @Override
    public long getFileSizeBytes() {
        return file.length();
    }

    public Observable<Boolean> getSyncStatus() {
        return trueFlag;
    }


    @Override
    public void toggleFavorite(ResultCallback<SFODataObject> cb) {
        // Local items only support bookmarks, so callers must use toggleBookmark; this method
        // always throws.
        throw new RuntimeException("Cannot toggle favorites for local items");
    }

    @Override
    public Observable<Boolean> observeFavorite() {
        return favoriteState;
    }

    public boolean canBookmark() {
        return true;
    }

    @Override
    public void toggleBookmark(ResultCallback<Void> cb) {
        // favoriteState.get() may run the lazy load first. The flag is flipped right after the
        // service call is issued, without waiting for cb, and rename passes a null cb.
        if (favoriteState.get()) {
            ServiceLocator2.getBookmarkService().removeBookmark(this, cb);
            favoriteState.set(false);
        } else {
            ServiceLocator2.getBookmarkService().addBookmark(this, cb);
            favoriteState.set(true);
        }
    }


    @Override
    public File getLocalFile() {
        return file;
    }

    @Override
    public String getParentId() {
        // The parent directory path, or null when the file has no parent.
        return file.getParent();
    }


    @Override
    public Observable<Boolean> observeRenameEnabled() {
        return trueFlag;
    }

    public Observable<Boolean> getSaveStatus() {
        return trueFlag;
    }


    @Override
    public void rename(final String newName, ResultCallback<SFItem> cb) {
        final FolderView browse = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        // An unchanged name returns at once without calling cb.
        if (newName.equals(getDisplayName())) {
            // abort if name is the same
            return;
        }
        // The clash check runs only once the current folder's children are loaded; otherwise
        // renameTo alone decides. The comparison ignores case, so renaming "a.txt" to "A.TXT"
        // matches the item itself and is rejected.
        if (!browse.getCurrentFolder().get().getChildren().isUnset()) {
            ItemViewModel[] children = browse.getCurrentFolder().get().getChildren().get().getAll();
            for (ItemViewModel v : children) {
                if (v.getName().equalsIgnoreCase(newName)) {
                    String error = ServiceLocator2.getStrings().getString(Resources2.Strings.strItemNameConflict);
                    ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, error, 0));
                    return;
                }
            }
        }
        try {
            String localParent = file.getParent();
            // A file with no parent path cannot be rebuilt with new File(parent, name), so the
            // rename is dropped silently.
            if (localParent == null)
                return;
            final File renamedLocalFile = new File(localParent, newName);
            // renameTo reports failure by returning false rather than throwing, hence the explicit
            // check.
            boolean res = file.renameTo(renamedLocalFile);
            if (!res) {
                String error = ServiceLocator2.getStrings().getString(Resources2.Strings.strErrorInRename);
                ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, error, 0));
            } else {
                RecentItems.getInstance().addItem(new LocalRootFolderViewModel(account, renamedLocalFile));

                {
                    // Builds a fresh item for the new path, cast to FileItemViewModel so its
                    // toggleBookmark can be called.
                    FileItemViewModel newItem = (FileItemViewModel) LocalItemFactory.create(account, renamedLocalFile);

                    // isUnset is checked first so an unloaded flag is not fetched here. Only a
                    // bookmark already known to be set is copied to the new item.
                    if (!favoriteState.isUnset() && favoriteState.get()) {
                        newItem.toggleBookmark(null);
                    }
                }
                browse.clearSelection();
                // file still holds the old path, but its parent matches the renamed file's parent,
                // so listeners get the folder that changed.
                NamedToggleEvent message = new NamedToggleEvent(file.getParent());
                ServiceLocator2.getEventBus().post(message);
            }
        } catch (Exception e) {
            // Any runtime failure in the steps above, including the cast, is logged and shown to
            // the user as a message.
            Log2.errorWithThrowable("LocalItem", e);
            ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, e.getLocalizedMessage(), 0));
        }
    }

}
