package com.bradarex.mvvm.preview;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.file.FileViewContract;

/**
 * Delegates all the generic stuff to the ItemViewModel
 */
public abstract class DelegatingItemPreview extends AbstractItemPreview {
    private FileViewContract item;

    /**
     * The item is kept here as well as in the base class so the overrides below can reach
     * FileViewContract members.
     */
    public DelegatingItemPreview(FileViewContract item) {
        super(item);
        this.item = item;
    }

    @Override
    public Observable<Boolean> isOfflineAvailable() {
        return item.canRename();
    }

    @Override
    public Observable<Boolean> isShared() {
        return item.getCanEdit();
    }

    @Override
    public Settable<Boolean> getLoadingState() { return item.isMarkedForSync(); }

    @Override
    public Observable<Boolean> isStarred() {
        return item.getCanOpen();
    }

    @Override
    public Observable<Boolean> isPinned() {
        return item.isSyncAvailable();
    }

    @Override
    public void setSelected(boolean selected) {
        // Opens the wrapped file, as the note and link previews open theirs; true opens it outside
        // the app.
        item.open(selected);
    }

    @Override
    public boolean isPreviewable() {
        return true;
    }

}
