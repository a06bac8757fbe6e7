package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ZipArchives;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

// Editing operations on a word-processing document: locating the body,
// inserting and resizing drawings, and applying values to paragraph ranges.
class DocumentEditor extends OpcPackage {

    public Section bodyPart = null;
    public RelationshipRegistrar cursor = null;
    public RelationshipRegistrar footerPart = null;
    public ElementHolder numbering = null;
    public Document documentPart = null;
    public RelationshipRegistrar footnotes = null;
    public RelationshipRegistrar endnotes = null;

    public Section findBodyPart(XmlDeclaration document) {
        Section section = new Section();

        // Get the child elements of the document element:
        MutableString mPrefix = getRelationshipPrefix();
        NodeList mElements = document.standaloneAttrs.getChildren();
        int mElementCount = ArchiveCodec.countItems((ArrayValue) mElements);

        // Only the first body element is parsed. The background element is matched but has no
        // effect.
        for ( int mElementIndex = 0; mElementIndex < mElementCount; mElementIndex++ ) {
            Element mElement = (Element)ArchiveCodec.itemAt(mElements, mElementIndex);

            if ( ((PathPattern)mElement).matchesPath(mPrefix, "body") ) {
                section.bodyElement = mElement;
                section.parse();
                break;
            }
            else if ( ((PathPattern)mElement).matchesPath(mPrefix, "background") ) {
            }
        }

        // Set even when no body element was found. The section is then returned unparsed.
        section.headerFooters = this;
        section.properties = document;

        return section;
    }

    public RelationshipRegistrar loadPart(MutableString path) {
        RelationshipRegistrar wp = null;
        TextBuilder file = relationshipPathFor(path);
        XmlDeclaration document = findDeclaration(file);

        // The path is needed only for the lookup, so it is released before parsing.
        if ( file != null ) {
            file.release();
        }

        if ( document != null ) {
            wp = (RelationshipRegistrar)parseRelationships(document);

            // The declaration is released once its relationships are parsed.
            if ( document != null ) {
                document.release();
            }
        }

        return wp;
    }

    public void deleteAt(int elementIndex) {
        bodyPart.deleteElement(elementIndex);
    }

    // Inserts an endnote reference at the given offset of the paragraph.
    public void insertEndnoteReference(StyleEntry paragraph,
            int offset, MutableString endnoteText) {
        Paragraph pp = (Paragraph)paragraph;
        Run pr = pp.findRun(offset, true, true);
        int index = -1;

        if ( pr != null ) {
            index = ArchiveCodec.indexOfObject(pp.children, pr);
        }

        // Create a run at the offset:
        Run text = pp.createRun(index == -1? Integer.MAX_VALUE : index);
        ElementCursor x = new ElementCursor(text);
        text.prepare();
        ArchiveCodec.appendItem(text.items, x, false);

        // Create the note reference element:
        x.styleId = resolveStyleId(endnoteText);
        x.flagged = true;
        Element runProperties = text.element.addChild("w:rPr", false);
        runProperties.addChildAttribute("w:rStyle", "w:val",
                new MutableString("EndnoteReference"));
        if ( x.styleId != null ) {
            // x keeps this string in styleId and also passes it as the attribute value, so it
            // takes a second reference.
            x.styleId.retain();
        }
        x.node = text.element.addChildAttribute("w:endnoteReference", "w:id",
                x.styleId);

        // Added after the reference so the EndnoteReference style named in rPr exists.
        addEndnoteStyles();
    }

    public void insertColumnBreak(Paragraph paragraph, int offset) {
        Paragraph pp = paragraph;
        Run pr = pp.findRun(offset, true, true);
        int index = -1;

        if ( pr != null ) {
            index = ArchiveCodec.indexOfObject(pp.children, pr);
        }

        // Create a run at the offset:
        Run text = pp.createRun(index == -1 ? Integer.MAX_VALUE : index);
        // Add the break:
        ElementCursor x = text.newCursor();
        x.node = text.element.addChildAttribute("w:br", "w:type",
                new MutableString("column"));
    }

    // Sets image height
    public void setDrawingHeight(Paragraph s, int t, double height) {
        ByteBuf runOffset = new ByteBuf(0);
        Run r = s.runAt(t, runOffset);
        if ( r != null ) {
            // Find the drawing at the offset within the run:
            ByteBuf meta = new ByteBuf(0);
            ElementCursor x = r.cursorAt(t - runOffset.get(), meta);

            if ( x.isDrawing() ) {
                Element element = DrawingXmlUtil.resolveElement(x.shape);

                if ( ((PathPattern)x.shape.element).equalsName("w:drawing") ) {
                    Element anchor = x.shape.getAnchorElement();
                    if ( anchor != null ) {
                        Element ext = anchor.ensureChild("wp:extent", false);

                        // Height in inches times 914400 EMU per inch, rounded half away from zero:
                        // 1.5 in gives 1371600. A product outside the int range clamps to
                        // Integer.MAX_VALUE or MIN_VALUE in the cast.
                        ext.setIntAttribute("cy", (int) ((((height * 914400D) < 0) ? ((height * 914400D) - .5) : ((height * 914400D) + .5))));

                        // Manually set the size of the object
                        Element transform = x.shape.getTransformElement();
                        if ( transform != null ) {
                            ext = transform.ensureChild("a:ext", false);
                            MutableString cy2 = ArchiveCodec.fromRange(
                                    ((int)(((height * 72D * 12700D) < 0) ? ((height * 72D * 12700D) - .5) : ((height * 72D * 12700D) + .5))), 0);
                            ext.setAttribute("cy", cy2);
                            if ( cy2 != null ) {
                                cy2.release();
                            }
                        }

                        // Removing sizeRelV makes the absolute extent govern. setRelativeHeight
                        // relies on this order: it calls this method first and adds sizeRelV
                        // afterwards.
                        anchor.removeChildNamed("wp14:sizeRelV");
                    }
                }

                // Update the shape
                x.shape.element = element;

                // Scale the VML
                if ( ((PathPattern)x.shape.element).equalsName("w:pict") ) {
                    Element shape = null;
                    Element shapePr = x.shape.element.getChild("v:shapetype", 0);

                    // An anchorId on the shapetype takes priority. The plain VML shape lookup is
                    // the fallback.
                    if ( shapePr != null && shapePr.hasAttribute("w14:anchorId") ) {
                        shape = DrawingXmlUtil.findAnchoredShape(x.shape.element);
                    }

                    if ( shape == null ) {
                        shape = DrawingXmlUtil.findVmlShape(x.shape);
                    }

                    if ( shape != null ) {
                        MutableString mStyle = shape.getAttribute("style");

                        if ( mStyle != null ) {
                            // Set the height in points, rounded to whole twips
                            double heightInPt = (((short) ((((height * 1440D) < 0) ? ((height * 1440D) - .5) : ((height * 1440D) + .5)))) / 20D);
                            MutableString mUpdate = new MutableString().format(new MutableString(
                                    "%fpt"), new Object[]{heightInPt});
                            MutableString mNew = replaceStyleEntry(mStyle,
                                    new MutableString("height"),
                                    mUpdate);

                            // Update the style:
                            shape.setAttribute("style", mNew);

                            if ( mStyle != null ) {
                                mStyle.release();
                            }

                            if ( mNew != null ) {
                                mNew.release();
                            }

                            if ( mUpdate != null ) {
                                mUpdate.release();
                            }
                        }
                    }
                }
            }
        }
    }

    public void setRelativeWidth(Paragraph s, int t, double percent,
            LayoutEnums.HorizontalFrom relativeTo, double imageWidth) {
        // The absolute width is written first, then the relative size is added to the same anchor.
        this.setImageWidth(s, t, imageWidth);

        ByteBuf runOffset = new ByteBuf(0);
        Run r = s.runAt(t, runOffset);
        if ( r != null ) {
            // Find the drawing at the offset within the run:
            ByteBuf meta = new ByteBuf(0);
            ElementCursor x = r.cursorAt(t - runOffset.get(), meta);

            if ( x.isDrawing() ) {
                // Resolved before any edits, then written back to the shape after the anchor
                // changes.
                Element element = DrawingXmlUtil.resolveElement(x.shape);

                if ( ((PathPattern)x.shape.element).equalsName("w:drawing") ) {
                    Element anchor = x.shape.getAnchorElement();
                    if ( anchor != null ) {
                        Element sizeRel = anchor
                                .ensureChild("wp14:sizeRelH", false);
                        sizeRel.setAttribute("relativeFrom", DrawingXmlUtil.horizontalFromValue(relativeTo));
                        Element pctWidth = sizeRel.addChild("wp14:pctWidth", false);

                        MutableString mPercent = AttributeUtil
                                .toPercentValue(percent);
                        pctWidth.setText(mPercent);

                        if ( mPercent != null ) {
                            mPercent.release();
                        }
                    }
                }

                // Update the shape
                x.shape.element = element;
            }
        }
    }

    public void setRelativeHeight(Paragraph s, int t, double percent,
            LayoutEnums.VerticalFrom relativeTo, double imageHeight) {
        // Must run before sizeRelV is added below, because setDrawingHeight removes wp14:sizeRelV.
        this.setDrawingHeight(s, t, imageHeight);

        ByteBuf runOffset = new ByteBuf(0);
        Run r = s.runAt(t, runOffset);
        if ( r != null ) {
            // Find the drawing at the offset within the run:
            ByteBuf meta = new ByteBuf(0);
            ElementCursor x = r.cursorAt(t - runOffset.get(), meta);

            if ( x.isDrawing() ) {
                Element element = DrawingXmlUtil.resolveElement(x.shape);

                if ( ((PathPattern)x.shape.element).equalsName("w:drawing") ) {
                    Element anchor = x.shape.getAnchorElement();
                    if ( anchor != null ) {
                        Element sizeRel = anchor
                                .ensureChild("wp14:sizeRelV", false);
                        sizeRel.setAttribute("relativeFrom", DrawingXmlUtil.verticalFromValue(relativeTo));
                        Element pctHeight = sizeRel.addChild("wp14:pctHeight", false);

                        MutableString mPercent = AttributeUtil
                                .toPercentValue(percent);
                        pctHeight.setText(mPercent);

                        if ( mPercent != null ) {
                            mPercent.release();
                        }
                    }
                }

                // Update the shape
                x.shape.element = element;
            }
        }
    }

    public void setZIndex(Paragraph pp, int offset, int zIndex, boolean behindText) {
        ByteBuf runOffset = new ByteBuf(0);
        Run r = pp.runAt(offset, runOffset);

        if ( r != null ) {
            ByteBuf meta = new ByteBuf(0);
            ElementCursor text = r.cursorAt(offset - runOffset.get(), meta);

            if ( text.isDrawing() ) {
                if ( ((PathPattern)(text.shape.element)).equalsName("w:drawing") ) {
                    Element anchor = text.shape.element.getChild("wp:anchor", 0);
                    if ( anchor != null ) {
                    }
                }
                else {
                    Element shape = DrawingXmlUtil.getVmlShape(text);

                    if ( shape != null ) {
                        // Subtracting Integer.MAX_VALUE moves a non-negative index into the
                        // negative range, so 5 becomes -2147483642 and the shape sorts behind
                        // text.
                        MutableString zOrder = ArchiveCodec.fromRange((behindText) ? zIndex - Integer.MAX_VALUE : zIndex, 0);
                        applyStyleValue(text, new MutableString("z-index"), zOrder);

                        if ( zOrder != null ) {
                            zOrder.release();
                        }
                    }
                }
            }
        }
    }

    public void setFlipHorizontal(Paragraph pp, int pc, boolean flip) {
        // Stays false when the shape has no style or no flip entry, so no vertical flip is applied
        // then.
        boolean flipY = false;
        Element picture = this.getPictureElement(pp, pc);
        if ( picture != null ) {
            // DrawingML pictures take the flag directly. VML shapes are handled below through the
            // style attribute.
            picture.setAttribute("flipH", (flip) ? new MutableString("true") : new MutableString("false"));
        }
        else {
            // VML
            // Get the run offset
            ByteBuf runOffset = new ByteBuf(0);
            Run run = pp.runAt(pc, runOffset);
            if ( run != null ) {
                // Find the drawing at the offset within the run:
                ByteBuf meta = new ByteBuf(0);
                ElementCursor text = run.cursorAt(pc - runOffset.get(), meta);

                // Only VML w:pict shapes are flipped here. Anything else is left unchanged.
                if ( text != null && text.isDrawing() ) {
                    if ( !((PathPattern)(text.shape.element)).equalsName("w:drawing") ) {
                        if ( ((PathPattern)(text.shape.element)).equalsName("w:pict") ) {
                            Element shape = text.shape.element.getChild( "v:shape", 0);

                            if ( shape != null ) {
                                CellHolder holder = new CellHolder();

                                shape.readAttribute("style", holder);
                                MutableString styleAttr = (MutableString)holder.takeCell();

                                if ( styleAttr != null ) {
                                    // Get the current flip value:
                                    MutableString x = DrawingXmlUtil.styleValue(new MutableString("flip"), styleAttr);

                                    if (x != null) {
                                        // The current vertical flip is read before applyFlip
                                        // rewrites the style, so changing only the horizontal flip
                                        // keeps "y" or "x y".
                                        if (ArchiveCodec.equalsText(x, "y") || ArchiveCodec.equalsText(x, "x y")) {
                                            flipY = true;
                                        }

                                        if (x != null) {
                                            x.release();
                                        }
                                    }

                                    if (styleAttr != null) {
                                        styleAttr.release();
                                    }
                                }
                            }

                            // Apply the horizontal flip and the current vertical flip:
                            this.applyFlip(text, flip, flipY);
                        }
                    }
                }
            }
        }
    }

    // Adds a drawing to the paragraph at the given offset.
    public void insertDrawing(Paragraph on, int cp,
            boolean scaleWithText, double height, double width, double leftCrop,
            double rightCrop) {
        Paragraph pp = on;
        Run pr = pp.findRun(cp, true, true);
        int index = -1;

        if ( pr != null ) {
            index = ArchiveCodec.indexOfObject(pp.children, pr);
        }
        else {
            // With no run at the offset, the child count is used, so the new run goes after the
            // existing children.
            index = ArchiveCodec.sizeOf((ArrayValue) pp.children);
        }

        // Create a run at the offset:
        Run text = pp.createRun(index);

        // Create the drawing element and set the property:
        ElementCursor x = new ElementCursor(text);
        // The run is prepared before the cursor is appended to its items.
        text.prepare();
        ArchiveCodec.appendItem(text.items, x, false);

        x.shape = new ShapeWrapper(x, false);

        x.flagged = true;

        // Convert inches to twip
        short widthInTwip = (short)((((width * 1440) < 0) ? ((width * 1440) - .5) : ((width * 1440) + .5)));
        short heightInTwip = (short)((((height * 1440) < 0) ? ((height * 1440) - .5) : ((height * 1440) + .5)));
        short leftInTwip = (short)((((leftCrop * 1440) < 0) ? ((leftCrop * 1440) - .5) : ((leftCrop * 1440) + .5)));
        short rightInTwip = (short)((((rightCrop * 1440) < 0) ? ((rightCrop * 1440) - .5) : ((rightCrop * 1440) + .5)));

        // Create the drawing content
        x.shape.element = DrawingXmlUtil.createDrawing(this, text, scaleWithText, heightInTwip, widthInTwip, leftInTwip, rightInTwip);

        x.node = x.shape.element;
    }

    public void applySettings(Paragraph targetPara, Constants.TriState overrideTabs) {
        targetPara.getProperties().setOverride(overrideTabs);
    }

    public void clearRange(Paragraph startPara, Paragraph endPara, boolean includeEnd) {
        int startIndex = bodyPart.indexOf(startPara);
        int endIndex =  endPara != null ? bodyPart.indexOf(endPara)
                : ArchiveCodec.sizeOf((ArrayValue) bodyPart.elements);

        // Does nothing if either paragraph is not in the body. A null end paragraph means the
        // range runs to the end of the body elements.
        if ( startIndex != -1 && endIndex != -1 ) {
            for ( int x = startIndex; x < endIndex + (includeEnd ? 1 : 0); x++ ) {
                ContentNode node = bodyPart.getElement(x);

                if ( node instanceof Paragraph ) {
                    ((Paragraph)node).reset();
                }
                else if ( node instanceof Table ) {
                    ((Table)node).reset();
                }
            }
        }
    }

    public void shiftRange(Paragraph startPara, Paragraph endPara,
            boolean includeEnd, int indentation) {
        int startIndex = bodyPart.blockIndexOf(startPara);
        int endIndex =  endPara != null ? bodyPart.blockIndexOf(endPara)
                : ArchiveCodec.sizeOf((ArrayValue) bodyPart.elements);

        if ( startIndex != -1 && endIndex != -1 ) {
            // Both strings are released once every section has been updated.
            MutableString indentText = ArchiveCodec.fromRange(indentation, 0);
            MutableString tabText = ArchiveCodec.fromRange(708, 0);

            boolean setSectionDefaults = false;
            // The range ends at the block before endIndex unless includeEnd is set: start 2, end
            // 5, includeEnd false gives a stop index of 4.
            int stopIndex = endIndex - (includeEnd ? 0 : 1);

            int bodyElementCount = bodyPart.elementCount();

            // Apply the values to each section break from the start of the range
            for ( int x = startIndex; x < bodyElementCount; x++ ) {
                ContentNode contentNode = bodyPart.getElement(x);
                if ( contentNode instanceof Paragraph ) {
                    NumberingDoc numbering = ((Paragraph)contentNode).getProperties();
                    if ( numbering.hasSectionProperties() ) {
                        SectionProperties properties = numbering.getSectionProperties();
                        if ( properties.isEnabled() ) {
                            properties.setIndents(indentText, tabText);

                            // Stop at the first section break at or past the end of the range
                            if ( x >= stopIndex ) {
                                setSectionDefaults = true;
                                break;
                            }
                        }
                    }
                }
            }

            // No enabled section break was found at or past the stop index, so the range ends in
            // the last section, whose properties belong to the body.
            if ( !setSectionDefaults ) {
                // The range reaches the final section:
                bodyPart.getLastSectionProperties().setIndents(indentText, tabText);
            }

            if ( indentText != null ) {
                indentText.release();
            }

            if ( tabText != null ) {
                tabText.release();
            }
        }
    }

    public void applyToRange(Paragraph startParagraph,
            Paragraph endParagraph, boolean includeEndNode, MutableString styleId) {
        int startIndex = bodyPart.indexOf(startParagraph);
        int endIndex =  endParagraph != null ? bodyPart
                .indexOf(endParagraph) : ArchiveCodec.sizeOf((ArrayValue) bodyPart.elements);

        if ( startIndex != -1 && endIndex != -1 ) {
            for ( int x = startIndex; x < endIndex + (includeEndNode ? 1 : 0); x++ ) {
                // Tables and other non-paragraph elements in the range are skipped.
                ContentNode node = bodyPart.getElement(x);
                if ( node instanceof Paragraph ) {
                    ((Paragraph)node).applyStyle(styleId);
                }
            }
        }
    }

    public void setRangeStyle(Paragraph startNode, Paragraph endNode,
            boolean includeEndNode, short styleId) {
        // A style id of 0 clears the range instead of applying a value.
        if ( styleId == 0 ) {
            this.clearRange(startNode, endNode, includeEndNode);
        }
        else {
            int startIndex = bodyPart.indexOf(startNode);
            int endIndex =  endNode != null ? bodyPart.indexOf(endNode)
                    : ArchiveCodec.sizeOf((ArrayValue) bodyPart.elements);

            if ( startIndex != -1 && endIndex != -1 ) {
                for ( int x = startIndex; x < endIndex + (includeEndNode ? 1 : 0); x++ ) {
                    ContentNode contentNode = bodyPart.getElement(x);

                    if ( contentNode instanceof Paragraph ) {
                        ((Paragraph)contentNode).applyValue(styleId);
                    }
                    else if ( contentNode instanceof Table ) {
                        ((Table)contentNode).applyValue(styleId);
                    }
                }
            }
        }
    }

    public void applyCellProperty(Table table, int row, int column) {
        table.getRow(row)
                 .getCell(column)
                 .applyProperty();
    }

    // Removes the given number of characters starting at the given position,
    // dropping groups that are left empty.
    public void removeElements(boolean ignoreFieldBoundaries, Paragraph paragraph,
            RevisionGroup insertionReference, int zeroBasedId,
            int numberOfCharactersToRemove) {
        RevisionGroup textGroup = null;
        boolean flag = true;
        int currentOffset = numberOfCharactersToRemove;
        RevisionGroup insertionReference2 = insertionReference;

        while ( currentOffset > 0 && flag ) {
            ByteBuf offsetInGroup = new ByteBuf(0);

            if ( insertionReference2 == null ) {
                textGroup = paragraph.findGroup(zeroBasedId,
                        offsetInGroup, textGroup, ((ignoreFieldBoundaries) ? Constants.TriState._true : Constants.TriState._false));
                insertionReference2 = null;
            }
            else {
                // A given group is used only on the first pass, with zeroBasedId as the offset
                // inside it. Later passes search the paragraph.
                offsetInGroup.set(zeroBasedId);
                textGroup = insertionReference2;
                insertionReference2 = null;
            }

            textGroup = locateGroup(textGroup, offsetInGroup.get(), zeroBasedId,
                    currentOffset);

            int nodes = 0;

            if ( textGroup != null ) {
                nodes = ArchiveCodec.sizeOf((ArrayValue) textGroup.children);
            }

            if ( nodes > 0 ) {
                // Walks backwards so removeAt does not shift the indices still to be visited.
                for ( int x = nodes - 1; x >= 0; x-- ) {
                    RunNode contentNode = (RunNode)ArchiveCodec.itemAt(textGroup.children, x);

                    // Nested revision groups are kept. Only their siblings are removed and
                    // counted.
                    if ( !(contentNode instanceof RevisionGroup) ) {
                        int charCount = contentNode.length();

                        // Remove the node:
                        textGroup.element.removeChild(contentNode.element);
                        ArchiveCodec.removeAt(textGroup.children, x, true);
                        // Each whole node is removed, so the remaining count can go below zero
                        // when a node is longer than what was left.
                        currentOffset -= charCount;
                    }
                }

                // Check if this deleted all children:
                if ( ArchiveCodec.isEmptyElements((ArrayValue) textGroup.children) ) {
                    paragraph.element.removeChild(textGroup.element);
                    ArchiveCodec.removeChild(paragraph.children,
                            textGroup, true);
                    textGroup = null;
                }
            }
            else if ( currentOffset == numberOfCharactersToRemove ) {
                flag = false;
            }
        }
    }

    public boolean isValidFor(NodeList nodes) {
        // Check for styles references:
        boolean valid = true;

        if ( numbering != null ) {
            MutableString ruri = ZipArchives.normalizePath(getDocumentUri());
            // With no numbering part, the nodes count as valid.
            valid = this.matchesStyle(ruri, numbering.cachedStyles, nodes);

            if ( ruri != null ) {
                ruri.release();
            }
        }

        return valid;
    }

    public MutableString lookupStyle(MutableString styleId) {
        return getFootnotes().addFootnote(styleId).id;
    }
}
