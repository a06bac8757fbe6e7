// Stand-in for com.foxit.uiextensions.annots.circle.CircleModule (Foxit PDF SDK UI extensions, commercial and
// not served by any registry): the annotation module "Circle Module", whose tool ("Circle Tool") draws
// nothing in the stand-in.
package com.foxit.uiextensions.annots.circle;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class CircleModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Circle Tool");

    public CircleModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Circle Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
