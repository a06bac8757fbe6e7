// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the server answered with something that is not a valid OData answer.
package com.pelvaro.sharefile.api.f;

public class f_2 extends m {
    public f_2(String message, Throwable cause) {
        super(message, cause);
    }
}
