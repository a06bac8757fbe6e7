/*
 * Event carrying a CheckoutContract folder and an allowCreate flag, both fixed at construction.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.checkout.CheckoutContract;

public class FolderSelectionMessage implements DateFormats.FormatMarker {
    private final CheckoutContract folder;
    /**
     * Only stored and returned by isAllowCreate; what it permits is up to whoever handles the
     * message.
     */
    private final boolean allowCreate;

    public FolderSelectionMessage(CheckoutContract folder, boolean allowCreate) {
        this.folder = folder;
        this.allowCreate = allowCreate;
    }

    public CheckoutContract getFolder() {
        return folder;
    }

    public boolean isAllowCreate() {
        return allowCreate;
    }
}
