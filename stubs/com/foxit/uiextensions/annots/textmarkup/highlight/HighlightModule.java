// Stand-in for com.foxit.uiextensions.annots.textmarkup.highlight.HighlightModule (Foxit PDF SDK UI
// extensions, commercial and not served by any registry): the annotation module "Highlight Module", whose
// tool ("Highlight Tool") draws nothing in the stand-in.
package com.foxit.uiextensions.annots.textmarkup.highlight;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class HighlightModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Highlight Tool");

    public HighlightModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Highlight Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
