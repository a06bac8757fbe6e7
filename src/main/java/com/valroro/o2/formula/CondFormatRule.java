/*
 * Represents one conditional formatting rule element and reads it lazily. The constructor only
 * stores the node and owner and sets defaults. The first call to a loading getter runs
 * ensureLoaded, which copies the attributes into public fields, turns the operator, type and
 * timePeriod strings into small integer codes, and wraps the child elements in rule objects.
 * ruleIndex is never read from the node; the caller assigns it through setRuleIndex. releaseEval
 * releases and clears the text, the child wrappers and the formulas list.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.Constants.TriState;

// A conditional formatting rule (cfRule); its attributes and children are read on first access.
class CondFormatRule extends BaseValue
{
    /**
     * Guards ensureLoaded: once it is true, the fields are not read from the node again.
     */
    public boolean loaded = false;
    public boolean aboveAverage = true;
    public boolean bottom = false;
    public int dxfId = 0;
    public boolean equalAverage = false;
    public int operatorIndex = 0;
    public boolean percent = false;
    public int priority = 0;
    public int rank = 0;
    public int stdDev = 0;
    public boolean stopIfTrue = false;
    public MutableString text = null;
    public int timePeriodIndex = 0;
    public int typeIndex = 0;
    public ColorScaleRule colorScale = null;
    public DataBarRule dataBar = null;
    public ExtensionList2 extLst = null;
    public ArrayValue formulas  = null; // FormulaRule items
    public DataBarRule2 iconSet = null;

    /**
     * node is the source element for every attribute and child read. owner is the enclosing
     * ConditionalFormatting and is null when built by ExtCondFormatRule.
     */
    protected Element node;
    protected ConditionalFormatting owner;
    protected int ruleIndex;

    public CondFormatRule(Element node, ConditionalFormatting owner)
    {
        this.node = node;
        this.owner = owner;
        ruleIndex = 0;
        loaded = false;
        aboveAverage = true;
        bottom = false;
        // dxfId starts at -1 here rather than the field's 0, until ensureLoaded reads the
        // attribute.
        dxfId = -1;
        equalAverage = false;
        operatorIndex = 0;
        percent = false;
        priority = 0;
        rank = 0;
        stdDev = 0;
        stopIfTrue = false;
        text = null;
        timePeriodIndex = 0;
        typeIndex = 0;
        colorScale = null;
        dataBar = null;
        extLst = null;
        // formulas starts from ArchiveCodec.getDefaultState(), and ensureLoaded appends each
        // FormulaRule to it.
        formulas = ArchiveCodec.getDefaultState();
        iconSet = null;
    }

    public Element getNode() {return node;}
    /**
     * Only this setter changes ruleIndex; loading never touches it.
     */
    public void setRuleIndex(int index)
    {
        ruleIndex = index;
    }

    public ConditionalFormatting getOwner() {return owner;}

    public int getRuleIndex() {return ruleIndex;}

    /**
     * Each loading getter calls ensureLoaded first, so the first read of any of them fills all the
     * parsed fields at once.
     */
    public boolean isAboveAverage()
    {
        ensureLoaded();
        return aboveAverage;
    }

    public boolean isBottom()
    {
        ensureLoaded();
        return bottom;
    }

    public int getDxfId()
    {
        ensureLoaded();
        return dxfId;
    }

    public boolean isPercent()
    {
        ensureLoaded();
        return percent;
    }

    public int getOperatorIndex()
    {
        ensureLoaded();
        return operatorIndex;
    }

    public int getPriority()
    {
        ensureLoaded();
        return priority;
    }

    public int getRank()
    {
        ensureLoaded();
        return rank;
    }

    @Override
    public void releaseEval()
    {
        // Releases each owned value and sets its field to null. This covers the text, the
        // colorScale, dataBar, extLst and iconSet wrappers, and the formulas list.
        if (text != null)
        {
            text.release();
            text = null;
        }
        if (colorScale != null)
        {
            colorScale.release();
            colorScale = null;
        }
        if (dataBar != null)
        {
            dataBar.release();
            dataBar = null;
        }
        if (extLst != null)
        {
            extLst.release();
            extLst = null;
        }
        ArchiveCodec.isEmptyElements(formulas);
        if (formulas != null)
        {
            formulas.release();
            formulas = null;
        }
        if (iconSet != null)
        {
            iconSet.release();
            iconSet = null;
        }
    }

    public int getTimePeriodIndex()
    {
        ensureLoaded();
        return timePeriodIndex;
    }

    public int getTypeIndex()
    {
        ensureLoaded();
        return typeIndex;
    }

    public ColorScaleRule getColorScale()
    {
        ensureLoaded();
        return colorScale;
    }

    public DataBarRule getDataBar()
    {
        ensureLoaded();
        return dataBar;
    }
    public ExtensionList2 getExtLst()
    {
        ensureLoaded();
        return extLst;
    }
    public ArrayValue getFormulas()
    {
        ensureLoaded();
        return formulas;
    }
    public DataBarRule2 getIconSet()
    {
        ensureLoaded();
        return iconSet;
    }

    public void ensureLoaded()
    {
        if (!loaded)
        {
            // loaded is set before anything is read, so every call after the first returns without
            // reading the node again.
            loaded = true;
            TriState ts = AttributeUtil.readTriState(getNode(), "aboveAverage");
            // A missing aboveAverage attribute counts as true.
            aboveAverage = (ts == TriState._invalid_bool || ts == TriState._true);

            bottom = AttributeUtil.readFlag(getNode(), "bottom");
            // dxfId, priority, rank and stdDev are taken as ints through getAttributeIndex. The
            // flags come from readFlag.
            dxfId = getNode().getAttributeIndex("dxfId");
            equalAverage = AttributeUtil.readFlag(getNode(), "equalAverage");
            parseOperator();
            percent = AttributeUtil.readFlag(getNode(), "percent");
            priority = getNode().getAttributeIndex("priority");
            rank = getNode().getAttributeIndex("rank");
            stdDev = getNode().getAttributeIndex("stdDev");
            stopIfTrue = AttributeUtil.readFlag(getNode(),"stopIfTrue");
            // text keeps the attribute's string value as returned by the node.
            text = getNode().getAttributeValue("text");
            parseTimePeriod();
            parseType();

            // In the child loop, colorScale, dataBar, extLst and iconSet keep one wrapper each,
            // and a repeated element releases the earlier wrapper before replacing it. Each
            // formula element appends a FormulaRule to formulas in document order, and elements
            // with other names are ignored.
            ArrayValue children = getNode().getChildren();
            int count = ArchiveCodec.countItems(children);

            for (int i=0; i<count; i++)
            {
                Element node = (Element) ArchiveCodec.itemAt2(children, i);
                if (node.equalsName("colorScale"))
                {
                    if (colorScale != null)
                    {
                        colorScale.release();
                        colorScale = null;
                    }
                    colorScale = new ColorScaleRule(node);
                }
                else if (node.equalsName("dataBar"))
                {
                    if (dataBar != null)
                    {
                        dataBar.release();
                        dataBar = null;
                    }
                    dataBar = new DataBarRule(node);
                }
                else if (node.equalsName("extLst"))
                {
                    if (extLst != null)
                    {
                        extLst.release();
                        extLst = null;
                    }
                    extLst = new ExtensionList2(node);
                }
                else if (node.equalsName("formula"))
                {
                    FormulaRule fr = new FormulaRule(node);
                    ArchiveCodec.addItem(formulas, fr, false);
                }
                else if (node.equalsName("iconSet"))
                {
                    if (iconSet != null)
                    {
                        iconSet.release();
                        iconSet = null;
                    }
                    iconSet = new DataBarRule2(node);
                }
            }
        }
    }

    /**
     * Compares the operator value with twelve names in turn, and the first match sets
     * operatorIndex from 1 (beginsWith) to 12 (notEqual). For example, "lessThan" gives 8. If the
     * attribute is missing or matches none of the names, operatorIndex keeps its current value,
     * which is 0 after construction.
     */
    public void parseOperator()
    {

        TextValue parsed=getNode().findAttribute("operator");

        if(parsed!=null)
        {
            if(parsed.matches( new MutableString("beginsWith")))
                operatorIndex=1;
            else if(parsed.matches( new MutableString("between")))
                operatorIndex=2;
            else if(parsed.matches( new MutableString("containsText")))
                operatorIndex=3;
            else if(parsed.matches( new MutableString("endsWith")))
                operatorIndex=4;
            else if(parsed.matches( new MutableString("equal")))
                operatorIndex=5;
            else if(parsed.matches( new MutableString("greaterThan")))
                operatorIndex=6;
            else if(parsed.matches( new MutableString("greaterThanOrEqual")))
                operatorIndex=7;
            else if(parsed.matches( new MutableString("lessThan")))
                operatorIndex=8;
            else if(parsed.matches( new MutableString("lessThanOrEqual")))
                operatorIndex=9;
            else if(parsed.matches( new MutableString("notBetween")))
                operatorIndex=10;
            else if(parsed.matches( new MutableString("notContains")))
                operatorIndex=11;
            else if(parsed.matches( new MutableString("notEqual")))
                operatorIndex=12;
        }

    }
    /**
     * Maps the type value to a code: 1 for aboveAverage through 17 for top10, and 18 for
     * uniqueValues. For example, "expression" gives 11 and "cellIs" gives 3. A missing or
     * unrecognized type leaves typeIndex at its current value, which is 0 after construction.
     */
    public void parseType()
    {
        TextValue parsed=getNode().findAttribute("type");
        if(parsed!=null)
        {
            if(parsed.matches(new MutableString("aboveAverage")))
                typeIndex= 1;
            else if (parsed.matches(new MutableString("beginsWith")))
                typeIndex=2;
            else if (parsed.matches(new MutableString("cellIs")))
                typeIndex= 3;
            else if (parsed.matches(new MutableString("colorScale")))
                typeIndex= 4;
            else if (parsed.matches(new MutableString("containsBlanks")))
                typeIndex= 5;
            else if (parsed.matches(new MutableString("containsErrors")))
                typeIndex= 6;
            else if (parsed.matches(new MutableString("containsText")))
                typeIndex= 7;
            else if (parsed.matches(new MutableString("dataBar")))
                typeIndex= 8;
            else if (parsed.matches(new MutableString("duplicateValues")))
                typeIndex= 9;
            else if (parsed.matches(new MutableString("uniqueValues")))
                typeIndex= 18;
            else if (parsed.matches(new MutableString("endsWith")))
                typeIndex= 10;
            else if (parsed.matches(new MutableString("expression")))
                typeIndex= 11;
            else if (parsed.matches(new MutableString("iconSet")))
                typeIndex= 12;
            else if (parsed.matches(new MutableString("notContainsBlanks")))
                typeIndex= 13;
            else if (parsed.matches(new MutableString("notContainsErrors")))
                typeIndex= 14;
            else if (parsed.matches(new MutableString("notContainsText")))
                typeIndex= 15;
            else if (parsed.matches(new MutableString("timePeriod")))
                typeIndex= 16;
            else if (parsed.matches(new MutableString("top10")))
                typeIndex= 17;
            else if (parsed.matches(new MutableString("uniqueValues")))
                typeIndex= 18;
        }
    }

    /**
     * Maps the timePeriod value to a code from 1 (last7Days) to 10 (yesterday). For example,
     * "thisWeek" gives 7. A missing or unknown value leaves timePeriodIndex unchanged.
     */
    public void parseTimePeriod()
    {

        TextValue parsed=getNode().findAttribute("timePeriod");

        if(parsed!=null)
        {
            if(parsed.matches(new MutableString("last7Days")))
                timePeriodIndex= 1;
            else if(parsed.matches(new MutableString("lastMonth")))
                timePeriodIndex= 2;
            else if(parsed.matches(new MutableString("lastWeek")))
                timePeriodIndex= 3;
            else if(parsed.matches(new MutableString("nextMonth")))
                timePeriodIndex= 4;
            else if(parsed.matches(new MutableString("nextWeek")))
                timePeriodIndex= 5;
            else if(parsed.matches(new MutableString("thisMonth")))
                timePeriodIndex= 6;
            else if(parsed.matches(new MutableString("thisWeek")))
                timePeriodIndex= 7;
            else if(parsed.matches(new MutableString("today")))
                timePeriodIndex= 8;
            else if(parsed.matches(new MutableString("tomorrow")))
                timePeriodIndex= 9;
            else if(parsed.matches(new MutableString("yesterday")))
                timePeriodIndex= 10;
        }
    }
}
