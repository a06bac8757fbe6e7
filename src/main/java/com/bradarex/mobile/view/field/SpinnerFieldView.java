package com.bradarex.mobile.view.field;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.fields.ChoiceFieldViewModel;

/**
 * Single-choice field backed by a Spinner. Every changed selection is written to the model as the
 * option's string. The initial position that the spinner reports once it is laid out is not
 * written.
 */
public class SpinnerFieldView extends FieldView<ChoiceFieldViewModel> {

    protected TextView label;
    protected Spinner spinner;

    public SpinnerFieldView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.metadata_field_choice_spinner, this);
        label = (TextView) findViewById(R.id.mdChoiceTextView);
        spinner = (Spinner) findViewById(R.id.mdChoiceSpinner);
    }

    @Override
    public void bind(ChoiceFieldViewModel fieldModel) {
        this.model = fieldModel;
        label.setText(model.getDisplayText());
        bindSpinner();
    }

    private void bindSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
            getContext(),
            android.R.layout.simple_spinner_item,
            model.loadInitialValue());
        // Options come from loadInitialValue; the spinner starts at the model's current value
        // when it is one of them, else at its first item.
        spinner.setAdapter(adapter);
        int current = adapter.getPosition(model.getValue());
        if (current >= 0) {
            spinner.setSelection(current);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int lastPos = spinner.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == lastPos) {
                    return;
                }
                lastPos = pos;
                Log2.debug("ChoiceSpinnerView", "Choice selected: " + pos);
                model.setValue(parent.getItemAtPosition(pos).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { // No action
            }
        });
    }
}
