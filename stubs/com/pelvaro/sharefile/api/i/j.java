// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the credential store the app plugs in for servers that ask for
// user name and password (connectors): store, clear and look up by URL.
package com.pelvaro.sharefile.api.i;

import com.pelvaro.sharefile.api.h_2;
import com.pelvaro.sharefile.api.interfaces.SdkConfig;

public interface j extends SdkConfig {
    void a(h_2 credentials, String url, d_2 client);

    void b(String url, d_2 client);

    h_2 a(String url, d_2 client);
}
