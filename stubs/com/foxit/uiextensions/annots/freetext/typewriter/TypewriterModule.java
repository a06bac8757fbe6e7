// Stand-in for com.foxit.uiextensions.annots.freetext.typewriter.TypewriterModule (Foxit PDF SDK UI
// extensions, commercial and not served by any registry): the annotation module "Typewriter Module", whose
// tool ("Typewriter Tool") draws nothing in the stand-in.
package com.foxit.uiextensions.annots.freetext.typewriter;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class TypewriterModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Typewriter Tool");

    public TypewriterModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Typewriter Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
