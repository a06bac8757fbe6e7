/*
 * Maps each slide layout type to the display name of its layout. Four types (blank, title slide,
 * title and content, two content) get a key built by ByteArrays.wrapName from a "Layout_" string.
 * Every other type gets literal text through ArchiveCodec.wrapString, always with false and
 * _invalid_bool. The lookup is one linear if-else chain with no shared state, so branch order only
 * matters for the final else.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Holds only the static lookup and reads none of the BaseValue state it inherits, so callers need
 * no instance.
 */
public class LayoutNameResolver extends BaseValue {
/**
 * Compares with ==, so a null argument matches no branch and falls to the final else, returning
 * "Custom Layout" rather than throwing. SL_LayoutNone has no branch of its own and also ends
 * there, sharing its text with SL_LayoutCustom; any constant later added to SlideLayoutType
 * without a branch would too. Several names differ from the constant's wording:
 * SL_LayoutFourObjects gives "Dual column_2x2", SL_LayoutTwoTextAndTwoObjects gives "Comparison"
 * and SL_LayoutVerticalText gives "Title and Vertical Text". To match a layout by its text, use
 * this table, not the constant name.
 */
static
public MutableString getLayoutName(PlaceholderTypes.SlideLayoutType LayoutType)
{
	// Blank is the first of the four wrapName cases. Each passes a new MutableString and null,
	// unlike the wrapString cases, which pass plain literals. The others are
	// SL_LayoutTitleAndObject ("Layout_TitleAndContent"), SL_LayoutTitle ("Layout_TitleSlide") and
	// SL_LayoutTwoObjects ("Layout_TwoContent").
	if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutBlank)
		return ByteArrays.wrapName(new MutableString("Layout_Blank"), null);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutChart)
		return ArchiveCodec.wrapString("Chart", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutChartAndText)
		return ArchiveCodec.wrapString("Chart and Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutClipArtAndText)
		return ArchiveCodec.wrapString("Clipart and Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutClipArtAndVerticalText)
		return ArchiveCodec.wrapString("Clipart and Vertical Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutCustom)
		return ArchiveCodec.wrapString("Custom Layout", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutDiagram)
		return ArchiveCodec.wrapString("Diagram", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutFourObjects)
		return ArchiveCodec.wrapString("Dual column_2x2", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutMediaAndText)
		return ArchiveCodec.wrapString("Media and Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTitleAndObject)
		return ByteArrays.wrapName(new MutableString("Layout_TitleAndContent"), null);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutObjectAndTwoObject)
		return ArchiveCodec.wrapString("Object and Two Objects", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutObjectAndText)
		return ArchiveCodec.wrapString("Object and Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutObject)
		return ArchiveCodec.wrapString("Object", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutObjectOverText)
		return ArchiveCodec.wrapString("Object over Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTitleObjectAndCaption)
		return ArchiveCodec.wrapString("Content with Caption", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutPictureAndCaption)
		return ArchiveCodec.wrapString("Picture with Caption", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutSectionHeader)
		return ArchiveCodec.wrapString("Section Header", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTable)
		return ArchiveCodec.wrapString("Table", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTitle)
		return ByteArrays.wrapName(new MutableString("Layout_TitleSlide"), null);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTitleOnly)
		return ArchiveCodec.wrapString("Title Only", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoColumnText)
		return ArchiveCodec.wrapString("Two Column Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects)
		return ByteArrays.wrapName(new MutableString("Layout_TwoContent"), null);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjectsAndObject)
		return ArchiveCodec.wrapString("Two Objects and Object", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjectsAndText)
		return ArchiveCodec.wrapString("Two objects and Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjectsOverText)
		return ArchiveCodec.wrapString("Two Objects over Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoTextAndTwoObjects)
		return ArchiveCodec.wrapString("Comparison", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutText)
		return ArchiveCodec.wrapString("Text and Content", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTextAndChart)
		return ArchiveCodec.wrapString("Text and Chart", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTextAndClipArt)
		return ArchiveCodec.wrapString("Text and Clipart", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTextAndMedia)
		return ArchiveCodec.wrapString("Text and Media", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTextAndObject)
		return ArchiveCodec.wrapString("Text and Object", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTextAndTwoObjects)
		return ArchiveCodec.wrapString("Text and Two Objects", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutTextOverObject)
		return ArchiveCodec.wrapString("Text, subtitle and content", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutVerticalTitleAndText)
		return ArchiveCodec.wrapString("Vertical Title and Text", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutVerticalTitleAndTextOverChart)
		return ArchiveCodec.wrapString("Vertical Title and Text over Chart", false, Constants.TriState._invalid_bool);
	else if (LayoutType == PlaceholderTypes.SlideLayoutType.SL_LayoutVerticalText)
		return ArchiveCodec.wrapString("Title and Vertical Text", false, Constants.TriState._invalid_bool);
	else
		return ArchiveCodec.wrapString("Custom Layout", false, Constants.TriState._invalid_bool);
}

}
