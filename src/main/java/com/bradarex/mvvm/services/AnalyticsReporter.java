/*
 * Turns app events into analytics. Most methods forward a fixed Event and a label to Tracker2,
 * while folder navigation and trackAction write to Log2.trace. The folder-navigation pair shares
 * one piece of state, navEntries. openFolder stores a start-timed entry and logs it, and restore
 * later logs a stop-done state built from that same entry and its params. A restore before any
 * openFolder logs nothing, and because the entry is never cleared, each later restore logs against
 * the last opened entry. Labels come from item types, file extensions or caller strings, joined
 * with an underscore.
 */
package com.bradarex.mvvm.services;

import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.bradarex.common.FileUtils;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.EventParams;
import com.bradarex.core.event.SessionInfoValues;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;

public class AnalyticsReporter implements TransferManager {

    /**
     * Holds the most recent folder-navigation entry; each openFolderNav overwrites it and
     * restoreFolderNav reads it without clearing it.
     */
    private final ValueHolder<FolderNavEntry> navEntries = new ValueHolder<FolderNavEntry>();

    /**
     * Pairs the start timing of a folder navigation with its event params, so the stop event can
     * be logged with the same params.
     */
    public final class FolderNavEntry {
        final TimedState timedState;
        final EventParams params;

        FolderNavEntry(TimedState timedState, EventParams params) {
            this.timedState = timedState;
            this.params = params;
        }
    }

    /**
     * Builds params for loc with previousLoc attached, starts timing, stores the entry in
     * navEntries and logs the start at once.
     */
    private void openFolderNav(String loc, String previousLoc) {
        EventParams params = EventParams.withLoc(loc);
        params.previousLoc = previousLoc;

        FolderNavEntry createdEntry = new FolderNavEntry(TimedState.createStart(), params);
        navEntries.setValue(createdEntry);

        Log2.trace(Event.FolderNav, createdEntry.timedState, createdEntry.params);
    }

    /**
     * Logs the stop only when an entry exists; the stop state is derived from the stored start
     * state and reuses the stored params.
     */
    private void restoreFolderNav() {
        FolderNavEntry entry = navEntries.getValue();
        if (entry != null) {
            TimedState timedState = TimedState.createStopDone(entry.timedState);
            Log2.trace(Event.FolderNav, timedState, entry.params);
        }
    }

    /**
     * Maps a provider type string to an analytics label: CIFS and SharePoint get their own labels,
     * and every other parsed type falls back to SfPublic.
     */
    private String mapProviderType(String providerType) {
        ProviderType providerType1 = ProviderType.parse(providerType);
        String result = AnalyticsLabel.SfPublic.toString();

        switch (providerType1) {
            case PROVIDER_TYPE_CIFS:
                result = AnalyticsLabel.SzcCifs.toString();
                break;
            case PROVIDER_TYPE_SHAREPOINT:
                result = AnalyticsLabel.SzcSharepoint.toString();
                break;
        }
        return result;
    }


    /**
     * Forwards to Tracker2 with the registerTime holder passed through unchanged; the two
     * cancelled-label methods below do the same with Tracker2's cancelled variants.
     */
    @Override public void trackLabelAt(Event e, String l, long time,
            ValueHolder<TimedState> registerTime) {
        Tracker2.trackLabelAt(e, l, time, registerTime);
    }

    @Override
    public void trackCancelledLabelAt(Event e, String l, long time, ValueHolder<TimedState> registerTime) {
        Tracker2.sendCancelledLabelAt(e, l, time, registerTime);
    }

    @Override
    public void trackStopCancelledLabelAt(Event e, String l, long time, ValueHolder<TimedState> registerTime) {
        Tracker2.sendCancelledLabelAtLater(e, l, time, registerTime);
    }

    @Override
    public void trackAction(Object subject, String action) {
        // Unlike the other track methods, this writes to the trace log rather than to Tracker2.
        Log2.trace(subject, action);
    }

    @Override public void openFolder(String szcType) {
        // Both labels go through mapProviderType, so the previous location is whatever label "top"
        // maps to: SfPublic unless it parses as CIFS or SharePoint.
        openFolderNav(mapProviderType(szcType), mapProviderType("top"));
    }

    @Override public void restore() {
        restoreFolderNav();
    }

    @Override
    public void trackShare(AccountModel currentAccount) {
        // currentAccount must be non-null. The session values combine the default OAuth domain
        // with the account's identity fields, and trackFolderWidget builds the same values.
        SessionInfoValues values = new SessionInfoValues(OAuthConfig.defaultDomain,
                currentAccount.getSubdomain(),
                currentAccount.getAccountId(),
                currentAccount.getUserId(),
                currentAccount.isFreeTrial(),
                currentAccount.getAccountType(),
                currentAccount.getId3()
        );
        Tracker2.sendWithSession(Event.Helper, values, AnalyticsLabel.OpenShare);
    }

    @Override
    public void trackFolderWidget(AccountModel currentAccount) {
        SessionInfoValues values = new SessionInfoValues(OAuthConfig.defaultDomain,
                currentAccount.getSubdomain(),
                currentAccount.getAccountId(),
                currentAccount.getUserId(),
                currentAccount.isFreeTrial(),
                currentAccount.getAccountType(),
                currentAccount.getId3()
        );
        Tracker2.sendWithSession(Event.CreateFolderWidget, values, AnalyticsLabel.None);
    }

    @Override
    public void trackDashOpen() {
        Tracker2.sendAction(Event.DashOpenFromNav, AnalyticsLabel.OpenDashboard);
    }

    @Override
    public void trackDashItemSelected(ItemListing itemListing) {
        // Container types are sent under their type name, files under their extension or "file"
        // when the name has none, and any other type sends nothing. Example: type "note" sends
        // label "note".
        switch (itemListing.getType()) {
            case "folder":
            case "note":
            case "url":
            case "filebox":
                Tracker2.sendLabel(Event.DashItemSelected, itemListing.getType());
                break;
            case "file":
                String extension = FileUtils.getExtension(itemListing.getFileName());
                if (extension.isEmpty()) {
                    extension = "file";
                }
                Tracker2.sendLabel(Event.DashItemSelected, extension);
                break;
            default:
                break;
        }
    }

    @Override
    public void trackEvent(final String prefsKey, String metricLabel) {
        // Example: prefsKey "sort" with metricLabel "name" gives the label "sort_name".
        String appendedLabel = prefsKey + "_" + metricLabel;
        Tracker2.sendLabel(Event.DashPrefChanged, appendedLabel);
    }

    @Override
    public void logAction(ItemViewModel itemViewModel, String context) {
        // This check runs before the type switch, so a temp file view model sends nothing whatever
        // its type.
        if (itemViewModel instanceof TempFileViewModel) {
            //temp file view models are not tracked
            return;
        }

        // Labels are context + "_" + type or extension. Example: context "upload" with a "folder"
        // item gives "upload_folder", and a "file" item whose name has no extension gives
        // "upload_file".
        String labelBase = context;
        switch (itemViewModel.getType()) {
            case "folder":
            case "note":
            case "url":
            case "filebox":
                Tracker2.sendLabel(Event.DashItemAdded,
                        labelBase + "_" + itemViewModel.getType());

                break;
            case "file":
                // An item typed "file" is cast to FileViewContract, so such items must implement
                // it or the cast throws ClassCastException.
                String extension =
                        FileUtils.getExtension(((FileViewContract)itemViewModel).getFileName());
                if (extension.isEmpty()) {
                    extension = "file";
                }
                Tracker2.sendLabel(Event.DashItemAdded, labelBase + "_" + extension);
                break;
            default:
                break;
        }
    }

    @Override public void trackWorkflow(FileViewContract file, SFWorkflowType workflowType) {
        // Only Feedback selects the feedback event; every other workflow type, null included, is
        // counted as approvals.
        Event event = workflowType == SFWorkflowType.Feedback
                ? Event.WorkflowsCreateFeedback
                : Event.WorkflowsCreateApprovals;
        //mark label with file ext
        Tracker2.sendLabel(event, FileUtils.getExtension(file.getFileName()));
    }

    @Override public void trackMigrateDownload() {
        Tracker2.send(Event.MdxMigrateDownloadFromAppStore);
    }

    @Override
    public void markShown(String reason) {
        Tracker2.sendLabel(Event.NPSDisplayed, reason);
    }

    @Override
    public void onSurveyCompleted() {
        Tracker2.send(Event.NPSSubmitted);
    }

    @Override public void onSurveyClosed() {
        Tracker2.send(Event.NPSCancelled);
    }

    @Override
    public void trackFolderViewType(boolean isList) {
        // The boolean becomes the label "list" or "grid".
        Tracker2.sendLabel(Event.FolderViewType, isList ? "list" : "grid");
    }

    @Override public void trackShareOpened() {
        // Each push-notification tap method below sends the same event, differing only in its
        // fixed action label.
        Tracker2.sendLabel(Event.PushNotificationTap, "pn_action_openShare");
    }

    @Override public void trackRequestOpened() {
        Tracker2.sendLabel(Event.PushNotificationTap, "pn_action_uploadFileToRequestShare");
    }

    @Override public void trackRequestedFileUploadedOpened() {
        Tracker2.sendLabel(Event.PushNotificationTap, "pn_action_fileUploadedToRequestLink");
    }

    @Override public void trackWorkflowInitiatedOpened() {
        Tracker2.sendLabel(Event.PushNotificationTap, "pn_action_workflowInitiated");
    }

    @Override public void trackWorkflowCompletedOpened() {
        Tracker2.sendLabel(Event.PushNotificationTap, "pn_action_workflowCompleted");
    }

    @Override public void trackWorkflowChangeRequestedOpened() {
        Tracker2.sendLabel(Event.PushNotificationTap, "pn_action_workflowChangeRequested");
    }

    @Override public void trackWorkflowRejectedOpened() {
        Tracker2.sendLabel(Event.PushNotificationTap, "pn_action_workflowRejected");
    }
}
