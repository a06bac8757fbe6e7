// Stand-in for com.foxit.uiextensions.modules.thumbnail.ThumbnailModule (Foxit PDF SDK UI extensions,
// commercial and not served by any registry): the "Thumbnail Module". The plain page view has no page
// thumbnails, so showing them does nothing.
package com.foxit.uiextensions.modules.thumbnail;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.UIExtensionsManager;

public class ThumbnailModule extends Module {

    public ThumbnailModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Thumbnail Module", uiExtensionsManager);
    }

    public void show() {
    }
}
