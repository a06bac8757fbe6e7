/*
 * Groups four references: a FormulaData, ExpressionSlots, CellFlags and a TextRecord, each with a
 * getter, setter and clearer. release only nulls the four references, so the parts themselves are
 * left intact for any other holder.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class FormulaBundle extends BaseValue
{
    protected FormulaData formula = null;
    protected ExpressionSlots slots = null;
    protected CellFlags flags = null;
    protected TextRecord text = null;
    
    public FormulaBundle()
    {
        super();
        this.formula = null;
        this.slots = null;
        this.flags = null;
        this.text = null;
    }
    
    public FormulaData getFormula()
    {
        return this.formula;
    }
    
    public void setFormula(FormulaData value)
    {
        // Every setter replaces its reference without disposing the old one.
        this.formula = value;
    }
    
    public void setSlots(ExpressionSlots value)
    {
        this.slots = value;
    }
    
    public void setFlags(CellFlags value)
    {
        this.flags = value;
    }
    
    public void setText(TextRecord value)
    {
        this.text = value;
    }
    
    public void clearFormula()
    {
        this.formula = null;
    }
    
    public ExpressionSlots getSlots()
    {
        return this.slots;
    }
    
    public void clearSlots()
    {
        this.slots = null;
    }
    
    public CellFlags getFlags()
    {
        return this.flags;
    }
    
    public void clearFlags()
    {
        this.flags = null;
    }
    
    public TextRecord getText()
    {
        return this.text;
    }
    
    public void clearText()
    {
        this.text = null;
    }
    
    @Override
    public void release()
    {
        // Clearing order does not matter, since no part is disposed or touched.
        this.clearFormula();
        this.clearSlots();
        this.clearFlags();
        this.clearText();
    }
}
