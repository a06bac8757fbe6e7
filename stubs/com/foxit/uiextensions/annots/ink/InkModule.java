// Stand-in for com.foxit.uiextensions.annots.ink.InkModule (Foxit PDF SDK UI extensions, commercial and not
// served by any registry): the annotation module "Ink Module", whose tool ("Ink Tool") draws nothing in the
// stand-in.
package com.foxit.uiextensions.annots.ink;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class InkModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Ink Tool");

    public InkModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Ink Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
