package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.SymbolicLinkItemViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator;
import com.bradarex.resources.Resources;

/**
 * Extends SymbolicLinkItemViewModel directly rather than LinkedItem, so it gets none of
 * LinkedItem's unlink flow, connectivity check or child-delete rule.
 */
public class DocumentumLink extends SymbolicLinkItemViewModel {
    public DocumentumLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public String getTitle() {
        return ServiceLocator.getStrings().get(Resources.Strings.strDocumentumConnector);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator.getNavigationOrder().indexOf(AppResources.NavigationSection.DOCUMENTUM);
    }
}
