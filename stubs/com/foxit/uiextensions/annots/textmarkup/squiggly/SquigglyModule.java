// Stand-in for com.foxit.uiextensions.annots.textmarkup.squiggly.SquigglyModule (Foxit PDF SDK UI extensions,
// commercial and not served by any registry): the annotation module "Squiggly Module", whose tool ("Squiggly
// Tool") draws nothing in the stand-in.
package com.foxit.uiextensions.annots.textmarkup.squiggly;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class SquigglyModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Squiggly Tool");

    public SquigglyModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Squiggly Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
