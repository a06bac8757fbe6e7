// Stand-in for com.foxit.uiextensions.annots.textmarkup.underline.UnderlineModule (Foxit PDF SDK UI
// extensions, commercial and not served by any registry): the annotation module "Underline Module", whose
// tool ("Underline Tool") draws nothing in the stand-in.
package com.foxit.uiextensions.annots.textmarkup.underline;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class UnderlineModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Underline Tool");

    public UnderlineModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Underline Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
