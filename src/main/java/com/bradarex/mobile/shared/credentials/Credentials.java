package com.bradarex.mobile.shared.credentials;

/**
 * A user name and password stored for a connector item.
 */
public class Credentials {
    public String username;
    public String password;
}
