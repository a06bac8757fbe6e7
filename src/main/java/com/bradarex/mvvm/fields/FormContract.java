/*
 * Contract for a metadata form: its fields, submission with a callback, error strings, name and
 * folder.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.browse.FolderItem;

import java.util.List;

public interface FormContract {
    /**
     * As an interface field this is static and final: one Settable shared by every implementation.
     */
    Settable<Boolean> enabled = new MutableValue<>(true);

    Settable<List<FieldViewModel>> getFields();

    void submit(ResultCallback callback);

    List<String> getMetadataStrings();

    String getFormName();

    FolderItem getModel();

}
