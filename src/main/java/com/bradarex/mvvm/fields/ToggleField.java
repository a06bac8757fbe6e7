/*
 * Contract for a toggleable field: observable enabled state and its setter, validity, hint and
 * label.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.binding.observable.MutableValue;
import com.bradarex.mvvm.DateFormats;

public interface ToggleField extends DateFormats {
    MutableValue<Boolean> getEnabled();

    void setEnabled(boolean enabled);

    boolean isValid();

    String getHint();

    String getLabel();
}
