/*
 * A TextFieldViewModel for MultiTextField models that differs only in returning input-type code 1.
 */
package com.bradarex.mvvm.fields;

import com.bradarex.mvvm.fields.model.MultiTextField;

public class MultiTextViewModel extends TextFieldViewModel {
    public MultiTextViewModel(MultiTextField field) {
        super(field);
    }

    @Override
    public int getInputType() {
        return 1;
    }
}
