/*
 * Builds each matcher as a NameReference over the text that the template extracts for the given
 * member. The extracted string is released once the reference holds it.
 */
package com.valroro.o2.formula;

class RangeObjectFactory extends com.valroro.datetime.ActionFactory
{

	@Override
	public com.valroro.text.BaseValue createMatcher(
		com.valroro.text.MutableString member,
		com.valroro.datetime.ParseNode template,
		com.valroro.datetime.DateFormatBase fmtHandle)
	{
		com.valroro.text.MutableString src = template.extractText(member);
		NameReference value = new NameReference(null, src, null);
		if (src != null) src.release();
		return value;
	}
}
