/*
 * Each constant's name is the label string itself, so renaming a constant changes the reported
 * label; no separate text is kept to stay in step.
 */
package com.bradarex.analytics;

/**
 * The analytics event labels; the name is what is sent.
 */
public enum AnalyticsLabel {
    Audio,
    Cellular,
    Done,
    Error,
    Export,
    File,
    FileFailed,
    Folder,
    Helper,
    Import,
    Link,
    No,
    None,
    Note,
    Offline,
    OpenDashboard,
    OpenShare,
    Passcode,
    Photo,
    PhotoExternal,
    Pin,
    Quit,
    SfDistGroup,
    SfPersonal,
    SfPublic,
    SfShared,
    SzcCifs,
    SzcSharepoint,
    TopAllShared,
    TopFavorites,
    TopFileBox,
    TopFolder,
    TopMyFiles,
    Video,
    VideoExternal,
    Wifi,
    Yes
}
