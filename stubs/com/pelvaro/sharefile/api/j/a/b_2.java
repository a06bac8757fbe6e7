// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: registers this device for a user.
package com.pelvaro.sharefile.api.j.a;

import com.pelvaro.sharefile.api.c_2;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFDeviceUser;

import java.net.URI;

public class b_2 {
    private final com.pelvaro.sharefile.api.b_2 client;

    public b_2(com.pelvaro.sharefile.api.b_2 client) {
        this.client = client;
    }

    /** POST the device of the user to the user (principal) URL; answers the stored device user. */
    public i<SFDeviceUser> a(URI principal, SFDeviceUser deviceUser) {
        return new c_2<SFDeviceUser>(client, SFDeviceUser.class).link(principal).action("Devices").h("POST")
                .body(deviceUser);
    }
}
