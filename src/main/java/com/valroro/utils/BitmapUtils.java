package com.valroro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.valroro.datetime.Constants;
import com.valroro.text.ByteBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: reusable work bitmaps, null-safe recycling, sampled decoding and view snapshots.
 * Work bitmaps are ARGB_8888, since most of them are used as masks.
 */
public final class BitmapUtils {

	/** Pixel memory above which decoded images are sampled down: 4 MiB, 1024 x 1024 ARGB. */
	private static final int MAX_BITMAP_BYTES = 4 * 1024 * 1024;

	/** Paint flags (e.g. Paint.FILTER_BITMAP_FLAG) forced on drawView and scaleBitmap. */
	private static int renderFlags = 0;

	/** Recycles the bitmap unless it is null or already recycled. */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Same as {@link #recycle(Bitmap)}. */
	public static void recycleBitmap(Bitmap bitmap) {
		recycle(bitmap);
	}

	/**
	 * Returns bitmap itself when it is a live, mutable bitmap of exactly width x height, else a new
	 * ARGB_8888 bitmap of that size. A reused bitmap keeps its pixels.
	 */
	public static Bitmap ensureSize(Bitmap bitmap, int width, int height) {
		if (bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()
			&& bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Same as {@link #ensureSize(Bitmap, int, int)}. */
	public static Bitmap createBitmap(Bitmap bitmap, int width, int height) {
		return ensureSize(bitmap, width, height);
	}

	/** Same as {@link #ensureSize(Bitmap, int, int)}. */
	public static Bitmap obtainBitmap(Bitmap bitmap, int width, int height) {
		return ensureSize(bitmap, width, height);
	}

	/** Same as {@link #ensureSize(Bitmap, int, int)}. */
	public static Bitmap prepareBitmap(Bitmap bitmap, int width, int height) {
		return ensureSize(bitmap, width, height);
	}

	/** Same as {@link #ensureSize(Bitmap, int, int)}. */
	public static Bitmap reuseOrCreate(Bitmap bitmap, int width, int height) {
		return ensureSize(bitmap, width, height);
	}

	/**
	 * Sets the paint flags (Paint.FILTER_BITMAP_FLAG = 2, ...) that {@link #drawView} and
	 * {@link #scaleBitmap} draw with.
	 */
	public static void setRenderMode(int flags) {
		renderFlags = flags;
	}

	/**
	 * Asks for a garbage collection when the heap has no room left for the given number of
	 * screen-sized ARGB bitmaps, so that bitmaps dropped earlier are freed first.
	 */
	public static void prepareMemory(int screenBitmaps) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		long needed = (long) screenBitmaps * metrics.widthPixels * metrics.heightPixels * 4;
		Runtime runtime = Runtime.getRuntime();
		long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
		if (available < needed) {
			System.gc();
		}
	}

	/** Draws the view into bitmap (a new one of the view's size if null) and returns it. */
	public static Bitmap drawView(View view, Bitmap bitmap) {
		bitmap = ensureSize(bitmap, view.getWidth(), view.getHeight());
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, renderFlags));
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns the bitmap scaled to width x height, or the bitmap itself when it has that size
	 * already or the size is empty.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0
			|| (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height,
			(renderFlags & android.graphics.Paint.FILTER_BITMAP_FLAG) != 0);
	}

	/** Smallest power of two that brings width x height ARGB pixels under maxBytes. */
	private static int sampleSizeFor(int width, int height, int maxBytes) {
		int sampleSize = 1;
		while ((long) (width / sampleSize) * (height / sampleSize) * 4 > maxBytes) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Options for decoding encoded image data of the given length: data over 4 MiB is decoded at
	 * half size per step, e.g. 9 MiB at a quarter of each side.
	 */
	public static BitmapFactory.Options getDecodeOptions(int dataLength) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sampleSize = 1;
		while ((long) dataLength > (long) MAX_BITMAP_BYTES * sampleSize) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		return options;
	}

	/** Decodes the image data with the options; null if it is not an image. */
	public static Bitmap decode(byte[] data, BitmapFactory.Options options) {
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes image data sampled down by the largest power of two that keeps it at least
	 * reqWidth x reqHeight (full size when either is not positive), mutable, so a full-size crop
	 * (GraphicsUtils.cropToBounds) copies it before recycling it; null if it is not an image.
	 */
	public static Bitmap decodeBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inMutable = true;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** Decodes a fill texture and scales it to one tile of tileWidth x tileHeight. */
	public static Bitmap createPatternBitmap(byte[] data, int tileWidth, int tileHeight) {
		Bitmap texture = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (texture == null || tileWidth <= 0 || tileHeight <= 0
			|| (texture.getWidth() == tileWidth && texture.getHeight() == tileHeight)) {
			return texture;
		}
		Bitmap tile = Bitmap.createScaledBitmap(texture, tileWidth, tileHeight, true);
		if (tile != texture) {
			texture.recycle();
		}
		return tile;
	}

	/**
	 * Reads the image at uri. An image whose pixels would take more than maxBytes is sampled down
	 * and encoded again (PNG if the source was PNG or GIF, else JPEG); otherwise the bytes are
	 * returned as they are.
	 */
	public static ByteBuilder decode(Context context, Uri uri, int maxBytes)
		throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] data = bytes.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = sampleSizeFor(options.outWidth, options.outHeight, maxBytes);
		if (sampleSize > 1) {
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				boolean lossless = "image/png".equals(options.outMimeType)
					|| "image/gif".equals(options.outMimeType);
				bytes.reset();
				bitmap.compress(lossless ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					90, bytes);
				bitmap.recycle();
				data = bytes.toByteArray();
			}
		}
		ByteBuilder builder = new ByteBuilder();
		builder.appendAll(data, data.length);
		return builder;
	}

	/** The blip kind for an image MIME type (BitmapFactory.Options.outMimeType). */
	public static Constants.BlipKind getBlipKind(String mimeType) {
		if (mimeType == null) {
			return Constants.BlipKind._it_unknown;
		}
		switch (mimeType) {
			case "image/png":
				return Constants.BlipKind._it_png;
			case "image/jpeg":
			case "image/jpg":
				return Constants.BlipKind._it_jpeg;
			case "image/gif":
				return Constants.BlipKind._it_gif;
			case "image/tiff":
				return Constants.BlipKind._it_tiff;
			case "image/bmp":
			case "image/x-ms-bmp":
				return Constants.BlipKind._it_dib;
			case "image/emf":
			case "image/x-emf":
				return Constants.BlipKind._it_emf;
			case "image/wmf":
			case "image/x-wmf":
				return Constants.BlipKind._it_wmf;
			default:
				return Constants.BlipKind._it_unknown;
		}
	}

	/** Same as {@link #getBlipKind(String)}. */
	public static Constants.BlipKind toImageType(String mimeType) {
		return getBlipKind(mimeType);
	}

	private BitmapUtils() {
	}
}
