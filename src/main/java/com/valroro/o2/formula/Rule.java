/*
 * Holds attributes of the wrapped element as raw strings: parseAttribute maps ten XML names to
 * fields and passes the rest to the base class. Typed slots such as constraintList and forEach are
 * declared, but no child hook is overridden, so children are left to the base class.
 * releaseMembers frees and nulls the ten parsed strings.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class Rule extends ElementHandler
{
    /**
     * Each string keeps the attribute text unchanged; an absent attribute leaves its field null.
     */
    public MutableString       arg;
    public MutableString       axis;
    public MutableString       count;
    public MutableString       func;
    public MutableString       hideLastTrans;
    public MutableString       name;
    public MutableString       op;
    public MutableString       ptType;
    public MutableString       start;
    public MutableString       step;
    public MutableString       value;
    public AlgorithmDef        shape;
    public LayoutBranch        presLayoutVars;
    public ConstraintList      constraintList;
    public ExtensionList       extensionList;
    public ForEach             forEach;
    public LayoutBranch        layoutNode;
    public LayoutNodeChoice    choose;
    public DiagramRuleList     sampleData;
    public DiagramShapeProperties   styleData;

    /**
     * Sets the ten parsed strings to null explicitly; the other fields rely on Java's default of
     * null.
     */
    public Rule( Element elem )
    {
        super( elem );
        this.arg = null;
        this.axis = null;
        this.count = null;
        this.func = null;
        this.hideLastTrans = null;
        this.op = null;
        this.ptType = null;
        this.start = null;
        this.step = null;
        this.value = null;
    }

    /**
     * Returns the object after the inherited parse has run with dataHolder.
     */
    public static Rule parse( Element element, StyleHolder dataHolder )
    {
        Rule result = new Rule( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder dataHolder )
    {
        boolean result = true;
        // Short XML names map to longer fields: "cnt" to count, "st" to start and "val" to value.
        // Any other name goes to the base class, and its answer is returned.
        if( attribute.equalsName( "arg" ))
            this.arg = attribute.getValue( true );
        else if( attribute.equalsName( "axis" ))
            this.axis = attribute.getValue( true );
        else if( attribute.equalsName( "cnt" ))
            this.count = attribute.getValue( true );
        else if( attribute.equalsName( "func" ))
            this.func = attribute.getValue( true );
        else if( attribute.equalsName( "hideLastTrans" ))
            this.hideLastTrans = attribute.getValue( true );
        else if( attribute.equalsName( "op" ))
            this.op = attribute.getValue( true );
        else if( attribute.equalsName( "ptType" ))
            this.ptType = attribute.getValue( true );
        else if( attribute.equalsName( "st" ))
            this.start = attribute.getValue( true );
        else if( attribute.equalsName( "step" ))
            this.step = attribute.getValue( true );
        else if( attribute.equalsName( "val" ))
            this.value = attribute.getValue( true );
        else
            result = super.parseAttribute( attribute, dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // Each of the ten parsed strings is released only if present and then nulled, so repeated
        // calls do nothing more.
        if( arg != null ) {
            arg.release();
            arg = null;
        }
        if( axis != null ) {
            axis.release();
            axis = null;
        }
        if( count != null ) {
            count.release();
            count = null;
        }
        if( func != null ) {
            func.release();
            func = null;
        }
        if( hideLastTrans != null ) {
            hideLastTrans.release();
            hideLastTrans = null;
        }
        if( op != null ) {
            op.release();
            op = null;
        }
        if( ptType != null ) {
            ptType.release();
            ptType = null;
        }
        if( start != null ) {
            start.release();
            start = null;
        }
        if( step != null ) {
            step.release();
            step = null;
        }
        if( value != null ) {
            value.release();
            value = null;
        }
    }
}
