/*
 * Adapts a QueueItem for display and opening. The four labels map to the source name, user id,
 * local source path and destination name. For upload items, the constructor builds open options
 * from the owning account: a secondary edit action when the file is editable and a primary action
 * for shared accounts. Download items get no options. openFile then picks one option to run, in a
 * fixed order, or logs or reports why it cannot.
 */
package com.bradarex.mvvm.model;

import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileLabels;
import com.bradarex.mvvm.file.FileOpenOptionsImpl;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class QueueItemViewModel implements FileLabels
{
    /**
     * Null for download items, which is the first case openFile checks.
     */
    private FileOpenOptionsImpl options;

    @Override
    public String getLabelOne() {
        return item.getSourceFileName();
    }

    @Override
    public String getLabelTwo() {
        return item.getUserId();
    }

    @Override
    public String getLabelThree() {
        return item.getLocalSourcePath();
    }

    @Override
    public String getLabelFour() {
        return item.getDestinationFileName();
    }

    public QueueItem item;

    public QueueItemViewModel(QueueItem queueItem) {
        this.item = queueItem;

        if (queueItem.isDownload()) {
            options = null;
        }else {
            options = new FileOpenOptionsImpl();
            // The account is looked up by the item's user id and drives both option decisions
            // below.
            AccountModel account = ServiceLocator2.getAccountRepository().getAccount(item.getUserId());
            if(ServiceLocator2.getFileOptionsFactory().isEditable(account,item.getSourceFileName()))
                options.setSecondaryAction(new QueueEditOption(this));
            if (account.isSharedAccount())
                options.setPrimaryAction(ServiceLocator2.getFileOpenOptionFactory().createOption(this));
        }
    }
    /**
     * Order: no options, then zip source, then second option, then third option, then the first of
     * all options. Example: a download item stops at the first check and only logs; an editable
     * upload with a second option runs that option and skips the rest.
     */
    public void openFile() {
        if (options == null)
            Log2.debug("QueueViewModel", "Open not supported for download");
        else if (FileUtils.isZipMimeType(item.getSourceFileName()))
            Log2.debug("QueueViewModel", "Open not supported for zip file");
        else if (options.getSecondOption() != null) {
            Log2.debug("QueueViewModel", "Using Internal editor to open file");
            options.getSecondOption().execute();
        } else if (options.getThirdOption() != null) {
            Log2.debug("QueueViewModel", "Using View to open file");
            options.getThirdOption().execute();
        } else if (options.getAllOptions() != null && options.getAllOptions().size() > 0){
            Log2.debug("QueueViewModel", "Using First [External App] to open file");
            options.getAllOptions().get(0).execute();
        } else {
            // Reached when no option exists. The case is logged as an error, and the user sees a
            // no-app-for-file-type message.
            Log2.errorWithThrowable("QueueViewModel", new Exception("Allowed user to click open even without any options"));
            ServiceLocator2.getErrorHandler().showError(new ErrorInfo(AppResources.MessageKey.NO_APP_FOR_FILE_TYPE_ERROR));
        }
    }
}
