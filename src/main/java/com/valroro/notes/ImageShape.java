package com.valroro.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.GraphicsUtils;

/**
 * Frame view of a picture shape: the picture is decoded once by renderImage and drawn over the
 * content rect, under the frame's own drawing.
 */
public class ImageShape extends TextShapeView {
    private Bitmap image;

    public ImageShape(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * Decodes the picture bytes; BitmapFactory finds the format from the data, so format is only
     * kept for formats it can't read (the picture then stays empty).
     */
    public void renderImage(byte[] data, Object format) {
        image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        invalidate();
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            CopyableRect frame = getContentRect();
            canvas.drawBitmap(image, null, frame, GraphicsUtils.getBitmapPaint());
        }
        super.onDraw(canvas);
    }
}
