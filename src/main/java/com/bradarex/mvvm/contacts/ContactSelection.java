/*
 * An observable list of ContactInfo items that adds no members of its own.
 */
package com.bradarex.mvvm.contacts;

import com.pelvaro.binding.observable.ObservableList;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;

public class ContactSelection extends ObservableList<ContactInfo> {
}
