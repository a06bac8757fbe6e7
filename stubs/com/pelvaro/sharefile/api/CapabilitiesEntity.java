// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on the capabilities of a provider.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFODataFeed;

import java.net.URISyntaxException;

public class CapabilitiesEntity extends Entity {
    CapabilitiesEntity(b_2 client) {
        super(client, "Capabilities");
    }

    /** GET the capabilities; e(URI) picks the provider. */
    public i<SFODataFeed<SFCapability>> a() throws URISyntaxException {
        if (client.baseUrl() == null) {
            throw new URISyntaxException("", "The client has no API address");
        }
        return set(feedOf(SFCapability.class));
    }
}
