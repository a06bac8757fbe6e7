/*
 * Shows a multi-choice field as a label plus a one-line summary, and edits it in a fragment of
 * check boxes. Tapping the summary builds a ChoiceChecksDialog that shares the
 * MultiChoiceViewModel2 and holds a callback. Save writes the checked options and the free-text
 * rows back to that model, and the callback then re-reads the model to refresh the summary. The
 * dialog builds its content only once the model's loading state is false: one check box per option
 * and, when user input is allowed, editable rows for custom values.
 */
package com.bradarex.mobile.view.field;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.BaseLifecycleFragment;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.fields.MultiChoiceViewModel2;

import java.util.ArrayList;
import java.util.List;

/**
 * initViews runs from the constructor, so label, valueView and both strings exist before bind.
 * bind must be called before the summary is tapped, because updateSummary and the click listener
 * read model.
 */
public class ChoiceChecksFieldView extends FieldView<MultiChoiceViewModel2> {

    protected TextView label;
    protected TextView valueView;
    protected String selectText;
    /**
     * Used as a format string that receives the number of selected options.
     */
    protected String multiSelectText;

    public ChoiceChecksFieldView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        // Inflates into this view itself, so the layout's children become children of this
        // LinearLayout and the findViewById calls below find them.
        inflate(getContext(), R.layout.metadata_field_choice_checks, this);
        label = (TextView) findViewById(R.id.mdChoiceChecksLabelTextView);
        valueView = (TextView) findViewById(R.id.mdChoiceChecksValueTextView);

        selectText = getContext().getString(R.string.strSelect);
        multiSelectText = getContext().getString(R.string.strMultiSelect);
    }

    @Override
    public void bind(MultiChoiceViewModel2 fieldModel) {
        model = fieldModel;
        bindView();
    }

    private void bindView() {
        label.setText(model.getDisplayText());
        updateSummary();
        // Each bind sets a new listener, so a tap always opens the dialog for the most recently
        // bound model.
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(model);
            }
        });
    }

    /**
     * Picks the summary by count from getAllOptions: null or empty shows selectText, one option
     * shows that option's text, and more show multiSelectText formatted with the count. For
     * example, three selected options pass 3 to the format.
     */
    protected void updateSummary() {
        List<String> options = model.getAllOptions();
        if (options == null || options.isEmpty()) {
            valueView.setText(selectText);
        } else if (options.size() == 1) {
            valueView.setText(options.get(0));
        } else {
            valueView.setText(String.format(multiSelectText, options.size()));
        }
    }

    /**
     * The context must resolve to an Activity through UiUtils, because the dialog is shown with
     * that activity's fragment manager under the tag SELECT_CHOICE.
     */
    public void openDialog(MultiChoiceViewModel2 model) {
        Activity activity = UiUtils.getActivity(getContext());
        ChoiceChecksDialog dialog = ChoiceChecksDialog.newInstance(model, new ChoiceChecksDialog.ChoiceChecksListener() {
            @Override
            public void onSelected(List<String> options) {
                // The list passed in is not used; the summary is rebuilt from the model, which
                // Save has already updated before calling back.
                updateSummary();
            }
        });
        dialog.show(activity.getFragmentManager(), "SELECT_CHOICE");
    }

    /**
     * model and listener are set only in newInstance, so the dialog has to be created there.
     * onContentViewCreated and the Save handler both read them.
     */
    public static class ChoiceChecksDialog extends BaseLifecycleFragment {

        protected View container;
        protected TextView titleView;
        protected TextView headerView;
        protected LinearLayout contentLayout;
        protected LinearLayout customValuesLayout;
        protected TextView customValueView;
        protected Button saveButton;
        protected ImageButton backButton;
        protected ProgressBar progressBar;

        public interface ChoiceChecksListener {
            void onSelected(List<String> options);
        }

        public static ChoiceChecksDialog newInstance(MultiChoiceViewModel2 model, ChoiceChecksListener listener) {
            ChoiceChecksDialog dialog = new ChoiceChecksDialog();
            dialog.setStyle(STYLE_NORMAL, R.style.uploadFragTheme);
            dialog.model = model;
            dialog.listener = listener;
            return dialog;
        }

        private MultiChoiceViewModel2 model;

        private ChoiceChecksListener listener;

        /**
         * One entry per option check box, in display order; collectCheckedValues reads the labels
         * from these.
         */
        private List<CheckBox> checkBoxes = new ArrayList<>();

        /**
         * EditTexts of the custom-value rows now shown. Deleting a row also removes its EditText
         * here, so deleted rows are not saved.
         */
        private List<EditText> customEditTexts = new ArrayList<>();

        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.metadata_dialog_choice_checks, container, false);
        }

        @Override
        public void onContentViewCreated(final View view, Bundle savedInstanceState) {
            super.onContentViewCreated(view, savedInstanceState);

            titleView = (TextView) view.findViewById(R.id.ChoicesDialog_Title);
            headerView = (TextView) view.findViewById(R.id.mdChoiceDialogHeader);
            contentLayout = (LinearLayout) view.findViewById(R.id.mdChoiceDialogContent);
            customValuesLayout = (LinearLayout) view.findViewById(R.id.mdChoiceCustomValues);
            customValueView = (TextView) view.findViewById(R.id.mdChoiceDialogCustom);
            saveButton = (Button) view.findViewById(R.id.mdChoiceDialogSave);
            backButton = (ImageButton) view.findViewById(R.id.ChoicesDialog_BackButton);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            container = view.findViewById(R.id.ChoicesDialog_ContentContainer);

            titleView.setText(view.getContext().getString(R.string.strChoice));
            headerView.setText(view.getContext().getString(R.string.strSelectAll));

            // Builds the content at once from the current loading state, then again when the
            // listener below dispatches a change.
            populateChoices(view.getContext(), model.getLoadingState().getValue());

            // The listener is created with lifecycleHelper, the same helper that populateChoices
            // disposes once the content has been built.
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
                    // Pushes the checked labels and every custom row's text (empty rows included)
                    // into the model before notifying the listener, so the listener's
                    // updateSummary sees the new selection.
                    model.updateSelections(collectCheckedValues(), collectCustomValues());
                    listener.onSelected(collectCheckedValues());
                    dismiss();
                }
            });
        }

        /**
         * With loading true, only the progress bar shows. Otherwise one CheckBox is appended per
         * option from loadInitialValue and checked when getOptions contains its label. For
         * example, options [A, B, C] with selection [B] give one checked box out of three. The
         * custom rows come next, and then the content replaces the progress bar.
         */
        private void populateChoices(Context context, Boolean loading) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
            } else {
                List<String> options = model.loadInitialValue();
                List<String> selectedOptions = model.getOptions();
                for (String option : options) {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(option);
                    contentLayout.addView(checkBox);
                    checkBoxes.add(checkBox);
                    if (selectedOptions.contains(option)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }

                }
                // Custom entry is offered only when the model allows user input. Tapping the
                // custom view adds a blank row, and the values from getMissingValues are added as
                // filled rows.
                if (model.isUserInputAllowed()) {
                    customValueView.setVisibility(View.VISIBLE);
                    customValueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addCustomValueRow(null);
                        }
                    });
                    addCustomValues();
                } else {
                    customValueView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);

                // Disposes the helper that the loading listener was bound with.
                lifecycleHelper.dispose();
            }
        }

        /**
         * Keeps each row's text exactly as typed, empty strings included, in row order.
         */
        private List<String> collectCustomValues() {
            List<String> customOptions = new ArrayList<>();
            for (EditText editText : customEditTexts) {
                customOptions.add(editText.getText().toString());
            }
            return customOptions;
        }

        /**
         * Returns the labels of the checked boxes in display order, or an empty list when none is
         * checked.
         */
        private List<String> collectCheckedValues() {
            List<String> options = new ArrayList<>();
            for (CheckBox box : checkBoxes) {
                if (box.isChecked()) {
                    options.add(box.getText().toString());
                }
            }
            return options;
        }

        private void addCustomValues() {
            //Add the custom values to the end of the list
            List<String> customValues = model.getMissingValues();
            if (!customValues.isEmpty()) {
                for (String customValue : customValues) {
                    addCustomValueRow(customValue);
                }
            }
        }

        /**
         * Inflates one row, registers its EditText in customEditTexts and fills it with value
         * (null gives a blank row). The row's delete text removes the EditText from the list and
         * the row from the layout. Focus then moves to the new field.
         */
        private void addCustomValueRow(String value) {
            // Inflated without a parent and then attached through addView. getActivity() must be
            // non-null here, which means the fragment has to be attached.
            RelativeLayout customValueRow = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.metadata_custom_value_row, null);
            customValuesLayout.addView(customValueRow);
            final TextView removeText = (TextView) customValueRow.findViewById(R.id.mdCustomValueDelete);
            final EditText editText = (EditText) customValueRow.findViewById(R.id.mdCustomValueText);
            customEditTexts.add(editText);
            editText.setText(value);
            removeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customEditTexts.remove(editText);
                    customValuesLayout.removeView(customValueRow);
                }
            });
            editText.requestFocus();
        }

    }

}
