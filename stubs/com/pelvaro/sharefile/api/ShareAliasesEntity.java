// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on share aliases and share access rights.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.e.b_2;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFShareAccessRight;
import com.pelvaro.sharefile.api.models.SFShareActionType;
import com.pelvaro.sharefile.api.models.SFShareAlias;

import java.net.URI;

public class ShareAliasesEntity extends Entity {
    ShareAliasesEntity(com.pelvaro.sharefile.api.b_2 client) {
        super(client, "ShareAliases");
    }

    /** GET the share alias. */
    public i<SFShareAlias> b(URI alias) {
        return on(alias, null, SFShareAlias.class);
    }

    /** GET the access rights a share made by this action may carry. */
    public i<SFODataFeed<SFShareAccessRight>> a(b_2<SFShareActionType> action) {
        return new c_2<SFODataFeed<SFShareAccessRight>>(client, feedOf(SFShareAccessRight.class)).a("ShareAccessRights")
                .param("action", action == null ? null : action.a());
    }
}
