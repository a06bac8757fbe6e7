// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the callback of an OAuth token request.
package com.pelvaro.sharefile.api.i;

import com.pelvaro.sharefile.api.f.m;

public interface b_2 {
    void a(com.pelvaro.sharefile.api.b.b_2 token);

    void a(m error);
}
