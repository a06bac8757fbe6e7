/*
 * Keeps the picker state: the current list type, a map of selected contacts, per-scope loaded
 * flags, and a count of selections not yet reported to analytics. select and unselect adjust the
 * count. The count is sent as one analytics action when commitPending is called or when the list
 * type changes, labelled with the list that was active while the selections were made.
 * searchContacts runs a search on an AsyncTask, waits for it, and filters the results by the
 * current scope.
 */
package com.bradarex.mvvm.contacts;

import android.os.AsyncTask;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsPickerViewModel implements ContactsPicker {
    private ContactsModel contactsModel = new ContactsModel();
    /**
     * Starts on the personal list. The listener registered in the constructor reacts to every
     * later change.
     */
    private Settable<ContactListType> scopeState = new MutableValue(ContactListType.personal);
    /**
     * Keyed by email. Selecting two ContactInfo objects with the same email keeps only the last
     * one, and isSelected compares by email alone.
     */
    private HashMap<String, ContactInfo> selectedContacts = new HashMap();
    /**
     * Only whether a key is present matters. markScopeLoaded stores true and nothing here removes
     * entries, so a scope stays loaded once marked.
     */
    private HashMap<ContactsModel.ContactScope, Boolean> scopeSelected = new HashMap();
    private final boolean multiSelect;
    private final boolean showGroups;
    private final Event addressbook;
    /**
     * The analytics event that selections are reported under, derived once from addressbook in the
     * constructor.
     */
    private Event selectedAddressbook;
    private final String title;
    /**
     * Counts selections not yet reported. It never goes below zero, because unselect only
     * decrements a positive count.
     */
    private int pendingCount = 0;
    private final ValueListener<ContactListType> scopeObserver = new ValueListener<ContactListType>() {
        @Override
        public void onChanged(ContactListType newValue, ContactListType oldValue) {
            // Selections still pending when the scope changes are reported under the old value's
            // addressbook label; the old value is the second argument.
            ContactsPickerViewModel.this.flushPending(oldValue.getAddressbook());
        }
    };

    public ContactsPickerViewModel(boolean allowMultiple, boolean showGroups, Event addressbook, String title) {
        this.multiSelect = allowMultiple;
        this.showGroups = showGroups;
        this.addressbook = addressbook;
        // Must run after addressbook is assigned, because mapAddressbook switches on it.
        this.selectedAddressbook = this.mapAddressbook();
        // From here on, every change of scopeState flushes the pending count.
        this.scopeState.addListener(this.scopeObserver);
        this.title = title;
    }

    // Maps the event that opened the picker to the matching "selected" analytics event
    private Event mapAddressbook() {
        Event triggerEvent;
        // addressbook must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch(this.addressbook) {
            case RequestAddressbook:
                triggerEvent = Event.RequestAddressbookSelected;
                break;
            case WorkflowsAddressbook:
                triggerEvent = Event.WorkflowsAddressbookSelected;
                break;
            case AdduserAddressbook:
                triggerEvent = Event.AdduserAddressbookSelected;
                break;
            // Every other event maps to ShareAddressbookSelected.
            default:
                triggerEvent = Event.ShareAddressbookSelected;
        }

        return triggerEvent;
    }

    // Reports the selections made since the last report, then resets the counter
    private void flushPending(AnalyticsLabel contactScope) {
        // When nothing is pending, no action is sent, so two flushes in a row send at most one
        // report.
        if (this.pendingCount > 0) {
            Tracker2.sendActionAt(this.selectedAddressbook, contactScope, this.pendingCount);
            this.pendingCount = 0;
        }

    }

    @Override
    public void commitPending() {
        // Uses the label of the list now shown, unlike the scope listener, which uses the list
        // being left.
        this.flushPending(this.scopeState.get().getAddressbook());
    }

    @Override
    public Settable<ContactListType> getScopeState() {
        return this.scopeState;
    }

    @Override
    public boolean isSelected(ContactInfo contact) {
        return this.selectedContacts.containsKey(contact.email);
    }

    @Override
    public void unselect(ContactInfo contact) {
        // The count drops even for a contact that was never selected. For example, two selects
        // followed by three unselects leave the count at 0, not -1.
        if (this.pendingCount > 0) {
            --this.pendingCount;
        } else {
            this.pendingCount = 0;
        }

        this.selectedContacts.remove(contact.email);
    }

    @Override
    public void select(ContactInfo contact) {
        // Selecting a contact that is already selected still raises the count, though the map
        // keeps only one entry for it.
        ++this.pendingCount;
        this.selectedContacts.put(contact.email, contact);
    }

    @Override
    public boolean isGroupScope() {
        return this.scopeState.get() == ContactListType.group;
    }

    @Override
    public ContactsModel getModel() {
        return this.contactsModel;
    }

    @Override
    public boolean isScopeLoaded() {
        // Checks the scope of the current list, so switching lists can change the answer.
        return this.scopeSelected.containsKey(this.scopeState.get().getListType());
    }

    @Override
    public void markScopeLoaded() {
        this.scopeSelected.put(this.scopeState.get().getListType(), true);
    }

    @Override
    public ArrayList<ContactInfo> searchContacts(String list) {
        ArrayList<ContactInfo> contacts = new ArrayList();

        try {
            ContactSearchTask task = new ContactSearchTask();
            // get() blocks the calling thread until doInBackground returns the feed.
            SFODataFeed<SFContact> contactFeed = (SFODataFeed)task.execute(new String[]{list}).get();
            if (contactFeed != null) {
                List<SFContact> feed = contactFeed.getFeed();

                for(int i = 0; i < feed.size(); ++i) {
                    // Entries are filtered by the scope current at this point. An entry for which
                    // fromContactWithFilter returns null is skipped.
                    ContactInfo info = ContactInfo.fromContactWithFilter(feed.get(i), this.scopeState.get().getListType());
                    if (info != null) {
                        contacts.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged; an interruption also restores the thread's interrupt status.
            // The method then returns whatever was collected, usually an empty list.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log2.errorWithThrowable("ContactsPickerViewModel", e);
        }

        return contacts;
    }

    @Override
    public void clearSelection() {
        // Only the selection map is emptied. pendingCount keeps its value and is still reported on
        // the next flush.
        this.selectedContacts.clear();
    }

    @Override
    public ArrayList<ContactInfo> getSelectedContacts() {
        // Returns a new list on each call, so callers can change it without touching the
        // selection. Its order follows HashMap iteration and is unspecified.
        return new ArrayList(this.selectedContacts.values());
    }

    @Override
    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    @Override
    public boolean showsGroups() {
        return this.showGroups;
    }

    @Override
    public Event getAddressbook() {
        return this.addressbook;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    private class ContactSearchTask extends AsyncTask<String, Integer, SFODataFeed<SFContact>> {
        @Override
        protected SFODataFeed<SFContact> doInBackground(String... params) {
            return this.fetchFeed(params);
        }

        protected SFODataFeed<SFContact> fetchFeed(String... queries) {
            // Only the first query string is used. The account and scope are read when the
            // background work runs, not when the task is created.
            SFODataFeed<SFContact> contactFeed = ServiceLocator2.getApiService().getContactsNow(ViewModels.getAccountManager().getCurrentAccount().get(), ContactsPickerViewModel.this.scopeState.get().getListType(), queries[0], 200, 0);
            return contactFeed;
        }
    }
}
