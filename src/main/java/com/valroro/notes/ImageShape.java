package com.valroro.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valroro.datetime.Constants;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.text.BytesValue;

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
     * Decodes the picture bytes of the given format (a BlipKind) at the content rect's size, as
     * the text page view does: bitmaps through BitmapFactory, metafiles through the engine's drawing.
     */
    public void renderImage(byte[] data, Object format) {
        CopyableRect frame = getContentRect();
        image = data == null ? null : GraphicsUtils.decodeImage(new BytesValue().setData(data), (Constants.BlipKind) format,
                Math.round(frame.width()), Math.round(frame.height()));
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
