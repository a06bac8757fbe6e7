package com.valroro.o2.formula;

import com.valroro.o2.formula.EngineTypes.ConnectorSink;
import com.valroro.o2.formula.ShapeTypes.ConnectorType;
import com.valroro.o2.formula.ShapeTypes.FillKind;
import com.valroro.o2.formula.EngineTypes.FormatMode;
import com.valroro.o2.formula.EngineTypes.GradientOrigin;
import com.valroro.o2.formula.EngineTypes.GradientShape;
import com.valroro.o2.formula.EngineTypes.PathPointType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.Constants.LineStyle;
import com.valroro.o2.formula.datetime.ShapeTypes.LineStyleSink;
import com.valroro.o2.formula.datetime.ShapeTypes.PatternType;
import com.valroro.text.ByteBuf;
import com.valroro.text.ItemList;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Static readers that copy connector, line, fill, path and bounds data from shape XML into sinks
 * or engine objects. Each one returns whether it found anything.
 */
public class ShapeConverter extends ShapeBuilder {

    /**
     * Reads the connector kind and the adjust angle. The result is true only when a connectortype
     * attribute is present.
     */
    public static boolean readConnectorStyle(ShapeWrapper shape, ConnectorSink typeSink, MutableDouble angleSink) {
        boolean found = false;
        if (typeSink != null) {
            typeSink.set(ConnectorType._ct_straight);
        }

        if (angleSink != null) {
            angleSink.set(0.0);
        }

        // The sinks are reset before any early exit, so a false result still leaves straight and
        // 0.0 in them. Drawing elements are not read by this method.
        if (shape.element == null || ((PathPattern) shape.element).equalsName("w:drawing")) {
            return false;
        }

        Element element = DrawingXmlUtil.findElement(shape);
        if (element == null) {
            return false;
        }

        // One holder serves both attributes. Each value is detached before the holder is refilled,
        // and both texts and the holder are released at the end.
        CellHolder holder = new CellHolder();
        element.readAttribute("o:connectortype", holder);
        MutableString typeText = holder.detachAsText();

        element.readAttribute("adj", holder);
        MutableString adjText = holder.detachAsText();

        if (typeText != null) {
            if (ArchiveCodec.equalsText(typeText, "elbow")) {
                if (typeSink != null) {
                    typeSink.set(ConnectorType._ct_elbow);
                }
            } else if (ArchiveCodec.equalsText(typeText, "curved")) {
                if (typeSink != null) {
                    typeSink.set(ConnectorType._ct_curved);
                }
            }

            // Any connectortype value counts as found, including values other than elbow or
            // curved, which keep the straight default.
            found = true;
        }

        // An adj value is used only when it contains a comma after its first character; a single
        // value with no comma is ignored. On the 21600 scale, 10800 gives 0.5.
        if (adjText != null && ArchiveCodec.indexOfChar(adjText, ',') > 0) {
            int degrees = adjText.toInt();
            if (angleSink != null) {
                // adjust values are given in a 21600-unit coordinate space
                angleSink.set((double) degrees * 1.0 / 21600.0);
            }
        }

        if (typeText != null) {
            typeText.release();
        }

        if (adjText != null) {
            adjText.release();
        }

        if (holder != null) {
            holder.release();
        }

        return found;
    }

    /**
     * Reads outline width, colour, alpha and dash style from the element's spPr into the sinks; a
     * null sink is simply skipped. The result is true if any of width, solid fill or dash was
     * present.
     */
    public static boolean readLineStyle(
        Section section,
        Element element,
        ByteBuf colorSink,
        MutableDouble widthSink,
        LineStyleSink lineStyleSink,
        MutableDouble alphaSink) {
        MutableString tagName = element.getTagName();
        boolean found = false;
        Element spPr = element.getChild(tagName, "spPr", 0);
        if (spPr != null) {
            Element line = spPr.getChild("a:ln", 0);
            // An outline with a:noFill is skipped entirely: the result is false and the sinks are
            // left untouched.
            if (line != null && line.getChild("a:noFill", 0) == null) {
                CellHolder holder = new CellHolder();
                line.readAttribute("w", holder);
                MutableString widthText = holder.detachAsText();
                if (widthText != null) {
                    // There are 12700 EMU per point, so w="25400" gives 2.0.
                    if (widthSink != null) {
                        // EMU to points
                        widthSink.set((double) widthText.toInt() / 12700.0);
                    }

                    if (widthText != null) {
                        widthText.release();
                    }

                    found = true;
                } else {
                    // A missing width only leaves false for now; a solid fill or a dash preset
                    // below still sets the result to true.
                    found = false;
                }

                Element solidFill = line.getChild("a:solidFill", 0);
                if (solidFill != null) {
                    ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                    // The colour is taken from the first child of solidFill, and alpha is read
                    // from that same colour element.
                    Element colorElement = (Element) ArchiveCodec.itemAt2(solidFill.getChildren(), 0);
                    if (colorSink != null) {
                        colorSink.set(ShapeBuilder.resolveColorElement(colorElement, (Element) null, layout));
                    }

                    if (layout != null) {
                        layout.release();
                    }

                    Element alpha = colorElement.getChild("a:alpha", 0);
                    if (alpha != null) {
                        alpha.readAttribute("val", holder);
                        MutableString alphaText = holder.detachAsText();
                        if (alphaSink != null) {
                            alphaSink.set(AttributeUtil.toFraction(alphaText));
                        }

                        if (alphaText != null) {
                            alphaText.release();
                        }
                    }

                    found = true;
                }

                Element prstDash = line.getChild("a:prstDash", 0);
                if (prstDash != null) {
                    prstDash.readAttribute("val", holder);
                    MutableString dashText = holder.detachAsText();
                    // Unrecognised dash presets fall back to solid. The style is written only when
                    // a sink is given.
                    if (ArchiveCodec.equalsText(dashText, "dot")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dotted);
                        }
                    } else if (ArchiveCodec.equalsText(dashText, "dash")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dashed);
                        }
                    } else if (ArchiveCodec.equalsText(dashText, "lgDash")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dashed_long);
                        }
                    } else if (ArchiveCodec.equalsText(dashText, "sysDot")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dotted_round);
                        }
                    } else if (lineStyleSink != null) {
                        lineStyleSink.set(LineStyle._ls_solid);
                    }

                    if (dashText != null) {
                        dashText.release();
                    }

                    found = true;
                }

                if (holder != null) {
                    holder.release();
                }
            }
        }

        if (tagName != null) {
            tagName.release();
        }

        return found;
    }

    /**
     * For drawing elements, reads the outline of the wps:wsp shape: first the style reference
     * colour, then the explicit line properties.
     */
    public static boolean readShapeLine(
        Section section,
        ShapeWrapper shape,
        ByteBuf colorSink,
        MutableDouble widthSink,
        LineStyleSink lineStyleSink,
        MutableDouble alphaSink) {
        boolean found = false;
        // The value taken here is written back to shape.element before returning. An early return
        // added in between would skip that restore.
        Element element = DrawingXmlUtil.takeElement(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            if (anchor != null) {
                Element graphic = anchor.getChild("a:graphic", 0);
                if (graphic != null) {
                    Element graphicData = graphic.getChild("a:graphicData", 0);
                    if (graphicData != null) {
                        Element wsp = graphicData.getChild("wps:wsp", 0);
                        if (wsp != null) {
                            // The style colour needs the section's header and footer context, so
                            // it is skipped when section is null.
                            if (section != null) {
                                Element style = wsp.getChild("wps:style", 0);
                                if (style != null) {
                                    Element lnRef = style.getChild("a:lnRef", 0);
                                    // The style's line reference colour is written first so that
                                    // an explicit colour read by readLineStyle afterwards replaces
                                    // it. A style colour alone does not make the result true.
                                    ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                                    Element themeLine = (Element) ArchiveCodec.itemAt2(lnRef.getChildren(), 0);
                                    if (colorSink != null) {
                                        colorSink.set(ShapeBuilder.resolveColorElement(themeLine, (Element) null, layout));
                                    }

                                    if (layout != null) {
                                        layout.release();
                                    }
                                }
                            }

                            found = readLineStyle(section, wsp, colorSink, widthSink, lineStyleSink, alphaSink);
                        }
                    }
                }
            }
        }

        shape.element = element;
        return found;
    }

    /**
     * Fills the diagram shape's fill from either a gradient or a pattern in the wsp properties.
     * The result is true when one of the two was applied.
     */
    public static boolean readShapeFill(Section section, DiagramShape2 diagramShape, ShapeWrapper shape) {
        boolean found = false;
        Element element = DrawingXmlUtil.takeElement(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            if (anchor != null) {
                Element graphic = anchor.getChild("a:graphic", 0);
                if (graphic != null) {
                    Element graphicData = graphic.getChild("a:graphicData", 0);
                    if (graphicData != null) {
                        Element wsp = graphicData.getChild("wps:wsp", 0);
                        if (wsp != null) {
                            Element spPr = wsp.getChild("wps:spPr", 0);
                            if (spPr != null) {
                                Element gradFill = spPr.getChild("a:gradFill", 0);
                                // A gradient takes precedence: a pattern fill is read only when
                                // spPr has no a:gradFill.
                                if (gradFill != null) {
                                    Fill fill = diagramShape.ensureFill();
                                    fill.setType(FillKind._ft_gradient);

                                    GradientFill gradient = fill.ensureGradient();
                                    // rotWithShape defaults to true when absent, and scaled below
                                    // defaults to false.
                                    gradient.setEnabled(gradFill.getBooleanAttribute("rotWithShape", true));
                                    Element lin = gradFill.getChild("a:lin", 0);
                                    int angle;
                                    if (lin != null) {
                                        gradient.setSpreadMode(GradientShape._gs_linear);
                                        angle = lin.getAttributeIndex("ang");
                                        // An index of -1 counts as absent and leaves the angle
                                        // unset. Otherwise 5400000 gives 90 degrees.
                                        if (angle != -1) {
                                            // angle is stored in 60000ths of a degree
                                            gradient.setAngle((double) angle / 60000.0);
                                        }

                                        gradient.setMirrored(lin.getBooleanAttribute("scaled", false));
                                    } else {
                                        Element path = gradFill.getChild("a:path", 0);
                                        if (path != null) {
                                            // Path kinds other than circle, rect or shape leave
                                            // the spread mode unchanged.
                                            MutableString pathType = path.getAttributeValue("path");
                                            if (ArchiveCodec.equalsText(pathType, "circle")) {
                                                gradient.setSpreadMode(GradientShape._gs_radial);
                                            } else if (ArchiveCodec.equalsText(pathType, "rect")) {
                                                gradient.setSpreadMode(GradientShape._gs_rectanguar);
                                            } else if (ArchiveCodec.equalsText(pathType, "shape")) {
                                                gradient.setSpreadMode(GradientShape._gs_path);
                                            }

                                            if (pathType != null) {
                                                pathType.release();
                                            }

                                            Element fillToRect = path.getChild("a:fillToRect", 0);
                                            if (fillToRect != null) {
                                                MutableString leftText = fillToRect.getAttributeValue("l");
                                                double insetLeft = AttributeUtil.toFraction(leftText);
                                                if (leftText != null) {
                                                    leftText.release();
                                                }

                                                MutableString topText = fillToRect.getAttributeValue("t");
                                                double insetTop = AttributeUtil.toFraction(topText);
                                                if (topText != null) {
                                                    topText.release();
                                                }

                                                MutableString rightText = fillToRect.getAttributeValue("r");
                                                double insetRight = AttributeUtil.toFraction(rightText);
                                                if (rightText != null) {
                                                    rightText.release();
                                                }

                                                MutableString bottomText = fillToRect.getAttributeValue("b");
                                                double insetBottom = AttributeUtil.toFraction(bottomText);
                                                if (bottomText != null) {
                                                    bottomText.release();
                                                }

                                                // Upper-left is the fallback for any inset
                                                // combination not matched below. The comparisons are
                                                // exact, so all four fractions must be exactly 0.5
                                                // for a centred origin.
                                                GradientOrigin origin = GradientOrigin._gdt_upper_left;
                                                if (insetLeft == (double) 0.50F && insetTop == (double) 0.50F && insetRight == (double) 0.50F && insetBottom == (double) 0.50F) {
                                                    origin = GradientOrigin._gdt_centered;
                                                } else if (insetLeft == (double) -1.0F && insetTop == (double) 1.0F && insetRight == (double) 0.0F && insetBottom == (double) 0.0F) {
                                                    origin = GradientOrigin._gdt_upper_left;
                                                } else if (insetLeft == (double) 0.0F && insetTop == (double) 1.0F && insetRight == (double) 1.0F && insetBottom == (double) 0.0F) {
                                                    origin = GradientOrigin._gdt_upper_right;
                                                } else if (insetLeft == (double) 1.0F && insetTop == (double) 0.0F && insetRight == (double) 0.0F && insetBottom == (double) 1.0F) {
                                                    origin = GradientOrigin._gdt_lower_left;
                                                } else if (insetLeft == (double) 0.0F && insetTop == (double) 0.0F && insetRight == (double) 1.0F && insetBottom == (double) 1.0F) {
                                                    origin = GradientOrigin._gdt_lower_right;
                                                }

                                                gradient.setOrigin(origin);
                                            }
                                        }
                                    }

                                    Element gsList = gradFill.getChild("a:gsLst", 0);
                                    // One layout is shared by the colour lookups of all stops and
                                    // is released after the loop.
                                    ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                                    // The angle variable is reused here to hold the stop count.
                                    angle = ArchiveCodec.countItems((ItemList) gsList.getChildren());

                                    for (int index = 0; index < angle; ++index) {
                                        Element gs = (Element) ArchiveCodec.itemAt2(gsList.getChildren(), index);
                                        // Only a:gs children become stops; other children are
                                        // counted but skipped. Each stop takes its position from
                                        // pos and its colour from its first child.
                                        if (((PathPattern) gs).equalsName("a:gs")) {
                                            MutableString posText = gs.getAttributeValue("pos");
                                            gradient.addStop(
                                                AttributeUtil.toFraction(posText),
                                                ShapeBuilder.resolveColorElement((Element) ArchiveCodec.itemAt2(gs.getChildren(), 0), (Element) null, layout));
                                            if (posText != null) {
                                                posText.release();
                                            }
                                        }
                                    }

                                    if (layout != null) {
                                        layout.release();
                                    }

                                    found = true;
                                } else {
                                    Element pattFill = spPr.getChild("a:pattFill", 0);
                                    if (pattFill != null) {
                                        Fill fill = diagramShape.ensureFill();
                                        fill.setType(FillKind._ft_pattern);

                                        FillTarget2 pattern = fill.ensurePattern();
                                        MutableString prstText = pattFill.getAttributeValue("prst");
                                        PatternType patternType = AttributeUtil.parsePatternType(prstText);
                                        if (prstText != null) {
                                            prstText.release();
                                        }

                                        pattern.setPatternType(patternType);
                                        ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                                        Element fgClr = pattFill.getChild("a:fgClr", 0);
                                        if (fgClr != null) {
                                            pattern.setForeColor(ShapeBuilder.resolveColorElement((Element) ArchiveCodec.itemAt2(fgClr.getChildren(), 0), (Element) null, layout));
                                        } else {
                                            // Fixed fallback colours are used when a:fgClr or
                                            // a:bgClr is absent.
                                            pattern.setForeColor(255);
                                        }

                                        Element bgClr = pattFill.getChild("a:bgClr", 0);
                                        if (bgClr != null) {
                                            pattern.setBackColor(ShapeBuilder.resolveColorElement((Element) ArchiveCodec.itemAt2(bgClr.getChildren(), 0), (Element) null, layout));
                                        } else {
                                            pattern.setBackColor(-256);
                                        }

                                        // The result is true whenever a:pattFill exists, whichever
                                        // release branch runs.
                                        if (layout != null) {
                                            layout.release();
                                            found = true;
                                        } else {
                                            found = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        shape.element = element;
        return found;
    }

    /**
     * Walks the path string one character at a time and turns command letters into segments on the
     * shape's path builder. The translate and scale values are passed unchanged to every segment.
     */
    public static boolean readPathData(FreeformShape freeformShape, MutableString data, double translateX, double translateY, double scaleX, double scaleY) {
        PathBuilder pathBuilder = freeformShape.getPathBuilder();
        int length = ArchiveCodec.lengthOf(data);
        PathPointType lastCommand = PathPointType._ppt_path_point_invalid;
        TextBuilder token = ArchiveCodec.newStringBuilder();
        MutableDouble lastX = new MutableDouble(0.0);
        MutableDouble lastY = new MutableDouble(0.0);
        boolean relative = false;
        boolean skipFill = false;
        boolean skipAngleArc = false;
        boolean skipWedge = false;
        boolean skipQuadrant = false;

        for (int index = 0; index < length; ++index) {
            char ch = ArchiveCodec.charAt2(data, index);
            // After 'n' exactly one more character is consumed: 'f' turns the fill off, 's' turns
            // the stroke off, and any other character is dropped with no effect.
            if (skipFill) {
                if (ch == 'f') {
                    pathBuilder.fillMode = FormatMode._pfmt_none;
                } else if (ch == 's') {
                    pathBuilder.strokeOn = false;
                }

                skipFill = false;
            } else if (skipAngleArc) {
                skipAngleArc = false;
            } else if (skipWedge) {
                skipWedge = false;
            } else if (skipQuadrant) {
                skipQuadrant = false;
            } else if (ch == 'm') {
                // Each command letter first flushes the coordinates gathered so far under the
                // previous command, then records the new one, so the token always belongs to
                // lastCommand.
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_move_to;
                relative = false;
            } else if (ch == 'l') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_line_to;
                relative = false;
            } else if (ch == 'c') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_cubic_bez_to;
                relative = false;
            } else if (ch == 'x') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_close;
                relative = false;
            } else if (ch == 'e') {
                applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                relative = false;
                // 'e' flushes and then drops the builder reference, so the builder returned by
                // this flush is not kept and the next flush is handed null.
                pathBuilder = null;
            } else if (ch == 't') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_move_to;
                // 't', 'r' and 'v' mirror 'm', 'l' and 'c' with the relative flag set; lastX and
                // lastY carry the current point from one segment to the next.
                relative = true;
            } else if (ch == 'r') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_line_to;
                relative = true;
            } else if (ch == 'v') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_cubic_bez_to;
                relative = true;
            } else if (ch == 'n') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                // 'n', 'a', 'w' and 'q' clear the command but leave the relative flag as it was,
                // so coordinates that follow are flushed with no command.
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipFill = true;
            } else if (ch == 'a') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipAngleArc = true;
            } else if (ch == 'w') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipWedge = true;
            } else if (ch == 'q') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipQuadrant = true;
            } else {
                // Any character that is not a command letter, such as digits, signs, commas or
                // spaces, goes into the token for the next flush.
                if (token == null) {
                    token = new TextBuilder();
                }

                ArchiveCodec.appendChar(token, ch);
            }
        }

        // Coordinates after the last command letter are applied only by this final flush. An empty
        // string still makes this one call, with no command and an empty token.
        applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
        if (token != null) {
            token.release();
        }

        // The result is always true; malformed data gives no failure signal.
        return true;
    }

    /**
     * Marks the fill as empty when the drawing's shape properties hold a:noFill.
     */
    public static boolean readNoFill(DiagramShape2 diagramShape, ShapeWrapper shape) {
        boolean found = false;
        Element element = DrawingXmlUtil.takeElement(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            // Either an anchor or an inline wrapper is enough to go on. The properties themselves
            // come from getShapeProperties.
            Element stream = anchor != null ? anchor : shape.getInlineElement();
            if (stream != null) {
                Element spPr = shape.getShapeProperties();
                if (spPr != null && spPr.getChild("a:noFill", 0) != null) {
                    // Only an explicit a:noFill changes the fill. Otherwise the fill is left as it
                    // is and false is returned.
                    diagramShape.ensureFill().setType(FillKind._ft_empty);
                    found = true;
                }
            }
        }

        shape.element = element;
        return found;
    }

    /**
     * Converts the a:xfrm offset and extent from EMU to inches and stores them as a position and a
     * far corner.
     */
    public static boolean readShapeBounds(EngineObject engineObject, ShapeWrapper shape) {
        boolean found = false;
        Element element = DrawingXmlUtil.takeElement(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            Element stream = anchor != null ? anchor : shape.getInlineElement();
            if (stream != null) {
                Element spPr = shape.getShapeProperties();
                if (spPr != null) {
                    Element xfrm = spPr.getChild("a:xfrm", 0);
                    if (xfrm != null) {
                        Element off = xfrm.getChild("a:off", 0);
                        Element ext = xfrm.getChild("a:ext", 0);
                        // A missing a:off or a:ext leaves that pair of values at 0.
                        double left = 0.0;
                        double top = 0.0;
                        double width = 0.0;
                        double height = 0.0;
                        // offsets and extents are in EMU; 914400 EMU per inch
                        if (off != null) {
                            MutableString xText = off.getAttributeValue("x");
                            MutableString yText = off.getAttributeValue("y");
                            // 1828800 EMU gives 2.0 inches.
                            left = (double) xText.toInt() / 914400.0;
                            top = (double) yText.toInt() / 914400.0;
                            if (xText != null) {
                                xText.release();
                            }

                            if (yText != null) {
                                yText.release();
                            }
                        }

                        if (ext != null) {
                            MutableString cxText = ext.getAttributeValue("cx");
                            MutableString cyText = ext.getAttributeValue("cy");
                            width = (double) cxText.toInt() / 914400.0;
                            height = (double) cyText.toInt() / 914400.0;
                            if (cxText != null) {
                                cxText.release();
                            }

                            if (cyText != null) {
                                cyText.release();
                            }
                        }

                        engineObject.setPosition(left, top);
                        // setExtent receives the right and bottom edges, not the size. With an
                        // offset of 914400 and cx of 1828800, the right edge is 3.0.
                        engineObject.setExtent(left + width, top + height);
                        // The result is true whenever a:xfrm exists, even if both of its children
                        // are missing.
                        found = true;
                    }
                }
            }
        }

        shape.element = element;
        return found;
    }
}
