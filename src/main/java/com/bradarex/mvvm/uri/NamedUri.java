package com.bradarex.mvvm.uri;

import java.net.URI;

/**
 * A named uri holds a name and an uri (or null).
 */
public abstract class NamedUri implements UriSource {

    private final String name;
    private final URI uri;

    /**
     *
     * Constructs a new named uri object.
     *
     * @param name the given name
     * @param uri the uri to use
     *
     */
    public NamedUri (final String name, final URI uri) {
        this.name = name;
        this.uri = uri;
    }

    /**
     * Same as above with the uri given as a string.
     */
    public NamedUri (final String name, final String uri) {
        this(name, URI.create(uri));
    }

    // UriSource

    @Override
    public String getName () {
        return name;
    }

    /*
     * maps to the host component of the uri used.
     */
    @Override
    public String getHost () {
        // A null uri gives a null host. java.net.URI also returns a null host when the URI has no
        // authority.
        return uri == null? null : uri.getHost();
    }

    @Override
    public URI getUri () {
        return uri == null? null : uri;
    }

    /**
     * The prompt's credentials go to {@link #onCredentialsEntered(String, String)}.
     */
    @Override
    public boolean matches (final String name, final String value) {
        return onCredentialsEntered(name, value);
    }

    /**
     * Entered credentials are not taken unless a subclass takes them; true when they were.
     */
    public boolean onCredentialsEntered (final String userName, final String password) {
        return false;
    }

    /**
     * Closing the prompt goes to {@link #onCancel()}.
     */
    @Override
    public void release () {
        onCancel();
    }

    /**
     * Nothing to undo unless a subclass says so.
     */
    public void onCancel () {
    }

}
