/*
 * Lays out shapes for a workbook. It supplies the workbook as layout root, reads autofit values
 * for text, hands text boxes to AnchorPlacer and turns a shape's a:hlinkClick into a Hyperlink on
 * the shape. Relationship lookup falls back to the workbook's own relationships when the inherited
 * lookup finds none. Each string and relationship object obtained in applyShape is decRef'd once
 * it has been used.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.o2.formula.xml.XmlTypes;

class HyperlinkHandler extends ShapeLayout
{
    /**
     * Shared with the caller; release does not touch it.
     */
    public WorkbookPackage workbook;
    /** The path of the drawing part whose anchors are being placed (AnchorPlacer); the placer owns it. */
    public MutableString basePath;

    @Override
    public OpcPackage getLayoutRoot()
    {
        return workbook;
    }

    @Override
    public void applyCellValue(Element node, InheritedShapeProps props, CellHolder target)
    {
        AttributeUtil.readAutofitHolder(node, target);
    }

    @Override
    public MutableString getTypefaceName()
    {
        MutableString typeface = super.getTypefaceName();
        // An empty or null name from the base layout is replaced by the fixed "/xl" string.
        if (ArchiveCodec.isEmpty(typeface))
        {
            typeface = ArchiveCodec.wrapString("/xl", false, XmlTypes.TriState._invalid_bool);
        }
        return typeface;
    }

    @Override
    public void applyParagraph(TextParagraph canvas, InheritedShapeProps props, Element shape, Element node, Element style)
    {
        // Both values come from the shape's autofit settings: 1.0 and 0.0 unless readAutofit sets
        // them.
        double autoWeight = defaultWeight(shape, props);
        double autoOffset = defaultOffset(shape, props);
        AnchorPlacer.convertTextBox(canvas, workbook, shape, node, style, autoWeight, autoOffset);
    }

    @Override
    public void applyShape(DiagramShape2 shape, Element ctx)
    {
        Element targetEl = ctx.getChild("a:hlinkClick", 0);
        if (targetEl != null)
        {
            Hyperlink link = null;
            // Looked up in the relationships to find the link target; a missing or empty id gives
            // the shape no link.
            MutableString linkId = targetEl.getAttributeValue("r:id");
            if (!ArchiveCodec.isEmpty(linkId))
            {
                ColorScheme2 relations = resolveTextBody();
                if (relations != null)
                {
                    MutableString rawTarget = relations.findTargetById(linkId);
                    if (!ArchiveCodec.isEmpty(rawTarget))
                    {
                        // '#' marks a target inside the workbook: a cell range or a defined name
                        if (ArchiveCodec.peekChar(rawTarget, 0) == '#')
                        {
                            MutableString rangeText = ArchiveCodec.substringFrom(rawTarget, 1);
                            RangeRef a1Range = new RangeRef(0);
                            // When the text after the '#' parses as a range, it becomes a cell
                            // link; otherwise the same text is stored as a defined name.
                            if (a1Range.parseAll(rangeText))
                            {
                                link = new Hyperlink();
                                link.setLinkType(LinkTypes.LinkType._hyperlink_cell);
                                link.setCell(a1Range);
                            }
                            else
                            {
                                link = new Hyperlink();
                                link.setLinkType(LinkTypes.LinkType._hyperlink_defined_name);
                                link.setDefinedName(rangeText);
                            }
                            if (a1Range != null)
                            {
                                a1Range.decRef();
                            }
                            if (rangeText != null)
                            {
                                rangeText.decRef();
                            }
                        }
                        else
                        {
                            // Any target without a leading '#' is stored as a URL address.
                            link = new Hyperlink();
                            link.setLinkType(LinkTypes.LinkType._hyperlink_url);
                            link.setLinkAddress(rawTarget);
                        }
                        if (link != null)
                        {
                            MutableString tip = targetEl.getAttributeValue("tooltip");
                            // The tooltip is set only when it is non-empty, but it is released
                            // either way.
                            if (!ArchiveCodec.isEmpty(tip))
                            {
                                link.setLinkTooltip(tip);
                            }
                            if (tip != null)
                            {
                                tip.decRef();
                            }
                            shape.setConnector(link);
                        }
                        if (link != null)
                        {
                            // The local reference is dropped after the link has been attached to
                            // the shape.
                            link.decRef();
                        }
                    }
                }
                if (relations != null)
                {
                    relations.decRef();
                }
            }
            if (linkId != null)
            {
                linkId.decRef();
            }
        }
    }

    @Override
    public void applyShapeContext(DiagramShape2 page, Element ptr, InheritedShapeProps sx, Bounds target)
    {
        ShapeBuilder.applyTransform(page, ptr, target);
    }

    @Override
    public double defaultOffset(Element node, InheritedShapeProps source)
    {
        MutableDouble shrink = new MutableDouble(1.0);
        MutableDouble max = new MutableDouble(0.0);
        // readAutofit fills both values, but only the second is returned, which is 0.0 if
        // readAutofit leaves it unset.
        AttributeUtil.readAutofit(node, shrink, max);
        return max.get();
    }

    @Override
    public double defaultWeight(Element node, InheritedShapeProps source)
    {
        MutableDouble shrink = new MutableDouble(1.0);
        // Only the first value is kept, which is 1.0 if readAutofit leaves it unset.
        AttributeUtil.readAutofit(node, shrink, new MutableDouble(0.0));
        return shrink.get();
    }

    @Override
    public Element getNullElement()
    {
        return null;
    }

    @Override
    public MutableString getNullBody()
    {
        // A new string is built on each call, so each caller gets its own instance.
        return new MutableString("/word");
    }

    @Override
    public XmlDeclaration getNullNode()
    {
        return workbook.getFirstSheet();
    }

    @Override
    public ColorScheme2 resolveTextBody()
    {
        ColorScheme2 rels = super.resolveTextBody();
        // The fallback is addRef'd so that callers such as applyShape can decRef whatever this
        // returns.
        if (rels == null && workbook.relationships != null)
        {
            rels = (ColorScheme2) workbook.relationships.addRef();
        }
        return rels;
    }

    public HyperlinkHandler(WorkbookPackage workbook)
    {
        this.workbook = workbook;
    }

    @Override
    public void release()
    {
    }
}
