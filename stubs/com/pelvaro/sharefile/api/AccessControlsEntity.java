// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on the people who may use an item.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.pelvaro.sharefile.api.models.SFODataFeed;

import java.net.URI;

public class AccessControlsEntity extends Entity {
    AccessControlsEntity(b_2 client) {
        super(client, "AccessControls");
    }

    /** GET the access controls of the item. */
    public i<SFODataFeed<SFAccessControl>> a(URI item) {
        return on(item, "AccessControls", feedOf(SFAccessControl.class));
    }

    /** POST an access control on the item. */
    public i<SFAccessControl> a(URI item, SFAccessControl accessControl, Boolean recursive, Boolean sendDefaultNotification) {
        return this.<SFAccessControl>on(item, "AccessControls", SFAccessControl.class).h("POST").body(accessControl)
                .param("recursive", recursive).param("sendDefaultNotification", sendDefaultNotification);
    }
}
