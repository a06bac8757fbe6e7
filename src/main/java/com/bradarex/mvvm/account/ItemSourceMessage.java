/*
 * Event carrying a ShareSource; ItemSourceRequest has the same shape, told apart only by type.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.share.ShareSource;

public class ItemSourceMessage implements DateFormats.FormatMarker {

    public final ShareSource source;

    public ItemSourceMessage(ShareSource source) {
        this.source = source;
    }
}
