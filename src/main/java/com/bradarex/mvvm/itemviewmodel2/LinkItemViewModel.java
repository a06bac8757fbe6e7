/*
 * Presents a link as a list row titled with the localized strLinkUppercase string; the row is
 * never hidden, always openable and never selectable.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFLink;
import com.bradarex.mvvm.link.LinkViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class LinkItemViewModel extends LinkViewModel implements ItemViewModel {
    
    /**
     * Starts false; it is public and mutable, and it is the same object that getChecked() returns.
     */
    public Settable<Boolean> checked = new MutableValue<Boolean>(false);
    /**
     * A constant false, so getSelectable() never reports this row as selectable and a change to it
     * never arrives.
     */
    public ConstantValue<Boolean> selectable = new ConstantValue<Boolean>(false);
    
    public LinkItemViewModel(AccountModel account, SFLink link) {
        super(account, link);
    }

    @Override
    public Observable<Boolean> getSelectable() {
        return selectable;
    }
    
    @Override
    public Settable<Boolean> getChecked() {
        return checked;
    }
    
    @Override
    public String getTitle() {
        // The title is looked up through the localizer on each call rather than stored in the row.
        return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strLinkUppercase);
    }

    @Override
    public boolean isHidden2() {
        return false;
    }

    @Override
    public boolean isOpenable() {
        return true;
    }

}
