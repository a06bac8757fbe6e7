// Stand-in for com.foxit.uiextensions.modules.SearchView (Foxit PDF SDK UI extensions, commercial and not
// served by any registry): the search bar of SearchModule; the plain page view has no text search, so showing
// it does nothing.
package com.foxit.uiextensions.modules;

public class SearchView {

    public void show() {
    }
}
