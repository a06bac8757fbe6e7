/*
 * Draws a chart shape with a per-view chart engine, either straight onto the view's canvas or
 * through an optional bitmap cache. With the cache on, the first draw renders the chart into a
 * bitmap the size of the content rectangle. Later draws copy that bitmap until clearCachedBitmap
 * drops it. If the bitmap cannot be allocated, the chart is drawn directly.
 */
package com.valroro.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.Geometry;
import com.valroro.o2.formula.SeriesRenderer;
import com.valroro.o2.formula.ShapeRoot;

public class ChartBitmapView extends TextShapeView {
    /**
     * Kept until clearCachedBitmap sets it to null; onDraw scales it into whatever the current
     * frame is.
     */
    public Bitmap cachedBitmap = null;
    private boolean useImageCache = false;
    private SeriesRenderer chartEngine;

    public void clearCachedBitmap() {
        this.cachedBitmap = null;
    }

    @Override
    public boolean isSpecialStyle() {
        return false;
    }

    public ChartBitmapView(Context context) {
        super(context);
        this.frameType = ShapeFrameView.FrameType._ft_dotted;
        this.chartEngine = new SeriesRenderer();
        setWillNotDraw(false);
    }

    public void setUseImageCache(boolean useImageCache) {
        this.useImageCache = useImageCache;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ShapeRoot shape = (ShapeRoot) getModel();
        CopyableRect frame = getContentRect();
        if (this.useImageCache) {
            if (this.cachedBitmap == null) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    // The chart is laid out at the frame's own coordinates, so shifting by the
                    // frame origin puts its top-left corner at the bitmap's (0,0).
                    bitmapCanvas.translate(-frame.left, -frame.top);
                    drawChart(shape, bitmapCanvas, frame);
                    this.cachedBitmap = bitmap;
                } catch (OutOfMemoryError e) {
                    O2Log.e("ChartFrameView", "Exception creating Bitmap", e);
                    O2Log.caughtException(e);
                }
            }
            // Still null after an allocation failure, in which case this draw falls back to
            // painting the chart directly.
            if (this.cachedBitmap == null) {
                drawChart(shape, canvas, frame);
            } else {
                Paint paint = GraphicsUtils.getBitmapPaint();
                canvas.save(2);
                canvas.clipRect(frame);
                canvas.drawBitmap(this.cachedBitmap, null, frame, paint);
                canvas.restore();
            }
        } else {
            drawChart(shape, canvas, frame);
        }
        // Runs after the chart, so anything the parent class draws lands on top of it.
        super.onDraw(canvas);
    }

    private void drawChart(ShapeRoot chart, Canvas canvas, CopyableRect frame) {
        Geometry.Rect2 rect = new Geometry.Rect2(frame.left, frame.top, frame.width(), frame.height());
        AndroidCanvasRenderer helper = new AndroidCanvasRenderer();
        helper.setCanvas(canvas);
        float scale = getPixelsPerTextUnit_();
        // The engine is shared by every draw of this view, so dpi and bounds are reset from the
        // current frame each time.
        this.chartEngine.dpi = 72.0f;
        this.chartEngine.bounds = rect;
        // Engine exceptions are logged and swallowed, so a failing chart leaves the area as far as
        // it was drawn and onDraw still completes.
        try {
            Log.d("ChartFrameView", "drawChart rect=" + frame + " scale=" + scale);
            this.chartEngine.beginPaint(chart, helper, scale);
        } catch (Exception e) {
            O2Log.e("UIChartHelper", "Engine exception in UIChartHelper drawOther", e);
            O2Log.caughtException(e);
        }
    }
}
