/*
 * Lets the user choose the workflow type in a blade dialog with two radio buttons, kept in step
 * with the workflowType observable of the shared WorkflowCreateViewModel. The current value sets
 * the initial check, and every check change writes the matching SFWorkflowType back. The title bar
 * shows only a back button, which dismisses the dialog.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.workflow.WorkflowCreateViewModel;

/****
 * Dialog fragment for choosing what type of workflow user wants to start
 */
public class WorkflowTypeDialogFragment extends BladeDialogFragment {

    /****
     * View model of the workflow being created
     */
    WorkflowCreateViewModel workflowViewModel = (WorkflowCreateViewModel) ViewModels.getViewModel(WorkflowCreateViewModel.class);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_workflow_type, container);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.dialog_titlebar_back_button);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.dialog_titlebar_close_button);

        TextView titleText = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        titleText.setText(ServiceLocator2.getStringService().getString(R.string.strWorkflowType));

        // The close button is hidden and the back button takes its place as the only way out of
        // the title bar.
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkflowTypeDialogFragment.this.dismiss();
            }
        });

        RadioGroup workflowTypeGroup = (RadioGroup) view.findViewById(R.id.WorkflowTypeGroup);
        RadioButton approvalRadioButton = (RadioButton) view.findViewById(R.id.getApprovalRadio);
        RadioButton feedbackRadioButton = (RadioButton) view.findViewById(R.id.collectFeedbackRadio);

        // The value must be non-null, because switching on a null enum throws
        // NullPointerException. Any other type leaves both buttons unchecked.
        SFWorkflowType workflowType = workflowViewModel.getWorkflowType().getValue();

        switch (workflowType) {
            case Approval:
                approvalRadioButton.setChecked(true);
                break;

            case Feedback:
                feedbackRadioButton.setChecked(true);
                break;
        }

        // The listener is attached after the initial setChecked, so setting the initial state does
        // not write back to the view model.
        workflowTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two radio buttons are ignored and leave the type unchanged.
                switch (checkedId) {
                    case R.id.getApprovalRadio:
                        workflowViewModel.getWorkflowType().setValue(SFWorkflowType.Approval);
                        break;

                    case R.id.collectFeedbackRadio:
                        workflowViewModel.getWorkflowType().setValue(SFWorkflowType.Feedback);
                        break;
                }
            }
        });

        return view;
    }
}
