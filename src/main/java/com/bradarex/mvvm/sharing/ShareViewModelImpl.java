/*
 * Drives the share screen for a fixed list of items. The share type picks send-link mode or
 * request-files mode once, and that choice steers titles, notice texts, analytics events and
 * success messages. The UI binds to the observable settings and validators exposed here. sendShare
 * then passes the whole object to the share service, which reads those values back through the
 * getters. A shared timing holder links the analytics start in sendShare to the done or cancelled
 * stop in its callback, and onSuccess and onError each post a short message and clear the browse
 * preview.
 */
package com.bradarex.mvvm.sharing;

import android.widget.Toast;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValidatingValue;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFShareAccessRight;
import com.pelvaro.sharefile.api.models.SFShareType;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.contacts.ContactsModel;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.pelvaro.binding.observable.ConstantValue;
import com.bradarex.mvvm.contacts.ContactsPickerViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.link.LinkNavigator;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.resources.Resources2;

import java.util.ArrayList;
import java.util.List;

public class ShareViewModelImpl implements ShareViewModel {
    private final AccountModel account;
    private final SFShareType shareType;
    /**
     * True only in send mode when every item is a FileViewContract outside the SF and
     * proxy-service providers; isMultipleRecipients returns it.
     */
    private final boolean hasNonFileItems;
    /**
     * True when more than one item was given; hasMultipleItems returns it.
     */
    private final boolean hasMultipleRecipients;
    private final Observable<ArrayList<ItemViewModel>> items;
    /**
     * Send-mode flag fixed from the share type; every choice between send and request wording
     * reads it.
     */
    private Observable<Boolean> isShare;
    private ContactsPickerViewModel holder;
    /**
     * The analytics start call in sendShare fills it and the stop call in its callback reads it
     * again, so one send's timing spans both.
     */
    private ValueHolder<TimedState> timedHolder = new ValueHolder<>();

    public ShareViewModelImpl(AccountModel account,
                              SFShareType provider, List<ItemViewModel> items) {
        this.account = account;
        this.shareType = provider;
        // Copies the caller's list, so later changes to that list do not reach this view model.
        this.items = new MutableValue<>(new ArrayList<>(items));
        // Only SFShareType.Send counts as sending; every other type is treated as a file request.
        isShare = new MutableValue<>(shareType == SFShareType.Send);
        // Must follow the isShare assignment, since getAddressbookType reads isShare to pick the
        // share or request address-book event.
        holder = new ContactsPickerViewModel(true, true, getAddressbookType(), null);
        TimedState timedState = TimedState.createSingle();
        // Traces the screen event with this local timed state, which is separate from the
        // timedHolder used by sendShare.
        Log2.trace(Event.Screen, timedState, getSendActionType());
        // Each construction registers a new ContactsModel under ContactsModel.class.
        ViewModels.registerViewModel(ContactsModel.class, new ContactsModel());
        hasNonFileItems = canShareItems(items);
        hasMultipleRecipients = items.size() > 1;
        // notifyEnabled already exists here because field initializers run before this body. It
        // starts as canShare's answer, which needs the items set above.
        notifyEnabled.set(canShare());
    }

    /**
     * Returns false at the first item that is not a FileViewContract or that comes from the SF or
     * proxy-service provider. An empty list in send mode yields true, and any other share type
     * yields false.
     */
    private boolean canShareItems(List<ItemViewModel> items) {
        if (shareType == SFShareType.Send) {
            for (ItemViewModel item : items) {
                if (!(item instanceof FileViewContract)) {
                    return false;
                }
                if ((item.getProviderType() == ProviderType.PROVIDER_TYPE_SF)
                        || (item.getProviderType() == ProviderType.PROVIDER_TYPE_PROXYSERVICE)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public AccountModel getAccount() {
        return account;
    }

    @Override
    public AsyncValidator<StringBuilder> getSubjectValidator() {
        return subjectValidator;
    }

    /**
     * Rejects an empty subject and one over 512 characters; a subject of exactly 512 characters
     * passes. Each failure reports a localized message through the callback and returns false.
     */
    private AsyncValidator<StringBuilder> subjectValidator = new ValidatingValue<StringBuilder>() {
        @Override
        public boolean isValueValid(StringBuilder stringBuilder, AsyncValidator.ValidationCallback validationCallback) {
            return validate(stringBuilder, validationCallback);
        }

        public boolean validate(StringBuilder sb, AsyncValidator.ValidationCallback validationCallback) {
            boolean valid = true;

            if (sb.toString().equals("")) {
                validationCallback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strProvideMessageSubject));
                valid = false;
            } else if (sb.length() > 512) {
                validationCallback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strSubLengthExceedLimitation));
                valid = false;
            }
            return valid;
        }
    };

    @Override
    public AsyncValidator<String> getEmailValidator() {
        return emailValidator;
    }

    /**
     * Only checks that the text is not empty; any non-empty text passes, since there is no format
     * check.
     */
    private AsyncValidator<String> emailValidator = new ValidatingValue<String>() {
        @Override
        public boolean isValueValid(String s, AsyncValidator.ValidationCallback validationCallback) {
            return validate(s, validationCallback);
        }

        public boolean validate(String emailText, AsyncValidator.ValidationCallback validationCallback) {
            boolean valid = true;
            if (emailText.length() <= 0) {
                validationCallback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strInvalidEmailAddr));
                valid = false;
            }
            return valid;
        }
    };

    @Override
    public Settable<String> getSubject() {
        return subject;
    }

    private Settable<String> subject = new MutableValue<>();

    @Override
    public Settable<Integer> getExpirationDays() {
        return expirationDays;
    }

    /**
     * Starts at 1 before the user picks a value.
     */
    private Settable<Integer> expirationDays = new MutableValue<>(1);

    @Override
    public AsyncValidator<Integer> getRecipientValidator() {
        return recipientValidator;
    }

    /**
     * A count of zero or less fails with the no-valid-recipients message, and one or more passes.
     * sendShare also reports this validator's current value as the recipient count.
     */
    private AsyncValidator<Integer> recipientValidator = new ValidatingValue<Integer>() {
        @Override
        public boolean isValueValid(Integer selectedContactsCount, AsyncValidator.ValidationCallback validationCallback) {
            return validate(selectedContactsCount, validationCallback);
        }

        public boolean validate(Integer selectedContactsCount, AsyncValidator.ValidationCallback validationCallback) {
            boolean valid = true;
            if (selectedContactsCount <= 0) {
                validationCallback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strNoValidRecepients));
                valid = false;
            }
            return valid;
        }
    };

    public Observable<ArrayList<ItemViewModel>> getItems() {
        return items;
    }

    @Override
    public Settable<Boolean> isSending() {
        return sending;
    }

    /**
     * Returns requestingFiles; getRequireLogin in ShareViewModel reads through this getter.
     */
    @Override
    public Settable<Boolean> isFileVersioningEnabled() {
        return requestingFiles;
    }

    /**
     * Returns versioningEnabled, which starts true; getNotifyOnDownload and getNotify read through
     * here.
     */
    @Override
    public Settable<Boolean> isNotifyEnabled() {
        return versioningEnabled;
    }

    /**
     * Returns notifyEnabled, which the constructor seeds from canShare; getLinkToLatestVersion and
     * getUseStreamIds read through here.
     */
    @Override
    public Settable<Boolean> isSendEnabled() {
        return notifyEnabled;
    }

    @Override
    public Settable<ArrayList<String>> getExpirationOptions() {
        return expirationOptions;
    }

    @Override
    public Settable<Integer> getExpirationDaysValue() {
        return expirationDaysValue;
    }

    @Override
    public Settable<SFShareAccessRight> getAccessRight() {
        return accessRight;
    }

    /**
     * Request mode always gets the request-files title. In send mode a single item picks a title
     * by its kind, checked in the order folder, link, note, else file; zero or several items get
     * the multiple-items title.
     */
    @Override
    public String getTitleText() {
        String title;

        if (isShare.get()) {
            if (items.get().size() == 1) {
                ItemViewModel item = items.get().get(0);

                if (item instanceof FolderItem) {
                    title = ServiceLocator2.getStrings().getString(Resources2.Strings.strSendFolderLink);
                } else if (item instanceof LinkNavigator) {
                    title = ServiceLocator2.getStrings().getString(Resources2.Strings.strSendLinkLink);
                } else if (item instanceof NoteView) {
                    title = ServiceLocator2.getStrings().getString(Resources2.Strings.strSendNoteLink);
                } else {
                    title = ServiceLocator2.getStrings().getString(Resources2.Strings.strSendFileLink);
                }
            } else {
                title = ServiceLocator2.getStrings().getString(Resources2.Strings.strSendMultipleItemsLink);
            }
        } else {
            title = ServiceLocator2.getStrings().getString(Resources2.Strings.strRequestFiles);
        }
        return title;
    }

    @Override
    public Observable<Boolean> getSendEnabledLiveData() {
        return isShare;
    }

    @Override
    public String getNotifyText() {
        if (isShare.get()) {
            return ServiceLocator2.getStrings().getString(Resources2.Strings.strNotifyAfterFilesAccessed);
        }
        return ServiceLocator2.getStrings().getString(Resources2.Strings.strEmailWhenUpload);
    }

    /**
     * Reads the first item, so at least one item is required. Request mode or a FileViewContract
     * item gives File; otherwise a folder gives Folder, a link gives Link and anything else gives
     * Note.
     */
    private AnalyticsLabel getItemType() {
        ItemViewModel item = items.get().get(0);

        return (isShare.get() && !(item instanceof FileViewContract)) ? item instanceof FolderItem ?
                AnalyticsLabel.Folder : item instanceof LinkNavigator ?
                AnalyticsLabel.Link : AnalyticsLabel.Note : AnalyticsLabel.File;
    }

    private Event getSendType() {
        return isShare.get() ? Event.Share : Event.RequestFile;
    }

    private AnalyticsInfo getSendActionType() {
        return isShare.get() ? AnalyticsInfo.Send : AnalyticsInfo.RequestFiles;
    }

    private Event getRecipientsType() {
        return isShare.get() ? Event.ShareRecipients : Event.RequestRecipients;
    }

    /**
     * Called from the constructor before holder exists, so it may depend only on isShare.
     */
    private Event getAddressbookType() {
        return isShare.get() ? Event.ShareAddressbook : Event.RequestAddressbook;
    }

    @Override
    public void sendShare(final ResultCallback callback) {
        // Starts the timed send event in timedHolder with the first item's type, then logs the
        // recipient count; both are recorded before the request, so they count even if it fails.
        Tracker2.sendActionAtWithCallback(getSendType(),getItemType(), 1L, timedHolder);
        Tracker2.sendActionAt(getRecipientsType(), AnalyticsLabel.None, recipientValidator.get());

        // The share service gets this whole view model and reads subject, recipients and options
        // from it.
        ServiceLocator2.getShareService().share(this, new DelegatingCallback(callback) {
            @Override
            public void onSuccess(Object result) {
                // The root chosen from all items is what gets recorded as used and added to recent
                // items.
                ItemViewModel item = ShareFileUtils.chooseRoot((List) items.get(), null);
                ServiceLocator2.getUsageRecorder().recordAction(item, "shareEmail");
                RecentItems.getInstance().addItem(item);
                // Closes the timing started in sendShare as done before the caller hears of
                // success.
                Tracker2.sendStopDoneFromHolder(getSendType(),timedHolder);
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String requestId, Exception ex) {
                // Closes the same timing as cancelled, then forwards the error unchanged.
                Tracker2.sendStopCancelledFromHolder(getSendType(),timedHolder);
                callback.onError(code, requestId, ex);
            }
        });
    }

    /**
     * Clears the preview of the registered browse view model, treated as a FolderView; if none is
     * registered nothing happens. Both onSuccess and onError call it.
     */
    private void showSendSuccess() {
        FolderView itemsView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);

        if (itemsView != null) {
            itemsView.getPreview().set(null);
        }
    }

    @Override
    public void onSuccess() {
        showSendSuccess();

        // The success text follows the same item-kind order as getTitleText, and request mode has
        // a single text.
        if (isShare.get()) {
            String sendSuccess;

            if (items.get().size() == 1) {
                ItemViewModel item = items.get().get(0);

                if (item instanceof FolderItem) {
                    sendSuccess = ServiceLocator2.getStrings().getString(Resources2.Strings.strFolderLinkSentSucc);
                } else if (item instanceof LinkNavigator) {
                    sendSuccess = ServiceLocator2.getStrings().getString(Resources2.Strings.strLinkLinkSentSucc);
                } else if (item instanceof NoteView) {
                    sendSuccess = ServiceLocator2.getStrings().getString(Resources2.Strings.strNoteLinkSentSucc);
                } else {
                    sendSuccess = ServiceLocator2.getStrings().getString(Resources2.Strings.strFileLinkSentSucc);
                }
            } else {
                sendSuccess = ServiceLocator2.getStrings().getString(Resources2.Strings.strMultipleItemsLinkSentSucc);
            }
            ServiceLocator2.getMessageBus()
                    .post(new ViewButtonMessage(null,
                            sendSuccess, Toast.LENGTH_SHORT));
        } else {
            ServiceLocator2.getMessageBus()
                    .post(new ViewButtonMessage(null,
                            ServiceLocator2.getStrings().getString(Resources2.Strings.strRequestForFileSentSucc), Toast.LENGTH_SHORT));
        }
    }

    @Override
    public void onError(int code, String requestId, Exception ex) {
        // The second argument is shown as the message text itself; code and ex are not used.
        showSendSuccess();
        ServiceLocator2.getMessageBus()
                .post(new ViewButtonMessage(null, requestId, Toast.LENGTH_SHORT));
    }

    @Override
    public ArrayList<String> filterExpirationOptions(String[] allOptions) {
        ArrayList<String> filteredOptions = new ArrayList<>();
        // Entry i labels the option at allOptions[i], so allOptions needs at least eight entries
        // in this order.
        final int[] DAYS_VALUES = { -1, 365, 181, 91, 30, 7, 3, 1 };
        int index = 0;
        // Reads the current account's maximum expiration setting, so a current account must be
        // present.
        int selectedDaysVal = ViewModels.getAccountManager().getCurrent().get().getShareMaxExpirationDays();

        for (; index < DAYS_VALUES.length; index++) {
            // checking if the selected expiration days setting matches the array values
            if(DAYS_VALUES[index] == selectedDaysVal) {
                break;
            }
        }

        // Keeps the matched option and every one after it. For a maximum of 30, index stops at 4
        // and the labels at 4 to 7 are kept, four in all; for -1 all eight are kept.
        for (; index < DAYS_VALUES.length; index++) {
            filteredOptions.add(allOptions[index]);
        }

        // A maximum not in the table leaves index at 8, so nothing was added; the fallback logs
        // the value and offers all eight labels.
        if (filteredOptions.size() <= 0) {
            Log2.debug(getClass().getSimpleName(), "Invalid valued for expiration days: " + selectedDaysVal);
            for (index = 0; index < DAYS_VALUES.length; index++) {
                filteredOptions.add(allOptions[index]);
            }
        }
        return filteredOptions;
    }

    /**
     * False when there are no items or any item is not shareable; otherwise the ShareAccessRight
     * capability of the first item's account alone decides.
     */
    private boolean hasAccessRights() {
        boolean hasAccessRightsCap = false;

        if (!items.isEmpty()) {
            for (ItemViewModel item : items.get()) {
                if (!item.isShareable()) {
                    return hasAccessRightsCap;
                }
            }
            hasAccessRightsCap = ServiceLocator2.getCapabilities()
                    .getCapability(items.get().get(0).getAccount(), SFCapabilityName.ShareAccessRight) != null;
        }
        return hasAccessRightsCap;
    }

    @Override
    public void loadAccessRights(final ResultCallback<List<SFShareAccessRight>> callback) {
        // Stand-alone accounts and items without the access-right capability skip the service and
        // report null, the same result as an empty feed.
        if (account instanceof StandAloneAccountViewModel) {
            callback.onSuccess(null);
        } else if (!hasAccessRights()) {
            callback.onSuccess(null);
        } else {
            ServiceLocator2.getShareService().getAccessRights(account, new ResultCallback<SFODataFeed<SFShareAccessRight>>() {
                @Override
                public void onSuccess(SFODataFeed<SFShareAccessRight> sfoDataFeed) {
                    // A null feed, a null list or an empty list all become onSuccess(null), so
                    // callers get either a non-empty list or null.
                    if (sfoDataFeed != null) {
                        List<SFShareAccessRight> accessRightList = sfoDataFeed.getFeed();
                        if ((accessRightList != null) && (accessRightList.size() > 0)) {
                            callback.onSuccess(accessRightList);
                            return;
                        }
                    }
                    callback.onSuccess(null);
                }

                @Override
                public void onError(int code, String requestId, Exception ex) {
                    // Service errors pass through unchanged.
                    callback.onError(code, requestId, ex);
                }
            });
        }
    }

    /**
     * The getters above pair with these fields as follows: isSending returns sending,
     * isFileVersioningEnabled returns requestingFiles, isNotifyEnabled returns versioningEnabled
     * and isSendEnabled returns notifyEnabled.
     */
    private MutableValue<Boolean> sending = new MutableValue<>(false);
    private MutableValue<Boolean> requestingFiles = new MutableValue<>(false);
    private MutableValue<Boolean> versioningEnabled = new MutableValue<>(true);
    private MutableValue<ArrayList<String>> expirationOptions = new MutableValue<>(new ArrayList<>());
    private MutableValue<Boolean> notifyEnabled = new MutableValue<>(false);
    /**
     * Starts at 0; getMaxDownloads in ShareViewModel reads this value.
     */
    private MutableValue<Integer> expirationDaysValue = new MutableValue<>(0);
    /**
     * Null until a right is picked; isIrmShare treats null as not IRM.
     */
    private MutableValue<SFShareAccessRight> accessRight = new MutableValue<>(null);
    private MutableValue<String> titleText = new MutableValue<>();

    /**
     * True only for a non-empty item list where every item has the FileVersioning capability; the
     * first item lacking it returns false. The constructor uses the result to seed notifyEnabled.
     */
    @Override
    public boolean canShare() {
        if (!items.isEmpty()) {
            for (ItemViewModel item: items.get()) {
                if (ServiceLocator2.getCapabilities().getCapability(item, SFCapabilityName.FileVersioning) == null) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isMultipleRecipients() {
        // Returns the send-mode file and provider check made once in the constructor.
        return hasNonFileItems;
    }

    @Override
    public boolean hasMultipleItems() {
        // Fixed at construction from the item count.
        return hasMultipleRecipients;
    }

    /** The selected recipients' e-mail addresses, comma separated, as the share request takes them. */
    public Observable<String> getEmails() {
        // Each call builds a fresh ConstantValue from the picker's current selection, so a later
        // change to the selection needs a new call.
        StringBuilder emails = new StringBuilder();
        for (ContactInfo contact : holder.getSelectedContacts()) {
            // The comma goes only before the second and later addresses: two contacts give two
            // addresses joined by one comma, with none at either end.
            if (emails.length() > 0) {
                emails.append(',');
            }
            emails.append(contact.email);
        }
        return new ConstantValue<>(emails.toString());
    }

    @Override
    public ContactsPickerViewModel getHolder() {
        return holder;
    }

    @Override
    public boolean isExpirationSupported() {
        // This local account shadows the field, so the account manager's current account is asked,
        // not the one passed to the constructor.
        AccountModel account = ViewModels.getAccountManager().getCurrent().get();

        // Send mode uses its login-required-on-download setting, and request mode its
        // login-required-on-upload setting.
        return isShare.get() ? account.isLoginRequiredOnDownload() :
            account.isLoginRequiredOnUpload();
    }
}
