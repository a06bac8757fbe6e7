package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.SheetTypes.IconSetType;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The settings of an icon-set rule: its thresholds (ThresholdValue items, lowest first), the icon
 * set, the reverse flag, the show-value flag, and for a custom icon set one IconSetRule3 per
 * threshold. ColorScaleRule3 keeps one and ColorScaleEvaluator reads it.
 */
class RuleRange extends BaseValue
{
	protected NodeList thresholds = null;
	protected NodeList icons = null;
	protected IconSetType iconSet = IconSetType._ist_3trafficlights1;
	protected boolean reverseOrder = false;
	protected boolean valueFlag = true;

	public RuleRange()
	{
	}

	/**
	 * Takes over thresholds and icons (either may be null).
	 */
	public RuleRange(NodeList thresholds, NodeList icons, IconSetType iconSet, boolean reverseOrder, boolean valueFlag)
	{
		this.thresholds = thresholds;
		this.icons = icons;
		this.iconSet = iconSet;
		this.reverseOrder = reverseOrder;
		this.valueFlag = valueFlag;
	}

	public NodeList getThresholds()
	{
		return thresholds;
	}

	public NodeList getIcons()
	{
		return icons;
	}

	/** True when the rule names its own icon for each threshold. */
	public boolean usesIconSet()
	{
		return ArchiveCodec.countItems(icons) > 0;
	}

	public IconSetType getIconSet()
	{
		return iconSet;
	}

	public boolean isReverseOrder()
	{
		return reverseOrder;
	}

	/** The show-value flag: false draws the icon without the cell's value. */
	public boolean getValueFlag()
	{
		return valueFlag;
	}

	@Override
	public void releaseMembers()
	{
		ArchiveCodec.releaseChildren(thresholds);
		if (thresholds != null) {
			thresholds.release();
			thresholds = null;
		}
		ArchiveCodec.releaseChildren(icons);
		if (icons != null) {
			icons.release();
			icons = null;
		}
	}
}
