package com.bradarex.mvvm.uri;

import com.bradarex.mvvm.DateFormats;

import java.net.URI;

/**
 * A uri source exposes an uri to a resource.
 */
public interface UriSource extends DateFormats {

    String getName ();

    boolean matches (final String host, final String name);

    /**
     * May return null, as NamedUri does when no uri is set.
     */
    String getHost ();

    /**
     * Gets the uri referenced by this source
     *
     * @return the uri referenced
     */
    URI getUri ();

    /**
     * Releases the resources held by this uri source.
     */
    void release ();

}
