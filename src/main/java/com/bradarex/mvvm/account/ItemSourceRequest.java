/*
 * Event carrying a ShareSource; ItemSourceMessage has the same shape, told apart only by type.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.share.ShareSource;

public class ItemSourceRequest implements DateFormats.FormatMarker {

    public ItemSourceRequest(ShareSource source) {
        this.source = source;
    }

    public final ShareSource source;
}
