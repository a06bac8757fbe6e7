package com.bradarex.analytics;

/**
 * Where in the app an analytics event happened; the name is sent as the event's location.
 */
public enum AnalyticsInfo {
    About,
    CreateConnector,
    CreateFolder,
    CreateNote,
    FileSelect,
    Login,
    MediaCapturePhoto,
    MediaCaptureVideo,
    Queue,
    RequestFiles,
    RootList,
    SFPersonalContacts,
    Send,
    Settings
}
