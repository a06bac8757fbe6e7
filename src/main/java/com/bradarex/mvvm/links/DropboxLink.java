package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator;
import com.bradarex.resources.Resources;

public class DropboxLink extends LinkedItem {
    public DropboxLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public int getSortIndex() {
        // Sort position comes from the DROPBOX section's place in the navigation order, not from
        // the title.
        return ServiceLocator.getNavigationOrder().indexOf(AppResources.NavigationSection.DROPBOX);
    }

    @Override
    public String getTitle() {
        return ServiceLocator.getStrings().get(Resources.Strings.strDropbox);
    }
}
