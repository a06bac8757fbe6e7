// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a request whose answer is a byte stream (thumbnail, download).
package com.pelvaro.sharefile.api;

import java.io.InputStream;

public class k_2 extends c_2<InputStream> {
    k_2(b_2 client) {
        super(client, InputStream.class);
    }
}
