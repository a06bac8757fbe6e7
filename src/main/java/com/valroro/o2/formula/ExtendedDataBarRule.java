/*
 * Extends the data bar rule with the x14 attributes and colors. Its load replaces the base load
 * instead of calling it. It reads the same length limits, then the border and negative-bar flags,
 * direction, axis position and gradient. It then collects x14:cfvo values into the inherited cfvos
 * list, along with four ColorSpec children. Each getter calls load first, and dispose releases the
 * four extra colors.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ExtendedDataBarRule
	extends DataBarRule
{
	protected boolean border;
	protected boolean negativeBorderSameAsPositive;
	protected boolean negativeColorSameAsPositive;
	protected int direction;
	protected int axisPosition;
	protected boolean gradient;
	protected ColorSpec borderColor;
	protected ColorSpec negativeFillColor;
	protected ColorSpec negativeBorderColor;
	protected ColorSpec axisColor;

	public ExtendedDataBarRule(Element element)
	{
		super(element);
		border = true;
		negativeBorderSameAsPositive = false;
		negativeColorSameAsPositive = false;
		// direction and axisPosition are coded 0, 1 and 2: context, leftToRight and rightToLeft
		// for direction, and automatic, middle and none for the axis, as set by loadDirection and
		// loadAxisPosition.
		direction = 0;
		axisPosition = 0;
		gradient = true;
		borderColor = null;
		negativeFillColor = null;
		negativeBorderColor = null;
		axisColor = null;
	}

	@Override
	public void load()
	{
		// gradientValue starts true, so a missing gradient attribute leaves the gradient on, the
		// same rule the base class uses for showValue.
		boolean gradientValue = true;
		if (!loaded)
		{
			loaded = true;
			maxLength = AttributeUtil.getIntAttribute(getElement(), "maxLength", 90);
			minLength = AttributeUtil.getIntAttribute(getElement(), "minLength", 10);
			// The constructor's default of true for border is always replaced here by what
			// readFlag returns.
			border = AttributeUtil.readFlag(getElement(), "border");
			negativeColorSameAsPositive = AttributeUtil.readFlag(getElement(), "negativeBarColorSameAsPositive");
			Constants.TriState borderState = AttributeUtil.readTriState(getElement(), "negativeBarBorderColorSameAsPositive");
			// without the attribute the border follows the fill setting
			if (borderState == Constants.TriState._invalid_bool)
			{
				negativeBorderSameAsPositive = negativeColorSameAsPositive;
			}
			else
			{
				// Otherwise only an explicit true counts. For example, an explicit false gives
				// false even when negativeBarColorSameAsPositive is true.
				negativeBorderSameAsPositive = borderState == Constants.TriState._true;
			}
			// Both helpers leave their field unchanged when the attribute is missing or matches
			// none of its words, so the constructor's 0 then stands.
			loadDirection();
			loadAxisPosition();
			Constants.TriState gradientState = AttributeUtil.readTriState(getElement(), "gradient");
			// An attribute that is present but not true, such as false, turns the gradient off.
			if (gradientState != Constants.TriState._invalid_bool && gradientState != Constants.TriState._true)
			{
				gradientValue = false;
			}
			gradient = gradientValue;
			NodeList children = getElement().getChildren();
			int count = ArchiveCodec.countItems(children);
			int index = 0;
			while (index < count)
			{
				Element child = (Element)ArchiveCodec.itemAt2(children, index);
				// Only x14-prefixed children are read here, so plain cfvo or color children are
				// skipped by this load.
				if (child.equalsName("x14:cfvo"))
				{
					ExtConditionalFormatValue value = new ExtConditionalFormatValue(child);
					ArchiveCodec.appendItem(cfvos, value, false);
				}
				else if (child.equalsName("x14:borderColor"))
				{
					borderColor = new ColorSpec(child);
				}
				else if (child.equalsName("x14:negativeFillColor"))
				{
					negativeFillColor = new ColorSpec(child);
				}
				else if (child.equalsName("x14:negativeBorderColor"))
				{
					negativeBorderColor = new ColorSpec(child);
				}
				else if (child.equalsName("x14:axisColor"))
				{
					axisColor = new ColorSpec(child);
				}
				index++;
			}
		}
	}

	public boolean isBorder()
	{
		load();
		return border;
	}

	public boolean isNegativeBorderSameAsPositive()
	{
		load();
		return negativeBorderSameAsPositive;
	}

	public boolean isNegativeColorSameAsPositive()
	{
		load();
		return negativeColorSameAsPositive;
	}

	@Override
	public void dispose()
	{
		if (borderColor != null)
		{
			borderColor.release();
			borderColor = null;
		}
		if (negativeFillColor != null)
		{
			negativeFillColor.release();
			negativeFillColor = null;
		}
		if (negativeBorderColor != null)
		{
			negativeBorderColor.release();
			negativeBorderColor = null;
		}
		if (axisColor != null)
		{
			axisColor.release();
			axisColor = null;
		}
	}

	public int getDirection()
	{
		load();
		return direction;
	}

	public int getAxisPosition()
	{
		load();
		return axisPosition;
	}

	public boolean isGradient()
	{
		load();
		return gradient;
	}

	public ColorSpec getBorderColor()
	{
		load();
		return borderColor;
	}

	public ColorSpec getNegativeFillColor()
	{
		load();
		return negativeFillColor;
	}

	public ColorSpec getNegativeBorderColor()
	{
		load();
		return negativeBorderColor;
	}

	public ColorSpec getAxisColor()
	{
		load();
		return axisColor;
	}

	public void loadDirection()
	{
		// The attribute is tested against each fixed word in turn, and the first match picks the
		// code; for example, rightToLeft gives 2.
		TextValue attribute = getElement().findAttribute("direction");
		if (attribute != null)
		{
			MutableString pattern = new MutableString("context");
			if (attribute.matches(pattern))
			{
				direction = 0;
			}
			else
			{
				pattern = new MutableString("leftToRight");
				if (attribute.matches(pattern))
				{
					direction = 1;
				}
				else
				{
					pattern = new MutableString("rightToLeft");
					if (attribute.matches(pattern))
					{
						direction = 2;
					}
				}
			}
		}
	}

	public void loadAxisPosition()
	{
		// This follows the same scheme as loadDirection, mapping automatic to 0, middle to 1 and
		// none to 2.
		TextValue attribute = getElement().findAttribute("axisPosition");
		if (attribute != null)
		{
			MutableString pattern = new MutableString("automatic");
			if (attribute.matches(pattern))
			{
				axisPosition = 0;
			}
			else
			{
				pattern = new MutableString("middle");
				if (attribute.matches(pattern))
				{
					axisPosition = 1;
				}
				else
				{
					pattern = new MutableString("none");
					if (attribute.matches(pattern))
					{
						axisPosition = 2;
					}
				}
			}
		}
	}
}
