/*
 * View model for a file held on the server, keeping the URI it is fetched from plus flags for
 * offline availability and read-only access. Editing downloads go through FileEditLoader and
 * thumbnails through the thumbnail service. The two open options it creates pick a video player
 * for media names.
 */
package com.bradarex.mvvm.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.CallbackAdapter;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.models.SFFile;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.player.VideoPlayerViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.share.FileEditLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class RemoteFileViewModel extends FileViewModel {
    private final URI fileUri;
    private final boolean offlineAvailable;
	private final boolean readOnly;
	public RemoteFileViewModel(AccountModel account, SFFile item, URI uri,
							   boolean offlineAvailable, boolean readOnly) {
		super(account, item);
        this.fileUri = uri;
        this.offlineAvailable = offlineAvailable;
        this.readOnly = readOnly;
    }

    public URI getFileUri() {
        return fileUri;
    }

    public boolean isOpenable() {
        // Reports only the offlineAvailable flag given to the constructor.
        return offlineAvailable;
    }

	@Override
	public void downloadForEditing(int sizeLimitInMb, ResultCallback<TempFileForEditing> callback) {
		FileEditLoader.openForEditing(this, sizeLimitInMb, callback);
	}

	@Override
	protected FileOpenOption createInternalEditorOption() {
		// For non-media files, readOnly is passed straight to EditFileAction.
		return FileUtils.isMediaMimeType(getFileName()) ?
				new VideoPlayerViewModel(this) :
				new EditFileAction(this, readOnly);
	}

	@Override
	protected FileOpenOption createExternalOption() {
		return FileUtils.isMediaMimeType(getFileName())?
				new VideoPlayerViewModel(this):
				new ViewFileAction(this,canOpenExternally.reset());
	}

	@Override
    public void loadThumbnail(int sizeLimitInMb, final ResultCallback<Bitmap> callback) {
		// The sizeLimitInMb argument is forwarded as the thumbnail size, and the adapter converts
		// the returned stream to a Bitmap.
		ServiceLocator2.getThumbnailService().loadThumbnail(fileUri, getId2(), sizeLimitInMb, account, new CallbackAdapter<InputStream,Bitmap>(callback) {
			@Override
			protected void convert(InputStream result, ResultListener<Bitmap> resultCallback){
				final Bitmap thumbnail;
				try {
					thumbnail = BitmapFactory.decodeStream(result);
				} finally {
					try {
						result.close();
					} catch (IOException e) {
						Log2.errorWithThrowable("RemoteFileViewModel", e);
					}
				}
				callback.onSuccess(thumbnail);
			}
		});
    }

	public boolean isLocal() {
		return false;
	}
}
