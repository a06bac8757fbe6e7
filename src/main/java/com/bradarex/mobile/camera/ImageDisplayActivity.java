/*
 * Shows a just-taken photo full screen and lets the user keep it or discard it. onCreateActivity
 * reads the temp file from the intent. bindViews decodes it once into the static cachedBitmap,
 * which stays shared across instances until CameraPreviewActivity clears it at the next shutter
 * press. Keep returns the file with capture_type 1 as RESULT_OK, and Cancel finishes without
 * setting a result.
 */
package com.bradarex.mobile.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.shared.camera.CameraUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.file.TempFile;

public class ImageDisplayActivity extends AbstractBaseActivity
{
    /**
     * Shared across instances, so a recreated activity reuses the decoded image instead of
     * decoding it again.
     */
    public static      Bitmap       cachedBitmap    = null;
    private ImageView               imageView       = null;
    private TempFile                tempFile        = null;
    private Rect                    displaySize     = null;

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.image_preview);

        // block suspending user state update and idling
        ViewModels.getInstance().getSessionManager().setIdleSuspendEnabled(false);

        Intent intent = getIntent();

        // Without an intent there is nothing to show, so the activity returns RESULT_CANCELED at
        // once.
        if (null == intent) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            tempFile = (TempFile) intent.getExtras().get("capture_temp_file");

            displaySize = CameraUtils.getDisplayRect(this);

            bindViews();
        }

    }

    /**
     * Rotates about the origin with filtering and returns a new bitmap; the input is left for the
     * caller to recycle.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Decodes a bitmap from the temp file, scaled down to the display size.
     * The caller caches the result, which must be invalidated to ensure a
     * freshly taken photo can be displayed.
     */
    private Bitmap decodeScaledBitmap() {
        int dW = displaySize.right;
        int dH = displaySize.bottom;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into outWidth and outHeight.
        bmOptions.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getLocalPath(), bmOptions);
        int pW = bmOptions.outWidth;
        int pH = bmOptions.outHeight;

        // Integer division gives the sample size: a 3264x2448 photo on a 1280x800 display gives 2
        // and 3, so 3 is used; a photo smaller than the display gives 0, which becomes 1 below.
        int scalefactorWidth = pW / dW;
        int scalefactorHeight = pH / dH;

        int scaleFactor = Math.max(scalefactorWidth, scalefactorHeight);

        Log2.debug("ImageDisplayActivity", "Photo: SCALING: Target WxH : " + dW + "x" + dH);
        Log2.debug("ImageDisplayActivity", "Photo: SCALING: Source WxH : " + pW + "x" + pH);
        Log2.debug("ImageDisplayActivity", "Photo: SCALING: FACTOR : " + scaleFactor);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = (0 == scaleFactor) ? 1 : scaleFactor;
        bmOptions.inPurgeable = true;

        bitmap = BitmapFactory.decodeFile(tempFile.getLocalPath(), bmOptions);
        // This matches the EXIF tag that CameraPreviewActivity.onSaved writes. Captures made at
        // ROTATION_90 are turned 90 degrees here, and the unrotated copy is recycled.
        if (CameraPreviewActivity.savedOrientation == Surface.ROTATION_90) {
            Bitmap rotated = ImageDisplayActivity.rotateBitmap(bitmap, 90);
            bitmap.recycle();
            return rotated;
        }
        return bitmap;

    }

    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.camera_jpeg_preview);

        if (null == cachedBitmap) {
            cachedBitmap = decodeScaledBitmap();
        }

        imageView.setImageBitmap(cachedBitmap);

        ((ImageButton) findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default cancel result, so
                // CameraPreviewActivity stays open for another capture.
                finish();
            }
        });

        ((ImageButton) findViewById(R.id.button_StoreJPEG)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return the photo to the caller
                Intent res = new Intent();
                res.putExtra("capture_temp_file", tempFile);
                res.putExtra("capture_type", 1);

                setResult(Activity.RESULT_OK, res);
                finish();
            }
        });
    }

    @Override
    protected void onDestroyActivity() {
        super.onDestroyActivity();

        // resume suspending user state update and idling
        ViewModels.getInstance().getSessionManager().setIdleSuspendEnabled(true);
    }
}
