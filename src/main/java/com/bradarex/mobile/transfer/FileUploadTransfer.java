package com.bradarex.mobile.transfer;

import com.pelvaro.sharefile.api.f.l;
import com.pelvaro.sharefile.api.h.a.e_2;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.shared.credentials.Credentials;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.common.FileUtils;

import java.io.InputStream;

/**
 * Transfer to upload the file of a queue item.
 */
public class FileUploadTransfer extends FileTransfer {
    private QueueItem item;
    private e_2.a_2 callback;

    /**
     * @param pItem
     *            - item to upload
     * @param pProgressCallback
     *            - progress call back.
     */
    public FileUploadTransfer(QueueItem pItem, e_2.a_2 pProgressCallback) {
        // The upload id is used as the name, so the registry finds uploads by parent id and upload
        // id.
        super(pItem.getAccountId(), pItem.getSfParentId(), pItem.getUploadId());
        item = pItem;
        callback = pProgressCallback;
    }

    @Override
    protected boolean transfer(boolean nested) {

        boolean result;
        try {
            String uri = item.getUrl();
            boolean multithread = false;

            Credentials credentials = null;
            // With a null item URI there are no credentials and the upload is never multithreaded.
            if (uri != null) {
                credentials = DataManager.getCredentialStore().getCredentials(uri, accountId);

                //Threaded upload is used only when the source has no supported scheme and the
                //ThreadedUploadRaw capability is present
                multithread = !FileUtils.hasSupportedScheme(item.getSourceUri()) &&
                        ServiceLocator2.getCapabilityService().getCapability(item.getUrl(), SFCapabilityName.ThreadedUploadRaw) != null;
            }

            InputStream stream = FileUtils.openInputStream(
                    item.getSourceUri(),
                    DataManager.getApplication());

            e_2 upload = null;

            // A null upload method uses the computed multithread flag; a given method always
            // uploads with the flag true.
            if (item.getUploadMethod()==null) {
                upload = client.getSession().a(item.getDestinationId(), item.getDetails() == null ? "" : item.getDetails(), item.getUrl(),
                        item.getUploadName(), item.getUploadSize(), item.getOverwrite(), stream, callback,
                        credentials == null ? null : credentials.username, credentials == null ? null : credentials.password, item.getSourceUri(), multithread);
            }
            else {
                upload = client.getSession().a(item.getDestinationId(), item.getDetails() == null ? "" : item.getDetails(), item.getUrl(),
                        item.getUploadName(), item.getUploadSize(), item.getOverwrite(), stream, callback,
                        credentials == null ? null : credentials.username, credentials == null ? null : credentials.password, item.getSourceUri(), true, item.getUploadMethod());
            }

            //A stored spec resumes the earlier upload, otherwise the new spec is stored
            String spec = item.getUploadSpec();
            if (spec !=null) {
                upload.a(spec);
            } else {
                // The new spec is saved before the upload runs, so an interrupted upload resumes
                // from it on the next run.
                spec = upload.c();
                item.setUploadSpec(spec);
                //Save the item with the updated spec
                DataManager.getSyncStore().updateItem(item);
            }

            // The result is true only when the upload call returns without throwing.
            upload.a(cancelled);
            result = true;
        } catch (l spiEx) {
            lastException = spiEx;
            Log2.errorWithThrowable("FileUpload", spiEx);

            //On the first failure, clear the spec and retry the upload once from the start
            if (!item.isRetried()) {
                item.setUploadSpec(null);
                item.setProgress(0L);
                item.markRetried();
                //Save the item with the cleared spec
                DataManager.getSyncStore().updateItem(item);
                result = transfer(nested);
            } else {
                result = false;
            }

        } catch (Exception e) {
            // Other exceptions are never retried.
            lastException = e;
            Log2.errorWithThrowable("FileUpload", e);

            result = false;
        }
        return result;
    }

}
