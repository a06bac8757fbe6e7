/*
 * Turns a border style into a cached list of line segments whose widths and leading gaps are each
 * a fixed amount plus a multiple of the border thickness. forStyle builds one pattern per style on
 * first request by running the chained add calls in buildSegments. In that chain, a gap call only
 * records a pending gap, which the next segment call stores in its Segment and then clears. The
 * running fixed and variable lengths let widthForScale give the whole width. offsetOf, thicknessOf
 * and styleAt answer per segment, returning 0 or PLAIN for indices outside the list.
 */
package com.valroro.wordprocessor.border;

import com.valroro.o2.formula.LayoutEnums;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @see BorderSpec
 */
final class BorderPattern
{
	/**
	 * One pattern per style, built on first request and reused for every later call.
	 */
	private static final HashMap<LayoutEnums.BorderStyle, BorderPattern> cache = new HashMap<LayoutEnums.BorderStyle, BorderPattern>();

	public static final class Segment
	{
		public enum LineStyle
		{
			PLAIN,
			WAVE,
			DOTTED,
			DASH_SMALL_GAP,
			DASHED,
			DOT_DASH,
			DOT_DOT_DASH,
			DASH_DOT_STROKED
		}

		/**
		 * Segments with equal parameters are shared; keyOf builds the lookup string from all five
		 * values, so segments differing only in style get separate entries.
		 */
		private static final HashMap<String, Segment> cache = new HashMap<String, Segment>();

		/**
		 * Relative to Thickness
		 */
		private final float variableThickness;
		private final float fixedThickness;
		/**
		 * Together with fixedGap, gives the gap in front of this segment as variableGap *
		 * thickness + fixedGap.
		 */
		private final float variableGap;
		private final float fixedGap;
		public final LineStyle style;

		private Segment( float variableThickness, float fixedThickness, float variableGap, float fixedGap, LineStyle style )
		{
			this.style = style;
			this.variableThickness = variableThickness;
			this.fixedThickness = fixedThickness;
			this.variableGap = variableGap;
			this.fixedGap = fixedGap;
		}

		public static Segment create( float variableThickness, float fixedThickness, float variableGap, float fixedGap, LineStyle style )
		{
			String key = keyOf( variableThickness, fixedThickness, variableGap, fixedGap, style );
			Segment result = cache.get( key );
			if( null == result )
			{
				result = new Segment( variableThickness, fixedThickness, variableGap, fixedGap, style );
				cache.put( key, result );
			}
			return result;
		}

		private static String keyOf( float variableThickness, float fixedThickness, float variableGap, float fixedGap, LineStyle style )
		{
			StringBuilder key = new StringBuilder();
			key.append( "variableThickness:" ).append( variableThickness );
			key.append( "fixedThickness:" ).append( fixedThickness );
			key.append( "variableGap:" ).append( variableGap );
			key.append( "fixedGap:" ).append( fixedGap );
			key.append( "Style:" ).append( style );
			return key.toString();
		}

		/**
		 * Example: variableThickness 1 and fixedThickness 0 at thickness 2 give 2, while a fixed
		 * 0.75 segment stays 0.75 at any thickness.
		 */
		public float widthAt( float thickness )
		{
			return variableThickness * thickness + fixedThickness;
		}

		public float gapAt( float thickness )
		{
			return variableGap * thickness + fixedGap;
		}

	}

	private final ArrayList<Segment> segments = new ArrayList<Segment>();

	private float fixedLength = 0;
	private float variableLength = 0;
	/**
	 * Gap from the last gap call, held until the next segment takes it; pendingThickness holds the
	 * thickness-scaled part and pendingGap the fixed part.
	 */
	private float pendingGap = 0;
	private float pendingThickness = 0;

	private BorderPattern( LayoutEnums.BorderStyle style )
	{
		buildSegments( this, style );
	}

	/**
	 * Distance from the pattern start to segment index: every earlier segment's gap and thickness,
	 * plus the gap in front of this one. Index 0 or an index out of range gives 0. Example, double
	 * style at thickness 2: segment 1 lies at (0 + 2) + 2 = 4.
	 */
	private static float sumBefore( ArrayList<Segment> segments, int index, float thickness )
	{
		float result = 0;
		if( index > 0 && index < segments.size() )
		{
			float runningTotal = 0;
			for( int i = 0; i < index; ++i )
			{
				runningTotal += gapAt( segments, i, thickness ) + thicknessAt( segments, i, thickness );
			}
			result = runningTotal + gapAt( segments, index, thickness );
		}
		return result;
	}

	private BorderPattern addVariableSegment( float variableThickness, Segment.LineStyle style )
	{
		float fixedThickness = 0;
		// Passes the pending gap as this segment's leading gap, then clears it so that it belongs
		// to this segment only.
		segments.add( Segment.create( variableThickness, fixedThickness, pendingThickness, pendingGap, style ) );
		variableLength += variableThickness;
		pendingThickness = 0;
		pendingGap = 0;
		return this;
	}

	public static BorderPattern forStyle( LayoutEnums.BorderStyle style )
	{
		BorderPattern result = cache.get( style );
		if( null == result )
		{
			result = new BorderPattern( style );
			cache.put( style, result );
		}
		return result;
	}

	private static void buildSegments( BorderPattern pattern, LayoutEnums.BorderStyle style )
	{
		switch( style )
		{
		case _dbs_none:
			// <no segments>
			break;

		case _dbs_single:
			pattern.addVariableSegment( 1, Segment.LineStyle.PLAIN );
			break;

		case _dbs_double:
			pattern.addVariableSegment( 1, Segment.LineStyle.PLAIN ).addVariableGap( 1 ).addVariableSegment( 1, Segment.LineStyle.PLAIN );
			break;

		case _dbs_triple:
			pattern.addVariableSegment( 1, Segment.LineStyle.PLAIN ).addVariableGap( 1 ).addVariableSegment( 1, Segment.LineStyle.PLAIN ).addVariableGap( 1 )
					.addVariableSegment( 1, Segment.LineStyle.PLAIN );
			break;

		case _dbs_dotted:
			pattern.addVariableSegment( 1, Segment.LineStyle.DOTTED );
			break;

		case _dbs_dashSmallGap:
			pattern.addVariableSegment( 1, Segment.LineStyle.DASH_SMALL_GAP );
			break;

		case _dbs_dashed:
			pattern.addVariableSegment( 1, Segment.LineStyle.DASHED );
			break;

		case _dbs_dotDash:
			pattern.addVariableSegment( 1, Segment.LineStyle.DOT_DASH );
			break;

		case _dbs_dotDotDash:
			pattern.addVariableSegment( 1, Segment.LineStyle.DOT_DOT_DASH );
			break;

		case _dbs_dashDotStroked:
			pattern.addVariableSegment( 1, Segment.LineStyle.DASH_DOT_STROKED );
			break;

		case _dbs_wave:
			pattern.addVariableSegment( 1, Segment.LineStyle.WAVE );
			break;

		case _dbs_doubleWave:
			// No gap between the two waves, so the second starts right where the first ends.
			pattern.addVariableSegment( 1, Segment.LineStyle.WAVE ).addVariableSegment( 1, Segment.LineStyle.WAVE );
			break;

		case _dbs_thinThickSmallGap:
			// Example: fixed 0.75, fixed gap 0.75 and variable 1 make widthForScale give 1.5 + 3 =
			// 4.5 at thickness 3.
			pattern.addFixedSegment( 0.75f, Segment.LineStyle.PLAIN ).addFixedGap( 0.75f ).addVariableSegment( 1, Segment.LineStyle.PLAIN );
			break;

		case _dbs_thickThinSmallGap:
			pattern.addVariableSegment( 1, Segment.LineStyle.PLAIN ).addFixedGap( 0.75f ).addFixedSegment( 0.75f, Segment.LineStyle.PLAIN );
			break;

		case _dbs_thinThickMediumGap:
			pattern.addFixedSegment( 0.5f, Segment.LineStyle.PLAIN ).addVariableGap( 0.5f ).addVariableSegment( 1, Segment.LineStyle.PLAIN );
			break;

		case _dbs_thickThinMediumGap:
			pattern.addVariableSegment( 1, Segment.LineStyle.PLAIN ).addVariableGap( 0.5f ).addFixedSegment( 0.5f, Segment.LineStyle.PLAIN );
			break;

		case _dbs_thinThickLargeGap:
			// Neither line scales with thickness here; only the gap between them grows.
			pattern.addFixedSegment( 0.75f, Segment.LineStyle.PLAIN ).addVariableGap( 1 ).addFixedSegment( 1.5f, Segment.LineStyle.PLAIN );
			break;

		case _dbs_thickThinLargeGap:
			pattern.addFixedSegment( 1.5f, Segment.LineStyle.PLAIN ).addVariableGap( 1 ).addFixedSegment( 0.75f, Segment.LineStyle.PLAIN );
			break;

		// Engrave and emboss share one geometry; BorderSpec tells them apart only by the color it
		// gives each segment.
		case _dbs_threeDEngrave: // fall through
		case _dbs_threeDEmboss:
			pattern.addFixedSegment( 1.5f, Segment.LineStyle.PLAIN ).addVariableSegment( 1, Segment.LineStyle.PLAIN ).addFixedSegment( 1.5f, Segment.LineStyle.PLAIN );
			break;

		// The default label sits mid-switch, but Java matches labels regardless of order, so the
		// three-part cases below still apply.
		default:
			break;

		case _dbs_thinThickThinSmallGap:
			pattern.addFixedSegment( 0.75f, Segment.LineStyle.PLAIN ).addFixedGap( 0.75f ).addVariableSegment( 1, Segment.LineStyle.PLAIN ).addFixedGap( 0.75f )
					.addFixedSegment( 0.75f, Segment.LineStyle.PLAIN );
			break;

		case _dbs_thinThickThinMediumGap:
			pattern.addFixedSegment( 0.5f, Segment.LineStyle.PLAIN ).addVariableGap( 0.5f ).addVariableSegment( 1, Segment.LineStyle.PLAIN ).addVariableGap( 0.5f )
					.addFixedSegment( 0.5f, Segment.LineStyle.PLAIN );
			break;

		case _dbs_thinThickThinLargeGap:
			pattern.addFixedSegment( 0.75f, Segment.LineStyle.PLAIN ).addVariableGap( 1 ).addFixedSegment( 1.5f, Segment.LineStyle.PLAIN ).addVariableGap( 1 )
					.addFixedSegment( 0.75f, Segment.LineStyle.PLAIN );
			break;

		}
	}

	private static float thicknessAt( ArrayList<Segment> segments, int index, float thickness )
	{
		return index >= 0 && index < segments.size() ? segments.get( index ).widthAt( thickness ) : 0;
	}

	/**
	 * Replaces rather than adds to any pending gap, so two gap calls in a row leave only the
	 * second on the next segment, though both count in variableLength.
	 */
	private BorderPattern addVariableGap( float variableGap )
	{
		pendingThickness = variableGap;
		pendingGap = 0;
		variableLength += variableGap;
		return this;
	}

	private BorderPattern addFixedSegment( float fixedThickness, Segment.LineStyle style )
	{
		float variableThickness = 0;
		segments.add( Segment.create( variableThickness, fixedThickness, pendingThickness, pendingGap, style ) );
		fixedLength += fixedThickness;
		pendingThickness = 0;
		pendingGap = 0;
		return this;
	}

	private static float gapAt( ArrayList<Segment> segments, int index, float thickness )
	{
		return index >= 0 && index < segments.size() ? segments.get( index ).gapAt( thickness ) : 0;
	}

	private BorderPattern addFixedGap( float fixedGap )
	{
		pendingThickness = 0;
		pendingGap = fixedGap;
		fixedLength += fixedGap;
		return this;
	}

	/**
	 * Example: double is 1 + 1 + 1 variable, so at thickness 2 the whole border is 6 wide.
	 */
	public float widthForScale( float thickness )
	{
		return fixedLength + variableLength * thickness;
	}

	public float offsetOf( int index, float thickness )
	{
		return sumBefore( segments, index, thickness );
	}

	public int segmentCount()
	{
		return segments.size();
	}

	public Segment.LineStyle styleAt( int i )
	{
		Segment.LineStyle result = Segment.LineStyle.PLAIN;
		if( i >= 0 && i < segments.size() )
		{
			result = segments.get( i ).style;
		}
		return result;
	}

	public float thicknessOf( int segmentIndex, float thickness )
	{
		return thicknessAt( segments, segmentIndex, thickness );
	}
}
