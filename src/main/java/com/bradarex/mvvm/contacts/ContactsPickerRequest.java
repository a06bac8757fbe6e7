/*
 * Pairs a contacts picker with the callback that receives its contacts and holds both unchanged;
 * getCallback is another name for getListener.
 */
package com.bradarex.mvvm.contacts;

import com.bradarex.mvvm.DateFormats;

public class ContactsPickerRequest implements DateFormats.FormatMarker {
    private final ContactsPicker picker;
    private final ContactsPicker.ContactsCallback listener;

    public ContactsPickerRequest(ContactsPicker picker, ContactsPicker.ContactsCallback listener) {
        this.picker = picker;
        this.listener = listener;
    }

    public ContactsPicker getPicker() {
        return this.picker;
    }

    public ContactsPicker.ContactsCallback getListener() {
        return this.listener;
    }

    /** Same as {@link #getListener()}. */
    public ContactsPicker.ContactsCallback getCallback() {
        return getListener();
    }
}
