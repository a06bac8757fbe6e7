/*
 * Fills PagedWorkflowList pages from the API's outgoing workflows for whichever account is current
 * at call time, starting at index, which PagedWorkflowList sets to the number of items already
 * loaded; the feed goes straight to callback.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFWorkflow;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

public class OutgoingWorkflowList extends PagedWorkflowList {

    @Override
    protected void fetchPage(int index, ResultCallback<SFODataFeed<SFWorkflow>> callback) {
        ServiceLocator2.getApiService().loadOutgoingWorkflows(ViewModels.getAccountManager().getCurrentAccount().get(), index, callback);
    }
}
