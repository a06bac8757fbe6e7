/*
 * Immutable event carrying one AccountModel in a public final field.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

public class ItemMessage implements DateFormats.FormatMarker {
    public final AccountModel item;

    public ItemMessage(AccountModel item) {
        this.item = item;
    }
}
