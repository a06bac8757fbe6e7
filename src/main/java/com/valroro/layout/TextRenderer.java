/*
 * Wraps one Android Paint with a current font, size and colour, and uses it to measure, draw and
 * underline text runs. setFont fetches a FontInfo from FontManager and applies its typeface and
 * synthetic bold or skew. setTextSize then multiplies the font's size, ascent, descent and height
 * factors by the size to get the paint size and metrics, so a font must be set before drawing or
 * size-specific measuring. Drawing normally goes through a glyph outline path, so that a gradient
 * RectShader can be masked to the text. Underlines use a separate stroke paint made on first use.
 */
package com.valroro.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GradientUtils;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.RectShader;
import com.valroro.o2.formula.AnimationTypes;
import com.valroro.utils.BlendModes;
import com.valroro.wordprocessor.CoreTextScrollView;

import java.lang.ref.SoftReference;

public final class TextRenderer {
    /**
     * Scratch objects created on first use and reused across draws.
     */
    private Paint decorPaint;
    private Canvas maskCanvas;
    private Paint maskPaint;
    private Path glyphPath;
    private Matrix glyphMatrix;

    private Paint paint;
    private FontInfo font;
    /**
     * Synthetic style bits last applied: bit 0 is fake bold, bit 1 is skew.
     */
    private int fontStyle;
    /**
     * -1 means no font yet, so the first setFont always looks one up.
     */
    private int fontId;
    private int color;
    private float textSize;
    private float ascent;
    private float descent;
    private float lineGap;
    private Typeface typeface;
    /**
     * Forces setTextSize to recompute after a font change even when the size is unchanged.
     */
    private boolean sizeDirty;

    /**
     * Measurer parked by releaseCache; the garbage collector may clear it.
     */
    private SoftReference<TextWidthCache> cachedMeasurer;
    private TextWidthCache measurer;

    /**
     * Paint flags 1, 128 and 64 are ANTI_ALIAS, SUBPIXEL_TEXT and LINEAR_TEXT.
     */
    public TextRenderer() {
        this.fontId = -1;
        this.textSize = -1;
        this.sizeDirty = true;
        this.fontStyle = 0;
        this.paint = new Paint(1 | 128 | 64);
        this.color = this.paint.getColor();
    }

    public final float measure(final String testString) {
        return measureText(testString);
    }

    public final float measureText(final String testString) {
        return measureText(testString, 0, testString.length());
    }

    /**
     * Empty or reversed ranges measure 0. One trailing carriage return is left out, so a range
     * holding only that character measures 0. Example: "ab\r" from 0 to 3 measures just "ab".
     */
    public final float measureText(final String testString, final int start, final int end) {
        if (end > start) {
            int valid = end;
            if (testString.charAt(valid - 1) == '\r') {
                if (--valid <= start) {
                    return 0f;
                }
            }
            // Uses the live measurer, else whatever the soft reference still holds, else a new
            // one; the cache's result is multiplied by textSize.
            TextWidthCache meas = this.measurer;
            if (meas == null && (this.cachedMeasurer == null || (meas = this.cachedMeasurer.get()) == null)) {
                meas = new TextWidthCache();
                this.measurer = meas;
            }
            return this.textSize * meas.measure(testString, start, valid, this.fontId, this);
        } else {
            return 0;
        }
    }

    /**
     * Measures at a given size without lasting changes to the paint: the size is swapped in, then
     * restored to textSize times font.size. Needs a font set, since it reads font.size.
     */
    final float measureWithSize(final String testString, final int start, final int end, final float size) {
        if (size == this.textSize) {
            return this.paint.measureText(testString, start, end);
        }
        this.paint.setTextSize(this.font.size * size);
        final float width = this.paint.measureText(testString, start, end);
        this.paint.setTextSize(this.textSize * this.font.size);
        return width;
    }

    public final int getColor() {
        return this.color;
    }

    /**
     * Paint size and metrics are the font's factors times the size; e.g. an ascent factor of 0.9
     * at size 20 gives 18. With no font yet, only the size is stored.
     */
    public final void setTextSize(final float toConvertTextSize) {
        if (toConvertTextSize != this.textSize || this.sizeDirty) {
            this.sizeDirty = false;
            this.textSize = toConvertTextSize;
            final FontInfo currentFontInfo = this.font;
            if (currentFontInfo != null) {
                this.paint.setTextSize(currentFontInfo.size * toConvertTextSize);
                this.ascent = currentFontInfo.ascent * toConvertTextSize;
                this.descent = currentFontInfo.descent * toConvertTextSize;
                this.lineGap = currentFontInfo.height * toConvertTextSize;
            }
        }
    }

    public final void setColor(final int c) {
        if (c != this.color) {
            final Paint p = this.paint;
            this.color = c;
            p.setColor(c);
        }
    }

    /**
     * The FontManager lookup runs only when the id changes, but setTextSize runs on every call,
     * and sizeDirty makes it refresh the metrics for a new font.
     */
    public final void setFont(final int id, final float size) {
        if (this.fontId != id) {
            this.fontId = id;
            final FontInfo fontInfo = FontManager.getFont(id);
            if (fontInfo != this.font) {
                this.font = fontInfo;
                this.sizeDirty = true;
                final Typeface typeFace = fontInfo.typeface;
                if (typeFace != this.typeface) {
                    this.typeface = typeFace;
                    this.paint.setTypeface(this.typeface);
                }
                // Bit 0 turns on fake bold and bit 1 skews glyphs by -0.25; the paint is touched
                // only when the bits change.
                final int fStyle = fontInfo.syntheticStyle;
                if (this.fontStyle != fStyle) {
                    this.fontStyle = fStyle;
                    this.paint.setFakeBoldText((fStyle & 1) != 0);
                    this.paint.setTextSkewX((fStyle & 2) != 0 ? -0.25f : 0.0f);
                }
            }
        }
        this.setTextSize(size);
    }

    public final void setShader(final Shader shader) {
        this.paint.setShader(shader);
    }

    /**
     * Shrinks scripted and small-caps runs before setting the font; both together give 0.65 × 0.8
     * = 0.52, so size 20 becomes 10.4.
     */
    public final void applyRun(final TextStyle run, float fontSize) {
        if (run.scriptStyle != AnimationTypes.ScriptStyle._dsss_normal) {
            fontSize *= 0.65f;
        }
        if (run.smallCaps) {
            fontSize *= 0.8f;
        }
        this.setFont(run.flags, fontSize);
    }

    public final void setRunFont(final TextStyle run, final float fontSize) {
        this.setFont(run.flags, fontSize);
    }

    /**
     * Draws plain text while layout is suspended. Otherwise it builds the glyph outline and fills
     * it, or, when the shader is a RectShader, composites a gradient masked to that outline.
     */
    public final void drawText(final String testString, final int start, final int end, final float offsetX, final float offsetY, final Canvas canvas) {
        if (CoreTextScrollView.isLayoutSuspended()) {
            canvas.drawText(testString, start, end, offsetX, offsetY, this.paint);
        } else {
            Path path = glyphPath;
            if (glyphPath == null) {
                glyphMatrix = new Matrix();
                path = new Path();
                glyphPath = path;
                // 0.0078125 is 1/128, undoing the 128× size used to build the path.
                glyphMatrix.setScale(0.0078125f, 0.0078125f);
            }

            String str = testString;
            int stringStart = start;
            int stringEnd = end;
            // On API 19, when a U+200C occurs at or after start, the range is copied into a new
            // string and the indices are rebased to run from 0 to its length.
            if (Build.VERSION.SDK_INT == 19) {
                final int delTextIdx = testString.indexOf('\u200C', start);
                if (delTextIdx >= 0) {
                    str = testString.substring(start, end).replace("", "");
                    stringStart = 0;
                    stringEnd = str.length();
                }
            }

            // The path is built at 128x size and scaled back down by the glyph matrix
            this.paint.setTextSize(this.textSize * this.font.size * 128.0f);
            this.paint.getTextPath(str, stringStart, stringEnd, offsetX * 128.0f, offsetY * 128.0f, path);
            // Restores the normal paint size so that measuring and later draws are not affected.
            this.paint.setTextSize(this.textSize * this.font.size);
            path.close();
            path.transform(glyphMatrix);
            if (paint.getShader() instanceof RectShader) {
                final RectShader textShader = (RectShader) this.paint.getShader();
                final ExtRectF textBounds = textShader.getBounds();
                if (maskCanvas == null) {
                    maskCanvas = new Canvas();
                }
                maskCanvas.translate(-textBounds.left, -textBounds.top);
                if (maskPaint == null) {
                    (maskPaint = new Paint(1)).setColor(-16777216);
                }

                // Draw text shape as path
                final Bitmap textMask = Bitmap.createBitmap((int) textBounds.width(), (int) textBounds.height(), Bitmap.Config.ARGB_8888);
                // Both bitmaps are sized from the shader bounds truncated to whole pixels, and
                // each is drawn into through the one reused maskCanvas.
                maskCanvas.setBitmap(textMask);
                maskPaint.setXfermode(null);
                maskCanvas.drawPath(path, maskPaint);

                // Rasterize gradient
                final Bitmap textShade = Bitmap.createBitmap((int) textBounds.width(), (int) textBounds.height(), Bitmap.Config.ARGB_8888);
                maskCanvas.setBitmap(textShade);
                GradientUtils.drawStyledRect(maskCanvas, textShader.getSource(), textShader.getBounds(), 0.0f);

                // Mask out gradient
                maskPaint.setXfermode(BlendModes.MASK_MODE);
                // Drawing the mask over the rasterized gradient with MASK_MODE keeps the gradient
                // where the glyphs are; the result is drawn at the bounds' origin.
                maskCanvas.drawBitmap(textMask, textBounds.left, textBounds.top, maskPaint);

                // Detaches the target so maskCanvas no longer refers to a bitmap that is recycled
                // just after.
                maskCanvas.setBitmap(null);
                canvas.drawBitmap(textShade, textBounds.left, textBounds.top, null);
                textMask.recycle();
                textShade.recycle();
            } else {
                canvas.drawPath(path, this.paint);
            }
            // Rewinding clears the path but keeps its storage for the next call.
            path.rewind();
        }
    }

    /**
     * Draws the characters right to left as one run, with x the run's left edge.
     */
    public final void drawTextRtl(final String text, final int start, final int end, final float x, final float y, final Canvas canvas) {
        // The context range equals the drawn range and isRtl is true, so shaping sees no
        // characters outside the run.
        canvas.drawTextRun(text, start, end, start, end, x, y, true, this.paint);
    }

    /**
     * Bit 0 switches the paint to a 1-pixel stroke, so the glyphs are outlined. Bit 1 first draws
     * a half-alpha copy offset down-right by 5% of the line gap, then draws the main text that far
     * higher.
     */
    public final void drawTextStyled(final String testString, final int start, final int end, final float x, float y, final Canvas canvas, final int styleFlags) {
        final boolean hairUnderline = (styleFlags & 1) != 0;

        if (hairUnderline) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
        }

        final boolean offsetShadow = (styleFlags & 2) != 0;
        if (offsetShadow) {
            final int color = this.getColor();
            // Halves the alpha and keeps the RGB: 0xFF336699 becomes 0x7F336699.
            this.setColor((Color.alpha(color) / 2 << 24) | (color & 0xFFFFFF));
            float translation = this.getLineGap() * 0.05f;
            drawText(testString, start, end, x + translation, y + translation, canvas);
            y -= translation;

            this.setColor(color);
        }

        drawText(testString, start, end, x, y, canvas);

        if (hairUnderline) {
            // Style is set to FILL, not back to whatever it was before the call.
            paint.setStyle(Paint.Style.FILL);
        }
    }


    /**
     * Strokes an underline for a run: the line sits 0.6 of descent below the baseline, and its
     * thickness is 5% of descent minus ascent, at least 1. Example: ascent -16 and descent 4 give
     * 20 × 0.05 = 1.
     */
    public void drawUnderline(final String runTextBuffer, final AnimationTypes.UnderlineStyle underlineStyle, final float totalWidth, final float ascent, final float descent, final float currentBaseX, final float baselineY, final Canvas underlineCanvas) {
        final float underlineY = baselineY + descent * 0.6f;
        final float thickness = GraphicsUtils.maxFloat(1.0f, (descent - ascent) * 0.05f);
        if (decorPaint == null) {
            (decorPaint = new Paint()).setStyle(Paint.Style.STROKE);
            decorPaint.setAntiAlias(true);
        }
        decorPaint.setColor(this.color);
        float mult = 1.0f;
        // Thick and heavy styles double the stroke width; the double and wave styles thin it, and
        // the heavy wave raises it slightly.
        switch (underlineStyle) {
            default:
                mult = 1.0f;
                break;
            case _dus_thick:
            case _dus_dashdotdotheavy:
            case _dus_dashdotheavy:
            case _dus_dashedheavy:
            case _dus_dashlongheavy:
            case _dus_dottedheavy:
                mult = 2.0f;
                break;
            case _dus_double:
                mult = 0.5f;
                break;
            case _dus_wave:
                mult = 0.5f;
                break;
            case _dus_wavyheavy:
                mult = 1.2f;
                break;
            case _dus_wavydouble:
                mult = 0.4f;
                break;
        }
        final float strokeWidth = thickness * mult;
        decorPaint.setStrokeWidth(strokeWidth);

        // Dash lengths scale with thickness; e.g. thickness 2 gives dashGap 5, so the dashed style
        // draws 20 on and 10 off.
        final float dashGap = 2.5f * thickness;
        PathEffect dashEffect = null;
        switch (underlineStyle) {
            default:
                dashEffect = null;
                break;
            case _dus_dashlong:
            case _dus_dashlongheavy:
                dashEffect = new DashPathEffect(new float[]{8.0f * dashGap, 4.0f * dashGap}, 0.0f);
                break;
            case _dus_dot_dot_dash:
            case _dus_dashdotdotheavy:
                dashEffect = new DashPathEffect(new float[]{3.0f * dashGap, dashGap, dashGap, dashGap, dashGap, dashGap}, 0.0f);
                break;
            case _dus_dot_dash:
            case _dus_dashdotheavy:
                dashEffect = new DashPathEffect(new float[]{4.0f * dashGap, 1.5f * dashGap, 1.5f * dashGap, 1.5f * dashGap}, 0.0f);
                break;
            case _dus_dashed:
            case _dus_dashedheavy:
                dashEffect = new DashPathEffect(new float[]{4.0f * dashGap, 2.0f * dashGap}, 0.0f);
                break;
            case _dus_dotted:
            case _dus_dottedheavy:
                dashEffect = new DashPathEffect(new float[]{dashGap, dashGap}, 0.0f);
                break;
            case _dus_wave:
            case _dus_wavyheavy:
            case _dus_wavydouble:
                // The stamp is a closed wave band between ±strokeWidth, stamped every 4 ×
                // amplitude (that is, 2 × dashGap) and bent along the line by MORPH; the variable
                // period sets the control points' vertical reach, which is smaller for the double
                // wave.
                final Path waveDash = new Path();
                final float amplitude = dashGap / 2.0f;
                final float period = (underlineStyle == AnimationTypes.UnderlineStyle._dus_wavydouble) ? dashGap * 0.6f : dashGap;
                waveDash.moveTo(0.0f, strokeWidth);
                waveDash.quadTo(1.0f * amplitude, period - strokeWidth, 2.0f * amplitude, strokeWidth);
                waveDash.quadTo(3.0f * amplitude, -period + strokeWidth, 4.0f * amplitude, strokeWidth);
                waveDash.lineTo(4.0f * amplitude, -strokeWidth);
                waveDash.quadTo(3.0f * amplitude, -period + strokeWidth, 2.0f * amplitude, -strokeWidth);
                waveDash.quadTo(1.0f * amplitude, period - strokeWidth, 0.0f, -strokeWidth);
                waveDash.close();
                dashEffect = new PathDashPathEffect(waveDash, 4.0f * amplitude, 0.0f, PathDashPathEffect.Style.MORPH);
                break;
        }
        decorPaint.setPathEffect(dashEffect);

        final Path underlines = GraphicsUtils.getScratchPath();
        switch (underlineStyle) {
            default:
                GraphicsUtils.moveTo(underlines, currentBaseX, underlineY);
                GraphicsUtils.lineTo(underlines, currentBaseX + totalWidth, underlineY);
                break;
            // Walks the text: each whitespace character only advances x by its own width, and each
            // non-whitespace run is measured from its first character and underlined. Example: "ab
            // c" underlines "ab", skips the space and underlines "c".
            case _dus_words:
                int wordStart = 0;
                float wordBaseX = currentBaseX;
                while (wordStart < runTextBuffer.length()) {
                    float wordLength = 0.0f;
                    int wordEnd;
                    if (Character.isWhitespace(runTextBuffer.charAt(wordStart++))) {
                        wordEnd = wordStart;
                        wordLength = measureText(runTextBuffer, wordStart - 1, wordEnd);
                        wordStart = wordEnd;
                    } else {
                        for (wordEnd = wordStart; wordEnd < runTextBuffer.length() && !Character.isWhitespace(runTextBuffer.charAt(wordEnd)); ++wordEnd) {
                        }
                        wordLength = measureText(runTextBuffer, wordStart - 1, wordEnd);
                        GraphicsUtils.moveTo(underlines, wordBaseX, underlineY);
                        GraphicsUtils.lineTo(underlines, wordBaseX + wordLength, underlineY);
                        wordStart = wordEnd;
                    }
                    wordBaseX += wordLength;
                }
                break;
            case _dus_thick:
            case _dus_dot_dot_dash:
            case _dus_dot_dash:
            case _dus_dashed:
            case _dus_dashlong:
            case _dus_dotted:
            case _dus_dashdotdotheavy:
            case _dus_dashdotheavy:
            case _dus_dashedheavy:
            case _dus_dashlongheavy:
            case _dus_dottedheavy:
            case _dus_wave:
            case _dus_wavyheavy:
                GraphicsUtils.moveTo(underlines, currentBaseX, underlineY);
                GraphicsUtils.lineTo(underlines, currentBaseX + totalWidth, underlineY);
                break;
            case _dus_double:
            case _dus_wavydouble:
                final float startY = underlineY - thickness * 0.9f;
                GraphicsUtils.moveTo(underlines, currentBaseX, startY);
                GraphicsUtils.lineTo(underlines, currentBaseX + totalWidth, startY);
                final float endY = startY + thickness * 1.8f;
                GraphicsUtils.moveTo(underlines, currentBaseX, endY);
                GraphicsUtils.lineTo(underlines, currentBaseX + totalWidth, endY);
                break;
        }
        if (!underlines.isEmpty()) {
            underlineCanvas.drawPath(underlines, decorPaint);
        }

    }

    /**
     * Packs the name and style into a font key through FontManager, then applies the key like any
     * numeric id.
     */
    public final void setFontStyle(final String fontName, final boolean bold, final boolean italic, final float size) {
        this.setFont(FontManager.packFontKey(fontName, bold, italic), size);
    }

    public final void setFont(final String fontName, final boolean bold, final boolean italic, final float size) {
        this.setFontStyle(fontName, bold, italic, size);
    }

    public final float getAscent() {
        return this.ascent;
    }

    public final void drawSubstring(final String testString, final int start, final int end, final float offsetX, final float offsetY, final Canvas canvas) {
        this.drawText("" + testString.substring(start, end), 0, 1 + end - start, offsetX, offsetY, canvas);
    }


    public final float getDescent() {
        return this.descent;
    }

    public final float getLineGap() {
        return this.lineGap;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    /**
     * Moves the measurer behind a soft reference so memory pressure can reclaim it; measureText
     * takes it back if it survives, or else builds a new one.
     */
    public void releaseCache() {
        if (this.measurer != null) {
            this.cachedMeasurer = new SoftReference<TextWidthCache>(this.measurer);
            this.measurer = null;
        }
    }

    /**
     * The new TextPaint starts from a copy of this renderer's paint settings.
     */
    public TextPaint createTextPaint() {
        return new TextPaint(this.paint);
    }
}
