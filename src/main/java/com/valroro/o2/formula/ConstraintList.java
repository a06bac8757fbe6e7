/*
 * Gathers the dgm:constr children of an element into a NodeList of Constraint objects, in document
 * order, through the parseChildElement override. Names other than dgm:constr go to the base class.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

class ConstraintList extends StructureWrapper
{
    public NodeList   constraints;

    public ConstraintList( Element elem )
    {
        super( elem );
        // The list starts from ArchiveCodec.getDefaultState(), and each parsed Constraint is
        // appended to it.
        this.constraints = ArchiveCodec.getDefaultState();
    }

    public static ConstraintList parse( Element element, StyleHolder dataHolder )
    {
        ConstraintList result = new ConstraintList( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public boolean parseChildElement( Element element, StyleHolder dataHolder )
    {
        boolean result = true;
        // Each matching child is parsed in full by Constraint.parse before it is appended, so the
        // list only holds finished objects.
        if( element.equalsName( "dgm:constr" )) {
            Constraint   object = Constraint.parse( element, dataHolder );
            ArchiveCodec.appendItem( constraints, object, false );
        }
        else
            result = super.parseChildElement( element, dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    {
        // release the contained constraints before the list itself
        ArchiveCodec.releaseChildren( constraints );
        if( constraints != null ) {
            constraints.release();
            constraints = null;
        }
    }
}
