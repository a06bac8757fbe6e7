/*
 * Defines what a checkout view model offers its views: a validator for the checkout note, the
 * current user and checkout status, a display message, and asynchronous user, lock, checkout and
 * cancel calls that report through ResultCallback.
 */
package com.bradarex.mvvm.checkout;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.file.FileViewContract;

/**
 * DateFormats supplies the dateTimeFormat that UserCheckout formats expiration dates with.
 */
public interface CheckoutContract extends DateFormats {
    AsyncValidator<String> getNoteValidator();
    boolean hasUser();
    boolean isCoauthLocked();
    Observable<Boolean> getCheckoutFlag();
    String getCheckoutMessage();
    String getUserId();
    String getUserName();
    FileViewContract getFile();

    void resolveUser(ResultCallback<SFUser> callback);
    void loadLock(ResultCallback<SFODataObject> callback);
    void cancelCheckout(ResultCallback<SFItem> callback);
    void checkOut(ResultCallback<SFItem> callback);
}
