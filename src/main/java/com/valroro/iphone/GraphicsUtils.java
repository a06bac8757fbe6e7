/*
 * Static helpers for drawing: unit conversions between points, inches, twips and pixels; point,
 * segment and angle geometry; decoding picture bytes into bitmaps; and cropping, colour
 * replacement, recolouring and contrast on those bitmaps. Reusable Paint, Path, BreakIterator,
 * Rect and FloatHolder objects sit in static fields gated by poolingEnabled, so every caller gets
 * the same instance back until reset() clears them and turns pooling off. The bitmap steps
 * (replaceColor callers, applyColorEffect, applyFillEffects, cropToBounds, applyGifTransparency)
 * may recycle the bitmap passed in, so callers keep only the returned one. The rest are device and
 * configuration queries plus small list and number helpers.
 */
package com.valroro.iphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.valroro.notes.AndroidCanvasRenderer;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.BlipFill;
import com.valroro.o2.formula.ColorSink;
import com.valroro.o2.formula.EmfParser;
import com.valroro.o2.formula.EmfRenderer;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.Geometry;
import com.valroro.o2.formula.Metafile;
import com.valroro.o2.formula.MetafileContainer;
import com.valroro.o2.formula.MetafileParser;
import com.valroro.o2.formula.MetafileRenderer;
import com.valroro.o2.formula.PictureShape2;
import com.valroro.o2.formula.ShapeFormat;
import com.valroro.o2.formula.TextEnums;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.Constants;
import com.valroro.text.BytesValue;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.ContextUtils;

import java.text.BreakIterator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class GraphicsUtils {
	public static double pointsToInches(double pts) {
		return pts / 72.0;
	}
	public static double normalizedAngle(double angle, float minRatio) {
		// Scales the cosine part by minRatio before taking atan2. For example, angle π/4 with
		// minRatio 0.5 gives atan2(0.707, 0.354) = atan(2) ≈ 1.107 rad, which is then brought into
		// [0, 2π).
		double result = Math.atan2(Math.sin(angle), minRatio * Math.cos(angle));
		result = GraphicsUtils.normalizeAngle(result);
		return result;
	}
	public static float pointsToInchesF(float pts) {
		return pts / 72.0f;
	}
	public static float maxFloat(float a, float b) {
		return (a > b) ? a : b;
	}
	public static float minFloat(float a, float b) {
		return (a < b) ? a : b;
	}
	public static float distance(OffsetPoint p0, OffsetPoint p1) {
		float result;
		
		// With no second point this is the distance of p0 from the origin.
		if (p1 != null) {
			float dx = p1.x - p0.x;
			float dy = p1.y - p0.y;
			result = (float) Math.sqrt(dx * dx + dy * dy);
		} else {
			float dx = p0.x;
			float dy = p0.y;
			result = (float) Math.sqrt(dx * dx + dy * dy);
		}
		return result;
	}
	public static float distanceToSegment(OffsetPoint p0, OffsetPoint p1, OffsetPoint p) {
		/*
			Distance from p0 to the segment from p1 to p;
			outside the segment the nearer end point is used
		*/
		float A = p0.x;
		float  B = p0.y;
		float  C = p1.x;
		float  D = p1.y;
		float  E = p.x;
		float  F = p.y;

		// cdsq is the squared length of p1→p. r is where p0 projects onto that line, 0 at p1 and 1
		// at p. s times the length is the perpendicular distance. Example: p1=(0,0), p=(10,0),
		// p0=(5,3) gives cdsq=100, r=0.5, s=0.3, d=3.
		float  cdsq = (E - C) * (E - C) + (F - D) * (F - D);
		float  r = ((A - C) * (E - C) + (B - D) * (F - D)) / cdsq;
		float  s = ((B - D) * (E - C) - (A - C) * (F - D)) / cdsq;
		float  d = Math.abs(s) * (float) Math.sqrt(cdsq);

		if ((r >= 0) && (r <= 1)) {
			return(d);
		}
		else {
			// The projection falls beyond an end, so the nearer of the two end points is used,
			// compared by squared distance before the single sqrt.
			float  dist1 = (A - C) * (A - C) + (B - D) * (B - D);
			float  dist2 = (A - E) * (A - E) + (B - F) * (B - F);
			if (dist1 < dist2) {
				return (float) Math.sqrt(dist1);
			}
			else {
				return (float) Math.sqrt(dist2);
			}
		}
	}
	public static int maxInt(int a, int b) {
		return (a > b) ? a : b;
	}
	public static int dpToPx(Context context, float dp) {
		// Density is read from the first context passed and cached for the life of the process.
		// Later calls ignore their context.
		if (density == null) {
			density = context.getResources().getDisplayMetrics().density;
		}
		// Truncates toward zero. For example, 10 dp at density 2.625 gives 26.25, which becomes 26
		// px.
		int px = (int) (dp * density);
		return px;
	}
	public static int solidFillColor(Fill fill) {
		// Default is white with alpha 0, i.e. fully transparent, for a null or non-solid fill.
		int solidColor = 0xFFFFFF;
		if (fill != null && 
				fill.getFillType() == TextEnums.FillKind._ft_solid) 
		{
			int color = fill.getColorInt();
			// Opacity 0..1 becomes alpha 0..255 with rounding. For example, 0.5 gives
			// Math.round(127.5) = 128.
			solidColor = Color.argb(Math.round((float) fill.getOpacity() * 255), Color.red(color), Color.green(color), Color.blue(color));
		}
		return solidColor;
	}
	public static int colorOf(ShapeFormat format) {
		int color = format.toEncodedColor();
		// Same alpha rule as solidFillColor, but with no null or fill-type check. A null format
		// throws.
		return Color.argb(Math.round((float) format.getOpacity() * 255), Color.red(color), Color.green(color), Color.blue(color));
	}
	/** The fill's solid colour (in the platform's order) with the fill's opacity as its alpha. */
	public static int colorOf(Fill fill) {
		int color = fill.getColorInt();
		return Color.argb(Math.round((float) fill.getOpacity() * 255), Color.red(color), Color.green(color), Color.blue(color));
	}
	/**
	 * Matches whole ARGB values exactly. It works on a mutable ARGB_8888 copy, so the source is
	 * left as it is and its recycling stays with the caller.
	 */
	private static Bitmap replaceColor(Bitmap source, int fromColor, int toColor) {
		// Create a copy so we can edit in place
		Bitmap newImg = source.copy(Bitmap.Config.ARGB_8888, true);
		
		// Get the current pixel values--stored as an array representing the image pixel-by-pixel
		int[] pixels = new int[newImg.getWidth() * newImg.getHeight()];
		newImg.getPixels(pixels, 0, newImg.getWidth(), 0, 0, newImg.getWidth(), newImg.getHeight());

		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == fromColor) {
				pixels[i] = toColor;
			}
		}

		// Write the pixels back
		newImg.setHasAlpha(true);
		newImg.setPixels(pixels, 0, newImg.getWidth(), 0, 0, newImg.getWidth(), newImg.getHeight());
		
		return newImg;
	}
	/**
	 * Built lazily and shared by every call. It is only read, through preConcat or a filter, and
	 * must not be changed in place.
	 */
	private static ColorMatrix greyscaleMatrix;
	public static Bitmap applyColorEffect(Bitmap source, BlipFill blipFill) {
		Bitmap newImg = source;
		if (blipFill != null) {
			if (greyscaleMatrix == null) {
				greyscaleMatrix = new ColorMatrix();
				greyscaleMatrix.setSaturation(0);
			}
			ColorMatrix colorMat = null;
			
			// Adjust image recoloring based on color filter type (if any)
			Constants.ColorEffect colorEffect = blipFill.getKind();
			switch (colorEffect) {
			case _rt_bw_25_pct:
			case _rt_bw_50_pct:
			case _rt_bw_75_pct:
				// After the greyscale pre-pass R=G=B=L, so each channel becomes 3·gain·L −
				// 255·threshold and clamps to 0 or 255. With gain 85 the switch is at L =
				// threshold; with gain 58 it is at L ≈ 187.6.
				float gain = 85f;
				float threshold = 128f;
				if (colorEffect == Constants.ColorEffect._rt_bw_25_pct) {
					threshold = 64f;
				}
				if (colorEffect == Constants.ColorEffect._rt_bw_50_pct) {
					threshold = 128f;
				}
				if (colorEffect == Constants.ColorEffect._rt_bw_75_pct) {
					gain = 58f;
					threshold = 128f;
				}
				colorMat = new ColorMatrix(new float[] {
						gain, gain, gain, 0, -255 * threshold, 
						gain, gain, gain, 0, -255 * threshold,
						gain, gain, gain, 0, -255 * threshold,
						0, 0, 0, 1, 0 });
				// preConcat makes the greyscale matrix run first, so the threshold rows see
				// luminance and not the raw colour.
				colorMat.preConcat(greyscaleMatrix);
				break;
				
			case _rt_duotone:
				int c1 = blipFill.getDuotoneFrom().getColorInt();
				int c2 = blipFill.getDuotoneTo().getColorInt();
				// On the greyscale value L, each channel runs linearly from c1 at black to c2 at
				// white. For example, red(c1)=0 and red(c2)=200 give red 200 at L=255 and about
				// 100 at L=128.
				colorMat = new ColorMatrix(new float[] {
					(Color.red(c2) - Color.red(c1)) / 255f, 0, 0, 0, Color.red(c1), // Red
					0, (Color.green(c2) - Color.green(c1)) / 255f, 0, 0, Color.green(c1), // Green
					0, 0, (Color.blue(c2) - Color.blue(c1)) / 255f, 0, Color.blue(c1), // Blue
					0, 0, 0, 1, 0
				});
				colorMat.preConcat(greyscaleMatrix);
				break;
				
			case _rt_greyscale:
				colorMat = greyscaleMatrix;
				break;

			default:
				break;
			}
			
			// Adjust image based on contrast/brightness filters
			if (blipFill.hasContrast()) {
				float contrastPct = (float) blipFill.getContrast();
				final float contrastSlope;
				if (contrastPct > 0f) {
					// Positive contrast steepens the slope, e.g. 0.5 gives 128/64.5 ≈ 1.98.
					// Negative contrast flattens it, e.g. −0.5 gives 64.5/128 ≈ 0.50.
					contrastSlope = 128f / (128f - contrastPct * 127f);
				} else {
					contrastSlope = (128f + contrastPct * 127f) / 128f;
				}
				// The intercept keeps the level 127 fixed when brightness is zero: 127·1.98 −
				// 127·1.98 + 127 = 127. Brightness then shifts the result, scaled by the average
				// of slope and 1.
				float contrastIntercept = -127f * contrastSlope + 127f + (float) (blipFill.getBrightness() * 255.0) * ((contrastSlope + 1f) / 2f);
				ColorMatrix contrastMatrix = new ColorMatrix(new float[] {
					contrastSlope, 0.0f, 0.0f, 0.0f, contrastIntercept,
					0.0f, contrastSlope, 0.0f, 0.0f, contrastIntercept,
					0.0f, 0.0f, contrastSlope, 0.0f, contrastIntercept,
					0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
				if (colorMat != null) {
					// The recolour matrix from the switch runs before the contrast step.
					contrastMatrix.preConcat(colorMat);
				}
				colorMat = contrastMatrix;
			}

			if (colorMat != null) {
				// Apply the color matrix to recolor the bitmap
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMat);
				// The result has the source's size and config. The source is recycled after
				// drawing, so the caller must not use it again when any effect applied.
				newImg = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
				Canvas canvas = new Canvas(newImg);
				Paint paint = GraphicsUtils.getBitmapPaint();
				paint.setColorFilter(filter);
				canvas.drawBitmap(source, 0, 0, paint);
				
				// Cleanup
				source.recycle();
			}
		}
		return newImg;
	}
	public static Bitmap applyFillEffects(Bitmap source, PictureShape2 pic) {
		Bitmap newImg = source;

		// Replace the fill's source color with its target color
		Fill fill = pic.getFill();
		if (fill != null) {
			ColorSink effect = fill.getEffect();
			if (effect != null) {
				int c1 = effect.getFromColor();
				int c2 = effect.getToColor();
				// The colour swap makes a new bitmap, so the caller's bitmap is recycled here.
				// applyColorEffect may then recycle this intermediate one too.
				newImg = replaceColor(source, c1, c2);
				
				// Release the old bitmap
				source.recycle();
			}
		}
		
		newImg = GraphicsUtils.applyColorEffect(newImg, pic.getBlipFill());
		
		return newImg;
	}
	/** The effects of a picture (see applyFillEffects); other objects keep the bitmap as it is. */
	public static Bitmap applyEffects(Bitmap source, EngineObject obj) {
		return obj instanceof PictureShape2 ? applyFillEffects(source, (PictureShape2) obj) : source;
	}
	/** Cuts the bitmap down to the picture's crop (see cropToBounds). */
	public static Bitmap applyCrop(Bitmap image, PictureShape2 pic) {
		return cropToBounds(image, pic);
	}
	/** A run holding no characters. */
	public static boolean isEmptyRun(com.valroro.o2.formula.TextRun2 run) {
		return run.getTextLength() == 0;
	}
	/** Cuts the bitmap down to a picture's crop or an image fill's source crop (Fill.readInsets). */
	public static Bitmap cropToBounds(Bitmap image, com.valroro.text.BaseValue obj) {
		Bitmap result = null;
		
		// Figure out bounds for crop
		ScreenSize baseSize = ScreenSize.fromBitmap(image.getWidth(), image.getHeight());
		// Bounds are in pixels of the image and may reach outside it when a crop value is
		// negative.
		CopyableRect bounds = GraphicsUtils.computeBounds(baseSize, obj);
		if (bounds.left >= 0 && bounds.right <= image.getWidth() &&
				bounds.top >= 0 && bounds.bottom <= image.getHeight()) 
		{
			// When the crop lies fully inside the image, a subset bitmap is taken directly.
			result = Bitmap.createBitmap(image, 
				(int) bounds.left, (int) bounds.top, 
				(int) bounds.width(), (int) bounds.height());
		} else {
			// Create a new image to hold the result and copy the part of the
			// source image that lies inside the bounds into it.
			result = Bitmap.createBitmap(
				(int) (bounds.width() + 0.5f), 
				(int) (bounds.height() + 0.5f), 
				image.getConfig());
			Canvas canvas = new Canvas(result);
			Rect copyFromBounds = new Rect(
				(int) (bounds.left + 0.5f), 
				(int) (bounds.top + 0.5f), 
				(int) (bounds.right + 0.5f), 
				(int) (bounds.bottom + 0.5f));
			
			// Draw the image with clipping bounds to the new bitmap
			if (copyFromBounds.intersect(0, 0, image.getWidth(), image.getHeight())) {
				CopyableRect src = new CopyableRect(0, 0, copyFromBounds.width(), copyFromBounds.height());
				// Shifts the destination by how much the intersection moved the source rectangle,
				// so the copied pixels land at their place inside the crop.
				src.offset(copyFromBounds.left - (int) (bounds.left + 0.5f), copyFromBounds.top - (int) (bounds.top + 0.5f));
				canvas.drawBitmap(image, 
					copyFromBounds, 
					src, 
					null);
			}
		}
		// The input is recycled only when a different bitmap came back, so a subset that returns
		// the same object is kept.
		if (image != null && image != result) {
			image.recycle();
		}
		return result;
	}
	private static Bitmap applyGifTransparency(Bitmap source, byte[] gifBytes) {
		Bitmap newImg = source;
		
		// Only GIF89a files can carry a transparent color index
		if (gifBytes[0] == 0x47 &&
				gifBytes[1] == 0x49 && 
				gifBytes[2] == 0x46 && 
				gifBytes[3] == 0x38 && 
				gifBytes[4] == 0x39) {
			// See if the image has a global color table
			int offset = 13;
			int colorTableIndex = -1;
			byte packedField = gifBytes[10];
			boolean hasGlobalColorTable = (packedField & 0x80) != 0;
			if (hasGlobalColorTable) {
				// The low three bits n give 2^(n+1) entries of 3 bytes. For example, n=7 gives 256
				// entries, 768 bytes, and the blocks begin at offset 781.
				int colorTableSize = (1 << ((packedField & 0x7) + 1));
				colorTableSize *= 3;
				offset += colorTableSize;
			}
		
			// Iterate over extension blocks
		    while (offset < gifBytes.length && (gifBytes[offset++] & 0xFF) == 0x21) {
		        int frameOffset = offset + 1;
		        int blockSize = 0;
		        int type = gifBytes[offset++] & 0xFF;
		        frameOffset = offset;
		        if (type != 0xFE) {
		            frameOffset = offset + 1;
		            blockSize = gifBytes[offset++] & 0xFF;
		        }
		
		        // For this block type, bit 0 of its first data byte flags a transparent index,
		        // which sits three bytes further on.
		        if (type == 0xf9) {
		            int transparentExists = (gifBytes[frameOffset] & 0x01);
		            if (transparentExists != 0) {
		                colorTableIndex = gifBytes[frameOffset + 3] & 0xFF;
		            }
		        }
		        offset = frameOffset + blockSize;
		        // Skips the data sub-blocks, each prefixed by its length, up to the zero-length
		        // terminator.
		        do {
		            blockSize = gifBytes[offset++] & 0xFF;
		            offset += blockSize;
		        } while (blockSize > 0);
		    }
			if (colorTableIndex >= 0) {
				// Found transparent index--get the color from the global color table
				int colorOffset = colorTableIndex * 3 + 13;
				int transparentColor = Color.rgb(
					gifBytes[colorOffset] & 0xFF,
					gifBytes[colorOffset + 1] & 0xFF,
					gifBytes[colorOffset + 2] & 0xFF);

				// Replace all of that color with alpha
				newImg = replaceColor(source, transparentColor, 0);
				source.recycle();
			}
		}
		
		return newImg;
	}
	public static Bitmap decodeImage(BytesValue imgValue, 
			Constants.BlipKind blipKind, 
			int reqWidth, 
			int reqHeight) 
	{
		Bitmap bitmap = null;
		
		// Decode the bytes into a bitmap
		int imgLen = imgValue.size();
		try {
			// An unknown kind is first sniffed as TIFF, and otherwise falls to the platform
			// decoder.
			if (blipKind == Constants.BlipKind._it_tiff ||
					(blipKind == Constants.BlipKind._it_unknown &&
					TiffDecoder.isTiff(imgValue.getData()))) 
			{
				// Decode a TIFF
				TiffDecoder decoder = new TiffDecoder();
				bitmap = decoder.decodeBitmap(imgValue.getData());
			} else if (blipKind == Constants.BlipKind._it_jpeg ||
					blipKind == Constants.BlipKind._it_png ||
					blipKind == Constants.BlipKind._it_gif ||
					blipKind == Constants.BlipKind._it_unknown) 
			{
				// Using Android mechanism for decoding bitmap
				bitmap = BitmapUtils.decodeBitmap(imgValue.getData(), reqWidth, reqHeight);
				
				// Apply the GIF's transparent color
				if (blipKind == Constants.BlipKind._it_gif && 
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					bitmap = applyGifTransparency(bitmap, imgValue.getData());
				}
			} else if (blipKind == Constants.BlipKind._it_emf) {
				// Draw the EMF records
				Log.v("Common", "Draw EMF image w=" + reqWidth +" h="+reqHeight);
				CellValue errorValue = new CellValue();
				Metafile mf = EmfParser.parse(imgValue.getData(), imgLen, errorValue);
				Geometry.Point2 targetSize = new Geometry.Point2(reqWidth, reqHeight);
				// A non-positive requested size leaves the bitmap null for EMF.
				if (targetSize.getX() > 0 && targetSize.getY() > 0) {
					bitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					AndroidCanvasRenderer renderer = new AndroidCanvasRenderer();
					renderer.setCanvas(canvas);
					// Render failures are logged and the partly drawn bitmap is still returned.
					try {
						EmfRenderer.render(mf, renderer, targetSize);
					} catch (Exception ex) {
						O2Log.e("Common", "Error drawing EMF image - ignoring");
						O2Log.caughtException(ex);
					}
				}
			} else if (blipKind == Constants.BlipKind._it_wmf) {
				// Draw the WMF records
				Log.v("Common", "Draw WMF image w=" + reqWidth +" h="+reqHeight);
				CellValue errorValue = new CellValue();
				MetafileContainer container = MetafileParser.parseBytes(imgValue.getData(), imgLen, errorValue);
				// Unlike the EMF branch, the size is not checked here. A non-positive size makes
				// Bitmap.createBitmap throw, which the outer catch logs, leaving null.
				bitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				AndroidCanvasRenderer renderer = new AndroidCanvasRenderer();
				renderer.setCanvas(canvas);
				try {
					MetafileRenderer.playMetafileRecords(container, renderer, new Geometry.Point2(reqWidth, reqHeight));
				} catch (Exception ex) {
					O2Log.e("Common", "Error drawing WMF image - ignoring");
					O2Log.caughtException(ex);
				}
			} else {
				O2Log.e("Common", "Error unsupported image type: " + blipKind);
			}
		} catch (Exception ex) {
			O2Log.e("Common", "Exception processing image data " + blipKind.name(), ex);
			O2Log.caughtException(ex);
		}
		
		return bitmap;
	}
	public static Paint getSolidPaint(int color) {
		// Pooled callers share one Paint. Only its colour is set here, so style or other settings
		// made by an earlier caller remain.
		Paint paint = poolingEnabled ? solidPaint : null;
		if (paint == null) {
			paint = new Paint();
			if (poolingEnabled) {
				solidPaint = paint;
			}
		}
		paint.setColor(color);
		return paint;
	}
	public static double twipsToInches(double tw) {
		// 1440 twips per inch, i.e. 20 per point.
		return tw / 1440.0;
	}
	public static Activity findActivity(Context context) {
		return ContextUtils.<Activity>findContext(context, Activity.class);
	}
	/**
	 * Shared renderer handed out by getHelper. reset() releases its cache and drops it.
	 */
	private static com.valroro.layout.TextRenderer helper = null;
	/**
	 * A renderer of its own, for callers that must not disturb the shared helper's paint.
	 */
	public static com.valroro.layout.TextRenderer newRenderer() {
		return new com.valroro.layout.TextRenderer();
	}

	/**
	 * Rounds a coordinate to the nearest whole pixel.
	 */
	public static float alignToPixel(float value) {
		return (float) Math.floor(value + 0.5f);
	}

	public static float addWidths(float a, float b) {
		return a + b;
	}

	public static boolean hasHardwareKeyboard(Context context) {
		return context.getResources().getConfiguration().keyboard != android.content.res.Configuration.KEYBOARD_NOKEYS;
	}

	/**
	 * A device whose smallest screen side is at least 600 dp.
	 */
	public static boolean isTablet() {
		return android.content.res.Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * A device with a small heap (64 MB or less per app); anti-aliasing is then left off.
	 */
	public static boolean isLowEndDevice() {
		return Runtime.getRuntime().maxMemory() <= 64L * 1024 * 1024;
	}

	public static com.valroro.layout.TextRenderer getHelper() {
		// With pooling off, each call builds a fresh renderer and replaces the stored one.
		if (!poolingEnabled || helper == null) {
			helper = new com.valroro.layout.TextRenderer();
		}
		return helper;
	}
	public static boolean alwaysTrue() {
		return true;
	}
	public static boolean isNotNull(Object obj) {
		return obj != null;
	}
	public static void enableSoftwareLayer(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	private static Paint bitmapPaint;
	public static Paint getBitmapPaint() {
		// The pooled bitmap paint is reset on each reuse, so filters such as applyColorEffect's
		// colour filter do not leak into the next caller.
		Paint paint = poolingEnabled ? bitmapPaint : null;
		if (paint == null) {
			paint = new Paint(384);
			if (poolingEnabled) {
				bitmapPaint = paint;
			}
		} else {
			paint.reset();
			paint.setFlags(384);
		}
		return paint;
	}
	public static double normalizeAngle(double angle) {
		double newAngle = angle;
		// Brings the angle into [0, 2π) one period at a time. For example, −π/2 becomes 3π/2.
		while (newAngle >= 2.0 * Math.PI) {
			newAngle -= 2.0 * Math.PI;
		}
		while (newAngle < 0) {
			newAngle += 2.0 * Math.PI;
		}
		return newAngle;
	}
	private static Paint antiAliasPaint;
	public static Paint getAntiAliasPaint(int color) {
		Paint paint = poolingEnabled ? antiAliasPaint : null;
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			if (poolingEnabled) {
				antiAliasPaint = paint;
			}
		}
		paint.setColor(color);
		return paint;
	}
	private static Paint strokePaint;
	/**
	 * Style and anti-aliasing are set only when the paint is created. Colour and width are set on
	 * every call.
	 */
	public static Paint getStrokePaint(int color, float width) {
		Paint paint = poolingEnabled ? strokePaint : null;
		if (paint == null) {
			paint = new Paint();
			if (poolingEnabled) {
				strokePaint = paint;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
		}
		paint.setColor(color);
		paint.setStrokeWidth(width);
		return paint;
	}
	public static OffsetPoint convertPoint(View from, View to, PointF point) {
		int[] fromLoc = new int[2];
		int[] toLoc = new int[2];
		from.getLocationOnScreen(fromLoc);
		to.getLocationOnScreen(toLoc);
		// Converts through screen coordinates: add the source view's screen position, subtract the
		// target's.
		float x = point.x + fromLoc[0] - toLoc[0];
		float y = point.y + fromLoc[1] - toLoc[1];
		return OffsetPoint.create(x, y);
	}
	public static BoundsRect toInchRect(ExtRectF p) {
		// 72 points per inch. For example, a 144-pt-wide rect becomes 2 in wide.
		return BoundsRect.create(
				GraphicsUtils.pointsToInchesF(p.left),
				GraphicsUtils.pointsToInchesF(p.top),
				GraphicsUtils.pointsToInchesF(p.width()),
				GraphicsUtils.pointsToInchesF(p.height()));
	}
	public static CopyableRect getScreenBounds(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		double height = displaymetrics.heightPixels;
		double width = displaymetrics.widthPixels;
		return CopyableRect.create(
			(float) 0,
			(float) 0,
			(float) width,
			(float) height);
	}
	static CopyableRect computeBounds(ScreenSize baseSize, com.valroro.text.BaseValue obj) {
		// Get the boundary for the picture (taking into account any crop)
		com.valroro.text.MutableDouble left = new com.valroro.text.MutableDouble(0.0);
		com.valroro.text.MutableDouble top = new com.valroro.text.MutableDouble(0.0);
		com.valroro.text.MutableDouble right = new com.valroro.text.MutableDouble(0.0);
		com.valroro.text.MutableDouble bottom = new com.valroro.text.MutableDouble(0.0);
		// Values are fractions of the base size. Any object that is not a Fill must be a
		// PictureShape2, or the cast throws.
		if (obj instanceof Fill)
			((Fill) obj).readInsets(left, top, right, bottom);
		else
			((PictureShape2) obj).readCrop(left, top, right, bottom);
		double spWidth = baseSize.width;
		double spHeight = baseSize.height;
		// Example: base 200×100 with left 0.1, top 0.2, right 0.1, bottom 0 gives x=20, y=20,
		// width 200·0.9−20=160, height 100−20=80.
		float x = (float) (left.getValue() * spWidth);
		float y = (float) (top.getValue() * spHeight);
		return CopyableRect.create(
			x,
			y,
			(float) (spWidth * (1.0 - right.getValue())) - x,
			(float) ((1.0 - bottom.getValue()) * spHeight) - y);
	}
	public static DocumentPoint toVector(DoublePoint p) {
		return DocumentPoint.create(
				inchesToPoints(p.x), 
				inchesToPoints(p.y));
	}
	public static DocumentPoint toDocumentPoint(Vector2 v) {
		return DocumentPoint.of(v.x, v.y);
	}

	public static PageRect toPageRect(BoundedRect bounds) {
		return new PageRect(bounds);
	}

	public static BoundedRect toPointRect(BoundsRect boundsRect) {
		return com.valroro.iphone.BoundedRect.create(
				inchesToPointsF(boundsRect.left),
				inchesToPointsF(boundsRect.top),
				inchesToPointsF(boundsRect.width()),
				inchesToPointsF(boundsRect.height()));
	}
	public static double inchesToPoints(double inches) {
		return inches * 72.0;
	}
	public static float inchesToPointsF(float inches) {
		return inches * 72.0f;
	}
	public static double inchesToTwips(double inches) {
		return 1440.0 * inches;
	}
	/**
	 * Shared scratch holders; reset() leaves them in place.
	 */
	public static com.valroro.text.BoolHolder boolHolder = new com.valroro.text.BoolHolder();
	public static com.valroro.text.ByteBuf byteBuf = new com.valroro.text.ByteBuf();
	public static com.valroro.text.MutableDouble doubleHolder = new com.valroro.text.MutableDouble();
	private static boolean poolingEnabled = true;
	private static BreakIterator lineBreaker;
	/**
	 * After this, pooling stays off and every getter builds new objects until
	 * setPoolingEnabled(true) is called.
	 */
	public static void reset() {
		if (helper != null) {
			helper.releaseCache();
			helper = null;
		}
		poolingEnabled = false;
		floatPool = null;
		bubblePositionCache = null;
		boundedRectCache = null;
		rectPool = null;
		bitmapPaint = null;
		helper = null;
		solidPaint = null;
		antiAliasPaint = null;
		strokePaint = null;
		scratchPath = null;
		lineBreaker = null;
	}
	public static Point closestPointOnSegment(int x1, int y1, int x2, int y2, int x3, int y3) {
		double xDelta = x2 - x1;
		double yDelta = y2 - y1;
	
		if ((xDelta == 0) && (yDelta == 0)) {
			// Segment of 0 length
			return new Point(x1, y1);
		}
	
		// u is the projection of (x3,y3) onto the segment, 0 at the start and 1 at the end. For
		// example, segment (0,0)–(10,0) with point (4,5) gives u=0.4 and the point (4,0). Values
		// outside 0..1 clamp to an end.
		double u = ((x3 - x1) * xDelta + (y3 - y1) * yDelta) / (xDelta * xDelta + yDelta * yDelta);
	
		Point closestPoint;
		if (u < 0) {
			closestPoint = new Point(x1, y1);
		}
		else if (u > 1) {
			closestPoint = new Point(x2, y2);
		}
		else {
			closestPoint = new Point((int)Math.round(x1 + u * xDelta), (int)Math.round(y1 + u * yDelta));
		}
	
		return closestPoint;
	}
	public static Point closestPoint(Point p, Point p0, Point p1) {
		// The argument order makes the segment run from p to p0, with p1 as the point projected
		// onto it.
		return closestPointOnSegment(p.x, p.y, p0.x, p0.y, p1.x, p1.y);
	}
	public static PointF zeroPointF() {
		return new PointF(0.0f, 0.0f);
	}
	public static RectF emptyRectF() {
		return new RectF(0.0f, 0.0f, 0.0f, 0.0f);
	}
	public static PointF offsetByViewPosition(PointF point, View view) {
		return new PointF(
				point.x + view.getLeft(), 
				point.y + view.getTop());
	}

	public static int fixNegativeInt(int i) {
		// Example: −1 becomes 2147483646. Non-negative values pass through.
		return (i < 0) ? i + Integer.MAX_VALUE : i;
	}
	public static <T> T peekLast(ArrayList<T> items) {
		int last = items.size() - 1;
		// Returns null for an empty list instead of throwing.
		T result = (last >= 0) ? items.get(last) : null;
		return result;
	}
	public static Object removeLast(ArrayList items) {
		int last = items.size() - 1;
		Object result = (last >= 0) ? items.remove(last) : null;
		return result;
	}
	public static void removeAll(ArrayList items, ArrayList toRemove) {
		int size = toRemove.size();
		for (int i = 0; i < size; i++) {
			// Removes only the first equal element per entry, so duplicates in items need a
			// matching duplicate in toRemove.
			items.remove(toRemove.get(i));
		}
	}
	public static boolean isOnMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	public static void moveTo(Path path, float sX, float sY) {
		path.moveTo(sX, sY);
	}
	public static void lineTo(Path path, float eX, float eY) {
		path.lineTo(eX, eY);
	}
	private static Path scratchPath;
	public static Path getScratchPath() {
		// Reused paths are rewound, so the caller always starts from an empty path.
		Path path = poolingEnabled ? scratchPath : null;
		if (path == null) {
			path = new Path();
			if (poolingEnabled) {
				scratchPath = path;
			}
		} else {
			path.rewind();
		}
		return path;
	}
	public static boolean isNull(Object o) {
		return o == null;
	}
	public static boolean isValid(DocumentPoint p) {
			// −1 in either coordinate marks a point as unset.
			return p.x != -1 && p.y != -1;
	}
	public static boolean isEmptyList(ArrayList a) {
		return a.size() == 0;
	}
	public static BreakIterator getLineBreaker() {
		BreakIterator breaker = poolingEnabled ? lineBreaker : null;
		if (breaker == null) {
			breaker = BreakIterator.getLineInstance();
			if (poolingEnabled) {
				lineBreaker = breaker;
			}
		}
		return breaker;
	}
	public static void getLocationInWindow(View v, int[] loc) {
		// Adds each view's offset within its parent and subtracts each ancestor's scroll. It stops
		// at the first parent that is not a View; the view's own scroll is not subtracted.
		loc[1] = loc[0] = 0;
			
		loc[0] += v.getLeft();
		loc[1] += v.getTop();
		
		for (ViewParent parent = v.getParent(); parent instanceof View; parent = v.getParent()) {
			v = (View) parent;
			loc[0] -= v.getScrollX();
			loc[1] -= v.getScrollY();
			loc[0] += v.getLeft();
			loc[1] += v.getTop();
		}
	}
	public static <T> void reverseList(ArrayList<T> a) {
		int aLen = a.size();
		int n = aLen / 2;
		// Swaps pairs from both ends. For an odd size, e.g. 5, two pairs swap and the middle item
		// stays.
		for (int i = 0; i < n; ++i) {
			T tmp = a.get(i);
			a.set(i, a.get(aLen - 1 - i));
			a.set(aLen - 1 - i, tmp);
		}
	}
	public static ArrayDeque<FloatHolder> floatPool;
	public static ArrayDeque<Rect> rectPool = null;
	private static Paint solidPaint;
	public static void recycleFloatHolder(FloatHolder floatHolder) {
		// Holders are kept only once obtainFloatHolder has created the pool. A holder must not be
		// recycled twice or while still in use, or it would be handed out to two callers.
		if (poolingEnabled && floatPool != null && floatHolder != null) {
			floatPool.push(floatHolder);
		}
	}
	public static FloatHolder obtainFloatHolder(float f) {
		FloatHolder holder;
		if (poolingEnabled) {
			if (floatPool == null) {
				floatPool = new ArrayDeque<FloatHolder>();
			}
			// The pool is last-in first-out. A pooled holder gets its value overwritten before it
			// is returned.
			if (floatPool.isEmpty()) {
				holder = new FloatHolder(f);
			} else {
				holder = floatPool.pop();
				holder.setValue(f);
			}
		} else {
			holder = new FloatHolder(f);
		}
		return holder;
	}
	public static boolean isLayoutRtl(Context context) {
		boolean isRtl = false;
		// Before API 17 the layout direction cannot be read, so the result is always false there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		}
		return isRtl;
	}
	public static boolean isInputRightToLeft(Context context) {
		boolean rtl = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null) {
				// Falls back to the last-used subtype when none is current. The subtype's locale
				// string, e.g. "ar", decides the direction.
				InputMethodSubtype inputMethodSubtype = inputMgr.getCurrentInputMethodSubtype() != null ? 
						inputMgr.getCurrentInputMethodSubtype() : inputMgr.getLastInputMethodSubtype();
				Locale locale = null;
				if (inputMethodSubtype != null) {
					locale = new Locale(inputMethodSubtype.getLocale());
				}
				if (locale != null) {
					rtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
				}
			}
		}
		return rtl;
	}
	public static CopyableRect toRectF(ExtRectF p) {
		// Truncates each value toward zero before building the rect.
		return CopyableRect.create((int) p.left, (int) p.top, (int) p.width(), (int) p.height());
	}
	public static Rect obtainRect(int left, int top, int right, int bottom) {
		Rect rect;
		if (poolingEnabled) {
			if (rectPool == null) {
				rectPool = new ArrayDeque<Rect>();
			}
			if (rectPool.isEmpty()) {
				rect = new Rect(left, top, right, bottom);
			} else {
				// A pooled Rect has all four sides overwritten, so no old values survive.
				rect = rectPool.pop();
				rect.left = left;
				rect.top = top;
				rect.right = right;
				rect.bottom = bottom;
			}
		} else {
			rect = new Rect(left, top, right, bottom);
		}
		return rect;
	}
	public static Rect copyRect(Rect r) {
		return obtainRect(r.left, r.top, r.right, r.bottom);
	}
	public static void recycleRect(Rect rect) {
		if (poolingEnabled && rectPool != null && rect != null) {
			rectPool.push(rect);
		}
	}
	public static void setPoolingEnabled(boolean poolingEnabled) {
		GraphicsUtils.poolingEnabled = poolingEnabled;
	}
	public static int minInt(int a, int b) {
		return (a < b) ? a : b;
	}
	public static HashMap<Integer, BubblePosition> bubblePositionCache = null;
	public static HashMap<Integer, BoundedRect> boundedRectCache = null;
	private static boolean needImagePickerCheck = true; 
	private static boolean hasImagePicker = false;
	public static boolean hasImagePicker(Context context) {
		// Queried once per process and cached; a picker installed later is not noticed.
		if (needImagePickerCheck) {
			Intent intent = new Intent(Intent.ACTION_PICK, 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			final PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list =
			        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				hasImagePicker = true;
			}
			needImagePickerCheck = false; // no longer need to check
		}
		
		return hasImagePicker;
	}
	/**
	 * Caches results for 1..24 only; larger numbers are rebuilt on each call.
	 */
	private static String[] romanCache = new String[25];
	private static final String[] romanOnes = new String[] {"", "i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix"};
    private static final String[] romanTens = new String[] {"", "x", "xx", "xxx", "xl", "l", "lx", "lxx", "lxxx", "xc"};
    private static final String[] romanHundreds = new String[] {"", "c", "cc", "ccc", "cd", "d", "dc", "dcc", "dccc", "cm"};
    
	/**
	 *  Convert an integer to Roman Numeral form
	 */
	public static String toRoman(int n) {
        StringBuilder buf = new StringBuilder();

        String returnVal;
        if (n <= 0) {
        	// Zero and negatives give "0" with no parentheses.
        	returnVal = "0";
        } else if (n < romanCache.length && romanCache[n] != null) {
        	returnVal = romanCache[n];
        } else {
	        buf.append('(');
	        // One 'm' per thousand, then table lookups per digit. For example, 1994 gives
	        // "(mcmxciv)": m, cm for 9 hundreds, xc for 9 tens, iv for 4.
	        for (int x = n; x >= 1000; x -= 1000)
	            buf.append('m');
	        buf.append(romanHundreds[(n / 100) % 10]).append(romanTens[(n / 10) % 10]).append(romanOnes[n % 10]).append(')');
	        returnVal = buf.toString();
	        if (n < romanCache.length) {
	        	romanCache[n] = returnVal;
	        }
        }

        return returnVal;
    }

	/**
	 * Lazily filled by dpToPx and never refreshed, even by reset().
	 */
	private static Float density = null;
}
