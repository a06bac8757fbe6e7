/*
 * Declares drawing value types and a Graphics surface whose methods do no work. Every Graphics and
 * Path2 void method is empty, and factories and queries return null, false or zero; the exceptions
 * are clear, which returns this, and measureText, which returns a fresh zero point. Rect2, Size
 * and Point2 are plain float holders. Code using Graphics must cope with null colors, paths,
 * transforms, bitmaps and metrics.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class Geometry
{
	/**
	 * Has no fields or methods of its own, and Graphics.createColor returns null rather than an
	 * instance.
	 */
	public static class Color2 extends BaseValue
	{
	}

	/**
	 * Empty, like Color2. createGradient returns null, and fillGradient and setGradient ignore it.
	 */
	public static class Gradient extends BaseValue
	{
	}

	/**
	 * Empty. createBitmap returns null and ignores its pixel data, offset and length.
	 */
	public static class Bitmap2 extends BaseValue
	{
	}

	public static class Metrics extends BaseValue
	{
		/**
		 * Both metrics are 0, so a line height computed as ascent plus descent comes out 0.
		 */
		public float getAscent()
		{
			return 0.0f;
		}
		public float getDescent()
		{
			return 0.0f;
		}
	}

	public static class Transform extends BaseValue
	{
		public boolean isIdentity()
		{
			// Returns false for every instance.
			return false;
		}
		public Transform invert()
		{
			// Returns null, so a caller that inverts must handle a missing result.
			return null;
		}
	}

	public static class Path2 extends BaseValue
	{
		/**
		 * Every path-building call is empty and keeps no segments.
		 */
		public void moveTo(float x, float y)
		{
		}
		public void quadTo(float x1, float y1, float x2, float y2)
		{
		}
		public void arcTo(float x1, float y1, float x2, float y2, float radius)
		{
		}
		public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3)
		{
		}
		public void addRect(Rect2 rect, boolean clockwise)
		{
		}
		public void close()
		{
		}
		public void lineTo(float x, float y)
		{
		}
		public void addOval(Rect2 rect, boolean clockwise)
		{
		}
		public void addArc(float x, float y, float radius, float startAngle, float sweepAngle)
		{
		}
		public boolean isEmpty()
		{
			// Returns false even for a path with no segments added.
			return false;
		}
	}

	/**
	 * Defaults to all zeros. The constructor does not check that left <= right or top <= bottom.
	 * Its users (the chart and metafile renderers, PathBuilder, the canvas renderer) keep the width
	 * in right and the height in bottom, so getWidth and getHeight return those.
	 */
	public static class Rect2 extends BaseValue
	{
		protected float left = 0.0f;
		protected float top = 0.0f;
		protected float right = 0.0f;
		protected float bottom = 0.0f;
		
		public Rect2()
		{
		}
		/**
		 * Values are stored as passed. Rect2(10, 20, 30, 40) gives getX 10, getY 20, getWidth 30
		 * and getHeight 40.
		 */
		public Rect2(float left, float top, float right, float bottom)
		{
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
		public float getLeft()
		{
			return left;
		}
		public float getTop()
		{
			return top;
		}
		public float getRight()
		{
			return right;
		}
		public float getBottom()
		{
			return bottom;
		}
		/**
		 * getX and left() return the same field as getLeft, and getY and top() mirror getTop.
		 */
		public float getX()
		{
			return left;
		}
		public float getY()
		{
			return top;
		}
		public float left()
		{
			return left;
		}
		public float top()
		{
			return top;
		}
		public float getWidth()
		{
			return right;
		}
		public float getHeight()
		{
			return bottom;
		}
		/**
		 * width() and height() are aliases of getWidth and getHeight.
		 */
		public float width()
		{
			return right;
		}
		public float height()
		{
			return bottom;
		}
	}

	/**
	 * Mutable width and height with no checks; negative or NaN values are kept as given.
	 */
	public static class Size extends BaseValue
	{
		protected float width = 0.0f;
		protected float height = 0.0f;

		public Size()
		{
		}
		public Size(float width, float height)
		{
			this.width = width;
			this.height = height;
		}
		public float getWidth()
		{
			return width;
		}
		public void setWidth(float t)
		{
			width = t;
		}
		public float getHeight()
		{
			return height;
		}
		public void setHeight(float t)
		{
			height = t;
		}
	}
	
	public static class Point2 extends BaseValue
	{
		protected float x;
		protected float y;
		
		public Point2()
		{
			x = 0.0f;
			y = 0.0f;
		}
		public Point2(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
		public float getX()
		{
			return x;
		}
		public void setX(float t)
		{
			x = t;
		}
		public float getY()
		{
			return y;
		}
		public void setY(float t)
		{
			y = t;
		}
	}

	/**
	 * Holds no state. Setters, save and restore, and clipping and drawing calls return without
	 * effect, so getTransform still returns null after setTransform.
	 */
	public static class Graphics extends BaseValue
	{
		/**
		 * All three createColor overloads return null whatever channel values are passed.
		 */
		public Color2 createColor(byte red, byte green, byte blue, byte alpha)
		{
			return null;
		}
		public Color2 createColor(float red, float green, float blue, float alpha)
		{
			return null;
		}
		public Color2 createColor(int argb)
		{
			return null;
		}
		/**
		 * Returns null, not a Metrics with zero values, for any font name, size and style.
		 */
		public Metrics getFontMetrics(MutableString fontName, float size, int style)
		{
			return null;
		}
		public Gradient createGradient(ArrayValue colors, float[] locations)
		{
			return null;
		}
		public Bitmap2 createBitmap(int width, int height, int bitsPerComponent, int bitsPerPixel, int bytesPerRow, int format, byte[] data, int offset, int length)
		{
			// The byte array is neither read nor checked against offset and length.
			return null;
		}
		public Transform createTransform(float m11, float m12, float m21, float m22, float dx, float dy)
		{
			return null;
		}
		public Path2 createPath()
		{
			// Returns null, so no Path2 is ever obtained from this surface.
			return null;
		}

		public void setColor(Color2 color)
		{
		}
		public void setStrokeColor(Color2 color)
		{
		}
		public void setFillColor(Color2 color)
		{
		}
		public void setRgba(byte red, byte green, byte blue, byte alpha)
		{
		}
		public void setStrokeRgba(byte red, byte green, byte blue, byte alpha)
		{
		}
		public void setStrokeRgba(int argb)
		{
		}
		public void setLineWidth(float width)
		{
		}
		public void setLineCap(int cap)
		{
		}
		public void setDashPattern(float phase, float[] dashes, int count)
		{
		}

		public void setLineCap(LineStyles.LineCap cap)
		{
		}
		public void setLineJoin(LineStyles.LineJoin join)
		{
		}

		public void setAlpha(int alpha)
		{
		}
		public void setOpacity(float alpha)
		{
		}
		public void fillGradient(Gradient gradient, Size start, Size end)
		{
		}

		public Transform getTransform()
		{
			return null;
		}
		public void setTransform(Transform transform)
		{
		}
		public Transform scale(float xNumerator, float yDenominator)
		{
			// scale and translate return null instead of an adjusted transform.
			return null;
		}
		public Transform translate(float x, float y)
		{
			return null;
		}
		/** Rotates the current transform by angle radians. */
		public void rotate(float angle)
		{
		}
		/** Fills the following shapes with the bitmap tiled, as an EMF pattern brush does. */
		public void setFillPattern(Bitmap2 pattern)
		{
		}

		/** The return type stays BaseValue: BaseValue.clear() fixes it for every subclass. */
		public BaseValue clear()
		{
			// Hands back this same object, so calls can be chained on the result.
			return this;
		}

		public void drawBitmap(Bitmap2 bitmap)
		{
		}

		/**
		 * Always returns a new zero Point2 (x = width, y = height), never null.
		 */
		public Point2 measureText(MutableString text, Metrics metrics)
		{
			return new Point2(0.0f, 0.0f);
		}
		public Point2 measureText(MutableString text, Metrics metrics, Point2 bounds, int flags)
		{
			// Like the two-argument form, this ignores bounds and flags and returns a new zero
			// point, so the caller may keep or change it.
			return new Point2(0.0f, 0.0f);
		}

		public void moveTo(float x, float y)
		{
		}
		public void lineTo(float x, float y)
		{
		}
		public void drawLine(Point2 start, Point2 end)
		{
		}
		/** Strokes a line from start to end (x in width, y in height). */
		public void resize(Size start, Size end)
		{
		}
		public void fillPath(Path2 path)
		{
		}
		public void fillRect(Rect2 rect)
		{
		}
		public void strokePath(Path2 path)
		{
		}
		public void drawPath(Path2 path)
		{
		}
		public void drawPath(Path2 path, LineStyles.PatternDrawMode paintMode)
		{
		}
		/**
		 * save and restore keep no stack, so unbalanced calls have no effect.
		 */
		public void save()
		{
		}
		public void restore ()
		{
		}
		public void drawText(MutableString text, Point2 point, Metrics metrics)
		{
		}
		public void drawImageInRect(MutableString image, Rect2 imageRect, Metrics textRect)
		{
		}
		public void drawImageInRect(MutableString image, Rect2 imageRect, Metrics textRect, int fitMode, int options)
		{
		}

		public void clipRect(Rect2 filmGate)
		{
		}
		public void clipPath(Path2 path)
		{
		}
		/** Draws text with its top-left corner at point (x in width, y in height). */
		public void drawImage(MutableString text, Size point, Metrics metrics)
		{
		}
		
		public void drawBitmapInRect(Rect2 destRect, Bitmap2 map)
		{
		}
		
		public void drawTextInRect(Rect2 textRect, LineStyles.PatternDrawMode paintMode)
		{
		}

		/** The path being built by moveTo and lineTo; none is kept here. */
		public Path2 getPath()
		{
			return null;
		}
		public void endPath()
		{
		}
		public void concatTransform(Transform transform)
		{
		}
		public void clipToPath(Path2 path)
		{
		}
		/**
		 * The int-argument color setters are empty, like the Color2 ones.
		 */
		public void setColor(int argb)
		{
		}
		public void setFillColor(int argb)
		{
		}
		public void setFillArgb(int argb)
		{
		}
		public void setStrokeColor(int argb)
		{
		}
		public void setStrokeArgb(int argb)
		{
		}
		public void resetFill()
		{
		}
		public void applyStyle(int style)
		{
		}
		public void setGradient(Gradient gradient, Size start, Size end)
		{
		}
		public void drawText(MutableString text, Size point, Metrics metrics)
		{
		}
		
	}
}
