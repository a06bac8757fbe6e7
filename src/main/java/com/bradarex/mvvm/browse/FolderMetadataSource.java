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

    void loadChildren(String parent, ResultCallback<List<Field2>> result);

    void loadMetadata(String name, ResultCallback<List<SFMetadata>> result);

    void loadNames(ResultCallback<List<String>> result);
}
