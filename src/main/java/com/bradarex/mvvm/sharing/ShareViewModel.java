package com.bradarex.mvvm.sharing;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFShareAccessRight;
import com.pelvaro.sharefile.api.models.SFShareAccessRightType;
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

    /** Same as {@link #isFileVersioningEnabled()}: whether recipients must log in. */
    default Settable<Boolean> getRequireLogin() {
        return isFileVersioningEnabled();
    }

    /** Same as {@link #isNotifyEnabled()}: whether the sender is told of each download. */
    default Settable<Boolean> getNotifyOnDownload() {
        return isNotifyEnabled();
    }

    /** Same as {@link #getNotifyOnDownload()}. */
    default Settable<Boolean> getNotify() {
        return getNotifyOnDownload();
    }

    /** Same as {@link #isSendEnabled()}: whether the link points at the latest version. */
    default Settable<Boolean> getLinkToLatestVersion() {
        return isSendEnabled();
    }

    /** Same as {@link #getLinkToLatestVersion()}. */
    default Settable<Boolean> getUseStreamIds() {
        return getLinkToLatestVersion();
    }

    /** Same as {@link #isSending()}: whether the sender gets a copy. */
    default Settable<Boolean> getCcSender() {
        return isSending();
    }

    /** Same as {@link #getSendEnabledLiveData()}: true when sending links, false when requesting files. */
    default Observable<Boolean> getSendMode() {
        return getSendEnabledLiveData();
    }

    /** Same as {@link #getExpirationDaysValue()}: the downloads allowed per user. */
    default Settable<Integer> getMaxDownloads() {
        return getExpirationDaysValue();
    }

    /** Same as {@link #getExpirationDays()}. */
    default Settable<Integer> getExpiryDays() {
        return getExpirationDays();
    }

    /** Same as {@link #getSubject()}: the message body. */
    default Settable<String> getBody() {
        return getSubject();
    }

    /** Same as {@link #getHolder()}. */
    default ContactsPickerViewModel getEmailViewModel() {
        return getHolder();
    }

    /** Same as {@link #filterExpirationOptions(String[])}. */
    default ArrayList<String> getAvailableExpiryLabels(String[] options) {
        return filterExpirationOptions(options);
    }

    /** True when the chosen access right is IRM. */
    default boolean isIrmShare() {
        SFShareAccessRight right = getAccessRight().get();
        return right != null && right.getAccessRightType().b() == SFShareAccessRightType.IRM;
    }
}
