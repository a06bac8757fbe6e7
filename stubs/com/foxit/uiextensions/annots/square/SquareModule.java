// Stand-in for com.foxit.uiextensions.annots.square.SquareModule (Foxit PDF SDK UI extensions, commercial and
// not served by any registry): the annotation module "Rectangle Module", whose tool ("Square Tool") draws
// nothing in the stand-in.
package com.foxit.uiextensions.annots.square;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class SquareModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Square Tool");

    public SquareModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Rectangle Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
