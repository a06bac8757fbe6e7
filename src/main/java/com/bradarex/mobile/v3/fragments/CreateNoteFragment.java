/*
 * Shows a dialog for entering a note title and details, validates both through the shared
 * CreateNoteViewModel and then asks it to create the note. onCreateView inflates the layout, and
 * setUpViews wires every widget. The create button's listener reads fields that are assigned later
 * in setUpViews, which works because clicks only arrive after setup has finished. A click
 * validates details and then title, and only if neither validator reported an error does it show
 * the progress overlay and call createNote. Subclasses can change the button label and disable the
 * details box through the two protected hooks.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.sharefile.api.f.b_2;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ui.LimitCounterTextView;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.note.CreateNoteViewModel;
import com.bradarex.mvvm.note.NoteView;

public class CreateNoteFragment extends BladeDialogFragment {

    private RelativeLayout rootLayout;
    private EditText titleInput;
    private Button createButton;
    private LimitCounterTextView titleCounter;
    private LimitCounterTextView detailsCounter;
    private EditText detailsInput;
    private LinearLayout throbberLayout;
    private TextInputLayout detailsLayout;
    private TextInputLayout titleLayout;
    /**
     * Reset to true on each create click and cleared by either validator's error callback;
     * creation starts only if it is still true when checked after both validators have run.
     */
    private boolean valid = true;
    /**
     * Obtained when the fragment object is constructed and unregistered by class in onDestroy, so
     * one view model serves both validation and creation for this dialog.
     */
    private CreateNoteViewModel viewModel = ViewModels.getViewModel(CreateNoteViewModel.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records one screen event for each creation of the fragment.
        Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.CreateNote);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_note, container);
        rootLayout = (RelativeLayout) view;
        setUpViews();
        return view;
    }

    private void setUpViews(){
        // The button label comes from the overridable getTitleResId, while the titlebar text set
        // below is always the fixed create-note string.
        String uiText = getString(getTitleResId());
        TextView dialogTitleText = (TextView) rootLayout.findViewById(R.id.dialog_titlebar_text);
        dialogTitleText.setText(getString(R.string.strCreateNote));
        View closeButton = rootLayout.findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleInput = (EditText) rootLayout.findViewById(R.id.CeateNote_Title);

        UiUtils.showKeyboard(getActivity(), titleInput);

        createButton = (Button) rootLayout.findViewById(R.id.CeateNote_CreateButton);
        createButton.setText(uiText);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared here so an error from an earlier attempt does not block a retry once the
                // inputs are corrected.
                valid = true;
                // Both inputs are trimmed before validation, so a title made only of spaces is
                // checked as an empty string.
                viewModel.getDetailValidator().setIfValid(detailsInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
                    @Override
                    public void onError(String errorMessage) {
                        detailsLayout.setError(errorMessage);
                        valid = false;
                    }
                });
                viewModel.getNameValidator().setIfValid(titleInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
                    @Override
                    public void onError(String errorMessage) {
                        titleLayout.setError(errorMessage);
                        valid = false;
                    }
                });
                if (valid) {
                    throbberLayout.setVisibility(View.VISIBLE);
                    viewModel.createNote(new ResultCallback<NoteView>() {
                        @Override
                        public void onComplete(NoteView result) {
                            throbberLayout.setVisibility(View.GONE);
                            // getString and dismiss need an attached fragment, so a result that
                            // arrives after the user has left changes nothing but the throbber.
                            if (getActivity() != null && isResumed()) {
                                dismiss();
                                View view = null;
                                AppUtils.showSnackbar(view, getString(R.string.successfulNoteCreation), Snackbar.LENGTH_SHORT);
                            }

                        }

                        @Override
                        public void onFailure(int responseCode, String message, Exception e) {
                            throbberLayout.setVisibility(View.GONE);
                            // On failure the snackbar is queued first and the dialog is then
                            // closed, so a failed create does not leave the dialog open for a
                            // retry.
                            if (getActivity() != null && isResumed()) {
                                View view = null;
                                AppUtils.showSnackbar(view, b_2.a(e, getString(R.string.strUnknownErrorWithPeriod)), Snackbar.LENGTH_SHORT);
                                dismiss();
                            }

                        }
                    });
                }
            }
        });

        detailsLayout = (TextInputLayout) rootLayout.findViewById(R.id.CreateNote_Details_txtInputLayout);
        titleLayout = (TextInputLayout) rootLayout.findViewById(R.id.CreateNote_Title_txtInputLayout);

        detailsInput = (EditText) rootLayout.findViewById(R.id.CeateNote_DetaisBox);
        // isDetailsEnabled returns true here. A subclass returning false makes the details box
        // read-only.
        detailsInput.setEnabled(isDetailsEnabled());

        titleCounter = (LimitCounterTextView) rootLayout.findViewById(R.id.CreateNote_nameLimitCounter);
        titleCounter.setInlineValidationHandler(
                new LimitCounterTextView.ValidationHandler() {
                    @Override
                    public void onWithinLimit() {
                        // Clears the title error as soon as the counter reports the length is back
                        // within the limit; the details counter has no such handler, so its error
                        // is not cleared by typing.
                        titleLayout.setError(null);
                    }
                }
        );
        // The counter displays the 100-character limit and the LengthFilter below enforces it:
        // pasting 150 characters into the title keeps only the first 100.
        titleCounter.setMaxCharLimit(100);
        titleCounter.watchEditText(titleInput);
        titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        detailsCounter = (LimitCounterTextView) rootLayout.findViewById(R.id.CreateNote_detailsLimitCounter);
        // Details use the same counter-and-filter pair at 4000 characters, so both numbers must
        // change together.
        detailsCounter.setMaxCharLimit(4000);
        detailsCounter.watchEditText(detailsInput);
        detailsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});


        throbberLayout = (LinearLayout) rootLayout.findViewById(R.id.CreateNote_throbber);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view model taken at field initialisation, so a later instance gets its own
        // from ViewModels.
        ViewModels.unregisterViewModel(CreateNoteViewModel.class);
    }

    /**
     * Overridden in the sub-class to pass the actual text
     * value
     *
     * @return the title string resource id for the button title
     */
    protected int getTitleResId() {
        return R.string.strCreateNote;
    }

    /**
     * Subclasses may override this to disable the details box.
     *
     * @return whether the details box is enabled
     */
    protected boolean isDetailsEnabled() {
        return true;
    }
}
