/*
 * Base for form field view models that wrap a Field2 model and keep the edited value in a
 * rule-based ValidationField. The constructor seeds the holder from the model's value or default
 * and records what the holder then holds, so isModified can later compare against it. Display
 * text, value text, logging and errors all read the same holder. Subclass constructors add their
 * rules only after this constructor has set the starting value.
 */
package com.bradarex.mvvm.fields;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.pelvaro.binding.observable.RuleBasedField;
import com.pelvaro.binding.observable.ValidationField;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.fields.model.Field2;

import java.util.List;

public abstract class AbstractFieldViewModel<V, M extends Field2<V>> implements FieldViewModel<M> {
    protected M model;
    public ValidationField<V> valueHolder = new RuleBasedField<V>();
    /**
     * Read back from the holder after seeding rather than taken from loadInitialValue directly;
     * isModified compares against it.
     */
    private final V initialValue;

    public AbstractFieldViewModel(M model) {
        this.model = model;
        valueHolder.trySet(loadInitialValue());
        initialValue = valueHolder.getValue();
    }

    @Override
    public String getName() {
        return model.getName();
    }

    @Override
    public String getLabel() {
        return model.getInternalName();
    }

    public SpannableStringBuilder getDisplayText() {
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        spannable.append(getName());
        if (getModel().isRequired()) {
            // Example: name "Title" gives "Title*", with the red span covering positions 5 to 6.
            int startPosition = spannable.length();
            String requiredFlagText = "*";
            spannable.append(requiredFlagText);
            int endPosition = spannable.length();
            spannable.setSpan(new ForegroundColorSpan(Color.RED), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    @Override
    public M getModel() {
        return model;
    }

    private V loadInitialValue() {
        Object value = model.getValue();

        // A null value, or one whose text is empty, falls back to the default, so a stored ""
        // counts as no value; the cast to V is unchecked.
        if (value == null || value.toString().isEmpty()) {
            value = model.getDefaultValue();
        }

        return (V) value;
    }

    @Override
    public String getValueText() {
        if(valueHolder.isEmpty()){
            return null;
        }

        String value;
        // List values are joined with commas, so [a, b] becomes "a,b"; other values use toString.
        if(valueHolder.getValue() instanceof List){
            value = TextUtils.join(",", (List) valueHolder.getValue());
        }else{
            value = valueHolder.getValue().toString();
        }

        return value;
    }

    public String getFormattedValue() {
        return getValueText();
    }

    @Override
    public void logValue(){
        if(valueHolder.isEmpty()){
            return;
        }

        Log2.debug("AbstractFieldViewModel", "field name=" + getName() + " value=" + valueHolder.getValue().toString());
    }

    @Override
    public List<String> getErrors() {
        return valueHolder.getErrors();
    }

    @Override
    public boolean isModified() {
        // An empty holder counts as modified only when there was a starting value, that is, when
        // the user cleared it.
        if(valueHolder.isEmpty()){
            return !(initialValue == null);
        }else {
            return !valueHolder.getValue().equals(initialValue);
        }
    }
}
