/*
 * Builds and shows the confirmation dialog for removing items from the transfer queue. The message
 * depends on how many items there are and what state they are in. Confirming cancels each item's
 * transfer and removes it from the sync queue. For downloads, it may also delete the downloaded
 * copy from the offline store, and then it notifies the caller's listener. The Cancel button gets
 * no listener.
 */
package com.bradarex.mobile.v3.fragments

import android.app.Activity
import android.content.DialogInterface
import com.bradarex.common.ShareFileUtils
import com.bradarex.mobile.dataobjects.v3.QueueItem
import com.bradarex.mobile.sync.QueueManager as SyncManager
import com.bradarex.mobile.tablet.R
import com.bradarex.mobile.transfer.TransferRegistry
import com.bradarex.mobile.view.UiUtils
import com.bradarex.mvvm.services.ServiceLocator2

object QueueDialogs {

fun showRemoveQueueDialog(
    activity: Activity,
    items: List<QueueItem>,
    onClickListener: DialogInterface.OnClickListener?,
) {
    // A single item gets a message for its own state. With several items, any item past its
    // attempt limit switches to the delete-all wording; otherwise the cancel-all wording is used.
    // For example, three items where one has exceeded its attempts give strDeleteAllWarning, and
    // an empty list falls to the cancel-all wording.
    val message = when {
        items.size == 1 -> getConfirmMessage(activity, items[0])
        items.any { it.hasExceededAttempts() } -> activity.getString(R.string.strDeleteAllWarning)
        else -> activity.getString(R.string.strCancelAllUploadsWarning)
    }
    UiUtils.showDialog(activity,
                activity.getString(R.string.removeFromQueueTitle),
                message,
                activity.getString(R.string.strYes),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        // Each item is cancelled through TransferRegistry before it is removed
                        // from SyncManager, one item at a time, in list order.
                        for (item in items) {
                            TransferRegistry.cancelItem(item, true)
                            SyncManager.removeItem(item)
                            if (item.isDownload) {
                                // The offline store is checked for the parent folder (sfId
                                // replaced by sfParentId in the URL). The downloaded copy of the
                                // stream (sfId replaced by streamId) is deleted only when that
                                // folder is not kept offline.
                                if (!ServiceLocator2.getOfflineStore()
                                        .isFolderInSyncTable(
                                            item.userId,
                                            ShareFileUtils.replaceIfContains(item.url, item.sfId, item.sfParentId)
                                        )
                                ) {
                                    ServiceLocator2.getOfflineStore().deleteSyncFile(
                                        item.userId,
                                        ShareFileUtils.replaceIfContains(item.url, item.sfId, item.streamId)
                                    )
                                }
                            }
                        }
                        // The caller's listener runs only after every item has been processed, and
                        // it receives 1 as the button index rather than the i that the dialog
                        // passed.
                        onClickListener?.onClick(dialogInterface, 1)
                    }
                },
                activity.getString(R.string.strCancel), null,
            )
}

/**
 * The checks are ordered. An exceeded attempt limit wins over the kind of transfer, and the folder
 * check is reached only for non-uploads, so a download that is not a folder gets the file-download
 * warning.
 */
private fun getConfirmMessage(activity: Activity, item: QueueItem): String {
    return when {
        item.hasExceededAttempts() -> activity.getString(R.string.strSingularDeleteWarning)
        item.isUpload -> activity.getString(R.string.strSingularCancelUploadWarning)
        item.isFolder -> activity.getString(R.string.strSingularCancelFolderDownloadWarning)
        else -> activity.getString(R.string.strSingularCancelFileDownloadWarning)
    }
}
}
