/*
 * Model for a field that holds several chosen strings. The factory sets allowUserInput from the
 * tag, and MultiChoiceViewModel2.isUserInputAllowed reads it.
 */
package com.bradarex.mvvm.fields.model;

import java.util.List;

public class MultiChoiceField extends BaseField<List<String>> {
    private boolean allowUserInput = false;

    public MultiChoiceField(String name, String internalName, List<String> value, List<String> defaultValue) {
        super(name, internalName, value, defaultValue, FieldType.CHOICE_MULTI);
    }

    public boolean isAllowUserInput() {
        return allowUserInput;
    }

    public void setAllowUserInput(boolean allowUserInput) {
        this.allowUserInput = allowUserInput;
    }
}
