/*
 * Holds seven attributes of the wrapped element as raw strings, stored by the parseAttribute
 * override; names not matched here go to the base class. No child elements are handled in this
 * class. releaseMembers frees and nulls each string that was set.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class ForEach extends ElementHandler
{
    /**
     * Each field stays null when its attribute is absent. Values are stored without conversion, so
     * cnt and st remain text, not numbers.
     */
    public MutableString    axis;
    public MutableString    count;
    public MutableString    hideLastTrans;
    public MutableString    ptType;
    public MutableString    ref;
    public MutableString    start;
    public MutableString    step;

    public ForEach( Element elem )
    {
        super( elem );
        this.axis = null;
        this.count = null;
        this.hideLastTrans = null;
        this.ptType = null;
        this.ref = null;
        this.start = null;
        this.step = null;
    }

    /**
     * Returns the object after the inherited parse has run with dataHolder.
     */
    public static ForEach parse( Element element, StyleHolder dataHolder )
    {
        ForEach result = new ForEach( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder dataHolder )
    {
        boolean result = true;
        // "cnt" is stored in count and "st" in start. Any other name goes to the base class, and its
        // answer is returned.
        if( attribute.equalsName( "axis" ))
            this.axis = attribute.getValue( true );
        else if( attribute.equalsName( "cnt" ))
            this.count = attribute.getValue( true );
        else if( attribute.equalsName( "hideLastTrans" ))
            this.hideLastTrans = attribute.getValue( true );
        else if( attribute.equalsName( "ptType" ))
            this.ptType = attribute.getValue( true );
        else if( attribute.equalsName( "ref" ))
            this.ref = attribute.getValue( true );
        else if( attribute.equalsName( "st" ))
            this.start = attribute.getValue( true );
        else if( attribute.equalsName( "step" ))
            this.step = attribute.getValue( true );
        else
            result = super.parseAttribute( attribute, dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // Each non-null string is released and set to null, so calling this twice does no further
        // work.
        if( axis != null ) {
            axis.release();
            axis = null;
        }
        if( count != null ) {
            count.release();
            count = null;
        }
        if( hideLastTrans != null ) {
            hideLastTrans.release();
            hideLastTrans = null;
        }
        if( ptType != null ) {
            ptType.release();
            ptType = null;
        }
        if( ref != null ) {
            ref.release();
            ref = null;
        }
        if( start != null ) {
            start.release();
            start = null;
        }
        if( step != null ) {
            step.release();
            step = null;
        }
    }
}
