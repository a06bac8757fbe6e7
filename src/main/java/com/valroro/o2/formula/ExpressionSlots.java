/*
 * Holds up to seven ExpressionPart references: six numbered slots plus a horizontal one. Each slot
 * has its own accessors and no link to the others, so setting one never changes another. Any slot
 * may be null, and getters then return null.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ExpressionSlots extends BaseValue
{
    protected ExpressionPart first = null;
    protected ExpressionPart second = null;
    protected ExpressionPart third = null;
    protected ExpressionPart fourth = null;
    protected ExpressionPart fifth = null;
    protected ExpressionPart sixth = null;
    /** Inner horizontal border of a styled range; set and read on its own, like the six slots. */
    protected ExpressionPart horizontal = null;
    
    public ExpressionSlots()
    {
        super();
        // horizontal is not reset here, but it already starts null from its field initializer.
        this.first = null;
        this.second = null;
        this.third = null;
        this.fourth = null;
        this.fifth = null;
        this.sixth = null;
    }
    
    public ExpressionPart getFirst()
    {
        return this.first;
    }
    
    public void setFirst(ExpressionPart value)
    {
        // Stores the reference as given; any part previously in the slot is dropped without being
        // disposed.
        this.first = value;
    }
    
    public void clearFirst()
    {
        this.first = null;
    }
    
    public void setSecond(ExpressionPart value)
    {
        this.second = value;
    }
    
    public void setThird(ExpressionPart value)
    {
        this.third = value;
    }
    
    public ExpressionPart getSecond()
    {
        return this.second;
    }
    
    public void setFourth(ExpressionPart value)
    {
        this.fourth = value;
    }
    
    public void clearSecond()
    {
        this.second = null;
    }
    
    public void setFifth(ExpressionPart value)
    {
        this.fifth = value;
    }
    
    public ExpressionPart getThird()
    {
        return this.third;
    }
    
    public void setSixth(ExpressionPart value)
    {
        this.sixth = value;
    }
    
    public void clearThird()
    {
        this.third = null;
    }
    
    public ExpressionPart getFourth()
    {
        return this.fourth;
    }
    
    public void clearFourth()
    {
        this.fourth = null;
    }
    
    public ExpressionPart getFifth()
    {
        return this.fifth;
    }
    
    public void clearFifth()
    {
        this.fifth = null;
    }
    
    /**
     * Nulls all references without disposing the parts. The parts stay owned by whoever
     * supplied them, who must dispose them.
     */
    @Override
    public void release()
    {
        {
            this.clearFirst();
        }
        {
            this.clearSecond();
        }
        {
            this.clearThird();
        }
        {
            this.clearFourth();
        }
        {
            this.clearFifth();
        }
        {
            this.clearSixth();
        }
        // horizontal has no clear method, so release nulls it directly after the six clear calls.
        this.horizontal = null;
    }
    
    public ExpressionPart getSixth()
    {
        return this.sixth;
    }
    
    public void clearSixth()
    {
        this.sixth = null;
    }

    public ExpressionPart getHorizontal()
    {
        return this.horizontal;
    }

    public void setHorizontal(ExpressionPart value)
    {
        this.horizontal = value;
    }
}
