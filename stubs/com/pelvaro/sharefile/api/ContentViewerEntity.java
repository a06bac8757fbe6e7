// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests for content-viewer (web editor) links.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFContentViewerLinkRequest;
import com.pelvaro.sharefile.api.models.SFItemProtocolLink;

public class ContentViewerEntity extends Entity {
    ContentViewerEntity(b_2 client) {
        super(client, "ContentViewer");
    }

    /** POST ContentViewer/Link: the web link for the action on the item. */
    public i<SFItemProtocolLink> a(SFContentViewerLinkRequest request) {
        return this.<SFItemProtocolLink>set(SFItemProtocolLink.class).action("Link").h("POST").body(request);
    }
}
