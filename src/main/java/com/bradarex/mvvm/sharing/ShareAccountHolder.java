/*
 * Holds one ItemGroup account, fixed at construction because the field is final, and getAccount
 * returns that same object.
 */
package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.group.ItemGroup;

public class ShareAccountHolder implements DateFormats.FormatMarker {
    private final ItemGroup account;

    public ShareAccountHolder(ItemGroup account) {
        this.account = account;
    }

    public ItemGroup getAccount() {
        return account;
    }
}
