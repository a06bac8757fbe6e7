/*
 * Turns app keys into Android resources: MessageKey values become string resource ids and text,
 * NavigationSection values become drawable ids, and folder ids become connector icons. Folder ids
 * are resolved through the static connectorTypes table, the signed-in account's home folder id and
 * the icon provider installed in ServiceLocator2. Strings, drawables, screen size and theme colors
 * are all read through the Context passed to the constructor, which is the only per-instance
 * state. getConnectorIconFor needs ServiceLocator2.setInstance to have run first. Several
 * interface methods forward to the lookups defined above them.
 */
package com.bradarex.mvvm.services;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.FileIcons;
import com.bradarex.mvvm.ViewModels;

import java.util.HashMap;

/**
 * Maps MessageKey values to string resources and NavigationSection values to drawables, resolving
 * strings through the Context given at construction.
 */
public class ConnectorResources implements ConnectorResourceProvider {
    /**
     * Backs getErrorMessage, getDrawable, the screen size getters and getThemeColor, which
     * dereference it directly; only getString and getFormattedString check it for null and return
     * null instead.
     */
    private final Context context;

    /**
     * Maps folder ids to sections for getConnectorIconFor. Lookups are exact, case-sensitive
     * HashMap matches, so "C-CIFS" finds nothing and falls back to the folder icon. Two keys lead
     * to NETWORK_SHARES and two to SHAREPOINT, so "c-cifs" and "networkshareconnectors" give the
     * same icon. Being public and static, entries put from elsewhere apply to every instance.
     */
    public static final HashMap<String, NavigationSection> connectorTypes = new HashMap<>();
    static {
        // Filled once when the class is initialized, before any constructor or getConnectorIconFor
        // call can read the table.
        connectorTypes.put("office_365_connector", NavigationSection.OFFICE_365);
        connectorTypes.put("personal_clound_connector", NavigationSection.PERSONAL_CLOUD_CONNECTOR);
        connectorTypes.put("c-cifs", NavigationSection.NETWORK_SHARES);
        connectorTypes.put("c-sp", NavigationSection.SHAREPOINT);
        connectorTypes.put("favorites", NavigationSection.FAVORITES);
        connectorTypes.put("allshared", NavigationSection.SHARED_FOLDERS);
        connectorTypes.put("networkshareconnectors", NavigationSection.NETWORK_SHARES);
        connectorTypes.put("sharepointconnectors", NavigationSection.SHAREPOINT);
    }

    public ConnectorResources(Context context) {
        this.context = context;
    }

    @Override
    public String getErrorMessage(MessageKey key) {
        // The id comes from getErrorStringId and nothing is formatted, so a string containing
        // placeholders comes back with them unfilled. A null key throws from the switch there
        // before the context is touched.
        return context.getString(getErrorStringId(key));
    }

    /**
     * Covers labels as well as errors. CANTLOGIN and NO_CREDENTIALS_OFFLINE share
     * strOfflineAccReEnableAutoLogin. A null key throws NullPointerException, since a Java switch
     * on a null enum does.
     */
    public int getErrorStringId(MessageKey key) {
        int resource;
        switch (key) {
            case DASHBOARD:
                resource = R.string.strDashboard;
                break;
            case WORKFLOWS:
                resource = R.string.strShareWithWorkflows;
                break;
            case ADD_ACCOUNT:
                resource = R.string.addAccount;
                break;
            case QUEUE:
                resource = R.string.strQueue;
                break;
            case PLEASE_WAIT:
                resource = R.string.mdx_please_wait;
                break;
            case EDIT_WITH_SHARE_FILE:
                resource = R.string.strEditWithShareFile;
                break;
            case VIEW_ONLINE:
                resource = R.string.strViewOnline;
                break;
            case GETTING_LATEST_FILE:
                resource = R.string.gettingLatestFile;
                break;

            case SETTINGS:
                resource = R.string.strAccountSettings;
                break;
            case HELP:
                resource = R.string.strhelpandfeedback;
                break;

            case NO_APP_FOR_FILE_TYPE_ERROR:
                resource = R.string.strNoApplicationForFileType;
                break;

            case MDX_NO_FILES_SELECTED:
                resource = R.string.mdx_no_files_selected;
                break;

            case MDX_GENERATING_LINKS:
                resource = R.string.mdx_generating_links;
                break;

            case MDX_NO_FOLDER_SELECTED:
                resource = R.string.mdx_no_folder_selected;
                break;

            case NOACCOUNT:
                resource = R.string.strnoaccount;
                break;
            case CANTLOGIN:
                resource = R.string.strOfflineAccReEnableAutoLogin;
                break;
            case NO_CREDENTIALS_OFFLINE:
                resource = R.string.strOfflineAccReEnableAutoLogin;
                break;
            case NO_ACCOUNTS_OFFLINE:
                resource = R.string.strNoAccountsOffline;
                break;
            case ACCOUNT_LOCKED:
                resource = R.string.strAcctLocked;
                break;
            case FILE_DOES_NOT_EXIST:
                resource = R.string.strFileDoesNotExist;
                break;
            case FOLDER_UNAVAILABLE_OFFLINE:
                resource = R.string.strFolderUnAvailableOffline;
                break;
            case DOWNLOAD_PROGRESS:
                resource = R.string.downloadProgress;
                break;
            case DOWNLOAD_ERROR:
                resource = R.string.downloadError;
                break;
            case CONNECTION_ERROR:
                resource = R.string.connectionErrorMessasge;
                break;
            case STAND_ALONE_CONNECTOR:
                resource = R.string.standAloneConnector;
                break;
            case PREPARING_MEDIA:
                resource = R.string.strPreparingMedia;
                break;
            case LOADING_FILE:
                resource = R.string.strLoading;
                break;
            case PREPARING_UPLOAD:
                resource = R.string.preparingUpload;
                break;
            case PLAY_WITH_SHARE_FILE:
                resource = R.string.strPlayWithShareFile;
                break;

            case VIEW_WITH_SHARE_FILE:
                resource = R.string.strViewWithShareFile;
                break;

            // Any MessageKey constant without its own case above resolves to the unknown-error
            // string rather than failing.
            default:
                resource = R.string.strUnknownErrorWithPeriod;
                break;
        }
        return resource;
    }

    @Override
    public int getConnectorIcon(NavigationSection type) {
        switch (type) {
            case MY_FILES:
                return R.drawable.myfiles;
            case DASHBOARD:
                return R.drawable.ic_recents;
            case FAVORITES:
                return R.drawable.favorites;
            case SHARED_FOLDERS:
                return R.drawable.sharedwithme;
            case FILEBOX:
                return R.drawable.icon_filebox;
            case NOTE:
                return R.drawable.icon_note;
            case URL:
                return R.drawable.icon_url;
            case WORKFLOWS:
                return R.drawable.approvals;
            case QUICKEDIT:
                return R.drawable.ic_launcher_wrapped;
            case QUEUE:
                return R.drawable.queue;
            case SETTINGS:
                return R.drawable.settings;
            case HELP:
                return R.drawable.help;
            case SHARE_CONNECT:
                return R.drawable.shareconnect;
            case FOLDER:
                return R.drawable.icon_folder;
            case NETWORK_SHARES:
                return R.drawable.cifs;
            case SHAREPOINT:
                return R.drawable.sharepoint;
            case WINDOWS_COMPUTER:
                return R.drawable.win_icon;
            case MAC_COMPUTER:
                return R.drawable.mac_icon;
            case DROPBOX:
                return R.drawable.dropbox;
            case ONE_DRIVE:
                return R.drawable.onedrive;
            case GOOGLE_DRIVE:
                return R.drawable.googledrive;
            case PLAY_FILE:
                return R.drawable.play;
            case EDIT_FILE:
                return R.drawable.edit;
            case VIEW_FILE:
                return R.drawable.view;
            case PERSONAL_CLOUD_CONNECTOR:
                return R.drawable.pcc_connector;
            case INTERNAL_STORAGE:
                return R.drawable.ic_storage_internal;
            case AUTO_SAVE_FOLDER:
                return R.drawable.ic_unsaved_file;
            case BOX:
                return R.drawable.box;
            case OFFICE_365:
                return R.drawable.office365;
            case SHAREPOINT_365:
                return R.drawable.sharepoint365;
            case DOCUMENTUM:
                return R.drawable.documentum;
            default:
                return R.drawable.icon;
        }
    }

    @Override
    public int getFileIcon(String extension) {
        // Icon choice by extension lives entirely in FileIcons.getLargeIcon; this class adds no
        // mapping of its own.
        return FileIcons.getLargeIcon(extension);
    }

    @Override
    public Drawable getDrawable(int resource) {
        // Throws Resources.NotFoundException when the id is not a resource of this Context.
        return context.getResources().getDrawable(resource);
    }

    @Override
    public int getScreenHeight() {
        // Height in dp, not pixels, from the current configuration, so after a rotation both
        // screen getters report the new orientation's values.
        return context.getResources().getConfiguration().screenHeightDp;
    }

    @Override
    public int getScreenWidth() {
        return context.getResources().getConfiguration().screenWidthDp;
    }


    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getString(int resource) {
        // The null check lets this run without a context, returning null instead of a string, so
        // callers must handle that null.
        return context != null?context.getString(resource):null;
    }

    @Override
    public String getFormattedString(int resource, Object... args) {
        // args become the varargs of Context.getString, so a string "%1$s files" with args {"3"}
        // yields "3 files"; a null context gives null.
        return context != null?context.getString(resource, args):null;
    }

    @Override
    public int getConnectorIconFor(final String folderId) {
        // Checks in a fixed order: the current account's home folder, then connectorTypes, then
        // the plain folder icon. Each branch asks the provider installed in ServiceLocator2 rather
        // than this instance, so that provider decides the drawable. Example: "allshared" gives
        // SHARED_FOLDERS, which this class maps to sharedwithme.
        int value;
        // With a null id and a signed-in account, isCurrentUser throws; with no account, the null
        // key finds nothing in the HashMap and the folder icon is used.
        if (isCurrentUser(folderId)) {
            value = ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(NavigationSection.MY_FILES);
        } else {
            NavigationSection connectorType =  connectorTypes.get(folderId);
            if (connectorType != null) {
                value = ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(connectorType);
            } else {
                value = ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(NavigationSection.FOLDER);
            }
        }
        return value;
    }

    @Override
    public String getMessage(MessageKey key) {
        // Gives the same text as getErrorMessage, since both go through getErrorStringId.
        return getErrorMessage(key);
    }

    @Override
    public int getSectionIcon(NavigationSection section) {
        return getConnectorIcon(section);
    }

    @Override
    public int getStringId(String key) {
        return getConnectorIconFor(key);
    }

    @Override
    public int getColorFor(String key) {
        return getFileIcon(key);
    }

    @Override
    public int getPrimaryColor() {
        // Resolved from the theme of the Context passed to the constructor, so an Activity context
        // and the application context can give different colors.
        return getThemeColor(android.R.attr.colorPrimary);
    }

    @Override
    public int getAccentColor() {
        return getThemeColor(android.R.attr.colorAccent);
    }

    private int getThemeColor(int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references down to the final value. The boolean
        // result is ignored, so when the theme lacks attr the method returns whatever data holds,
        // 0 for a fresh TypedValue.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Override
    public Drawable getDrawable2(int resId) {
        return getDrawable(resId);
    }

    private boolean isCurrentUser(final String folderId) {
        // Without a signed-in account the answer is false and folderId is never touched; with one,
        // folderId must be non-null and is compared with the home folder id ignoring case, so
        // "ABC" matches "abc".
        return ViewModels.getAccountManager().get().isAbsent()?false
                :folderId.equalsIgnoreCase(ViewModels.getAccountManager().get().get().getHomeFolderId());
    }
}
