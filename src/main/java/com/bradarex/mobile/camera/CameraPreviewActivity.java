/*
 * Runs a full-screen landscape camera preview that takes either a still photo or a video, hands
 * the result to a preview activity and passes that activity's OK result back to its own caller.
 * onCreateActivity reads the capture extras and binds the controls. onResumeActivity opens camera
 * 0 and starts the orientation sensor, and onPauseActivity tears both down again, so the camera is
 * held only while the activity is resumed. A shutter press disables the controls and then does one
 * of two things. It either takes a picture, which PhotoSaveTask saves before onSaved opens
 * ImageDisplayActivity, or it toggles recording through CameraPreview, which reports back through
 * onRecordingSaved or onRecordingFailed.
 */
package com.bradarex.mobile.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.camera.CameraPreview;
import com.bradarex.mobile.shared.camera.CameraUtils;
import com.bradarex.mobile.shared.camera.OrientationSensor;
import com.bradarex.mobile.shared.camera.OrientationSource;
import com.bradarex.mobile.shared.camera.PhotoSaveTask;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.file.TempFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Activity for displaying the feed from the camera and enabling image and video
 * capture
 */
public class CameraPreviewActivity extends AbstractBaseActivity implements CameraPreview.RecordingListener,
        PhotoSaveTask.SaveCallback, OrientationSource, OrientationSensor.OrientationListener {

    private static long SHUTTER_DELAY_MS = 300;

    /**
     * These refer to this activity under its interface types, so the anonymous listeners below,
     * where "this" means the listener itself, can pass the activity on.
     */
    private final Activity activity = this;
    private final CameraPreview.RecordingListener recorderListener = this;
    private final PhotoSaveTask.SaveCallback pictureCallback = this;

    /**
     * Set only between openCamera in onResumeActivity and releaseCamera in onPauseActivity; the
     * click handlers check it for null before use.
     */
    private Camera camera;

    /**
     * The preview surface and recorder, built in openCamera only when the camera opened, and
     * released in onPauseActivity before the camera itself.
     */
    private CameraPreview videoRecorder;

    /**
     * Set only when the caller asks for capture type 3; it enables switching between photo and
     * video.
     */
    private boolean isVideoCaptureEnabled = false;

    // 1 = photo, 2 = video
    private int captureType = 1;
    /**
     * The starting mode read from the intent; captureRequestCode is sent with both preview
     * activities and checked again when their result comes back.
     */
    private int initialCaptureType = 1;
    private int captureRequestCode = 0;

    private RelativeLayout zoomBarContainer = null;
    private ScaleGestureDetector scaleDetector;

    private SeekBar zoomBar = null;

    /**
     * The current zoom step, shared by the seek bar and the pinch gesture and kept between 0 and
     * CameraPreview.maxZoom by adjustZoom.
     */
    private int zoomLevel = 0;

    // Camera mode toggle; also the anchor for error snackbars.
    private View modeToggleView = null;

    private Camera.ShutterCallback shutterCallback = null;

    // static so ImageDisplayActivity can read the orientation
    // at the time of JPEG capture to display in the correct
    // rotation
    public static volatile int orientation = Surface.ROTATION_180;
    /**
     * A copy of orientation taken at the shutter press, so onSaved and ImageDisplayActivity use
     * the rotation of the capture rather than any later turn of the device.
     */
    public static volatile int savedOrientation = Surface.ROTATION_180;

    /**
     * Photo capture callback
     */
    private Camera.PictureCallback pictureTakenCallback = new Camera.PictureCallback() {

        // Saving runs through PhotoSaveTask; it reports back through onSaved or onSaveFailed.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            PhotoSaveTask.saveAsync(data, pictureCallback);
        }
    };

    /**
     * Auto Focus handler
     */
    private View.OnClickListener autoFocusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (camera != null) {
                CameraUtils.triggerAutoFocus(camera, getApplicationContext());
            }
        }
    };

    ImageButton autoFocusButton = null;

    /**
     * The wanted flash state; it is kept across pause and resume and applied again to the newly
     * opened camera in onResumeActivity.
     */
    private boolean flashOn = false;
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (camera != null) {
                // The flag is flipped and then restored if CameraUtils.setFlash reports failure,
                // so the icon drawn by updateFlashIcon follows the last state setFlash accepted.
                boolean previous = flashOn;

                if (flashOn)
                    flashOn = false;
                else
                    flashOn = true;

                if (!CameraUtils.setFlash(camera, flashOn))
                    flashOn = previous;

                updateFlashIcon();
            }
        }

    };

    ImageButton flashButton = null;

    private View.OnClickListener shutterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (camera != null) {
                // The controls are enabled again by onSaveFailed or by the next onResumeActivity;
                // a successful photo save leaves them disabled while the preview activity is on
                // top.
                setControlsEnabled(false);

                try {
                    if (captureType == 1) {
                        // The rotation for this capture is fixed before takePicture, since
                        // orientation keeps changing while the JPEG is taken and saved.
                        savedOrientation = orientation;
                        // Invalidate cached bitmap for freshly taken photo.
                        ImageDisplayActivity.cachedBitmap = null;
                        camera.takePicture(shutterCallback, null, null, pictureTakenCallback);
                    } else {
                        CameraUtils.getDisplayRect(activity);
                        // Both calls run before toggleRecording, so isRecording still gives the
                        // state before the press: if not yet recording, the timer starts and the
                        // shutter shows the recording icon; if recording, the timer stops.
                        updateRecordingIndicator();
                        updateShutterIcon(!videoRecorder.isRecording());
                        videoRecorder.toggleRecording(recorderListener);
                    }
                } catch (IOException ioEx) {
                    // Failures are logged and shown in a snackbar anchored to the mode toggle
                    // view.
                    Log2.warnWithError("CameraPreviewActivity", "m_shutterClickHandler.onClick: IOException:", ioEx);

                    AppUtils.showSnackbar(
                            modeToggleView,
                            String.format(getApplicationContext().getString(R.string.strErrWithPara), ioEx.getLocalizedMessage()),
                            0);
                } catch (RuntimeException rtEx) {
                    Log2.error("CameraPreviewActivity", "m_shutterClickHandler.onClick: RuntimeException:", rtEx);

                    AppUtils.showSnackbar(
                            modeToggleView,
                            String.format(getApplicationContext().getString(R.string.strErrWithPara), rtEx.getLocalizedMessage()),
                            0);
                }
            }
        }
    };

    ImageButton shutterButton = null;

    private void updateFlashIcon() {
        if (flashButton != null) {
            if (flashOn)
                flashButton.setBackgroundResource(R.drawable.flash_on_non_pressed);
            else
                flashButton.setBackgroundResource(R.drawable.flash_off_non_pressed);
        }
    }

    /**
     * Autofocus, flash and the mode toggle are switched together; the shutter button itself is not
     * touched here.
     */
    private void setControlsEnabled(boolean enable) {
        if (autoFocusButton != null)
            autoFocusButton.setEnabled(enable);

        if (flashButton != null)
            flashButton.setEnabled(enable);

        if (modeToggleView != null)
            modeToggleView.setEnabled(enable);
    }

    /**
     * Picks the shutter drawable: the recording icon when a recording is starting, otherwise the
     * plain icon in photo mode or the red icon in video mode.
     */
    private void updateShutterIcon(boolean startRecording) {
        if (startRecording)
            shutterButton.setBackgroundResource(R.drawable.shutter_button_recording_selector);
        else if (captureType == 1)
            shutterButton.setBackgroundResource(R.drawable.shutter_button_selector);
        else
            shutterButton.setBackgroundResource(R.drawable.shutter_button_red_selector);
    }

    Button recordingTimeText = null;

    LinearLayout buttonRow = null;

    private ImageButton videoModeButton = null;
    private ImageButton imageModeButton = null;

    /**
     * Redraws the shutter, the mode buttons and the flash button for the current captureType; it
     * is called after binding and after each mode toggle.
     */
    private void refreshModeUi() {
        updateShutterIcon(false);
        updateModeButtons();

        if (captureType == 2) {
            // Flash is hidden in video mode
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This must run before toggleRecording, because it reads isRecording as the state before the
     * press.
     */
    private void updateRecordingIndicator() {
        if (!videoRecorder.isRecording()) {
            recordingTimeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.record_indicator_active, 0, 0, 0);
            startRecordingTimer();
        } else {
            cancelTimer(recordingTimer);
            cancelTimerTask(recordingTimerTask);
        }

    }

    /**
     * Returns the indicator and the time text to their idle state; this runs on pause and when a
     * recording fails.
     */
    private void resetRecordingTimer() {
        recordingTimeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.record_indicator_inactive, 0, 0, 0);
        cancelTimer(recordingTimer);
        cancelTimerTask(recordingTimerTask);
        recordingTimeText.setText("00:00:00");
        recordingStartTime = 0;
    }

    /**
     * Views added here are turned by rotateUi; a null view is skipped.
     */
    private void registerRotatableView(View view) {
        if (view != null)
        {
            if (rotatableViews != null)
            {
                rotatableViews.add(view);
            }
        }
    }

    /**
     * Enables only one of the two mode buttons, depending on captureType, and shows the recording
     * time text only in video mode.
     */
    private void updateModeButtons() {
        if (captureType == 2) {
            videoModeButton.setEnabled(true);
            imageModeButton.setEnabled(false);

            if (recordingTimeText != null) {
                recordingTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            videoModeButton.setEnabled(false);
            imageModeButton.setEnabled(true);

            if (recordingTimeText != null) {
                recordingTimeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindViews() {
        modeToggleView = findViewById(R.id.camera_toggle_mode);
        // The combined toggle gets a click handler only when the caller allowed both modes.
        if (isVideoCaptureEnabled && modeToggleView != null) {
            modeToggleView.setOnClickListener(modeToggleClickListener);
        }

        autoFocusButton = (ImageButton) findViewById(R.id.button_autofocus);
        autoFocusButton.setOnClickListener(autoFocusClickListener);
        registerRotatableView(autoFocusButton);

        flashButton = (ImageButton) findViewById(R.id.button_flash_toggle);
        flashButton.setOnClickListener(flashClickListener);
        registerRotatableView(flashButton);

        recordingTimeText = (Button) findViewById(R.id.camera_recording_time);

        shutterButton = (ImageButton) findViewById(R.id.button_shutter_press);
        shutterButton.setOnClickListener(shutterClickListener);

        zoomBarContainer = (RelativeLayout) findViewById(R.id.camera_zoom_barContainer);

        zoomBar = (SeekBar) findViewById(R.id.seekbar_zoom);
        // The bar's range matches the zoom steps, so a progress value can be passed straight to
        // CameraUtils.setZoom.
        zoomBar.setMax(CameraPreview.maxZoom);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                zoomLevel = progress;
                // Both drags on the bar and programmatic changes, such as setProgress from a pinch,
                // are applied to the camera here.
                CameraUtils.setZoom(camera, zoomLevel);
            }
        });

        videoModeButton = (ImageButton) findViewById(R.id.camera_mode_video);
        videoModeButton.setOnClickListener(modeToggleClickListener);
        registerRotatableView(videoModeButton);

        imageModeButton = (ImageButton) findViewById(R.id.camera_mode_image);
        imageModeButton.setOnClickListener(modeToggleClickListener);
        registerRotatableView(imageModeButton);

        refreshModeUi();
    }

    /**
     * Toggle mode click handler
     */
    private View.OnClickListener modeToggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored unless capture type 3 was requested, so a photo-only or
            // video-only session cannot switch.
            if (isVideoCaptureEnabled) {
                if (captureType == 1)
                    captureType = 2;
                else
                    captureType = 1;

                refreshModeUi();
            }
        }
    };

    private void openVideoPreview(TempFile tempFile) {
        Intent displayIntent = new Intent(CameraPreviewActivity.this, VideoPlayActivity.class);

        // ImageDisplayActivity reads the file under this same extra key.
        displayIntent.putExtra("capture_temp_file", tempFile);
        startActivityForResult(displayIntent, captureRequestCode);
    }

    private void openImagePreview(TempFile tempFile) {
        Intent displayIntent = new Intent(CameraPreviewActivity.this, ImageDisplayActivity.class);

        displayIntent.putExtra("capture_temp_file", tempFile);
        startActivityForResult(displayIntent, captureRequestCode);
    }

    @Override
    protected boolean onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the preview ends this activity; a cancel keeps the camera open
        // for another capture.
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            // chain response to caller
            setResult(resultCode, data);
            finish();
        }

        return super.onActivityResultReceived(requestCode, resultCode, data);
    }

    /**
     * The camera's offset in degrees: 180 when camera 0 faces the front, else 0. It is used for
     * the display orientation and in onOrientationChanged.
     */
    private int rotationDegrees = 0;

    /**
     * Acquire camera and get it ready to play
     */
    private void openCamera() {
        // Landscape is locked, and device turns are followed by rotating the registered buttons
        // from the orientation sensor's events.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Get the number of cameras; always camera 0
        int num = CameraUtils.getCameraCount();
        if (0 < num) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log2.debug("CameraPreviewActivity", "Front facing camera: rotate preview 180");
                rotationDegrees = 180;
            }

            // open camera 0
            camera = CameraUtils.openCamera(0);

            if (camera != null) {
                camera.setDisplayOrientation(rotationDegrees);
                videoRecorder = new CameraPreview(this, camera, camInfo.facing, this);
                FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);

                // The preview frame is sized to the preview size CameraUtils picks for the
                // display's width (right) and height (bottom).
                Rect displaySize = CameraUtils.getDisplayRect(activity);

                Camera.Size s =
                        CameraUtils.getBestPreviewSize(displaySize.right, displaySize.bottom, camera.getParameters());
                CameraUtils.setLayoutSize(preview, s.width, s.height);

                preview.addView(videoRecorder);

            }

            // In video mode the time text starts from zero each time the camera opens.
            if (2 == captureType) {
                recordingTimeText.setText("00:00:00");
            }
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // The orientation sensor and the scale detector must exist before onResumeActivity starts
        // the sensor and before any touch arrives.
        initHelpers();

        Intent intent = getIntent();

        if (intent != null) {
            readCaptureExtras(intent);
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.camera_live_preview);

        // block suspending user state update and idling
        ViewModels.getInstance().getSessionManager().setIdleSuspendEnabled(false);

        // bindViews needs the layout set by setContentView; registering the receiver here pairs
        // with unregistering it in onDestroyActivity.
        bindViews();
        registerScreenOffReceiver();
    }

    @Override
    protected void onDestroyActivity() {
        // unregister receiver
        if (receiverRegistered) {
            unregisterReceiver(screenOffReceiver);
        }

        super.onDestroyActivity();

        // resume suspending user state update and idling
        ViewModels.getInstance().getSessionManager().setIdleSuspendEnabled(true);
    }

    private void applyOrientation() {
        rotateUi(orientation);
    }

    @Override
    protected void onResumeActivity() {
        super.onResumeActivity();

        // Resets the shutter to its idle icon, since any recording was stopped when the activity
        // paused.
        updateShutterIcon(false);

        openCamera();
        if (flashOn)
            CameraUtils.setFlash(camera, flashOn);

        orientationSensor.start();
        // Turns the buttons to the last known orientation at once, without waiting for the next
        // sensor event.
        applyOrientation();
        setControlsEnabled(true);
    }

    @Override
    protected void onPauseActivity() {
        super.onPauseActivity();

        // The sensor stops first; then the preview view is detached and released before the
        // camera, and the recording indicator is cleared.
        orientationSensor.stop();

        if (videoRecorder != null) {
            ((FrameLayout) findViewById(R.id.camera_preview)).removeView(videoRecorder);
            videoRecorder.release();
        }

        releaseCamera();

        resetRecordingTimer();
    }

    /**
     * Release the camera's resources
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.release();
                // Clearing the field marks the camera as closed for the null checks in the click
                // handlers.
                camera = null;
            }
        } catch (Exception e) {
            Log2.debug("Photo", "!!!Exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onSaved(final TempFile tempFile) {
        try {
            // Corrupt orientation fix
            ExifInterface ei = new ExifInterface(tempFile.getLocalPath());
            if (null != ei) {
                // A capture taken at ROTATION_90 gets EXIF orientation value 6, which is the
                // standard value for a 90 degree clockwise turn; an EXIF failure is only logged,
                // and the preview still opens.
                if (savedOrientation == Surface.ROTATION_90) {
                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
                    ei.saveAttributes();
                }
            }
        } catch (IOException e) {
            Log2.errorWithThrowable("CameraPreviewActivity", e);
        }
        openImagePreview(tempFile);
    }

    @Override
    public void onSaveFailed(String error) {
        // Shows the error and enables the controls again that the shutter press disabled, so the
        // user can try once more.
        Toast.makeText(this, String.format(getString(R.string.strPhotoStoreFailWithPara), error), Toast.LENGTH_LONG)
                .show();
        setControlsEnabled(true);
    }

    @Override
    public void onRecordingSaved(final TempFile tempFile) {
        Log2.debug("Photo", "File Stored: " + tempFile.getLocalPath());

        Runnable showDisplay = new Runnable() {

            @Override
            public void run() {
                openVideoPreview(tempFile);
            }
        };

        // The video preview is opened through a Handler on the current thread's looper, 200 ms
        // after the save is reported.
        new Handler().postDelayed(showDisplay, 200);
    }

    @Override
    public void onRecordingFailed() {
        resetRecordingTimer();
    }

    //
    // Sensor surfaced events
    //
    private OrientationSensor orientationSensor = null;

    private void initHelpers() {
        orientationSensor = new OrientationSensor(this, this);
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    /**
     * Each pinch event moves the zoom by one step, however large the gesture is. A scale factor of
     * 1 or more zooms in, a smaller one zooms out. setProgress then moves the bar, and the bar's
     * listener applies the same level again.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (detector.getScaleFactor() >= 1.0f)
            {
                adjustZoom(1);
                Log2.debug("CameraPreviewActivity", "ZOOM: " + zoomLevel);
                zoomBar.setProgress(zoomLevel);
            }
            else
            {
                adjustZoom(-1);
                Log2.debug("CameraPreviewActivity", "ZOOM: " + zoomLevel);
                zoomBar.setProgress(zoomLevel);
            }


            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Shows the bar when a pinch starts; onScaleEnd schedules it to fade out three seconds
            // after the pinch ends.
            showZoomBar(true, zoomBarContainer);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            showZoomBar(false, zoomBarContainer);

        }

    }

    private float uiRotation = 0.0f;
    private void setUiRotation(float degrees)
    {
        uiRotation = degrees;
    }

    private ArrayList<View> rotatableViews = new ArrayList<View>();

    /**
     * The orientation the buttons were last turned for. It starts at ROTATION_180, like
     * orientation, so the first apply at ROTATION_180 changes nothing.
     */
    private int currentUiOrientation = Surface.ROTATION_180;

    /**
     * Returns -1 when the orientation has not changed, which rotateUi takes as nothing to do.
     * Otherwise it returns -90 for ROTATION_90 and 0 for any other orientation; for example, a
     * change from ROTATION_180 to ROTATION_90 gives -90.
     */
    private final int computeUiRotation(int newOrientation)
    {
        int rotation = -1;

        if (currentUiOrientation != newOrientation)
        {
            rotation = (newOrientation == Surface.ROTATION_90) ? -90 : 0;
            setUiRotation(rotation);
        }

        return rotation;
    }

    private void rotateUi(int newOrientation) {

        int rotation = computeUiRotation(newOrientation);
        if (rotation != -1)
        {
            for (View view : rotatableViews) {
                view.setRotation(rotation);
            }

            // This is stored only after a real change, so a repeat call with the same orientation
            // returns -1.
            currentUiOrientation = newOrientation;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(event);
        // Every touch goes to the scale detector and is consumed, so a pinch works anywhere on the
        // activity.
        return true;
    }

    private void adjustZoom(int i)
    {
        // Adds the step and clamps it, so at maxZoom a further +1 stays at maxZoom, and at 0 a -1
        // stays at 0.
        zoomLevel += i;
        if (zoomLevel > CameraPreview.maxZoom)
            zoomLevel = CameraPreview.maxZoom;

        if (zoomLevel < 0)
            zoomLevel = 0;

        CameraUtils.setZoom(camera, zoomLevel);
    }

    /**
     * startZoomHideTimer replaces both the timer and the task on each call, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer hideZoomTimer = new Timer();
    private TimerTask hideZoomTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    fadeOut(zoomBarContainer);
                }
            });

        }
    };

    private void startZoomHideTimer()
    {
        cancelTimer(hideZoomTimer);

        cancelTimerTask(hideZoomTask);
        hideZoomTimer = new Timer();
        hideZoomTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fadeOut(zoomBarContainer);
                    }
                });

            }
        };

        // Fires once after 3000 ms and moves to the UI thread to start the three-second fade.
        hideZoomTimer.schedule(hideZoomTask, 3000);
    }

    private Timer recordingTimer = null;
    private TimerTask recordingTimerTask = null;
    private long recordingStartTime = 0;

    private void startRecordingTimer() {
        cancelTimer(recordingTimer);
        cancelTimerTask(recordingTimerTask);
        recordingTimer = new Timer();
        // Every 100 ms, after a 10 ms start delay, the task posts to the UI thread and shows the
        // time since recordingStartTime.
        recordingTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        long millis = System.currentTimeMillis() - recordingStartTime;

                        // The fields are minutes, seconds and milliseconds. For example, 65432 ms
                        // gives 1 minute, 65 - 60 = 5 seconds and 65432 - 65000 = 432 ms, shown as
                        // 01:05:432.
                        String hms =
                                String.format("%02d:%02d:%03d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)), millis - 1000 * (TimeUnit.MILLISECONDS.toSeconds(millis)));

                        recordingTimeText.setText(hms);
                    }
                });

            }
        };
        recordingStartTime = System.currentTimeMillis();
        recordingTimer.schedule(recordingTimerTask, 10, 100);
    }

    /**
     * Takes null and swallows any exception, so it can be called on timers that never started or
     * were already cancelled.
     */
    private void cancelTimer(Timer timer) {
        if (timer != null) {
            try {
                timer.cancel();

            } catch (Exception ex) {
            }
        }
    }

    private void cancelTimerTask(TimerTask timerTask) {
        if (timerTask != null) {
            try {
                timerTask.cancel();
            } catch (Exception ex) {
            }
        }
    }

    private void showZoomBar(boolean show, View view) {
        if (show)
        {
            cancelTimer(hideZoomTimer);
            cancelTimerTask(hideZoomTask);
            fadeIn(view);
        }
        else
        {
            startZoomHideTimer();
        }
    }

    private void fadeIn(final View view) {
        // Runs only when the view is not shown, so repeated pinch starts do not restart the fade;
        // fill-after keeps the final alpha.
        if (!view.isShown())
        {
            final AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setDuration(300);
            fadeInAnim.setFillAfter(true);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

            });
            view.clearAnimation();
            view.startAnimation(fadeInAnim);
        }

    }

    private void fadeOut(final View view) {

        AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
        // Fades over 3000 ms and then makes the view invisible, so the next fadeIn sees it as not
        // shown.
        fadeOutAnim.setDuration(3000);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

        });
        view.clearAnimation();
        view.startAnimation(fadeOutAnim);
    }

    /**
     * The sensor reports a Surface rotation constant (Surface.ROTATION_0..270 are 0..3). The
     * camera offset in degrees is turned into quarter turns and added, wrapping at 4, for example
     * 180 degrees + ROTATION_90 gives ROTATION_270. The UI is only turned when the result changes.
     */
    @Override
    public void onOrientationChanged(int newOrientation) {
        int displayOrientation = orientation;
        orientation = (rotationDegrees / 90 + newOrientation) % 4;

        if (displayOrientation != orientation) {
            rotateUi(orientation);
        }
    }

    @Override
    public int getDisplayRotation() {
        // Gives the combined orientation to code that reads this activity as an OrientationSource.
        return orientation;
    }

    /*
     * Screen off receiver implementation
     */
    private boolean receiverRegistered = false;
    /**
     * Set once the receiver is registered, so onDestroyActivity unregisters only a receiver that
     * exists.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            if (action.equals(Intent.ACTION_SCREEN_OFF)) {

                // The activity ends only when the screen turns off while the keyguard is in
                // restricted input mode; a screen-off on an unlocked device leaves it running.
                if (km.inKeyguardRestrictedInputMode()) {
                    // screen off && in keyguard restricted input screen (aka
                    // locked with password/pattern,etc)
                    finish();
                }
            }
        }
    };

    private void registerScreenOffReceiver() {
        // register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
        receiverRegistered = true;
    }

    private void readCaptureExtras(Intent intent) {
        // The capture type defaults to photo. For example, capture_type 3 with
        // initial_capture_type 2 starts in video mode and allows switching.
        captureType = intent.getIntExtra("capture_type", 1);
        if (captureType != 3) {
            initialCaptureType = captureType;
        } else {
            // capture type 3 offers both photo and video
            isVideoCaptureEnabled = true;
            initialCaptureType =
                    intent.getIntExtra("initial_capture_type", 1);
            captureType = initialCaptureType;
        }

        // Defaults to 0 when the caller gives no request code.
        captureRequestCode = intent.getIntExtra("capture_request_code", 0);
    }
}
