/*
 * Draws, compares and converts cell fills stored in CellBorders objects. The style value chooses
 * no fill, clear, solid or a pattern, and two ColorValue slots hold the colors. In these methods
 * the right border slot acts as the background color and the left border slot as the foreground
 * color. drawFill resolves those colors against the caller's defaults and paints clear and solid
 * fills as plain rectangles. For every other style it builds an 8x8 bitmap from a 64-bit pattern
 * and tiles it across the rectangle with a repeating shader.
 */
package com.valroro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.valroro.iphone.ExtRectF;
import com.valroro.o2.formula.AnimationTypes.ValueKind;
import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.ColorValue;

public class FillPatternUtils {

	/**
	 * Nil, clear and solid need no tile and return null; any style the switch does not list leaves
	 * pattern at 0, which produces a tile made only of the background color.
	 */
	private static Bitmap createPatternBitmap(ValueKind sz, int fore, int back) {
	    long pattern = 0;
	    switch (sz) {
	    case _dspt_nil:
	    case _dspt_clear:
	    case _dspt_solid:
	    	return null;
	    case _dspt_pct5:	// 5%
	        pattern = 0x0000020000002000L;
	        break;
	    case _dspt_pct10:	// 10%
	        pattern = 0x2000020020000200L;
	        break;
	    case _dspt_pct12:	// 12%
	        pattern = 0x0200200002002000L;
	        break;
	    case _dspt_pct15:	// 15%
	        pattern = 0x0020000200200002L;
	        break;
	    case _dspt_pct20:  // 20%
	        pattern = 0x2200880022008800L;
	        break;
	    case _dspt_pct25:  // 25%
	        pattern = 0x2288228822882288L;
	        break;
	    case _dspt_pct30:  // 30% 
	        pattern = 0x11AA44AA11AA44AAL;
	        break;
	    case _dspt_pct35:  // 35% 
	        pattern = 0xAA44AA55AA44AA55L;
	        break;
	    case _dspt_pct37:  // 37% 
	        pattern = 0xAA55AA44AA55AA44L;
	        break;
	    case _dspt_pct40:   // 40%
	        pattern = 0xAA45AA55AA54AA55L;
	        break;
	    case _dspt_pct45:   // 45%
	        pattern = 5019918924711089578L;
	        break;
	    case _dspt_pct50:   // 50%
	        pattern = 0xAA55AA55AA55AA55L;
	        break;
	    case _dspt_pct55:   // 55%
	        pattern = 0x55AA55AA55AA55AAL;
	        break;
	    case _dspt_pct60:   // 60%
	        pattern = 0xEE55BB55EE55BB55L;
	        break;
	    case _dspt_pct62:   // 62%
	        pattern = 6177625795997685230L;
	        break;
	    case _dspt_pct65:   // 65%
	        pattern = 6191980800769938875L;
	        break;
	    case _dspt_pct70:   // 70%
	        pattern = 0xDD77DD77DD77DD77L;
	        break;
	    case _dspt_pct75:   // 75%
	        pattern = -9570733325942921L;
	        break;
	    case _dspt_pct80:   // 80%
	        pattern = -36028831387090953L;
	        break;
	    case _dspt_pct85:   // 85%
	        pattern = -2251937261027331L;
	        break;
	    case _dspt_pct87:   // 87%
	        pattern = -9007749010685961L;
	        break;
	    case _dspt_pct90:   // 90%
	        pattern = -144115325514809347L;
	        break;
	    case _dspt_pct95:   // 95%
	        pattern = 0xFFFFFFFDFFFFFFDFL;
	        break;
	    case _dspt_vertStripe: 
	        pattern = 0x3333333333333333L;
	        break;
	    case _dspt_horzStripe: 
	        pattern = 0x00FFFF0000FFFF00L;
	        break;
	    case _dspt_horzCross:
	        pattern = 7393108928392436070L;
	        break;
	    case _dspt_reverseDiagStripe:   // reverse dark diagonal
	        pattern = 0x3366CC993366CC99L;
	        break;
	    case _dspt_diagStripe: // dark diagonal
	        pattern = -4909505820743569801L;
	        break;
	    case _dspt_diagCross:
	        pattern = -28711104761168026L;
	        break;
	    case _dspt_thinHorzStripe:
	        pattern = 0x0000FF000000FF00L;
	        break;
	    case _dspt_thinVertStripe:
	        pattern = 0x2222222222222222L;
	        break;
	    case _dspt_thinReverseDiagStripe: 
	        pattern = 0x2244881122448811L;
	        break;
	    case _dspt_thinDiagStripe:
	        pattern = 4909505820743569800L;
	        break;
	    case _dspt_thinHorzCross:
	        pattern = -62449911125106142L;
	        break;
	    case _dspt_thinDiagCross:
	        pattern = -8622948160776101291L;
	        break;

	    }
	    
	    // The tile is fixed at 8x8, which uses exactly the 64 bits of the pattern value.
	    int width = 8;
	    int height = 8;
	    
        int[] pixels = new int[width * height];
        long mask = 0x8000000000000000L;
        
        // The pattern's bits map to the 8x8 pixels row by row, most significant bit first.
        for (int y = 0; y < height; ++y) {
        	for (int x = 0; x < width; ++x) {
        		int offset = y * width + x;
        		// The mask is rebuilt from the top bit for each pixel, e.g. y=1, x=2 gives offset
        		// 10, which tests the eleventh bit from the top.
        		mask = 0x8000000000000000L >>> offset;
		        if ((pattern & mask) != 0) {
		            pixels[offset] = fore;
		        } else {
		        	pixels[offset] = back;
		        }
        	}
        }

        // ARGB_8888 takes the fore and back ints as ARGB, so a color with a zero alpha byte comes
        // out transparent in the tile.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Builds a clear-style fill whose background is backColor and whose foreground is marked auto
	 * with the value 0xFFFFFF, which has a zero alpha byte.
	 */
	public static CellBorders createDefaultFill(int backColor) {
		CellBorders ret = new CellBorders();
		ret.setStyle(ValueKind._dspt_clear);
		ColorValue rightBorder = new ColorValue();
		rightBorder.setColor(backColor);
		ret.setRightBorder(rightBorder);
		ColorValue leftBorder = new ColorValue();
		leftBorder.setColor(0xFFFFFF);
		leftBorder.setAuto(true);
		ret.setLeftBorder(leftBorder);
		return ret;
	}
	
	/**
	 * A null fill or a nil style draws nothing; a missing or auto color falls back to the matching
	 * default passed in.
	 */
	public static void drawFill(Canvas canvas, Paint paint, ExtRectF rect, CellBorders fill, int defaultForeColor, int defaultBackColor) {
		if (fill != null) {
			final ValueKind sz = fill.getStyle();
			if (sz != ValueKind._dspt_nil) {
				ColorValue backColor = null;
				ColorValue foreColor = null;
				Bitmap bm = null;
				int backColorValue = defaultBackColor;
				int foreColorValue = defaultForeColor;
				backColor = fill.getRightBorder();
				if (backColor != null && !backColor.isAuto()) {
					backColorValue = backColor.getColor();
				}
				foreColor = fill.getLeftBorder();
				if (foreColor != null && !foreColor.isAuto()) {
					foreColorValue = foreColor.getColor();
				}
				
				// The paint comes back with FILL style and the last color set, but its shader is
				// always reset to null after a pattern draw.
				paint.setStyle(Paint.Style.FILL);
				switch (sz) {
				case _dspt_clear:
					// Clear fills paint only the background color and skip the draw when its alpha
					// is zero, e.g. a color stored as 0xFFFFFF.
					if (Color.alpha(backColorValue) != 0x0) {
						paint.setColor(backColorValue);
						canvas.drawRect(rect, paint);
					}
					break;	
				// Solid fills paint only the foreground color, under the same zero-alpha skip.
				case _dspt_solid:
					if (Color.alpha(foreColorValue) != 0x0) {
						paint.setColor(foreColorValue);
						canvas.drawRect(rect, paint);
					}
					break;
					
				default:
					// A new tile is built on every draw and recycled straight after; the shader is
					// taken off the paint first so the paint does not keep the recycled bitmap.
					bm = createPatternBitmap(sz, foreColorValue, backColorValue);
					if (bm != null) {
						Shader bms = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						paint.setShader(bms);
						canvas.drawRect(rect, paint);
						paint.setShader(null);
						bm.recycle();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * A null fill writes white foreground and background with the nil style; otherwise both color
	 * slots must be non-null, because they are read without checks.
	 */
	public static void applyFill(CellRecord3 cell, CellBorders fill) {
		if (fill == null) {
			cell.setCellColors(0xFFFFFF, 0xFFFFFF, ValueKind._dspt_nil);
		} else {
			cell.setCellColors(fill.getLeftBorder().getColor(), fill.getRightBorder().getColor(), fill.getStyle());
		}
	}
	
	/**
	 * Clear needs a background color and solid needs a foreground color to count; every pattern
	 * style counts as a fill without checking its colors.
	 */
	public static boolean hasFill(CellBorders fill) {
		if (fill == null) {
			return false;
		}
		switch (fill.getStyle()) {
		case _dspt_clear:
			if (fill.getRightBorder() == null)
				return false;
			break;
		case _dspt_solid:
			if (fill.getLeftBorder() == null)
				return false;
			break;
		case _dspt_nil:
			return false;
		}
		return true;
	}
	
	/**
	 * A null fill counts as nil. When the styles match, only the colors that style uses are
	 * compared, and each compared slot must be non-null in fill1.
	 */
	public static boolean isSameFill(CellBorders fill1, CellBorders fill2) {
		ValueKind style1 = fill1 != null ? fill1.getStyle() : ValueKind._dspt_nil;
		ValueKind style2 = fill2 != null ? fill2.getStyle() : ValueKind._dspt_nil;
		if (style1 != style2) {
			return false;
		}
		switch (style1) {
		case _dspt_nil:
			return true;
		case _dspt_clear:
			return fill1.getRightBorder().matches(fill2.getRightBorder());
		case _dspt_solid:
			return fill1.getLeftBorder().matches(fill2.getLeftBorder());
		default:
			return fill1.getRightBorder().matches(fill2.getRightBorder()) &&
					fill1.getLeftBorder().matches(fill2.getLeftBorder());
		}
	}
	
	/**
	 * Solid returns the foreground color, or black when it is auto; clear and pattern styles
	 * return the background color unless it is missing or auto. Every other case, including a null
	 * fill, returns 0xFFFFFF.
	 */
	public static int getFillColor(CellBorders fill) {
		if (fill != null) {
			ColorValue color = null;
			ValueKind style = fill.getStyle();
			switch (style) {
			case _dspt_nil:
				break;
			case _dspt_solid:
				color = fill.getLeftBorder();
				return color.isAuto() ? Color.BLACK : color.getColor();
			case _dspt_clear:
			default:
				color = fill.getRightBorder();
				if (color != null && !color.isAuto()) {
					return color.getColor();
				}
				break;
			}
		}
		return 0xFFFFFF;
	}
}
