/*
 * Launches photo or video capture and starts the upload activity for the captured file. The
 * request code both selects the capture path and identifies the result. With 9107 or 9363 an
 * external camera app writes into a temp file created here. With 9091 or 9347
 * CameraPreviewActivity returns its own temp file in the result extras. The capture lock is
 * disabled while capture runs and is enabled again if launching throws or when the matching result
 * arrives. If MainActivity is not resumed when the result comes back, a DeferredAction is returned
 * that uploads when it is executed.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.camera.CameraPreviewActivity;
import com.bradarex.mobile.shared.camera.CameraUtils;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileManager2;

/** Open a camera to take a photo or video
 *
 */
public abstract class TakePhotoAndUploadAction implements ActivityResultAction {
	protected MainActivity activity;
    /**
     * Set only for the external codes, before the camera app starts, and read back when that
     * capture's result arrives.
     */
    private TempFile tempFile;

    /**
     * Create a TakePhoto handler
     *
     * @param activity main Activity
     */
    public TakePhotoAndUploadAction(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public ActionResult execute() {
        try {
	        // The lock is disabled before launching and enabled again in the catch block if the
	        // launch fails.
	        ViewModels.getAccountManager().getCaptureLock().setEnabled(false);
            switch(getRequestCode()) {
                case 9107: // external photo capture
                    tempFile = ServiceLocator2.getTempFileManager().createTempFile(TempFileManager2.TempFileType.CAMERA);
                    CameraUtils.captureImage(activity, tempFile.getUri(), getRequestCode());
                    break;
                case 9363: // external video capture
                    tempFile = ServiceLocator2.getTempFileManager().createTempFile(TempFileManager2.TempFileType.VIDEO);
                    CameraUtils.captureVideo(activity, tempFile.getUri(), getRequestCode());
                    break;
                case 9091: // internal photo capture
				    CameraUtils.startPhotoCapture(activity, CameraPreviewActivity.class, getRequestCode(), getCaptureMode());
                    break;
                case 9347: // internal video capture
				    CameraUtils.startVideoCapture(activity, CameraPreviewActivity.class, getRequestCode(), getCaptureMode());
                    break;
            }
        } catch(Exception ex) {
            Log2.errorWithThrowable("TakePhotoAndUploadAction", ex);
	        ViewModels.getAccountManager().getCaptureLock().setEnabled(true);
        }
        // PENDING is returned even when the launch threw.
        return PENDING;
    }

    protected abstract int getRequestCode();

    protected abstract int getCaptureMode();

    /* Find out if we can handle an external capture */
    protected boolean canCaptureVideo() {
	    final Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    // A non-null resolveActivity means some installed app handles the capture intent.
	    return i.resolveActivity(activity.getPackageManager()) != null;
    }

    protected boolean canCapturePhoto() {
	    final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    return i.resolveActivity(activity.getPackageManager()) != null;
    }

    @Override
	public ActionResult handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		// Results for other request codes return null and leave the capture lock unchanged.
		if (requestCode != getRequestCode()) {
			return null;
		}

	    ViewModels.getAccountManager().getCaptureLock().setEnabled(true);
        // Read before any upload starts, because an upload from an activity that is not resumed is
        // deferred.
        boolean active = this.activity.isResumed();

        //
        //	Android may recreate the MainActivity during the capture; if it is not resumed,
        //	the upload is deferred until it is.
        //
        switch (resultCode) {
            case Activity.RESULT_OK:
                Uri localFileUri;
                if (isExternalCapture()) {
                    localFileUri = tempFile.getUri();
                    Log2.debug("TakePhotoAndUploadAction", "REQUEST_TAKE_PHOTO_EXTERNAL ok starting upload to  " + localFileUri);

                } else {
                    //
                    // returned intent contains temp file of captured photo/video
                    //
                    Bundle bundle = data.getExtras();
                    // Internal captures return their TempFile under "capture_temp_file", which
                    // must be present when the result is OK.
                    localFileUri = ((TempFile) bundle.get("capture_temp_file")).getUri();
                }
				if (localFileUri == null) {
					// The lock was already enabled above, so a failed result still releases it.
					return FAILED;
				}

                final AnalyticsLabel label = resolveMediaType(data);
	            if(active) {
		            uploadCapturedFile(localFileUri, label);
	            } else {
		            final Uri captured = localFileUri;
		            // The DeferredAction is also an ActionResult. It keeps the uri and label so
		            // the upload can run once the activity is resumed.
		            return new DeferredAction() {
			            @Override
			            public ActionResult execute() {
				            uploadCapturedFile(captured, label);
				            return PENDING;
			            }
		            };
	            }
		        break;
            // Cancelled or failed captures start no upload and return PENDING.
            default:
                break;
        }
        return PENDING;
	}

    private boolean isExternalCapture() {
		switch(getRequestCode()) {
            case 9107:
            case 9363:
				return true;
			default:
				return false;
		}
	}

	private void uploadCapturedFile(final Uri uri, final AnalyticsLabel label) {
		try {
			Intent uploadIntent = new Intent(activity, SFUploadToActivityInternal.class);

			uploadIntent.setData(uri);
			uploadIntent.setAction(Intent.ACTION_SEND);
			// The upload activity gets the file as ACTION_SEND data with delete_on_upload set. The
			// analytics event is sent before it starts, and any launch error is only logged.
			uploadIntent.putExtra("delete_on_upload", true);

			Tracker2.sendActionAt(Event.MediaCapture, label, 1L);
			activity.startActivity(uploadIntent);
		} catch (Exception ex) {
			Log2.errorWithThrowable("TakePhotoAndUploadAction", ex);
		}
	}

	/**
     * Determine media type from action  and result
     *
     * @param data Intent associated with capture
     */
    private AnalyticsLabel resolveMediaType(Intent data) {
	    // External codes map straight to a label. For internal codes, capture_type decides. For
	    // example, 9347 with capture_type 2 gives Video, while 9091 with no extra reads the
	    // default 1 and stays Photo. Null data also stays Photo.
	    AnalyticsLabel type = AnalyticsLabel.Photo;
	    switch (getRequestCode()) {
		    case 9107:
			    type = AnalyticsLabel.PhotoExternal;
			    break;
		    case 9363:
			    type = AnalyticsLabel.VideoExternal;
			    break;
		    case 9091:
		    case 9347:
			    type = AnalyticsLabel.Photo;
			    if (data != null) {
				    int mediaType = data.getIntExtra("capture_type", 1);
				    if (mediaType != 1) {
					    type = AnalyticsLabel.Video;
				    }
			    }
			    break;
	    }
        return type;
    }

	/* Captures a photo, with the external camera app when one is available */
	public static class PhotoCaptureAction extends TakePhotoAndUploadAction {
        private int requestCode;

		public PhotoCaptureAction(MainActivity activity) {
			super(activity);
            // Fixed at construction: 9107 when some app handles image capture, otherwise the
            // internal camera with 9091.
            requestCode = canCapturePhoto() ? 9107 : 9091;
		}

        protected int getRequestCode() {
            return requestCode;
        }

        @Override
		protected int getCaptureMode() {
			// Capture mode 1 is passed only to the internal camera, which reports the kind of
			// media it captured back as capture_type.
			return 1;
		}
	}

	public static class VideoCaptureAction extends TakePhotoAndUploadAction {
        private int requestCode;

        public VideoCaptureAction(MainActivity activity) {
            super(activity);
            // Fixed at construction: 9363 when some app handles video capture, otherwise the
            // internal camera with 9347.
            requestCode = canCaptureVideo() ? 9363 : 9347;
        }

        protected int getRequestCode() {
            return requestCode;
        }

		@Override
		protected int getCaptureMode() {
			// Mode 2 asks the internal camera for video, so its result should carry a capture_type
			// other than 1 and be labelled Video.
			return 2;
		}
	}
}
