package com.bradarex.mvvm.services;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resolves app strings, icons, colours and drawables by key, so view models don't look them up
 * themselves.
 */
public interface AppResources extends StringResources {

    /**
     * Keys for getSectionIcon. Each value names a navigation destination or a kind of item.
     */
    enum NavigationSection {
        FAVORITES,
        FILEBOX,
        MY_FILES,
        FOLDER,
        NETWORK_SHARES,
        SHAREPOINT,
        NOTE,
        URL,
        FILE,
        SHARED_FOLDERS,
        QUEUE,
        SETTINGS,
        HELP,
        SHARE_CONNECT,
        WINDOWS_COMPUTER,
        MAC_COMPUTER,
        PLAY_FILE,
        EDIT_FILE,
        PERSONAL_CLOUD_CONNECTOR,
        BOX,
        DROPBOX,
        GOOGLE_DRIVE,
        ONE_DRIVE,
        OFFICE_365,
        SHAREPOINT_365,
        INTERNAL_STORAGE,
        AUTO_SAVE_FOLDER,
        DOCUMENTUM,
        VIEW_FILE,
        DASHBOARD,
        WORKFLOWS,
        QUICKEDIT
    }

    /**
     * Keys for getMessage. Each value maps to one user-facing string.
     */
    enum MessageKey {
        UNKNOWN_ERROR_WITH_PERIOD,
        EDIT_WITH_SHARE_FILE,
        VIEW_ONLINE,
        CANTLOGIN,
        GETTING_LATEST_FILE,
        ADD_ACCOUNT,
        SETTINGS,
        QUEUE,
        PLEASE_WAIT,
        HELP,
        NOACCOUNT,
        NO_APP_FOR_FILE_TYPE_ERROR,
        MDX_NO_FILES_SELECTED,
        MDX_NO_FOLDER_SELECTED,
        MDX_GENERATING_LINKS,
        PREPARING_UPLOAD,
        NO_CREDENTIALS_OFFLINE,
        FILE_DOES_NOT_EXIST,
        DOWNLOAD_PROGRESS,
        DOWNLOAD_ERROR,
        NO_ACCOUNTS_OFFLINE,
        SEARCH_ERROR,
        CONNECTION_ERROR,
        PREPARING_MEDIA,
        PLAY_WITH_SHARE_FILE,
        STAND_ALONE_CONNECTOR,
        LOADING_FILE,
        VIEW_WITH_SHARE_FILE,
        DASHBOARD,
        WORKFLOWS,
        FOLDER_UNAVAILABLE_OFFLINE,
        ACCOUNT_LOCKED;
    }

    /**
     * gets the user facing string for the given key
     */
    String getMessage (MessageKey key);

    /** Same as {@link #getMessage(MessageKey)}. */
    default String getString(MessageKey key) {
        return getMessage(key);
    }

    /** Same as {@link #getMessage(MessageKey)}. */
    default String getText(MessageKey key) {
        return getMessage(key);
    }

    /**
     * gets the string resource identifier for the given key
     */
    int getStringId(String key);

    /**
     * gets the icon resource identifier for the given section
     */
    int getSectionIcon(NavigationSection section);

    /**
     * gets the color for the given key
     */
    int getColorFor(String key);

    int getPrimaryColor();

    int getAccentColor();

    /**
     * gets the drawable for the given resource identifier
     */
    Drawable getDrawable2(int resId);

    /**
     * Exposes the Android Context, so holders of this interface can reach platform resources
     * directly.
     */
    Context getContext();

    default int getIcon(NavigationSection section) {
        return getSectionIcon(section);
    }

    default int getItemIcon(String folderId) {
        return getStringId(folderId);
    }

    default int getIcon(String fileName) {
        return getColorFor(fileName);
    }

    default int getIndicator(String fileName) {
        return getColorFor(fileName);
    }

    /**
     * The section's icon resource: callers show it as the section folder's icon (getSortIndex).
     */
    default int getSectionIndex(NavigationSection section) {
        return getSectionIcon(section);
    }

    default int getPosition(NavigationSection section) {
        return getSectionIndex(section);
    }

    default int getDimension(int dimenId) {
        return getContext().getResources().getDimensionPixelSize(dimenId);
    }
}
