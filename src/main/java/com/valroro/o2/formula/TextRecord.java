/*
 * Owns one text string and an integer length. setText disposes the current string before storing
 * what ArchiveCodec.copyOrDefault returns, and release disposes it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class TextRecord extends BaseValue
{
    protected int length = 0;
    /**
     * content starts as an empty string, so getText returns non-null until release.
     */
    protected MutableString content = new MutableString("");
    
    public TextRecord()
    {
        super();
        // length is set independently of content and never checked against the text.
        this.length = 0;
    }
    
    public MutableString getText()
    {
        return this.content;
    }
    
    public void setLength(int value)
    {
        this.length = value;
    }
    
    public void setText(MutableString value)
    {
        if( this.content != null )
            {
                this.content.dispose();
                this.content = null;
            }
        this.content = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }
    
    @Override
    public void release()
    {
        if( this.content != null )
            {
                this.content.dispose();
                this.content = null;
            }
    }
}
