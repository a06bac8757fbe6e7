// Stand-in for com.foxit.uiextensions.modules.SearchModule (Foxit PDF SDK UI extensions, commercial and not
// served by any registry): the "Search Module". The plain page view has no text search, so its search view
// shows nothing.
package com.foxit.uiextensions.modules;

import android.content.Context;
import android.view.ViewGroup;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.UIExtensionsManager;

public class SearchModule extends Module {
    private final SearchView searchView = new SearchView();

    public SearchModule(Context context, ViewGroup parent, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Search Module", uiExtensionsManager);
    }

    public SearchView getSearchView() {
        return searchView;
    }
}
