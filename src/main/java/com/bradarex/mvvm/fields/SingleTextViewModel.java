/*
 * A TextFieldViewModel for SingleTextField models that differs only in returning input-type code
 * 0.
 */
package com.bradarex.mvvm.fields;

import com.bradarex.mvvm.fields.model.SingleTextField;

public class SingleTextViewModel extends TextFieldViewModel {
    public SingleTextViewModel(SingleTextField field) {
        super(field);
    }

    @Override
    public int getInputType() {
        return 0;
    }
}
