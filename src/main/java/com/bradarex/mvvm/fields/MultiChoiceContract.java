package com.bradarex.mvvm.fields;

import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;

import java.util.List;

/**
 * setValue forwards a message; the values themselves are held in getValues.
 */
public interface MultiChoiceContract extends DateFormats {
    Settable<List<String>> getValues();

    void setValue(String message);

    FolderItem getModel();

    /** Same as {@link #getValues()}. */
    default Settable<List<String>> values() {
        return getValues();
    }

    /** Same as {@link #getModel()}: the folder the choices come from. */
    default FolderItem getSource() {
        return getModel();
    }
}
