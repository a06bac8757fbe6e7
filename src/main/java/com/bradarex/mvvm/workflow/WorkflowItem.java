/*
 * Read-only view of one workflow for lists: names, status text and color, URL, and loadDetails,
 * which delivers a string asynchronously through its callback.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.DateFormats;

import java.net.URI;

public interface WorkflowItem extends DateFormats {

    String getFileName();

    /** The workflow's display name. */
    String getTitle();

    void loadDetails(ResultCallback<String> callback);

    String getStatusText();

    URI getUrl();

    int getStatusColor();

}
