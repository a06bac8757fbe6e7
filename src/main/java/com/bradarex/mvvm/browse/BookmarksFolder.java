/*
 * Shows the account's bookmarks as a folder. A lazy value pulls the bookmark list from the
 * bookmark store for the account's id and groups it with ItemGroup.Builder, and getChildrenState,
 * getFileCount and copyViewModel all read that one value. Refresh and rename do nothing, and the
 * scoped copy, scoped move and anonymous sharing checks answer false. clone hands out a fresh item
 * from LocalItemFactory rather than copying fields.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.LocalItemFactory;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.util.ArrayList;

public class BookmarksFolder extends AbstractFolder {

    /**
     * The anonymous LazyValue reaches account through BookmarksFolder.this, which the super
     * constructor has set before any load can run.
     */
    private Settable<ItemCollection> bookmarks = new LazyValue() {

        @Override
        protected Object load() {
            return loadBookmarks();
        }

        protected ItemCollection loadBookmarks() {

            ArrayList<ItemViewModel> bookmarks = ServiceLocator2.getBookmarkStore().getBookmarks(BookmarksFolder.this.account.getId3());

            return new ItemGroup.Builder(BookmarksFolder.this.account).buildFromList(bookmarks);

        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyViewModel();
    }

    /** Bookmarks load from the local store on first read and are never refreshing. */
    private final ConstantValue<Boolean> refreshing = new ConstantValue<>(false);

    public BookmarksFolder(AccountModel account) {
        super(account);
    }

    @Override
    public String getId2() {
        return "bookmarks";
    }

    @Override
    public Settable<ItemCollection> getChildrenState() {
        return bookmarks;
    }

    @Override
    public int getFileCount() {
        // Counts the entries in the collection returned by reset().
        return bookmarks.reset().size();
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.FAVORITES);
    }

    /**
     * Empty body: the callback is never invoked.
     */
    @Override
    public void refresh(ResultCallback callback) {
    }

    @Override
    public void rename(String itemId, ResultCallback<SFItem> getItemCallback) {
    }

    @Override
    public String getDisplayName() {
        return ServiceLocator2.getAppResources().getString(Resources2.Strings.worxedit_bookmarks);
    }

    @Override
    public String getTitle() {
        return getDisplayName();
    }

    @Override
    public Observable<Boolean> observeFavorite() {
        // Always false, served from the refreshing constant.
        return refreshing;
    }

    @Override
    public boolean isRootOrTop() {
        return false;
    }

    @Override
    public boolean canShareAnonymously() {
        return false;
    }

    @Override
    public boolean canScopedCopy() {
        return false;
    }

    @Override
    public boolean canScopedMove() {
        return false;
    }

    /**
     * Builds a new bookmarks item from LocalItemFactory and gives it this folder's parent. It
     * hands over this folder's collection only when the new item's children state reports
     * getOverhang() as false.
     */
    @Override
    public FolderItem copyViewModel() {
        FolderItem ret = LocalItemFactory.createLocal(account, LocalItemFactory.LocalType.BOOKMARKS_FOLDER);
        ret.setParent(getParent());

        if (!ret.getChildrenState().getOverhang()) {
            ret.getChildrenState().set(getChildrenState().reset());
        }
        return ret;
    }
}
