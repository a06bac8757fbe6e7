// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on users.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFUser;

public class UsersEntity extends Entity {
    UsersEntity(b_2 client) {
        super(client, "Users");
    }

    /** GET the user. */
    public i<SFUser> a(String id) {
        return this.<SFUser>set(SFUser.class).d(id);
    }

    /** POST a new (client) user; ifNecessary answers the existing user with that e-mail instead. */
    public i<SFUser> a(SFUser user, boolean pushCreatorDefaultSettings, boolean addshared, boolean notify,
                       boolean ifNecessary) {
        return this.<SFUser>set(SFUser.class).h("POST").body(user)
                .param("pushCreatorDefaultSettings", pushCreatorDefaultSettings).param("addshared", addshared)
                .param("notify", notify).param("ifNecessary", ifNecessary);
    }
}
