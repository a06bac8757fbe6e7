// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a user name and password pair.
package com.pelvaro.sharefile.api;

public class h_2 {
    private final String user;
    private final String password;

    public h_2(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String a() {
        return user;
    }

    public String b() {
        return password;
    }
}
