// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: an OData request being built ($expand, $select, $top, $skip,
// $orderby, $filter, target URL, credentials) and run with k().
package com.pelvaro.sharefile.api.i;

import com.pelvaro.sharefile.api.c.a_2;
import com.pelvaro.sharefile.api.f.m;

import java.io.UnsupportedEncodingException;
import java.net.URI;

public interface i<T> {
    /** Adds to $expand. */
    i<T> i(String expand);

    /** Adds to $select. */
    i<T> j(String select);

    /** $top. */
    i<T> a(int top);

    /** $skip. */
    i<T> b(int skip);

    /** $orderby. */
    i<T> a(String field, a_2.a_3 direction);

    /** Any query-string parameter, for example "$filter". */
    i<T> a(String name, Object value);

    /** User name and password for a server that asks for them (connectors). */
    i<T> a(String user, String password);

    /** Restricts a listing to one item type. */
    i<T> a(com.pelvaro.sharefile.api.e.d_2 type);

    /** Whether redirects are followed. */
    i<T> a(boolean followRedirects);

    /** Sends the request to the server the URI belongs to. */
    i<T> b(URI server);

    /** Same as b(URI), for a URI that must be absolute. */
    i<T> e(URI server) throws java.net.URISyntaxException;

    /** Sets the target URL from text. */
    i<T> b(String url);

    /** The target URL, without query string. */
    URI c();

    /** True when an authorisation failure can be cured by the session itself (token renewal). */
    boolean g();

    /** The full request URL; server is the API base URL used when the target is not absolute. */
    String g(String server) throws UnsupportedEncodingException;

    /** The raw JSON of the last answer. */
    String i();

    /** Runs the request. */
    T k() throws m;
}
