// Stand-in for com.foxit.uiextensions.annots.ink.EraserModule (Foxit PDF SDK UI extensions, commercial and
// not served by any registry): the annotation module "Eraser Module", whose tool ("Eraser Tool") draws
// nothing in the stand-in.
package com.foxit.uiextensions.annots.ink;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class EraserModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Eraser Tool");

    public EraserModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Eraser Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
