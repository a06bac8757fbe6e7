package com.bradarex.mvvm.viewmodel;

import com.bradarex.mvvm.DateFormats;

/**
 * Presenter contract for the add-ACL dialog; it also inherits DateFormats.
 */
public interface AccessControlPresenter extends DateFormats {
	/**
	 * Set a callback for the outcome of adding the ACL.
	 * 
	 * @param callback
	 *            this may be null.
	 */
	public void setCallback(AccessControlViewModel.AccessControlCallback callback);
}
