/*
 * Presents a symbolic link as a list row that is always openable and never hidden, selectable
 * while the inherited busy observable is true, with a localized title picked from its provider
 * type.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.links.SymbolicLinkItem;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class SymbolicLinkItemViewModel extends SymbolicLinkItem implements ItemViewModel {

	/**
	 * Protected so that subclasses share it; it starts unchecked.
	 */
	protected Settable<Boolean> checked = new MutableValue<Boolean>(false);

	public SymbolicLinkItemViewModel(AccountModel account, SFSymbolicLink item) {
		super(account, item);
	}

	@Override
	public Observable<Boolean> getSelectable() {
		return busy;
	}

	@Override
	public Settable<Boolean> getChecked() {
		return checked;
	}

	@Override
	public String getTitle() {

		// Only PROVIDER_TYPE_SHAREPOINT gets strSharepoint; every other provider type falls
		// through to the strNetworkShare title.
		switch (getProviderType()) {
			case PROVIDER_TYPE_SHAREPOINT: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strSharepoint);
		}

		return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strNetworkShare);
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
