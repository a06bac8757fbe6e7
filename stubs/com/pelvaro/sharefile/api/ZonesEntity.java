// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on zones.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.e.c_2;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFZone;
import com.pelvaro.sharefile.api.models.SFZoneService;

public class ZonesEntity extends Entity {
    ZonesEntity(b_2 client) {
        super(client, "Zones");
    }

    /** GET the zones offering the services. */
    public i<SFODataFeed<SFZone>> a(c_2<SFZoneService> services, boolean includeDisabled) {
        return this.<SFODataFeed<SFZone>>set(feedOf(SFZone.class)).param("services", services == null ? null : services.a())
                .param("includeDisabled", includeDisabled);
    }
}
