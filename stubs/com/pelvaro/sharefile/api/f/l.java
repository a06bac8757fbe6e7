// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: an upload failed (bad upload spec or chunk refused).
package com.pelvaro.sharefile.api.f;

public class l extends m {
    public l(String message, Throwable cause) {
        super(message, cause);
    }
}
