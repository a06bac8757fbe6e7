/*
 * Checkout for a shared file where the user is fixed at construction. Lock, unlock and lock
 * refresh go to the file service. A successful unlock or refresh clears checkoutFlag before the
 * caller's callback runs. Ownership is decided by the domain user found for the file, and notes
 * may be up to 1023 characters.
 */
package com.bradarex.mvvm.checkout;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.identity.DomainUser;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class SharedCheckout extends CheckoutItem {
	public SharedCheckout(FileViewContract sharedFile, SFUser user) {
		super(sharedFile, user);
	}

	@Override
	public void resolveUser(ResultCallback<SFUser> callback) {
		if (user != null) {
			updateCheckoutFlag(user);
			callback.onSuccess(user);
		}
		else {
			updateCheckoutFlag((SFUser) null);
		}
	}

	@Override
	public boolean matchesUser(SFUser user) {
		DomainUser viewerDomainUser = ServiceLocator2.getDomainUsers().findDomainUser(sharedFile);
		// Returns false when no domain user is found for the file; otherwise the domain user is
		// matched against this user's username.
		return viewerDomainUser != null && viewerDomainUser.matches(user.getUsername());
	}

	@Override
	public void loadLock(ResultCallback<SFODataObject> callback) {
		ServiceLocator2.getFileService().lockFile(sharedFile, callback);
	}

	@Override
	public void cancelCheckout(ResultCallback<SFItem> callback) {
		ServiceLocator2.getFileService().unlockFile(sharedFile, new DelegatingCallback<SFItem>(callback) {
			@Override
			public void onSuccess(SFItem result) {
				updateCheckoutFlag((SFUser) null);
				callback.onSuccess(result);
			}
		});
	}

	@Override
	public void checkOut(ResultCallback<SFItem> callback) {
		// The note from noteValidator is sent with the lock refresh, except that an empty string
		// is sent when getOverhang() is true.
		String message = noteValidator.getOverhang() ? "" : noteValidator.reset();
		ServiceLocator2.getFileService().refreshFileLock(sharedFile, message, new DelegatingCallback<SFItem>(callback) {
			@Override
			public void onSuccess(SFItem result) {
				updateCheckoutFlag((SFUser) null);
				callback.onSuccess(result);
			}
		});
	}

	@Override
	public String getCheckoutMessage() {
		// With no user the result is null. When checkoutFlag passes its getOverhang() and reset()
		// checks, the "your checkout" text is used; otherwise the text names the user's username.
		if (!hasUser()) {
			return null;
		}
		else if (!checkoutFlag.getOverhang() && checkoutFlag.reset()) {
			return ServiceLocator2.getLocalizer().format(Resources2.Strings.strYourSPCheckOut);
		}
		else {
			return ServiceLocator2.getLocalizer().format(Resources2.Strings.strSPCheckOut, user.getUsername());
		}
	}

	@Override
	protected int getNoteLimit() {
		return 1023;
	}
}
