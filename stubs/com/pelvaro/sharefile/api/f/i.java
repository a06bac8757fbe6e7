// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requested item was not found.
package com.pelvaro.sharefile.api.f;

public class i extends n {
    public i(String message) {
        super(404, message);
    }
}
