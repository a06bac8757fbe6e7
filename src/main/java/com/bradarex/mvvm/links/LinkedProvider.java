package com.bradarex.mvvm.links;

import com.bradarex.mvvm.browse.FolderItem;

import java.net.URI;

/**
 * Folder item backed by an external link; LinkedItem's unlink flow reads isConnected and
 * getRedirectUri.
 */
public interface LinkedProvider extends FolderItem {

    public URI getLinkUri();

    /** Same as {@link #getLinkUri()}: where the link points. */
    default URI getTargetUri() {
        return getLinkUri();
    }

    /** Same as {@link #getLinkUri()}. */
    @Override
    default URI getLinkUrl() {
        return getLinkUri();
    }

    public boolean isConnected();

    public URI getRedirectUri();

    /** The link's redirection URI, which unlinking the connector targets. */
    default URI getUnlinkUrl() {
        return getRedirectUri();
    }

}
