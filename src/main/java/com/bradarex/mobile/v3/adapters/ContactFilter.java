/*
 * Runs a server-side contact search for the text typed into a ContactAutoCompleteAdapter and
 * pushes the matches back into that adapter. performFiltering runs on Filter's worker thread and
 * only builds results. publishResults runs on the UI thread, and that is where this filter changes
 * the adapter's items and filterText.
 */
package com.bradarex.mobile.v3.adapters;

import android.widget.Filter;

import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.contacts.ContactsModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.List;

public class ContactFilter extends Filter {

    private final ContactAutoCompleteAdapter adapter;
    private final String excludedEmail;

    public ContactFilter(ContactAutoCompleteAdapter adapter, String currentUserEmail) {
        this.adapter = adapter;
        this.excludedEmail = currentUserEmail;
    }

    @Override
    protected FilterResults performFiltering(CharSequence contraintText) {
        FilterResults results = new FilterResults();

        // Searches only for 3 or more characters that do not already form a valid email address;
        // otherwise the results stay empty with count 0.
        if (contraintText != null && contraintText.length() >= 3 &&
                !com.bradarex.mobile.fileactions.AppUtils.isValidEmail(contraintText.toString())){
            SFODataFeed<SFContact> contacts = ServiceLocator2.getContactsModel().loadContacts(ViewModels.getAccountManager().getCurrentAccount().getValue(), ContactsModel.ContactScope.ALL, contraintText.toString(), 100, 0);
            if (contacts != null){
                List<SFContact> contactList = contacts.getFeed();
                List<ContactInfo> filteredList = new ArrayList<ContactInfo>();
                for (SFContact c : contactList) {
                    // Drops the current user by case-insensitive email match. A null excludedEmail
                    // keeps everyone, and a contact with a null email is kept because
                    // equalsIgnoreCase(null) is false.
                    if (excludedEmail == null || !excludedEmail.equalsIgnoreCase(c.getEmail())) {
                        filteredList.add(ContactInfo.fromContact(c));
                    }

                }
                results.values = filteredList;
                results.count = filteredList.size();

            }

        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence contraintText, FilterResults results) {
        // An empty result leaves the previous suggestions and highlight in place rather than
        // clearing the list. A positive count means performFiltering accepted a non-null
        // constraint, so toString here has a value to work on.
        if (results != null && results.count > 0) {

            adapter.items.clear();
            adapter.items.addAll((List<ContactInfo>) results.values);

            adapter.setFilterText(contraintText.toString());
            adapter.notifyDataSetChanged();

        }
    }
}
