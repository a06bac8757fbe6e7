/*
 * Reads the lang and val attributes of an element into two strings through parseAttribute. Other
 * attributes go to the base class, and child elements are left to it entirely.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class LocalizedText extends StructureWrapper
{
    public MutableString   lang;
    /**
     * Holds the "val" attribute.
     */
    public MutableString   value;

    public LocalizedText( Element elem )
    {
        super( elem );
        this.lang = null;
        this.value = null;
    }

    public static LocalizedText parse( Element element, StyleHolder dataHolder )
    {
        LocalizedText result = new LocalizedText( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder dataHolder )
    {
        boolean result = true;
        if( attribute.equalsName( "lang" ))
            this.lang = attribute.getValue( true );
        else if( attribute.equalsName( "val" ))
            this.value = attribute.getValue( true );
        else
            result = super.parseAttribute( attribute, dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // Both strings are released and nulled independently, so either may be absent.
        if( lang != null ) {
            lang.release();
            lang = null;
        }
        if( value != null ) {
            value.release();
            value = null;
        }
    }
}
