/*
 * Defines what a contacts picker needs: searching contacts, tracking which contacts are selected,
 * switching among the personal, shared and group lists, and recording which lists have been
 * loaded. Most default methods are alternative names that forward to an abstract method.
 * getExcludedEmail instead reads the current account. ContactListType ties each list to the
 * contact scope it loads and to the analytics values recorded for it. ContactsCallback hands a
 * list of contacts back.
 */
package com.bradarex.mvvm.contacts;

import com.pelvaro.binding.observable.Settable;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.core.event.Event;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.ArrayList;
import java.util.List;

public interface ContactsPicker extends DateFormats {
    ArrayList<ContactInfo> searchContacts(String query);

    void commitPending();

    boolean isSelected(ContactInfo contact);

    /**
     * The list currently chosen. It is observable, so a change of list can be reacted to.
     */
    Settable<ContactListType> getScopeState();

    void unselect(ContactInfo contact);

    void select(ContactInfo contact);

    boolean isGroupScope();

    ContactsModel getModel();

    /**
     * Together with markScopeLoaded, this records per list whether it has been marked as loaded.
     */
    boolean isScopeLoaded();

    void markScopeLoaded();

    void clearSelection();

    ArrayList<ContactInfo> getSelectedContacts();

    boolean isMultiSelect();

    boolean showsGroups();

    Event getAddressbook();

    String getTitle();

    /** Same as {@link #searchContacts(String)}. */
    default ArrayList<ContactInfo> search(String query) {
        return searchContacts(query);
    }

    /** Same as {@link #commitPending()}. */
    default void commitSelection() {
        commitPending();
    }

    /** Same as {@link #getScopeState()}. */
    default Settable<ContactListType> listType() {
        return getScopeState();
    }

    /** Same as {@link #getModel()}. */
    default ContactsModel contacts() {
        return getModel();
    }

    /** Same as {@link #isScopeLoaded()}. */
    default boolean isAllLoaded() {
        return isScopeLoaded();
    }

    /** Same as {@link #markScopeLoaded()}. */
    default void markAllLoaded() {
        markScopeLoaded();
    }

    /** Same as {@link #getAddressbook()}: the event the picker's timings are sent under. */
    default Event getAnalyticsName() {
        return getAddressbook();
    }

    /** The signed-in user's address, left out of every list. */
    default String getExcludedEmail() {
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().get();
        // Returns null when no account is current, instead of failing.
        return account == null ? null : account.getEmail();
    }

    /** Same as {@link #showsGroups()}. */
    default boolean canSelectGroups() {
        return showsGroups();
    }

    /**
     * The lists a user can switch between. Each maps to a contact scope, an analytics source and
     * an addressbook label. All three use the same source, SFPersonalContacts, and differ only in
     * scope and label.
     */
    public static enum ContactListType {
        personal(ContactsModel.ContactScope.PERSONAL, AnalyticsInfo.SFPersonalContacts, AnalyticsLabel.SfPersonal),
        shared(ContactsModel.ContactScope.SHARED, AnalyticsInfo.SFPersonalContacts, AnalyticsLabel.SfShared),
        group(ContactsModel.ContactScope.GROUP, AnalyticsInfo.SFPersonalContacts, AnalyticsLabel.SfDistGroup);

        private final ContactsModel.ContactScope listType;
        private final AnalyticsLabel addressbook;
        private final AnalyticsInfo contactSource;

        private ContactListType(ContactsModel.ContactScope listType, AnalyticsInfo source, AnalyticsLabel label) {
            this.listType = listType;
            this.addressbook = label;
            this.contactSource = source;
        }

        public ContactsModel.ContactScope getListType() {
            return this.listType;
        }

        @Override
        public String toString() {
            // Prints as the scope's label, so group prints as "group".
            return this.listType.toString();
        }

        public AnalyticsInfo getContactSource() {
            return this.contactSource;
        }

        public AnalyticsLabel getAddressbook() {
            return this.addressbook;
        }

        /** Same as {@link #getListType()}: the scope contacts are loaded for. */
        public ContactsModel.ContactScope filter() {
            return getListType();
        }

        /** Same as {@link #getAddressbook()}. */
        public AnalyticsLabel analyticsAction() {
            return getAddressbook();
        }

        /** Same as {@link #getContactSource()}. */
        public AnalyticsInfo screenName() {
            return getContactSource();
        }
    }

    /**
     * The callback through which a list of contacts is handed back.
     */
    public interface ContactsCallback {
        void onContactsLoaded(List<ContactInfo> contacts);
    }
}
