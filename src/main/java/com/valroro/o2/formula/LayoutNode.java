package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;

/**
 * The fields keep Java's default of null. No parse hook is overridden, so LayoutDef does all of
 * the parsing.
 */
class LayoutNode extends LayoutDef
{
    public MutableString      presentationName;
    public AlgorithmDef       algorithm;
    public ConditionalBranch  shape;
    public ConstraintList     constraintList;
    public ExtensionList      extensionList;
    public ForEach            forEach;
    public DiagramLayoutNode  layoutNode;
    public Choose             choose;
    public DiagramRuleList    presOf;
    public DiagramShapeProperties    sampleData;

    public LayoutNode( Element elem )
    {
        super( elem );
    }

    public static LayoutNode parse( Element element, StyleHolder dataHolder )
    {
        LayoutNode result = new LayoutNode( element );
        result.parse( dataHolder );
        return result;
    }

    @Override
    public void releaseMembers()
    { }
}
