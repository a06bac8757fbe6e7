/*
 * Contract for the form that starts a workflow on one file: bindable Settable values for type,
 * restart flag, due date, message and approver and viewer emails, two contact pickers, display
 * text, and due-date bounds as Long values.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.contacts.ContactsPicker;

import java.util.ArrayList;
import java.util.Calendar;

public interface WorkflowCreateViewModel extends DateFormats {

    int getFileIndex();

    /**
     * In NewWorkflowViewModel the boolean says whether a request was sent; the outcome arrives
     * through callback.
     */
    boolean createWorkflow(ResultCallback<WorkflowItemImpl> callback);

    String getFileTitle();

    String getSizeText();

    Settable<SFWorkflowType> getWorkflowType();

    String getWorkflowTypeLabel();

    Settable<Boolean> getRestartOnNewVersion();

    Settable<Calendar> getDueDate();
    String getDueDateText();

    Settable<String> getMessage();

    Settable<ArrayList<String>> getApproverEmails();
    Settable<ArrayList<String>> getViewerEmails();

    ContactsPicker getApproverPicker();
    ContactsPicker getViewerPicker();

    Long getMinDueDate();
    Long getMaxDueDate();
}
