package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.datetime.ArchiveCodec;

/**
 * Literal text node holding one counted reference to its value.
 */
public class TextConstant extends FormatNode
{

	/*
	 * implementation/attributes
	 */
	public MutableString value = null;
	public boolean quoted = false;

	/*
	 * methods
	 */
	public TextConstant(BaseValue owner)
	{
		super(owner);
		this.value = null;
		this.quoted = false;
	}
	public TextConstant(BaseValue owner, MutableString value, boolean quoted)
	{
		super(owner);
		// Takes its own reference, so the caller keeps its reference as well.
		this.value = (value != null?(MutableString)value.addRef():null);
		this.quoted = quoted;
    }
	public TextConstant(BaseValue owner, TextConstant other)
	{
		super(owner, other);
		this.value = ((other != null && other.value != null)?(MutableString)other.value.addRef():null);
		this.quoted = (other != null?other.quoted:false);
    }

	/* definitions from Expression */
	public MutableString evaluateBase(EvalContext ctx, NodeList roots, ErrorState errState)
	{
		// Returns an added reference that the caller must release.
		return (value == null?null:(MutableString)value.addRef());
	}
	public MutableString computeValue(boolean asFormula) {
        TextBuilder res = ArchiveCodec.makeKeyOrNull(value, true);
        
        // Embedded quotes are doubled and the text is wrapped, so a"b becomes "a""b".
        if (quoted) {
            ArchiveCodec.appendReplaceStrings(res, "\"", "\"\"", false);
        
            if (res == null) res = new TextBuilder();
            ArchiveCodec.prependChar(res, '"');
            
            if (res == null) res = new TextBuilder();
            ArchiveCodec.appendChar(res, '"');
        }
        
		return res;
	}
	public CellType detectType(EvalContext ctx, NodeList roots)
	{
		return CellType._ct_text;
	}
	public Expression newInstance()
	{
		return new TextConstant(null, this);
	}

	public void setValue(MutableString value, boolean quoted)
	{
		// Skipping the same instance avoids a decRef that could free the value before it is
		// re-added. clearCache runs only when the value changes; the quoted flag is set either
		// way.
		if (this.value != value) 
        {
			if (this.value != null)
			{
				this.value.decRef();
				this.value = null;
			}
			this.value = (value != null?(MutableString)value.addRef():null);
			
            clearCache();
		}
		
		this.quoted = quoted;
	}
	public int getIndex()
	{
		return 7;
	}
	/**
	 * Returns the held reference without addRef, so the caller borrows it.
	 */
	public MutableString getValue()
	{
		return value;
	}

	/* ownership: the value goes with the last reference (setContentNode keeps one of its own) */
	@Override
	public void onRelease()
	{
		if (value != null)
		{
			value.decRef();
			value = null;
		}
	}

}
