/*
 * A public ColorTransform subclass with two string fields and a children list, all set to null by
 * the constructor. parse defers entirely to the inherited parse, and releaseMembers frees nothing
 * of its own.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.Element;

public class ShapeGroup extends ColorTransform
{
    public MutableString   presId;
    public MutableString   presStyleLbl;
    public NodeList        children;

    public ShapeGroup( Element elem )
    {
        super( elem );
        this.presId = null;
        this.presStyleLbl = null;
        this.children = null;
    }

    public static ShapeGroup parse( Element element, StyleHolder dataHolder )
    {
        ShapeGroup result = new ShapeGroup( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    { }
}
