// Stand-in for com.foxit.uiextensions.annots.textmarkup.strikeout.StrikeoutModule (Foxit PDF SDK UI
// extensions, commercial and not served by any registry): the annotation module "Strikeout Module", whose
// tool ("Strikeout Tool") draws nothing in the stand-in.
package com.foxit.uiextensions.annots.textmarkup.strikeout;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class StrikeoutModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Strikeout Tool");

    public StrikeoutModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Strikeout Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
