/*
 * Lazily reads one x14:conditionalFormatting element. load runs once: it reads the pivot flag,
 * wraps each x14:cfRule child as a rule tied to this group, and keeps the text of the xm:sqref
 * child. Every getter calls load first. getRange builds its FormulaText from sqref on first use
 * and caches it. setSqref replaces the stored text and writes it into the first xm:sqref child,
 * which keeps the field and the element in step.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ConditionalFormatting2 extends BaseValue
{
	protected Element element_;
	public boolean loaded;
	public FormulaText ranges;
	public NodeList rules;
	public MutableString sqref;
	public boolean pivot;

	public ConditionalFormatting2(Element element)
	{
		loaded = false;
		element_ = element;
		ranges = null;
		rules = ArchiveCodec.getDefaultState();
		sqref = null;
		pivot = false;
	}

	public Element getElement()
	{
		return element_;
	}

	/**
	 * Gives every rule in the group the same priority through setRuleIndex; getRules triggers
	 * loading, so this works even before any other getter has run.
	 */
	public void setPriority(int priority)
	{
		int count = ArchiveCodec.countItems(getRules());
		int index = 0;
		while (index < count)
		{
			CondFormatRule rule = (CondFormatRule)ArchiveCodec.itemAt2(getRules(), index);
			rule.setRuleIndex(priority);
			index++;
		}
	}

	public void setSqref(MutableString value)
	{
		if (sqref != null)
		{
			sqref.release();
			sqref = null;
		}
		// The caller keeps ownership of value because a copy is stored; passing null clears the
		// field.
		sqref = (value != null ? value.copy() : null);
		NodeList children = getElement().getChildren();
		int count = ArchiveCodec.countItems(children);
		int index = 0;
		// Only the first xm:sqref child is updated; if there is none, the element is left as it is
		// and only the field holds the new value.
		while (index < count)
		{
			Element child = (Element)ArchiveCodec.itemAt2(children, index);
			if (child.equalsName("xm:sqref"))
			{
				child.setValue(sqref);
				break;
			}
			index++;
		}
	}

	public FormulaText getRange()
	{
		// getSqref is called only so that load runs before sqref is read.
		getSqref();
		if (ranges == null)
		{
			ranges = new FormulaText(sqref, true);
		}
		return ranges;
	}

	public ArrayValue getRules()
	{
		load();
		return rules;
	}

	public MutableString getSqref()
	{
		load();
		return sqref;
	}

	public boolean isPivot()
	{
		load();
		return pivot;
	}

	public void load()
	{
		if (!loaded)
		{
			// loaded is set before the read, so any later call returns at once.
			loaded = true;
			pivot = AttributeUtil.readFlag(getElement(), "pivot");
			NodeList children = getElement().getChildren();
			int count = ArchiveCodec.countItems(children);
			int index = 0;
			while (index < count)
			{
				Element child = (Element)ArchiveCodec.itemAt2(children, index);
				if (child.equalsName("x14:cfRule"))
				{
					ExtCondFormatRule rule = new ExtCondFormatRule(child, this);
					ArchiveCodec.appendItem(rules, rule, false);
				}
				else if (child.equalsName("xm:sqref"))
				{
					// A later xm:sqref child replaces an earlier one, and the old text is released
					// first.
					if (sqref != null)
					{
						sqref.release();
						sqref = null;
					}
					sqref = child.getValue(true);
				}
				index++;
			}
		}
	}

	@Override
	public void dispose()
	{
		if (ranges != null)
		{
			ranges.release();
			ranges = null;
		}
		// The rule objects held in the list are released before the list itself.
		ArchiveCodec.releaseChildren(rules);
		if (rules != null)
		{
			rules.release();
			rules = null;
		}
		if (sqref != null)
		{
			sqref.release();
			sqref = null;
		}
	}
}
