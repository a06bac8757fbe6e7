// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: an OData request (entity, id, action, verb, parameters, body)
// that the client b_2 runs over HTTP and answers with the parsed result.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.c.a_2;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.i.i;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class c_2<T> implements i<T> {
    final b_2 client;
    final Type resultType;
    String entity;
    String id;
    String action;
    String verb = "GET";
    URI link;
    String server;
    Object body;
    String user;
    String password;
    boolean followRedirects = true;
    String response;
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public c_2(b_2 client) {
        this(client, null);
    }

    /** resultType null: the answer is read by its "odata.type". */
    public c_2(b_2 client, Type resultType) {
        this.client = client;
        this.resultType = resultType;
    }

    /** The entity set, for example "Items". */
    public c_2<T> a(String entity) {
        this.entity = entity;
        return this;
    }

    /** The id of the entity, giving "Items(id)". */
    public c_2<T> d(String id) {
        this.id = id;
        return this;
    }

    /** The HTTP verb. */
    public c_2<T> h(String verb) {
        this.verb = verb;
        return this;
    }

    public c_2<T> link(URI link) {
        this.link = link;
        return this;
    }

    public c_2<T> action(String action) {
        this.action = action;
        return this;
    }

    public c_2<T> body(Object body) {
        this.body = body;
        return this;
    }

    public c_2<T> param(String name, Object value) {
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
        return this;
    }

    @Override
    public i<T> i(String expand) {
        return append("$expand", expand);
    }

    @Override
    public i<T> j(String select) {
        return append("$select", select);
    }

    private i<T> append(String name, String value) {
        if (value != null && value.length() > 0) {
            String old = params.get(name);
            params.put(name, old == null ? value : old + "," + value);
        }
        return this;
    }

    @Override
    public i<T> a(int top) {
        return param("$top", top);
    }

    @Override
    public i<T> b(int skip) {
        return param("$skip", skip);
    }

    @Override
    public i<T> a(String field, a_2.a_3 direction) {
        return append("$orderby", field + (direction == a_2.a_3.DESC ? " desc" : " asc"));
    }

    @Override
    public i<T> a(String name, Object value) {
        return param(name, value);
    }

    @Override
    public i<T> a(String user, String password) {
        this.user = user;
        this.password = password;
        return this;
    }

    @Override
    public i<T> a(com.pelvaro.sharefile.api.e.d_2 type) {
        return param("$filter", "isof('" + com.pelvaro.sharefile.api.models.SFEntityTypeMap.PREFIX + type.name() + "')");
    }

    @Override
    public i<T> a(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    @Override
    public i<T> b(URI server) {
        this.server = com.pelvaro.sharefile.api.l.c_2.serverOf(server);
        return this;
    }

    @Override
    public i<T> e(URI server) throws java.net.URISyntaxException {
        if (!server.isAbsolute()) {
            throw new java.net.URISyntaxException(server.toString(), "not an absolute URI");
        }
        return b(server);
    }

    @Override
    public i<T> b(String url) {
        this.link = URI.create(url);
        return this;
    }

    @Override
    public URI c() {
        try {
            String url = path(client.baseUrl());
            return url == null ? null : new URI(url);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean g() {
        return client.canRenewToken();
    }

    @Override
    public String g(String server) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(path(server));
        char sep = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> p : params.entrySet()) {
            url.append(sep).append(URLEncoder.encode(p.getKey(), "UTF-8").replace("%24", "$"))
                    .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8").replace("+", "%20"));
            sep = '&';
        }
        return url.toString();
    }

    /** The URL without the query parameters of this request. */
    String path(String defaultServer) {
        String root = server != null ? server : defaultServer;
        if (root != null && !root.endsWith("/")) {
            root = root + "/";
        }
        String url;
        if (link != null && link.isAbsolute()) {
            url = link.toString();
        } else if (link != null) {
            String rel = link.toString();
            url = (root == null ? "" : root) + (rel.startsWith("/") ? rel.substring(1) : rel);
        } else {
            url = (root == null ? "" : root) + (entity == null ? "" : entity) + (id == null ? "" : "(" + id + ")");
        }
        if (action != null) {
            int q = url.indexOf('?');
            String head = q < 0 ? url : url.substring(0, q);
            String tail = q < 0 ? "" : url.substring(q);
            url = head + (head.endsWith("/") ? "" : "/") + action + tail;
        }
        return url;
    }

    @Override
    public String i() {
        return response;
    }

    @Override
    public T k() throws m {
        return client.a(this);
    }
}
