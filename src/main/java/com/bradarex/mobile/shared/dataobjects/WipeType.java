package com.bradarex.mobile.shared.dataobjects;

/**
 * Why the account data is wiped: a remote wipe ordered by the server, or the poison pill of an
 * account that stayed offline too long.
 */
public enum WipeType {
    REMOTE_WIPE,
    POISON_PILL
}
