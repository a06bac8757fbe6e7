package com.bradarex.mobile.dataobjects.v3;

/**
 * A row of the transfer queue list: a queued item or a section header.
 */
public interface QueueEntry {
}
