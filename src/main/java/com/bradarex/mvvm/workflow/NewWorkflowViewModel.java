/*
 * Backs the form that starts a workflow on one file. Each field is a Settable seeded with a
 * default (Approval type, no restart, empty message, empty email lists, a due date 30 days ahead),
 * two separate contact pickers serve approvers and viewers, and display text is derived on demand.
 * createWorkflow checks that at least one approver exists, turns the emails into participants and
 * sends the request, relaying the result to the caller's callback.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFCreateWorkflowParams;
import com.pelvaro.sharefile.api.models.SFWorkflow;
import com.pelvaro.sharefile.api.models.SFWorkflowParticipant;
import com.pelvaro.sharefile.api.models.SFWorkflowRole;
import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.bradarex.common.FileUtils;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.event.Event;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.contacts.ContactsPicker;
import com.bradarex.mvvm.contacts.ContactsPickerViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NewWorkflowViewModel implements WorkflowCreateViewModel {

    private FileViewContract file;
    private final Settable<SFWorkflowType> workflowType = new MutableValue<>(SFWorkflowType.Approval);
    private final Settable<Boolean> restartOnNewVersion = new MutableValue<>(false);
    /**
     * Starts empty; the constructor fills it through setDefaultDueDate, and getDueDateText and
     * createWorkflow both assume it stays non-null.
     */
    private final Settable<Calendar> dueDate = new MutableValue<>();
    private final Settable<String> message = new MutableValue<>("");
    private final Settable<ArrayList<String>> approvers = new MutableValue<>(new ArrayList<String>());
    private final Settable<ArrayList<String>> viewers = new MutableValue<>(new ArrayList<String>());
    /**
     * Full month name, two-digit day and four-digit year, so a date on day 5 shows its day as 05;
     * month names follow the default locale.
     */
    private static String dateFormat2 = "MMMM dd, yyyy";
    /**
     * Bounds in days from now for the due-date picker, read by getMinDueDate and getMaxDueDate;
     * the 30-day default lies between them.
     */
    private static int minDueDays = 1;
    private static int maxDueDays = 365;
    private final ContactsPicker approverPicker;
    private final ContactsPicker viewerPicker;


    public NewWorkflowViewModel(FileViewContract file) {
        this.file = file;
        // Approvers and viewers get separate picker objects built with identical arguments, so the
        // two email lists are picked through different instances.
        this.approverPicker = new ContactsPickerViewModel(true, false, Event.WorkflowsAddressbook, file.getItemContext().getAccountId());
        this.viewerPicker = new ContactsPickerViewModel(true, false, Event.WorkflowsAddressbook, file.getItemContext().getAccountId());
        setDefaultDueDate();
    }

    /**
     * Takes the current time in the default time zone and moves it 30 days ahead; adding to
     * DAY_OF_MONTH carries into the next month, so day 20 of a 31-day month becomes day 19 of the
     * following one.
     */
    private void setDefaultDueDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        dueDate.set(calendar);
    }

    @Override
    public int getFileIndex() {
        return file.getFileIndex();
    }

    @Override
    public String getFileTitle() {
        return file.getFileName();
    }

    @Override
    public String getSizeText() {
        return FileUtils.formatFileSize(file.getSizeBytes());
    }

    @Override
    public Settable<SFWorkflowType> getWorkflowType() {
        return workflowType;
    }

    @Override
    public Settable<Boolean> getRestartOnNewVersion() {
        return restartOnNewVersion;
    }

    @Override
    public Settable<Calendar> getDueDate() {
        return dueDate;
    }

    @Override
    public String getDueDateText() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat2);
        return formatter.format(dueDate.get().getTime());
    }

    @Override
    public Settable<ArrayList<String>> getApproverEmails() {
        return approvers;
    }

    @Override
    public Settable<ArrayList<String>> getViewerEmails() {
        return viewers;
    }

    @Override
    public String getWorkflowTypeLabel() {
        String label;
        // Only Approval gets the approval label; every other type falls to the feedback label, and
        // a null type makes the switch throw NullPointerException.
        switch (workflowType.get()) {
            case Approval:
                label = ServiceLocator2.getAppResources().getString(Resources2.Strings.strGetApproval);
                break;
            default:
                label = ServiceLocator2.getAppResources().getString(Resources2.Strings.strCollectFeedback);
                break;
        }
        return label;
    }

    @Override
    public Settable<String> getMessage() {
        return message;
    }

    @Override
    public boolean createWorkflow(final ResultCallback<WorkflowItemImpl> callback) {
        boolean successValidatedParams = true;

        // Without approvers nothing is sent and the callback is not called, so the false return is
        // the only signal; viewers alone do not pass. Otherwise the method returns true at once,
        // before the server answers.
        if (approvers.get().size() == 0) {
            successValidatedParams = false;
        } else {
            SFCreateWorkflowParams params = new SFCreateWorkflowParams();
            params.setDue(dueDate.get().getTime());
            params.setMessage(message.get());
            params.setIsSequenced(false);
            params.setRestartOnNewVersion(restartOnNewVersion.get());

            // Approvers come first in the participant list, then viewers, each in the order of its
            // email list.
            ArrayList<SFWorkflowParticipant> participants = new ArrayList<>();
            participants.addAll(buildParticipants(approvers.get(), true));
            participants.addAll(buildParticipants(viewers.get(), false));
            params.setParticipants(participants);

            // The account is the one current when the request is sent, not the file's context
            // account the pickers were built with.
            ServiceLocator2.getApiService().createWorkflow(ViewModels.getAccountManager().getCurrentAccount().get(), workflowType.get(), file, params, new ResultCallback<SFWorkflow>() {
                @Override
                public void onSuccess(SFWorkflow result) {
                    // workflowType is read again here, so a type changed while the request was in
                    // flight is tracked under its new value.
                    ServiceLocator2.getTransferManager().trackAction(file, workflowType.get().toString());
                    callback.onSuccess(new WorkflowItemImpl(result));
                }

                @Override
                public void onError(int errorCode, String errorMessage, Exception exception) {
                    callback.onError(errorCode, errorMessage, exception);
                }
            });
        }
        return successValidatedParams;
    }

    /**
     * Makes one participant per email in input order, without removing duplicates; approvers get
     * the Active role and viewers Passive, each wrapped in b_2. An empty list yields an empty
     * result.
     */
    ArrayList<SFWorkflowParticipant> buildParticipants(ArrayList<String> emails, boolean isApprover) {
        ArrayList<SFWorkflowParticipant> participants = new ArrayList<>();
        for (String email : emails) {
            SFWorkflowParticipant p = new SFWorkflowParticipant();
            SFContact c = new SFContact();
            c.setEmail(email);
            p.setContact(c);
            if (isApprover) {
                p.setRole(new com.pelvaro.sharefile.api.e.b_2<>(SFWorkflowRole.Active));
            } else {
                p.setRole(new com.pelvaro.sharefile.api.e.b_2<>(SFWorkflowRole.Passive));
            }
            participants.add(p);
        }
        return participants;
    }

    @Override
    public ContactsPicker getViewerPicker() {
        return viewerPicker;
    }

    @Override
    public ContactsPicker getApproverPicker() {
        return approverPicker;
    }

    @Override
    public Long getMinDueDate() {
        return ShareFileUtils.getDateOffsetDays(minDueDays).getTime();
    }

    @Override
    public Long getMaxDueDate() {
        return ShareFileUtils.getDateOffsetDays(maxDueDays).getTime();
    }
}
