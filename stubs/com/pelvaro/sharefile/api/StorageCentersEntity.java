// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on the storage centers of a zone.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFStorageCenter;

import java.net.URI;

public class StorageCentersEntity extends Entity {
    StorageCentersEntity(b_2 client) {
        super(client, "StorageCenters");
    }

    /** GET the storage centers of the zone. */
    public i<SFODataFeed<SFStorageCenter>> a(URI zone) {
        return on(zone, "StorageCenters", feedOf(SFStorageCenter.class));
    }
}
