// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the SDK was used in a state it does not allow.
package com.pelvaro.sharefile.api.exceptions;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
