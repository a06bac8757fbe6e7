/*
 * Connects the sharefile API's credential callbacks to the shared credential store from
 * DataManager. One callback saves and at once commits a user name and password for a URL, one
 * deletes what is stored for a URL's host, and one rebuilds an h_2 from stored values so the
 * session can reauthenticate. All three take the user id from settings.f().
 */
package com.bradarex.mobile.credentials;

import com.pelvaro.sharefile.api.h_2;
import com.pelvaro.sharefile.api.i.d_2;
import com.pelvaro.sharefile.api.i.j;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.shared.session.SessionInfo;

import java.net.URI;
import java.net.URISyntaxException;

public class BasicReAuthHandler implements j {
    public BasicReAuthHandler() {
    }

    @Override
    public void a(h_2 credentials, String uri, d_2 settings) {
        Log2.debug("BasicReAuthHandler", "storeCrendetials!!!!!");

        // credentials.a() and credentials.b() become the stored user and password, and the id
        // returned by the save goes straight to commitPending, so saving and committing happen as
        // one step here.
        final int id = DataManager.getSharedConfig().saveCredentials(uri, credentials.a(), credentials.b(), settings.f());
        DataManager.getSharedConfig().commitPending(id);
    }

    @Override
    public void b(String sfUserId, d_2 settings) {
        try {
            // The string is parsed as a URI and only its host is used. On a syntax error nothing
            // is removed and the exception is only logged.
            URI url = new URI(sfUserId);
            DataManager.getSharedConfig().removeCredentials(settings.f(), url.getHost());
        }
        catch(URISyntaxException e) {
            Log2.errorWithThrowable("BasicReAuthHandler", e);
        }
    }

    @Override
    public h_2 a(String sfUserId, d_2 settings) {
        Log2.verbose("BasicReAuthHandler", "reauth using stored credentials");
        // The string is passed as the URL argument of getCredentials, with settings.f() as the
        // user id. A null lookup result gives a null return.
        SessionInfo info = DataManager.getSharedConfig().getCredentials(sfUserId, settings.f());

        return info == null ? null : new h_2(info.user, info.label);
    }

    public boolean hasCredentials(final String apiUrl, final String email) {
        // Any non-null lookup counts as stored, and the second argument is passed as the user id.
        return (DataManager.getSharedConfig().getCredentials(apiUrl, email) == null ? false : true);
    }

    /** Removes the credentials stored for the host of the url, as b does. */
    public void clearCredentialsForHost(String url, d_2 settings) {
        b(url, settings);
    }

    /** A link passes when credentials are stored for it and the user. */
    public boolean accepts(final String url, final String sfUserId) {
        return hasCredentials(url, sfUserId);
    }
}
