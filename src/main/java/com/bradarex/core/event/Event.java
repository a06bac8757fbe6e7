/*
 * Names each trackable analytics event and lets each one carry the TimedState of its current timed
 * action. Enum constants are single instances, so state set through one reference is seen by every
 * caller using the same constant. Tracker2 relies on this to pair a sendStart call with a later
 * sendCurrentIf across different call sites.
 */
package com.bradarex.core.event;

import com.bradarex.core.util.ValueHolder;

public enum Event {
    // Application Load
    Screen,
    Session,
    SetSessionInfo,
    AppLaunching,
    Helper,
    Background,
    Foreground,
    Exit,
    // Login
    AddAccount,
    SelectAccount,
    DeleteAccount,
    FirstTimeAddAccount,

    // Create
    CreateFolder,
    CreateConnector,
    CreateFile,
    CreateNote,
    CreateFolderWidget,

    // Settings
    ConnectionChanged,
    CellularSyncChanged,
    CellularTransferChanged,

    // Items
    Details,
    ThumbnailFetching,
    EditFile,
    External,
    MediaCapture,
    MediaSelect,
    FolderNav,
    CaptureMedia,
    SelectMedia,
    // PINPass & Biometrics
    PinpassEnabledAdmin,
    PinpassEnabledUser,
    PinpassDisabled,
    BiometricsEnabled,
    BiometricsDisabled,
    // Share
    Share,
    ShareRecipients,
    ShareAddressbook,
    ShareAddressbookSelected,
    ShareWithShareFile,
    ShareWithEmail,
    ShareWithLink,
    // Queue/Transfer
    QueuePause,
    QueueResume,
    QueueRemove,
    QueueRemoveAll,
    // Request
    RequestFile,
    RequestLink,
    RequestRecipients,
    RequestAddressbook,
    RequestAddressbookSelected,
    // Add user
    Adduser,
    AdduserRecipients,
    AdduserAddressbook,
    AdduserAddressbookSelected,
    // Sync
    AddToSync,
    RemoveFromSync,
    RemoveCachedFiles,
    // Transfer
    DownloadSync,
    DownloadOnDemand, // Download on demand
    UploadOnDemand,
    ViewFile,
    // Dashboard
    DashOpenFromNav,
    DashItemSelected,
    DashPrefChanged,
    DashItemAdded,
    // Workflows
    WorkflowsAddressbook,
    WorkflowsAddressbookSelected,
    WorkflowsCreateFeedback,
    WorkflowsCreateApprovals,
    // MDX Migration
    MdxMigrateDownloadFromAppStore,

    // Net Promoter Score (NPS)
    NPSDisplayed,
    NPSSubmitted,
    NPSCancelled,

    // Misc
    FolderViewType,

    // Push notification 
    PushNotificationTap,
    UniversalMigrationCompleted;

    /**
     * Each constant has its own holder, created when the enum class is initialised, and it is
     * written only through setState.
     */
    private ValueHolder<TimedState> stateHolder = new ValueHolder<TimedState>();

    /**
     * This replaces any earlier state. There is one slot per event, so overlapping timed actions
     * of the same event share it.
     */
    public void setState(TimedState state) {
        stateHolder.setValue(state);
    }

    public TimedState getState() {
        return stateHolder.getValue();
    }
}
