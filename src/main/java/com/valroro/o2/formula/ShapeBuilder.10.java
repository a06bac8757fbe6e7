package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.xml.SimpleTypes;
import com.valroro.o2.formula.xml.ValueCompare;
import com.valroro.text.BaseValue;
import com.valroro.text.IntRef;
import com.valroro.text.MutableString;

// Applies outline, line-end, text run, paragraph and shape-kind settings read from DrawingML elements.
public class ShapeBuilder extends BaseValue {

    /**
     * Applies outline settings from lineProps: the stroke flag, width, colour, dash and line ends.
     * When a:noFill is present, only the stroke flag changes.
     */
    public static void applyLine(DrawingContext context, DrawingShape shape, Element lineProps, Element style, StyleContext styleContext) {
        boolean stroked;
        // Any a:noFill child turns the outline off. Without one, the line counts as stroked even
        // if no width or colour follows.
        if (lineProps.getChild("a:noFill", 0) == null) {
            stroked = true;
        } else {
            stroked = false;
        }
        // Read before setStroked so that the no-colour fallback below knows whether the outline
        // was on before this element was applied.
        boolean wasStroked = shape.getOutline().isEnabled();
        shape.setStroked(stroked);
        if (stroked) {
            CellHolder holder = new CellHolder();
            lineProps.readAttribute("w", holder);
            MutableString width = holder.detachAsText();
            if (width != null) {
                int widthEmu = width.toInt();
                // A zero, negative or absent width leaves the shape's current width in place. For
                // example, w="25400" gives 25400 / 12700 = 2.0 points.
                if (widthEmu > 0) {
                    // EMU to points
                    shape.setLineWidth(widthEmu / 12700.0);
                }
            }
            // 255 is only a starting value. It reaches the shape only when resolveLineColor
            // succeeds.
            IntRef color = new IntRef(255);
            Element lineStyle = styleContext.getCurrentStyle();
            Element gradFill = lineProps.getChild("a:gradFill", 0);
            if (gradFill != null) {
                // The gradient goes into the outline's style element. It does not decide whether a
                // solid line colour is set below.
                readGradient(gradFill, null, lineStyle, shape.getOutline().getStyleElement(), styleContext);
            }
            if (resolveLineColor(context, lineProps, style, lineStyle, color, styleContext)) {
                shape.setLineColor(color.get());
            } else if (!wasStroked) {
                shape.setStroked(false);
                shape.setLineWidth(0.0);
            }
            if (width != null) {
                width.release();
            }
            Element prstDash = lineProps.getChild("a:prstDash", 0);
            if (prstDash != null) {
                // The same holder is reused for the dash value, so parseDash receives null when
                // val is absent.
                prstDash.readAttribute("val", holder);
                MutableString dash = holder.detachAsText();
                shape.setLineDash(DrawingValues.parseDash(dash));
                if (dash != null) {
                    dash.release();
                }
            }
            applyLineEnds(shape, lineProps);
            if (holder != null) {
                holder.release();
            }
        }
    }

    public static void applyUnderline(RunPropsReader runProps, CharFormat format) {
        MutableString underline = runProps.getAttribute("u");
        // Any value other than "none" turns underline on. Neither "none" nor an absent attribute
        // turns it off, so an earlier setting survives.
        if (underline != null && !ValueCompare.isEqual(underline, "none")) {
            format.setUnderline(true);
        }
        if (underline != null) {
            underline.release();
        }
    }

    public static void applyDefaultTabSize(ParagraphPropsReader paragraphProps, ParagraphFormat format) {
        int tabSize = paragraphProps.getIntAttribute("defTabSz");
        // -1 marks an absent defTabSz and leaves the format unchanged. For example, 457200 /
        // 914400 = 0.5 inch. The format must be a BasicParagraphFormat, or the cast throws
        // ClassCastException.
        if (tabSize != -1) {
            // EMU to inches
            ((BasicParagraphFormat) format).setDefaultTabSize(tabSize / 914400.0);
        }
    }

    public static boolean resolveColor(DrawingContext context, Element element, Element style,
            Element lineStyle, IntRef color, StyleContext styleContext) {
        // The style reference is tried first. A solid colour on the element is read only when the
        // reference resolved nothing, and the result is true if either path produced a colour.
        boolean resolved = resolveReferencedColor(context, element, style, lineStyle, color, styleContext);
        return !resolved && readSolidColor(element, color, null, styleContext) ? true : resolved;
    }

    /**
     * Returns null when there is no a:blip child. Other getAttributeValue results in this class
     * are released after use, but this one is handed back unreleased.
     */
    public static MutableString getBlipEmbedId(Element blipFill) {
        Element blip = blipFill.getChild("a:blip", 0);
        return blip != null ? blip.getAttributeValue("r:embed") : null;
    }

    public static void applyDescription(DrawingShape shape, Element nonVisualProps) {
        AltText altText = shape.getAltText();
        MutableString description = nonVisualProps.getAttributeValue("descr");
        MutableString title = nonVisualProps.getAttributeValue("title");
        // setDescription and setTitle are called even when an attribute is absent, in which case
        // they receive null.
        altText.setDescription(description);
        altText.setTitle(title);
        if (description != null) {
            description.release();
        }
        if (title != null) {
            title.release();
        }
    }

    public static void applyLatinFont(RunPropsReader runProps, CharFormat format) {
        Element latin = runProps.findElement("a:latin", null, null, null);
        if (latin != null) {
            MutableString typeface = latin.getAttributeValue("typeface");
            if (typeface != null) {
                // Theme font references mark the run as using the major or minor theme font rather
                // than storing the reference text as a font name.
                if (ValueCompare.matches(typeface, "+mj-lt")) {
                    format.setMajorFont(true);
                } else if (ValueCompare.matches(typeface, "+mn-lt")) {
                    format.setMinorFont(true);
                } else {
                    format.setFontName(typeface);
                }
                if (typeface != null) {
                    typeface.release();
                }
            }
        }
    }

    public static void applyRightToLeft(ParagraphPropsReader paragraphProps, ParagraphFormat format) {
        SimpleTypes.OnOff rtl = paragraphProps.getOnOff("rtl");
        // _invalid_bool means rtl was absent or unreadable, so the format keeps its direction. Any
        // other value sets it, including an explicit false. The same BasicParagraphFormat cast
        // precondition applies.
        if (rtl != SimpleTypes.OnOff._invalid_bool) {
            ((BasicParagraphFormat) format).setRightToLeft(rtl == SimpleTypes.OnOff._true);
        }
    }

    public static double getTransparency(Element fill) {
        // -1.0 is returned when there is no colour element or no a:alpha under it. Callers must
        // check for it before treating the result as a fraction.
        double transparency = -1.0;
        Element colorElement = findColorElement(fill);
        if (colorElement != null) {
            Element alpha = colorElement.getChild("a:alpha", 0);
            if (alpha != null) {
                MutableString value = alpha.getAttributeValue("val");
                // a:alpha gives opacity, so transparency is its complement.
                transparency = 1.0 - DrawingValues.parsePercent(value);
                if (value != null) {
                    value.release();
                }
            }
        }
        return transparency;
    }

    public static void applyLineEnds(DrawingShape shape, Element lineProps) {
        // Line ends apply only to LineShape, and other shapes are left as they are. One holder
        // serves all six attribute reads, and each value is detached and released before the next
        // read.
        if (shape instanceof LineShape) {
            CellHolder holder = new CellHolder();
            Element headEnd = lineProps.getChild("a:headEnd", 0);
            MutableString length;
            // An absent headEnd or tailEnd leaves that end's type, width and length untouched.
            if (headEnd != null) {
                headEnd.readAttribute("type", holder);
                MutableString type = holder.detachAsText();
                SimpleTypes.LineEndType endType = DrawingValues.parseLineEndType(type);
                ((LineShape) shape).setHeadType(endType);
                if (type != null) {
                    type.release();
                }
                headEnd.readAttribute("w", holder);
                MutableString width = holder.detachAsText();
                double headWidth = DrawingValues.parseLineEndSize(width);
                ((LineShape) shape).setHeadWidth(headWidth);
                if (width != null) {
                    width.release();
                }
                headEnd.readAttribute("len", holder);
                length = holder.detachAsText();
                double headLength = DrawingValues.parseLineEndSize(length);
                ((LineShape) shape).setHeadLength(headLength);
                if (length != null) {
                    length.release();
                    // Nulled so that the shared release after the tail block does not release the
                    // head length a second time when there is no tailEnd.
                    length = null;
                }
            } else {
                length = null;
            }
            Element tailEnd = lineProps.getChild("a:tailEnd", 0);
            if (tailEnd != null) {
                tailEnd.readAttribute("type", holder);
                MutableString type = holder.detachAsText();
                SimpleTypes.LineEndType endType = DrawingValues.parseLineEndType(type);
                ((LineShape) shape).setTailType(endType);
                if (type != null) {
                    type.release();
                }
                tailEnd.readAttribute("w", holder);
                MutableString width = holder.detachAsText();
                double tailWidth = DrawingValues.parseLineEndSize(width);
                ((LineShape) shape).setTailWidth(tailWidth);
                if (width != null) {
                    width.release();
                }
                tailEnd.readAttribute("len", holder);
                length = holder.detachAsText();
                double tailLength = DrawingValues.parseLineEndSize(length);
                ((LineShape) shape).setTailLength(tailLength);
            }
            // This releases the tail length only. The head length was already released and nulled
            // inside the head block.
            if (length != null) {
                length.release();
            }
            if (holder != null) {
                holder.release();
            }
        }
    }

    public static void applyStrike(RunPropsReader runProps, CharFormat format) {
        MutableString strike = runProps.getAttribute("strike");
        // Only dblStrike and sngStrike change the format. Any other value, such as noStrike,
        // leaves an earlier strike setting in place.
        if (strike != null) {
            if (ValueCompare.matches(strike, "dblStrike")) {
                format.setDoubleStrike(true);
            } else if (ValueCompare.matches(strike, "sngStrike")) {
                format.setStrike(true);
            }
        }
        if (strike != null) {
            strike.release();
        }
    }

    public static void applyTextBoxFlag(DrawingShape shape, Element shapeElement) {
        // Only AutoShape carries the text-box flag. Other shapes are skipped without reading
        // anything.
        if (shape instanceof AutoShape) {
            // Children are looked up with the shape element's own prefix, so nvSpPr is found
            // whichever namespace prefix the shape was written with. The prefix is released once
            // both lookups are done.
            MutableString prefix = shapeElement.getNamespacePrefix();
            Element nvSpPr = shapeElement.getChild(prefix, "nvSpPr", 0);
            if (nvSpPr != null) {
                Element cNvSpPr = nvSpPr.getChild(prefix, "cNvSpPr", 0);
                if (cNvSpPr != null) {
                    boolean textBox = DrawingValues.getBoolAttribute(cNvSpPr, "txBox");
                    ((AutoShape) shape).setTextBox(textBox);
                }
            }
            if (prefix != null) {
                prefix.release();
            }
        }
    }

    public static void applyBaseline(RunPropsReader runProps, CharFormat format) {
        MutableString baseline = runProps.getAttribute("baseline");
        if (baseline != null) {
            format.setBaseline(DrawingValues.parsePercent(baseline));
        }
        if (baseline != null) {
            baseline.release();
        }
    }

    public static void applyHidden(DrawingShape shape, Element shapeElement) {
        Element nonVisualProps = findNonVisualProperties(shapeElement);
        // Without non-visual properties, the hidden flag is left unchanged.
        if (nonVisualProps != null) {
            shape.setHidden(DrawingValues.getBoolAttribute(nonVisualProps, "hidden"));
        }
    }

    public static void applyCaps(RunPropsReader runProps, CharFormat format) {
        MutableString cap = runProps.getAttribute("cap");
        // Unlike underline and strike, "none" here actively resets caps to normal. Unrecognised
        // values leave caps unchanged.
        if (cap != null) {
            if (ValueCompare.matches(cap, "all")) {
                format.setCaps(CharTypes.CapsMode._dcs_all_caps);
            } else if (ValueCompare.matches(cap, "none")) {
                format.setCaps(CharTypes.CapsMode._dcs_normal);
            } else if (ValueCompare.matches(cap, "small")) {
                format.setCaps(CharTypes.CapsMode._dcs_small_caps);
            }
        }
        if (cap != null) {
            cap.release();
        }
    }

    public static ShapeTypes.ConnectorType getConnectorType(MutableString preset) {
        // Both "line" and any unlisted preset map to a straight connector.
        ShapeTypes.ConnectorType connectorType = ShapeTypes.ConnectorType._ct_straight;
        if (ValueCompare.matches(preset, "line")) {
            connectorType = ShapeTypes.ConnectorType._ct_straight;
        } else if (ValueCompare.matches(preset, "straightConnector1")) {
            connectorType = ShapeTypes.ConnectorType._ct_connector_1;
        } else if (ValueCompare.matches(preset, "curvedConnector2")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_2;
        } else if (ValueCompare.matches(preset, "curvedConnector3")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_3;
        } else if (ValueCompare.matches(preset, "curvedConnector4")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_4;
        } else if (ValueCompare.matches(preset, "curvedConnector5")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_5;
        } else if (ValueCompare.matches(preset, "bentConnector2")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_2;
        } else if (ValueCompare.matches(preset, "bentConnector3")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_3;
        } else if (ValueCompare.matches(preset, "bentConnector4")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_4;
        } else if (ValueCompare.matches(preset, "bentConnector5")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_5;
        }
        return connectorType;
    }

    public static ShapeTypes.ShapeKind getShapeKind(MutableString preset) {
        // Presets not matched below stay st_complex_shape.
        ShapeTypes.ShapeKind shapeKind = ShapeTypes.ShapeKind.st_complex_shape;
        // rect and roundRect both map to st_rectangle.
        if (!ValueCompare.isEqual(preset, new MutableString("rect"))
                && !ValueCompare.isEqual(preset, new MutableString("roundRect"))) {
            if (ValueCompare.isEqual(preset, new MutableString("frame"))) {
                shapeKind = ShapeTypes.ShapeKind.st_picture_frame;
            } else if (!ValueCompare.isEqual(preset, new MutableString("line"))
                    && !ValueCompare.isEqual(preset, new MutableString("straightConnector1"))) {
                if (!ValueCompare.isEqual(preset, "bentConnector2")
                        && !ValueCompare.isEqual(preset, "bentConnector3")
                        && !ValueCompare.isEqual(preset, "bentConnector4")
                        && !ValueCompare.isEqual(preset, "bentConnector5")) {
                    if (!ValueCompare.isEqual(preset, "curvedConnector2")
                            && !ValueCompare.isEqual(preset, "curvedConnector3")
                            && !ValueCompare.isEqual(preset, "curvedConnector4")
                            && !ValueCompare.isEqual(preset, "curvedConnector5")) {
                        if (ValueCompare.isEqual(preset, "ellipse")) {
                            shapeKind = ShapeTypes.ShapeKind.st_ellipse;
                        } else if (!ValueCompare.isEqual(preset, "triangle")
                                && !ValueCompare.isEqual(preset, "rtTriangle")) {
                            if (ValueCompare.isEqual(preset, "parallelogram")) {
                                shapeKind = ShapeTypes.ShapeKind.st_parallelogram;
                            } else if (ValueCompare.isEqual(preset, "diamond")) {
                                shapeKind = ShapeTypes.ShapeKind.st_diamond;
                            } else if (ValueCompare.isEqual(preset, "pentagon")) {
                                shapeKind = ShapeTypes.ShapeKind.st_pentagon;
                            } else if (ValueCompare.isEqual(preset, "hexagon")) {
                                shapeKind = ShapeTypes.ShapeKind.st_hexagon;
                            } else if (ValueCompare.isEqual(preset, "octagon")) {
                                shapeKind = ShapeTypes.ShapeKind.st_octagon;
                            } else if (ValueCompare.isEqual(preset, "rightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_right_arrow;
                            } else if (ValueCompare.isEqual(preset, "upArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_up_arrow;
                            } else if (ValueCompare.isEqual(preset, "leftRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_lr_arrow;
                            } else if (ValueCompare.isEqual(preset, "curvedLeftArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_curved_left_arrow;
                            } else if (ValueCompare.isEqual(preset, "curvedRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_curved_right_arrow;
                            } else if (ValueCompare.isEqual(preset, "chevron")) {
                                shapeKind = ShapeTypes.ShapeKind.st_chevron;
                            } else if (ValueCompare.isEqual(preset, "leftArrowCallout")) {
                                shapeKind = ShapeTypes.ShapeKind.st_block_arrow_left;
                            } else if (ValueCompare.isEqual(preset, "notchedRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_right_chiseled_arrow;
                            } else if (ValueCompare.isEqual(preset, "upArrowCallout")) {
                                shapeKind = ShapeTypes.ShapeKind.st_block_arrow_up;
                            } else if (ValueCompare.isEqual(preset, "wedgeEllipseCallout")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_elipse;
                            } else if (ValueCompare.isEqual(preset, "lightningBolt")) {
                                shapeKind = ShapeTypes.ShapeKind.st_lightning;
                            } else if (ValueCompare.isEqual(preset, "sun")) {
                                shapeKind = ShapeTypes.ShapeKind.st_sun;
                            } else if (ValueCompare.isEqual(preset, "donut")) {
                                shapeKind = ShapeTypes.ShapeKind.st_donut;
                            } else if (ValueCompare.isEqual(preset, "parallelogram")) {
                                shapeKind = ShapeTypes.ShapeKind.st_parallelogram;
                            } else if (ValueCompare.isEqual(preset, "plus")) {
                                shapeKind = ShapeTypes.ShapeKind.st_plus;
                            } else if (ValueCompare.isEqual(preset, "leftArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_left_arrow;
                            } else if (ValueCompare.isEqual(preset, "downArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_down_arrow;
                            } else if (ValueCompare.isEqual(preset, "upDownArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_up_down_arrow;
                            } else if (ValueCompare.isEqual(preset, "bentArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_bent_arrow;
                            } else if (ValueCompare.isEqual(preset, "stripedRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_striped_right_arrow;
                            } else if (ValueCompare.isEqual(preset, "uturnArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_u_turn_arrow;
                            } else if (ValueCompare.isEqual(preset, "flowChartDecision")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_decision;
                            } else if (ValueCompare.isEqual(preset, "flowChartInputOutput")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_input_output;
                            } else if (ValueCompare.isEqual(preset, "flowChartPredefinedProcess")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_predefined_process;
                            } else if (ValueCompare.isEqual(preset, "flowChartDocument")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_document;
                            } else if (ValueCompare.isEqual(preset, "flowChartMultidocument")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_multidocument;
                            } else if (ValueCompare.isEqual(preset, "flowChartPreparation")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_preparation;
                            } else if (ValueCompare.isEqual(preset, "flowChartManualInput")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_manual_input;
                            } else if (ValueCompare.isEqual(preset, "flowChartPunchedCard")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_punched_card;
                            } else if (ValueCompare.isEqual(preset, "flowChartPunchedTape")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_punched_tape;
                            } else if (ValueCompare.isEqual(preset, "flowChartOnlineStorage")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_online_storage;
                            } else if (ValueCompare.isEqual(preset, "flowChartMagneticTape")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_magnetic_tape;
                            } else if (ValueCompare.isEqual(preset, "flowChartMagneticDisk")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_magnetic_disk;
                            } else if (ValueCompare.isEqual(preset, "flowChartDisplay")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_display;
                            } else if (ValueCompare.isEqual(preset, "flowChartDelay")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_delay;
                            } else if (ValueCompare.isEqual(preset, "flowChartProcess")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_process;
                            } else if (ValueCompare.isEqual(preset, "flowChartOffpageConnector")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_offpage_connector;
                            } else if (ValueCompare.isEqual(preset, "borderCallout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_border_callout_1;
                            } else if (ValueCompare.isEqual(preset, "borderCallout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_border_callout_2;
                            } else if (ValueCompare.isEqual(preset, "borderCallout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_border_callout_3;
                            } else if (ValueCompare.isEqual(preset, "accentBorderCallout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_border_callout_1;
                            } else if (ValueCompare.isEqual(preset, "accentBorderCallout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_border_callout_2;
                            } else if (ValueCompare.isEqual(preset, "accentBorderCallout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_border_callout_3;
                            } else if (ValueCompare.isEqual(preset, "accentCallout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_callout_1;
                            } else if (ValueCompare.isEqual(preset, "accentCallout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_callout_2;
                            } else if (ValueCompare.isEqual(preset, "accentCallout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_callout_3;
                            } else if (ValueCompare.isEqual(preset, "callout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_1;
                            } else if (ValueCompare.isEqual(preset, "callout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_2;
                            } else if (ValueCompare.isEqual(preset, "callout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_3;
                            }
                        } else {
                            shapeKind = ShapeTypes.ShapeKind.st_triangle;
                        }
                    } else {
                        shapeKind = ShapeTypes.ShapeKind.st_curved_connector;
                    }
                } else {
                    shapeKind = ShapeTypes.ShapeKind.st_elbow_connector;
                }
            } else {
                shapeKind = ShapeTypes.ShapeKind.st_line;
            }
        } else {
            shapeKind = ShapeTypes.ShapeKind.st_rectangle;
        }
        return shapeKind;
    }
}
