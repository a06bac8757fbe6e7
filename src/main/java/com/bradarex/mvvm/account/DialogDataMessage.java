/*
 * Event carrying a FolderView; its field is package-private and not final.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse2.FolderView;

public class DialogDataMessage implements DateFormats.FormatMarker {
    public DialogDataMessage(FolderView data) {
        this.data = data;
    }

    public FolderView getData() {
        return data;
    }

    FolderView data;
}
