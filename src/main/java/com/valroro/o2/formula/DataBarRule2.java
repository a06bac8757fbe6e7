/*
 * Wraps one XML element as a rule whose settings are parsed lazily. Every getter calls load first,
 * and load reads the value count and the showValue, reverse and percent flags, and wraps each
 * child named cfvo as a ConditionalFormatValue appended to the cfvos list. Parsing happens once
 * per instance, and dispose releases the list's children and then the list itself.
 */
package com.valroro.o2.formula;

class DataBarRule2 extends com.valroro.text.BaseValue {

	public boolean loaded = false;

	public int valueCount = 4;

	public boolean showValue = true;

	public boolean reverse = false;

	public boolean percent = true;

	public com.valroro.text.NodeList cfvos = null;

	public DataBarRule2(com.valroro.datetime.Element node)
	{
		this.node = node;
		loaded = false;
		valueCount = 4;
		showValue = true;
		reverse = false;
		percent = true;
		// Starts as the empty list that load appends to; load never replaces it, so it must exist
		// before the first getter runs.
		cfvos = com.valroro.datetime.ArchiveCodec.getDefaultState();
	}

	@Override
	public void dispose()
	{
		{
			com.valroro.datetime.ArchiveCodec.releaseChildren(cfvos);
			if (cfvos != null)
			{
				cfvos.release();
				cfvos = null;
			}
		}
	}

	public com.valroro.datetime.Element getNode()
	{
		return node;
	}

	public int getValueCount() {load(); return valueCount;}
	public boolean isPercent() {load(); return percent;}
	public boolean isReverse() {load(); return reverse;}
	public boolean isShowValue() {load(); return showValue;}
	public com.valroro.text.ArrayValue getCfvos() {load(); return cfvos;}

	public void load()
	{
		if (!loaded)
		{
			// Set before parsing, so a second call returns at once instead of appending every cfvo
			// child to cfvos a second time.
			loaded = true;
			valueCount = EnumMapper.readIconSetCode(getNode());
			{
				com.valroro.datetime.Constants.TriState ts = AttributeUtil.readTriState(getNode(), "showValue");
				// Both _invalid_bool and _true give true; every other TriState gives false.
				showValue = ts == com.valroro.datetime.Constants.TriState._invalid_bool || ts == com.valroro.datetime.Constants.TriState._true;
			}
			reverse = AttributeUtil.readFlag(getNode(), "reverse");
			{
				com.valroro.datetime.Constants.TriState ts = AttributeUtil.readTriState(getNode(), "percent");
				percent = ts == com.valroro.datetime.Constants.TriState._invalid_bool || ts == com.valroro.datetime.Constants.TriState._true;
			}
			{
				int n = 0;
				com.valroro.text.NodeList children = getNode().getChildren();
				n = com.valroro.datetime.ArchiveCodec.countItems(children);
				for (int i = 0; i < n; ++i)
				{
					com.valroro.datetime.Element child = (com.valroro.datetime.Element)com.valroro.datetime.ArchiveCodec.itemAt(children, i);
					if (child.equalsName("cfvo"))
					{
						com.valroro.datetime.Element cfvoNode = child;
						{
							ConditionalFormatValue cfvo = new ConditionalFormatValue(cfvoNode);
							com.valroro.datetime.ArchiveCodec.appendItem(cfvos, cfvo, false);
						}
					}
				}
			}
		}
	}

	protected com.valroro.datetime.Element node;
}
