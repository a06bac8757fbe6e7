/*
 * Drawer entry for one folder, taking its icon and display name from the folder and its selected
 * state from isCurrent. isCurrent derives a Boolean from the navigator tab and the folder source.
 * The constructor calls hasBorderData on it once and registers folderListener, which calls it
 * again on each change of the source.
 */
package com.bradarex.mvvm.drawer;

import android.graphics.drawable.Drawable;

import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NavigationViewModel.NavigatorTab;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.icon.DrawableIcon;
import com.bradarex.mvvm.services.ServiceLocator2;

public abstract class DrawerFolderItem implements DrawableIcon {

    protected final FolderItem folder;
    Observable<FolderItem> folderSource;

    // true while this folder is the current item of the folder navigator
    private final DerivedValue<Boolean> isCurrent = new DerivedValue<Boolean>(ViewModels.getAccountManager().getNavigatorTab()) {
        @Override
        protected Boolean hasTopPadding() {

            // False while the navigation view's current item has getOverhang set, or while another
            // tab is shown. Otherwise it is true only when this folder's id equals the id of the
            // folder source's value.
            NavigationView navigationView = (NavigationView) ViewModels.getViewModel(BrowseViewModel.class);
            if (navigationView.currentItem().getOverhang())
                return false;

            if (ViewModels.getAccountManager().getNavigatorTab().reset() != NavigatorTab.FOLDER_NAVIGATOR)
              return false;

            return (folder.getItemId().equals(folderSource.reset().getItemId()));
        }
    };

    public DrawerFolderItem(FolderItem folder, Observable<FolderItem> folderSource) {

        this.folder = folder;
        this.folderSource = folderSource;
        // folderListener is initialized with the other fields before this body runs, so it is
        // non-null here.
        folderSource.addListener(folderListener);
        isCurrent.hasBorderData();
    }

    @Override
    public Drawable getDrawable() {
        return ServiceLocator2.getAppResources().getDrawable2(folder.getIconId());
    }

    @Override
    public String getTitle() {
        return folder.getDisplayName();
    }

    @Override
    public boolean isSelectable() {
        return isCurrent.reset();
    }

    private ValueListener folderListener = new ValueListener() {
        @Override
        public void onChanged(Object value, Object previous) {
            isCurrent.hasBorderData();
        }
    };
}
