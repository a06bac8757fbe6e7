// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: told when an OAuth session renews its token or fails to.
package com.pelvaro.sharefile.api.interfaces;

import com.pelvaro.sharefile.api.authentication.AuthToken;
import com.pelvaro.sharefile.api.exceptions.RequestException;

public interface TokenRenewListener {
    void onTokenRenewed(AuthRequest request, AuthToken token);

    void onTokenRenewFailed(AuthRequest request, RequestException error);
}
