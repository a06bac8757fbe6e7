package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.bradarex.mvvm.fields.model.Field2;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;
import java.util.List;

/**
 * Folder that loads metadata names, their child fields and values, and saves metadata to a url.
 * All results arrive through callbacks.
 */
public interface FolderMetadataSource extends FolderItem {
    void saveMetadata(AccountModel account, URI url, List<SFMetadata> sfMetadata, ResultCallback<Object> result);

    List<String> getNames();
    List<Field2> getChildren(String parent);

    Observable<Boolean> getEnabled();

    /** Same as {@link #getEnabled()}: after an upload here, go on to enter the file's metadata. */
    default Observable<Boolean> uploadAndContinue() {
        return getEnabled();
    }

    void loadChildren(String parent, ResultCallback<List<Field2>> result);

    void loadMetadata(String name, ResultCallback<List<SFMetadata>> result);

    void loadNames(ResultCallback<List<String>> result);

    /** Same as {@link #getNames()}. */
    default List<String> getContentTypes() {
        return getNames();
    }

    /** Same as {@link #loadNames(ResultCallback)}. */
    default void loadContentTypes(ResultCallback<List<String>> result) {
        loadNames(result);
    }

    /** Same as {@link #getChildren(String)}. */
    default List<Field2> getCachedFields(String parent) {
        return getChildren(parent);
    }

    /** Same as {@link #loadChildren(String, ResultCallback)}. */
    default void loadFields(String parent, ResultCallback<List<Field2>> result) {
        loadChildren(parent, result);
    }

    /** Same as {@link #loadMetadata(String, ResultCallback)}. */
    default void loadPropertyValues(String name, ResultCallback<List<SFMetadata>> result) {
        loadMetadata(name, result);
    }

    /** Same as {@link #loadMetadata(String, ResultCallback)}. */
    default void loadMetadataValues(String name, ResultCallback<List<SFMetadata>> result) {
        loadMetadata(name, result);
    }
}
