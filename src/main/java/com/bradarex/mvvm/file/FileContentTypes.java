/*
 * A file view model that loads a file's full metadata and the content types offered by its parent
 * folder, then filters the file's metadata tags by content type. loadChildren fetches the item,
 * copies its metadata onto the held item, and refills contentTypes from the parent's ContentTypes
 * tag before calling back. getMetadataTags reads the held item's metadata and getFirstContentType
 * reads contentTypes, so both reflect the last successful load. clearMetadata empties both again.
 */
package com.bradarex.mvvm.file;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFMetadataTag;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.FileItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.List;

public class FileContentTypes extends FileItemViewModel implements FileMetadataContract {
    /**
     * Public and mutable. It is filled by loadChildren and emptied by clearMetadata.
     */
    public List<String> contentTypes;

    public FileContentTypes(AccountModel account, SFFile file) {
        super(account, file);
        this.contentTypes = new ArrayList();
    }

    @Override
    public void loadChildren(final ResultCallback<SFItem> callback) {
        ServiceLocator2.getApiService().getItem(this.getAccount(), getItemId(), new ResultCallback<SFItem>() {
            @Override
            public void onSuccess(SFItem fullFile) {
                // A null item is still passed to the callback as a success, and the stored
                // metadata and content types stay unchanged.
                if (fullFile != null) {
                    // Metadata is replaced only when the fetched item has some, so a fetch that
                    // returns no metadata keeps the old list.
                    if (fullFile.getMetadata() != null) {
                        item.setMetadata(fullFile.getMetadata());
                    }

                    // The parent folder's "ContentTypes" tag lists the content types available to the file
                    if (fullFile.getParent() != null && fullFile.getParent().getMetadata() != null) {
                        for (SFMetadata md : fullFile.getParent().getMetadata()) {
                            // If several tags match, each one clears the list before adding, so
                            // the last match wins. For example, tags with values [A] and then [B,
                            // C] leave [B, C].
                            if (md.getName().equals("ContentTypes") && md instanceof SFMetadataTag) {
                                SFMetadataTag mt = (SFMetadataTag)md;
                                contentTypes.clear();
                                contentTypes.addAll(mt.getValues());
                            }
                        }
                    }
                }

                // Called even when no ContentTypes tag is found. In that case contentTypes keeps
                // its previous values.
                callback.onSuccess(fullFile);
            }

            @Override
            public void onError(int i, String s, Exception e) {
                callback.onError(i, s, e);
            }
        });
    }

    @Override
    public List<String> getContentTypes() {
        return this.contentTypes;
    }

    @Override
    public List<SFMetadataTag> getMetadataTags(String contentType) {
        ArrayList<SFMetadataTag> tags = new ArrayList();
        List<SFMetadata> metadata = this.item.getMetadata();
        if (metadata != null) {
            for (SFMetadata md : metadata) {
                if (md instanceof SFMetadataTag) {
                    SFMetadataTag mdt = (SFMetadataTag)md;
                    // Hidden tags are always left out, whatever content type is asked for.
                    if (!mdt.getIsHidden()) {
                        List<String> tagTypes = mdt.getContentTypes();
                        // A null contentType turns off filtering, so every visible tag is
                        // returned. Otherwise a tag is kept only if its content types include the
                        // one given.
                        if (contentType != null && !tagTypes.contains(contentType)) {
                            continue;
                        }

                        tags.add(mdt);
                    }
                }
            }
        }

        return tags;
    }

    @Override
    public String getFirstContentType() {
        // Returns null when there are no content types, for example before a successful load.
        return this.contentTypes != null && !this.contentTypes.isEmpty() ? this.contentTypes.get(0) : null;
    }

    @Override
    public void clearMetadata() {
        // After this, getContentTypes is empty and getMetadataTags returns an empty list until
        // loadChildren runs again.
        this.contentTypes.clear();
        this.item.setMetadata(new ArrayList());
    }
}
