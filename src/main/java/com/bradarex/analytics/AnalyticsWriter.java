/*
 * Turns trace-level log records into calls on an IAnalytics wrapper. publish scans the record's
 * arguments for an Event, a TimedState and optional parameters or session info. It sends session,
 * property and screen events straight to the wrapper, folder navigation and helper events to their
 * own reporters, and every other event to reportEvent. reportEvent picks an action from a static
 * four-slot table, keyed by event, according to whether the state is a start, a stop or a single
 * occurrence. On a stop it can also report the elapsed time through the table's last slot. Ignored
 * records make publish return false.
 */
package com.bradarex.analytics;

import com.bradarex.core.event.Event;
import com.bradarex.core.event.EventParams;
import com.bradarex.core.event.SessionInfoValues;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.LogHandlers;
import com.bradarex.core.log.LogLevel;
import com.bradarex.core.log.LogRecord;
import com.bradarex.core.log.LogTarget;
import com.bradarex.core.model.LocationType;

import java.util.HashMap;

/**
 * LogTarget implementation for IAnalytics. Translates a generic log stream to
 * hard-coded analytics events.
 */
public class AnalyticsWriter implements LogTarget {
    /**
     * Marks a slot that has nothing to report; reportEvent compares actions against it by identity
     * to skip tracking.
     */
    private final static AnalyticsAction noAction = AnalyticsAction.None;

    /**
     * Each event maps to four actions: [0] for a start, [1] for a stop that is done, [2] for a
     * cancelled or finished stop, and [3] for a single occurrence. Slot 3 doubles as the timing
     * action that reportEvent sends with the elapsed time on any stop. A noAction slot suppresses
     * that report, and any event with no entry gets noAction for every state. The map is filled
     * once in this static block and only read afterwards.
     */
    private final static HashMap<Event, AnalyticsAction[]> actionMap = new HashMap<>();

    static {
        // Typical timed event: one finish action fills both stop slots, so the outcome travels in
        // the label (Done, Quit or Error) rather than in the action.
        actionMap.put(
                Event.AppLaunching,
                new AnalyticsAction[]{
                        AnalyticsAction.LaunchStart,
                        AnalyticsAction.LaunchFinish,
                        AnalyticsAction.LaunchFinish,
                        AnalyticsAction.LaunchTiming
                }
        );
        // With only the last slot filled, a start reports nothing, and a stop sends no finish
        // event. A stop with positive elapsed time still sends EnterBackground as timing, and a
        // single occurrence sends it with the parameters' value.
        actionMap.put(
                Event.Background,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.EnterBackground,
                }
        );
        actionMap.put(
                Event.Foreground,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.EnterForeground,
                }
        );
        // Helper never reaches reportEvent: publish hands it to reportHelper, which uses this last
        // slot for single occurrences that carry a location.
        actionMap.put(
                Event.Helper,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.HelperMode,
                }
        );
        actionMap.put(
                Event.Exit,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Exit,
                }
        );
        actionMap.put(
                Event.AddAccount,
                new AnalyticsAction[]{
                        AnalyticsAction.AddAccountStart,
                        AnalyticsAction.AddAccountFinish,
                        AnalyticsAction.AddAccountFinish,
                        AnalyticsAction.AddAccountTiming
                }
        );
        actionMap.put(
                Event.SelectAccount,
                new AnalyticsAction[]{
                        AnalyticsAction.SelectAccountStart,
                        AnalyticsAction.SelectAccountFinish,
                        AnalyticsAction.SelectAccountFinish,
                        AnalyticsAction.SelectAccountTiming
                }
        );
        actionMap.put(
                Event.DeleteAccount,
                new AnalyticsAction[]{
                        AnalyticsAction.DeleteAccountStart,
                        AnalyticsAction.DeleteAccountFinish,
                        AnalyticsAction.DeleteAccountFinish,
                        AnalyticsAction.DeleteAccountTiming,
                }
        );
        actionMap.put(
                Event.CellularSyncChanged,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.CellularSyncAllowed,
                }
        );
        actionMap.put(
                Event.CellularTransferChanged,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.CellularTransferAllowed,
                }
        );
        actionMap.put(
                Event.CreateFolder,
                new AnalyticsAction[]{
                        AnalyticsAction.CreateFolderStart,
                        AnalyticsAction.CreateFolderFinish,
                        AnalyticsAction.CreateFolderFinish,
                        AnalyticsAction.CreateFolderTiming
                }
        );
        actionMap.put(
                Event.CreateFile,
                new AnalyticsAction[]{
                        AnalyticsAction.CreateFileStart,
                        AnalyticsAction.CreateFileFinish,
                        AnalyticsAction.CreateFileFinish,
                        AnalyticsAction.CreateFileTiming
                }
        );
        actionMap.put(
                Event.CreateConnector,
                new AnalyticsAction[]{
                        AnalyticsAction.CreateConnectorStart,
                        AnalyticsAction.CreateConnectorFinish,
                        AnalyticsAction.CreateConnectorFinish,
                        AnalyticsAction.CreateConnectorTiming
                }
        );
        actionMap.put(
                Event.CreateNote,
                new AnalyticsAction[]{
                        AnalyticsAction.CreateNoteStart,
                        AnalyticsAction.CreateNoteFinish,
                        AnalyticsAction.CreateNoteFinish,
                        AnalyticsAction.CreateNoteTiming
                }
        );
        actionMap.put(
                Event.CreateFolderWidget,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.CreateFolderWidget,
                }
        );
        actionMap.put(
                Event.ConnectionChanged,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.ConnectionChanged,
                }
        );
        // For single occurrences reportEvent forces Item's value to 1, whatever value the
        // parameters carry.
        actionMap.put(
                Event.Details,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Item
                }
        );
        // On a stop, reportEvent replaces the outcome label with File or FileFailed, and the
        // timing event from this slot carries that label.
        actionMap.put(
                Event.ThumbnailFetching,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.ThumbnailFetchtime
                }
        );
        actionMap.put(
                Event.FolderNav,
                new AnalyticsAction[]{
                        AnalyticsAction.TopFolder,
                        noAction,
                        noAction,
                        AnalyticsAction.FolderNavTime
                }
        );
        actionMap.put(
                Event.EditFile,
                new AnalyticsAction[]{
                        AnalyticsAction.EditFileStart,
                        AnalyticsAction.EditFileFinish,
                        AnalyticsAction.EditFileFinish,
                        AnalyticsAction.EditFileTiming
                }
        );
        actionMap.put(
                Event.ViewFile,
                new AnalyticsAction[]{
                        AnalyticsAction.ViewFileStart,
                        AnalyticsAction.ViewFileFinish,
                        AnalyticsAction.ViewFileFinish,
                        AnalyticsAction.ViewFileTiming,
                }
        );
        actionMap.put(
                Event.External,
                new AnalyticsAction[]{
                        AnalyticsAction.ExtAppStart,
                        AnalyticsAction.ExtAppFinish,
                        AnalyticsAction.ExtAppFinish,
                        AnalyticsAction.ExtAppTiming
                }
        );
        // MediaCapture here and CaptureMedia below both report Capture, and MediaSelect and
        // SelectMedia both report Select, so each pair looks the same in analytics.
        actionMap.put(
                Event.MediaCapture,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Capture,
                }
        );
        actionMap.put(
                Event.MediaSelect,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Select,
                }
        );

        actionMap.put(
                Event.PinpassEnabledAdmin,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.PinPassCodeEnabledAdmin,
                }
        );
        actionMap.put(
                Event.PinpassEnabledUser,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.PinPassCodeEnabledUser,
                }
        );
        actionMap.put(
                Event.PinpassDisabled,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.PinPassCodeDisabled,
                }
        );
        actionMap.put(
                Event.BiometricsEnabled,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.BiometricsEnabled,
                }
        );
        actionMap.put(
                Event.BiometricsDisabled,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.BiometricsDisabled,
                }
        );

        actionMap.put(
                Event.Share,
                new AnalyticsAction[]{
                        AnalyticsAction.SharefileStart,
                        AnalyticsAction.SharefileFinish,
                        AnalyticsAction.SharefileFinish,
                        AnalyticsAction.SharefileTiming,
                }
        );
        actionMap.put(
                Event.ShareRecipients,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Recipients,
                }
        );
        actionMap.put(
                Event.ShareAddressbookSelected,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Addressbook,
                }
        );
        actionMap.put(
                Event.ShareAddressbook,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.AddressbookEnumtime,
                }
        );
        actionMap.put(
                Event.QueuePause,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.QueuePause,
                }
        );
        actionMap.put(
                Event.QueueResume,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.QueueResume,
                }
        );
        actionMap.put(
                Event.QueueRemove,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.QueueRemoveItem,
                }
        );
        actionMap.put(
                Event.QueueRemoveAll,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.QueueRemoveAll,
                }
        );
        actionMap.put(
                Event.RequestFile,
                new AnalyticsAction[]{
                        AnalyticsAction.RequestSharefileStart,
                        AnalyticsAction.RequestSharefileFinish,
                        AnalyticsAction.RequestSharefileFinish,
                        AnalyticsAction.RequestSharefileTiming,
                }
        );
        actionMap.put(
                Event.RequestRecipients,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.RequestRecipients,
                }
        );
        actionMap.put(
                Event.RequestAddressbookSelected,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.RequestAddressbook,
                }
        );
        actionMap.put(
                Event.RequestAddressbook,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.RequestAddressbookEnumtime,
                }
        );
        actionMap.put(
                Event.Adduser,
                new AnalyticsAction[]{
                        AnalyticsAction.AdduserStart,
                        AnalyticsAction.AdduserFinish,
                        AnalyticsAction.AdduserFinish,
                        AnalyticsAction.AdduserTiming,
                }
        );
        actionMap.put(
                Event.AdduserRecipients,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.AdduserRecipients,
                }
        );
        actionMap.put(
                Event.AdduserAddressbookSelected,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.AdduserAddressbook,
                }
        );
        actionMap.put(
                Event.AdduserAddressbook,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.AdduserAddressbookEnumtime,
                }
        );
        actionMap.put(
                Event.FirstTimeAddAccount,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Ftuaddaccount,
                }
        );
        actionMap.put(
                Event.AddToSync,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.AddtoSync,
                }
        );
        actionMap.put(
                Event.RemoveFromSync,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.RemoveFromSync,
                }
        );
        actionMap.put(
                Event.RemoveCachedFiles,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.RemoveCacheFiles,
                }
        );
        actionMap.put(
                Event.CaptureMedia,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Capture,
                }
        );
        actionMap.put(
                Event.SelectMedia,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.Select,
                }
        );
        // No timing slot: stops report ShareEmailFinish with the outcome label, but the elapsed
        // time is never sent.
        actionMap.put(
                Event.ShareWithEmail,
                new AnalyticsAction[]{
                        AnalyticsAction.ShareEmail,
                        AnalyticsAction.ShareEmailFinish,
                        AnalyticsAction.ShareEmailFinish,
                        noAction,
                }
        );
        // Only the start and the done-stop slots are filled. A cancelled or finished stop that is
        // not done reports nothing, and no elapsed time is sent for any stop.
        actionMap.put(
                Event.DownloadSync,
                new AnalyticsAction[]{
                        AnalyticsAction.DownloadFileStartSync,
                        AnalyticsAction.DownloadFileFinishSync,
                        noAction,
                        noAction
                }
        );
        actionMap.put(
                Event.UploadOnDemand,
                new AnalyticsAction[]{
                        AnalyticsAction.UploadFileStartOndemand,
                        AnalyticsAction.UploadFileFinishOndemand,
                        noAction,
                        noAction
                }
        );
        actionMap.put(
                Event.DownloadOnDemand,
                new AnalyticsAction[]{
                        AnalyticsAction.DownloadFileStartOndemand,
                        AnalyticsAction.DownloadFileFinishOndemand,
                        noAction,
                        noAction
                }
        );
        actionMap.put(
                Event.DashOpenFromNav,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.DashOpenFromNav,
                }
        );
        actionMap.put(
                Event.DashItemSelected,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.DashItemSelected,
                }
        );
        actionMap.put(
                Event.DashPrefChanged,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.DashPrefChanged,
                }
        );
        actionMap.put(
                Event.DashItemAdded,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.DashItemAdded,
                }
        );
        actionMap.put(
                Event.WorkflowsAddressbook,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.WorkflowsAddressbookEnumtime,
                }
        );
        actionMap.put(
                Event.WorkflowsAddressbookSelected,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.WorkflowsAddressbook,
                }
        );
        actionMap.put(
                Event.WorkflowsCreateFeedback,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.WorkflowsCreateFeedback,
                }
        );
        actionMap.put(
                Event.WorkflowsCreateApprovals,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.WorkflowsCreateApprovals,
                }
        );
        actionMap.put(
                Event.MdxMigrateDownloadFromAppStore,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.MDXMigrateDowloadFromAppStore,
                }
        );
        actionMap.put(
                Event.NPSDisplayed,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.NPSDisplayed,
                }
        );
        actionMap.put(
                Event.NPSSubmitted,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.NPSSubmitted,
                }
        );
        actionMap.put(
                Event.NPSCancelled,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.NPSCancelled,
                }
        );
        actionMap.put(
                Event.FolderViewType,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.FolderViewType,
                }
        );
        actionMap.put(
                Event.PushNotificationTap,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.PushNotificationTap,
                }
        );
        actionMap.put(
                Event.UniversalMigrationCompleted,
                new AnalyticsAction[]{
                        noAction,
                        noAction,
                        noAction,
                        AnalyticsAction.UniversalMigrationCompleted,
                }
        );
    }

    /**
     * Receives every tracked event; the constructor ensures it is non-null.
     */
    final IAnalytics analytics;
    /**
     * May be null; flush delegates to it only when it is set.
     */
    final LogHandlers config;

    /**
     * Rejects a null wrapper, because every reporting path dereferences analytics without
     * checking. A null config is accepted.
     */
    public AnalyticsWriter(IAnalytics analytics, LogHandlers config) {
        if (analytics == null) {
            throw new IllegalArgumentException(
                    "Constructor of AnalyticsWriter does not take null argument for IAnalytics."
            );
        }
        this.analytics = analytics;
        this.config = config;
    }

    /**
     * Returns true when the record produced a tracking call, and false when the record was ignored
     * or incomplete. A Session stop calls endSession but still returns false, because success is
     * never set in that branch.
     */
    @Override
    public boolean publish(LogRecord record) {
        // Only trace-level records with an argument array are considered. The typed arguments, not
        // the message text, describe the event.
        if (record.level != LogLevel.T || record.args == null) {
            return false;
        }
        TimedState state = null;
        SessionInfoValues info = null;
        EventParams params = null;
        Event event = null;

        // Holds parameters built from a label or info argument. They are used only when no
        // EventParams argument is present.
        EventParams converted = null;
        // Arguments are matched by type in any order, and a later argument of the same type
        // replaces an earlier one. A label and an info both write converted, so whichever comes
        // last is kept.
        for (Object arg : record.args) {
            if (arg instanceof TimedState) {
                // extract TimedState as it's needed to trigger any event.
                state = (TimedState) arg;
            } else if (arg instanceof Event) {
                // extract Event as it's needed to trigger any event.
                event = (Event) arg;
            } else if (arg instanceof EventParams) {
                // direct parameters
                params = (EventParams) arg;
                // Do more processing on the parameters down below.
            } else if (arg instanceof AnalyticsLabel) {
                // convert AnalyticsLabel to EventParams as well.
                AnalyticsLabel label = (AnalyticsLabel) arg;
                // Only loc is set here, so a label or info can supply a location but never a key
                // or a value.
                converted = new EventParams();
                converted.loc = label.toString();
            } else if (arg instanceof AnalyticsInfo) {
                // convert AnalyticsInfo to EventParams as well.
                AnalyticsInfo ainfo = (AnalyticsInfo) arg;
                converted = new EventParams();
                converted.loc = ainfo.toString();
            } else if (arg instanceof SessionInfoValues) {
                // extract SessionInfoValues object
                info = (SessionInfoValues) arg;
            }
        }
        if (state == null || event == null) {
            // Ignore records without 'event' or 'state' here.
            return false;
        }
        if (params == null && converted != null) {
            // use converted EventParams if there was no direct one specified. 
            params = converted;
        }

        // Each branch sets success only after it has made a tracking call; a branch whose checks
        // fail leaves it false.
        boolean success = false;
        // A Session start passes the SessionInfoValues argument to the wrapper, and that argument
        // is null when the record had none.
        if (event == Event.Session) {
            if (state.isStart()) {
                analytics.setSessionInfo(info);
                success = true;
            } else if (state.isStopped()) {
                analytics.endSession();
            }
        } else if (event == Event.SetSessionInfo) {
            // A dimension key and a value string are both required; for this event params.loc
            // carries the property value rather than a location.
            if (params != null && params.key != null && params.loc != null) {
                analytics.setProperty(params.key, params.loc);
                success = true;
            }
        } else if (event == Event.Screen) {
            // A screen event with no name returns false at once.
            if (params == null || params.loc == null) {
                return false;
            }
            analytics.trackScreen(params.loc);
            success = true;
        } else if (event == Event.FolderNav) {
            success = reportFolderNav(event, state, params);
        } else if (event == Event.Helper) {
            // reportHelper reads params.loc without checking it, so a helper event with no
            // location is dropped here and publish returns false.
            if (params != null && params.loc != null) {
                success = reportHelper(event, state, params, info);
            }
        } else {
            // Every remaining event goes to the table-driven reporter, including events missing
            // from actionMap, which resolve to noAction.
            success = reportEvent(event, state, params);
        }
        return success;
    }

    /**
     * Flushes the log handler configuration when one was supplied, and returns true whether or not
     * it was.
     */
    @Override
    public boolean flush() {
        if (config != null) {
            config.flush();
        }
        return true;
    }

    /**
     * Reports true unconditionally, independent of anything publish or flush has done.
     */
    @Override
    public boolean isClosed() {
        return true;
    }

    /**
     * Compares the location, ignoring case, with LocationType strings to find the label of a
     * top-level area. For example, a loc equal to LocationType.FAVORITES's string in any case
     * gives TopFavorites' label, and an unmatched string gives TopMyFiles'. loc must be non-null;
     * reportFolderNav checks this before calling.
     */
    private String mapTopLocation(String loc) {
        AnalyticsLabel label = AnalyticsLabel.TopMyFiles;
        if (loc.equalsIgnoreCase(LocationType.TOP.toString())) {
            label = AnalyticsLabel.TopFolder;
        } else if (loc.equalsIgnoreCase(LocationType.BOX.toString())) {
            label = AnalyticsLabel.TopFileBox;
        } else if (loc.equalsIgnoreCase(LocationType.FAVORITES.toString())) {
            label = AnalyticsLabel.TopFavorites;
        } else if (loc.equalsIgnoreCase(LocationType.ALLSHARED.toString())) {
            label = AnalyticsLabel.TopAllShared;
        } else if (loc.equalsIgnoreCase(LocationType.CONNECTOR_NETWORKSHARE.toString())) {
            label = AnalyticsLabel.SzcCifs;
        } else if (loc.equalsIgnoreCase(LocationType.CONNECTOR_SHAREPOINT.toString())) {
            label = AnalyticsLabel.SzcSharepoint;
        }

        return label.toString();
    }

    /**
     * Picks the label for folder-navigation timing. Network share and SharePoint locations map to
     * their connector labels, and the Export and Import label strings map to themselves. Any other
     * location falls back to SfPublic; matching ignores case.
     */
    private AnalyticsLabel mapConnector(String loc) {
        AnalyticsLabel label = AnalyticsLabel.SfPublic;
        if (loc.equalsIgnoreCase(LocationType.CONNECTOR_NETWORKSHARE.toString())) {
            label = AnalyticsLabel.SzcCifs;
        } else if (loc.equalsIgnoreCase(LocationType.CONNECTOR_SHAREPOINT.toString())) {
            label = AnalyticsLabel.SzcSharepoint;
        } else if (loc.equalsIgnoreCase(AnalyticsLabel.Export.toString())) {
            label = AnalyticsLabel.Export;
        } else if (loc.equalsIgnoreCase(AnalyticsLabel.Import.toString())) {
            label = AnalyticsLabel.Import;
        }
        return label;
    }

    /**
     * Reports folder navigation without the action table. On a start it names TopFolder directly,
     * and on a stop it names FolderNavTime. Both the current and the previous location are
     * required, and a missing one makes the method return false.
     */
    private boolean reportFolderNav(Event event, TimedState state, EventParams params) {
        if (params == null || params.loc == null || params.previousLoc == null) {
            return false;
        }
        if (state.isStart()) {
            // only navigation away from the root is reported
            if (!params.previousLoc.equalsIgnoreCase(LocationType.ROOT.toString())) {
                return false;
            }
            // Sent with value 0 and warn off; the label names the top-level area just entered from
            // the root.
            String top = mapTopLocation(params.loc);
            AnalyticsCategory category;
            AnalyticsAction action = AnalyticsAction.TopFolder;
            category = action.getCategory();
            analytics.trackLabelEvent(category, action, top, 0, false);
        } else if (state.isStopped()) {
            AnalyticsLabel label;
            AnalyticsAction action = AnalyticsAction.FolderNavTime;
            label = mapConnector(params.loc);
            // Timing is sent only when elapsed is positive, yet the method still returns true when
            // it is zero.
            long elapsed = state.getElapsed();
            if (elapsed > 0) {
                analytics.trackEvent(action.getCategory(), action, label, elapsed);
            }
        }
        // Also reached for states that are neither start nor stop, which therefore count as
        // handled even though nothing was tracked.
        return true;
    }

    /**
     * Only single occurrences are reported; the caller has already ensured that params and
     * params.loc are non-null.
     */
    private boolean reportHelper(Event event, TimedState state, EventParams params, SessionInfoValues info) {
        if (!state.isSingle()) {
            return false;
        }
        // For Helper this resolves to the last slot, HelperMode, because only single states reach
        // this line.
        AnalyticsAction action = selectAction(event, state);
        analytics.trackEventWithInfo(action.getCategory(), action, params.loc, info);
        return true;
    }

    /**
     * Reports a table-driven event according to the state. A start sends the start action with
     * warn on. A stop sends the finish action with an outcome label and then a timing event, and a
     * single occurrence sends the last-slot action. Returns false when the selected action is
     * noAction for a start or a single occurrence, and also for any other state.
     */
    private boolean reportEvent(Event event, TimedState state, EventParams params) {
        AnalyticsAction action = selectAction(event, state);
        AnalyticsLabel label;
        if (state.isStart()) {
            if (action == noAction) {
                return false;
            }
            if (params != null && params.loc != null) {
                String label2 = params.loc;
                // A missing value becomes 0. For example, an AppLaunching start with loc "x" and
                // no value sends LaunchStart with label "x", value 0 and warn true.
                long value = params.value == null ? 0 : params.value;
                analytics.trackLabelEvent(action.getCategory(), action, label2, value, true);
            } else {
                // Without a location the start is still reported, with the None label and value 0.
                analytics.trackEventFlagged(action.getCategory(), action, AnalyticsLabel.None, 0, true);
            }
        } else if (state.isStopped()) {
            // The outcome label is computed even when the finish action is noAction, because the
            // timing event below also uses it.
            label = getResultType(state);
            if (event == Event.ThumbnailFetching) {
                label = state.isStopDone() ? AnalyticsLabel.File : AnalyticsLabel.FileFailed;
            }
            if (action != noAction) {
                String label2 = label.toString();
                // A supplied location replaces the outcome label in the finish event only; the
                // timing event keeps the enum label.
                if (params != null && params.loc != null) {
                    label2 = params.loc;
                }
                if (params != null && params.value != null) {
                    analytics.trackLabelEvent(action.getCategory(), action, label2, params.value, false);
                } else {
                    analytics.trackLabelEvent(action.getCategory(), action, label2, 0, false);
                }
            }
            // For example, Background stopped after 1200: the stop slots hold noAction, so no
            // finish event is sent, and the timing action EnterBackground goes out with value 1200
            // and the outcome label.
            long elapsed = state.getElapsed();
            // The timing action is the event's last slot, the same action a single occurrence
            // would report.
            action = selectTimingAction(event);
            // Zero or negative elapsed time, or an event with no timing slot, sends no timing
            // event; the stop still returns true.
            if (elapsed > 0 && action != noAction) {
                analytics.trackEvent(action.getCategory(), action, label, elapsed);
            }
        } else if (state.isSingle()) {
            if (action == noAction) {
                return false;
            }
            // Starts from the parameters' value, or 0 when absent.
            long value = 0;
            if (params != null && params.value != null) {
                value = params.value;
            }
            // These actions always count as one occurrence. For example, Details with value 7
            // sends Item with value 1.
            if (action == AnalyticsAction.Item) {
                value = 1;
            } else if (action == AnalyticsAction.AddtoSync) {
                value = 1;
            } else if (action == AnalyticsAction.RemoveFromSync) {
                value = 1;
            }
            // An empty location string is treated like a missing one and falls back to the None
            // label.
            if (params != null && params.loc != null && params.loc.length() > 0) {
                analytics.trackLabelEvent(action.getCategory(), action, params.loc, value, false);
            } else {
                analytics.trackEventFlagged(action.getCategory(), action, AnalyticsLabel.None, value, false);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Cancellation is checked first, giving Quit. Otherwise a finished state gives Error, and
     * anything else gives Done.
     */
    private AnalyticsLabel getResultType(TimedState state) {
        return state.isCancelled() ? AnalyticsLabel.Quit : state.isFinished() ? AnalyticsLabel.Error : AnalyticsLabel.Done;
    }

    /**
     * Resolves the action for an event and state from actionMap. The checks run in the order
     * start, done, cancelled, finished, single, and the first true check picks the slot, so a
     * state that is both done and finished takes slot 1. An event missing from the table, or a
     * state matching none of the checks, yields noAction.
     */
    private AnalyticsAction selectAction(Event event, TimedState state) {
        AnalyticsAction[] actions = actionMap.get(event);
        if (actions == null) {
            return noAction;
        }
        if (state.isStart()) {
            return actions[0];
        }
        // Checked before cancellation and finish, so a done stop always takes the completed slot.
        if (state.isStopDone()) {
            return actions[1];
        }
        if (state.isCancelled()) {
            return actions[2];
        }
        if (state.isFinished()) {
            return actions[2];
        }
        if (state.isSingle()) {
            return actions[3];
        }
        return noAction;
    }

    /**
     * Looks up the event with a newly created single state, which reaches the last slot and so
     * makes that slot serve as the timing action.
     */
    private AnalyticsAction selectTimingAction(Event event) {
        return selectAction(event, TimedState.createSingle());
    }

    /**
     * Plain text carries no Event or TimedState, so it is never translated and always returns
     * false.
     */
    @Override
    public boolean publishText(String text) {
        return false;
    }

}
