package com.valroro.o2.formula;

/**
 * Static helpers that turn OOXML drawing elements and settings into engine objects.
 */
public class ShapeConverter extends ShapeBuilder {

    public static boolean applyTransform(ConnectorShape connectorShape
            , ShapeWrapper wrapper) {
        boolean res = false;
        com.valroro.datetime.Element oldElement = DrawingXmlUtil.getElement(wrapper);
        if (((com.valroro.o2.formula.ooxml.XmlNode) wrapper.element).equalsName("w:drawing")) {
            com.valroro.datetime.Element drawingChild;
            // The anchor element is tried first, and the inline element only when there is no
            // anchor. Either one is enough to continue.
            if ((((drawingChild = wrapper.getAnchorElement()) != null) || ((drawingChild = wrapper.getInlineElement()) != null))) {
                com.valroro.datetime.Element pr = wrapper.getShapeProperties();
                if (pr != null) {
                    com.valroro.datetime.Element xfrm = pr.getChild("a:xfrm", 0);
                    if (xfrm != null) {
                        com.valroro.datetime.Element chOff = xfrm.getChild("a:chOff", 0);
                        com.valroro.datetime.Element chExt = xfrm.getChild("a:chExt", 0);
                        // Missing chOff or chExt leave these at 0, so the offset or the extent
                        // collapses to zero instead of failing.
                        double xOff = 0.0;
                        double yOff = 0.0;
                        double cx = 0.0;
                        double cy = 0.0;
                        if (chOff != null) {
                            com.valroro.text.MutableString xValue = chOff.getAttributeValue("x");
                            com.valroro.text.MutableString yValue = chOff.getAttributeValue("y");
                            // EMUs to inches (914400 per inch)
                            xOff = xValue.toInt() / 914400.0;
                            yOff = yValue.toInt() / 914400.0;
                            {
                                if (xValue != null)                                 xValue.release()                                ;
                                if (yValue != null)                                 yValue.release()                                ;
                            }
                        }
                        if (chExt != null) {
                            com.valroro.text.MutableString cxValue = chExt.getAttributeValue("cx");
                            com.valroro.text.MutableString cyValue = chExt.getAttributeValue("cy");
                            cx = cxValue.toInt() / 914400.0;
                            cy = cyValue.toInt() / 914400.0;
                            {
                                if (cxValue != null)                                 cxValue.release()                                ;
                                if (cyValue != null)                                 cyValue.release()                                ;
                            }
                        }
                        connectorShape.setOffset(xOff, yOff);
                        // setExtent receives the far corner, not the size. For example, offset 1
                        // in plus extent 2 in gives 3 in.
                        connectorShape.setExtent(xOff + cx, yOff + cy);
                        // This is true as soon as a:xfrm exists, even if both child elements are
                        // absent.
                        res = true;
                    }
                }
            }
        }
        // wrapper.element is put back to the value captured at the start on every path, including
        // when nothing is converted and res stays false.
        wrapper.element = oldElement;
        return res;
    }

    public static com.valroro.text.BytesValue loadPicture(ConvertContext context
            , com.valroro.o2.formula.ooxml.ConversionOptions options, PasswordInfo passwordInfo) {
        com.valroro.text.BytesValue res = null;
        // Any exception, including one from a null argument, is swallowed and the result stays
        // null.
        try {
            com.valroro.text.BytesValue fileBytes = ((DocumentHolder) context.holder).content.getPackageBytes();
            com.valroro.text.MutableString password = passwordInfo.getPassword();
            // Re-encryption and conversion happen only when encryptPackage reports success;
            // otherwise the result is null.
            if (OfficeCrypt.encryptPackage(((DocumentHolder) context.holder).content.sourceDocument, fileBytes, password)) {
                OfficeCrypt.reencryptWithPassword(((DocumentHolder) context.holder).content.sourceDocument, password);
                // Conversion reads sourceDocument after it has been re-encrypted with the
                // password.
                res = com.valroro.datetime.CompoundDocumentCodec.toDocument(((DocumentHolder) context.holder).content.sourceDocument, options);
            }
            else {
                res = null;
            }
            {
                if (fileBytes != null)                 fileBytes.release()                ;
            }
        }
        catch (Exception ignored) {
        }
        return res;
    }

    public static ConvertContext loadFromBlob(com.valroro.text.BytesValue blob
            , com.valroro.o2.formula.ooxml.ConversionOptions options, PasswordInfo passwordInfo) {
        ConvertContext res = null;
        try {
            DocumentEditor oc = new DocumentEditor();
            if (oc.readFromBytes(blob)) {
                res = fromModel(oc);
            }
            {
                // oc is released whether or not reading succeeded, after fromModel has built the
                // result.
                if (oc != null)                 oc.release()                ;
            }
        }
        catch (Exception ignored) {
        }
        return res;
    }

    public static ConvertContext loadFromSource(com.valroro.o2.formula.ooxml.DocumentSource source
            , com.valroro.o2.formula.ooxml.ConversionOptions options, PasswordInfo passwordInfo) {
        ConvertContext res = null;
        try {
            DocumentEditor oc = new DocumentEditor();
            if (oc.readFromSource(source)) {
                res = fromModel(oc);
                // Only this path marks the context ready; loadFromBlob returns it without calling
                // setReady.
                if (res != null)                 res.setReady(true)                ;
            }
            {
                if (oc != null)                 oc.release()                ;
            }
        }
        catch (Exception ignored) {
        }
        return res;
    }

    public static AnimationTypes.ScriptStyle vertAlignFromInt(int verticalAlign) {
        AnimationTypes.ScriptStyle res;
        // This initial value is always overwritten by the switch.
        AnimationTypes.ScriptStyle t = AnimationTypes.ScriptStyle._dsss_normal;
        switch (verticalAlign) {
        case 0:
            t = AnimationTypes.ScriptStyle._dsss_normal;
            break;
        case 1:
            t = AnimationTypes.ScriptStyle._dsss_superscript;
            break;
        case 2:
            t = AnimationTypes.ScriptStyle._dsss_subscript;
            break;
        // Values other than 0, 1 and 2 map to the invalid style, not to normal.
        default:
            t = AnimationTypes.ScriptStyle._dsss_invalid;
            break;
        }
        res = t;
        return res;
    }

    public static AnimationTypes.Alignment parseJustification(final com.valroro.text.MutableString justStr) {
        AnimationTypes.Alignment res = AnimationTypes.Alignment._na_left;
        if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "left")) {
            res = AnimationTypes.Alignment._na_left;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "right")) {
            res = AnimationTypes.Alignment._na_right;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "both")) {
            res = AnimationTypes.Alignment._na_both;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "center")) {
            res = AnimationTypes.Alignment._na_center;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "distribute")) {
            res = AnimationTypes.Alignment._na_distribute;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "end")) {
            res = AnimationTypes.Alignment._na_end;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "highKashida")) {
            res = AnimationTypes.Alignment._na_highKashida;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "lowKashida")) {
            res = AnimationTypes.Alignment._na_lowKashida;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "mediumKashida")) {
            res = AnimationTypes.Alignment._na_mediumKashida;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "numTab")) {
            res = AnimationTypes.Alignment._na_numTab;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "start")) {
            res = AnimationTypes.Alignment._na_start;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "thaiDistribute")) {
            res = AnimationTypes.Alignment._na_thaiDistribute;
        }
        // Any value not matched above falls back to left, the same as "left".
        return res;
    }

    public static ShapeRoot createShape(BlipHolder2 holder
            , ElementCursor cursor, ShapeSelectionState state) {
        ShapeRoot res = null;
        ShapeWrapper wrapper = cursor.wrapper;
        // Shape types must be registered before getShapeProperty reads state.shapeTypes.
        registerShapeTypes(wrapper.element, state);
        if (wrapper.getShapeElement() != null) {
            res = holder.newShapeRoot();
            res.drawing = new DrawingProps(res);
            convertDrawingProps(res.drawing, wrapper, state);
            EngineObject shape;
            if (wrapper.isGroupShape()) {
                shape = new ConnectorShape(res.drawing, false);
            }
            else {
                com.valroro.text.MutableString geom = wrapper.getShapeProperty(state.shapeTypes);
                // With no geometry value, the shape is created as a complex shape.
                shape = EngineObject.create(geom == null ? TextEnums.ShapeKind.st_complex_shape : ShapeBuilder.toGeometryType(geom), geom, res.drawing);
                ShapeLayout2.clearCustomGeometry(shape);
            }
            // If no shape is created, res is still returned, with drawing properties but no shape.
            if (shape != null) {
                // The shape is added to the drawing before its properties, z-order and anchor are
                // converted.
                res.drawing.addShape(shape);
                if (shape instanceof DiagramShape2) {
                    resetShapeOutline((DiagramShape2) shape);
                }
                convertShapeProperties(shape, wrapper, state);
                setZOrder(wrapper, res);
                convertAnchoredShape(shape, cursor, state);
                if (shape instanceof DiagramShape2) {
                    // The watermark is centred before convertShape runs on the same shape.
                    centerWatermark((DiagramShape2) shape);
                    convertShape((DiagramShape2) shape, wrapper, state);
                }
                {
                    // The shape is released only after every step that uses it here.
                    if (shape != null)                     shape.release()                    ;
                }
            }
        }
        return res;
    }

    public static LayoutGroup createDiagram(final com.valroro.text.TreeNode parent
            , ElementCursor cursor, ShapeSelectionState state) {
        final DocumentEditor ooxParser = (DocumentEditor) state.parser;
        com.valroro.datetime.Element r = cursor.wrapper.getDiagramElement();
        LayoutGroup res = null;
        // Without a diagram element, null is returned and no parts are loaded.
        if (r != null) {
            res = new LayoutGroup(parent);
            res.element = cursor.wrapper.element;
            applyFrameOffsets(res, cursor);
            RelationshipRegistrar relFiles = ooxParser.relationships;
            com.valroro.text.MutableString dataId = r.getAttributeValue("r:dm");
            com.valroro.text.MutableString layoutId = r.getAttributeValue("r:lo");
            com.valroro.text.MutableString quickStyleId = r.getAttributeValue("r:qs");
            com.valroro.text.MutableString colorsId = r.getAttributeValue("r:cs");
            // Relationship targets for the diagram parts are resolved against this base path.
            com.valroro.text.MutableString dir = new com.valroro.text.MutableString("/word");
            com.valroro.text.MutableString resId = relFiles.resolveTarget(dataId);
            {
                if (dataId != null)                 dataId.release()                ;
            }
            // Each relationship id is released once its target has been resolved, and resId is
            // reused for the later parts.
            res.dataModel = DataModel.load(ooxParser.resolvePartPath(dir, resId), null);
            com.valroro.text.MutableString layoutResId = relFiles.resolveTarget(layoutId);
            {
                if (layoutId != null)                 layoutId.release()                ;
            }
            res.layout = LayoutDefinition.load(ooxParser.resolvePartPath(dir, layoutResId), null);
            resId = relFiles.resolveTarget(quickStyleId);
            {
                if (quickStyleId != null)                 quickStyleId.release()                ;
            }
            res.quickStyle = DiagramLayoutDef.load(ooxParser.resolvePartPath(dir, resId), null);
            resId = relFiles.resolveTarget(colorsId);
            {
                if (colorsId != null)                 colorsId.release()                ;
            }
            res.colors = DiagramDefinition.load(ooxParser.resolvePartPath(dir, resId), null);
            DocumentBodyNode body = new DocumentBodyNode(ooxParser);
            com.valroro.text.DrawingStorage x1 = new com.valroro.text.DrawingStorage(0.0);
            com.valroro.text.DrawingStorage y1 = new com.valroro.text.DrawingStorage(0.0);
            com.valroro.text.DrawingStorage x2 = new com.valroro.text.DrawingStorage(0.0);
            com.valroro.text.DrawingStorage y2 = new com.valroro.text.DrawingStorage(0.0);
            res.getBounds(x1, y1, x2, y2);
            // Bounds are read back after applyFrameOffsets. For example, x1 = 1 and x2 = 4 give
            // width 3.
            double width = x2.get() - x1.get();
            double height = y2.get() - y1.get();
            Bounds bounds = new Bounds();
            bounds.set(x1.get(), y1.get(), width, height);
            ShapeBuilder.applyLayoutGroup(res, bounds, body, null);
            {
                if (bounds != null)                 bounds.release()                ;
                if (body != null)                 body.release()                ;
            }
        }
        return res;
    }

    public static void applySectionProps(ConvertContext context
            , DocumentEditor ooxParser) {
        DefaultStyles styles = ooxParser.getStyleSheet().defaults;
        CharacterProperties markerProps = null;
        CharacterProps charStyle = new CharacterProps();
        // This is the baseline used when the style sheet has no run defaults; applyRunDefaults may
        // override it.
        charStyle.set(10.0, 1.0);
        if (styles != null) {
            RunProperties rprA = styles.getRunDefaults();
            if (rprA != null)                 applyRunDefaults(rprA, charStyle)                ;
            NumberingDoc numbering = styles.getNumbering();
            // markerProps stays null unless numbering is present, and null is what applyDefaults
            // then receives.
            if (numbering != null) {
                markerProps = new CharacterProperties();
                applySettingsDefaults(context, ooxParser, numbering, markerProps);
            }
        }
        context.applyDefaults(charStyle, markerProps);
        {
            if (charStyle != null)             charStyle.release()            ;
            if (markerProps != null)             markerProps.release()            ;
        }
        // Settings are applied after the defaults.
        context.setSettings(ooxParser.getSettings());
    }

    public static void applyPadding(ConvertContext context
            , DocumentEditor parser, ShapeSelectionState state) {
        NoOpFrame f = parser.frameInfo;
        if (f != null) {
            com.valroro.text.MutableString top = f.getTop();
            // Empty values leave the context unchanged. Only top and right are read from the
            // frame.
            if (!com.valroro.datetime.ArchiveCodec.isEmptyString(top))             context.setTop(top)            ;
            com.valroro.text.MutableString right = f.getRight();
            if (!com.valroro.datetime.ArchiveCodec.isEmptyString(right))             context.setRight(right)            ;
        }
    }

    public static void attachPart(final ShapeRoot frame
            , ElementCursor cursor, final ShapeSelectionState state) {
        DrawingProps grp = new DrawingProps(frame);
        convertDrawingProps(grp, cursor.wrapper, state);
        FrameItem item = createFrameItem(grp, cursor, state);
        // The item is released only after it has been added to the group.
        grp.addItem(item);
        {
            if (item != null)             item.release()            ;
        }
        // The frame gets its drawing only once the group is fully populated.
        frame.drawing = grp;
    }

    /**
     * Reads a leading number followed by a colour, and adds one gradient stop. The first character
     * that is not a digit or '.' ends the number, and the text after it is the colour. For
     * example, "0.25 x" gives a stop at 0.25. An empty or all-digit string adds no stop. A second
     * '.' restarts the fraction at tenths.
     */
    public static void parseFixedPoint(GradientFill fill, final com.valroro.text.MutableString fixStr) {
        double coeff = 0.0;
        double pow10 = 0.0;
        boolean intPart = true;
        int len = com.valroro.datetime.ArchiveCodec.lengthOf(fixStr);
        for (int idx = 0; idx < len; idx++) {
            int ch = com.valroro.datetime.ArchiveCodec.charAt2(fixStr, idx);
            if (Character.isDigit((char) ch)) {
                double dig = ch - '0';
                if (intPart) {
                    coeff = coeff * 10.0 + dig;
                }
                else {
                    coeff += dig * pow10;
                    pow10 /= 10.0;
                }
            }
            else {
                if (ch == '.') {
                    intPart = false;
                    pow10 = 0.1;
                }
                else {
                    // a trailing 'f' marks a 16.16 fixed-point value
                    if (ch == 'f') {
                        // The 'f' also ends the number. For example, "32768f" gives 32768 / 65536
                        // = 0.5.
                        coeff = coeff / 65536.0;
                    }
                    // The colour text starts one character after the terminator, so the terminator
                    // itself is never part of the colour. 0xffffff00 is the value used when the
                    // text does not parse.
                    com.valroro.text.TextBuilder color = com.valroro.datetime.ArchiveCodec.charValueAt(fixStr, idx + 1);
                    com.valroro.datetime.ArchiveCodec.trimText(color);
                    fill.addStop(coeff, ValueParser.parseColor(color, 0xffffff00));
                    {
                        if (color != null)                         color.release()                        ;
                    }
                    break;
                }
            }
        }
    }

    public static void centerWatermark(DiagramShape2 out) {
        if (out.getTextKind() == TextEnums.TextKind._watermark_text) {
            MarginItem itemDoc = out.getDocument(false);
            if (itemDoc != null) {
                TextCursor itemUp = itemDoc.getContent().getSection();
                itemUp.getParagraph().ensureParaProps().setAlignment(TextEnums.ParagraphAlignmentType._ta_center);
                {
                    if (itemUp != null)                     itemUp.release()                    ;
                }
            }
            {
                if (itemDoc != null)                 itemDoc.release()                ;
            }
            // The text body is disabled for every watermark, even when there is no document to
            // centre.
            out.getTextBody().setEnabled(false);
        }
    }

    public static void applyScale(PictureShape2 p
            , ShapeWrapper wrapper) {
        com.valroro.datetime.Element scaleElement = null;
        scaleElement = wrapper.getScaleElement();
        if (scaleElement != null) {
            double value = ShapeBuilder.readMeasure(scaleElement);
            // A scale of exactly 1.0 leaves the picture's scale untouched.
            if (value != 1.0)                 p.setScaleValue(value)                ;
        }
    }

    public static void applyBounds(EngineObject handle, ShapeWrapper wrapper) {
        if ((handle != null) && (wrapper.getShapeElement() != null)) {
            com.valroro.text.ByteBuf hOff = new com.valroro.text.ByteBuf(0);
            com.valroro.text.ByteBuf vOff = new com.valroro.text.ByteBuf(0);
            wrapper.readOffset(hOff, vOff);
            com.valroro.text.ByteBuf width = new com.valroro.text.ByteBuf(0);
            com.valroro.text.ByteBuf height = new com.valroro.text.ByteBuf(0);
            wrapper.readSize(width, height);
            // The EMU values are turned into inches with 914400 per inch. For example, hOff 914400
            // with width 1828800 gives left 1.0 and right 3.0.
            double left = hOff.get() / 914400.0;
            double top = vOff.get() / 914400.0;
            double right = (hOff.get() + width.get()) / 914400.0;
            double bottom = (vOff.get() + height.get()) / 914400.0;
            if (handle instanceof DiagramShape2) {
                handle.setBounds(left, top, right, bottom);
            }
            else {
                // A handle that is not a DiagramShape2 must be a ConnectorShape. Only its position
                // is set here; the rest comes from applyTransformTo.
                ConnectorShape pg = (ConnectorShape) handle;
                pg.setPosition(left, top);
                applyTransformTo(wrapper, pg);
            }
        }
    }

    public static void applyShapeProperties(EngineObject handle
            , ShapeWrapper wrapper, Section section, ShapeSelectionState state) {
        // Any handle that is not a plain DiagramShape2 is cast to ConnectorShape in the else
        // branch. A handle of another type, or a null handle, fails there.
        if ((handle instanceof DiagramShape2) && !(handle instanceof ConnectorShape)) {
            DiagramShape2 shape = (DiagramShape2) handle;
            resetShapeOutline(shape);
            com.valroro.datetime.Element shEl = wrapper.getShapeElement();
            if (shEl != null) {
                convertRotationAndFlip(wrapper, shEl, handle);
            }
            // This is set even when shEl is null, which replaces any element the shape held
            // before.
            shape.element = shEl;
            if (shape instanceof FreeformShape) {
                convertShapePath((FreeformShape) shape, wrapper);
            }
            applyFill(section, shape, wrapper, state);
            com.valroro.text.DrawingStorage alpha = new com.valroro.text.DrawingStorage(1.0);
            if (wrapper.readOpacity(alpha)) {
                shape.setOpacity(alpha.get());
            }
            com.valroro.text.ByteBuf col = new com.valroro.text.ByteBuf(0x000000ff);
            com.valroro.text.DrawingStorage lineWidth = new com.valroro.text.DrawingStorage(1.0);
            com.valroro.o2.formula.ooxml.DrawingTypes.StrokeStyle sst = new com.valroro.o2.formula.ooxml.DrawingTypes.StrokeStyle(com.valroro.o2.formula.ooxml.DrawingTypes.LineStyle._ls_solid);
            com.valroro.text.DrawingStorage miter = new com.valroro.text.DrawingStorage(1.0);
            com.valroro.o2.formula.ooxml.DrawingTypes.TriState lineStat = wrapper.readStroke(section, col, lineWidth, sst, miter);
            // When the shape gives no stroke, only a falsy "stroked" on the parent group's
            // v:shapetype turns the stroke off. A truthy or missing value leaves lineStat invalid,
            // so neither branch below calls setStroked.
            if (lineStat == com.valroro.o2.formula.ooxml.DrawingTypes.TriState._invalid_bool) {
                // no stroke given: fall back to the parent's shape type
                com.valroro.text.TreeNode parentH = handle.getParent();
                if (parentH instanceof ConnectorShape) {
                    com.valroro.datetime.Element grpEl = ((ConnectorShape) parentH).element;
                    if (grpEl != null) {
                        com.valroro.datetime.Element tmpl = grpEl.getChild("v:shapetype", 0);
                        if (tmpl != null) {
                            com.valroro.text.MutableString stroked = tmpl.getAttributeValue("stroked");
                            if (!com.valroro.datetime.ArchiveCodec.isEmptyString(stroked)) {
                                if (!ValueParser.isTruthyValue(stroked))                                 lineStat = com.valroro.o2.formula.ooxml.DrawingTypes.TriState._false                                ;
                            }
                            {
                                if (stroked != null)                                 stroked.release()                                ;
                            }
                        }
                    }
                }
            }
            if (lineStat == com.valroro.o2.formula.ooxml.DrawingTypes.TriState._false) {
                shape.setStroked(false);
            }
            else {
                // Colour, width, line style and miter limit are pushed only when the stroke is
                // explicitly on. The defaults above serve just as starting values for readStroke.
                if (lineStat == com.valroro.o2.formula.ooxml.DrawingTypes.TriState._true) {
                    shape.setStroked(true);
                    shape.setStrokeColor(col.get());
                    shape.setStrokeWidth(lineWidth.get());
                    shape.setLineStyle(sst.get());
                    shape.setMiterLimit(miter.get());
                    // Lines are left out here because their arrows are set further down, whatever
                    // the stroke state.
                    if ((shape instanceof ArrowedShape) && !(shape instanceof LineShape)) {
                        com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec asBeg = new com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec(com.valroro.o2.formula.ooxml.DrawingTypes.ArrowType._as_none);
                        com.valroro.text.DrawingStorage begW = new com.valroro.text.DrawingStorage(0.0);
                        com.valroro.text.DrawingStorage begL = new com.valroro.text.DrawingStorage(0.0);
                        // For arrowed shapes other than lines, the start arrow maps to the head
                        // and the end arrow maps to the tail. Width and length are applied only
                        // when readStartArrow reports a value; otherwise the shape keeps its own
                        // arrows.
                        if (wrapper.readStartArrow(asBeg, begW, begL)) {
                            ((ArrowedShape) shape).setHeadArrow(asBeg.get());
                            ((ArrowedShape) shape).setHeadArrowWidth(begW.get());
                            ((ArrowedShape) shape).setHeadArrowLength(begL.get());
                        }
                        com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec asEnd = new com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec(com.valroro.o2.formula.ooxml.DrawingTypes.ArrowType._as_none);
                        com.valroro.text.DrawingStorage endW = new com.valroro.text.DrawingStorage(0.0);
                        com.valroro.text.DrawingStorage endL = new com.valroro.text.DrawingStorage(0.0);
                        if (wrapper.readEndArrow(asEnd, endW, endL)) {
                            ((ArrowedShape) shape).setTailArrow(asEnd.get());
                            ((ArrowedShape) shape).setTailArrowWidth(endW.get());
                            ((ArrowedShape) shape).setTailArrowLength(endL.get());
                        }
                    }
                }
            }
            if (shape instanceof LineShape) {
                setLineEndpoints(wrapper, ((LineShape) shape));
            }
            if (shape instanceof LineShape) {
                com.valroro.text.DrawingStorage toggleShape = new com.valroro.text.DrawingStorage(0.0);
                if (wrapper.readAdjustment(toggleShape, state.shapeTypes)) {
                    // The adjustment is scaled by 21600 and then by 4.6296. For example, 0.5 gives
                    // 21600 × 0.5 × 4.6296 = 49999.68, and 1.0 gives 99999.36.
                    double value = (21600.0 * toggleShape.get()) * 4.6296;
                    ((LineShape) shape).setAdjustment(1, value);
                }
                TextEnums.LineEnd shapeStyle = new TextEnums.LineEnd(TextEnums.ConnectorType._ct_straight);
                com.valroro.text.DrawingStorage shadowAngle = new com.valroro.text.DrawingStorage(0.0);
                if (readConnectorStyle(wrapper, shapeStyle, shadowAngle)) {
                    ((LineShape) shape).setConnectorType(shapeStyle.get());
                    ((LineShape) shape).setConnectorOffset(shadowAngle.get());
                }
                com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec asBeg = new com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec(com.valroro.o2.formula.ooxml.DrawingTypes.ArrowType._as_none);
                com.valroro.text.DrawingStorage begW = new com.valroro.text.DrawingStorage(0.0);
                com.valroro.text.DrawingStorage begL = new com.valroro.text.DrawingStorage(0.0);
                // For a LineShape the mapping is reversed from the block above: the start arrow
                // read from the wrapper becomes the tail arrow, and the end arrow (below) becomes
                // the head arrow.
                if (wrapper.readStartArrow(asBeg, begW, begL)) {
                    ((LineShape) shape).setTailArrow(asBeg.get());
                    ((LineShape) shape).setTailArrowWidth(begW.get());
                    ((LineShape) shape).setTailArrowLength(begL.get());
                }
                com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec asEnd = new com.valroro.o2.formula.ooxml.DrawingTypes.ArrowSpec(com.valroro.o2.formula.ooxml.DrawingTypes.ArrowType._as_none);
                com.valroro.text.DrawingStorage endW = new com.valroro.text.DrawingStorage(0.0);
                com.valroro.text.DrawingStorage endL = new com.valroro.text.DrawingStorage(0.0);
                if (wrapper.readEndArrow(asEnd, endW, endL)) {
                    ((LineShape) shape).setHeadArrow(asEnd.get());
                    ((LineShape) shape).setHeadArrowWidth(endW.get());
                    ((LineShape) shape).setHeadArrowLength(endL.get());
                }
            }
            if (shape instanceof RoundRect) {
                com.valroro.text.DrawingStorage toggleShape = new com.valroro.text.DrawingStorage(0.0);
                if (wrapper.readCornerRadius(toggleShape)) {
                    ((RoundRect) shape).setCornerRadius(true, toggleShape.get());
                }
            }
            if (shape instanceof Triangle) {
                com.valroro.text.DrawingStorage toggleShape = new com.valroro.text.DrawingStorage(0.0);
                if (wrapper.readAdjustment(toggleShape, state.shapeTypes)) {
                    ((Triangle) shape).setAdjustValue(toggleShape.get());
                }
            }
            // Text box conversion runs last, after geometry, fill and stroke are set.
            convertTextBox(shape, wrapper, state, section);
        }
        else {
            ConnectorShape pg = (ConnectorShape) handle;
            pg.element = wrapper.getShapeElement();
            convertGroup(pg, wrapper, pg.element, section, state);
        }
    }

    public static void applyFrameBorders(final SectionPage cp
            , final SectionProperties section, final ShapeSelectionState state) {
        com.valroro.text.MutableString leftRf = section.getLeftRef();
        com.valroro.text.MutableString topRf = section.getTopRef();
        com.valroro.text.MutableString rightRf = section.getRightRef();
        com.valroro.text.MutableString botRf = section.getBottomRef();
        com.valroro.text.MutableString shadowRf = section.getShadowRef();
        com.valroro.text.MutableString betweenRf = section.getBetweenRef();
        // parts without an own reference link to the previous section's part
        if ((leftRf != null) || (state.prevLeft != null)) {
            ShapeBuilderSource vp = cp.getLeftPart();
            if (leftRf != null) {
                attachPartBorder(vp, leftRf, state);
            }
            else {
                vp.linkedTo = state.prevLeft;
            }
            // The current part becomes the link target for the next section, whether it got its
            // own reference or was linked. Once any section supplies a reference for a side, every
            // later section gets that part too.
            state.prevLeft = vp;
        }
        if ((topRf != null) || (state.prevTop != null)) {
            ShapeBuilderSource vp = cp.getTopPart();
            if (topRf != null) {
                attachPartBorder(vp, topRf, state);
            }
            else {
                vp.linkedTo = state.prevTop;
            }
            state.prevTop = vp;
        }
        if ((rightRf != null) || (state.prevRight != null)) {
            ShapeBuilderSource vp = cp.getRightPart();
            if (rightRf != null) {
                attachPartBorder(vp, rightRf, state);
            }
            else {
                vp.linkedTo = state.prevRight;
            }
            state.prevRight = vp;
        }
        if ((botRf != null) || (state.prevBottom != null)) {
            ShapeBuilderSource vp = cp.getBottomPart();
            if (botRf != null) {
                attachPartBorder(vp, botRf, state);
            }
            else {
                vp.linkedTo = state.prevBottom;
            }
            state.prevBottom = vp;
        }
        if ((shadowRf != null) || (state.prevShadow != null)) {
            ShapeBuilderSource vp = cp.getShadowPart();
            if (shadowRf != null) {
                attachPartBorder(vp, shadowRf, state);
            }
            else {
                vp.linkedTo = state.prevShadow;
            }
            state.prevShadow = vp;
        }
        if ((betweenRf != null) || (state.prevBetween != null)) {
            ShapeBuilderSource vp = cp.getBetweenPart();
            if (betweenRf != null) {
                attachPartBorder(vp, betweenRf, state);
            }
            else {
                vp.linkedTo = state.prevBetween;
            }
            state.prevBetween = vp;
        }
        // Section data is set after all border parts are attached or linked.
        cp.setSectionData(section.sectionData);
    }

}
