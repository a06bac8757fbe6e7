/*
 * Holds display state for a cell: boolean flags, an underline type, a colour reference and an
 * integer level, each with a plain getter and setter. Nothing here checks or combines the values;
 * they are stored until read.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class CellFlags extends BaseValue
{
    /**
     * enabled and selected are not set in the constructor, so they start false like the other
     * flags.
     */
    protected boolean enabled;
    protected boolean selected;
    protected boolean dirty = false;
    protected boolean locked = false;
    protected boolean hidden = false;
    /**
     * Starts at _ut_none until setType is called.
     */
    protected ValueTypes.UnderlineType type = ValueTypes.UnderlineType._ut_none;
    /**
     * The colour is only referenced here: clearValue and release drop it without disposing it.
     */
    protected StyleColor value = null;
    protected int level = 0;
    
    public CellFlags()
    {
        super();
        this.dirty = false;
        this.locked = false;
        this.hidden = false;
        this.type = ValueTypes.UnderlineType._ut_none;
        this.value = null;
        this.level = 0;
    }
    
    public void setLevel(int value)
    {
        // Any int is accepted; no range is enforced.
        this.level = value;
    }
    
    public void setType(ValueTypes.UnderlineType value)
    {
        this.type = value;
    }
    
    public void setValue(StyleColor value)
    {
        this.value = value;
    }
    
    public void setDirty(boolean value)
    {
        this.dirty = value;
    }
    
    public boolean isDirty()
    {
        return this.dirty;
    }
    
    public void setLocked(boolean value)
    {
        this.locked = value;
    }
    
    public boolean isLocked()
    {
        return this.locked;
    }
    
    public void setHidden(boolean value)
    {
        this.hidden = value;
    }
    
    public void setEnabled(boolean value)
    {
        this.enabled = value;
    }
    
    public boolean isHidden()
    {
        return this.hidden;
    }
    
    public void setSelected(boolean value)
    {
        this.selected = value;
    }
    
    public boolean isEnabled()
    {
        return this.enabled;
    }
    
    public boolean isSelected()
    {
        return this.selected;
    }
    
    public ValueTypes.UnderlineType getType()
    {
        return this.type;
    }
    
    public StyleColor getValue()
    {
        return this.value;
    }
    
    public void clearValue()
    {
        this.value = null;
    }
    
    public int getLevel()
    {
        return this.level;
    }
    
    @Override
    public void release()
    {
        // Only the colour reference is cleared; the flags, type and level keep their values.
        this.clearValue();
    }
}
