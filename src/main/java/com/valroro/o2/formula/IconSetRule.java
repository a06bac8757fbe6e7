/*
 * Extends the data-bar rule for icon sets and replaces its load with one that also reads the
 * custom flag and uses different child names. Children named x14:cfvo become
 * ExtConditionalFormatValue entries in the inherited cfvos list. Children named x14:cfIcon become
 * IconRef entries in icons, but only when custom is set.
 */
package com.valroro.o2.formula;

class IconSetRule extends DataBarRule2 {

	public boolean custom = false;

	public com.valroro.text.NodeList icons = null;

	public IconSetRule(com.valroro.datetime.Element node)
	{
		super(node);
		custom = false;
		// Stays null unless load finds custom set, so getIcons returns null for a non-custom icon
		// set.
		icons = null;
	}

	@Override
	public void dispose()
	{
		{
			com.valroro.datetime.ArchiveCodec.releaseChildren(icons);
			if (icons != null)
			{
				icons.release();
				icons = null;
			}
		}
	}

	public boolean isCustom() {load(); return custom;}
	public com.valroro.text.ArrayValue getIcons() {load(); return icons;}

	@Override
	public void load()
	{
		// Repeats the inherited attribute parsing instead of calling super.load, so plain cfvo
		// children are never read by this class.
		if (!loaded)
		{
			loaded = true;
			valueCount = EnumMapper.readIconSetCode(getNode());
			{
				com.valroro.datetime.Constants.TriState ts = AttributeUtil.readTriState(getNode(), "showValue");
				showValue = ts == com.valroro.datetime.Constants.TriState._invalid_bool || ts == com.valroro.datetime.Constants.TriState._true;
			}
			reverse = AttributeUtil.readFlag(getNode(), "reverse");
			{
				com.valroro.datetime.Constants.TriState ts = AttributeUtil.readTriState(getNode(), "percent");
				percent = ts == com.valroro.datetime.Constants.TriState._invalid_bool || ts == com.valroro.datetime.Constants.TriState._true;
			}
			custom = AttributeUtil.readFlag(getNode(), "custom");
			// the icon list only exists for custom icon sets
			if (custom)
				icons = com.valroro.datetime.ArchiveCodec.getDefaultState();
			{
				int n = 0;
				com.valroro.text.NodeList children = getNode().getChildren();
				n = com.valroro.datetime.ArchiveCodec.countItems(children);
				for (int i = 0; i < n; ++i)
				{
					com.valroro.datetime.Element child = (com.valroro.datetime.Element)com.valroro.datetime.ArchiveCodec.itemAt(children, i);
					if (child.equalsName("x14:cfvo"))
					{
						com.valroro.datetime.Element cfvoNode = child;
						{
							ExtConditionalFormatValue cfvo = new ExtConditionalFormatValue(cfvoNode);
							com.valroro.datetime.ArchiveCodec.appendItem(cfvos, cfvo, false);
						}
					}
					else
						if (custom && child.equalsName("x14:cfIcon"))
						{
							com.valroro.datetime.Element iconNode = child;
							{
								IconRef icon = new IconRef(iconNode);
								com.valroro.datetime.ArchiveCodec.appendItem(icons, icon, false);
							}
						}
				}
			}
		}
	}
}
