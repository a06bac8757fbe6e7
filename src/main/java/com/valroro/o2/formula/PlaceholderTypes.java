/*
 * Declares two int-coded enums: SlideLayoutType, which LayoutNameResolver turns into layout names,
 * and PlaceholderType, which holds a slide number code and fourteen date-time variants.
 */
package com.valroro.o2.formula;

public class PlaceholderTypes {
/**
 * Codes run 0 to 36 in declaration order, so each code equals the constant's ordinal; inserting a
 * constant mid-list breaks that match unless every later code shifts too.
 */
public static enum SlideLayoutType
{
	SL_LayoutBlank(0),
	SL_LayoutChart(1),
	SL_LayoutChartAndText(2),
	SL_LayoutClipArtAndText(3),
	SL_LayoutClipArtAndVerticalText(4),
	SL_LayoutCustom(5),
	SL_LayoutDiagram(6),
	SL_LayoutFourObjects(7),
	SL_LayoutMediaAndText(8),
	SL_LayoutNone(9),
	SL_LayoutTitleAndObject(10),
	SL_LayoutObjectAndTwoObject(11),
	SL_LayoutObjectAndText(12),
	SL_LayoutObject(13),
	SL_LayoutObjectOverText(14),
	SL_LayoutTitleObjectAndCaption(15),
	SL_LayoutPictureAndCaption(16),
	SL_LayoutSectionHeader(17),
	SL_LayoutTable(18),
	SL_LayoutTitle(19),
	SL_LayoutTitleOnly(20),
	SL_LayoutTwoColumnText(21),
	SL_LayoutTwoObjects(22),
	SL_LayoutTwoObjectsAndObject(23),
	SL_LayoutTwoObjectsAndText(24),
	SL_LayoutTwoObjectsOverText(25),
	SL_LayoutTwoTextAndTwoObjects(26),
	SL_LayoutText(27),
	SL_LayoutTextAndChart(28),
	SL_LayoutTextAndClipArt(29),
	SL_LayoutTextAndMedia(30),
	SL_LayoutTextAndObject(31),
	SL_LayoutTextAndTwoObjects(32),
	SL_LayoutTextOverObject(33),
	SL_LayoutVerticalTitleAndText(34),
	SL_LayoutVerticalTitleAndTextOverChart(35),
	SL_LayoutVerticalText(36);

	/**
	 * Set only by the constructor, and private with no accessor, so only code within
	 * PlaceholderTypes can read it.
	 */
	private final int code;

	private SlideLayoutType(int code) {
	this.code = code;
	}
}

public static enum PlaceholderType
{
	/**
	 * Codes 0 to 15 match the ordinals here as well; the datetime constants take codes 2 to 15.
	 */
	_pft_empty(0),
	_pft_slidenum(1), /*	Slide Number	*/
	_pft_datetime(2),
	_pft_datetime1(3),
	_pft_datetime2(4),
	_pft_datetime3(5),
	_pft_datetime4(6),
	_pft_datetime5(7),
	_pft_datetime6(8),
	_pft_datetime7(9),
	_pft_datetime8(10),
	_pft_datetime9(11),
	_pft_datetime10(12),
	_pft_datetime11(13),
	_pft_datetime12(14),
	_pft_datetime13(15);

	private final int code;

	private PlaceholderType(int code) {
	this.code = code;
	}
}

}
