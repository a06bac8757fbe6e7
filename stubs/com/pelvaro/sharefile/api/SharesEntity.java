// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on shares (create, send, request, get, download,
// thumbnail).
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFShare;
import com.pelvaro.sharefile.api.models.SFShareRequestParams;
import com.pelvaro.sharefile.api.models.SFShareSendParams;

import java.io.InputStream;
import java.net.URI;

public class SharesEntity extends Entity {
    SharesEntity(b_2 client) {
        super(client, "Shares");
    }

    /** POST a new share. */
    public i<SFShare> a(SFShare share, boolean notify) {
        return this.<SFShare>set(SFShare.class).h("POST").body(share).param("notify", notify);
    }

    /** POST a new share; direct asks for a share that needs no user information. */
    public i<SFShare> a(SFShare share, boolean notify, boolean direct) {
        return this.<SFShare>set(SFShare.class).h("POST").body(share).param("notify", notify).param("direct", direct);
    }

    /** POST Shares/Request: mails a request for files. */
    public i<SFShare> a(SFShareRequestParams params) {
        return this.<SFShare>set(SFShare.class).action("Request").h("POST").body(params);
    }

    /** POST Shares/Send: mails links to items. */
    public i<SFODataObject> a(SFShareSendParams params) {
        return this.<SFODataObject>set(SFODataObject.class).action("Send").h("POST").body(params);
    }

    /** GET the share. */
    public i<SFShare> a(URI url) {
        return on(url, null, SFShare.class);
    }

    /** GET the content of a shared item. */
    public i<InputStream> a(URI url, String name) {
        return this.<InputStream>on(url, "Download", InputStream.class).param("name", name);
    }

    /** GET the content of a shared item, signed in with user name and password. */
    public i<InputStream> a(URI url, String name, String user, String password, String subdomain) {
        c_2<InputStream> q = this.<InputStream>on(url, "Download", InputStream.class).param("name", name);
        q.a(user, password);
        if (!url.isAbsolute() && subdomain != null && client.a() != null) {
            q.server = com.pelvaro.sharefile.api.b.b_2.hostUrl(subdomain, client.a().d()) + "/sf/v3/";
        }
        return q;
    }

    /** GET the thumbnail of a shared item. */
    public i<InputStream> a(URI url, String etag, int size, boolean redirect) {
        k_2 q = new k_2(client);
        q.link(url).action("Thumbnail").param("size", size).param("redirect", redirect).param("etag", etag);
        return q;
    }
}
