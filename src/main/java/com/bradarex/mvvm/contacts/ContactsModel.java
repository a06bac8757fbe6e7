/*
 * Loads contacts for the current account through the API service and turns the returned feed into
 * ContactInfo entries. loadContacts hands a ContactFeedCallback to getContacts. On success, that
 * callback filters each feed entry by the requested scope, stores the resulting list in contacts,
 * and then passes the same list to the caller's callback. ContactScope names the scopes a request
 * can be limited to, and its labels come back from toString.
 */
package com.bradarex.mvvm.contacts;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.List;

public class ContactsModel implements DateFormats {
    /**
     * Holds the list from the most recent successful load. It starts empty and is replaced as a
     * whole, not appended to, on each success.
     */
    public final Settable<ArrayList<ContactInfo>> contacts = new MutableValue(new ArrayList());
    public final ContactSelection selection = new ContactSelection();
    /** Same list as {@link #contacts}. */
    public final Settable<ArrayList<ContactInfo>> items = contacts;

    /** Same as {@link #loadContacts(ContactScope, String, int, ResultCallback)}. */
    public void load(ContactScope scope, String list, int maxCount, ResultCallback<ArrayList<ContactInfo>> callback) {
        loadContacts(scope, list, maxCount, callback);
    }

    public void loadContacts(ContactScope scope, String list, int maxCount, ResultCallback<ArrayList<ContactInfo>> callback) {
        // The account is read from the account manager when the call is made, so the load uses
        // whichever account is current at that moment. The scope is also given to the callback, so
        // results are filtered by the same scope they were requested for.
        ServiceLocator2.getApiService().getContacts(ViewModels.getAccountManager().getCurrentAccount().get(), scope, list, maxCount, new ContactFeedCallback(callback, scope));
    }

    class ContactFeedCallback extends ResultCallback<SFODataFeed<SFContact>> {
        private final ResultCallback<ArrayList<ContactInfo>> callback;
        private ContactScope scope;

        public ContactFeedCallback(ResultCallback<ArrayList<ContactInfo>> callback, ContactScope scope) {
            this.callback = callback;
            this.scope = scope;
        }

        @Override
        public void onSuccess(SFODataFeed<SFContact> deliveryFeed) {
            List<SFContact> contacts = deliveryFeed.getFeed();
            ArrayList<ContactInfo> list = new ArrayList();

            for(int i = 0; i < contacts.size(); ++i) {
                // fromContactWithFilter may return null for an entry, and that entry is dropped.
                // For example, a feed of five contacts of which two yield null produces a list of
                // three.
                ContactInfo info = ContactInfo.fromContactWithFilter(contacts.get(i), this.scope);
                if (info != null) {
                    list.add(info);
                }
            }

            // The model's list is updated before the caller is notified, so a caller that reads
            // contacts inside onSuccess already sees the new list.
            ContactsModel.this.contacts.set(list);
            this.callback.onSuccess(list);
        }

        @Override
        public void onError(int errorCode, String message, Exception ex) {
            // Failures go to the global error handler and then to the caller's callback.
            ErrorInfo error = new ErrorInfo(message, ex);
            ServiceLocator2.getErrorHandler().handle(error);
            this.callback.onError(errorCode, message, ex);
        }
    }

    /**
     * The scopes a contacts request can be limited to. toString returns the lowercase label, so
     * SHARED prints as "shared".
     */
    public static enum ContactScope {
        PERSONAL("personal"),
        GROUP("group"),
        SHARED("shared"),
        ALL("all");

        private String label;

        private ContactScope(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
