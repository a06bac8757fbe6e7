// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on the metadata of an item.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFMetadataTag;
import com.pelvaro.sharefile.api.models.SFODataFeed;

import java.net.URI;
import java.util.ArrayList;

public class MetadataEntity extends Entity {
    MetadataEntity(b_2 client) {
        super(client, "Metadata");
    }

    /** GET the metadata of the item. */
    public i<SFODataFeed<SFMetadata>> a(URI item) {
        return on(item, "Metadata", feedOf(SFMetadata.class));
    }

    /** POST metadata values to the item. */
    public i<SFODataFeed<SFMetadata>> a(URI item, ArrayList<SFMetadata> metadata) {
        return this.<SFODataFeed<SFMetadata>>on(item, "Metadata", feedOf(SFMetadata.class)).h("POST").body(metadata);
    }

    /** GET the metadata of the item with the given name. */
    public i<SFODataFeed<SFMetadata>> a(URI item, String name) {
        return this.<SFODataFeed<SFMetadata>>on(item, "Metadata", feedOf(SFMetadata.class)).param("name", name);
    }

    /** GET the metadata tags (field definitions) of the item with the given name. */
    public i<SFODataFeed<SFMetadataTag>> b(URI item, String name) {
        return this.<SFODataFeed<SFMetadataTag>>on(item, "MetadataTags", feedOf(SFMetadataTag.class)).param("name", name);
    }
}
