/*
 * Presents a symbolic link for the DOCUMENTUM navigation section, titled with the
 * strDocumentumConnector string and sorted by that section's position in the navigation order. It
 * extends SymbolicLinkItemViewModel directly rather than LinkedItem, so it does not take
 * LinkedItem's unlink flow.
 */
package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.SymbolicLinkItemViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class DocumentumLink extends SymbolicLinkItemViewModel {
    public DocumentumLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getStrings().getString(Resources2.Strings.strDocumentumConnector);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getNavigationOrder().indexOf(AppResources.NavigationSection.DOCUMENTUM);
    }
}
