/*
 * Immutable event pairing an ItemViewModel target with one boolean flag, both set at construction.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.item.ItemViewModel;

public class TargetMessage implements DateFormats.FormatMarker {
    public final ItemViewModel target;
    public final boolean flag;

    public TargetMessage(ItemViewModel target, boolean flag) {
        this.target = target;
        this.flag = flag;
    }
}
