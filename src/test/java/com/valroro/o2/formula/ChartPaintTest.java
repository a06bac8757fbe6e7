package com.valroro.o2.formula;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valroro.notes.AndroidCanvasRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A chart painted as ChartBitmapView.drawChart paints it: SeriesRenderer on an AndroidCanvasRenderer over a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class ChartPaintTest {

	@Test
	public void chartFrameCoversTheChartArea() {
		Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		AndroidCanvasRenderer renderer = new AndroidCanvasRenderer();
		renderer.setCanvas(new Canvas(bitmap));
		SeriesRenderer engine = new SeriesRenderer();
		engine.dpi = 72.0f;
		engine.bounds = new Geometry.Rect2(0.0f, 0.0f, 100.0f, 80.0f);
		try {
			engine.beginPaint(new ShapeRoot(null), renderer, 2.0f);
		} catch (RuntimeException e) {
			// drawChart logs and drops engine exceptions; the plot wall after the frame needs a plotRect nothing sets yet.
		}
		assertEquals(Color.WHITE, bitmap.getPixel(50, 40));
		assertEquals(Color.WHITE, bitmap.getPixel(99, 79));
	}
}
