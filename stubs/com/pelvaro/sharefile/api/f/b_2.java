// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the helper that turns an API error into a message for the user.
package com.pelvaro.sharefile.api.f;

public class b_2 {
    /** The server's or the exception's message, or the given default when there is none. */
    public static String a(Throwable error, String defaultMessage) {
        if (error != null && error.getMessage() != null && error.getMessage().trim().length() > 0) {
            return error.getMessage();
        }
        return defaultMessage;
    }
}
