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

}
