/*
 * Adapts one SFWorkflow to WorkflowItem: names and URL come straight from it, status becomes a
 * localized string, the color is chosen from the file name, and loadDetails asks the API for the
 * workflow's link for the current account.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFWorkflow;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;

public class WorkflowItemImpl implements WorkflowItem {

    private SFWorkflow workflow;

    public WorkflowItemImpl(SFWorkflow work) {
        this.workflow = work;
    }

    @Override
    public String getFileName() {
        return workflow.getFileName();
    }

    @Override
    public String getTitle() {
        return workflow.getDisplayName();
    }

    @Override
    public String getStatusText() {
        // The Unknown string is the default, so a status value with no case here also shows as
        // Unknown.
        String text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusUnknown);
        switch (workflow.getStatus().b()) {
            case Unknown:
                text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusUnknown);
                break;
            case Draft:
                text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusDraft);
                break;
            case InProgress:
                text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusInProgress);
                break;
            case Completed:
                text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusCompleted);
                break;
            case Rejected:
                text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusRejected);
                break;
            case Cancelled:
                text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusCancelled);
                break;
            case RequestedChange:
                text = ServiceLocator2.getAppResources().getString(Resources2.Strings.strWorkflowsStatusRequestedChange);
                break;
        }
        return text;
    }

    @Override
    public int getStatusColor() {
        // Color depends only on the file name, not the status, so workflows on files with the same
        // name get the same color.
        return ServiceLocator2.getAppResources().getColorFor(getFileName());
    }

    @Override
    public URI getUrl() {
        return workflow.geturl();
    }

    @Override
    public void loadDetails(final ResultCallback<String> callback) {
        // Passes this item itself, and the string result reaches callback directly.
        ServiceLocator2.getApiService().getWorkflowLink(ViewModels.getAccountManager().getCurrentAccount().get(), this, callback);
    }
}
