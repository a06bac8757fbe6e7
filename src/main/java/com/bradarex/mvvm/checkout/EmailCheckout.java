/*
 * Shared-file checkout whose message names the user's email address instead of the username.
 */
package com.bradarex.mvvm.checkout;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class EmailCheckout extends SharedCheckout {

	public EmailCheckout(FileViewContract sharedFile, SFUser user) {
		super(sharedFile, user);
	}

	@Override
	public String getCheckoutMessage() {
		return !hasUser() ? null : ServiceLocator2.getLocalizer().format(Resources2.Strings.strSPCheckOut, user.getEmail()) ;
	}

	@Override
	public Observable<Boolean> getCheckoutFlag() {
		// Builds a new value on each call that is true whenever a user is set, so this flag does
		// not depend on matchesUser.
		return hasUser() ? new MutableValue<Boolean>(true) : new MutableValue<Boolean>(false);
	}
}
