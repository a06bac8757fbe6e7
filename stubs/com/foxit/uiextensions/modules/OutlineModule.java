// Stand-in for com.foxit.uiextensions.modules.OutlineModule (Foxit PDF SDK UI extensions, commercial and not
// served by any registry): the "Outline Module". The plain page view reads no outline, so showing it does
// nothing.
package com.foxit.uiextensions.modules;

import android.content.Context;
import android.view.ViewGroup;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.UIExtensionsManager;

public class OutlineModule extends Module {

    public OutlineModule(Context context, ViewGroup parent, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Outline Module", uiExtensionsManager);
    }

    public void show() {
    }
}
