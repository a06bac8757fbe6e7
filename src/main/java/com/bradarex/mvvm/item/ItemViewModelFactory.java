/*
 * Maps an API item to its view model class by runtime type, testing file, symbolic link, folder,
 * link and note in that order, so an object matching more than one test gets the first match.
 * Symbolic links and ordinary folders whose URL has provider type PROVIDER_TYPE_SHAREPOINT get the
 * connector-specific models only while the app state enables that option. Folder ids "box" and
 * "favorites", in any letter case, select dedicated models before the provider check. The second
 * overload takes the account from a parent folder and sets that parent on the result.
 */
package com.bradarex.mvvm.item;

import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFLink;
import com.pelvaro.sharefile.api.models.SFNote;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.AppState;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.browse.FolderContentsModel;
import com.bradarex.mvvm.favorites.FavoritesViewModel;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.filebox.FileBoxViewModel;
import com.bradarex.mvvm.itemviewmodel2.ConnectorSymbolicLinkViewModel;
import com.bradarex.mvvm.links.SymbolicLinkItem;
import com.bradarex.mvvm.link.LinkViewModel;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.core.log.Log2;

import java.net.URI;

public class ItemViewModelFactory {

    public static ItemViewModel create(AccountModel account, SFItem base){

        // The account check runs before the type tests, so a null account throws even for item
        // types that would map to null.
        if (account == null) {
            throw new RuntimeException("Can't create ItemViewModel without an account");
        }

        ItemViewModel model;
        if (base instanceof SFFile)
        {
            model = new FileViewModel(account, (SFFile)base);
        }
        else if(base instanceof SFSymbolicLink)
        {

            URI link = ((SFSymbolicLink)base).getLink();
            // Both conditions are needed; with the option off, a link of that provider type
            // becomes an ordinary SymbolicLinkItem.
            boolean isSharePointString = AppState.getInstance().isSharePointEnabled() && ProviderType.fromUri(link) == ProviderType.PROVIDER_TYPE_SHAREPOINT;

            if (isSharePointString) {
                model = new ConnectorSymbolicLinkViewModel(account, (SFSymbolicLink)base);
            } else {
                model = new SymbolicLinkItem(account, (SFSymbolicLink)base);
            }
        }
        else if(base instanceof SFFolder)
        {
            // The id tests come before the provider test, so a folder with id "Favorites" becomes
            // a FavoritesViewModel whatever its URL.
            if (base.getId().equalsIgnoreCase("box")) {
                model = new FileBoxViewModel(account, (SFFolder)base);
            }
            else if(base.getId().equalsIgnoreCase("favorites"))
            {
                model = new FavoritesViewModel(account, (SFFolder) base);
            }
            else if(AppState.getInstance().isSharePointEnabled() && ProviderType.fromUri(base.geturl()) == ProviderType.PROVIDER_TYPE_SHAREPOINT)
            {
                model =new FolderContentsModel(account, (SFFolder) base);
            }
            else
            {
                model = new FolderViewModel(account, (SFFolder)base);
            }
        }
        else if(base instanceof SFLink)
        {
            model = new LinkViewModel(account, (SFLink)base);
        }
        else if (base instanceof SFNote)
        {
            model =  new NoteViewModel(account, (SFNote)base);
        }
        else
        {
            // Unmapped types are only logged at debug level; callers must handle the null result.
            Log2.debug("ItemViewModelFactory", "Not ready to map this model: " + base.getClass().getName());
            model = null;
        }

        return model;
    }

    /**
     * Maps an API item under the given parent: the parent's account is used and the parent is set
     * on the result. Unmatched types give null, as above.
     */
    public static ItemViewModel create(FolderItem parent, SFItem base) {
        ItemViewModel model = create(parent.getAccount(), base);
        if (model != null) {
            model.setParent(parent);
        }
        return model;
    }
}
