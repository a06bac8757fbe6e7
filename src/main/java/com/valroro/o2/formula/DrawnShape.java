/*
 * Turns one shape record into a drawing-model shape. visitChildren maps the header's instance code
 * to a shape type and builds the matching shape. It builds it under the DrawingWriter's current
 * parent when there is one, and standalone otherwise. It stores the result in the writer's
 * currentShape, sets flips, anchor and outline, and then lets the base container visit the child
 * records. A shape flagged as a non-primitive group becomes a ParentShape instead. accept runs
 * separately and only records the shape's id in a ShapeWriter. The create* overrides pick the
 * record classes the base container builds for its sub-records.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Constants;

/**
 * The shape container that ShapeGroupEntry.createShape produces for each single-shape record
 * inside a group.
 */
class DrawnShape
extends EscherSpContainer
{
    /**
     * Set to null by the constructor; no method of this class reads or assigns it after that.
     */
    public DrawnShape child;

    public DrawnShape() {
        super();
        this.child = null;
    }

    /**
     * Notes the shape's drawing id (the FSP's spid, properties.value) in the visitor's writer, a
     * ShapeWriter, which is an IdCounter: it stays above every id the drawings use, so shapes made
     * later get fresh ids. A shape without properties notes nothing.
     */
    public void accept(CellFormatVisitor visitor) {
        // Without this check, a record lacking its properties part would throw on
        // properties.value. The cast assumes every visitor passed here carries a ShapeWriter.
        if (this.properties != null)
            ((ShapeWriter) visitor.writer).setValue(properties.value);
    }


    /**
     * Builds the model shape for this record and then visits the children. The shape is made
     * first, so the children are visited while this shape is already the writer's currentShape, or
     * already added as a group.
     */
    @Override
    public void visitChildren(ShapeContainer container) {
        // These are the defaults when there are no properties: a rectangle, with bgflag true so
        // that it gets the outline below.
        ShapeTypes.ShapeType typecode = ShapeTypes.ShapeType.msosptRectangle;
        boolean bgflag = true;

        // The type code sits in the header's instance field, and fromCode maps it to the enum the
        // switch below tests.
        if (this.properties != null)
            typecode = ShapeTypes.ShapeType.fromCode(this.properties.header.instance);

        // flagOne (the FSP fGroup bit) is read only when the type is msosptNotPrimitive. That type can only come
        // from properties, so the && never reads it through a null properties.
        boolean constr = (typecode == ShapeTypes.ShapeType.msosptNotPrimitive && this.properties.flagOne);

        // The cast requires the container to be a DrawingWriter. A null currentParent means the
        // shape is top level, so each case below builds a standalone shape instead of adding one
        // to a parent.
        DrawingWriter writerInfo = (DrawingWriter)container;
        ParentShape parentObj = writerInfo.currentParent();

        // On this path currentShape is not set, and no flips, anchor or outline are applied. Only
        // the group is added before the children are visited.
        if (constr) {
            // A flagged non-primitive shape is added as a parent shape of its own
            ParentShape group = null;
            group = new ParentShape(null, this.shape);
            group.owner = this;
            writerInfo.addShape(group);
            if (group != null)
                group.release();
        } else {
            // Both are 0.0, so every shape below starts at the origin with zero size. Its real
            // placement comes only from setAnchor(clientAnchor) after the switch.
            double w = 0.0-0.0;
            double h = 0.0-0.0;
            MutableString shapeNameStr = null;

            switch(typecode) {
                // Each of the twelve callout types looks up its preset name from its numeric code.
                // It becomes a callout of the parent, or a CalloutShape when there is none.
                case msosptAccentBorderCallout1:
                case msosptAccentBorderCallout2:
                case msosptAccentBorderCallout3:
                case msosptAccentCallout1:
                case msosptAccentCallout2:
                case msosptAccentCallout3:
                case msosptBorderCallout1:
                case msosptBorderCallout2:
                case msosptBorderCallout3:
                case msosptCallout1:
                case msosptCallout2:
                case msosptCallout3:
                    shapeNameStr = DrawingXmlUtil.presetShape(typecode.getCode());
                    if (parentObj != null) writerInfo.currentShape = parentObj.addCallout(0.0, 0.0, w, h, shapeNameStr);
                    else writerInfo.currentShape = new CalloutShape(null, shapeNameStr);
                    break;
                case msosptBentConnector2:
                case msosptBentConnector3:
                case msosptBentConnector4:
                case msosptBentConnector5:
                    // Starts as straight, but each of the four outer cases reaches one of the
                    // inner cases, so BentConnectorN always ends as _ct_bent_N.
                    EscherParts.ConnectorType connType = EscherParts.ConnectorType._ct_straight;
                    switch(typecode) {
                        case msosptBentConnector2:
                            connType = EscherParts.ConnectorType._ct_bent_2; break;
                        case msosptBentConnector3:
                            connType = EscherParts.ConnectorType._ct_bent_3; break;
                        case msosptBentConnector4:
                            connType = EscherParts.ConnectorType._ct_bent_4; break;
                        case msosptBentConnector5:
                            connType = EscherParts.ConnectorType._ct_bent_5; break;
                        default: break;
                    }

                    if (parentObj != null) writerInfo.currentShape = parentObj.addConnector(connType, 0.0, 0.0, 0.0, 0.0);
                    else writerInfo.currentShape = new LineShape(null, connType);
                    // Only the three-segment bent connector gets a curvature of 0.5. The cast
                    // expects addConnector to return a LineShape, as the standalone branch does.
                    if ((ShapeTypes.ShapeType.msosptBentConnector3 == typecode))
                        ((LineShape) writerInfo.currentShape).setCurvature(0.5);

                    break;
                case msosptCurvedConnector2:
                case msosptCurvedConnector3:
                case msosptCurvedConnector4:
                case msosptCurvedConnector5:
                    // connType is declared in the bent-connector case. A Java switch shares one
                    // scope across its cases, so here it is reassigned, not declared again. Curved
                    // connectors get no curvature call.
                    connType = EscherParts.ConnectorType._ct_straight;

                    switch(typecode) {
                        case msosptCurvedConnector2:
                            connType = EscherParts.ConnectorType._ct_curved_2; break;
                        case msosptCurvedConnector3:
                            connType = EscherParts.ConnectorType._ct_curved_3; break;
                        case msosptCurvedConnector4:
                            connType = EscherParts.ConnectorType._ct_curved_4; break;
                        case msosptCurvedConnector5:
                            connType = EscherParts.ConnectorType._ct_curved_5; break;
                        default: break;
                    }

                    if (parentObj != null) writerInfo.currentShape = parentObj.addConnector(connType, 0.0, 0.0, 0.0, 0.0);
                    else writerInfo.currentShape = new LineShape(null, connType);
                    break;
                // Every preset autoshape in this list is named from its code through presetShape.
                // msosptNotPrimitive lands here too when its fGroup bit is clear, because constr
                // was false.
                case msosptAccentCallout90:
                case msosptBalloon:
                case msosptBevel:
                case msosptBlockArc:
                case msosptBorderCallout90:
                case msosptBracePair:
                case msosptBracketPair:
                case msosptCallout90:
                case msosptCan:
                case msosptChevron:
                case msosptCircularArrow:
                case msosptCloudCallout:
                case msosptCube:
                case msosptCurvedDownArrow:
                case msosptCurvedLeftArrow:
                case msosptCurvedRightArrow:
                case msosptCurvedUpArrow:
                case msosptDonut:
                case msosptDoubleWave:
                case msosptDownArrow:
                case msosptDownArrowCallout:
                case msosptEllipseRibbon2:
                case msosptEllipseRibbon:
                case msosptFlowChartCollate:
                case msosptFlowChartConnector:
                case msosptFlowChartDecision:
                case msosptFlowChartDelay:
                case msosptFlowChartDocument:
                case msosptFlowChartExtract:
                case msosptFlowChartInputOutput:
                case msosptFlowChartInternalStorage:
                case msosptFlowChartMagneticDisk:
                case msosptFlowChartMagneticDrum:
                case msosptFlowChartMagneticTape:
                case msosptFlowChartManualInput:
                case msosptFlowChartManualOperation:
                case msosptFlowChartMerge:
                case msosptFlowChartMultidocument:
                case msosptFlowChartOfflineStorage:
                case msosptFlowChartOnlineStorage:
                case msosptFlowChartOr:
                case msosptFlowChartPredefinedProcess:
                case msosptFlowChartPreparation:
                case msosptFlowChartPunchedCard:
                case msosptFlowChartPunchedTape:
                case msosptFlowChartSort:
                case msosptFlowChartSummingJunction:
                case msosptFlowChartTerminator:
                case msosptHeart:
                case msosptHomePlate:
                case msosptHorizontalScroll:
                case msosptIrregularSeal1:
                case msosptIrregularSeal2:
                case msosptLeftArrowCallout:
                case msosptLeftArrow:
                case msosptLeftBrace:
                case msosptLeftBracket:
                case msosptLeftRightArrow:
                case msosptLeftRightArrowCallout:
                case msosptLeftRightUpArrow:
                case msosptLightningBolt:
                case msosptMoon:
                case msosptNoSmoking:
                case msosptParallelogram:
                case msosptPlaque:
                case msosptPlus:
                case msosptQuadArrow:
                case msosptQuadArrowCallout:
                case msosptRibbon2:
                case msosptRibbon:
                case msosptArrow:
                case msosptThickArrow:
                case msosptRightBrace:
                case msosptRightBracket:
                case msosptSeal16:
                case msosptSeal24:
                case msosptSeal32:
                case msosptSeal4:
                case msosptSeal8:
                case msosptSeal:
                case msosptSmileyFace:
                case msosptStar:
                case msosptSun:
                case msosptTextArchDownCurve:
                case msosptTextArchDownPour:
                case msosptTextArchUpCurve:
                case msosptTextArchUpPour:
                case msosptTextButtonCurve:
                case msosptTextButtonPour:
                case msosptTextCanDown:
                case msosptTextCanUp:
                case msosptTextCascadeDown:
                case msosptTextCascadeUp:
                case msosptTextChevronInverted:
                case msosptTextChevron:
                case msosptTextCircleCurve:
                case msosptTextCirclePour:
                case msosptTextCurveDown:
                case msosptTextCurveUp:
                case msosptTextDeflateBottom:
                case msosptTextDeflate:
                case msosptTextDeflateInflate:
                case msosptTextDeflateInflateDeflate:
                case msosptTextDeflateTop:
                case msosptTextFadeDown:
                case msosptTextFadeLeft:
                case msosptTextFadeRight:
                case msosptTextFadeUp:
                case msosptTextInflateBottom:
                case msosptTextInflate:
                case msosptTextInflateTop:
                case msosptTextPlainText:
                case msosptTextRingInside:
                case msosptTextRing:
                case msosptTextRingOutside:
                case msosptTextSimple:
                case msosptTextSlantDown:
                case msosptTextSlantUp:
                case msosptTextStop:
                case msosptTextTriangleInverted:
                case msosptTextTriangle:
                case msosptTextWave1:
                case msosptTextWave2:
                case msosptTextWave3:
                case msosptTextWave4:
                case msosptTextWave:
                case msosptTextOctagon:
                case msosptTextHexagon:
                case msosptTextCurve:
                case msosptTextOnCurve:
                case msosptTextOnRing:
                case msosptFoldedCorner:
                case msosptTrapezoid:
                case msosptUpArrowCallout:
                case msosptUpArrow:
                case msosptUpDownArrowCallout:
                case msosptUpDownArrow:
                case msosptUturnArrow:
                case msosptVerticalScroll:
                case msosptWave:
                case msosptWedgeEllipseCallout:
                case msosptWedgeRectCallout:
                case msosptWedgeRRectCallout:
                case msosptActionButtonBackPrevious:
                case msosptActionButtonBeginning:
                case msosptActionButtonBlank:
                case msosptActionButtonDocument:
                case msosptActionButtonEnd:
                case msosptActionButtonForwardNext:
                case msosptActionButtonHelp:
                case msosptActionButtonHome:
                case msosptActionButtonInformation:
                case msosptActionButtonMovie:
                case msosptActionButtonReturn:
                case msosptActionButtonSound:
                case msosptHostControl:
                case msosptBentUpArrow:
                case msosptLeftUpArrow:
                case msosptStripedRightArrow:
                case msosptNotchedRightArrow:
                case msosptAccentBorderCallout90:
                case msosptFlowChartProcess:
                case msosptFlowChartDisplay:
                case msosptFlowChartOffpageConnector:
                case msosptFlowChartAlternateProcess:
                case msosptRightArrowCallout:
                case msosptNotchedCircularArrow:
                case msosptArc:
                case msosptBentArrow:
                case msosptNotPrimitive:
                    shapeNameStr = DrawingXmlUtil.presetShape(typecode.getCode());
                    if (parentObj != null) writerInfo.currentShape = parentObj.addAutoShape(0.0, 0.0, w, h, shapeNameStr);
                    else writerInfo.currentShape = new FreeformShape(null, shapeNameStr);
                    break;
                // bgflag becomes false only for a text box, so the text box alone skips the
                // unfilled outline step after the switch.
                case msosptRectangle:
                case msosptRoundRectangle:
                case msosptTextBox:
                    bgflag = (ShapeTypes.ShapeType.msosptTextBox != typecode);
                    switch (typecode){
                        case msosptRectangle: shapeNameStr = new MutableString("rect");break;
                        case msosptRoundRectangle: shapeNameStr = new MutableString("roundRect");break;
                        // A text box shares the "rect" name with a plain rectangle; storeSelected
                        // below is what tells them apart.
                        case msosptTextBox: shapeNameStr = new MutableString("rect");break;
                        default:break;
                    }
                    if (parentObj != null) writerInfo.currentShape = parentObj.addNamedShape(shapeNameStr, 0.0, 0.0, 0.0, 0.0);
                    else writerInfo.currentShape = new RoundRect(null, shapeNameStr);
                    // Only the rounded rectangle gets rounding, at 0.1. The cast assumes
                    // addNamedShape yields a RoundRect, like the standalone branch.
                    if (ShapeTypes.ShapeType.msosptRoundRectangle == typecode)
                        ((RoundRect)writerInfo.currentShape).storeRounding(true, 0.1);
                    ((RoundRect)writerInfo.currentShape).storeSelected(ShapeTypes.ShapeType.msosptTextBox == typecode);
                    break;
                // A picture frame is built as a PictureShape2 named "rect" when it has no parent.
                case msosptPictureFrame:
                    if (parentObj != null) writerInfo.currentShape = parentObj.addPicture(0.0, 0.0, w, h);
                    else writerInfo.currentShape = new PictureShape2(null, new MutableString("rect"));
                    break;
                case msosptEllipse:
                    if (parentObj != null) writerInfo.currentShape = parentObj.addEllipse(0.0, 0.0, 0.0, 0.0);
                    else writerInfo.currentShape = new EllipseShape(null, new MutableString("ellipse"));
                    break;
                // Both branches must yield a Triangle, because storeRatio(0.5) is applied to
                // whichever shape was made.
                case msosptIsocelesTriangle:
                    if (parentObj != null) writerInfo.currentShape = parentObj.addTriangleShape(new MutableString("triangle"), 0.0, 0.0, 0.0, 0.0);
                    else writerInfo.currentShape = new Triangle(null, new MutableString("triangle"));
                    ((Triangle)writerInfo.currentShape).storeRatio(0.5);
                    break;
                // The right angle is passed twice on the parent path: once as the last argument to
                // addRightTriangle and again through storeRightAngled.
                case msosptRightTriangle:
                    if (parentObj != null) writerInfo.currentShape = parentObj.addRightTriangle(0.0, 0.0, 0.0, 0.0, true);
                    else writerInfo.currentShape = new Triangle(null, new MutableString("rtTriangle"));
                    ((Triangle)writerInfo.currentShape).storeRightAngled(true);
                    break;
                case msosptLine:
                    // A plain line and a straight connector differ only in connector type:
                    // _ct_straight versus _ct_connector_1.
                    if (parentObj != null) writerInfo.currentShape = parentObj.addConnector(EscherParts.ConnectorType._ct_straight, 0.0, 0.0, 0.0, 0.0);
                    else writerInfo.currentShape = new LineShape(null, EscherParts.ConnectorType._ct_straight);
                    break;
                case msosptStraightConnector1:
                    if (parentObj != null) writerInfo.currentShape = parentObj.addConnector(EscherParts.ConnectorType._ct_connector_1, 0.0, 0.0, 0.0, 0.0);
                    else writerInfo.currentShape = new LineShape(null, EscherParts.ConnectorType._ct_connector_1);
                    break;
                // The regular shapes pass their side count to addPolygon: diamond 4, pentagon 5,
                // hexagon 6, octagon 8.
                case msosptDiamond:
                    shapeNameStr = new MutableString("diamond");
                    if (parentObj != null) writerInfo.currentShape = parentObj.addPolygon(shapeNameStr, 0.0, 0.0, 0.0, 0.0, 4);
                    else writerInfo.currentShape = new RegularPolygon(null, 4, shapeNameStr);
                    break;
                case msosptPentagon:
                    shapeNameStr = new MutableString("pentagon");
                    if (parentObj != null) writerInfo.currentShape = parentObj.addPolygon(shapeNameStr, 0.0, 0.0, 0.0, 0.0, 5);
                    else writerInfo.currentShape = new RegularPolygon(null, shapeNameStr);
                    break;
                case msosptHexagon:
                    shapeNameStr = new MutableString("hexagon");
                    if (parentObj != null) writerInfo.currentShape = parentObj.addPolygon(shapeNameStr, 0.0, 0.0, 0.0, 0.0, 6);
                    else writerInfo.currentShape = new RegularPolygon(null, 6, shapeNameStr);
                    break;
                case msosptOctagon:
                    shapeNameStr = new MutableString("octagon");
                    if (parentObj != null) writerInfo.currentShape = parentObj.addPolygon(shapeNameStr, 0.0, 0.0, 0.0, 0.0, 8);
                    else writerInfo.currentShape = new RegularPolygon(null, 8, shapeNameStr);
                    break;
            };

            // This runs for every shape the switch produced, after its type-specific setup.
            ShapeLayout2.clearCustomGeometry(writerInfo.currentShape);

            // Links the model shape back to this record.
            writerInfo.currentShape.owner = this;
            // The shape record's flips (FSP fFlipH, fFlipV), as ShapeConverter2 reads them.
            if (this.properties != null) {
                writerInfo.currentShape.setFlipHorizontal(this.properties.flagSeven);
                writerInfo.currentShape.setFlipVertical(this.properties.flagEight);
            }
            // Placement comes from the client anchor, because the shape itself was created with
            // zero position and size.
            writerInfo.setAnchor(this.clientAnchor);

            // Every shape but a text box gets an unfilled solid outline
            if (bgflag){
                writerInfo.currentShape.setFilled(false);
                writerInfo.currentShape.applyStyle(0xFF, 0.75, Constants.LineStyle._ls_solid);
            }
        }

        // Runs on both the group path and the single-shape path, once the new shape is in place.
        super.visitChildren(container);

        return;
    }

    @Override
    public PlaceholderNode createUserProps(){
        return (PlaceholderNode) new IntPrefixedRecord();
    }

    @Override
    public EmptyNode createChildrenExt(){
        // The children-extension slot is filled with a FourByteRecord.
        return (EmptyNode) new FourByteRecord();
    }

    @Override
    public SpacerNode createExtension(){
        // The extension slot is filled with an IndexedRecord.
        return new IndexedRecord();
    }

    @Override
    public void dispose() {}
}
