/*
 * Holds one constraint element as raw strings. parseAttribute maps eleven attributes to fields,
 * and parseChildElement turns a dgm:extLst child into an ExtensionList. Unlike Connection, which
 * loops over the element itself, the static parse builds the object and calls the inherited parse.
 * Any attribute or child name not matched here is handed to the base class, and its result becomes
 * the return value. releaseMembers undoes all twelve members.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class Constraint extends StructureWrapper
{
    public MutableString   fact;
    /**
     * Holds the XML attribute "for"; the field cannot be named for because that is a Java keyword.
     */
    public MutableString   forAttr;
    public MutableString   forName;
    public MutableString   op;
    public MutableString   ptType;
    public MutableString   refFor;
    public MutableString   refForName;
    public MutableString   refPtType;
    public MutableString   refType;
    public MutableString   type;
    /**
     * Holds the "val" attribute.
     */
    public MutableString   value;
    public ExtensionList   extensionList;

    public Constraint( Element elem )
    {
        super( elem );
        this. fact = null;
        this.forAttr = null;
        this.forName = null;
        this.op = null;
        this.ptType = null;
        this.refFor = null;
        this.refForName = null;
        this.refPtType = null;
        this.refType = null;
        this.type = null;
        this.value = null;
        this.extensionList = null;
    }

    /**
     * dataHolder is handed unchanged to the inherited parse.
     */
    public static Constraint parse( Element element, StyleHolder dataHolder )
    {
        Constraint result = new Constraint( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public boolean parseAttribute( TextValue attribute, StyleHolder dataHolder )
    {
        // result stays true for every name handled here; only the base-class fallback can change
        // it.
        boolean result = true;
        if( attribute.equalsName( "fact" ))
            this.fact = attribute.getValue( true );
        else if( attribute.equalsName( "for" ))
            this.forAttr = attribute.getValue( true );
        else if( attribute.equalsName( "forName" ))
            this.forName = attribute.getValue( true );
        else if( attribute.equalsName( "op" ))
            this.op = attribute.getValue( true );
        else if( attribute.equalsName( "ptType" ))
            this.ptType = attribute.getValue( true );
        else if( attribute.equalsName( "refFor" ))
            this.refFor = attribute.getValue( true );
        else if( attribute.equalsName( "refForName" ))
            this.refForName = attribute.getValue( true );
        else if( attribute.equalsName( "refPtType" ))
            this.refPtType = attribute.getValue( true );
        else if( attribute.equalsName( "refType" ))
            this.refType = attribute.getValue( true );
        else if( attribute.equalsName( "type" ))
            this.type = attribute.getValue( true );
        else if( attribute.equalsName( "val" ))
            this.value = attribute.getValue( true );
        else
            result = super.parseAttribute( attribute, dataHolder );
        return result;
    }

    @Override
    public boolean parseChildElement( Element element, StyleHolder dataHolder )
    {
        // true means the child was consumed here; dgm:extLst is the only name this class claims.
        boolean result = true;
        if( element.equalsName( "dgm:extLst" ))
            this.extensionList = ExtensionList.parse( element, dataHolder );
        else
            result = super.parseChildElement( element, dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // Released in declaration order; each field is nulled, so a second call finds nothing left
        // to release.
        if( fact != null ) {
            fact.release();
            fact = null;
        }
        if( forAttr != null ) {
            forAttr.release();
            forAttr = null;
        }
        if( forName != null ) {
            forName.release();
            forName = null;
        }
        if( op != null ) {
            op.release();
            op = null;
        }
        if( ptType != null ) {
            ptType.release();
            ptType = null;
        }
        if( refFor != null ) {
            refFor.release();
            refFor = null;
        }
        if( refForName != null ) {
            refForName.release();
            refForName = null;
        }
        if( refPtType != null ) {
            refPtType.release();
            refPtType = null;
        }
        if( refType != null ) {
            refType.release();
            refType = null;
        }
        if( type != null ) {
            type.release();
            type = null;
        }
        if( value != null ) {
            value.release();
            value = null;
        }
        if( extensionList != null ) {
            extensionList.release();
            extensionList = null;
        }
    }
}
