/*
 * Describes a named formula. It holds formula, name, result and label texts; loop, volatile and
 * visible flags; row, order and sheet integers; and a link to the next definition. The four text
 * fields are owned here. Each text setter disposes the current string before storing what
 * ArchiveCodec.copyOrDefault returns for the new value, and release disposes all four. next lets
 * definitions form a singly linked chain, which this class only stores and never walks.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class NameDefinition extends BaseValue
{
    /**
     * parent is kept as given and not read by any method here.
     */
    public BaseValue parent = null;
    protected ValueTypes.FormulaType formulaType;
    protected MutableString formulaText;
    protected MutableString nameText;
    protected boolean hasLoop;
    protected MutableString resultText;
    protected boolean isVolatile;
    protected MutableString labelText;
    protected NameDefinition next;
    protected boolean visible;
    protected int rowIndex;
    protected int order;
    protected int sheetIndex;
    
    public NameDefinition(BaseValue parent)
    {
        super();
        this.parent = parent;
        this.formulaType = ValueTypes.FormulaType._formula_type_normal;
        // The four texts start as empty strings rather than null, so their getters return non-null
        // values until release runs.
        this.formulaText = new MutableString("");
        this.nameText = new MutableString("");
        this.hasLoop = false;
        this.resultText = new MutableString("");
        this.isVolatile = false;
        this.labelText = new MutableString("");
        this.next = null;
        // Other defaults are a normal formula type, not looping, not volatile, row and order 0,
        // and sheetIndex -1.
        this.visible = true;
        this.rowIndex = 0;
        this.order = 0;
        this.sheetIndex = -1;
    }
    
    public ValueTypes.FormulaType getFormulaType()
    {
        return this.formulaType;
    }
    
    public void setRowIndex(int value)
    {
        this.rowIndex = value;
    }
    
    public void setFormulaText(MutableString value)
    {
        if( this.formulaText != null )
            {
                // value must not be the string already held, because that string is disposed
                // before copyOrDefault reads value.
                this.formulaText.dispose();
                this.formulaText = null;
            }
        this.formulaText = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }
    
    public void setNext(NameDefinition value)
    {
        // Only stores the link; there is no check for cycles or self-links.
        this.next = value;
    }
    
    public void setFormulaType(ValueTypes.FormulaType value)
    {
        this.formulaType = value;
    }
    
    public void setHasLoop(boolean value)
    {
        this.hasLoop = value;
    }
    
    public MutableString getFormulaText()
    {
        return this.formulaText;
    }
    
    public void setOrder(int value)
    {
        this.order = value;
    }
    
    public void setNameText(MutableString value)
    {
        if( this.nameText != null )
            {
                this.nameText.dispose();
                this.nameText = null;
            }
        this.nameText = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }
    
    public void setVolatile(boolean value)
    {
        this.isVolatile = value;
    }
    
    public void setSheetIndex(int value)
    {
        this.sheetIndex = value;
    }
    
    public void setResultText(MutableString value)
    {
        if( this.resultText != null )
            {
                this.resultText.dispose();
                this.resultText = null;
            }
        this.resultText = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }
    
    public void setVisible(boolean value)
    {
        this.visible = value;
    }
    
    public MutableString getNameText()
    {
        return this.nameText;
    }
    
    public void setLabelText(MutableString value)
    {
        if( this.labelText != null )
            {
                this.labelText.dispose();
                this.labelText = null;
            }
        this.labelText = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }
    
    public boolean hasLoop()
    {
        return this.hasLoop;
    }
    
    public MutableString getResultText()
    {
        return this.resultText;
    }
    
    public boolean isVolatile()
    {
        return this.isVolatile;
    }
    
    public MutableString getLabelText()
    {
        return this.labelText;
    }
    
    public NameDefinition getNext()
    {
        return this.next;
    }
    
    public boolean isVisible()
    {
        return this.visible;
    }
    
    public int getRowIndex()
    {
        return this.rowIndex;
    }
    
    @Override
    public void release()
    {
        // After this the four text getters return null. next and parent are left untouched and are
        // not released.
        if( this.formulaText != null )
            {
                this.formulaText.dispose();
                this.formulaText = null;
            }
        if( this.nameText != null )
            {
                this.nameText.dispose();
                this.nameText = null;
            }
        if( this.resultText != null )
            {
                this.resultText.dispose();
                this.resultText = null;
            }
        if( this.labelText != null )
            {
                this.labelText.dispose();
                this.labelText = null;
            }
    }
    
    public int getOrder()
    {
        return this.order;
    }
    
    public int getSheetIndex()
    {
        return this.sheetIndex;
    }
}
