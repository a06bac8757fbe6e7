package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator;
import com.bradarex.resources.Resources;

public class BoxLink extends LinkedItem {

    public BoxLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public int getSortIndex() {
        // Sorts by where the BOX section sits in the navigation order, so reordering that list
        // moves this link.
        return ServiceLocator.getNavigationOrder().indexOf(AppResources.NavigationSection.BOX);
    }

    @Override
    public String getTitle() {
        return ServiceLocator.getStrings().get(Resources.Strings.strBox);
    }
}
