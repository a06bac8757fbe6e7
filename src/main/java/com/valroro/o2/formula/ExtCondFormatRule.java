/*
 * Reads a conditional formatting rule that sits under a ConditionalFormatting2 context rather than
 * a ConditionalFormatting owner. Its ensureLoaded takes the same attributes as the base rule and
 * also an id. Its child loop builds only extended data-bar and icon-set wrappers. The enclosing
 * context is kept in extContext, while the inherited owner stays null.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.Constants.TriState;

// Conditional formatting rule from the x14 extension list.
class ExtCondFormatRule extends CondFormatRule
{
    public ExtCondFormatRule(Element node, ConditionalFormatting2 extContext)
    {
        // Passes a null owner to the base constructor, so getOwner returns null for these rules;
        // the context is reached through getExtContext.
        super(node,null);
        this.extContext = extContext;
        id = null;
    }

    public ConditionalFormatting2 getExtContext() {return extContext;}
    public MutableString getId()
    {
        ensureLoaded();
        return id;
    }

    @Override
    public void releaseEval()
    {
        // Releases the cached id text and sets it to null.
        if (id != null)
        {
            id.release();
            id = null;
        }
    }
    protected ConditionalFormatting2 extContext;
    public MutableString id;
    @Override
    public void ensureLoaded()
    {
        // Reads the same attributes as CondFormatRule.ensureLoaded, in the same order, with id
        // added after text.
        if (!loaded)
        {
            loaded = true;

            TriState ts = AttributeUtil.readTriState(getNode(), "aboveAverage");
            aboveAverage = (ts == TriState._invalid_bool || ts == TriState._true);

            bottom = AttributeUtil.readFlag(getNode(),"bottom");
            dxfId = getNode().getAttributeIndex("dxfId");
            equalAverage = AttributeUtil.readFlag(getNode(),"equalAverage");

            parseOperator();

            percent = AttributeUtil.readFlag(getNode(), "percent");
            priority = getNode().getAttributeIndex("priority");
            rank = getNode().getAttributeIndex("rank");
            stdDev = getNode().getAttributeIndex("stdDev");
            stopIfTrue = AttributeUtil.readFlag(getNode(), "stopIfTrue");
            text = getNode().getAttributeValue("text");

            id = getNode().getAttributeValue("id");

            parseTimePeriod();
            parseType();

            ArrayValue children = getNode().getChildren();
            int count = ArchiveCodec.countItems(children);


            // Only x14:dataBar and x14:iconSet children are wrapped, and a repeated element
            // releases the earlier wrapper. Formula, colorScale and extLst children are not read
            // here, so formulas keeps its initial state.
            for (int i=0; i<count; i++)
            {
                Element node = (Element) ArchiveCodec.itemAt2(children, i);
                if (node.equalsName("x14:dataBar"))
                {
                    if (dataBar != null)
                    {
                        dataBar.release();
                        dataBar = null;
                    }
                    // The extended wrapper is stored in the inherited dataBar field, which
                    // getDataBar returns.
                    dataBar = new ExtendedDataBarRule(node);
                }
                else if (node.equalsName("x14:iconSet"))
                {
                    if (iconSet != null)
                    {
                        iconSet.release();
                        iconSet = null;
                    }
                    iconSet = new IconSetRule(node);
                }
            }
        }
    }

}
