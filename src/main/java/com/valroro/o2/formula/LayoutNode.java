package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;

/**
 * The fields keep Java's default of null. No parse hook is overridden, so the base class does all of
 * the parsing.
 */
class LayoutNode extends ElementHandler
{
    public MutableString      presentationName;
    public AlgorithmDef       algorithm;
    public LayoutBranch       shape;
    public ConstraintList     constraintList;
    public ExtensionList      extensionList;
    public ForEach            forEach;
    public LayoutBranch       layoutNode;
    public LayoutNodeChoice   choose;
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
