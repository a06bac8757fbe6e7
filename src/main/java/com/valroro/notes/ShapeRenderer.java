/*
 * Paints a given Path with a fill (solid, image, gradient or tiled pattern) and a stroke, taken
 * from model fill and line formats. Built with the first constructor, it holds formats and bounds,
 * and draw is called with each path. Built with a Context, it can load the predefined pattern
 * tiles. draw uses the inverted flag and the PathBuilder to decide whether to fill and whether to
 * stroke. The builder's shade level becomes a factor between -0.4 and 0.4. That factor darkens or
 * lightens solid and pattern colors and is passed on to gradients. Line widths and dash lengths
 * are multiplied by scale.
 */
package com.valroro.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GradientUtils;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.BlipFill;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.FillTarget2;
import com.valroro.o2.formula.PathBuilder;
import com.valroro.o2.formula.ShapeFormat;
import com.valroro.o2.formula.TextEnums;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.Constants;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableDouble;
import com.valroro.utils.BitmapUtils;

/**
 * Encapsulates fill or line rendering for an arbitrary silhouette.
 *
 */
public class ShapeRenderer {
    /**
     * Size in pixels of tiles built from raw texture data.
     */
    private static int tileWidth = 8;
    private static int tileHeight = 8;
    
	/**
	 * When null, draw skips the fill.
	 */
	public Fill fillStyle;
	/**
	 * When null, draw skips the stroke.
	 */
	public ShapeFormat lineStyle;
	/**
	 * Passed by draw as the bounds for fills and gradient lines.
	 */
	public CopyableRect clipRect;
	/**
	 * Taken from the selected argument; it limits what draw fills and strokes.
	 */
	public boolean inverted;
	/**
	 * Color effect applied to image fills after they are decoded.
	 */
	public BlipFill shadowEffect;
	/** Set by TextShapeView before it draws the shape's fill and line with this renderer. */
	public boolean drawOpacity;

    /**
     * Multiplier from model line widths to canvas units.
     */
    private final float scale;
    private Context context;

	/**
	 * Construct a renderer for the given fill, line and clipping rect.
	 */
    public ShapeRenderer(Fill fillStyle, ShapeFormat lineStyle, boolean selected, CopyableRect clipRect, float scale) {
		// Context stays null here, so this renderer loads no predefined pattern tiles.
		this.fillStyle = fillStyle;
		this.lineStyle = lineStyle;
		this.inverted = selected;
		this.clipRect = clipRect;
        this.scale = scale;
	}

    /**
	 * Construct a renderer that loads its pattern resources through the given context.
	 */
    public ShapeRenderer(Context context, float scale) {
        // Formats and bounds start out null, so draw paints nothing until they are assigned.
        this.scale = scale;
        this.context = context;
	}

	/** Convert a shade level to a shade factor */
	private static float getShadeFactor(TextEnums.FormatMode shadeLevel) {
		// Unlisted levels, including none, give 0, which leaves colors unchanged.
		float result = 0;
		switch (shadeLevel) {
		case _pfmt_darken:
			result = -0.4f;
			break;
		case _pfmt_darken_less:
			result = -0.2f;
			break;
		case _pfmt_lighten_less:
			result = 0.2f;
			break;
		case _pfmt_lighten:
			result = 0.4f;
			break;
		default:
			break;
		}
		return result;
	}

	/** Apply a shade factor to a channel */
    private static int shadeChannel(final float shadeLevel, final int fromChannel) {
		final int newCh;
		// Darkening scales a channel toward 0, while lightening moves it toward 255 by the
		// factor's share of the gap. For a channel of 200, -0.4 gives 120 and 0.4 gives 200 + 55 *
		// 0.4 = 222; the result is clamped to 0..255.
		if (shadeLevel < 0)
			newCh = (int) (fromChannel + fromChannel * shadeLevel);
		else
			newCh = (int) (fromChannel + (255 - fromChannel) * shadeLevel);
		return Math.max(0, Math.min(255, newCh));
	}

    /**
     * Apply generic shading.
     * 
     * @param color
     *            the original color
     * @param shadeLevel
     *            the shade factor, negative to darken and positive to lighten
     * @return the shaded color
     */
    public static int shadeColor(final int color, final float shadeLevel) {
        // Alpha is kept and only the color channels are shaded.
        return Color.argb(Color.alpha(color), shadeChannel(shadeLevel, Color.red(color)),
                shadeChannel(shadeLevel, Color.green(color)), shadeChannel(shadeLevel, Color.blue(color)));
    }

	/**
	 * Maps a pattern type to its drawable tile resource.
	 */
    public int getPatternDrawable(Constants.PatternType patternType) {
		// The start value is always replaced, because the default case also assigns a tile.
		int patternResource = -1;
		switch (patternType) {
		case _pt_pct5:
			patternResource = R.drawable.o2__1;
			break;
		case _pt_pct10:
			patternResource = R.drawable.o2__2;
			break;
		case _pt_pct20:
			patternResource = R.drawable.o2__3;
			break;
		case _pt_pct25:
			patternResource = R.drawable.o2__4;
			break;
		case _pt_pct30:
			patternResource = R.drawable.o2__5;
			break;
		case _pt_pct40:
			patternResource = R.drawable.o2__6;
			break;
		case _pt_pct50:
			patternResource = R.drawable.o2__7;
			break;
		case _pt_pct60:
			patternResource = R.drawable.o2__8;
			break;
		case _pt_pct70:
			patternResource = R.drawable.o2__9;
			break;
		case _pt_pct75:
			patternResource = R.drawable.o2__10;
			break;
		case _pt_pct80:
			patternResource = R.drawable.o2__11;
			break;
		case _pt_pct90:
			patternResource = R.drawable.o2__12;
			break;
		case _pt_dkHorz:
			patternResource = R.drawable.o2__22;
			break;
		case _pt_dkVert:
			patternResource = R.drawable.o2__21;
			break;
		case _pt_horz:
			patternResource = R.drawable.o2__20;
			break;
		case _pt_vert:
			patternResource = R.drawable.o2__19;
			break;
		case _pt_upDiag:
			patternResource = R.drawable.o2__16;
			break;
		case _pt_dnDiag:
			patternResource = R.drawable.o2__15;
			break;
		case _pt_cross:
			patternResource = R.drawable.o2__43;
			break;
		case _pt_diagCross:
			patternResource = R.drawable.o2__5;
			break;
		case _pt_ltDnDiag:
			patternResource = R.drawable.o2__13;
			break;
		case _pt_ltUpDiag:
			patternResource = R.drawable.o2__14;
			break;
		case _pt_dkDnDiag:
			patternResource = R.drawable.o2__15;
			break;
		case _pt_dkUpDiag:
			patternResource = R.drawable.o2__16;
			break;
		case _pt_wdDnDiag:
			patternResource = R.drawable.o2__17;
			break;
		case _pt_wdUpDiag:
			patternResource = R.drawable.o2__18;
			break;
		case _pt_ltVert:
			patternResource = R.drawable.o2__19;
			break;
		case _pt_ltHorz:
			patternResource = R.drawable.o2__20;
			break;
		case _pt_narVert:
			patternResource = R.drawable.o2__21;
			break;
		case _pt_narHorz:
			patternResource = R.drawable.o2__24;
			break;
		case _pt_dashDnDiag:
			patternResource = R.drawable.o2__25;
			break;
		case _pt_dashUpDiag:
			patternResource = R.drawable.o2__26;
			break;
		case _pt_dashHorz:
			patternResource = R.drawable.o2__27;
			break;
		case _pt_dashVert:
			patternResource = R.drawable.o2__28;
			break;
		case _pt_smConfetti:
			patternResource = R.drawable.o2__29;
			break;
		case _pt_lgConfetti:
			patternResource = R.drawable.o2__30;
			break;
		case _pt_zigZag:
			patternResource = R.drawable.o2__31;
			break;
		case _pt_wave:
			patternResource = R.drawable.o2__32;
			break;
		case _pt_diagBrick:
			patternResource = R.drawable.o2__33;
			break;
		case _pt_horzBrick:
			patternResource = R.drawable.o2__34;
			break;
		case _pt_weave:
			patternResource = R.drawable.o2__35;
			break;
		case _pt_plaid:
			patternResource = R.drawable.o2__36;
			break;
		case _pt_divot:
			patternResource = R.drawable.o2__37;
			break;
		case _pt_dotGrid:
			patternResource = R.drawable.o2__38;
			break;
		case _pt_dotDmnd:
			patternResource = R.drawable.o2__39;
			break;
		case _pt_shingle:
			patternResource = R.drawable.o2__40;
			break;
		case _pt_trellis:
			patternResource = R.drawable.o2__41;
			break;
		case _pt_sphere:
			patternResource = R.drawable.o2__42;
			break;
		case _pt_smGrid:
			patternResource = R.drawable.o2__43;
			break;
		case _pt_lgGrid:
			patternResource = R.drawable.o2__44;
			break;
		case _pt_smCheck:
			patternResource = R.drawable.o2__45;
			break;
		case _pt_lgCheck:
			patternResource = R.drawable.o2__46;
			break;
		case _pt_openDmnd:
			patternResource = R.drawable.o2__47;
			break;
		case _pt_solidDmnd:
			patternResource = R.drawable.o2__48;
			break;
		default:
			patternResource = R.drawable.o2__0;
		}
		return patternResource;
	}

	/**
	 * Paint the given area with the given fill.
	 * 
	 * @param canvas
	 *            the target canvas
	 * @param shapePath
	 *            the path to fill
	 * @param fill
	 *            the fill to apply
	 * @param frameRect
	 *            the bounds of the filled area
	 * @param shadeFactor
	 *            the shading applied to solid and pattern colors
	 */
	public void drawFill(Canvas canvas, Path shapePath, Fill fill, ExtRectF frameRect, float shadeFactor) {
		// A null fill counts as empty and draws nothing.
		final TextEnums.FillKind fillKind = fill != null ? fill.getFillKind() : TextEnums.FillKind._ft_empty;
		Bitmap fillImage = null;
		switch (fillKind) {
        case _ft_solid: {
			canvas.drawPath(shapePath, GraphicsUtils.getSolidPaint(shadeColor(GraphicsUtils.solidFillColor(fill), shadeFactor)));
			break;
        }
        case _ft_image: {
			SheetObject imageFill = fill.getImage();
			// Float bounds are truncated to whole pixels for the bitmap destination.
			Rect clipBounds = new Rect((int)frameRect.left, (int)frameRect.top, (int)frameRect.right, (int)frameRect.bottom);
            // Edges are fractions of the frame removed from each side. In a 200 px wide frame,
            // left 0.1 and right 0.25 move the sides in by 20 and 50, leaving 130 px.
            if (fill.hasEdges()) { // crop edges
                final MutableDouble fillLeft = new MutableDouble(0),
                        fillTop = new MutableDouble(0),
                        fillRight = new MutableDouble(0),
                        fillBottom = new MutableDouble(0);
				fill.readEdges(fillLeft, fillTop, fillRight, fillBottom);
				int w = clipBounds.width();
                int h = clipBounds.height();
                clipBounds.set(clipBounds.left + (int)(w*fillLeft.getValue()), 
                		clipBounds.top + (int)(h*fillTop.getValue()), 
                		clipBounds.right - (int)(w*fillRight.getValue()),
                		clipBounds.bottom - (int)(h*fillBottom.getValue()));
			}
				
			// Decoded at the destination size, after cropping.
			fillImage = GraphicsUtils.decodeImage(imageFill.getFormula(), imageFill.type, clipBounds.width(), clipBounds.height());
			if (fillImage != null && shadowEffect != null) {
				fillImage = GraphicsUtils.applyColorEffect(fillImage, shadowEffect);
			}
			if (fillImage != null) {
				// The clip gives the rectangular bitmap the shape's outline; restore removes the
				// clip again for later drawing.
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipPath(shapePath);
				canvas.drawBitmap(fillImage, null, clipBounds, null);
				canvas.restore();
				// The bitmap is used only for this draw and is freed right away.
				fillImage.recycle();
			}
			break;
		}
        case _ft_gradient: {
            // Gradients receive the shade factor too, applied by the gradient helper.
            GradientUtils.drawFilledPath(canvas, fill, shapePath, frameRect, shadeFactor);
            break;
        }
        case _ft_pattern: {
			final FillTarget2 pattern = fill.pattern;
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipPath(shapePath);
			// The pattern color is forced opaque with a full alpha byte, shaded, and painted as
			// the background across the frame inside the clip.
			int backgroundColor = shadeColor(0xff000000 | pattern.getColor(), shadeFactor);
			Paint bitmapPaint = GraphicsUtils.getBitmapPaint();
            bitmapPaint.setColor(backgroundColor);
            canvas.drawRect(frameRect, bitmapPaint);
            // Raw texture bytes take precedence over the predefined tile for the pattern type.
            BytesValue textureData = pattern.texture != null ? pattern.texture.getData() : null;
            if (textureData == null) {
                // use predefined pattern bitmap
                int patternResource = getPatternDrawable(pattern.getPatternType());
                // Without a context no tile is decoded, and the second drawRect paints with the
                // paint's color alone.
                fillImage = context != null ? BitmapFactory.decodeResource(context.getResources(), patternResource) : null;
            } else {
                // create pattern bitmap from texture data
                fillImage = BitmapUtils.createPatternBitmap(textureData.getData(), tileWidth, tileHeight);
            }
            if (fillImage != null) {
                // REPEAT in both directions tiles the small bitmap across the whole frame.
                bitmapPaint.setShader(new BitmapShader(fillImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            // MULTIPLY with the pattern's color value tints the tile as it is drawn over the
            // background.
            bitmapPaint.setColorFilter(new PorterDuffColorFilter(pattern.getColorValue(), PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(frameRect, bitmapPaint);
			canvas.restore();
			if (fillImage != null) {
                fillImage.recycle();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Render a line using the given path
	 * 
	 * @param canvas
	 *            the target canvas
     * @param path
	 *            the local shape path
	 * @param lineStyle
	 *            the line format of the object
	 * @param frameRect
	 *            the bounds used for gradient lines
	 */
     void drawLine(Canvas canvas, Path path, ShapeFormat lineStyle, ExtRectF frameRect) {
         // The color comes from the line format first; a solid or gradient fill in the format
         // overrides it.
         Paint linePaint = GraphicsUtils.getBitmapPaint();
         linePaint.setAntiAlias(true);
         linePaint.setStyle(Paint.Style.STROKE);
         // Model width times scale; the same value sets the dash lengths and the gradient padding.
         float width = (float) (lineStyle.getWidth() * scale);
         linePaint.setStrokeWidth(width);
         applyDashStyle(linePaint, lineStyle);
         linePaint.setColor(GraphicsUtils.colorOf(lineStyle));
         final Fill fill = lineStyle.getFill();
         if (fill != null) {
             switch (fill.getFillKind()) {
             case _ft_solid:
                 linePaint.setColor(GraphicsUtils.solidFillColor(fill));
                 break;
             case _ft_gradient:
                 // inflate bounds for drawing of thick line
                 ExtRectF shaderBounds = ExtRectF.inset(frameRect, -width/2, -width/2);
                 Shader lineGradient = GradientUtils.createShader(fill.getGradient(), shaderBounds);
                 linePaint.setShader(lineGradient);
                 break;
             default:
                 break;
            }
		}
         canvas.drawPath(path, linePaint);
	 }
	 
    /**
     * Apply dashing according to the line's dash style.
     * 
     * @param linePaint
     *            the paint to configure
     * @param lineStyle
     *            the line format supplying dash style and width
     */
    void applyDashStyle(Paint linePaint, ShapeFormat lineStyle) {
        Constants.LineStyle strokeStyle = lineStyle.getDashStyle();
        // Dash lengths scale with the stroke width; a 3-unit dashed line draws 6 on and 6 off.
        float width = (float) (lineStyle.getWidth() * scale);
        switch (strokeStyle) {
        case _ls_dashed: {
            final float[] intervals = { width*2.f, width*2.f };
            linePaint.setPathEffect(new DashPathEffect(intervals, 0));
            break;
        }
        case _ls_dashed_long: {
            final float[] intervals = { width*4.f, width*4.f };
            linePaint.setPathEffect(new DashPathEffect(intervals, 0));
            break;
        }
        case _ls_dotted: {
            final float[] intervals = { width*1.f, width*1.f };
            linePaint.setPathEffect(new DashPathEffect(intervals, 0));
            break;
        }
        case _ls_dotted_round: {
            // Round caps add half a width at each end, so each short dash shows as a dot, with
            // gaps of two widths between dots.
            final float[] intervals = { width*0.25f, width*2.f };
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setPathEffect(new DashPathEffect(intervals, 0));
            break;
        }
        default:
            // Clears any path effect left on the paint from an earlier dashed line.
            linePaint.setPathEffect(null);
        }
     }

    /**
     * Fills when inverted and the builder has a shade level, or whenever not inverted. Strokes
     * when not inverted, or when inverted and a builder reports an outline.
     */
    public void draw(PathBuilder pathBuilder, Path path, Canvas canvas) {
        // fill shape when it is shaded in inverted mode, and always otherwise
		if (fillStyle != null) {
			if ((inverted && pathBuilder != null && pathBuilder.getShadeLevel() != TextEnums.FormatMode._pfmt_none) || !inverted) {
				// Without a builder the shade factor is 0, so colors stay unshaded.
				float shadeFactor = pathBuilder != null ? getShadeFactor(pathBuilder.getShadeLevel()) : 0;
				drawFill(canvas, path, fillStyle, clipRect, shadeFactor);
			}
		}
		// stroke the outline unless inverted; in inverted mode only when the path is outlined
		if (lineStyle != null && !(inverted && (pathBuilder == null || (pathBuilder != null && !pathBuilder.isOutlined())))) {
			// Drawn after the fill, so the outline sits on top of it.
			drawLine(canvas, path, lineStyle, clipRect);
		}
	}
}
