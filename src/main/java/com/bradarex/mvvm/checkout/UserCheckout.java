/*
 * Checkout whose ownership is judged against the current account's user id, with notes up to 4000
 * characters. resolveUser answers from the cached user when the connection check fails. Otherwise
 * it asks the file service, stores the result and refreshes checkoutFlag. Lock, unlock and refresh
 * pass straight to the file service, the refresh with no note. The message is built from the
 * lock's expiration date.
 */
package com.bradarex.mvvm.checkout;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.f.d_2;
import com.pelvaro.sharefile.api.models.SFFileLock;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.ConnectException;
import java.util.Date;

public class UserCheckout extends CheckoutItem {
	public UserCheckout(FileViewContract sharedFile, SFUser user) {
		super(sharedFile, user);
	}

	@Override
	public void resolveUser(final ResultCallback<SFUser> callback) {

		// When the connection state's reset() is false, the cached user is returned if there is
		// one. Otherwise the error has title 0 and carries the ConnectException wrapped in d_2.
		if (!ViewModels.getConnectionState().getObservable().reset()) {
			if (this.user != null) {
				callback.onSuccess(this.user);
			}
			else {
				ConnectException e = new ConnectException("No connected to network");
				callback.onError(0, e.getMessage(), new d_2(e));
			}

			return;
		}

		ServiceLocator2.getFileService().resolveUser(this, new ResultCallback<SFUser>() {
			@Override
			public void onSuccess(SFUser result) {
				updateCheckoutFlag(result);
				user = result;
				callback.onSuccess(result);
			}

			@Override
			public void onError(int errorTitle, String errorMessage, Exception exception) {
				// A d_2 error falls back to the cached user when one exists. With no cached user,
				// the error is passed on and the flag is left as it was. Any other error clears
				// the flag before being passed on.
				if (exception instanceof d_2) {
					if (user != null) {
						onSuccess(user);
						return;
					}
				}
				else {
					updateCheckoutFlag((SFUser) null);
				}

				callback.onError(errorTitle, errorMessage, exception);
			}
		});
	}

	@Override
	public boolean matchesUser(SFUser user) {
		AccountModel account = ViewModels.getAccountManager().getObservable().reset();
		return account.getUserId().equals(user.getId());
	}

	@Override
	public void loadLock(ResultCallback<SFODataObject> callback) {
		ServiceLocator2.getFileService().lockFile(sharedFile, callback);
	}

	@Override
	public void cancelCheckout(ResultCallback callback) {
		ServiceLocator2.getFileService().unlockFile(sharedFile, callback);
	}

	@Override
	public void checkOut(ResultCallback callback) {
		ServiceLocator2.getFileService().refreshFileLock(sharedFile, null, callback);
	}

	@Override
	public String getCheckoutMessage() {
		SFFileLock sfFileLock = sharedFile.getLockInfo();
		Date expirationTime = sfFileLock != null ? sfFileLock.getExpirationDate() : null;
		// Without an expiration date the result is null. Otherwise a coauth lock is checked first,
		// then the caller's own checkout flag, then a message naming the set user's full name; if
		// none applies, the result is null.
		if (expirationTime != null) {
			String expirationMessage = dateTimeFormat.format(expirationTime);
			if (isCoauthLocked()) {
				return ServiceLocator2.getLocalizer().format(Resources2.Strings.coauthcheckoutmsg, expirationMessage);
			}
			else if (!checkoutFlag.getOverhang() && checkoutFlag.reset()) {
				return String.format(ServiceLocator2.getLocalizer().format(Resources2.Strings.strYourSFCheckOutExpire), expirationMessage);
			}
			else if (user != null) {
				return ServiceLocator2.getLocalizer().format(Resources2.Strings.strSFCheckOutExpire, user.getFullName(), expirationMessage);
			}
		}

		return null;
	}

	@Override
	protected int getNoteLimit() {
		return 4000;
	}
}
