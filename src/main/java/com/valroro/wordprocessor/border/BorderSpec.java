/*
 * Combines a border style with a thickness, gap, shadow flag and color, and answers layout
 * questions by delegating geometry to the shared BorderPattern for that style. resolveSpec turns a
 * Border into an instance, falling back to a given default when the Border is null or has no
 * style. It can also swap the thin and thick sides by mirroring the style first. getColor gives
 * the first two segments of the 3D styles colors rescaled from the base color.
 */
package com.valroro.wordprocessor.border;

import com.valroro.o2.formula.Border;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.datetime.ColorMath;
import com.valroro.o2.formula.ColorValue;

/**
 * Resolves a Border spec into renderable drawing parameters.
 * Doesn't handle rendering itself.
 */
final class BorderSpec
{
	public final LayoutEnums.BorderStyle style;
	public final boolean spaced;
	public final float gap;
	public final float thickness;

	private final int color;
	private final BorderPattern pattern;

	private BorderSpec()
	{
		// Shared fallback with no style and zero thickness and gap, so its pattern has no
		// segments.
		this( LayoutEnums.BorderStyle._dbs_none, 0, false, 0, 0, false );
	}

	public BorderSpec( LayoutEnums.BorderStyle style, float thickness, boolean spaced, float gap, int color, boolean mirror )
	{
		this.style = mirror ? mirrorStyle( style ) : style;
		this.thickness = thickness;
		this.spaced = spaced;
		this.gap = gap;
		this.color = color;
		this.pattern = BorderPattern.forStyle( this.style );
	}

	private static LayoutEnums.BorderStyle mirrorStyle( LayoutEnums.BorderStyle style )
	{
		switch( style )
		{
		case _dbs_thinThickSmallGap:
			style = LayoutEnums.BorderStyle._dbs_thickThinSmallGap;
			break;
		case _dbs_thickThinSmallGap:
			style = LayoutEnums.BorderStyle._dbs_thinThickSmallGap;
			break;
		case _dbs_thinThickMediumGap:
			style = LayoutEnums.BorderStyle._dbs_thickThinMediumGap;
			break;
		case _dbs_thickThinMediumGap:
			style = LayoutEnums.BorderStyle._dbs_thinThickMediumGap;
			break;
		case _dbs_thinThickLargeGap:
			style = LayoutEnums.BorderStyle._dbs_thickThinLargeGap;
			break;
		case _dbs_thickThinLargeGap:
			style = LayoutEnums.BorderStyle._dbs_thinThickLargeGap;
			break;
		case _dbs_threeDEngrave:
			style = LayoutEnums.BorderStyle._dbs_threeDEmboss;
			break;
		case _dbs_threeDEmboss:
			style = LayoutEnums.BorderStyle._dbs_threeDEngrave;
			break;
		default:
			break;
		}
		return style;
	}
	
	/**
	 * Created on the first getDefault call and reused afterwards.
	 */
	private static BorderSpec defaultSpec; 

	public static BorderSpec getDefault()
	{
		if( null == defaultSpec )
		{
			defaultSpec = new BorderSpec();
		}
		return defaultSpec;
	}

	public static BorderSpec fromSpec( Border spec )
	{
		return resolveSpec( spec, false, getDefault() );
	}

	public static BorderSpec resolveSpec( Border spec, boolean forceMirror, BorderSpec defaultSpec )
	{
		BorderSpec result;
		if( null != spec )
		{
			if( spec.getStyle() != LayoutEnums.BorderStyle._dbs_none )
			{
				ColorValue color = spec.getColor();
				int colorValue = color != null ? color.getValue() : 0xFF000000;
				// The shadow flag becomes spaced, and a shadowed border is never mirrored even
				// when forceMirror is set.
				result = new BorderSpec( spec.getStyle(), (float)spec.getSizePoints(), spec.getShadow(), (float)spec.getSpacePoints(), colorValue, forceMirror && !spec.getShadow() );
			}
			else
			{
				result = defaultSpec;
			}
		}
		else
		{
			result = defaultSpec;
		}
		return result;
	}

	/**
	 * Returns the segment's own scaled thickness via thicknessOf, while getThickness below returns
	 * the segment's start offset via offsetOf.
	 */
	public float getOffset( int segmentIndex )
	{
		return pattern.thicknessOf( segmentIndex, thickness );
	}

	public float getThickness( int segment )
	{
		return pattern.offsetOf( segment, thickness );
	}

	/**
	 * Number of line segments in this border's pattern.
	 */
	public int getSegmentCount()
	{
		return pattern.segmentCount();
	}

	/**
	 * Example: double style at thickness 2 with gap 1 gives 1 + 6 = 7.
	 */
	public float getTotalWidth()
	{
		return gap + getScaledWidth();
	}

	public BorderPattern.Segment.LineStyle getSegment( int i )
	{
		return pattern.styleAt( i );
	}

	public float getScaledWidth()
	{
		return pattern.widthForScale( thickness );
	}

	public int getColor( int segmentIndex )
	{
		int result = color;

		if( style == LayoutEnums.BorderStyle._dbs_threeDEmboss || style == LayoutEnums.BorderStyle._dbs_threeDEngrave )
		{
			// Segment 0 is scaled by 0.85 and segment 1 by 0.60; the third segment and all non-3D
			// styles keep the base color.
			switch( segmentIndex )
			{
			case 0:
				result = scaleColor( color, 0.85 );
				break;
			case 1:
				result = scaleColor( color, 0.60 );
				break;
			}
		}

		return result;
	}

	private static int scaleColor( int baseColor, double factor )
	{
		// The rotate-left and rotate-right calls wrap the saturation scaling, in that order.
		int c = ColorMath.rotateChannelsLeft( baseColor );
		c = ColorMath.scaleSaturation( c, factor );
		c = ColorMath.rotateChannelsRight( c );
		return c;
	}

	/**
	 * A spaced border reports its full scaled line width here rather than the gap field; an
	 * unspaced one gives 0.
	 */
	public float getGapWidth()
	{
		return spaced ? getScaledWidth() : 0;
	}

	/**
	 * Styles outside the three thin/thick pairs and the 3D pair, such as the thin-thick-thin
	 * styles, come back unchanged.
	 */
	public LayoutEnums.BorderStyle getMirroredStyle()
	{
		return mirrorStyle( style );
	}
}
