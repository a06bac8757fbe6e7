/*
 * Folder view model for the favorites section. It sorts at the favorites section index and refuses
 * upload, selection, copying and deletion of child items. Its note capability is reported through
 * isFavorite.
 */
package com.bradarex.mvvm.favorites;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class FavoritesViewModel extends ProviderFolderViewModel implements FavoritesContract {

    /**
     * Constant false value that getNoteEnabled returns, so the create menu's note check sees false
     * for this folder.
     */
    public ConstantValue<Boolean> isFavorite = new ConstantValue<>(false);

    public FavoritesViewModel(AccountModel accountModel, SFFolder folder) {
        super(accountModel, folder);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getResourceProvider().getSectionIndex(AppResources.NavigationSection.FAVORITES);
    }

    @Override
    public boolean canUpload() {
        return false;
    }

    @Override
    public boolean isSelectable(){
        return false;
    }

    @Override
    public Observable<Boolean> getNoteEnabled() {
        return isFavorite;
    }

    @Override
    protected boolean canCopy() {
        return false;
    }

    @Override
    protected boolean canDeleteChildItems() {
        return false;
    }
}
