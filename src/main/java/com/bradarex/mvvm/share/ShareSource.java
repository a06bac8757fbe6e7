package com.bradarex.mvvm.share;

/**
 * The share an ItemSourceMessage or ItemSourceRequest carries: it can be shown as an opened share
 * or as an upload request.
 */
public interface ShareSource extends ShareRequest {
}
