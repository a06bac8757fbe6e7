/*
 * Lazily reads a data bar rule from its element. load runs once and takes maxLength and minLength,
 * with defaults of 90 and 10, the showValue flag, one ConditionalFormatValue per cfvo child, and a
 * ColorSpec from the color child. Each getter calls load first, so the constructor's values only
 * stand until the first read. dispose releases the value list and the color.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class DataBarRule
	extends BaseValue
{
	protected Element element_;
	public boolean loaded;
	public int maxLength;
	public int minLength;
	public boolean showValue;
	public NodeList cfvos;
	public ColorSpec color;

	public DataBarRule(Element element)
	{
		loaded = false;
		maxLength = 90;
		minLength = 10;
		showValue = true;
		cfvos = null;
		color = null;
		element_ = element;
		loaded = false;
		maxLength = 90;
		minLength = 10;
		showValue = true;
		cfvos = ArchiveCodec.getDefaultState();
		color = null;
	}

	public Element getElement()
	{
		return element_;
	}

	public int getMaxLength()
	{
		load();
		return maxLength;
	}

	public int getMinLength()
	{
		load();
		return minLength;
	}

	public boolean isShowValue()
	{
		load();
		return showValue;
	}

	public ArrayValue getCfvos()
	{
		load();
		return cfvos;
	}

	public ColorSpec getColor()
	{
		load();
		return color;
	}

	public void load()
	{
		// show starts true, and only the check below can turn it off.
		boolean show = true;
		if (!loaded)
		{
			loaded = true;
			maxLength = AttributeUtil.getIntAttribute(getElement(), "maxLength", 90);
			minLength = AttributeUtil.getIntAttribute(getElement(), "minLength", 10);
			Constants.TriState state = AttributeUtil.readTriState(getElement(), "showValue");
			// a missing attribute counts as shown
			if (state != Constants.TriState._invalid_bool && state != Constants.TriState._true)
			{
				// Any state other than missing or true, such as an explicit false, hides the
				// value.
				show = false;
			}
			showValue = show;
			NodeList children = getElement().getChildren();
			int count = ArchiveCodec.countItems(children);
			int index = 0;
			while (index < count)
			{
				Element child = (Element)ArchiveCodec.itemAt2(children, index);
				// Children other than cfvo and color are skipped, and cfvo values keep their
				// document order in cfvos.
				if (child.equalsName("cfvo"))
				{
					ConditionalFormatValue value = new ConditionalFormatValue(child);
					ArchiveCodec.appendItem(cfvos, value, false);
				}
				else if (child.equalsName("color"))
				{
					color = new ColorSpec(child);
				}
				index++;
			}
		}
	}

	@Override
	public void dispose()
	{
		// The cfvo entries are released before the list itself.
		ArchiveCodec.releaseChildren(cfvos);
		if (cfvos != null)
		{
			cfvos.release();
			cfvos = null;
		}
		if (color != null)
		{
			color.release();
			color = null;
		}
	}
}
