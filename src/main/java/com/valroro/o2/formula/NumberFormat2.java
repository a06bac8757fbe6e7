/*
 * Caches a number format's id and format code from an element held by the base class, going
 * through ensureEvaluated before each getter and setter. Setters update the cached field and, when
 * evalCache exists, write the attribute back so that the cache and the element agree.
 */
package com.valroro.o2.formula;

class NumberFormat2 extends FieldCondition {

	public com.valroro.text.MutableString formatCode = null;

	public int numFmtId = 0;

	public NumberFormat2(ElementNode node)
	{
		super(node);
		formatCode = null;
		numFmtId = 0;
	}

	public com.valroro.text.MutableString getFormatCode()
	{
		ensureEvaluated();
		return formatCode;
	}

	public int getNumFmtId()
	{
		ensureEvaluated();
		return numFmtId;
	}

	public void setFormatCode(com.valroro.text.MutableString code)
	{
		ensureEvaluated();
		// Passing the object already held keeps it as it is; otherwise the old code is released
		// and a copy of the new one is stored.
		if (formatCode != code)
		{
			if (formatCode != null)
			{
				formatCode.release();
				formatCode = null;
			}
			formatCode = code != null ? code.copy() : null;
		}
		if (evalCache != null)
		{
			{
				// The code goes through escapeXml before it is set as the attribute value.
				com.valroro.text.MutableString text = com.valroro.datetime.ArchiveCodec.escapeXml(code, true);
				evalCache.setAttribute("formatCode", text);
				if (text != null) text.release();
			}
		}
	}

	public void setNumFmtId(int numFmtId)
	{
		ensureEvaluated();
		this.numFmtId = numFmtId;
		if (evalCache != null)
			AttributeUtil.setIntAttribute(evalCache, "numFmtId", numFmtId);
	}

	/** The next getter reads numFmtId and formatCode from the element again (when there is one). */
	public void reset()
	{
		if (evalCache != null)
			evaluated = false;
	}

	@Override
	public void dispose()
	{
		if (formatCode != null)
		{
			formatCode.release();
			formatCode = null;
		}
	}

	@Override
	public void evaluate()
	{
		numFmtId = AttributeUtil.getIntAttributeDefault(evalCache, "numFmtId");
		formatCode = evalCache.getAttributeValue("formatCode");
	}
}
