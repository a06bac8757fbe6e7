// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the client of the device service, which answers without a
// user token (remote wipe).
package com.pelvaro.sharefile.api.j;

import com.pelvaro.sharefile.api.DevicesEntity;

import java.net.URI;

public class b_2 extends com.pelvaro.sharefile.api.b_2 {

    /** subdomain and domain of the service, for example "g" and ".example.com". */
    public b_2(String subdomain, String domain) {
        super(new com.pelvaro.sharefile.api.b.b_2(null, null, null, domain, domain, subdomain, 0L));
    }

    public DevicesEntity t() {
        return devicesEntity();
    }

    /** The URL of the device with the given id. */
    public URI b(String deviceId) {
        return URI.create(a().f() + "Devices(" + deviceId + ")");
    }
}
