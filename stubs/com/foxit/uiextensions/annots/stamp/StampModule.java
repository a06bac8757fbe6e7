// Stand-in for com.foxit.uiextensions.annots.stamp.StampModule (Foxit PDF SDK UI extensions, commercial and
// not served by any registry): the annotation module "Stamp Module", whose tool ("Stamp Tool") draws nothing
// in the stand-in.
package com.foxit.uiextensions.annots.stamp;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class StampModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Stamp Tool");

    public StampModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Stamp Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
