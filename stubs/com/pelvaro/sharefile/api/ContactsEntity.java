// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on the user's contacts.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFODataFeed;

public class ContactsEntity extends Entity {
    ContactsEntity(b_2 client) {
        super(client, "Contacts");
    }

    /** GET the contacts of the scope (for example "AllContacts"). */
    public i<SFODataFeed<SFContact>> a(String scope, String email) {
        return this.<SFODataFeed<SFContact>>set(feedOf(SFContact.class)).param("scope", scope).param("email", email);
    }
}
