/*
 * A provider folder for a Documentum connector. It keeps the ProviderFolderViewModel behaviour,
 * but fixes the title to the strDocumentumConnector string, takes its sort index from the
 * DOCUMENTUM navigation section, and cannot be selected.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class DocumentumFolderViewModel extends ProviderFolderViewModel {

    public DocumentumFolderViewModel(AccountModel account, SFFolder folder) {
        super(account, folder);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.DOCUMENTUM);
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getStrings().getString(Resources2.Strings.strDocumentumConnector);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
