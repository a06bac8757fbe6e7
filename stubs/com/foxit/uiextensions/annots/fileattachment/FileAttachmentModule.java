// Stand-in for com.foxit.uiextensions.annots.fileattachment.FileAttachmentModule (Foxit PDF SDK UI
// extensions, commercial and not served by any registry): the annotation module "FileAttachment Module",
// whose tool ("FileAttachment Tool") draws nothing in the stand-in.
package com.foxit.uiextensions.annots.fileattachment;

import android.content.Context;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;

public class FileAttachmentModule extends Module {
    private final ToolHandler toolHandler = new ToolHandler("FileAttachment Tool");

    public FileAttachmentModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("FileAttachment Module", uiExtensionsManager);
    }

    public ToolHandler getToolHandler() {
        return toolHandler;
    }
}
