// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: readable twin of f.b_2 (error message for the user).
package com.pelvaro.sharefile.api.exceptions;

public class ErrorMessages {
    public static String getMessage(Throwable error, String defaultMessage) {
        return com.pelvaro.sharefile.api.f.b_2.a(error, defaultMessage);
    }
}
