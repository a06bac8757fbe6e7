/*
 * Shows a single-choice field as a label and summary text. Tapping opens RadioChoiceDialog, a
 * fragment with one radio button per option and, when the model is required, an extra custom-value
 * radio with a text input. Save passes the chosen text to a callback that writes it into the
 * model's value holder and refreshes the summary. As with the checks dialog, the buttons are built
 * once the model's loading state is false.
 */
package com.bradarex.mobile.view.field;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.BaseLifecycleFragment;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.fields.ChoiceFieldViewModel;

import java.util.List;

/**
 * initViews runs in the constructor. bind must come before a tap, because updateSummary and the
 * click listener read model.
 */
public class RadioFieldView extends FieldView<ChoiceFieldViewModel> {

    protected TextView label;
    protected TextView valueView;
    protected String selectText;

    public RadioFieldView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.metadata_field_choice_radios, this);
        label = (TextView) findViewById(R.id.mdChoiceRadiosLabelTextView);
        valueView = (TextView) findViewById(R.id.mdChoiceRadiosValueTextView);

        selectText = getContext().getString(R.string.strSelect);
    }

    @Override
    public void bind(ChoiceFieldViewModel fieldModel) {
        model = fieldModel;
        bindView();
    }

    private void bindView() {
        label.setText(model.getDisplayText());
        updateSummary();
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(model);
            }
        });
    }

    /**
     * Shows selectText when the holder is null or holds an empty string, and otherwise the held
     * value itself.
     */
    protected void updateSummary() {
        if (model.valueHolder.isNull() || model.valueHolder.getValue().isEmpty()) {
            valueView.setText(selectText);
        } else {
            valueView.setText(model.valueHolder.getValue());
        }
    }

    /**
     * Called from the dialog callback. A null choice (nothing checked) is also written to the
     * holder, and the summary then shows selectText if the holder reports null.
     */
    protected void setSelectedChoice(String choice) {
        model.valueHolder.setValue(choice);
        updateSummary();
    }

    /**
     * The context must resolve to an Activity through UiUtils, whose fragment manager shows the
     * dialog under the tag SELECT_CHOICE.
     */
    public void openDialog(ChoiceFieldViewModel model) {
        Activity activity = UiUtils.getActivity(getContext());
        RadioChoiceDialog dialog = RadioChoiceDialog.newInstance(model, new RadioChoiceDialog.RadioChoiceListener() {
            @Override
            public void onSelected(String option) {
                setSelectedChoice(option);
            }
        });
        dialog.show(activity.getFragmentManager(), "SELECT_CHOICE");
    }

    /**
     * model and listener are set only in newInstance. They are read when the content view is built
     * and when Save is pressed.
     */
    public static class RadioChoiceDialog extends BaseLifecycleFragment {

        protected View container;
        protected TextView titleView;
        protected TextView headerView;
        protected RadioGroup choicesGroup;
        protected TextInputEditText customValueInput;
        protected Button saveButton;
        protected ImageButton backButton;
        protected RadioButton customRadio;

        private ChoiceFieldViewModel model;

        public static RadioChoiceDialog newInstance(ChoiceFieldViewModel model, RadioChoiceListener listener) {
            RadioChoiceDialog dialog = new RadioChoiceDialog();
            dialog.model = model;
            dialog.setStyle(STYLE_NORMAL, R.style.uploadFragTheme);
            dialog.listener = listener;
            return dialog;
        }

        protected ProgressBar progressBar;

        public interface RadioChoiceListener {
            void onSelected(String choice);
        }

        private RadioChoiceListener listener;

        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.metadata_dialog_choice_radios, container, false);
        }

        @Override
        public void onContentViewCreated(final View view, Bundle savedInstanceState) {
            super.onContentViewCreated(view, savedInstanceState);

            titleView = (TextView) view.findViewById(R.id.RadiosDialog_Title);
            headerView = (TextView) view.findViewById(R.id.mdChoiceRadiosDialogHeader);
            choicesGroup = (RadioGroup) view.findViewById(R.id.mdChoiceRadiosDialogContent);
            customValueInput = (TextInputEditText) view.findViewById(R.id.mdChoiceRadiosDialogCustomValue);
            saveButton = (Button) view.findViewById(R.id.mdChoiceRadiosDialogSave);
            backButton = (ImageButton) view.findViewById(R.id.RadiosDialog_BackButton);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            container = view.findViewById(R.id.RadiosDialog_ContentContainer);

            titleView.setText(view.getContext().getString(R.string.strChoice));
            headerView.setText(view.getContext().getString(R.string.strSelectOne));

            // Builds the content at once from the current loading state, then again when the
            // listener below dispatches a change.
            populateChoices(view.getContext(), model.getLoadingState().getValue());

            model.getLoadingState().bindDispatched(new DispatchingListener(lifecycleHelper) {
                @Override
                public void onDispatched(Object oldValue, Object newValue) {
                    handleLoadingChange((Boolean) oldValue, (Boolean) newValue);
                }

                public void handleLoadingChange(Boolean oldValue, Boolean newValue) {
                    populateChoices(view.getContext(), oldValue);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSelectedChoice returns null when no radio is checked, and the listener
                    // receives that null.
                    listener.onSelected(getSelectedChoice());
                    dismiss();
                }
            });
        }

        /**
         * With loading true, only the progress bar shows. Otherwise each option gets a
         * RadioButton, and the one equal to model.getValue() is checked. The buttons are created
         * without ids, and RadioGroup gives each child an id when it is added, so addView must
         * come before check(getId()).
         */
        private void populateChoices(Context context, Boolean loading) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
            } else {
                String currentValue = model.getValue();
                List<String> options = model.loadInitialValue();
                for (String option : options) {
                    RadioButton button = new RadioButton(context);
                    button.setText(option);
                    choicesGroup.addView(button);
                    if (option.equals(currentValue)) {
                        choicesGroup.check(button.getId());
                    }
                }
                // The custom-value radio and its input appear only when isRequired() is true. The
                // input is prefilled with getSelectedValue, and the custom radio is checked when
                // isSelected() is true.
                if (model.isRequired()) {
                    customRadio = new RadioButton(context);
                    customRadio.setText(getString(R.string.strCustomValue));
                    choicesGroup.addView(customRadio);
                    customValueInput.setVisibility(View.VISIBLE);
                    customValueInput.setText(model.getSelectedValue());
                    if(model.isSelected()) {
                        choicesGroup.check(customRadio.getId());
                    }
                }
                progressBar.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);

                // Disposes the helper that the loading listener was bound with.
                lifecycleHelper.dispose();
            }
        }

        /**
         * Returns null when nothing is checked (id -1). With the custom radio checked, it returns
         * the typed text, possibly empty, and also stores it through setSelectedValue. Otherwise
         * it returns the checked button's label.
         */
        protected String getSelectedChoice() {
            String result = null;
            //returns ID of selected radio button
            int radioButtonId = choicesGroup.getCheckedRadioButtonId();
            if (radioButtonId != -1) {
                RadioButton radioButton;
                if (customRadio != null && customRadio.isChecked()) {
                    //user choose custom value in the radiogroup
                    result = customValueInput.getText().toString();
                    model.setSelectedValue(result);
                } else {
                    //user choose some item from the list
                    radioButton = (RadioButton) getView().findViewById(radioButtonId);
                    result = radioButton.getText() != null ? radioButton.getText().toString() : null;
                }
            }
            return result;
        }

    }

}
