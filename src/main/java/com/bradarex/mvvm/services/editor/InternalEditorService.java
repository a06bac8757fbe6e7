/*
 * Decides which files the in-app viewers can open, and launches them. The can* checks combine MIME
 * and extension tests with the session's editing flag and the connection state. The open* methods
 * build an Intent for the document renderer or the zip viewer, wrap it with the temp file in an
 * EditResultHandler, and post it as an ItemEvent on the shared event bus. Renderable files go to
 * DocRendererActivity and zip files to ZipActivity; any other type is logged and reported as
 * false. download hands an edited local copy to the upload queue.
 */
package com.bradarex.mvvm.services.editor;

import android.content.Context;
import android.content.Intent;

import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.bradarex.common.FileTypes;
import com.bradarex.common.FileUtils;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.editing.docrenderer.DocRendererActivity;
import com.bradarex.mobile.editing.zip.ZipActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.editing.EditResultHandler;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.MimeTypes;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
import com.bradarex.mvvm.services.OfflineAvailability;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.zipviewer.ZipViewer;

public class InternalEditorService implements OfflineAvailability {

    /**
     * Used only as the package context for the Intents this class builds.
     */
    private final Context context;

    public InternalEditorService(Context _context) {
        context = _context;
    }

    @Override
    public boolean canEditFile(FileViewContract fvc) {
        // Images and zips are excluded here even though canEditPath accepts them, so this is true
        // only for video, audio or renderable names in a session with editing enabled; a
        // renderable document in a session with editing off fails the first test.
        AccountModel session = fvc.getSession();
        String csmFileName = fvc.getFileName();
        return session.isEditingEnabled() &&
                !isImage(csmFileName) &&
                !FileUtils.isZipMimeType(csmFileName) &&
                canEditPath(session, csmFileName);
    }

    @Override
    public boolean canEditPath(AccountModel session, String csmFileName) {
        // Accepts video, audio, image and zip names, plus any extension the document renderer can
        // render, but that last case only when the session allows editing. The video and audio
        // tests also fail when the wrapping check is true and the connection state value is false.
        return isDocumentType(csmFileName) ||
                isViewableType(csmFileName) ||
                isImage(csmFileName) ||
                FileUtils.isZipMimeType(csmFileName) ||
                (session.isEditingEnabled() && isRenderable(csmFileName));
    }

    @Override
    public boolean canRender( FileViewContract item) {
        if (!item.supportsOffline()) {
            return false;
        }
        // Rendering needs either a live connection or a true connection state value; with both
        // false nothing is rendered.
        if (!(ViewModels.getConnectionState().isConnected().get() ||
                ViewModels.getConnectionState().getState().getValue().booleanValue())) {
            return false;
        }

        String csmFileName = item.getFileName();

        // Plain text and HTML are refused outright, before any size or previewability check.
        if (FileUtils.isPlainTextMimeType(csmFileName) ||
                FileUtils.isHtmlMimeType(csmFileName)) {
            return false;
        }

        if (FileUtils.isPdfMimeType(csmFileName)) {
            // Integer division truncates to whole MiB, so a 100.9 MiB PDF counts as 100 and
            // passes, while 101 MiB or more is refused.
            long fileSize = item.getFileSize() / (1024 * 1024);
            if (fileSize > 100) {
                return false;
            }
        }

        if (FileUtils.isZipMimeType(csmFileName)) {
            return false;
        }

        // Last gate: anything that passed the type and size checks must also be previewable for
        // this item.
        if (!FileTypes.isPreviewable(item)) {
            return false;
        }

        return true;
    }

    protected boolean isRenderable(String fileName) {
        // Only the extension is consulted here, not the MIME mapping used by isImage.
        String fileExt = FileUtils.getExtension(fileName);
        if (DocumentRenderer.canRenderExtension(fileExt)) {
            return true;
        }
        return false;
    }

    protected boolean isDocumentType(String fileName) {
        // The only positive case is a video MIME type, and the wrapped-and-disconnected check runs
        // first and blocks even that.
        if (ShareFileUtils.isMobileIronWrapped() &&
                !ViewModels.getConnectionState().getState().getValue().booleanValue()) {
            return false;
        }

        return FileUtils.isVideoMimeType(fileName);
    }

    protected boolean isViewableType(String fileName) {
        // Same gate as isDocumentType; the only positive case here is an audio MIME type.
        if (ShareFileUtils.isMobileIronWrapped() && !ViewModels.getConnectionState().getState().getValue().booleanValue()) {
            return false;
        }

        return FileUtils.isAudioMimeType(fileName)
                ;
    }

    protected boolean isImage(String fileName){
        // A null MIME type counts as not an image; otherwise any type starting with "image", such
        // as image/png, qualifies.
        String mimeType = MimeTypes.getMimeTypeForName(fileName);

        return mimeType != null? mimeType.startsWith("image") : false;
    }

    protected Intent createDocRendererIntent(TempFileForEditing file, boolean canSave, boolean canSaveAs, boolean readOnly) {
        Log2.debug("InternalEditorService","Init DocRenderer Activity");

        // The userId extra is filled from the item name, and attachToIntent runs last so the temp
        // file adds to the Intent after the fixed extras.
        Intent intent = new Intent(context, DocRendererActivity.class);

        intent.putExtra("com.bradarex.mobile.editing.fileName", file.getFileName());
        intent.putExtra("com.bradarex.mobile.editing.fileLocalPath", file.getLocalPath());
        intent.putExtra("com.bradarex.mobile.editing.file", file.toBundle());
        intent.putExtra("CanSave", canSave);
        intent.putExtra("com.bradarex.mobile.editing.CanSaveAs", canSaveAs);
        intent.putExtra("com.bradarex.mobile.editing.userId", file.getItemName());
        intent.putExtra("com.bradarex.mobile.editing.readonly", readOnly);
        file.attachToIntent(intent);
        return intent;
    }

    protected Intent createSimpleDocRendererIntent(TempFileForEditing file) {
        // Carries only name, local path and item name, with no save, save-as or read-only extras
        // and no temp file Bundle.
        Intent intent = new Intent(context, DocRendererActivity.class);
        intent.putExtra("com.bradarex.mobile.editing.fileName", file.getFileName());
        intent.putExtra("com.bradarex.mobile.editing.fileLocalPath", file.getLocalPath());
        intent.putExtra("com.bradarex.mobile.editing.userId", file.getItemName());
        file.attachToIntent(intent);
        return intent;
    }

    protected Intent createZipIntent(TempFileForEditing localFile) {
        Log2.debug("InternalEditorService","Init Zip Activity");
        // The zip viewer gets only path and name; save flags and the temp file Bundle are not
        // passed.
        Intent intent = new Intent(context, ZipActivity.class);
        intent.putExtra(ZipViewer.EXTRA_FILE_PATH, localFile.getLocalPath());
        intent.putExtra(ZipViewer.EXTRA_FILE_NAME, localFile.getFileName());
        return intent;
    }


    protected TempFileForEditing createTempFile(AccountModel session, String fileName) {
        int acceptedBy = 1;
        return ServiceLocator2.getTempFileFactory().createEditingFile(session, fileName, acceptedBy);
    }

    private boolean launchFileEditor(TempFileForEditing codeTempFile, boolean canSave, boolean canSaveAs, boolean readOnly) {
        // Renderable is tested before zip, so a name that passes both goes to the document
        // renderer; if neither matches, an exception is logged and false is returned without
        // posting anything.
        if (isRenderable(codeTempFile.getFileName())) {

            EditResultHandler eventResultHandler = new EditResultHandler(codeTempFile,
                    createDocRendererIntent(codeTempFile, canSave, canSaveAs, readOnly));
            Log2.verbose("InternalEditorService","Trigger event to launch app");
            postLaunchEvent(new ItemEvent(eventResultHandler));
        } else if (FileUtils.isZipMimeType(codeTempFile.getFileName())) {
            EditResultHandler eventResultHandler = new EditResultHandler(codeTempFile, createZipIntent(codeTempFile));
            Log2.verbose("InternalEditorService","Trigger event to launch app");
            postLaunchEvent(new ItemEvent(eventResultHandler));
        } else {
            Log2.errorWithThrowable("InternalEditorService",
                    new Exception("Trying to open with internal editor a file type that can't be handled by any editors"));
            return false;
        }
        return true;
    }

    private boolean launchItemEditor(FileViewContract item, TempFileForEditing codeTempFile, boolean canSave, boolean canSaveAs, boolean readOnly) {

        // The preview is built up front, but only the document renderer branch passes it to the
        // handler; the zip branch builds the same handler as launchFileEditor.
        ItemPreview preview = ItemPreviewFactory.create(item);
        EditResultHandler eventResultHandler;
        if (isRenderable(codeTempFile.getFileName())) {
            eventResultHandler = new EditResultHandler(preview, codeTempFile, createDocRendererIntent(codeTempFile, canSave, canSaveAs, readOnly));
        } else if (FileUtils.isZipMimeType(codeTempFile.getFileName())) {
            eventResultHandler = new EditResultHandler(codeTempFile, createZipIntent(codeTempFile));
        } else {
            Log2.errorWithThrowable("InternalEditorService",
                    new Exception("Trying to open with internal editor a file type that can't be handled by any editors"));
            return false;
        }
        Log2.verbose("InternalEditorService","Trigger event to launch app");
        postLaunchEvent(new ItemEvent(eventResultHandler));
        return true;
    }

    /**
     * Opens the item in the internal editor in read-only mode.
     *
     * @param item
     * @param tempFile
     * @param canSave      whether you can save changes back to the API
     * @param canSaveAs    whether you can save changes to a new item
     */
    @Override
    public boolean openForView(FileViewContract item, TempFileForEditing tempFile,
                                    boolean canSave, boolean canSaveAs) {
        // Always read-only; the save flags still reach the renderer's extras.
        return launchItemEditor(item,tempFile, canSave, canSaveAs, true);
    }

    // launch editor
    @Override
    public boolean openForEdit(TempFileForEditing tempFile, boolean canSave, boolean canSaveAs) {
        // Uses the file-only path, so no ItemPreview is attached, and editing is allowed.
        return launchFileEditor(tempFile, canSave, canSaveAs, false);
    }

    @Override
    public boolean openFileInEditorReadOnly(TempFileForEditing tempFile, boolean canSave, boolean canSaveAs) {
        // Same file-only launch as openForEdit but with the read-only flag set.
        return launchFileEditor(tempFile, canSave, canSaveAs, true);
    }

    private void postLaunchEvent(ItemEvent itemEvent) {
        // Posting on the shared bus is how every launch in this class is triggered; nothing here
        // starts an activity directly.
        ServiceLocator2.getEventBus().post(itemEvent);
    }

    /**
     * The boolean from queueForUpload is handed to the callback inline, before download returns.
     */
    @Override
    public void download(final FileViewContract item, String localPath, final ResultCallback<Boolean> callback) {
        // The edited copy goes back to the item as its new version, through the upload queue.
        callback.onResult(ServiceLocator2.getUploadQueue().queueForUpload(new TempFileForEditing(item, localPath)));
    }

    @Override
    public boolean openPathInEditor(AccountModel session, String fileName) {

        // No type check is done: any name gets a fresh temp file and the simple renderer Intent,
        // and the result is always true.
        TempFileForEditing localFile = createTempFile(session, fileName);
        EditResultHandler eventResultHandler = new EditResultHandler(localFile, createSimpleDocRendererIntent(localFile));
        postLaunchEvent(new ItemEvent(eventResultHandler));
        return true;
    }
}
