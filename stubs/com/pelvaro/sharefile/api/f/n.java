// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the server answered with an HTTP error status.
package com.pelvaro.sharefile.api.f;

public class n extends m {
    private final int status;

    public n(int status, String message) {
        super(message);
        this.status = status;
    }

    /** The HTTP status code. */
    public int a() {
        return status;
    }
}
