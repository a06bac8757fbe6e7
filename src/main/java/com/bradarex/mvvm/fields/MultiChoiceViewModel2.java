/*
 * Backs a multiple-choice field whose value is a list of strings kept in the inherited
 * valueHolder. The constructor sets up the holder and its validator, then, given a
 * FolderMetadataSource, requests this field's metadata. The loaded strings become selectedValues,
 * and any of them not in the holder's list are recorded in missingValues. updateSelections later
 * merges choices into the holder, getAllOptions joins the holder's list with missingValues, and
 * the loading observable tells whether the request is still pending.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.validation.RequiredListValidator;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderMetadataSource;
import com.bradarex.mvvm.fields.model.MultiChoiceField;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiChoiceViewModel2 extends AbstractFieldViewModel<List<String> /* Backing Value */, MultiChoiceField /* Field Model */>
{
    /**
     * Filled from the loaded metadata and returned as-is by loadInitialValue; it may be the very
     * list passed to setSelectedValues.
     */
    public List<String> selectedValues = new ArrayList<>();
    public List<String> missingValues = new ArrayList<>();
    private FolderMetadataSource folder;
    /**
     * Starts true and is set to false when the metadata request ends, on success or error; it
     * stays true when no metadata source is given.
     */
    private Settable<Boolean> loading = new MutableValue<>(true);

    public MultiChoiceViewModel2(MultiChoiceField model, FolderItem folder) {
        super(model);

        // When getOverhang() reports true, the holder is given a fresh empty list before any
        // validator is attached.
        if (valueHolder.getOverhang()) {
            //noinspection unchecked
            valueHolder.set(new ArrayList());
        }

        if (model.isRequired()) {
            valueHolder.addListener(new RequiredListValidator(ServiceLocator2.getInstance().getString(Resources2.Strings.strValueRequired)));
        }

        // Only a FolderMetadataSource can supply values; for any other FolderItem, including null,
        // nothing is requested.
        if (folder instanceof FolderMetadataSource) {
            this.folder = (FolderMetadataSource) folder;
            loadContentTypes();
        } else {
            Log2.debug("MultiChoiceViewModel", "Invalid FolderViewModel - can not load property values");
        }
    }

    @Override
    public int getInputType() {
        return 7;
    }

    private void loadContentTypes() {
        // The request is keyed by the field's name; on success each SFMetadata is reduced to its
        // value string before being handed to setSelectedValues.
        folder.loadMetadata(model.getName(), new ResultCallback<List<SFMetadata>>() {
            @Override
            public void onSuccess(List<SFMetadata> result) {
                loading.set(false);
                List<String> values = new ArrayList<>();
                for (SFMetadata value : result) {
                    values.add(value.getValue());
                }
                setSelectedValues(values);
            }

            @Override
            public void onError(int statusCode, String errorMessage, Exception e) {
                loading.set(false);
                Log2.debug("MultiChoiceViewModel", "Error loading content types: " + errorMessage);
            }
        });
    }

    public List<String> loadInitialValue() {
        return selectedValues;
    }

    /**
     * A null list clears the selection but leaves missingValues alone. Otherwise missingValues is
     * appended to, never cleared, so a repeated call adds again. Example: holder [A,B], values
     * [B,C] gives missingValues gaining C and selectedValues becoming [B,C].
     */
    public void setSelectedValues(final List<String> values) {
        if (values == null) {
            selectedValues.clear();
        } else {
            // Check values exist as options, otherwise set as missing values.
            for(String value : values) {
                if(!getOptions().contains(value))
                    missingValues.add(value);
            }
            selectedValues = values;
        }
    }

    public List<String> getOptions() {
        return valueHolder.getValue();
    }

    /**
     * The HashSet drops duplicates and loses order: selected [A,B] plus new [B,C] stores A, B and
     * C in hash order, then missingValues becomes [B,C].
     */
    public void updateSelections(List<String> selectedOptions, List<String> newSelections){

        Set<String> finalValues = new HashSet<>(selectedOptions);
        finalValues.addAll(newSelections);
        valueHolder.set(new ArrayList<>(finalValues));

        setMissingValues(newSelections);
    }

    public boolean isUserInputAllowed(){
        return model.isAllowUserInput();
    }

    /**
     * Return a list containing all available options + combined with any missing values
     * @return list
     */
    public List<String> getAllOptions() {
        // A set keeps each string once across both sources, so the result order is not stable;
        // holder [A,B] with missing [B,C] yields three entries.
        Set<String> itemList = new HashSet<>();
        if(!valueHolder.getOverhang())
            itemList.addAll(getOptions());
        if(!missingValues.isEmpty())
            itemList.addAll(missingValues);

        return new ArrayList<>(itemList);
    }

    /**
     * Keeps the caller's list by reference, replacing the list that setSelectedValues appended to.
     */
    private void setMissingValues(List<String> missingValues) {
        this.missingValues = missingValues;
    }

    /**
     * @return list of values contained in selection but not found in options
     */
    public List<String> getMissingValues() {
        return missingValues;
    }

    public Observable<Boolean> getLoadingState() {
        return loading;
    }
}
