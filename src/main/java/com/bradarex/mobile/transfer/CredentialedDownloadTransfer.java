/*
 * Replaces the parent's single session call with two steps: the session first builds a stream
 * object for the item URI, optionally with the current account's username, password and domain,
 * and a URL taken from it is then streamed into the output. It uses the unencrypted
 * FileDownloadTransfer constructor, and the parent's transfer method still supplies credentials
 * and the output stream.
 */
package com.bradarex.mobile.transfer;

import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.h.c_2.a_2;
import com.pelvaro.sharefile.api.i.i;
import com.bradarex.mobile.shared.credentials.Credentials;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.TempFileForDownloading;
import com.bradarex.mvvm.item.ItemViewModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;

public class CredentialedDownloadTransfer extends FileDownloadTransfer {

    private final boolean useCredentials;

    public CredentialedDownloadTransfer(ItemViewModel item, String itemId, a_2 progressCallback, boolean useCredentials, TempFileForDownloading tempFile) throws f_2 {
        super(item , itemId, progressCallback,tempFile);
        this.useCredentials =useCredentials ;
    }

    /**
     * Refreshed from the current account on each credentialed call and left unused otherwise.
     */
    private String username;
    private String password;
    private String subdomain;

    @Override
    public void streamContent(Credentials credentials, OutputStream o) throws m, URISyntaxException, UnsupportedEncodingException {
        i<InputStream> mutableStream = null;
        if (!useCredentials) {
            // itemId must parse as a URI here; a malformed one throws URISyntaxException, which
            // the parent's transfer catches and records as the last exception.
            URI selected_uri = new URI(itemId);
            mutableStream = client.getSession().q().a(selected_uri, name);
        } else {
            username = ViewModels.getAccountManager().getCurrentAccount().getValue().getUsername();
            password = ViewModels.getAccountManager().getCurrentAccount().getValue().getPassword();
            subdomain = ViewModels.getAccountManager().getCurrentAccount().getValue().getDomain();
            mutableStream = client.getSession().q().a(new URI(itemId), name,
                    username, password, subdomain);
        }
        mutableStream.b(itemId);
        String url = mutableStream.g(client.getSession().a().f());
        // Starts from the inherited offset and reports through the parent's callback; the stored
        // credentials, not the account fields above, supply the username and password here.
        com.pelvaro.sharefile.api.h.a_2 theStream = new com.pelvaro.sharefile.api.h.a_2(url , offset, o, client.getSession(), super.callback, new CookieManager(), credentials!=null? credentials.username : null, credentials!=null? credentials.password : null);
        theStream.a(cancelled);
    }

}
