/*
 * Pairs a single char code with an optional text string that it owns: release disposes the string
 * and nulls it, so a second release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class CharText extends BaseValue
{
    public char code = (char) 0;
    public MutableString text = null;
    
    public CharText()
    {
        super();
        this.code = (char) 0;
        this.text = null;
    }
    
    @Override
    public void release()
    {
        if( this.text != null )
            {
                this.text.dispose();
                this.text = null;
            }
    }
}
