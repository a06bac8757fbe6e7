// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the SDK was used in a state it does not allow. The app catches it as the
// SDK's f_2 around the session calls, so it is one kind of f_2.
package com.pelvaro.sharefile.api.exceptions;

import com.pelvaro.sharefile.api.f.f_2;

public class InvalidStateException extends f_2 {
    public InvalidStateException(String message) {
        super(message, null);
    }
}
