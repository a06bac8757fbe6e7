// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID SDK, not served by Maven
// Central). The registration token is generated locally, once per process; no server is contacted.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
