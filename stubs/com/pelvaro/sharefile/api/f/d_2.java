// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the server could not be reached.
package com.pelvaro.sharefile.api.f;

import java.io.IOException;
import java.net.ConnectException;

public class d_2 extends m {
    public d_2(ConnectException cause) {
        super(cause);
    }

    public d_2(String url, IOException cause) {
        super(url + ": " + cause, cause);
    }
}
