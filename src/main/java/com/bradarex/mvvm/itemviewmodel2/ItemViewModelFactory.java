/*
 * Picks the concrete item view model for an API item by testing its runtime type, then its link
 * URL provider type, its folder id, or the isSharePointEnabled setting. Files, links, notes,
 * symbolic links and folders each have their own branch, and inside a branch the first matching
 * test wins, so the order of the checks decides the result. Any other item type raises a
 * RuntimeException.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFLink;
import com.pelvaro.sharefile.api.models.SFNote;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.AppState;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.DocumentumFolderViewModel;
import com.bradarex.mvvm.browse.FolderContentsModel;
import com.bradarex.mvvm.favorites.FavoritesViewModel;
import com.bradarex.mvvm.file.FileContentTypes;
import com.bradarex.mvvm.folder.PersonalCloudFolder;
import com.bradarex.mvvm.links.BoxLink;
import com.bradarex.mvvm.links.DocumentumLink;
import com.bradarex.mvvm.links.DropboxLink;
import com.bradarex.mvvm.links.GoogleDriveLink;
import com.bradarex.mvvm.links.OneDriveBusinessLink;
import com.bradarex.mvvm.links.OneDriveLink;
import com.bradarex.mvvm.links.SharePointOnlineLink;
import com.bradarex.mvvm.office.OfficeFolderViewModel;
import com.bradarex.mvvm.shareconnect.ShareConnectFolder;
import com.bradarex.mvvm.sharedfolders.SharedFolders;

import java.net.URI;

public class ItemViewModelFactory {
    public static ItemViewModel create(AccountModel account, SFItem item) {
        if (item instanceof SFFile) {

            // A file gets FileContentTypes only when the setting is on and its URL maps to
            // PROVIDER_TYPE_SHAREPOINT; with the setting off, the same file becomes a plain
            // FileItemViewModel.
            if(AppState.get().isSharePointEnabled()
                    && ProviderType.fromUrl(item.geturl()) == ProviderType.PROVIDER_TYPE_SHAREPOINT)
                return new FileContentTypes(account, (SFFile)item);
            else
                return new FileItemViewModel(account, (SFFile)item);
        }
        else if (item instanceof SFLink) {
            return new LinkItemViewModel(account, (SFLink)item);
        }
        else if (item instanceof SFNote) {
            return new NoteItemViewModel(account, (SFNote)item);
        }
        else if (item instanceof SFSymbolicLink) {
            SFSymbolicLink symbolicLink = (SFSymbolicLink)item;
            URI link = symbolicLink.getLink();

            // A symbolic link with no target URL gets the generic view model here, before
            // ProviderType.fromUrl is ever called on it.
            if(link == null) {
                return new SymbolicLinkItemViewModel(account, (SFSymbolicLink) item);
            }

            ProviderType providerType = ProviderType.fromUrl(link);

            switch (providerType) {
                case PROVIDER_TYPE_BOX:
                    return new BoxLink(account, (SFSymbolicLink)item);
                case PROVIDER_TYPE_DROPBOX:
                    return new DropboxLink(account, (SFSymbolicLink)item);
                case PROVIDER_TYPE_GOOGLEDRIVE:
                    return new GoogleDriveLink(account, (SFSymbolicLink)item);
                case PROVIDER_TYPE_ONEDRIVE:
                    return new OneDriveLink(account, (SFSymbolicLink)item);
                case PROVIDER_TYPE_ONEDRIVE_BUSINESS:
                    return new OneDriveBusinessLink(account, (SFSymbolicLink)item);
                case PROVIDER_TYPE_SHAREPOINT_BUSINESS:
                    return new SharePointOnlineLink(account, (SFSymbolicLink)item);
                case PROVIDER_TYPE_DOCUMENTUM:
                    return new DocumentumLink(account, (SFSymbolicLink)item);
                // With the setting on, a PROVIDER_TYPE_SHAREPOINT link becomes a
                // ConnectorSymbolicLinkViewModel. With the setting off, this case has no break and
                // falls through to default, so it gets the generic SymbolicLinkItemViewModel, as
                // does any provider type not listed.
                case PROVIDER_TYPE_SHAREPOINT:
                    if(AppState.get().isSharePointEnabled()) {
                        return new ConnectorSymbolicLinkViewModel(account, (SFSymbolicLink) item);
                    }
                default:
                    return new SymbolicLinkItemViewModel(account, (SFSymbolicLink)item);
            }
        }
        else if (item instanceof SFFolder) {

            // Folder ids are tested one after another. Most of these tests ignore case, so an id
            // of "Box" still takes this branch, but the "c-shareconnect" test below uses equals
            // and must match exactly.
            if(item.getId().equalsIgnoreCase("box")) {
                return new FolderItemViewModel(account, (SFFolder)item);
            }
            else if(item.getId().equalsIgnoreCase("favorites")){
                return new FavoritesViewModel(account,(SFFolder)item);
            }
            else if(item.getId().equalsIgnoreCase("allshared")){
                return new SharedFolders(account,(SFFolder)item);
            }
            else if(item.getId().equals("c-shareconnect")) {
                return new ShareConnectFolder(account, (SFFolder)item);
            }
            else if(ProviderType.fromUrl(item.geturl()) == ProviderType.PROVIDER_TYPE_SHARECONNECT) {
                return new ShareConnectFolderViewModel(account, (SFFolder) item);
            }
            else if(item.getId().equalsIgnoreCase("personal_clound_connector")){
                return new PersonalCloudFolder(account, (SFFolder)item);
            }
            else if(item.getId().equalsIgnoreCase("office_365_connector")){
                return new OfficeFolderViewModel(account, (SFFolder)item);
            }
            else if(item.getId().equalsIgnoreCase("c-documentum")){
                return new DocumentumFolderViewModel(account, (SFFolder)item);
            }
            else if(AppState.get().isSharePointEnabled() && ProviderType.fromUrl(item.geturl()) == ProviderType.PROVIDER_TYPE_SHAREPOINT) {
                return new FolderContentsModel(account, (SFFolder)item);
            }
            else {
                return new ProviderFolderViewModel(account, (SFFolder)item);
            }
        }

        // Reached only for items that are none of the five types tested above, since every branch
        // returns.
        throw new RuntimeException("Unsupported ItemViewModel, cannot create Item Listing view model");
    }
}
