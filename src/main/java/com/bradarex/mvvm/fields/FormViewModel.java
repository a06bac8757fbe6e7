/*
 * Collects the field view models of a metadata form and submits the modified ones as SFMetadata to
 * the folder. The fields list, form name and replacement URL are static, so each new instance
 * resets the list and replaces those values for all instances. submit builds a return URI from the
 * item's URI with its API root swapped for the replacement URL. It then gathers the modified
 * fields and calls saveMetadata only when there is at least one.
 */
package com.bradarex.mvvm.fields;

import android.text.TextUtils;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.l.c_2;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderMetadataSource;
import com.bradarex.mvvm.itemviewmodel2.ConnectorSymbolicLinkViewModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class FormViewModel implements FormContract {
    public static final MutableValue<List<FieldViewModel>> fields = new MutableValue<>();
    private FolderItem model;
    public static String formName;
    public static String replacementUrl;

    public FormViewModel(String formName, String replacementUrl, FolderItem model) {
        this.formName = formName;
        this.replacementUrl = replacementUrl;
        this.model = model;
        getFields().set(new ArrayList<FieldViewModel>());
    }

    @Override
    public Settable<List<FieldViewModel>> getFields() {
        return fields;
    }

    @Override
    public List<String> getMetadataStrings() {
        List<String> errors = new ArrayList<>();

        // Collects validation errors as "name: error", skipping optional fields with no value, so
        // only entered or required fields are checked; each field's value is logged first.
        for (FieldViewModel field : getFields().reset()) {
            field.logValue();
            if(field.getModel().isRequired() || field.getValueText() != null) {
                for (String error : (List<String>) field.getErrors()) {
                    errors.add(field.getName() + ": " + error);
                }
            }
        }

        return errors;
    }

    @Override
    public String getFormName() {
        return formName;
    }

    @Override
    public FolderItem getModel() {
        return model;
    }

    @Override
    public void submit(final ResultCallback callback) {
        final URI returnUri = buildReturnUri();

        final List<SFMetadata> metadataList = createMetadataList();

        // With nothing modified, the callback succeeds with null and no save request is made.
        if (metadataList == null || metadataList.size() <= 0) {
            callback.onSuccess(null);
            return;
        }
        ((FolderMetadataSource)model).saveMetadata(model.getAccount(), returnUri, metadataList, callback);
    }

    /**
     * Builds metadata only for the fields the user has modified.
     */
    private List<SFMetadata> createMetadataList() {
        List<SFMetadata> metadataList = new ArrayList<>();
        for (FieldViewModel field : fields.reset()) {
            if(field.isModified() == false){
                Log2.debug("FormViewModel","createMetadataList - Skipping field (not modified): name= " + field.getName());
                continue;
            }

            SFMetadata metadata = new SFMetadata();
            // The label (the model's internal name) is preferred as the metadata name, falling
            // back to the display name when it is empty.
            String name = TextUtils.isEmpty(field.getLabel()) ? field.getName() : field.getLabel();
            // A cleared field gives null here, so its metadata is sent with a null value.
            String value = field.getValueText();

            Log2.debug("FormViewModel","createMetadataList - Adding field: name=" + name + " value=" + value);
            metadata.setName(name);
            metadata.setValue(value);

            metadataList.add(metadata);
        }
        return metadataList;
    }

    private URI buildReturnUri() {
        URI returnUri;
        // Symbolic links submit against their target's URI instead of their own.
        if (model instanceof ConnectorSymbolicLinkViewModel) {
            returnUri = ((ConnectorSymbolicLinkViewModel) model).getTargetUri();
        } else {
            returnUri = model.getUri();
        }

        // Replaces the API root of the return URI with the replacement URL.
        String apiRoot = c_2.a(returnUri);
        String returnUriStr = returnUri.toString();
        URI result;
        try {
            // String.replace swaps every occurrence of the root; on a syntax error the result is
            // null, and submit passes that null on.
            result = new URI(returnUriStr.replace(apiRoot, replacementUrl));
        } catch (URISyntaxException e) {
            Log2.debug("FormViewModel","Unable to create URI for Item");
            result = null;
        }

        return result;
    }
}
