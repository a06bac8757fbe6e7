/*
 * Binds a SingleTextViewModel to a vertically stacked single-line text input. It inflates its own
 * layout and stores the found container and edit text in the layout and editText fields, which the
 * StringFieldView base binding then uses.
 */
package com.bradarex.mobile.view.field;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.fields.SingleTextViewModel;

/**
 * Use the bind(SingleTextViewModel model) method to
 * populate view with bound viewModel
 */

public class MetadataSingleTextField extends StringFieldView<SingleTextViewModel> {

    public MetadataSingleTextField(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        // The layout must provide mdSingleEditTextInput and mdSingleEditText, or the base class
        // works with null views.
        inflate(getContext(), R.layout.metadata_field_single_text, this);
        layout = findViewById(R.id.mdSingleEditTextInput);
        editText = findViewById(R.id.mdSingleEditText);
    }

    @Override
    public void bind(SingleTextViewModel model) {
        this.model = model;
        super.bind(this.model);
    }
}
