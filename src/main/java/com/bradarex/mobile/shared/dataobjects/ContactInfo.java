/*
 * Turns an SFContact into a mutable contact record and derives display values from it.
 * fromContactWithFilter copies the fields and, for the group scope, marks the record as a group
 * and prefixes its name with "#". When the stored first or last name is empty, the name accessors
 * split the combined name on its first comma. Equality and hashing both key on email when it is
 * set.
 */
package com.bradarex.mobile.shared.dataobjects;

import com.pelvaro.sharefile.api.models.SFContact;
import com.bradarex.mvvm.Contact;
import com.bradarex.mvvm.contacts.ContactsModel.ContactScope;

import java.net.URI;

public class ContactInfo implements Contact {       
    public String name;
    public String email;
    public URI uri;
    public String firstName;
    public String lastName;
    public String company;
    public boolean group = false;
    public boolean selected = false;

    public ContactInfo() {
    }   
    
    public static ContactInfo fromContact(final SFContact contact) {
    	return fromContactWithFilter(contact, ContactScope.ALL);
    }
    
    public static ContactInfo fromContactWithFilter(final SFContact contact, ContactScope contactScope) {
    	ContactInfo cInfo = null;
    	// A null contact gives null, not an empty record.
    	if (contact != null) {
	    	cInfo = new ContactInfo();
	        cInfo.name = contact.getName();
	        cInfo.firstName = contact.getFirstName();
	        cInfo.lastName = contact.getLastName();
	        cInfo.email = contact.getEmail();
	        cInfo.company = contact.getCompany();
	        cInfo.uri = contact.geturl();
	        if (contactScope != null && contactScope == ContactScope.GROUP) {
	        	cInfo.group = true;
	        	// In group scope the name must be non-null. A name that already starts with "#" is
	        	// kept as it is, so the prefix is not doubled.
	        	if (!cInfo.name.startsWith("#")) {
	        		cInfo.name = "#" + cInfo.name;
	        	}
	        }
    	}
        return cInfo;
    }
    
    public ContactInfo withEmail(String a_email) {
    	this.email = a_email;
    	return this;
    }
    
    public String getInitial() {
    	// Uses the first letter of the last name when the last name is non-empty. Otherwise it
    	// uses the first letter of name, which must then be non-empty.
    	return (lastName == null || lastName.length() == 0) ? String.valueOf(name.charAt(0)).toUpperCase()
                : String.valueOf(lastName.charAt(0)).toUpperCase();
    }    
    
    public URI getGroupUri() {
        // Non-group records get null. For groups the URI is built from the host of uri with email
        // inside a /v3/Groups(...) path, so uri must be set.
        return (!group) ? null
                : URI.create("https://" + uri.getHost() + "/v3/Groups(" + email + ")");
    }
    
    private String secondPart(String[] strings) {
    	String result = null;
    	if (strings == null || strings.length == 0) {
    		result = null;
    	} else if (strings.length == 1) {
        	result = strings[0].trim();
        } else {
    		result = strings[1].trim();
    	}
    	
    	return result;
    }
    
    private String firstPart(String[] strings) {
    	String result = null;
    	if (strings == null || strings.length < 2) {
    		result = null;
    	} else {
    		result = strings[0].trim();
    	}
    	
    	return result;
    }
    
    public String getFirstName() {
        // With no stored first name, name is split at its first comma, so "Doe, Jane" gives
        // "Jane". A name with no comma, such as "Jane", is returned whole.
        return (firstName != null && firstName.length() > 0) ? firstName : ((name != null && name.length() != 0) ? secondPart(name.split(",", 2)) : null);
    }    

    public String getLastName() {
        // Mirrors getFirstName: "Doe, Jane" gives "Doe". A name with no comma gives null, because
        // firstPart needs two pieces.
        return (lastName != null && lastName.length() > 0) ? lastName : ((name != null && name.length() != 0) ? firstPart(name.split(",", 2)) : null);
    }   
    
    @Override
    public boolean equals(Object o) {
    	// Equality is decided by email alone; a contact without an email is equal only to itself.
    	if (o instanceof ContactInfo) {
    		String otherEmail = ((ContactInfo) o).email;
    		return (email == null || otherEmail == null) ? this == o : otherEmail.equals(this.email);
    	}
    	return super.equals(o);
    }

    @Override
    public int hashCode() {
    	// Matches equals: equal emails give equal hashes. Without an email, the identity hash
    	// pairs with identity equality.
    	return (email == null) ? super.hashCode() : email.hashCode();
    }
}
