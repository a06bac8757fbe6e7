package com.bradarex.mvvm.services;

import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel.ItemListing;

/**
 * App analytics: timed labels, folder navigation, dashboard, NPS and push-notification events.
 * AnalyticsReporter provides this through getSessionService in ServiceLocator3.
 */
public interface TransferManager {

    void trackLabelAt(Event e, String l, long time, ValueHolder<TimedState> registerTime);

    void trackCancelledLabelAt(Event e, String l, long time, ValueHolder<TimedState> registerTime);

    void trackStopCancelledLabelAt(Event e, String l, long time, ValueHolder<TimedState> registerTime);

    /** Traces a user action on an item, folder or screen. */
    void trackAction(Object subject, String action);

    void openFolder(String szcType);

    void restore();

    void trackShare(AccountModel currentAccount);

    void trackFolderWidget(AccountModel currentAccount);

    void trackDashOpen();

    void trackDashItemSelected(ItemListing itemListing);

    void trackEvent(String prefsKey, String metricLabel);

    void logAction(ItemViewModel itemViewModel, String context);

    default void record(ItemViewModel itemViewModel, String context) {
        logAction(itemViewModel, context);
    }

    default void recordAction(ItemViewModel itemViewModel, String context) {
        logAction(itemViewModel, context);
    }

    /**
     * The navigation state records: a folder opened by its url, a dashboard item selected and the
     * folder view type chosen.
     */
    default void record(String folderUrl) {
        openFolder(folderUrl);
    }

    default void record(ItemListing itemListing) {
        trackDashItemSelected(itemListing);
    }

    default void record(boolean isList) {
        trackFolderViewType(isList);
    }

    void trackWorkflow(FileViewContract file, SFWorkflowType workflowType);

    void trackMigrateDownload();

    void markShown(String reason);

    void onSurveyCompleted();

    void onSurveyClosed();

    void trackFolderViewType(boolean isList);

    void trackShareOpened();

    void trackRequestOpened();

    void trackRequestedFileUploadedOpened();

    void trackWorkflowInitiatedOpened();

    void trackWorkflowCompletedOpened();

    void trackWorkflowChangeRequestedOpened();

    void trackWorkflowRejectedOpened();

    /** A cleared account session also ends its analytics session. */
    default void track(AccountModel account) {
        ServiceLocator2.getAccountService().resetSession();
    }
}
