// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the request a token renewal answers.
package com.pelvaro.sharefile.api.interfaces;

public interface AuthRequest {
}
