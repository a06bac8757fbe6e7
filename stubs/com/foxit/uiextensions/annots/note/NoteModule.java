// Stand-in for com.foxit.uiextensions.annots.note.NoteModule (Foxit PDF SDK UI extensions, commercial and not
// served by any registry): the annotation module "Note Module", whose tool ("Note Tool") draws nothing in the
// stand-in.
package com.foxit.uiextensions.annots.note;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class NoteModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("Note Tool");

    public NoteModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Note Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
