/*
 * Base for checkout view models tied to one shared file and an optional user. It builds the note
 * validator, whose limit each subclass supplies through getNoteLimit. It keeps checkoutFlag, which
 * is derived from matchesUser at construction and whenever subclasses call updateCheckoutFlag.
 * Lock details are read from the file's getLockInfo.
 */
package com.bradarex.mvvm.checkout;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValidatingValue;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFLockType;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public abstract class CheckoutItem implements CheckoutContract {
	protected final FileViewContract sharedFile;
	protected SFUser user;
	/**
	 * Rejects notes longer than getNoteLimit. With a limit of 1023, a 1024-character note reports
	 * the localized revise message with 1023 appended and returns false, while a 1023-character
	 * note passes.
	 */
	protected final AsyncValidator<String> noteValidator = new ValidatingValue<String>() {

		@Override
		public boolean isValueValid(String note, AsyncValidator.ValidationCallback callback) {
			return checkLength(note, callback);
		}

		public boolean checkLength(String note, AsyncValidator.ValidationCallback callback) {
			boolean valid = true;

			if (note.length() > getNoteLimit()) {
				String message = ServiceLocator2.getStringProvider().format(Resources2.Strings.strPlsReviseSPNote) + getNoteLimit();
				callback.onError(message);
				valid = false;
			}

			return valid;
		}
	};
	protected final Settable<Boolean> checkoutFlag = new MutableValue<Boolean>(false);

	public CheckoutItem(FileViewContract sharedFile, SFUser user) {
		this.sharedFile = sharedFile;
		this.user = user;

		// Calls the subclass matchesUser during construction, so that method can only rely on
		// fields CheckoutItem has already set.
		updateCheckoutFlag(user);
	}

	@Override
	public AsyncValidator<String> getNoteValidator() {
		return noteValidator;
	}

	public abstract boolean matchesUser(SFUser user);
	protected abstract int getNoteLimit();

	protected void updateCheckoutFlag(SFUser user) {
		// A null user gives false without calling matchesUser, because the subclass versions read
		// the user's fields.
		checkoutFlag.set(user != null && matchesUser(user));
	}

	@Override
	public boolean hasUser() {
		return user != null;
	}

	@Override
	public void loadLock(ResultCallback<SFODataObject> callback) {
	}

	@Override
	public void cancelCheckout(ResultCallback<SFItem> callback) {

	}

	@Override
	public void checkOut(ResultCallback<SFItem> callback) {

	}

	@Override
	public boolean isCoauthLocked() {
		// Each step is null-checked, so a file with no lock info or no lock type counts as not
		// coauth-locked.
		return (sharedFile.getLockInfo() != null &&
				sharedFile.getLockInfo().getLockType() != null &&
				sharedFile.getLockInfo().getLockType().a(SFLockType.CoauthLock));
	}

	@Override
	public Observable<Boolean> getCheckoutFlag() {
		return checkoutFlag;
	}

	@Override
	public String getUserName() {
		// Prefers the full name and falls back to the username when the full name is null.
		return user == null ? null :
				user.getFullName() == null ? user.getUsername() :
						user.getFullName();
	}

	@Override
	public String getUserId() {
		return user == null ? null : user.getId();
	}

	@Override
	public FileViewContract getFile() {
		return sharedFile;
	}
}
