// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on items (get, children, search, create, update, delete,
// download, thumbnail, check-out).
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFNote;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFSearchResults;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

public class ItemsEntity extends Entity {
    ItemsEntity(b_2 client) {
        super(client, "Items");
    }

    /** GET the item. */
    public i<SFItem> a(URI url) {
        return on(url, null, SFItem.class);
    }

    /** GET the item at a path below the account root (Items/ByPath). */
    public i<SFItem> a(String path) {
        return this.<SFItem>set(SFItem.class).action("ByPath").param("path", path);
    }

    /** GET the item. */
    public i<SFItem> a(URI url, Boolean includeDeleted) {
        return this.<SFItem>on(url, null, SFItem.class).param("includeDeleted", includeDeleted);
    }

    /** DELETE the item. */
    public i<SFODataObject> a(URI url, boolean singleVersion, boolean forceSync) {
        return this.<SFODataObject>on(url, null, SFODataObject.class).h("DELETE")
                .param("singleversion", singleVersion).param("forceSync", forceSync);
    }

    /** PATCH the item with the given fields (rename, describe, move). */
    public i<SFItem> a(URI url, SFItem item, String batchId, Long batchSizeInBytes, Boolean forceSync,
                       Boolean scheduleAsync, Boolean resolveFolderNameConflict) {
        c_2<SFItem> q = this.<SFItem>on(url, null, SFItem.class).h("PATCH").body(item);
        if (batchId != null && batchId.length() > 0) {
            q.param("batchid", batchId).param("batchSizeInBytes", batchSizeInBytes);
        }
        return q.param("forceSync", forceSync).param("scheduleAsync", scheduleAsync)
                .param("resolveFolderNameConflict", resolveFolderNameConflict);
    }

    /** GET the thumbnail of the item. */
    public i<InputStream> a(URI url, int size, boolean redirect) {
        k_2 q = new k_2(client);
        q.link(url).action("Thumbnail").param("size", size).param("redirect", redirect);
        return q;
    }

    /** GET the children of the folder that have the given stream ids. */
    public i<SFODataFeed<SFItem>> a(URI url, ArrayList<String> streamIds) {
        StringBuilder filter = new StringBuilder();
        for (String id : streamIds) {
            if (filter.length() > 0) {
                filter.append(" or ");
            }
            filter.append("StreamID eq '").append(id.replace("'", "''")).append("'");
        }
        return this.<SFODataFeed<SFItem>>on(url, "Children", feedOf(SFItem.class)).param("$filter", filter.toString());
    }

    /** GET Items/Search. */
    public i<SFSearchResults> b(String query) {
        return this.<SFSearchResults>set(SFSearchResults.class).action("Search").param("query", query);
    }

    /** GET the children of the folder. */
    public i<SFODataFeed<SFItem>> b(URI url, Boolean includeDeleted) {
        return this.<SFODataFeed<SFItem>>on(url, "Children", feedOf(SFItem.class)).param("includeDeleted", includeDeleted);
    }

    /** GET the content of the file; g(server) gives the download URL. */
    public i<InputStream> c(URI url, Boolean redirect) {
        return this.<InputStream>on(url, "Download", InputStream.class).param("redirect", redirect);
    }

    /** Check-out of a file on a connector that locks by item. */
    public i<SFItem> b(URI url) {
        return this.<SFItem>on(url, "CheckOut", SFItem.class).h("POST");
    }

    /** Renews the check-out of a file on a connector that locks by item. */
    public i<SFItem> a(URI url, String lockToken) {
        return this.<SFItem>on(url, "CheckOut", SFItem.class).h("POST").param("lockToken", lockToken);
    }

    /** Ends the check-out of a file on a connector that locks by item. */
    public i<SFItem> c(URI url) {
        return this.<SFItem>on(url, "DiscardCheckOut", SFItem.class).h("POST");
    }

    /** POST a new folder into the parent. */
    public i<SFFolder> a(URI parent, SFFolder folder, Boolean overwrite, Boolean passthrough) {
        return this.<SFFolder>on(parent, "Folder", SFFolder.class).h("POST").body(folder)
                .param("overwrite", overwrite).param("passthrough", passthrough);
    }

    /** POST a new note into the parent. */
    public i<SFNote> a(URI parent, SFNote note) {
        return this.<SFNote>on(parent, "Note", SFNote.class).h("POST").body(note);
    }

    /** POST a new symbolic link (connector) into the parent. */
    public i<SFSymbolicLink> a(URI parent, SFSymbolicLink link, Boolean overwrite) {
        return this.<SFSymbolicLink>on(parent, "SymbolicLink", SFSymbolicLink.class).h("POST").body(link)
                .param("overwrite", overwrite);
    }

    /** POST a copy of the item into the target folder (Items(id)/Copy). */
    public i<SFItem> a(URI url, String targetId, Boolean overwrite) {
        return this.<SFItem>on(url, "Copy", SFItem.class).h("POST").param("targetid", targetId)
                .param("overwrite", overwrite);
    }
}
