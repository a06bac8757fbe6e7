/*
 * Holds a list of string values for a folder in an observable. setValue does not touch that list:
 * it forwards the message to the registered UploadViewModel, if any, and moves it to the
 * EditMetadata stage.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.UploadViewModel;
import com.bradarex.mvvm.browse.FolderItem;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceViewModel implements MultiChoiceContract {
    private MutableValue<List<String>> values = new MutableValue<>();
    private FolderItem folder;

    public MultiChoiceViewModel(FolderItem folder) {
        this.folder = folder;
        values.set(new ArrayList<String>());
    }

    public MultiChoiceViewModel(FolderItem folder, List<String> tags) {
        this.folder = folder;
        // Copies the tags, so later changes to the caller's list do not reach values.
        values.set(new ArrayList<>(tags));
    }

    @Override
    public Settable<List<String>> getValues() {
        return values;
    }

    @Override
    public void setValue(String message) {
        UploadViewModel vm = (UploadViewModel)ViewModels.getViewModel(UploadViewModel.class);
        // With no UploadViewModel registered, the call does nothing.
        if (vm != null) {
            vm.setMessage(message);
            vm.setStage(UploadViewModel.UploadStage.EditMetadata);
        }
    }

    @Override
    public FolderItem getModel() {
        return folder;
    }
}
