// Stand-in for com.foxit.uiextensions.annots.line.LineModule (Foxit PDF SDK UI extensions, commercial and not
// served by any registry): the annotation module "Line Module", whose tools ("Line Tool", "Arrow Tool") draw
// nothing in the stand-in.
package com.foxit.uiextensions.annots.line;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class LineModule extends Module {
    private final ToolHandler lineToolHandler = new ToolHandler("Line Tool");
    private final ToolHandler arrowToolHandler = new ToolHandler("Arrow Tool");

    public LineModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Line Module", uiExtensionsManager);
    }

    public ToolHandler getLineToolHandler() {
        return lineToolHandler;
    }

    public ToolHandler getArrowToolHandler() {
        return arrowToolHandler;
    }
}
