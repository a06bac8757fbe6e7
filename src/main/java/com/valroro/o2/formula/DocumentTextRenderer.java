/*
 * Turns a shape's binary text and property records into the model. Every attribute resolver
 * follows the same order of sources: first the run or paragraph record itself, then the master
 * slide's text styles, then the document's style set, and last a per-type default. Character
 * resolvers consult the master whenever one is reached through the owner element, while paragraph
 * resolvers do so only for placeholder shapes. The owner element, the document defaults and the
 * depth counter fall back to an enclosing renderer when this one has none, so nested renderers
 * share their outer context. applyRunProperties gathers the character results into one
 * CharacterProps, and buildListStyles turns master or document levels into a ListPairTable of
 * per-level frames. readRecord and applyProperties take what the base class declines and write
 * fill, line, adjust values and WordArt text onto the current shape, or append converted
 * properties to the owner element.
 */
package com.valroro.o2.formula;

class DocumentTextRenderer extends TextRendererBase {
    /**
     * Document style defaults that every resolver falls back to. It stays null until
     * getLayoutElement takes them from the writer's context record. It also acts as the switch in
     * nextDepth: while it is null, depth numbers come from the enclosing renderer.
     */
    public DocumentContainer layoutCache = null;
    /**
     * Taken from ArchiveCodec's default state at construction; dispose passes it to
     * ArchiveCodec.releaseState and then releases it.
     */
    public com.valroro.text.NodeList fontCache = null;
    public SlideContainerBase bodyElement = null;
    public NotesContainer paragraphElement = null;
    /**
     * Retained reference managed by setOwnerElement and released in dispose. While it is null,
     * getOwnerElement answers with the owner of the enclosing placeholder's renderer instead.
     */
    public Shape2 ownerElement = null;
    /**
     * Only released in dispose; no method shown here assigns it.
     */
    public com.valroro.datetime.CellMap textMetrics = null;
    /**
     * Next number nextDepth hands out. It is post-incremented, so the first call on a renderer
     * that counts for itself returns 0.
     */
    public int depthCounter = 0;
    // The fill style booleans (0x1BF) of the shape being read, given with it (setFlags).
    public int fillFlags = 0;

    /**
     * The writer goes to the base constructor. readRecord and getLayoutElement later cast the
     * inherited context back to SlideTextWriter, so a renderer built here must have a
     * SlideTextWriter as its context.
     */
    public DocumentTextRenderer(SlideTextWriter context) {
        super(context);
        layoutCache = null;
        fontCache = com.valroro.datetime.ArchiveCodec.getDefaultState();
        bodyElement = null;
        paragraphElement = null;
        ownerElement = null;
        textMetrics = null;
        depthCounter = 0;
    }

    /**
     * Resolves a packed colour against the scheme reached from the owner element through
     * getFontStyle. The int it returns is what readRecord passes to setSolidColor or setLineColor.
     */
    @Override
    public int applyColor(PackedColor color) {
        return ShapeUtils3.resolveColor(color, getFontStyle().colors);
    }

    /**
     * Alignment starts as centered. The master slide is consulted, at level 0 only, when the
     * shape is a placeholder (its client data holds a placeholder atom). In every other case, or
     * when the slide has no entry, the per-type default is applied.
     */
    public TextEnums.ParagraphAlignmentType buildRunStyle(PptConstants.TextType type) {
        // The holder is passed by reference so that resolveAlignment or
        // ShapeUtils3.applyTextAlignment can overwrite the centred starting value.
        PptConstants.ParagraphAlignmentHolder align = new PptConstants.ParagraphAlignmentHolder(PptConstants.TextAlignment.Tx_ALIGNCenter);
        DiagramShape2 element = getShape();
        boolean found = false;
        // Both the shape and its placeholder atom must be present; a shape without client data, or
        // with client data of another kind, skips the master entirely.
        if(element != null && placeholderOf(element) != null) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                // At level 0 the slide lookup can still follow the type mapping (for example
                // CENTERTITLE to TITLE), but it cannot step down a level, because there is none
                // below 0.
                found = resolveAlignment(slide, type, 0, align);
            }
        }
        // found is also false when the master exists but no level-0 entry of the type or its
        // mapped type sets bit 11. The per-type default then replaces the centred start.
        if(!found) ShapeUtils3.applyTextAlignment(type, align);
        return ShapeUtils3.toParagraphAlignment(align.getAlignment());
    }

    /**
     * Writes an item's text as a single paragraph of type Tx_TYPE_OTHER with no header. The
     * paragraph's flag is forced to true for the call and then set back to the value setFlag
     * returned, so the flag is left as it was found.
     */
    @Override
    public void writeTextBlock(MarginItem item, com.valroro.text.MutableString text) {
        TextParagraph para = item.getContent();
        boolean ok = para.setFlag(true);
        writeTextRuns(PptConstants.TextType.Tx_TYPE_OTHER, null, para, text);
        para.setFlag(ok);
    }

    /**
     * Only a valid FreeformShape is changed; any other shape, or an invalid freeform, is left
     * untouched. The index goes through ShapeUtils2.resolveConnectorIndex and then
     * ActSerializer.mapArrowAdjustIndex. The value goes through ShapeUtils2.computeDelay and then
     * ActSerializer.adjustArrowAdjustment. Only then is it stored with setAdjustValue. readRecord
     * calls this with values already divided by 21600.
     */
    @Override
    public void applyNumericStyle(DiagramShape2 shape, int param, double value) {
        if(shape instanceof FreeformShape) {
            FreeformShape s = (FreeformShape)shape;
            if(!s.isValid()) return;
            param = ShapeUtils2.resolveConnectorIndex(s, param);
            param = ActSerializer.mapArrowAdjustIndex(s, param);
            double def = ShapeUtils2.computeDelay(s, param, value);
            value = ActSerializer.adjustArrowAdjustment(s, param, def);
            s.setAdjustValue(param, value);
        }
    }

    /**
     * type decides both the paragraph alignment, through buildRunStyle, and the run style, through
     * ShapeUtils3.applyRunStyle. The renderer itself is handed to that call.
     */
    public void writeTextRuns(PptConstants.TextType type, TextHeaderAtom header, TextParagraph para, com.valroro.text.MutableString text) {
        // The text is one new paragraph at the end of the text's first section, as
        // TextBody3.createParagraph makes them; its alignment is set before its run is styled.
        DataCell cell = para.getSection(0).insertChild(Integer.MAX_VALUE, true);
        Paragraph3 fmt = cell.ensureParaProps();
        TextEnums.ParagraphAlignmentType align = buildRunStyle(type);
        fmt.setAlignment(align);
        // Every character is appended to one run, styled with no run record of its own.
        TextRun2 record = ShapeUtils3.applyRunStyle(type, cell, null, this);
        // Length and characters are both read through ArchiveCodec rather than from the
        // MutableString directly. An empty text leaves the styled run with no characters, but the
        // paragraph is still added.
        int len = com.valroro.datetime.ArchiveCodec.lengthOf2(text);
        char prev = '\0';
        // CR, LF and two-character CR/LF pairs each become one U+2028 line separator
        for(int x = 0; x < len; x++) {
            char ch = com.valroro.datetime.ArchiveCodec.charAt(text, x);
            // prev holds the previous character, or '\0' once a pair is complete, so "\r\n" and "\n\r"
            // each give one separator while "\r\r" gives two. For example, "a\r\nb" becomes "a", U+2028, "b".
            if(ch == '\r') {
                if(prev != '\n') record.appendChar('\u2028');
                else ch = '\0';
            } else if(ch == '\n') {
                if(prev != '\r') record.appendChar('\u2028');
                else ch = '\0';
            } else {
                record.appendChar(ch);
            }
            // After a completed pair, prev is '\0', so the next break character opens a new
            // separator. For example, "\r\n\r" gives two separators: the \r appends one, the \n
            // finishes the pair, and the last \r appends another.
            prev = ch;
        }
    }

    /**
     * param is the style level passed to every resolver. Each attribute is set on the style only
     * when its resolver reports found. The bold, italic, underline, colour and font-name resolvers
     * end in a default and always report true. Only the font size can be left unset, when
     * ShapeUtils3.resolveFontSizeDefault returns false.
     */
    public void applyRunProperties(PptConstants.TextType type, TextRun2 run, int param, StyledRunRecord record) {
        CharacterProps style = new CharacterProps();
        com.valroro.text.BoolHolder bold = new com.valroro.text.BoolHolder(false);
        if(resolveBold(param, record, type, bold)) style.setBoldFlag(bold.value());
        com.valroro.text.BoolHolder italic = new com.valroro.text.BoolHolder(false);
        if(resolveItalic(param, record, type, italic)) style.setItalic(italic.value());
        com.valroro.text.BoolHolder underline = new com.valroro.text.BoolHolder(false);
        // resolveUnderline reads the strikethrough flag and bit 0x4 of the char format's extras,
        // and its result goes to setUnderlined.
        if(resolveUnderline(param, record, type, underline)) style.setUnderlined(underline.value());
        // -256 is only the holder's starting value. resolveColor always writes either a scheme
        // colour or 255 before it returns true.
        com.valroro.text.ByteBuf color = new com.valroro.text.ByteBuf(-256);
        if(resolveColor(param, record, type, color)) style.setFillColor(color.value());
        com.valroro.text.ShortHolder size = new com.valroro.text.ShortHolder((short)0);
        // The resolved short is passed as it stands with a factor of 1.0; no unit conversion
        // happens here.
        if(resolveFontSize(param, record, type, size)) style.setFontSize(size.value(), 1.0);
        // The holder is created whether or not a name is found, and it is released below on both
        // paths.
        com.valroro.datetime.CellHolder font = new com.valroro.datetime.CellHolder();
        if(resolveFontName(param, record, type, font)) {
            com.valroro.text.MutableString name = font.getAsText();
            style.setFont(name);
            // The name text and the font holder are released here once setFont has been given the
            // name; the style is released after setStyle.
            if(name != null) name.release();
        }
        font.release();
        // setStyle is passed false. The local style reference is dropped right after, so the run
        // keeps whatever setStyle took from it.
        run.setStyle(style, false);
        style.release();
    }

    /**
     * Holds a retained reference to the element and releases the one
     * held before. Passing null only drops the current one. Passing the held value again changes
     * nothing.
     */
    public void setOwnerElement(Shape2 element) {
        // Without this identity check, passing the element already held would release it before
        // retaining it again.
        if(ownerElement != element) {
            if(ownerElement != null) {
                ownerElement.release();
                ownerElement = null;
            }
            // The field stores what retain returns, cast back to Shape2, rather than the argument
            // itself.
            ownerElement = (element != null) ? (Shape2)element.retain() : null;
        }
    }

    /**
     * Builds the list entry for one style level and stores it in idx under param: an empty
     * character style paired with a CheckboxControl filled from the level's paragraph properties.
     * Only properties whose flag bit is set are copied. Bits 8, 13 and 14 share one spacing
     * object, which is fetched only when at least one of them is set.
     */
    public void appendRunFrame(TextStyleLevel tbl, ListPairTable idx, int param) {
        CharacterProps style = new CharacterProps();
        CheckboxControl item = new CheckboxControl();
        ParagraphProperties3 props = tbl.paraStyle;
        BitFlagRecord flags = props.flags;
        if(flags.flagBit8 || flags.flagBit13 || flags.flagBit14) {
            ParagraphSpacing spacing = item.getSpacing();
            // bulletFont[0] divided by 576 becomes the ruler margin; for example, 288 gives 0.5
            // and 576 gives 1.0.
            if(flags.flagBit8) spacing.setRulerMargin(props.bulletFont[0] / 576.0);
            if(flags.flagBit13) {
                short value = props.lineSpacing[0];
                // The sign test picks the unit. A positive lineSpacing[0] goes through
                // toPercentage and is set as space before in lines. Any other value is passed to
                // negateToInches and set as space before in points.
                if(ShapeUtils3.isPositive(value)) {
                    spacing.setSpaceBeforeLines(ShapeUtils3.toPercentage(value));
                } else {
                    spacing.setSpaceBeforePoints(ShapeUtils3.negateToInches(value));
                }
            }
            // The same sign rule applies to spaceAfter[0]: positive values are set as space after
            // in lines, others as space after in points.
            if(flags.flagBit14) {
                short value = props.spaceAfter[0];
                if(ShapeUtils3.isPositive(value)) {
                    spacing.setSpaceAfterLines(ShapeUtils3.toPercentage(value));
                } else {
                    spacing.setSpaceAfterPoints(ShapeUtils3.negateToInches(value));
                }
            }
        }
        // Bit 10 sets the item's value to bulletSize[0] / 576, so 1152 gives 2.0.
        if(flags.flagBit10) item.setValue(props.bulletSize[0] / 576.0);
        // Bit 0 alone fetches the bullet object, cast to BulletProps2. Its character is set only
        // when bit 7 is also set, from leftMargins[0] converted to a char.
        if(flags.flagBit0) {
            BulletProps2 bullet = (BulletProps2)item.getBullet();
            if(flags.flagBit7) bullet.setBulletChar(com.valroro.text.MutableString.ofChar((char)props.leftMargins[0]));
        }
        // idx receives both objects before the local references are released, so each release
        // below only drops this method's hold.
        idx.putPair(param, style, item);
        style.release();
        item.release();
    }

    /**
     * Resolves bold for level column from four sources in order. First the run record's char
     * format. Then the master slide, whose overload also falls back through related types and
     * lower levels. Then the document style set. Last, false. At each source, the bold flag says
     * whether the value is present, and bit 0x1 of extras.bits holds it. result may be null to ask
     * only for presence, but this overload ends in a default and so always returns true.
     */
    public boolean resolveBold(int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.BoolHolder result) {
        boolean found = false;
        if(record != null && record.charFormat.flags.bold) {
            if(result != null) {
                result.setValue((record.charFormat.extras.bits & 0x1) != 0);
            }
            found = true;
        }
        if(!found) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                found = resolveBold(slide, column, record, type, result);
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                // A page that is not the body root (for example a notes page) takes the style
                // set's single masterLevel and ignores column. The body root indexes levels by
                // column, and only below levelCount.
                if(!isBodyRoot()) {
                    if(cache.styleSet.masterLevel != null && cache.styleSet.masterLevel.charFormat.flags.bold) {
                        if(result != null) {
                            result.setValue((cache.styleSet.masterLevel.charFormat.extras.bits & 0x1) != 0);
                        }
                        found = true;
                    }
                } else if(column < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(column);
                    if(def != null && def.charStyle.flags.bold) {
                        if(result != null) {
                            result.setValue((def.charStyle.extras.bits & 0x1) != 0);
                        }
                        found = true;
                    }
                }
                // This closing default makes every path of this overload end with found true.
                if(!found) {
                    if(result != null) {
                        result.setValue(false);
                    }
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Same source order as resolveBold, keyed on hasScheme. Every colour ref is resolved against
     * the one scheme fetched at the start through getFontStyle. The closing default is 255.
     */
    public boolean resolveColor(int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.ByteBuf result) {
        boolean found = false;
        // The scheme is fetched even when the run record alone decides the value, so getFontStyle
        // runs once on every call.
        ColorSchemeAtom scheme = getFontStyle();
        if(record != null && record.charFormat.flags.hasScheme) {
            if(result != null) {
                result.setValue(ShapeUtils3.resolveSchemeColor(record.charFormat.colorRef, scheme));
            }
            found = true;
        }
        if(!found) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                found = resolveColor(slide, column, record, type, result);
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                // Same page split as in resolveBold: masterLevel for pages other than the body
                // root, levels[column] for the body root.
                if(!isBodyRoot()) {
                    if(cache.styleSet.masterLevel != null && cache.styleSet.masterLevel.charFormat.flags.hasScheme) {
                        if(result != null) {
                            result.setValue(ShapeUtils3.resolveSchemeColor(cache.styleSet.masterLevel.charFormat.colorRef, scheme));
                        }
                        found = true;
                    }
                } else if(column < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(column);
                    if(def != null && def.charStyle.flags.hasScheme) {
                        if(result != null) {
                            result.setValue(ShapeUtils3.resolveSchemeColor(def.charStyle.colorRef, scheme));
                        }
                        found = true;
                    }
                }
                if(!found) {
                    if(result != null) {
                        result.setValue(255);
                    }
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Same source order as resolveBold, keyed on hasCharset. The value is the first fontIndex
     * entry, which applyRunProperties uses as the font size. Its last step is
     * ShapeUtils3.resolveFontSizeDefault, and that call's result is returned, so unlike the other
     * character resolvers this one can report false.
     */
    public boolean resolveFontSize(int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.ShortHolder result) {
        boolean found = false;
        if(record != null && record.charFormat.flags.hasCharset) {
            if(result != null) {
                result.setValue(record.charFormat.fontIndex[0]);
            }
            found = true;
        }
        if(!found) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                found = resolveFontSize(slide, column, record, type, result);
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.masterLevel != null && cache.styleSet.masterLevel.charFormat.flags.hasCharset) {
                        if(result != null) {
                            result.setValue(cache.styleSet.masterLevel.charFormat.fontIndex[0]);
                        }
                        found = true;
                    }
                } else if(column < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(column);
                    if(def != null && def.charStyle.flags.hasCharset) {
                        if(result != null) {
                            result.setValue(def.charStyle.fontIndex[0]);
                        }
                        found = true;
                    }
                }
                if(!found) {
                    found = ShapeUtils3.resolveFontSizeDefault(type, result);
                }
            }
        }
        return found;
    }

    /**
     * result is written without null checks here, so it must be non-null. The layout is fetched
     * first because ShapeUtils3.getTextForChar needs it to turn a fontSymbol index into a name.
     * The closing default wraps the literal name Calibri.
     */
    public boolean resolveFontName(int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.datetime.CellHolder result) {
        DocumentContainer cache = getLayoutElement();
        boolean found = false;
        if(record != null && record.charFormat.flags.hasFamily) {
            result.setText(ShapeUtils3.getTextForChar(cache, record.charFormat.fontSymbol[0]));
            found = true;
        }
        if(!found) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                found = resolveFontName(slide, column, record, type, result);
            }
            if(!found) {
                // The same page split as the other character resolvers; each hit turns its
                // fontSymbol[0] into text through the document layout.
                if(!isBodyRoot()) {
                    if(cache.styleSet.masterLevel != null && cache.styleSet.masterLevel.charFormat.flags.hasFamily) {
                        result.setText(ShapeUtils3.getTextForChar(cache, cache.styleSet.masterLevel.charFormat.fontSymbol[0]));
                        found = true;
                    }
                } else if(column < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(column);
                    if(def != null && def.charStyle.flags.hasFamily) {
                        result.setText(ShapeUtils3.getTextForChar(cache, def.charStyle.fontSymbol[0]));
                        found = true;
                    }
                }
                if(!found) {
                    result.setText(com.valroro.datetime.ArchiveCodec.wrapString("Calibri", false, com.valroro.datetime.Constants.TriState._invalid_bool));
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * The base class reads first. Only if it declines does the five-argument overload run with the
     * writer's options. That step casts context to SlideTextWriter, so any other context throws
     * ClassCastException there.
     */
    @Override
    public boolean readRecord(com.valroro.text.BaseValue type, byte[] data, com.valroro.text.ByteBuf result) {
        boolean ok = super.readRecord(type, data, result);
        if(!ok) ok = readRecord(type, data, result, ((SlideTextWriter)context).options);
        return ok;
    }

    /**
     * The fill booleans of the shape just made: with the use bit (20) set, fFilled (bit 4) turns its
     * fill on or off; without it the shape keeps its default fill.
     */
    public void setFlags(int flags) {
        // Stored whatever the shape. readRecord later checks the same two bits to skip fill
        // colours. For example, 0x100010 sets filled to true, 0x100000 sets it to false, and 0x10
        // alone leaves the shape's fill unchanged.
        fillFlags = flags;
        DiagramShape2 shape = getShape();
        if(shape != null && (flags & 0x100000) != 0) {
            shape.setFilled((flags & 0x10) != 0);
        }
    }

    /**
     * Reads one property of a shape's property table (a TextPropertyRecord: id in its header's
     * charValue, value in length, complex data at offset in data) onto the shape being read. The
     * table itself stays the shape's overlay, where the writer's properties are kept; read here is
     * what the model holds outside it: fill colour (385, only while the shape is filled), line
     * colour (448), line width (459, EMU), the line switch (511: fLine bit 3, use bit 19), the
     * adjust values (327 to 334 in 1/21600, as ShapeHandler.setRotation stores them) and the
     * WordArt text (192, UTF-16). Other properties, other records and a reader
     * without a shape are not read (false). options are the writer's slide options.
     */
    public boolean readRecord(com.valroro.text.BaseValue type, byte[] data, com.valroro.text.ByteBuf result, SlideOptions options) {
        DiagramShape2 shape = getShape();
        // A record of another kind, or a renderer with no current shape, yields false, so the
        // caller treats the record as unread.
        if(!(type instanceof TextPropertyRecord) || shape == null) return false;
        TextPropertyRecord prop = (TextPropertyRecord)type;
        // id is the property number. value is the record's length field: it serves as the plain
        // value for simple properties and as the byte count of complex data for property 192.
        int id = prop.header.charValue;
        int value = prop.length;
        if(id == 385 || id == 448) {
            // A fill colour for a shape that setFlags turned unfilled (use bit 0x100000 set,
            // fFilled 0x10 clear) is dropped, yet still reported as read.
            if(id == 385 && (fillFlags & 0x100000) != 0 && (fillFlags & 0x10) == 0) return true;
            PackedColor color = new PackedColor();
            // The colour is decoded from the record and resolved through applyColor against the
            // current scheme. Its holder is released before the resulting int is applied.
            color.loadFrom(prop);
            int rgba = applyColor(color);
            color.release();
            if(id == 385) shape.setSolidColor(rgba);
            else shape.setLineColor(rgba);
            return true;
        }
        if(id == 459) {
            // 12700 EMU make one point, so a value of 25400 gives a stroke width of 2.0.
            shape.setStrokeWidth(value / 12700.0);
            return true;
        }
        if(id == 511) {
            // fLine counts only when its use bit 0x80000 is set. For example, 0x80008 strokes,
            // 0x80000 unstrokes, and 0x8 alone changes nothing, though each case is reported as
            // read.
            if((value & 0x80000) != 0) shape.setStroked((value & 0x8) != 0);
            return true;
        }
        // For example, id 330 with value 10800 sets adjust index 4 to 0.5.
        if(id >= 327 && id <= 334) {
            // 327 is the first adjust value (index 0, which applyNumericStyle makes adj or adj1),
            // 328 to 334 are adj2 to adj8 (indexes 2 to 8), the inverse of the writer's mapping
            applyNumericStyle(shape, id == 327 ? 0 : id - 326, value / 21600.0);
            return true;
        }
        if(id == 192 && prop.header.flagTwo && prop.data != null) {
            // UTF-16LE up to the terminating zero
            StringBuilder text = new StringBuilder();
            // Each step reads two bytes, low byte first. The loop stops at a zero character, at
            // the byte count rounded down to whole pairs, or at the end of data, whichever comes
            // first. A value of 5, for instance, yields at most two characters.
            for(int i = 0; i + 1 < value && prop.offset + i + 1 < prop.data.length; i += 2) {
                char c = (char)((prop.data[prop.offset + i] & 0xff) | (prop.data[prop.offset + i + 1] & 0xff) << 8);
                if(c == 0) break;
                text.append(c);
            }
            // The decoded text goes through writeTextBlock as one paragraph, so any CR or LF in it
            // becomes a U+2028 separator. Both the string and the item are released afterwards.
            MarginItem item = shape.getMarginItem(true);
            com.valroro.text.MutableString str = new com.valroro.text.MutableString(text.toString());
            writeTextBlock(item, str);
            str.release();
            if(item != null) item.release();
            return true;
        }
        return false;
    }

    /**
     * Looks in the master's style for type at level column. When that level does not set bold,
     * CENTERBODY, HALFBODY and QUARTERBODY are retried as BODY, and CENTERTITLE as TITLE, at the
     * same level. Any other type moves to the next lower level, down to 0. The recursion therefore
     * ends, because BODY and TITLE only descend. For example, HALFBODY at level 2 tries HALFBODY
     * 2, then BODY 2, BODY 1 and BODY 0.
     */
    public boolean resolveBold(MasterSlideContainer slide, int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.BoolHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.charStyle.flags.bold) {
                if(result != null) {
                    result.setValue((def.charStyle.extras.bits & 0x1) != 0);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveBold(slide, column, record, PptConstants.TextType.Tx_TYPE_BODY, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveBold(slide, column, record, PptConstants.TextType.Tx_TYPE_TITLE, result);
            } else if(column > 0) {
                found = resolveBold(slide, column - 1, record, type, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent as the slide form of resolveBold, keyed on hasScheme.
     * The colour scheme is fetched only when a level matches.
     */
    public boolean resolveColor(MasterSlideContainer slide, int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.ByteBuf result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.charStyle.flags.hasScheme) {
                ColorSchemeAtom scheme = getFontStyle();
                if(result != null) {
                    result.setValue(ShapeUtils3.resolveSchemeColor(def.charStyle.colorRef, scheme));
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveColor(slide, column, record, PptConstants.TextType.Tx_TYPE_BODY, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveColor(slide, column, record, PptConstants.TextType.Tx_TYPE_TITLE, result);
            } else if(column > 0) {
                found = resolveColor(slide, column - 1, record, type, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent as the slide form of resolveBold, keyed on hasCharset,
     * reading fontIndex[0] as the size.
     */
    public boolean resolveFontSize(MasterSlideContainer slide, int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.ShortHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.charStyle.flags.hasCharset) {
                if(result != null) {
                    result.setValue(def.charStyle.fontIndex[0]);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveFontSize(slide, column, record, PptConstants.TextType.Tx_TYPE_BODY, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveFontSize(slide, column, record, PptConstants.TextType.Tx_TYPE_TITLE, result);
            } else if(column > 0) {
                found = resolveFontSize(slide, column - 1, record, type, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent as the slide form of resolveBold, keyed on hasFamily. As
     * in the record form, result must be non-null, and the name comes from the document layout
     * through getTextForChar.
     */
    public boolean resolveFontName(MasterSlideContainer slide, int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.datetime.CellHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.charStyle.flags.hasFamily) {
                result.setText(ShapeUtils3.getTextForChar(getLayoutElement(), def.charStyle.fontSymbol[0]));
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveFontName(slide, column, record, PptConstants.TextType.Tx_TYPE_BODY, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveFontName(slide, column, record, PptConstants.TextType.Tx_TYPE_TITLE, result);
            } else if(column > 0) {
                found = resolveFontName(slide, column - 1, record, type, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent, keyed on paragraph flag bit 11, with the alignment read
     * from tabStops[0]. Here param is the level: buildRunStyle passes 0, and the paragraph
     * resolver passes the paragraph's list level.
     */
    public boolean resolveAlignment(MasterSlideContainer slide, PptConstants.TextType type, int param, PptConstants.ParagraphAlignmentHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(param);
            if(def != null && def.paraStyle.flags.flagBit11) {
                if(result != null) {
                    result.setAlignment(def.paraStyle.tabStops[0]);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveAlignment(slide, PptConstants.TextType.Tx_TYPE_BODY, param, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveAlignment(slide, PptConstants.TextType.Tx_TYPE_TITLE, param, result);
            } else if(param > 0) {
                found = resolveAlignment(slide, type, param - 1, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent, keyed on paragraph flag bit 0, with the value taken
     * from indentInfo.useInheritedTextFormat.
     */
    public boolean resolveBullet(MasterSlideContainer slide, IndentedParagraphProperties para, PptConstants.TextType type, int column, com.valroro.text.BoolHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.paraStyle.flags.flagBit0) {
                if(result != null) {
                    result.setValue(def.paraStyle.indentInfo.useInheritedTextFormat);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveBullet(slide, para, PptConstants.TextType.Tx_TYPE_BODY, column, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveBullet(slide, para, PptConstants.TextType.Tx_TYPE_TITLE, column, result);
            } else if(column > 0) {
                found = resolveBullet(slide, para, type, column - 1, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent, keyed on paragraph flag bit 12, with the value taken
     * from firstLineIndent[0].
     */
    public boolean resolveIndent(MasterSlideContainer slide, IndentedParagraphProperties para, PptConstants.TextType type, int column, com.valroro.text.ShortHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.paraStyle.flags.flagBit12) {
                if(result != null) {
                    result.setValue(def.paraStyle.firstLineIndent[0]);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveIndent(slide, para, PptConstants.TextType.Tx_TYPE_BODY, column, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveIndent(slide, para, PptConstants.TextType.Tx_TYPE_TITLE, column, result);
            } else if(column > 0) {
                found = resolveIndent(slide, para, type, column - 1, result);
            }
        }
        return found;
    }

    /**
     * Properties the base class leaves unhandled are converted and added to the owner element. The
     * call reports handled whenever an owner exists, even if conversion gives null. The local
     * reference to the entry is released after add. A blip record converts to the picture it holds
     * (PropertyConverter), kept in the owner's list (Shape2.getProperties), which takes a reference.
     */
    @Override
    public boolean applyProperties(PropertyOwner owner, PropertyRecord record) {
        // The base class handles the property first; the owner element is used only for what it
        // declines.
        boolean handled = super.applyProperties(owner, record);
        if(!handled) {
            // The owner can come from an enclosing placeholder's renderer, so a property read here
            // may be appended to that outer owner's list.
            Shape2 element = getOwnerElement();
            if(element != null) {
                com.valroro.datetime.SheetObject entry = PropertyConverter.convert(record);
                com.valroro.datetime.ArchiveCodec.appendItem(element.getProperties(), entry, true);
                if(entry != null) {
                    entry.release();
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Paragraph resolvers differ from character ones in three ways. The master slide is consulted
     * only when hasRunInfo is true. The non-body-root case reads styleSet.defaultLevel, not
     * masterLevel. The body-root case indexes levels by para.bulletChar (the list level; depth is the
     * run's character offset), which is a char and so never
     * negative.
     */
    public boolean resolveBullet(IndentedParagraphProperties para, PptConstants.TextType type, com.valroro.text.BoolHolder result) {
        boolean found = false;
        // depth feeds the document fallback, while the slide path reads para.bulletChar directly;
        // the two hold the same value.
        char depth = para.bulletChar;
        // A value on the paragraph record wins outright. Master and document sources are searched
        // only when its bit 0 is clear.
        if(para.props.flags.flagBit0) {
            if(result != null) {
                result.setValue(para.props.indentInfo.useInheritedTextFormat);
            }
            found = true;
        } else {
            if(hasRunInfo()) {
                MasterSlideContainer slide = getSlideData();
                if(slide != null) {
                    found = resolveBullet(slide, para, type, para.bulletChar, result);
                }
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.defaultLevel != null && cache.styleSet.defaultLevel.props.flags.flagBit0) {
                        if(result != null) {
                            result.setValue(cache.styleSet.defaultLevel.props.indentInfo.useInheritedTextFormat);
                        }
                        found = true;
                    }
                } else if(depth < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(depth);
                    if(def != null && def.paraStyle.flags.flagBit0) {
                        if(result != null) {
                            result.setValue(def.paraStyle.indentInfo.useInheritedTextFormat);
                        }
                        found = true;
                    }
                }
                // The last default comes from ShapeUtils3.resolveBoldDefault for type, so this
                // overload always reports true.
                if(!found) {
                    if(result != null) {
                        result.setValue(ShapeUtils3.resolveBoldDefault(type));
                    }
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Same order as the paragraph form of resolveBullet, keyed on bit 12 and firstLineIndent[0].
     * The final step is ShapeUtils3.resolveIndentDefault, whose return value becomes found, so
     * this can report false.
     */
    public boolean resolveIndent(IndentedParagraphProperties para, PptConstants.TextType type, com.valroro.text.ShortHolder result) {
        char depth = para.bulletChar;
        boolean found;
        if(para.props.flags.flagBit12) {
            if(result != null) {
                result.setValue(para.props.firstLineIndent[0]);
            }
            found = true;
        } else {
            MasterSlideContainer slide;
            // The slide is looked up only after hasRunInfo passes, so a non-placeholder shape
            // never reaches the master here.
            if(hasRunInfo() && (slide = getSlideData()) != null) {
                found = resolveIndent(slide, para, type, para.bulletChar, result);
            } else {
                found = false;
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.defaultLevel != null && cache.styleSet.defaultLevel.props.flags.flagBit12) {
                        if(result != null) {
                            result.setValue(cache.styleSet.defaultLevel.props.firstLineIndent[0]);
                        }
                        found = true;
                    }
                } else if(depth < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(depth);
                    if(def != null && def.paraStyle.flags.flagBit12) {
                        if(result != null) {
                            result.setValue(def.paraStyle.firstLineIndent[0]);
                        }
                        found = true;
                    }
                }
                if(!found) {
                    found = ShapeUtils3.resolveIndentDefault(type, result);
                }
            }
        }
        return found;
    }

    /**
     * Unlike the other paragraph resolvers, found starts true and is lowered only where no source
     * matched. A record hit or document hit therefore returns true without assigning it. The key
     * is bit 11, the value is tabStops[0], and the final default is
     * ShapeUtils3.applyTextAlignment, the same default that buildRunStyle uses.
     */
    public boolean resolveParagraphAlignment(IndentedParagraphProperties para, PptConstants.TextType type, PptConstants.ParagraphAlignmentHolder result) {
        boolean found = true;
        char depth = para.bulletChar;
        if(para.props.flags.flagBit11) {
            if(result != null) {
                result.setAlignment(para.props.tabStops[0]);
            }
        } else {
            MasterSlideContainer slide;
            boolean fromSlide;
            if(hasRunInfo() && (slide = getSlideData()) != null) {
                fromSlide = resolveAlignment(slide, type, para.bulletChar, result);
            } else {
                fromSlide = false;
            }
            if(!fromSlide) {
                DocumentContainer cache = getLayoutElement();
                // In this branch fromSlide is always false, so each assignment of fromSlide to
                // found marks that the document had no value. For example, a notes page whose
                // defaultLevel lacks bit 11 ends with applyTextAlignment deciding.
                if(!isBodyRoot()) {
                    if(cache.styleSet.defaultLevel != null && cache.styleSet.defaultLevel.props.flags.flagBit11) {
                        if(result != null) {
                            result.setAlignment(cache.styleSet.defaultLevel.props.tabStops[0]);
                        }
                    } else {
                        found = fromSlide;
                    }
                } else if(depth < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(depth);
                    if(def != null && def.paraStyle.flags.flagBit11) {
                        if(result != null) {
                            result.setAlignment(def.paraStyle.tabStops[0]);
                        }
                    } else {
                        found = fromSlide;
                    }
                } else {
                    found = fromSlide;
                }
                if(!found) {
                    found = ShapeUtils3.applyTextAlignment(type, result);
                }
            } else {
                // Here the master supplied the alignment, so found becomes true.
                found = fromSlide;
            }
        }
        return found;
    }

    /**
     * Walks up the parent links from element until it finds one whose shapeData is a
     * MasterSlideContainer. It returns null when the chain ends first. element itself must be
     * non-null.
     */
    public MasterSlideContainer findMasterSlide(Shape2 element) {
        MasterSlideContainer slide = null;
        if(element.shapeData != null && element.shapeData instanceof MasterSlideContainer) {
            slide = (MasterSlideContainer)element.shapeData;
        } else if(element.parent != null) {
            slide = findMasterSlide(element.parent);
        }
        return slide;
    }

    /**
     * Same source order as resolveBold, keyed on the italic flag, with the value in bit 0x2 of
     * extras.bits; the default is false.
     */
    public boolean resolveItalic(int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.BoolHolder result) {
        boolean found = false;
        if(record != null && record.charFormat.flags.italic) {
            if(result != null) {
                result.setValue((record.charFormat.extras.bits & 0x2) != 0);
            }
            found = true;
        }
        if(!found) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                found = resolveItalic(slide, column, record, type, result);
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.masterLevel != null && cache.styleSet.masterLevel.charFormat.flags.italic) {
                        if(result != null) {
                            result.setValue((cache.styleSet.masterLevel.charFormat.extras.bits & 0x2) != 0);
                        }
                        found = true;
                    }
                } else if(column < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(column);
                    if(def != null && def.charStyle.flags.italic) {
                        if(result != null) {
                            result.setValue((def.charStyle.extras.bits & 0x2) != 0);
                        }
                        found = true;
                    }
                }
                if(!found) {
                    if(result != null) {
                        result.setValue(false);
                    }
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent as the slide form of resolveBold, keyed on the italic
     * flag and bit 0x2.
     */
    public boolean resolveItalic(MasterSlideContainer slide, int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.BoolHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.charStyle.flags.italic) {
                if(result != null) {
                    result.setValue((def.charStyle.extras.bits & 0x2) != 0);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveItalic(slide, column, record, PptConstants.TextType.Tx_TYPE_BODY, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveItalic(slide, column, record, PptConstants.TextType.Tx_TYPE_TITLE, result);
            } else if(column > 0) {
                found = resolveItalic(slide, column - 1, record, type, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent, keyed on paragraph flag bit 13, with the value taken
     * from lineSpacing[0].
     */
    public boolean resolveLineSpacing(MasterSlideContainer slide, IndentedParagraphProperties para, PptConstants.TextType type, int column, com.valroro.text.ShortHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.paraStyle.flags.flagBit13) {
                if(result != null) {
                    result.setValue(def.paraStyle.lineSpacing[0]);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveLineSpacing(slide, para, PptConstants.TextType.Tx_TYPE_BODY, column, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveLineSpacing(slide, para, PptConstants.TextType.Tx_TYPE_TITLE, column, result);
            } else if(column > 0) {
                found = resolveLineSpacing(slide, para, type, column - 1, result);
            }
        }
        return found;
    }

    /**
     * Same order as the paragraph form of resolveIndent, keyed on bit 13 and lineSpacing[0]. The
     * final step is ShapeUtils3.resolveLineSpacingDefault, whose result is returned.
     */
    public boolean resolveLineSpacing(IndentedParagraphProperties para, PptConstants.TextType type, com.valroro.text.ShortHolder result) {
        char depth = para.bulletChar;
        boolean found;
        if(para.props.flags.flagBit13) {
            if(result != null) {
                result.setValue(para.props.lineSpacing[0]);
            }
            found = true;
        } else {
            MasterSlideContainer slide;
            if(hasRunInfo() && (slide = getSlideData()) != null) {
                found = resolveLineSpacing(slide, para, type, para.bulletChar, result);
            } else {
                found = false;
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.defaultLevel != null && cache.styleSet.defaultLevel.props.flags.flagBit13) {
                        if(result != null) {
                            result.setValue(cache.styleSet.defaultLevel.props.lineSpacing[0]);
                        }
                        found = true;
                    }
                } else if(depth < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(depth);
                    if(def != null && def.paraStyle.flags.flagBit13) {
                        if(result != null) {
                            result.setValue(def.paraStyle.lineSpacing[0]);
                        }
                        found = true;
                    }
                }
                if(!found) {
                    found = ShapeUtils3.resolveLineSpacingDefault(type, result);
                }
            }
        }
        return found;
    }

    /**
     * Finds the colour scheme for a non-null element. A slide (shapeData) takes its
     * slideProgTagsRef and a notes page (textBox) takes its colorScheme. When the follow-master
     * bit is set and a parent exists, the parent's scheme is used instead. An element with neither
     * shapeData nor textBox yields null.
     */
    public ColorSchemeAtom resolveColorSource(Shape2 element) {
        ColorSchemeAtom source = null;
        // The slide's colour scheme atom, and its slide flags' follow-master-scheme bit (bit 1, read
        // as showMasterShapesFlag); a notes page has the same in its notes atom.
        if(element.shapeData != null) {
            source = element.shapeData.slideProgTagsRef;
            if(element.shapeData.atoms.header.showMasterShapesFlag && element.parent != null) {
                // A LayoutAwareRecord parent is used only when it has shapeData of its own.
                // Otherwise the search skips to that parent's parent. Any other kind of parent is
                // searched directly.
                source = element.parent instanceof LayoutAwareRecord ? element.parent.shapeData != null ? resolveColorSource(element.parent) : resolveColorSource(element.parent.parent) : resolveColorSource(element.parent);
            }
        } else if(element.textBox != null) {
            source = element.textBox.colorScheme;
            if(element.textBox.notesHeader.notes.showMasterShapesFlag && element.parent != null) {
                source = resolveColorSource(element.parent);
            }
        }
        return source;
    }

    /**
     * Same source order as resolveBold, keyed on the strikethrough flag, with the value in bit 0x4
     * of extras.bits; the default is false.
     */
    public boolean resolveUnderline(int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.BoolHolder result) {
        boolean found = false;
        if(record != null && record.charFormat.flags.strikethrough) {
            if(result != null) {
                result.setValue((record.charFormat.extras.bits & 0x4) != 0);
            }
            found = true;
        }
        if(!found) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                found = resolveUnderline(slide, column, record, type, result);
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.masterLevel != null && cache.styleSet.masterLevel.charFormat.flags.strikethrough) {
                        if(result != null) {
                            result.setValue((cache.styleSet.masterLevel.charFormat.extras.bits & 0x4) != 0);
                        }
                        found = true;
                    }
                } else if(column < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(column);
                    if(def != null && def.charStyle.flags.strikethrough) {
                        if(result != null) {
                            result.setValue((def.charStyle.extras.bits & 0x4) != 0);
                        }
                        found = true;
                    }
                }
                if(!found) {
                    if(result != null) {
                        result.setValue(false);
                    }
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent as the slide form of resolveBold, keyed on the
     * strikethrough flag and bit 0x4.
     */
    public boolean resolveUnderline(MasterSlideContainer slide, int column, StyledRunRecord record, PptConstants.TextType type, com.valroro.text.BoolHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.charStyle.flags.strikethrough) {
                if(result != null) {
                    result.setValue((def.charStyle.extras.bits & 0x4) != 0);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveUnderline(slide, column, record, PptConstants.TextType.Tx_TYPE_BODY, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveUnderline(slide, column, record, PptConstants.TextType.Tx_TYPE_TITLE, result);
            } else if(column > 0) {
                found = resolveUnderline(slide, column - 1, record, type, result);
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent, keyed on paragraph flag bit 14, with the value taken
     * from spaceAfter[0].
     */
    public boolean resolveSpaceAfter(MasterSlideContainer slide, IndentedParagraphProperties para, PptConstants.TextType type, int column, com.valroro.text.ShortHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.paraStyle.flags.flagBit14) {
                if(result != null) {
                    result.setValue(def.paraStyle.spaceAfter[0]);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveSpaceAfter(slide, para, PptConstants.TextType.Tx_TYPE_BODY, column, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveSpaceAfter(slide, para, PptConstants.TextType.Tx_TYPE_TITLE, column, result);
            } else if(column > 0) {
                found = resolveSpaceAfter(slide, para, type, column - 1, result);
            }
        }
        return found;
    }

    /**
     * Same order as the paragraph form of resolveIndent, keyed on bit 14 and spaceAfter[0]. The
     * final step is ShapeUtils3.resolveSpaceAfterDefault, whose result is returned.
     */
    public boolean resolveSpaceAfter(IndentedParagraphProperties para, PptConstants.TextType type, com.valroro.text.ShortHolder result) {
        char depth = para.bulletChar;
        boolean found;
        if(para.props.flags.flagBit14) {
            if(result != null) {
                result.setValue(para.props.spaceAfter[0]);
            }
            found = true;
        } else {
            MasterSlideContainer slide;
            if(hasRunInfo() && (slide = getSlideData()) != null) {
                found = resolveSpaceAfter(slide, para, type, para.bulletChar, result);
            } else {
                found = false;
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.defaultLevel != null && cache.styleSet.defaultLevel.props.flags.flagBit14) {
                        if(result != null) {
                            result.setValue(cache.styleSet.defaultLevel.props.spaceAfter[0]);
                        }
                        found = true;
                    }
                } else if(depth < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(depth);
                    if(def != null && def.paraStyle.flags.flagBit14) {
                        if(result != null) {
                            result.setValue(def.paraStyle.spaceAfter[0]);
                        }
                        found = true;
                    }
                }
                if(!found) {
                    found = ShapeUtils3.resolveSpaceAfterDefault(type, result);
                }
            }
        }
        return found;
    }

    /**
     * Same type mapping and level descent, keyed on paragraph flag bit 8, with the value taken
     * from bulletFont[0].
     */
    public boolean resolveBulletFont(MasterSlideContainer slide, IndentedParagraphProperties para, PptConstants.TextType type, int column, com.valroro.text.ShortHolder result) {
        boolean found = false;
        TextMasterStyleAtom style = slide.getStyle(type);
        if(style != null) {
            TextStyleLevel def = style.getLevel(column);
            if(def != null && def.paraStyle.flags.flagBit8) {
                if(result != null) {
                    result.setValue(def.paraStyle.bulletFont[0]);
                }
                found = true;
            }
        }
        if(!found) {
            if(type == PptConstants.TextType.Tx_TYPE_CENTERBODY || type == PptConstants.TextType.Tx_TYPE_HALFBODY || type == PptConstants.TextType.Tx_TYPE_QUARTERBODY) {
                found = resolveBulletFont(slide, para, PptConstants.TextType.Tx_TYPE_BODY, column, result);
            } else if(type == PptConstants.TextType.Tx_TYPE_CENTERTITLE) {
                found = resolveBulletFont(slide, para, PptConstants.TextType.Tx_TYPE_TITLE, column, result);
            } else if(column > 0) {
                found = resolveBulletFont(slide, para, type, column - 1, result);
            }
        }
        return found;
    }

    /**
     * Same order as the paragraph form of resolveIndent, keyed on bit 8 and bulletFont[0]. The
     * final step is ShapeUtils3.resolveBulletFontDefault, whose result is returned.
     */
    public boolean resolveBulletFont(IndentedParagraphProperties para, PptConstants.TextType type, com.valroro.text.ShortHolder result) {
        char depth = para.bulletChar;
        boolean found;
        if(para.props.flags.flagBit8) {
            if(result != null) {
                result.setValue(para.props.bulletFont[0]);
            }
            found = true;
        } else {
            MasterSlideContainer slide;
            if(hasRunInfo() && (slide = getSlideData()) != null) {
                found = resolveBulletFont(slide, para, type, para.bulletChar, result);
            } else {
                found = false;
            }
            if(!found) {
                DocumentContainer cache = getLayoutElement();
                if(!isBodyRoot()) {
                    if(cache.styleSet.defaultLevel != null && cache.styleSet.defaultLevel.props.flags.flagBit8) {
                        if(result != null) {
                            result.setValue(cache.styleSet.defaultLevel.props.bulletFont[0]);
                        }
                        found = true;
                    }
                } else if(depth < cache.styleSet.levels.levelCount) {
                    TextStyleLevel def = cache.styleSet.levels.getLevel(depth);
                    if(def != null && def.paraStyle.flags.flagBit8) {
                        if(result != null) {
                            result.setValue(def.paraStyle.bulletFont[0]);
                        }
                        found = true;
                    }
                }
                if(!found) {
                    found = ShapeUtils3.resolveBulletFontDefault(type, result);
                }
            }
        }
        return found;
    }

    /**
     * Without an owner of its own, this takes the one from the owner of the enclosing
     * PlaceholderNode2, recursively. parent must be a PlaceholderNode2 and its owner a
     * DocumentTextRenderer, or the casts throw ClassCastException.
     */
    public Shape2 getOwnerElement() {
        Shape2 element = ownerElement;
        // Each renderer in the chain answers with its own field when that field is set, so the
        // nearest owner that is set wins.
        if(element == null && this.parent != null) {
            PlaceholderNode2 group = (PlaceholderNode2)this.parent;
            if(group.owner != null) {
                element = ((DocumentTextRenderer)group.owner).getOwnerElement();
            }
        }
        return element;
    }

    /**
     * Hands out the next depth number. Nested renderers draw from the nearest renderer that has
     * document defaults of its own, so their numbers form one sequence.
     */
    public int nextDepth() {
        int depth = depthCounter++;
        // without a list context of its own, the counter of the owning renderer is used
        if(layoutCache == null && this.parent != null) {
            PlaceholderNode2 group = (PlaceholderNode2)this.parent;
            if(group.owner != null) {
                // The local increment is undone so that only the owner's counter moves. For
                // example, a child at 0 whose owner is at 3 returns 3, and the counters end at 0
                // and 4.
                depthCounter--;
                depth = ((DocumentTextRenderer)group.owner).nextDepth();
            }
        }
        return depth;
    }

    /**
     * The master slide of the owner element, whether the renderer's own owner or one inherited
     * from an enclosing renderer; null when there is no owner.
     */
    public MasterSlideContainer getSlideData() {
        Shape2 element = getOwnerElement();
        return element != null ? findMasterSlide(element) : null;
    }

    /**
     * Uses the nearest DocumentTextRenderer ancestor when no layout is set here, and else the
     * document defaults of the document the writer read (its ContextRecord's layout), which are
     * then kept here. Returns null when there is none.
     */
    public DocumentContainer getLayoutElement() {
        DocumentContainer cache = this.layoutCache;
        if(cache == null) {
            ShapeContainer node = this.parent;
            while(cache == null && node != null) {
                if(node instanceof DocumentTextRenderer) {
                    // the ancestor renderer already searched its own ancestors
                    cache = ((DocumentTextRenderer)node).getLayoutElement();
                    break;
                }
                node = node.parent;
            }
        }
        if(cache == null && context instanceof SlideTextWriter) {
            ContextRecord document = ((SlideTextWriter)context).findContextRecord();
            // Only this step caches. A layout found through an ancestor renderer stays in the
            // local variable, so the ancestors are asked again on every call until this branch
            // stores one.
            cache = layoutCache = document != null ? document.layout : null;
        }
        return cache;
    }

    /**
     * Re-resolved from the owner element on every call. applyColor, resolveColor and the slide
     * form of resolveColor all depend on it.
     */
    public ColorSchemeAtom getFontStyle() {
        return resolveColorSource(getOwnerElement());
    }

    /**
     * Returns false when there is no owner element. The body root is a slide page (ShapeGroup4:
     * the slides and the master readDocument loads), whose text takes the document's text master
     * style levels; a notes page takes its single default paragraph format.
     */
    public boolean isBodyRoot() {
        Shape2 element = getOwnerElement();
        return element != null ? element instanceof ShapeGroup4 : false;
    }

    /**
     * Releases the three references this renderer holds: the font cache (first passed to
     * ArchiveCodec.releaseState), the owner taken by setOwnerElement, and the text metrics. Each
     * field is nulled after release.
     */
    @Override
    public void dispose() {
        com.valroro.datetime.ArchiveCodec.releaseState(fontCache);
        if(fontCache != null) {
            fontCache.release();
            fontCache = null;
        }
        if(ownerElement != null) {
            ownerElement.release();
            ownerElement = null;
        }
        if(textMetrics != null) {
            textMetrics.release();
            textMetrics = null;
        }
    }

    /**
     * Run info exists only when the shape is a placeholder, whose text takes the master's styles.
     * The paragraph resolvers and buildListStyles consult the master slide only in that case.
     */
    public boolean hasRunInfo() {
        DiagramShape2 element = getShape();
        return element != null && placeholderOf(element) != null;
    }

    /**
     * The placeholder atom of a shape read from a binary slide: the one its client data
     * (ShapeOptions, kept as the shape's effectOptions) holds, or null for a shape that is no
     * placeholder.
     */
    public PlaceholderOption placeholderOf(DiagramShape2 shape) {
        return shape.effectOptions instanceof ShapeOptions ? ((ShapeOptions)shape.effectOptions).placeholderOption : null;
    }

    /**
     * Builds per-level list frames. They come from the master's BODY levels when the shape is a
     * placeholder whose master has at least one level. Otherwise they come from the document's
     * levels on a body-root page. On any other page, or when no source has levels, the result is
     * null.
     */
    public ListPairTable buildListStyles() {
        int x = 0;
        ListPairTable table = null;
        if(hasRunInfo()) {
            MasterSlideContainer slide = getSlideData();
            if(slide != null) {
                TextMasterStyleAtom style = slide.getStyle(PptConstants.TextType.Tx_TYPE_BODY);
                // Comparing levelCount with '\0' tests for at least one level; the loop then adds
                // one frame per level, keyed by its index.
                if(style != null && style.levelCount > '\0') {
                    table = new ListPairTable(true, false);
                    for(int level = 0; level < style.levelCount; level++) {
                        appendRunFrame(style.getLevel(level), table, level);
                    }
                }
            }
        }
        if(table == null) {
            DocumentContainer cache = getLayoutElement();
            if(!isBodyRoot()) {
                if(cache.styleSet.defaultLevel != null && cache.styleSet.defaultLevel.props.flags.flagBit11) {}
            } else if(cache.styleSet.levels.levelCount > '\0') {
                table = new ListPairTable(true, false);
                for(; x < cache.styleSet.levels.levelCount; x++) {
                    appendRunFrame(cache.styleSet.levels.getLevel(x), table, x);
                }
            }
        }
        return table;
    }
}
