// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the request was refused (HTTP 403).
package com.pelvaro.sharefile.api.f;

public class j extends n {
    public j(String message) {
        super(403, message);
    }
}
