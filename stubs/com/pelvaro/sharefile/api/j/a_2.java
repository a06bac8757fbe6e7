// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the API client of a signed-in account (token given).
package com.pelvaro.sharefile.api.j;

import com.pelvaro.sharefile.api.ContentViewerEntity;
import com.pelvaro.sharefile.api.MetadataEntity;
import com.pelvaro.sharefile.api.ShareAliasesEntity;

public class a_2 extends com.pelvaro.sharefile.api.b_2 {
    public a_2(com.pelvaro.sharefile.api.b.b_2 token) {
        super(token);
    }

    public ContentViewerEntity u() {
        return contentViewerEntity();
    }

    public MetadataEntity v() {
        return metadataEntity();
    }

    public ShareAliasesEntity w() {
        return shareAliasesEntity();
    }
}
