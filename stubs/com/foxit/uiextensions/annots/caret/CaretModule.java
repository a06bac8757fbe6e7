// Stand-in for com.foxit.uiextensions.annots.caret.CaretModule (Foxit PDF SDK UI extensions, commercial and
// not served by any registry): the annotation module "Caret Module", whose tools ("InsetText Tool", "Replace
// Tool") draw nothing in the stand-in.
package com.foxit.uiextensions.annots.caret;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class CaretModule extends Module {
    private final ToolHandler isToolHandler = new ToolHandler("InsetText Tool");
    private final ToolHandler rpToolHandler = new ToolHandler("Replace Tool");

    public CaretModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Caret Module", uiExtensionsManager);
    }

    public ToolHandler getISToolHandler() {
        return isToolHandler;
    }

    public ToolHandler getRPToolHandler() {
        return rpToolHandler;
    }
}
