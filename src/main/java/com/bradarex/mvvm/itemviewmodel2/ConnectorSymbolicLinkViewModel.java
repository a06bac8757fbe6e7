/*
 * Wraps a symbolic link as a list row that also answers folder metadata requests, passing each
 * FolderMetadataSource call unchanged to a FolderContentsModel built for the same account and
 * link. Its enabled state is a derived boolean that combines the global availability value with
 * canRename().
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderContentsModel;
import com.bradarex.mvvm.browse.FolderMetadataSource;
import com.bradarex.mvvm.fields.model.Field2;

import java.net.URI;
import java.util.List;

public class ConnectorSymbolicLinkViewModel extends SymbolicLinkItemViewModel
        implements FolderMetadataSource {
    /**
     * Target of every FolderMetadataSource call in this class; assigned once in the constructor,
     * before any of those calls can run.
     */
    FolderMetadataSource delegate;

    @Override
    public Observable<Boolean> getEnabled(){
        return available;
    }

    /**
     * Backs getEnabled(); it is built with the global availability observable as its only listed
     * source.
     */
    private final DerivedValue<Boolean> available;

    public ConnectorSymbolicLinkViewModel(AccountModel account, SFSymbolicLink item) {
        super(account,item);
        delegate = new FolderContentsModel(account, item);
        available = new DerivedValue<Boolean>(new Observable[]{ViewModels.getInstance().getAvailability()}) {
            @Override
            protected Boolean hasTopPadding() {
                // Both conditions must hold: for example, availability true but canRename() false
                // gives false, so getEnabled() reports the row as disabled.
                return ViewModels.getInstance().getAvailability().getValue() && canRename();
            }
        };
    }

    @Override
    public void loadNames(ResultCallback<List<String>> callback) {
        delegate.loadNames(callback);
    }

    @Override
    public void loadChildren(String s, ResultCallback<List<Field2>> callback) {
        delegate.loadChildren(s, callback);
    }

    @Override
    public void loadMetadata(String s, ResultCallback<List<SFMetadata>> callback) {
        delegate.loadMetadata(s, callback);
    }

    @Override
    public void saveMetadata(AccountModel account, URI fileUrl, List<SFMetadata> metadata, ResultCallback<Object> callback) {
        delegate.saveMetadata(account, fileUrl, metadata, callback);
    }

    @Override
    public List<String> getNames() {
        return delegate.getNames();
    }

    @Override
    public List<Field2> getChildren(String parent) {
        return delegate.getChildren(parent);
    }
}
