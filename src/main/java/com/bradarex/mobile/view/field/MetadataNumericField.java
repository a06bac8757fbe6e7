/*
 * Binds a NumericViewModel to a numeric text input, then limits what can be typed and shows a
 * percent marker according to the model. Binding runs through the NumberFieldView base first, and
 * applyInputRules runs after it. Because setFilters replaces the whole filter array, the decimal
 * filter set here overrides any filters set earlier on editText.
 */
package com.bradarex.mobile.view.field;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarex.mobile.shared.ui.AmountInputFilter;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.fields.NumericViewModel;

/**
 * Use the bind(NumericViewModel model) method to
 * populate view with bound viewModel
 */
public class MetadataNumericField<M extends NumericViewModel> extends NumberFieldView<M> {
    /**
     * Percent-sign view from the inflated layout. Its starting visibility comes from that layout.
     */
    private TextView percentTextView;

    public MetadataNumericField(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.metadata_field_numeric, this);
        layout = findViewById(R.id.mdNumericTextInput);
        editText = findViewById(R.id.mdNumericEditText);
        percentTextView = findViewById(R.id.mdNumericEditTextPercent);
    }

    @Override
    public void bind(M model) {
        this.model = model;
        super.bind(this.model);
        applyInputRules();
    }

    private void applyInputRules() {
        // The decimal-place filter is added only when a place count is given and the field is not
        // a currency field; currency fields keep the filters they already have.
        if(model.getDecimalPlaces() != null && !model.isCurrency()){
            editText.setFilters(new InputFilter[] {new AmountInputFilter(model.getDecimalPlaces())});
        }
        // The percent view is only made visible here, never hidden.
        if(model.isPercentage()){
            percentTextView.setVisibility(View.VISIBLE);
        }
    }
}
