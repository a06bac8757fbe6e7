/*
 * Lists apps for a file: view/edit actions, export ResolveInfo entries, and share actions for a
 * Uri. ExportExternalAppsService provides it through getFileService. Both defaults are other names
 * for the first two queries.
 */
package com.bradarex.mvvm.services;

import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.file.FileViewContract;

import java.util.ArrayList;
import java.util.List;

public interface FileOpenerService {
    ArrayList<ActionItem> getViewEditApps(FileViewContract contract);
    List<ResolveInfo> getExportFileApps(FileViewContract contract);
    ArrayList<ActionItem> getShareApps(Uri contract);

    default ArrayList<ActionItem> getExternalApps(FileViewContract contract) {
        return getViewEditApps(contract);
    }

    default List<ResolveInfo> queryResolveInfo(FileViewContract contract) {
        return getExportFileApps(contract);
    }
}
