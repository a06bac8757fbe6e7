// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on favourites.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFFavorite;
import com.pelvaro.sharefile.api.models.SFFavoriteFolder;
import com.pelvaro.sharefile.api.models.SFODataObject;

import java.net.URI;

public class FavoriteFoldersEntity extends Entity {
    FavoriteFoldersEntity(b_2 client) {
        super(client, "FavoriteFolders");
    }

    /** POST the favourite to the favourites collection of the user at url. */
    public i<SFFavoriteFolder> a(URI url, SFFavorite favorite) {
        return this.<SFFavoriteFolder>on(url, "FavoriteFolders", SFFavoriteFolder.class).h("POST").body(favorite);
    }

    /** DELETE the favourite. */
    public i<SFODataObject> a(URI favoriteUrl) {
        return this.<SFODataObject>on(favoriteUrl, null, SFODataObject.class).h("DELETE");
    }
}
