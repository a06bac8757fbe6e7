// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the base (checked) exception of every API call.
package com.pelvaro.sharefile.api.f;

public class m extends Exception {
    public m(String message) {
        super(message);
    }

    public m(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public m(String message, Throwable cause) {
        super(message, cause);
    }
}
