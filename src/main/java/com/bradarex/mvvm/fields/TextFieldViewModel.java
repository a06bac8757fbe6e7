/*
 * Base for string fields that installs validation rules: a required-text rule when the model is
 * required, and a max-length rule whenever the model is a SingleTextField.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.binding.observable.validation.MaxLengthRule;
import com.pelvaro.binding.observable.validation.RequiredTextRule;
import com.bradarex.mvvm.fields.model.BaseField;
import com.bradarex.mvvm.fields.model.SingleTextField;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public abstract class TextFieldViewModel extends AbstractFieldViewModel<String, BaseField<String>> {
    public TextFieldViewModel(BaseField<String> model) {
        super(model);

        if (model.isRequired()) {
            String errorTextFormat = ServiceLocator2.getResources().getString(Resources2.Strings.strValueRequired);
            valueHolder.addRule(new RequiredTextRule(errorTextFormat));
        }

        if (model instanceof SingleTextField) {
            SingleTextField textModel = (SingleTextField) model;
            int maxLength = textModel.getMaxLength();
            String errorTextFormat = ServiceLocator2.getResources().getString(Resources2.Strings.strMaxLengthError);
            // The localized format gets maxLength as its only argument, and the same number is
            // passed to the rule.
            String errorText = String.format(errorTextFormat, maxLength);

            valueHolder.addRule(new MaxLengthRule(errorText, maxLength));
        }
    }

}
