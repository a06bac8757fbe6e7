/*
 * Backs a form that grants a contact access to one item. Observable permission flags, validated
 * contact fields and a contacts picker all feed commit, which builds an SFAccessControl and sends
 * it through the API service. Listeners registered in the constructor link the flags, so setting
 * one flag can set others, and those changes can trigger further listeners in turn. The contact
 * either comes from the picker, which sets useExisting and pendingItem, or is typed into email and
 * name fields that must validate before commit sends anything.
 */
package com.bradarex.mvvm.viewmodel;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.EmailValidator;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.NonEmptyValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.Validated;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.bradarex.core.event.Event;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.contacts.ContactsPicker;
import com.bradarex.mvvm.contacts.ContactsPickerViewModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

public class AccessControlViewModel implements AccessControlPresenter {
    /**
     * Optional presenter hook set through setCallback; commit calls it only after a successful
     * request and never on errors.
     */
    private AccessControlCallback callback;

    /**
     * The existing contact that is used when committing while useExisting is
     * set.
     */
    private ContactInfo pendingItem;

    /**
     * different permissions
     */
    private final MutableValue<Boolean> canView = new MutableValue<Boolean>(true);
    private final MutableValue<Boolean> canDownload = new MutableValue<Boolean>(true);
    private final MutableValue<Boolean> canUpload = new MutableValue<Boolean>(true);

    /**
     * These start false, like canDelete and canManagePermissions, while view, download, upload and
     * sendNotification start true.
     */
    private final MutableValue<Boolean> notifyOnDownload = new MutableValue<Boolean>(false);
    private final MutableValue<Boolean> notifyOnUpload = new MutableValue<Boolean>(false);
    private final MutableValue<Boolean> canDelete = new MutableValue<Boolean>(false);
    private final MutableValue<Boolean> sendNotification = new MutableValue<Boolean>(true);
    private final MutableValue<Boolean> canManagePermissions = new MutableValue<Boolean>(false);

    /**
     * While useExisting is true, any recipient text passes the email check, because
     * setSelectedItem then puts the picked contact's name there rather than an email address.
     */
    private final EmailValidator recipient = new EmailValidator() {

        @Override
        protected boolean isValidEmail(String value) {//If we are using an existing item, we don't need to validate the input
            return useExisting.get() ? true : super.isValidEmail(value);
        }
    };
    /**
     * For a typed contact, first and last name must be non-empty; company has no validator and may
     * stay null or empty.
     */
    private final NonEmptyValidator firstName = new NonEmptyValidator();
    private final NonEmptyValidator lastName = new NonEmptyValidator();
    private final MutableValue<String> company = new MutableValue<String>(null);

    /**
     * True when the contact came from the picker; commit then skips validation and sends
     * pendingItem instead of building a contact from the fields.
     */
    private MutableValue<Boolean> useExisting = new MutableValue<Boolean>(false);
    ContactsPicker itemProvider = new ContactsPickerViewModel(false, true, Event.AdduserAddressbook, null);

    /**
     * @return the itemProvider
     */
    public ContactsPicker getItemProvider() {
        return itemProvider;
    }

    /***
     * Get the name of the context item, used to display the dialog title
     *
     * @return the item name
     */
    public String getItemName() {
        return item.getItemName();
    }

    /**
     * Get the selected item if exactly one item is selected.
     *
     * @return the selected item, else null
     */
    public ContactInfo getSelectedItem() {
        ContactInfo info = null;
        ArrayList<ContactInfo> items = itemProvider.getSelectedContacts();
        // With zero contacts or more than one selected, the method returns null and leaves the
        // form fields as they are.
        if (items.size() == 1) {
            info = items.get(0);
            // Besides being returned, the single contact is copied into the form through
            // setSelectedItem.
            setSelectedItem(info);

        }
        // The picker selection is cleared in every case, whether or not a contact was taken.
        itemProvider.clearSelection();
        return info;
    }

    public void setSelectedItem(ContactInfo info) {
        // useExisting is set before the recipient so that the recipient's email check already sees
        // the new mode; turning it true also fires existingItemListener, which clears the name and
        // company fields.
        useExisting.set(info.selected);
        if (useExisting.get()) {
            recipient.trySet(info.name);
            // Kept for commit, which sends this contact unchanged while useExisting holds.
            pendingItem = info;
        } else {
            // In this branch pendingItem keeps whatever an earlier selection stored, but commit
            // reads it only while useExisting is true.
            recipient.trySet(info.email);
            company.set(info.company);
            lastName.trySet(info.getLastName());
            firstName.trySet(info.getFirstName());
        }
    }

    /**
     * Both account flags are read once, while the view model is built, and are captured as final
     * values that canShare, canManageAll and restrictedListener use from then on.
     */
    private final Boolean isRestricted = ViewModels.getAccountManager().get().get().showsDownloadLinkInUploadNotification();
    private final Boolean isLimited = ViewModels.getAccountManager().get().get().allowsDownloadNotificationsWithoutAdmin();

    /**
     * True when download is allowed, or when view is allowed and the account is not restricted;
     * the initial value and hasTopPadding use the same expression over the two listed
     * dependencies. Example: canDownload false and canView true gives true if isRestricted is
     * false, false if it is true.
     */
    private final DerivedValue<Boolean> canShare = new DerivedValue<Boolean>(Boolean.valueOf(canDownload.get() || (canView.get() && !isRestricted)), canDownload, canView) {

        @Override
        protected Boolean hasTopPadding() {
            return (canDownload.get() || (canView.get() && !isRestricted));
        }
    };

    /**
     * When isLimited is true, both the initial value and hasTopPadding give true whatever
     * canManagePermissions holds.
     */
    private final DerivedValue<Boolean> canManageAll = new DerivedValue<Boolean>(Boolean.valueOf(canManagePermissions.get() || isLimited), canManagePermissions) {

        @Override
        protected Boolean hasTopPadding() {
            return (canManagePermissions.get() || isLimited);
        }
    };

    /**
     * Seeded from the account's isViewOnly result; restrictedListener and permissionListener read
     * it to decide whether to force upload or download back on.
     */
    private final MutableValue<Boolean> canSendNotifications = new MutableValue<Boolean>(ViewModels.getAccountManager().get().get().isViewOnly());

    public final Observable<Boolean> getCanSendNotifications() {
        return canSendNotifications;
    }

    /**
     * Each listener's name does not match the flag it watches (uploadListener watches canView,
     * restrictedListener watches canDownload), so follow these registrations when tracing a
     * cascade. The listener fields are declared further down, but Java runs every field
     * initializer before this body, so none of them is null here.
     */
    public AccessControlViewModel(com.bradarex.mvvm.item.ItemViewModel item) {
        this.item = item;
        this.canView.addListener(uploadListener);
        this.canDownload.addListener(restrictedListener);
        this.canUpload.addListener(permissionListener);
        this.canDelete.addListener(notifyListener);
        this.canManagePermissions.addListener(viewListener);
        this.canShare.addListener(downloadListener);
        this.canManageAll.addListener(manageListener);
        this.useExisting.addListener(existingItemListener);
        // Called after the listeners are attached, so whatever it sets passes through the same
        // cascade as a user change.
        resetPermissions();

    }

    @Override
    public void setCallback(AccessControlCallback callback) {
        this.callback = callback;
    }

    private final com.bradarex.mvvm.item.ItemViewModel item;

    /** Reset upload, download and notification settings to their defaults. */
    public final void resetPermissions() {
        canUpload.set(true);
        canDownload.set(true);

        sendNotification.set(true);
    }

    public final Settable<String> getCompany() {
        return company;
    }

    public final Validated<String> getRecipient() {
        return recipient;
    }

    public final Validated<String> getFirstName() {
        return firstName;
    }

    public final Validated<String> getLastName() {
        return lastName;
    }

    public final Settable<Boolean> getCanDownload() {
        return canDownload;
    }

    public final Settable<Boolean> getCanUpload() {
        return canUpload;
    }

    public final Settable<Boolean> getCanManagePermissions() {
        return canManagePermissions;
    }

    public final Settable<Boolean> getNotifyOnDownload() {
        return notifyOnDownload;
    }

    public final Observable<Boolean> getCanManageAll() {
        return canManageAll;
    }

    public final Observable<Boolean> getCanShare() {
        return canShare;
    }

    public final Settable<Boolean> getNotifyOnUpload() {
        return notifyOnUpload;
    }

    public final Settable<Boolean> getCanDelete() {
        return canDelete;
    }

    public final Settable<Boolean> getSendNotification() {
        return sendNotification;
    }

    public final Settable<Boolean> getCanView() {
        return canView;
    }

    /**
     * Puts the form back into typed-contact mode with an empty recipient, names and company;
     * pendingItem is left as it is, but commit reads it only while useExisting is true.
     */
    public void clearItem(ContactInfo info) {
        useExisting.set(false);
        recipient.trySet("");
        company.set("");
        lastName.trySet("");
        firstName.trySet("");
    }

    public Settable<Boolean> getUseExisting() {
        return useExisting;
    }

    /** Same as {@link #setSelectedItem(ContactInfo)}. */
    public void selectItem(ContactInfo info) {
        setSelectedItem(info);
    }

    /** Same as {@link #commit(ResultCallback)}. */
    public boolean submit(ResultCallback<SFAccessControl> callback) {
        return commit(callback);
    }

    /**
     * Add the permissions, optionally sending a notification.
     * 
     * @param callback
     *            receives the result of the request
     * @return true if an attempt to call the callback has been initiated (i.e.
     *         true if the callback interface has the possibility of success or
     *         fail). False means that no attempt has been made to call it.
     */
    public boolean commit(final ResultCallback<SFAccessControl> callback) {
        // A picked contact skips validation entirely; a typed one needs a valid email and
        // non-empty first and last names, while company may be empty. Returning false here means
        // no request is made and no callback will run.
        if (!useExisting.get() && !(recipient.isValid() && lastName.isValid() && firstName.isValid())) {
            return false;
        }
        ContactInfo info;
        if (useExisting.get()) {
            info = pendingItem; 
        } else {
            info = new ContactInfo();
            info.email = (String) recipient.get();
            info.firstName = (String) firstName.get();
            info.lastName = (String) lastName.get();
            info.company = company.get();
        }
        // Seven permission flags go onto the control; sendNotification is passed to
        // setAccessControl as a separate argument rather than stored on it.
        final SFAccessControl control = new SFAccessControl();
        control.setCanView(canView.get());
        control.setCanDownload(canDownload.get());
        control.setCanUpload(canUpload.get());
        control.setCanManagePermissions(canManagePermissions.get());
        control.setNotifyOnDownload(notifyOnDownload.get());
        control.setNotifyOnUpload(notifyOnUpload.get());
        control.setCanDelete(canDelete.get());

        ServiceLocator2.getApiService().setAccessControl(item, control, info, sendNotification.get(), new DelegatingCallback<SFAccessControl>(callback) {

            @Override
            public void onSuccess(SFAccessControl result) {
                // The result is passed on through the delegating callback first, then the item is
                // tracked, added to recent items and the presenter hook is told.
                super.onSuccess(result);
                ServiceLocator2.getTransferManager().trackAction(item, "createAccessControlForItem");
                RecentItems.getInstance().addItem(item);
                // The field is named in full because commit's parameter, also called callback,
                // hides it inside this method.
                if (AccessControlViewModel.this.callback != null) {
                    AccessControlViewModel.this.callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message, Exception exception) {
                // Errors are reported without tracking, a recent-items update or the presenter
                // hook.
                callback.onError(code, message, exception);
            }
        });
        // True only means the request was started; the outcome arrives later through the callback.
        return true;
    }

    /**
     * Success-only hook set through setCallback; failures reach only the ResultCallback given to
     * commit.
     */
    public interface AccessControlCallback {
        public void onSuccess();
    }

    /**
     * Switching useExisting off leaves the contact fields untouched; only switching it on clears
     * them.
     */
    private final ValueListener<Boolean> existingItemListener = new ValueListener<Boolean>() {
        // If an item was selected from matching items we reset the contact
        // info fields.
        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (newValue) {
                firstName.reset();
                lastName.reset();
                company.set(null);
            }
        }
    };
    // grouped permissions
    private final ValueListener<Boolean> manageListener = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (!newValue) {
                notifyOnDownload.set(false);
            }
        }
    };

    /**
     * Registered on canShare: when sharing becomes unavailable, notifyOnUpload is switched off.
     */
    private final ValueListener<Boolean> downloadListener = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (!newValue) {
                notifyOnUpload.set(false);
            }
        }
    };

    // enforcing permissions
    private final ValueListener<Boolean> viewListener = new ValueListener<Boolean>() {
        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (newValue) {
                canView.set(true);
                canDelete.set(true);
                canUpload.set(true);
                canDownload.set(true);
            }
        }
    };

    /**
     * Registered on canView. Tracing view being unchecked: canDownload goes false, so
     * restrictedListener switches notifyOnUpload and canManagePermissions off and may force upload
     * on; this listener then forces canUpload true, so the contact keeps upload access.
     */
    private final ValueListener<Boolean> uploadListener = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (!newValue) {
                canDownload.set(false);
                canUpload.set(true);
            }
        }
    };

    /**
     * Registered on canDownload: allowing download also allows view, while removing it drops
     * notify-on-upload and manage rights.
     */
    private final ValueListener<Boolean> restrictedListener = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (newValue) {
                canView.set(true);
            } else {
                notifyOnUpload.set(false);
                canManagePermissions.set(false);
                if (!canSendNotifications.get() || isRestricted) {// no
                                        // need
                                        // to
                                        // force
                                        // upload
                                        // if
                                        // canSendNotifications
                                        // and
                                        // not
                                        // restricted
                    canUpload.set(true);
                } else {
                    // Reached only with canSendNotifications true and isRestricted false; if
                    // upload is already off too, delete is switched off.
                    if (!canUpload.get()) {
                        canDelete.set(false);
                    }
                }
            }

        }
    };

    /**
     * Registered on canUpload: turning upload off forces view on and manage off. Download is
     * forced back on unless canSendNotifications is true, and delete is switched off whenever
     * download ends up off.
     */
    private final ValueListener<Boolean> permissionListener = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (!newValue) {
                if (!canSendNotifications.get()) {
                    canDownload.set(true);
                }
                if (!canDownload.get()) {
                    canDelete.set(false);
                }
                canView.set(true);
                canManagePermissions.set(false);
            }
        }
    };

    /**
     * Registered on canDelete: allowing delete also allows view and download, while removing
     * delete also removes manage rights.
     */
    private final ValueListener<Boolean> notifyListener = new ValueListener<Boolean>() {

        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (newValue) {
                canView.set(true);
                canDownload.set(true);

            } else {
                canManagePermissions.set(false);
            }
        }
    };

}
