/*
 * Checks, under Robolectric with native graphics, how ColourUtils converts document colours to
 * view colours and back, and what the BlendModes transfer modes do to pixels. Most tests fill a
 * tiny bitmap, draw over only part of it with one mode, then compare the drawn pixel with the
 * untouched one. One test also drives MaskedImageView through a mask move and a redraw.
 */
package com.valroro.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Xfermode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Document/view colour conversion and what each blend mode does to the pixels under it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class ColourBlendRulesTest {

	@Test
	public void documentColoursAreOpaqueRgbInViews() {
		// toInt adds full alpha and fromInt drops it, so the alpha of 0x80 is lost and a round
		// trip only holds for an opaque colour.
		assertEquals(0xFF123456, ColourUtils.toInt(0x123456));
		assertEquals(0xABCDEF, ColourUtils.fromInt(0x80ABCDEF));
		int swatch = 0xFF336699;
		assertEquals(swatch, ColourUtils.toInt(ColourUtils.fromInt(swatch)));
	}

	/** Fills a 2x1 bitmap with colour, then draws the left pixel opaque black with the mode. */
	private static Bitmap drawLeftHalf(int colour, Xfermode mode) {
		Bitmap target = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		// Both pixels get the colour, so the right pixel stays as a control that the mode leaves
		// alone.
		target.eraseColor(colour);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setXfermode(mode);
		new Canvas(target).drawRect(0, 0, 1, 1, paint);
		return target;
	}

	@Test
	public void maskKeepsContentOnlyUnderTheMask() {
		Bitmap content = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		content.eraseColor(Color.RED);
		Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		// Only the left mask pixel is set; the right one stays transparent in the new bitmap, so
		// the content there must be cleared.
		mask.setPixel(0, 0, Color.BLACK);
		Paint paint = new Paint();
		paint.setXfermode(BlendModes.MASK_MODE);
		new Canvas(content).drawBitmap(mask, 0, 0, paint);
		assertEquals(Color.RED, content.getPixel(0, 0));
		assertEquals(0, Color.alpha(content.getPixel(1, 0)));

		// the masked view redrawn after its mask moved (as a wipe does each frame) keeps only the new spot
		MaskedImageView view = new MaskedImageView(RuntimeEnvironment.getApplication());
		Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		view.setImageBitmap(picture);
		Bitmap spot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		spot.eraseColor(Color.BLACK);
		view.setMaskBitmap(spot);
		view.layout(0, 0, 2, 1);
		// The first draw shows the mask at the origin; after the offset, the second draw must not
		// keep the old spot.
		view.draw(new Canvas(Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)));
		view.setMaskOffset(1, 0);
		Bitmap shown = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(Color.RED, shown.getPixel(1, 0));
	}

	@Test
	public void blendCutsTheShapeOutOfTheMask() {
		Bitmap mask = drawLeftHalf(Color.WHITE, BlendModes.blend);
		assertEquals(0, Color.alpha(mask.getPixel(0, 0)));
		assertEquals(Color.WHITE, mask.getPixel(1, 0));
	}

	@Test
	public void filterModeDimsThroughBlack() {
		Bitmap slide = drawLeftHalf(Color.YELLOW, BlendModes.FILTER_MODE);
		assertEquals(Color.BLACK, slide.getPixel(0, 0));
		assertEquals(Color.YELLOW, slide.getPixel(1, 0));
	}

	@Test
	public void darkenKeepsTheDarkerChannel() {
		Bitmap target = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		target.eraseColor(0xFF80FF20);
		Paint paint = new Paint();
		paint.setColor(0xFFFF4040);
		paint.setXfermode(BlendModes.DARKEN_MODE);
		new Canvas(target).drawRect(0, 0, 1, 1, paint);
		// Darken takes the smaller value in each channel: red 0x80 against 0xFF gives 0x80, green
		// 0xFF against 0x40 gives 0x40, and blue 0x20 against 0x40 gives 0x20.
		assertEquals(0xFF804020, target.getPixel(0, 0));
	}
}
