/*
 * Previews a captured video held in a temp file passed in the launching intent, and sets the
 * result that tells the caller whether to keep it. On creation it binds the buttons, a touch
 * listener and a completion listener to one shared VideoView, shows an opening-frame thumbnail,
 * and disables the app lock until the activity exits. Every start path goes through startPlayback,
 * which hides the thumbnail, switches the icon to pause and loads the file only when its path
 * differs from currentPath. Store returns the temp file with RESULT_OK; cancel deletes the local
 * file and finishes.
 */
package com.bradarex.mobile.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.file.TempFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayActivity extends AbstractBaseActivity {

    /**
     * Path last given to the VideoView, so startPlayback can resume instead of reloading; stop
     * clears it so the next play loads the file again.
     */
    private String                currentPath = null;

    private VideoView videoView;
    private ImageButton           playButton;
    private ImageButton           pauseButton;
    private ImageButton           resetButton;
    private ImageButton           stopButton;
    private ImageButton           storeButton;
    private ImageButton           cancelButton;
    private ImageButton           playPauseButton;

    /**
     * Capture read from the "capture_temp_file" extra; its local path feeds both the thumbnail and
     * playback, and the same object is either returned by store or deleted by cancel.
     */
    private TempFile tempFile;

    /**
     * Set when a touch is handled and cleared 100 ms later through the handler, so touches within
     * that window do nothing.
     */
    private boolean touchLocked = false;

    /**
     * Posts the delayed touch unlock back onto the thread that created the activity.
     */
    private Handler handler = new Handler();

    /**
     * Toggles playback from a touch anywhere on the video: while playing it pauses and fades in
     * the play icon, otherwise it fades the icon out and starts playback. Returns true so every
     * touch is consumed, including those ignored while locked.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (!touchLocked) {

                touchLocked = true;

                // Toggle play/pause on touch anywhere.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setBackgroundResource(R.drawable.video_play);
                    setControlVisible(true, playPauseButton);
                } else {
                    setControlVisible(false, playPauseButton);
                    startPlayback();
                }

                // Debounce - release lock after set delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchLocked = false;
                    }
                }, 100);
            }

            return true;
        }
    };

    /**
     * Both branches run a 300 ms fade, and the view's visibility changes only when that animation
     * ends.
     */
    private void setControlVisible(boolean visible, final View control) {
        if (visible) {
            fadeIn(control);
        } else {
            fadeOut(control);
        }
    }

    /**
     * setFillAfter keeps the final alpha once the fade stops, and VISIBLE is set in
     * onAnimationEnd, so the view only counts as visible after it has fully faded in.
     */
    private void fadeIn(final View view) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Nothing to do here
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to do here
            }
        });

        view.startAnimation(fadeIn);
    }

    /**
     * Ends with INVISIBLE rather than GONE, so the button keeps its layout space and can be faded
     * back in at the same place.
     */
    private void fadeOut(final View view) {

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Nothing to do here
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to do here
            }
        });

        view.startAnimation(fadeOut);
    }

    @Override
    public void onCreateActivity(final Bundle savedInstanceState) {

        super.onCreateActivity(savedInstanceState);

        setContentView(R.layout.video_preview);

        // With no launching intent there is nothing to preview, so the activity reports cancel and
        // returns before any view is bound.
        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Read before any listener is attached; the cancel handler checks this for null, while the
        // thumbnail and playback paths catch the failure instead.
        tempFile = (TempFile)intent.getExtras().get("capture_temp_file");

        // Turned back on in onExitActivity, so the two calls bracket the whole preview.
        ViewModels.getAppLevelViewModel().getAppLock().setEnabled(false);

        videoView = (VideoView) findViewById(R.id.surface_view);

        playButton = (ImageButton)findViewById(R.id.play);
        pauseButton = (ImageButton)findViewById(R.id.pause);
        resetButton = (ImageButton)findViewById(R.id.reset);
        stopButton = (ImageButton)findViewById(R.id.stop);
        cancelButton = (ImageButton)findViewById(R.id.button_Cancel);
        storeButton = (ImageButton)findViewById(R.id.button_StoreVideo);


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startPlayback();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (videoView != null) {
                    videoView.pause();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (videoView != null) {
                    videoView.seekTo(0);
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (videoView != null) {
                    // Clearing the path forces the next startPlayback to call setVideoPath again,
                    // because stopPlayback releases the loaded media.
                    currentPath = null;
                    videoView.stopPlayback();
                }
            }
        });

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultData = new Intent();
                // Returns the same temp file without deleting it, tagged with capture type 2, so
                // the caller takes ownership of it.
                resultData.putExtra("capture_temp_file", tempFile);
                resultData.putExtra("capture_type", 2);
                setResult(RESULT_OK, resultData);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Without a temp file only the error toast is shown and the activity stays open;
                // with one, the activity finishes even when deletion fails, after showing the same
                // toast.
                if (tempFile == null) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.strErrDelFile), Toast.LENGTH_SHORT).show();
                } else {
                    if (!tempFile.deleteLocalFile()) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.strErrDelFile), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }
        });

        // Bound before the touch and completion listeners are attached, since both of them change
        // this button.
        playPauseButton = (ImageButton) findViewById(R.id.play_pause);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (videoView != null) {
                    // Pausing here leaves the icon and its visibility unchanged; only the start
                    // branch fades the button out.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        startPlayback();
                        setControlVisible(false, playPauseButton);
                    }
                }
            }
        });

        videoView.setOnTouchListener(touchListener);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When playback ends the icon reverts to play and fades in; the next start reuses
                // the same path and so does not reload the file.
                playPauseButton.setBackgroundResource(R.drawable.video_play);
                setControlVisible(true, playPauseButton);
            }
        });

        // Runs last because its error path shows a snackbar anchored on videoView, which must
        // already be bound.
        loadThumbnail();
    }

    /**
     * Takes the first sync frame at or after time 0 from the local file and sets it as the
     * thumbnail view's background. Any failure, including a missing temp file, is logged and
     * reported with a snackbar rather than thrown.
     */
    private void loadThumbnail() {

        try {

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {

            mediaMetadataRetriever.setDataSource(tempFile.getLocalPath());

            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);

            BitmapDrawable bd = new BitmapDrawable(bitmap);

            ImageView imageView = (ImageView) findViewById(R.id.thumbnai_view);

            showThumbnail(imageView, bd);

            } finally {
                // Released in finally so the retriever's native resources are freed even when
                // setDataSource or frame extraction throws.
                mediaMetadataRetriever.release();
            }

        } catch (final Exception e) {
            Log2.debugWithError("VideoViewDemo", "Camera: Exception generating preview.", e);
            AppUtils.showSnackbar(videoView, getString(R.string.strErrGenPreviewVideo), -1);
        }
    }

    private void showThumbnail(ImageView imageView, BitmapDrawable drawable) {
        imageView.setBackground(drawable);
    }

    private void startPlayback() {

        ImageView thumbImageView = (ImageView) findViewById(R.id.thumbnai_view);
        // GONE removes the thumbnail from layout so the video surface is uncovered; the icon
        // switches to pause before it is known whether playback starts.
        thumbImageView.setVisibility(View.GONE);

        playPauseButton.setBackgroundResource(R.drawable.video_pause);

        try {

            String path = tempFile.getLocalPath();

            Log2.verbose("VideoViewDemo", "path: " + path);

            // A null or empty path only shows a snackbar and leaves the player untouched.
            if ((path != null) && (path.length() != 0)) {

                // Example: the first play stores the path in currentPath and loads it; a later
                // play with the same path, say after a pause, takes the else branch and resumes
                // from the current position.
                if (!path.equals(currentPath) || videoView == null) {

                    currentPath = path;

                    videoView.setVideoPath(resolveMediaPath(path));
                    videoView.start();
                    videoView.requestFocus();

                } else {
                    videoView.start();
                    videoView.requestFocus();
                }

            } else {
                AppUtils.showSnackbar(videoView, getString(R.string.strFilePathEmpty), 0);
            }

        } catch (final Exception e) {
            // Any failure, including one from downloading in resolveMediaPath, is logged and stops
            // playback instead of reaching the click or touch handler.
            Log2.error("VideoViewDemo", "error: " + e.getMessage(), e);
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }
    }

    /**
     * Network URLs are downloaded in full to a new temp file, and that file's absolute path is
     * returned for the player; any other path is returned unchanged. The copy blocks the calling
     * thread until the stream ends.
     */
    private String resolveMediaPath(String path) throws IOException {

        if (URLUtil.isNetworkUrl(path)) {

            URL url = new URL(path);

            URLConnection cn = com.pelvaro.sharefile.api.g_2.a(url);

            com.pelvaro.sharefile.api.g_2.a(cn);

            InputStream stream = com.pelvaro.sharefile.api.g_2.b(cn);

            if (stream == null) {
                throw new RuntimeException("stream is null");
            }
            File tempFile = File.createTempFile("mediaplayertmp", "dat");

            // The copy is removed only when the VM exits normally, so each download leaves a file
            // behind until then.
            tempFile.deleteOnExit();

            String tempPath = tempFile.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(tempFile);

            try {
                // Copies 128 bytes at a time until read returns 0 or -1.
                byte buf[] = new byte[128];
                do {
                    int numread = stream.read(buf);
                    if (numread <= 0)
                        break;
                    out.write(buf, 0, numread);
                }
                while (true);
            } finally {
                // The nested finally closes the input even if closing the output throws; a failure
                // while closing the input is only logged.
                try {
                    out.close();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        Log2.error("VideoViewDemo", "error: " + ex.getMessage(), ex);
                    }
                }
            }

            return tempPath;

        } else {
            return path;
        }
    }

    @Override
    protected void onExitActivity() {
        super.onExitActivity();
        // Re-enables the app lock that onCreateActivity turned off.
        ViewModels.getAppLevelViewModel().getAppLock().setEnabled(true);
    }
}
