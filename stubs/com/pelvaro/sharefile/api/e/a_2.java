// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the HTTP verbs of a request.
package com.pelvaro.sharefile.api.e;

public enum a_2 {
    GET, POST, PATCH, PUT, DELETE
}
