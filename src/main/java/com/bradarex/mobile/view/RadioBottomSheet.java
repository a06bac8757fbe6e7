/*
 * Base for bottom sheets that offer one choice among radio buttons. A subclass calls
 * createContentView, which inflates the layout and then calls buildOptions, where the subclass
 * calls addOption for each choice. Checking a button passes its tag to onOptionSelected and
 * dismisses the sheet.
 */
package com.bradarex.mobile.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradarex.mobile.tablet.R;

public abstract class RadioBottomSheet extends BottomSheetDialogBase {

    private RadioGroup radioGroup;
    private LinearLayout.LayoutParams itemLayoutParams;
    private Object selectedValue;
    private int itemLayoutRes;

    protected abstract void buildOptions();
    protected abstract void onOptionSelected(Object value);

    private boolean isSelected(Object object) {
        // selectedValue must be non-null, since equals is called on it for every option added.
        return selectedValue.equals(object);
    }

    /**
     * The key is stored as the button's tag, and that tag is what the change listener hands to
     * onOptionSelected.
     */
    protected void addOption(Object key, String label) {
        final RadioButton itemView = (RadioButton) View.inflate(getContext(), itemLayoutRes, null);
        itemView.setText(label);
        itemView.setChecked(isSelected(key));
        itemView.setTag(key);

        radioGroup.addView(itemView, itemLayoutParams);
    }

    private void configure(int itemLayoutRes, Object selectedValue) {
        this.itemLayoutRes = itemLayoutRes;
        this.selectedValue = selectedValue;
    }

    protected final View createContentView(int layoutRes, int radioGroupRes, int itemLayoutRes, Object selectedValue) {
        final View view = View.inflate(getContext(), layoutRes, null);
        radioGroup = (RadioGroup) view.findViewById(radioGroupRes);

        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bottom_sheet_list_style_item_height));

        // The group, the row layout parameters and this configuration must all be set before
        // buildOptions runs, because addOption uses every one of them.
        configure(itemLayoutRes, selectedValue);
        buildOptions();

        // Attached after buildOptions, so the initial setChecked on the preselected option does
        // not count as a user selection.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                final View radioButton = radioGroup.findViewById(radioId);
                Object presetValue;

                // A button with a null tag neither selects anything nor dismisses the sheet.
                if ((presetValue = radioButton.getTag()) != null) {
                    onOptionSelected(presetValue);
                    dismiss();
                }
            }
        });

        return view;
    }
}
