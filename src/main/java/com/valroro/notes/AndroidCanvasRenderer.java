/*
 * Implements the O2 Graphics drawing interface on an Android Canvas. It keeps one current
 * StyledPaint whose separate fill color, stroke color and pending fill shader decide how fills and
 * strokes are painted. Colors, transforms, gradients, fonts, paths and bitmaps are created here as
 * local types and cast back when drawn, so objects from another Graphics implementation cause a
 * ClassCastException. setCanvas must come before any drawing. Each restore() saves the canvas and
 * pushes paint and path, and a later clear() must pop them; canvas matrix changes made by moveTo,
 * lineTo, setLineWidth or setTransform last until then.
 */
package com.valroro.notes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.Geometry.Bitmap2;
import com.valroro.o2.formula.Geometry.Color2;
import com.valroro.o2.formula.Geometry.Gradient;
import com.valroro.o2.formula.Geometry.Graphics;
import com.valroro.o2.formula.Geometry.Metrics;
import com.valroro.o2.formula.Geometry.Path2;
import com.valroro.o2.formula.Geometry.Point2;
import com.valroro.o2.formula.Geometry.Rect2;
import com.valroro.o2.formula.Geometry.Size;
import com.valroro.o2.formula.Geometry.Transform;
import com.valroro.o2.formula.LineStyles.LineCap;
import com.valroro.o2.formula.LineStyles.LineJoin;
import com.valroro.o2.formula.LineStyles.PatternDrawMode;
import com.valroro.layout.TextRenderer;

import java.util.Stack;

/**
 * Renders O2 drawing commands onto an Android {@link Canvas}.
 * 
 */
public class AndroidCanvasRenderer extends Graphics {

  /**
   * Paint that carries its own fill color, stroke color and fill shader. The shader is kept apart
   * from Paint's own shader slot and is only installed while a fill is drawn, so strokes are drawn
   * in plain color.
   */
  static class StyledPaint extends Paint {

    public Shader shader;
    /**
     * -1 is 0xFFFFFFFF, opaque white, which is the default for both colors until a setter runs.
     */
    public int fillColor = -1;
    public int strokeColor = -1;

    /**
     * Copies both colors and the pending shader along with the Paint settings, so restore() can
     * hand out a copy whose changes clear() later discards.
     */
    public StyledPaint(StyledPaint other) {
      super(other);
      this.shader = other.shader;
      this.strokeColor = other.strokeColor;
      this.fillColor = other.fillColor;
    }

    public void setStrokeColor(int stroke_color) {
      this.strokeColor = stroke_color;
    }

    public void setFillShader(Shader shader) {
      this.shader = shader;
    }

    public void setFillColor(int fill_color) {
			// Choosing a plain color drops any bitmap or gradient fill set earlier.
			shader = null;
			this.fillColor = fill_color;
    }

    public StyledPaint(int flags) {
      super(flags);
    }
  }

  /**
   * Builds an ARGB_8888 bitmap from 4-byte pixels, with each row starting stride bytes after the
   * previous one. Example: bytes 10, 20, 30, 255 give 0xFF0A141E with mask 0 or 0x4000, and
   * 0xFF1E140A with 0x2000.
   */
  private Bitmap decodeArgb8888(byte[] buffer, int width, int height,
      int offset, int stride, int bitmapInfo) {
    int[] bits = new int[width * height];
    int bitsOffset = 0;
    // Handle endian/alpha representation: 0 and 0x4000 are read as R,G,B,A,
    // 0x2000 as B,G,R,A.
    int infoMask = bitmapInfo & 0x7000;
    if (infoMask != 0x4000 && infoMask != 0 && infoMask != 0x2000) {
      Log.e("O2AndroidCanvas",
          "Unsupported 32-bit image format, bitmapInfo=" + bitmapInfo);
      // An unsupported layout yields a bitmap of the requested size whose pixels are all zero,
      // that is, fully transparent.
      return Bitmap.createBitmap(bits, width, height, Bitmap.Config.ARGB_8888);
    }
    for (int y = 0; y < height; y++) {
      int rowOffset = offset;
      for (int x = 0; x < width; x++) {
        int c0 = buffer[rowOffset++] & 0xff;
        int c1 = buffer[rowOffset++] & 0xff;
        int c2 = buffer[rowOffset++] & 0xff;
        int alpha = buffer[rowOffset++] & 0xff;
        if (infoMask == 0x4000
            || infoMask == 0) {
          bits[bitsOffset++] = (alpha << 24) | (c0 << 16) | (c1 << 8) | c2;
        } else {
          bits[bitsOffset++] = (alpha << 24) | (c2 << 16) | (c1 << 8) | c0;
        }
      }
      // rowOffset restarts from offset on each row, so any padding bytes between width*4 and
      // stride are skipped.
      offset += stride;
    }
    return Bitmap.createBitmap(bits, width, height, Bitmap.Config.ARGB_8888);
  }

  /**
   * Reads each pixel as a little-endian 16-bit value and takes three 5-bit fields at shifts 10, 5
   * and 0, scaling 0..31 to 0..255. For example, a field of 31 gives 255 and a field of 16 gives
   * 131. The result is always opaque.
   */
  private Bitmap decodeRgb565(byte[] buffer, int width, int height,
      int offset, int stride) {
    int[] bits = new int[width * height];
    int bitsOffset = 0;
    for (int y = 0; y < height; y++) {
      int rowOffset = offset;
      for (int x = 0; x < width; x++) {
        int bitsValue = (buffer[rowOffset++] & 0xff)
            | (buffer[rowOffset++] & 0xff) << 8;
        // Convert to correct color values.
        int r = ((bitsValue >> 10) & 0x1f) * 255 / 31;
        int g = ((bitsValue >> 5) & 0x1f) * 255 / 31;
        int b = (bitsValue & 0x1f) * 255 / 31;
        bits[bitsOffset++] = Color.rgb(r, g, b);
      }
      offset += stride;
    }
    return Bitmap.createBitmap(bits, width, height, Bitmap.Config.ARGB_8888);
  }

  /**
   * Each byte holds two 4-bit indices into a 16-entry palette: even x uses the low nibble and odd
   * x the high one, so byte 0x3A gives index 10 and then 3.
   */
  private Bitmap decodeIndexed4(byte[] buffer, int width, int height,
      int offset, int stride) {
    int[] clut = new int[16];
    for (int i = 0; i < clut.length; i++) {
      // The palette is always read from the first 48 bytes of buffer, three bytes per entry in R,
      // G, B order, whatever offset is.
      clut[i] = Color.rgb(buffer[i * 3] & 0xff, buffer[i * 3 + 1] & 0xff,
          buffer[i * 3 + 2] & 0xff);
    }
    // Convert to ARGB8888
    int[] bits = new int[width * height];
    int bitsOffset = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Sign extension from the byte does no harm, because the index is masked to four bits
        // after the shift.
        int indexPair = buffer[offset + x / 2];
        if ((x & 1) == 1) {
          indexPair >>= 4;
        }
        bits[bitsOffset++] = clut[indexPair & 0x0f];
      }
      offset += stride;
    }
    return Bitmap.createBitmap(bits, width, height, Bitmap.Config.ARGB_8888);
  }

  /**
   * Three bytes per pixel in R, G, B order; the result is always opaque.
   */
  private Bitmap decodeRgb888(byte[] buffer, int width, int height,
      int offset, int stride) {
    int[] bits = new int[width * height];
    int bitsOffset = 0;
    for (int y = 0; y < height; y++) {
      int rowOffset = offset;
      for (int x = 0; x < width; x++) {
        int c0 = buffer[rowOffset++] & 0xff;
        int c1 = buffer[rowOffset++] & 0xff;
        int c2 = buffer[rowOffset++] & 0xff;
        bits[bitsOffset++] = Color.rgb(c0, c1, c2);
      }
      offset += stride;
    }
    return Bitmap.createBitmap(bits, width, height, Bitmap.Config.ARGB_8888);
  }

  /**
   * Fills with the fill color, or with the pending shader when one is set. In that case the paint
   * color is opaque black, so its alpha does not fade the shader. The shader is removed afterwards
   * so later strokes use plain color.
   */
  private void fillPath(Path shape) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(paint.fillColor);
		if (paint.shader != null) {
      paint.setShader(paint.shader);
      paint.setColor(Color.BLACK);
    }
    canvas.drawPath(shape, paint);
    if (paint.shader != null) {
      paint.setShader(null);
    }
  }

  /**
   * Strokes with the stroke color, using the paint's current width, dash effect, cap and join.
   */
  private void strokePath(Path shape) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(paint.strokeColor);
    canvas.drawPath(shape, paint);
  }

  /**
   * Current paint; restore() replaces it with a copy and clear() brings back the saved one.
   */
  private StyledPaint paint;
  /**
   * Saved paints and paths, pushed by restore() and popped by clear() in step with the canvas save
   * and restore.
   */
  private Stack<StyledPaint> paintStack;
  private Stack<Path> pathStack;
  private Path path;
  /**
   * Target canvas; it is null until setCanvas, so drawing before that throws NullPointerException.
   */
  private Canvas canvas;

  public void setCanvas(Canvas c) {
    this.canvas = c;
  }

  public AndroidCanvasRenderer() {
    this.paint = new StyledPaint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setAntiAlias(true);
    this.path = new Path();
    this.paintStack = new Stack<StyledPaint>();
    this.pathStack = new Stack<Path>();
  }

  @Override
  public Color2 createColor(byte a, byte b, byte c, byte d) {
    // Bytes are masked to 0..255; the RgbaColor constructor stores d as alpha and a, b, c as red,
    // green, blue.
    return new RgbaColor(a & 0xff, b & 0xff, c & 0xff, d & 0xff);
  }

  @Override
  public Color2 createColor(float a, float b, float c, float d) {
    // Components are scaled by 255, truncated and then clamped: 0.5 gives 127, and 1.2 gives 306,
    // which is clamped to 255.
    return new RgbaColor((int) (a * 255), (int) (b * 255), (int) (c * 255),
        (int) (d * 255));
  }

  @Override
  public Metrics getFontMetrics(MutableString titles, float f, int i) {
    // Builds a TextRenderer configured from the given string, size and style bits.
    return new TextFont(titles, f, i);
  }

  @Override
  public Gradient createGradient(ArrayValue colors, float[] locations) {
    return new GradientStops(colors, locations);
  }

  @Override
  public Transform createTransform(float a, float b, float c, float d, float e,
      float f) {
    Matrix m = new Matrix();
    // Android matrices are row-major, so the rows are [a c e], [b d f], [0 0 1], giving x' = a*x +
    // c*y + e and y' = b*x + d*y + f.
    float array[] = { a, c, e, b, d, f, 0, 0, 1 };
    m.setValues(array);
    return new MatrixTransform(m);
  }

  /**
   * Decodes the raw buffer by bits per pixel; bitsPerComponent is only stored. When data is null
   * or the depth is not 32, 24, 16 or 4, the returned image has a null bitmap, which drawBitmap
   * and drawBitmapInRect treat as nothing to draw.
   */
  @Override
  public Bitmap2 createBitmap(int width, int height, int bitsPerComponent,
      int bitsPerPixel, int bytesPerRow, int bitmapInfo, byte[] data,
      int offset, int decodeArrayRef) {
    BitmapImage b = new BitmapImage();
    b.width = width;
    b.height = height;
    b.bitsPerComponent = bitsPerComponent;
    b.bitsPerPixel = bitsPerPixel;
    b.bitmapInfo = bitmapInfo;
    
    if (data == null) {
      Log.e("O2AndroidCanvas", "Image buffer was null");
    }
    else if (bitsPerPixel == 32) {
      b.bitmap = decodeArgb8888(data, width, height, offset, bytesPerRow,
          bitmapInfo);
    } else if (bitsPerPixel == 24) {
      b.bitmap = decodeRgb888(data, width, height, offset, bytesPerRow);
    } else if (bitsPerPixel == 16) {
      b.bitmap = decodeRgb565(data, width, height, offset, bytesPerRow);
    } else if (bitsPerPixel == 4) {
      b.bitmap = decodeIndexed4(data, width, height, offset, bytesPerRow);
    } else {
      Log.e("O2AndroidCanvas", "Unsupported image format: " + bitsPerPixel
          + " bits per pixel");
    }
    return b;
  }

  @Override
  public Color2 createColor(int v) {
    
    // Convert to AARRGGBB.
    int sv = (v << 24) | (v >>> 8);
    // Example: 0x11223344 becomes 0x44000000 | 0x00112233 = 0x44112233. The unsigned shift stops
    // the top byte from spreading sign bits.
    return new RgbaColor(sv);
  }

  /**
   * Undoes the latest restore(): the canvas state, path and paint go back to what they were.
   * Without a matching restore(), the stacks throw EmptyStackException.
   */
  @Override
  public BaseValue clear() {
    this.canvas.restore();
    this.path = this.pathStack.pop();
    this.paint = this.paintStack.pop();
    return this;
  }

  /**
   * Fills rect with the fill color or the pending shader, in the same way as fillPath. getRight
   * and getBottom are added to the left and top as width and height, so left 10 and right 50 span
   * x 10..60.
   */
  @Override
  public void clipRect(Rect2 rect) {
    float xPos = rect.getLeft();
    float yPos = rect.getTop();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(paint.fillColor);
		if (paint.shader != null) {
      paint.setShader(paint.shader);
      paint.setColor(Color.BLACK);
    }
    canvas.drawRect(xPos, yPos, (xPos + rect.getRight()),
        (yPos + rect.getBottom()), paint);
    if (paint.shader != null) {
      paint.setShader(null);
    }
  }

  @Override
  public void drawBitmap(Bitmap2 img) {
    if (img == null || ((BitmapImage) img).bitmap == null) {
      // null, or an image without a bitmap, clears any pending shader fill.
      paint.setFillShader(null);
    } else {
      BitmapImage bmp = (BitmapImage) img;
      // REPEAT tiles the bitmap in both directions across any later filled shape. It stays pending
      // until setFillColor, endPath, fillGradient or another drawBitmap call.
      BitmapShader bs = new BitmapShader(bmp.bitmap, Shader.TileMode.REPEAT,
          Shader.TileMode.REPEAT);
      paint.setFillShader(bs);
    }
  }

  /**
   * Draws the whole bitmap scaled into rect, flipped vertically around the rect's centre so its
   * first row lands at the bottom. save and restore confine the flip to this draw.
   */
  @Override
  public void drawBitmapInRect(Rect2 rect, Bitmap2 img) {
    BitmapImage bi = (BitmapImage) img;
    Bitmap i = bi.bitmap;
    if (i == null) {
      return;
    }
    RectF r = new RectF(rect.getLeft(), rect.getTop(), (rect.getLeft() + rect.getRight()), (rect.getTop() + rect.getBottom()));
    canvas.save();
    canvas.scale(1, -1, r.centerX(), r.centerY());
    // A null source rect uses the whole bitmap, and a null paint draws with default settings.
    canvas.drawBitmap(i, null, r, null);
    canvas.restore();
  }

  /**
   * Draws the text in the current fill color at x = size width and y = size height minus the
   * renderer's ascent.
   */
  @Override
  public void drawImage(MutableString text, Size size, Metrics font) {
    if (text == null) {
      return;
    }

    TextRenderer r = ((TextFont) font).getMeasurer();
    r.setColor(paint.fillColor);
    String t = text.toString();
    r.drawText(t, 0, (t.length()), size.getWidth(), size.getHeight()
        - r.getAscent(), canvas);
  }
  
  @Override
  public void drawImageInRect(MutableString text, Rect2 rect, Metrics font) {
    // Uses textAlign 1 by default, which matches no case below and so keeps normal alignment.
    drawImageInRect(text, rect, font, 2, 1);
  }
  
  /**
   * Wraps the text to the rect's width with StaticLayout and draws it from the rect's top-left
   * corner. textAlign 2 centres lines, 3 uses the opposite edge, and any other value keeps normal
   * alignment.
   */
  @Override
  public void drawImageInRect(MutableString text, Rect2 rect, Metrics font, int alignmentOptions, int textAlign) {
    TextRenderer r = ((TextFont) font).getMeasurer();
    r.setColor(paint.fillColor);
    
    Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
    switch (textAlign) {
    case 2:
      align = Layout.Alignment.ALIGN_CENTER;
      break;
    case 3:
      align = Layout.Alignment.ALIGN_OPPOSITE;
      break;
    }
    
    // The width rounds getRight to the nearest pixel, so 99.6 becomes 100. The spacing keeps the
    // font's line height and adds one extra pixel per line.
    StaticLayout layout = new StaticLayout(text.toString(), r.createTextPaint(), (int)(rect.getRight() + 0.5f), align, 1.0f, 1.0f, false);
    canvas.save();
    canvas.translate(rect.getLeft(), rect.getTop());
    layout.draw(canvas);
    canvas.restore();
  }

  /**
   * Even-odd modes switch the path's fill type only for this call. The previous type is restored
   * at the end because the Path belongs to the caller's PathBuilder and may be drawn again. The
   * fill is painted before the stroke so the outline stays on top.
   */
  @Override
  public void drawPath(Path2 newShape, PatternDrawMode mode) {
    Path path = ((PathBuilder) newShape).getPath();
    Path.FillType fillType = path.getFillType();
    switch (mode) {
    case _o2canvas_pdm_fill:
      fillPath(path);
      break;
    case _o2canvas_pdm_eo_fill:
      path.setFillType(Path.FillType.EVEN_ODD);
      fillPath(path);
      break;
    case _o2canvas_pdm_stroke:
      strokePath(path);
      break;
    case _o2canvas_pdm_fill_stroke:
      fillPath(path);
      strokePath(path);
      break;
    case _o2canvas_pdm_eo_fill_stroke:
      path.setFillType(Path.FillType.EVEN_ODD);
      fillPath(path);
      strokePath(path);
      break;
    default:
      break;
    }
    path.setFillType(fillType);
  }

  /**
   * Fill modes fill the rect through clipRect, stroke mode outlines it through fillRect, and the
   * combined modes do both; any other mode draws nothing.
   */
  @Override
  public void drawTextInRect(Rect2 rect, PatternDrawMode m) {
    switch (m) {
    case _o2canvas_pdm_fill:
    case _o2canvas_pdm_eo_fill:
      clipRect(rect);
      break;
    case _o2canvas_pdm_stroke:
      fillRect(rect);
      break;
    case _o2canvas_pdm_fill_stroke:
    case _o2canvas_pdm_eo_fill_stroke:
      clipRect(rect);
      fillRect(rect);
    default:
      break;
    }
  }

  @Override
  public void strokePath(Path2 path) {
    strokePath(((PathBuilder) path).getPath());
  }

  @Override
  public void fillPath(Path2 path) {
    fillPath(((PathBuilder) path).getPath());
  }

  @Override
  public void clipPath(Path2 path) {
    // The clip narrows the current one and can only be widened again when clear() pops an earlier
    // canvas save.
    canvas.clipPath(((PathBuilder) path).getPath(), Region.Op.INTERSECT);
  }

  @Override
  public void endPath() {
		// Drops the pending bitmap or gradient shader so it does not reach the next fill; the fill
		// color is kept.
		paint.setFillShader(null);
  }

  /**
   * Outlines rect in the stroke color; right and bottom act as width and height, as in clipRect.
   */
  @Override
  public void fillRect(Rect2 rect) {
    float xPos = rect.getLeft();
    float yPos = rect.getTop();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(paint.strokeColor);
    canvas.drawRect(xPos, yPos, (xPos + rect.getRight()), (yPos
        + rect.getBottom()), paint);
  }

  @Override
  public Transform getTransform() {
    // Returns the canvas's current matrix wrapped as a transform.
    Matrix m = canvas.getMatrix();
    return new MatrixTransform(m);
  }

  @Override
  public void moveTo(float x, float y) {
    // Moves the canvas origin by (x, y). Like the other canvas matrix changes, it composes with
    // earlier ones, so two calls with (5, 0) shift by 10.
    canvas.translate(x, y);
  }

  @Override
  public void setAlpha(int i) {
    // Treats i as RRGGBBAA and stores it as the stroke color.
    paint.setStrokeColor(RgbaColor.rotateArgb(i));
  }

  @Override
  public void setColor(Color2 color) {
    // A null color falls back to opaque black.
    if (color == null) {
      paint.setStrokeColor(Color.BLACK);
		} else {
      paint.setStrokeColor(((RgbaColor) color).getValue());
    }
  }

  /**
   * Uses the whole lengths array as alternating on and off intervals, with pattern as the phase
   * offset into them. Android's DashPathEffect needs at least two intervals, so a one-entry array
   * only logs and leaves any earlier effect in place. len 0 or null lengths removes dashing.
   */
  @Override
  public void setDashPattern(float pattern, float[] lengths, int len) {
    if ((len == 0)
			|| (lengths == null)) {
			paint.setPathEffect(null);
    } else {
      if (lengths.length >= 2) {
				paint.setPathEffect(new DashPathEffect(lengths, pattern));
      } else {
        Log.i("O2AndroidCanvas",
            "setLineDash: Interval Length should be greater than 1");
      }
    }
  }

  @Override
  public void setLineCap(LineCap cap) {
    paint.setStrokeCap(Paint.Cap.BUTT);
  }

  @Override
  public void setLineJoin(LineJoin join) {
    paint.setStrokeJoin(Paint.Join.ROUND);
  }

  @Override
  public void lineTo(float x, float y) {
    // Scales the canvas by (x, y), composing with the current matrix; a zero factor collapses
    // later drawing along that axis.
    this.canvas.scale(x, y);
  }

  /**
   * Saves the canvas and pushes the paint and path, then continues on copies, so later changes
   * vanish at the matching clear(). The new path starts with the old one's contours.
   */
  @Override
  public void restore() {
    this.canvas.save();
    this.pathStack.push(this.path);
    this.paintStack.push(this.paint);
    this.paint = new StyledPaint(this.paint);

    Path oldPath = this.path;
    this.path = new Path();
    if (!oldPath.isEmpty()) {
      this.path.set(oldPath);
    }
  }

  @Override
  public void setLineWidth(float width) {
    // Radians to degrees.
    float degrees = 57.29578f * width;
    // Example: 1.5708 rad becomes about 90 degrees, which turns the canvas a quarter turn about
    // its origin.
    this.canvas.rotate(degrees);
  }

  @Override
  public void setOpacity(float o) {
    // The value becomes the stroke width used by later strokes.
    paint.setStrokeWidth(o);
  }

  /**
   * A non-null color must be an RgbaColor. Its value becomes the fill color and, through
   * setFillColor, clears any pending shader.
   */
  @Override
  public void setStrokeColor(Color2 color) {
    if (color == null) {
      paint.setFillColor(Color.BLACK);
		} else {
      paint.setFillColor(((RgbaColor) color).getValue());
    }
  }

  @Override
  public void setStrokeRgba(byte r, byte g, byte b, byte a) {
    // Android color ints are AARRGGBB, so alpha goes first in Color.argb even though it is the
    // last parameter here. The result is stored as the stroke color.
    int rgba = Color.argb(a & 0xff, r & 0xff, g & 0xff, b & 0xff);
    paint.setStrokeColor(rgba);
  }

  @Override
  public void setRgba(byte r, byte g, byte b, byte a) {
    int rgba = Color.argb(a & 0xff, r & 0xff, g & 0xff, b & 0xff);
    // Uses the same packing, but stores the result as the fill color, which also clears any
    // pending shader.
    paint.setFillColor(rgba);
  }

  @Override
  public void setStrokeRgba(int c) {
    // c is RRGGBBAA; it is rotated to AARRGGBB and stored as the fill color.
    paint.setFillColor(RgbaColor.rotateArgb(c));
  }

  @Override
  public void setTransform(Transform transform) {
    Matrix m = ((MatrixTransform) transform).getMatrix();
    // concat multiplies onto the current canvas matrix instead of replacing it, so applying the
    // same translation twice moves twice as far.
    this.canvas.concat(m);
  }

  @Override
  public void resize(Size start, Size end) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(paint.strokeColor);
    // Draws a straight line from start to end in the stroke color; the Size objects carry x in
    // width and y in height.
    canvas.drawLine(start.getWidth(), start.getHeight(), end.getWidth(),
        end.getHeight(), paint);

  }

  @Override
  public Path2 getPath() {
    // Each call returns a new empty builder; nothing is shared between calls.
    return new PathBuilder();
  }

  /**
   * Width comes from the measurer, and height is the font's descent, which TextFont defines as the
   * line gap. null text measures as (0, 0).
   */
  @Override
  public Point2 measureText(MutableString text, Metrics font) {
    if (text == null) {
      return new Point2(0, 0);
    }
    TextFont tf = (TextFont) font;
    float width = tf.getMeasurer().measureText(text.toString());
    float height = font.getDescent();
    return new Point2(width, height);
  }

  /**
   * Gives the same measurement as the two-argument form but has no null check, so null text throws
   * NullPointerException.
   */
  @Override
  public Point2 measureText(MutableString text, Metrics font, Point2 size,
      int options) {
    TextFont tf = (TextFont) font;
    float width = tf.getMeasurer().measureText(text.toString());
    float height = font.getDescent();
    return new Point2(width, height);
  }

  /**
   * Builds a standalone transform; unlike moveTo, it leaves the canvas untouched.
   */
  @Override
  public Transform translate(float tx, float ty) {
    Matrix m = new Matrix();
    m.setTranslate(tx, ty);
    return new MatrixTransform(m);
  }

  @Override
  public Transform scale(float sx, float sy) {
    Matrix m = new Matrix();
    m.setScale(sx, sy);
    return new MatrixTransform(m);
  }

  /**
   * Creates a linear gradient from start to end and makes it the pending fill shader; CLAMP
   * repeats the end colors beyond the two points. GradientStops keeps colors and positions the
   * same length, as LinearGradient requires.
   */
  @Override
  public void fillGradient(Gradient g, Size start, Size end) {
    GradientStops gs = (GradientStops) g;
    LinearGradient lg = new LinearGradient(start.getWidth(), start.getHeight(),
        end.getWidth(), end.getHeight(), gs.getColors(), gs.getPositions(),
        Shader.TileMode.CLAMP);
    paint.setFillShader(lg);
  }
}
