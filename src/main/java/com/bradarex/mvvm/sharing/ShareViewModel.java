package com.bradarex.mvvm.sharing;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFShareAccessRight;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.contacts.ContactsPickerViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract the share screen binds to: form fields, validators and mode flags, plus calls that load
 * access rights and send the share.
 */
public interface ShareViewModel extends DateFormats {
    AsyncValidator<StringBuilder> getSubjectValidator();

    AsyncValidator<String> getEmailValidator();

    Settable<String> getSubject();

    Settable<Integer> getExpirationDays();

    AsyncValidator<Integer> getRecipientValidator();

    Settable<Boolean> isSending();

    Settable<Boolean> isFileVersioningEnabled();

    Settable<Boolean> isNotifyEnabled();

    Settable<Boolean> isSendEnabled();

    Settable<ArrayList<String>> getExpirationOptions();

    Settable<Integer> getExpirationDaysValue();

    Settable<SFShareAccessRight> getAccessRight();

    String getTitleText();

    Observable<Boolean> getSendEnabledLiveData();

    String getNotifyText();

    /**
     * Takes the full list of expiration labels and returns the subset the user may pick.
     */
    ArrayList<String> filterExpirationOptions(String[] options);

    /**
     * A null result, rather than an empty list, means no access rights are offered.
     */
    void loadAccessRights(ResultCallback<List<SFShareAccessRight>> callback);

    void sendShare(ResultCallback callback);

    void onSuccess();

    void onError(int code, String message, Exception ex);

    boolean canShare();

    boolean isMultipleRecipients();

    boolean hasMultipleItems();

    ContactsPickerViewModel getHolder();

    boolean isExpirationSupported();
}
