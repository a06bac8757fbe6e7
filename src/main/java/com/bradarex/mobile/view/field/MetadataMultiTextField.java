/*
 * Binds a MultiTextViewModel to a vertically stacked multi-line text input. It inflates its own
 * layout and hands the found container and edit text to the StringFieldView base through the
 * layout and editText fields, which the base binding then works with.
 */
package com.bradarex.mobile.view.field;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.fields.MultiTextViewModel;

/**
 * Use the bind(MultiTextViewModel model) method to
 * populate view with bound viewModel
 */
public class MetadataMultiTextField extends StringFieldView<MultiTextViewModel> {
    public MetadataMultiTextField(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        // The layout must provide mdMultiTextInput and mdMultiEditText; the base class uses
        // whatever views end up in layout and editText.
        inflate(getContext(), R.layout.metadata_field_multi_text, this);
        layout = findViewById(R.id.mdMultiTextInput);
        editText = findViewById(R.id.mdMultiEditText);
    }

    @Override
    public void bind(MultiTextViewModel model) {
        this.model = model;
        super.bind(this.model);
    }
}
