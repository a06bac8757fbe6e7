// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on the API session.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFSession;

public class SessionsEntity extends Entity {
    SessionsEntity(b_2 client) {
        super(client, "Sessions");
    }

    /** GET the current session (a check that the token works). */
    public i<SFSession> a() {
        return set(SFSession.class);
    }

    /** GET Sessions/Login: signs in with the token and answers the session. */
    public i<SFSession> b() {
        return this.<SFSession>set(SFSession.class).action("Login");
    }

    /** GET Sessions/Logout: ends the session of the token on the server. */
    public i<SFSession> c() {
        return this.<SFSession>set(SFSession.class).action("Logout");
    }
}
