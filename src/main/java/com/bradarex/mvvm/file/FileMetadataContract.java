/*
 * Adds metadata to the file view contract: tag lists looked up per content type, the content type
 * list, clearing, and loading children through a callback.
 */
package com.bradarex.mvvm.file;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFMetadataTag;

import java.util.List;

public interface FileMetadataContract extends FileViewContract {

    List<SFMetadataTag> getMetadataTags(String contentType);

    String getFirstContentType();

    List<String> getContentTypes();

    void clearMetadata();

    void loadChildren(ResultCallback<SFItem> callback);
}
