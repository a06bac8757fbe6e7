/*
 * Pairs a start text with an end text and a type filter. matches accepts a text and type when the
 * text equals startObject and the type passes the filter. resolve parses endObject as a formula
 * against the context's sheet on first use and caches the expression, which dispose releases along
 * with both retained strings.
 */
package com.valroro.o2.formula;

public class ObjectRange extends com.valroro.text.BaseValue
{
	
	public ObjectRange(
		com.valroro.text.MutableString startObject, com.valroro.text.MutableString endObject, int typeFilter)
	{
		this.startObject = (com.valroro.text.MutableString) ((startObject == null) ? null : startObject.retain());
		this.endObject = (com.valroro.text.MutableString) ((endObject == null) ? null : endObject.retain());
		this.typeFilter = typeFilter;
		this.cachedField = null;
		return;
	}

	@Override
	public void dispose()
	{
		if (this.startObject != null)
		{
			this.startObject.release();
			this.startObject = null;
		}
		
		if (this.endObject != null)
		{
			this.endObject.release();
			this.endObject = null;
		}
		
		if (this.cachedField != null)
		{
			this.cachedField.release();
			this.cachedField = null;
		}
	}
	
	public Expression resolve(EvalContext ctx)
	{
		com.valroro.datetime.GrammarRule rule = null;
		com.valroro.datetime.InputReader reader = null;
    
		// A failed parse leaves cachedField null, so the next call parses again. A successful one
		// is reused for every later context, even one whose sheet differs.
		if (this.cachedField == null)
		{
			rule = ElementUtil.newGrammarRule(false, true);
			reader = new com.valroro.datetime.InputReader(this.endObject);
			
			com.valroro.text.NodeList tokens = new com.valroro.text.NodeList();
			com.valroro.datetime.ParseNode tree = new com.valroro.datetime.ParseNode();
			FormulaExpression reader3 = new FormulaExpression(
				reader, tokens, tree,
				com.valroro.datetime.Constants.TriState._true,
				false);
			// Only text that matchesCell accepts becomes an expression; the reader, tokens, tree
			// and formula reader are released either way.
			if (rule.matchesCell(reader3))
			{
				tree.rule = rule;
				SlideRefWrapper dst = new SlideRefWrapper(ctx.sheet, null, true);
				this.cachedField = (Expression) tree.toMatcher(this.endObject, dst);
				if (dst != null) dst.release();
			}
			if (reader3 != null) reader3.release();
			if (tree != null) tree.release();
			if (tokens != null) tokens.release();
			if (reader != null) reader.release();
		}
		return this.cachedField;
	}
	
	public boolean matches(com.valroro.text.MutableString text, int typeFlags)
	{
		// Example: a filter of 3 matches typeFlags 3 only, while -1 matches any value; the text
		// must also equal startObject.
		return (this.typeFilter == -1 || this.typeFilter == typeFlags) &&
			com.valroro.datetime.ArchiveCodec.equalsValue(text, this.startObject);
	}

	public com.valroro.text.MutableString startObject = null;
	public com.valroro.text.MutableString endObject = null;

	public boolean resolved = false;
	public int typeFilter = -1; // -1 is ANY

	public Expression cachedField = null; // parsed from endObject on first resolve
}
