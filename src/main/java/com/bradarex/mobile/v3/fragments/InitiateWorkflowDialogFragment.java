/*
 * A dialog collects approvers, cc recipients, a message, a due date, a workflow type and a
 * re-approve switch, then starts an approval workflow through the shared WorkflowCreateViewModel.
 * createView wires the views, seeds the switch and message from the view model and starts
 * observers that keep the due-date and type labels current. handleResume calls refreshUi, which
 * rereads the file details and sets the click handlers. startWorkflow copies every input into the
 * view model, checks the recipients and calls createWorkflow with startCallback, which clears the
 * loading state and closes the dialog on success. The datePickerDialog field is non-null only
 * while a date picker is open, which lets a configuration change rebuild it.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.SFEmailEditTextView;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.contacts.ContactsPicker;
import com.bradarex.mvvm.contacts.ContactsPickerRequest;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharing.ShareScreenHolder;
import com.bradarex.mvvm.workflow.ItemClickedEvent;
import com.bradarex.mvvm.workflow.WorkflowCreateViewModel;
import com.bradarex.mvvm.workflow.WorkflowItemImpl;

import java.util.Calendar;
import java.util.List;

public class InitiateWorkflowDialogFragment extends BladeDialogFragment {

    /**
     * Set in the constructor from the ViewModels registry, before any view exists; its observables
     * feed the labels and receive every input before a workflow starts.
     */
    private WorkflowCreateViewModel viewModel;

    private TextView dueDateTextView;
    private TextView workflowTypeTextView;
    private TextView filenameTextView;
    private TextView detailsTextView;
    private ImageView iconImageView;
    private Switch reApproveSwitch;
    private LinearLayout throbberLayout;
    private EditText messageEditText;
    /**
     * Non-null only while a picker is open: showDatePicker sets it, and onDateSet and the cancel
     * listener clear it.
     */
    DatePickerDialog datePickerDialog;

    private SFEmailEditTextView approversEmailView;
    private SFEmailEditTextView ccEmailView;
    /**
     * Each contacts button is looked up inside its own email view, because both email views
     * contain a child with the id button_Contacts.
     */
    ImageButton approversContactsButton;
    ImageButton ccContactsButton;

    public InitiateWorkflowDialogFragment() {
        viewModel = ViewModels.getViewModel(WorkflowCreateViewModel.class);
    }


    /**
     * Both outcomes call setLoaded(true), which hides the throbber and re-enables the message
     * field. Only success posts the item and closes the dialog.
     */
    ResultCallback<WorkflowItemImpl> startCallback = new ResultCallback<WorkflowItemImpl>() {
        @Override
        public void onSuccess(WorkflowItemImpl item) {
            setLoaded(true);
            // The created item goes out on the event bus before the dialog closes, so listeners
            // receive it while this fragment is still attached.
            ServiceLocator2.getEventBus().post(new ItemClickedEvent(item));
            dismiss();
        }

        @Override
        public void onFailure(int code, String errorMessage, Exception exception) {
            // The dialog stays open on failure, so the user keeps the entered data and can press
            // start again.
            ServiceLocator2.getEventBus().post(new ErrorInfo(errorMessage));
            setLoaded(true);

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a picker that was open is rebuilt; the new one starts from the due date stored in
        // the view model, so a date scrolled to but not confirmed is not kept.
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing())
                datePickerDialog.dismiss();
            showDatePicker();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {


        // The two-argument inflate attaches the layout to parent when parent is non-null and
        // returns parent, so the lookups below also search within parent.
        View view = inflater.inflate(R.layout.dialog_initiate_workflow, parent);
        ((TextView)view.findViewById(R.id.dialog_titlebar_text)).setText(getString(R.string.strInitiateWorkflow));

        iconImageView = (ImageView)view.findViewById(R.id.initiateWorkflowIcon);
        filenameTextView = (TextView)view.findViewById(R.id.initiateWorkflowFilename);
        detailsTextView = (TextView)view.findViewById(R.id.initiateWorkflowDetails);
        workflowTypeTextView = (TextView)view.findViewById(R.id.initiatedWorkflowType);
        dueDateTextView = (TextView)view.findViewById(R.id.initiatedWorkflowDueDate);
        reApproveSwitch = (Switch)view.findViewById(R.id.reApproveNewVersionsSwitch);
        messageEditText = (EditText)view.findViewById(R.id.initateWorkflowMessage);
        throbberLayout = (LinearLayout)view.findViewById(R.id.throbberInitiateWorkflow);
        approversEmailView = (SFEmailEditTextView) view.findViewById(R.id.approversEmailView);
        ccEmailView = (SFEmailEditTextView) view.findViewById(R.id.ccEmailView);
        // Each email view gets its own picker, approvers and viewers, and that picker's title as
        // the address to ignore.
        approversEmailView.setEmailAddressToIgnore(viewModel.getApproverPicker().getTitle());
        approversEmailView.setViewModel(viewModel.getApproverPicker());
        ccEmailView.setEmailAddressToIgnore(viewModel.getViewerPicker().getTitle());
        ccEmailView.setViewModel(viewModel.getViewerPicker());
        approversContactsButton = (ImageButton) approversEmailView.findViewById(R.id.button_Contacts);
        approversEmailView.requestFocus();
        ccContactsButton = (ImageButton) ccEmailView.findViewById(R.id.button_Contacts);

        approversContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the approver picker and a callback that fills the approver
                // view with the contacts that are returned; the cc button below does the same with
                // the viewer picker.
                ServiceLocator2.getEventBus().post(new ContactsPickerRequest(viewModel.getApproverPicker(), new ContactsPicker.ContactsCallback() {
                    @Override
                    public void onContactsLoaded(List<ContactInfo> contacts) {
                        approversEmailView.setItems(contacts);
                    }
                }));
            }
        });

        ccContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator2.getEventBus().post(new ContactsPickerRequest(viewModel.getViewerPicker(), new ContactsPicker.ContactsCallback() {
                    @Override
                    public void onContactsLoaded(List<ContactInfo> contacts) {
                        ccEmailView.setItems(contacts);
                    }
                }));
            }
        });

        view.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button startWorkflowButton = (Button)view.findViewById(R.id.startWorkflowButton);
        startWorkflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWorkflow();
            }
        });

        reApproveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is written straight to the view model, so refreshUi and a later
                // start read the user's choice.
                viewModel.getRestartOnNewVersion().set(isChecked);
            }
        });

        // The listener is already attached, so if this changes the state it fires and writes the
        // same value back to the view model.
        reApproveSwitch.setChecked(viewModel.getRestartOnNewVersion().reset());
        messageEditText.setText(viewModel.getMessage().reset());
        // The observers write into the TextViews, so they are bound only after every view has been
        // found.
        observeViewModel();

        return view;
    }

    @Override
    public void handleResume() {
        super.handleResume();


        // The file details, switch and labels are reread from the view model each time the
        // fragment resumes, not only when the view is first created.
        refreshUi();
    }

    /**
     * setLoaded(true) hides the throbber and enables the message field. setLoaded(false) shows
     * the throbber and disables the field while a request runs.
     */
    private void setLoaded(boolean isLoaded) {

        // INVISIBLE rather than GONE keeps the throbber's space, so the layout does not shift when
        // loading starts or ends.
        if(isLoaded)
            throbberLayout.setVisibility(View.INVISIBLE);
        else
            throbberLayout.setVisibility(View.VISIBLE);

        messageEditText.setEnabled(isLoaded);
    }

    private void startWorkflow() {
        // Inputs are stored before any check, so the view model keeps them even when a check below
        // returns early.
        viewModel.getMessage().set(messageEditText.getText().toString());
        viewModel.getApproverEmails().set(approversEmailView.getEmailAddresses());
        viewModel.getViewerEmails().set(ccEmailView.getEmailAddresses());

        // Typed text that has not yet become an address stops the start without a message.
        if (approversEmailView.hasPendingText() || ccEmailView.hasPendingText()) {
            return;
        }
        // Approvers are required and cc recipients are not: with zero approvers a snackbar is
        // shown and nothing is sent.
        if (viewModel.getApproverEmails().reset().size() == 0) {
            AppUtils.showSnackbar(approversEmailView, ServiceLocator2.getStrings().getString(R.string.strNoValidRecepients), 0);
        } else {
            setLoaded(false);

            // A false result is treated as no request having started, so the loading state is
            // undone at once; otherwise the throbber stays until startCallback calls
            // setLoaded(true).
            if(!viewModel.createWorkflow(startCallback))
                setLoaded(true);
        }
    }

    private void observeViewModel() {
        // Both listeners ignore the values passed in and reread the display text from
        // getDueDateText and getWorkflowTypeLabel.
        viewModel.getDueDate().bindDispatched(new DispatchingListener<Calendar>(lifecycleHelper) {
            @Override
            public void onDispatched(Calendar o, Calendar calendar) {
                dueDateTextView.setText(viewModel.getDueDateText());
            }
        });

        viewModel.getWorkflowType().bindDispatched(new DispatchingListener<SFWorkflowType>(lifecycleHelper) {
            @Override
            public void onDispatched(SFWorkflowType o, SFWorkflowType sfWorkflowType) {
                workflowTypeTextView.setText(viewModel.getWorkflowTypeLabel());
            }
        });
    }

    private void refreshUi()
    {
        // getFileIndex is used directly as a drawable resource id.
        iconImageView.setImageResource(viewModel.getFileIndex());
        detailsTextView.setText(viewModel.getSizeText());
        filenameTextView.setText(viewModel.getFileTitle());

        reApproveSwitch.setChecked(viewModel.getRestartOnNewVersion().reset());
        dueDateTextView.setText(viewModel.getDueDateText());
        // refreshUi runs on every resume; setOnClickListener replaces any earlier listener, so
        // handlers do not pile up.
        dueDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        workflowTypeTextView.setText(viewModel.getWorkflowTypeLabel());
        workflowTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog only posts the request for the type selection screen; the label
                // changes when the view model's workflow type changes, through the observer in
                // observeViewModel.
                ShareScreenHolder shareScreenHolder = new ShareScreenHolder(ShareScreenHolder.ShareScreen.TYPE_SELECTION );
                ServiceLocator2.getEventBus().post(shareScreenHolder);
            }
        });
    }


    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {

            // The calendar starts at the current moment and only year, month and day are replaced,
            // so the time of day stays the current one; monthOfYear is zero-based, like
            // Calendar.MONTH, and is passed on unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            viewModel.getDueDate().set(calendar);

            // Clearing the field after a date is chosen keeps onConfigurationChanged from
            // reopening the picker.
            datePickerDialog = null;
        }
    };

    private void showDatePicker()
    {

        datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialog, dateSetListener,
            viewModel.getDueDate().reset().get(Calendar.YEAR),
            viewModel.getDueDate().reset().get(Calendar.MONTH),
            viewModel.getDueDate().reset().get(Calendar.DAY_OF_MONTH));
        // Both limits are in milliseconds: the minimum is one second (1000 ms) before
        // getMinDueDate, and the maximum is getMaxDueDate moved back by the time-zone offset.
        datePickerDialog.getDatePicker().setMinDate(viewModel.getMinDueDate() -1000);
        datePickerDialog.getDatePicker().setMaxDate(viewModel.getMaxDueDate() - ShareFileUtils.getTimeZoneOffset());
        datePickerDialog.setTitle("");
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled picker is forgotten, so a later configuration change does not reopen
                // it.
                datePickerDialog = null;
            }
        });
        datePickerDialog.show();
    }

}
