/*
 * A single-choice field whose options are fetched asynchronously from the folder's metadata under
 * the field's name. Loading starts true and is set false when that fetch succeeds or fails; on
 * success the metadata values replace the options. The chosen value lives in the inherited
 * validation holder. selectedValue is a separate candidate that isSelected compares against, so
 * one view model can report whether a given option is the current value.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.validation.RequiredTextRule;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderMetadataSource;
import com.bradarex.mvvm.fields.model.ChoiceField;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.util.ArrayList;
import java.util.List;

public class ChoiceFieldViewModel extends AbstractFieldViewModel<String, ChoiceField> {
    public List<String> options = new ArrayList<>();
    public String selectedValue;

    /**
     * Starts true so the view shows loading until a loadContentTypes callback clears it; when the
     * folder cannot supply metadata it is never cleared.
     */
    private Settable<Boolean> loading = new MutableValue<>(true);
    private FolderMetadataSource folder;

    public ChoiceFieldViewModel(ChoiceField model, FolderItem folder) {
        super(model);

        if (model.isRequired()) {
            String errorTextFormat = ServiceLocator2.getResources().getString(Resources2.Strings.strValueRequired);
            valueHolder.addRule(new RequiredTextRule(errorTextFormat));
        }

        // Only a FolderMetadataSource can load the options; any other folder, or null, leaves the
        // options empty and only logs.
        if (folder instanceof FolderMetadataSource) {
            this.folder = (FolderMetadataSource)folder;
            loadContentTypes();
        } else {
            Log2.debug("ChoiceViewModel", "Invalid FolderViewModel - can not load property values");
        }
    }

    private void loadContentTypes() {
        this.folder.loadMetadata(this.model.getName(),
                new ResultCallback<List<SFMetadata>>() {
                    @Override
                    public void onSuccess(List<SFMetadata> metadataValues) {
                        loading.set(false);
                        List<String> options = new ArrayList<>();
                        // Each SFMetadata contributes its value in response order; duplicates are
                        // kept.
                        for (SFMetadata metadataValue : metadataValues) {
                            options.add(metadataValue.getValue());
                        }
                        setOptions(options);
                    }

                    @Override
                    public void onError(int i, String s, Exception e) {
                        // On failure the options stay as they were, and only the message text is
                        // logged.
                        loading.set(false);
                        Log2.debug("ChoiceViewModel", "Error loading content types: " + s);
                    }
                });
    }

    @Override
    public int getInputType() {
        return 8;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        // Null empties the existing list in place; a non-null list is stored as given, not copied,
        // so later changes the caller makes to it show here.
        if (options == null) {
            this.options.clear();
        } else {
            this.options = options;
        }
    }

    public String getValue() {
        return valueHolder.getValue();
    }

    public void setValue(String value) {
        valueHolder.trySet(value);
    }

    public boolean isRequired() {
        // Reports the model's required flag.
        return model.isRequired();
    }

    public void setSelectedValue(String value) {
        selectedValue = value;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public boolean isSelected() {
        // With no value nothing is selected; otherwise selectedValue must equal the held value,
        // and a null selectedValue never matches.
        if(valueHolder.isEmpty()){
            return false;
        }else{
            return valueHolder.getValue().equals(selectedValue);
        }
    }

    public Observable<Boolean> getLoading() {
        return loading;
    }

    /** Same as {@link #getLoading()}. */
    public Observable<Boolean> getLoadingState() {
        return getLoading();
    }

    /** Same as {@link #getOptions()}: the choices loaded for this field. */
    public List<String> loadInitialValue() {
        return getOptions();
    }
}
