/*
 * Converts drawing-shape settings between two enum vocabularies (arrows, dashes, caps, text
 * anchors), sizes, writes and reads length-prefixed strings in one-byte or two-byte character
 * form, and builds or edits drawing shape records. New shapes come from the create methods. Each
 * create method takes a fresh id from the IndexCounterNode, hangs a ShapeStyle under
 * node.fillStyle, and fills the shape's FlagPropertiesRecord and the run list of its EmptyRecord2.
 * The set methods then change single runs by property number through ensureClientAnchor and
 * addRun. The size methods are written to match the byte counts that their paired write methods
 * emit.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

/**
 * Holds only static helpers, so it keeps no state of its own; all state lives in the shape, node
 * and counter objects passed in.
 */
class ShapeUtils extends BaseValue {
    /**
     * Maps the arrow length to a fraction of 0.1, 0.2 or 0.3; every value other than short or
     * long, medium included, takes 0.2. arrowLengthFromValue maps these three values back to the
     * same enum.
     */
    public static double arrowLengthScale(ShapeTypes.ArrowLength length) {
        switch (length) {
            case msolineShortArrow: return 1.0 / 10;
            case msolineLongArrow: return 3.0 / 10;
            default: return 2.0 / 10;
        }
    }

    /**
     * Same scale as arrowLengthScale, for width: narrow gives 0.1, wide gives 0.3, and everything
     * else gives 0.2.
     */
    public static double arrowWidthScale(ShapeTypes.ArrowWidth width) {
        switch (width) {
            case msolineNarrowArrow: return 1.0 / 10;
            case msolineWideArrow: return 3.0 / 10;
            default: return 2.0 / 10;
        }
    }

    /**
     * Byte count of the characters alone: two per character in wide form, one otherwise. Wide form
     * is used when the caller forces it or the string holds a character that needs it, e.g. 5
     * plain characters give 5, or 10 when forced.
     */
    public static int utf16ByteLength(MutableString string, boolean flag) {
        boolean wide = flag || ArchiveCodec.hasWideChars(string);
        int chars = ArchiveCodec.lengthOf2(string);
        return chars * (wide ? 2 : 1);
    }

    /**
     * Writes each character low byte first, then high byte, from offset, and returns the index
     * just past the last byte written. The caller must size the array as 2 bytes per character
     * plus 2 when terminate is true. For example, "Shape 1" (7 characters) needs 16, which is the
     * textLength the create methods allocate.
     */
    public static int writeUtf16Bytes(MutableString string, byte[] bytes, int offset, boolean terminate) {
        int count = ArchiveCodec.lengthOf2(string);
        int index = 0;
        int cursor = offset;
        while (index < count) {
            char value = ArchiveCodec.charAt(string, index);
            bytes[cursor++] = (byte) (value & 255);
            bytes[cursor++] = (byte) ((value & 65280) >>> 8);
            index++;
        }
        if (terminate) {
            bytes[cursor++] = 0;
            bytes[cursor++] = 0;
        }
        return cursor;
    }

    /**
     * Size of what matchesOptional writes: one length byte, plus one option byte when flag is
     * true, plus the character bytes. For example, "abc" with flag true and no wide characters
     * gives 3 + 1 + 1 = 5.
     */
    public static int stringRecordSize(boolean flag, MutableString string, boolean forceWide) {
        int size = utf16ByteLength(string, forceWide);
        return flag ? size + 1 + 1 : size + 1;
    }

    /**
     * Writes the length as a single byte, so only its low 8 bits survive (300 is written as 44).
     * It then writes the characters with an option byte when flag is true, or as bare one-byte
     * characters otherwise. It returns false as soon as any write fails.
     */
    public static boolean matchesOptional(boolean flag, MutableString string, boolean forceWide, BiffWriter writer) {
        boolean written = ArchiveCodec.writeByte(writer, (byte)ArchiveCodec.lengthOf2(string));
        if (!written) return false;
        return flag ? matchesString(string, forceWide, writer) : matchesAllChars(string, writer);
    }

    /**
     * Writes an option byte (1 for two-byte characters, 0 for one-byte) and then the characters in
     * that form. The loop stops at the first failed write, and ok carries that failure out.
     */
    public static boolean matchesString(MutableString string, boolean forceWide, BiffWriter writer) {
        boolean write16;
        if (forceWide || ArchiveCodec.hasWideChars(string)) {
            write16 = true;
        } else {
            write16 = false;
        }

        // The option byte must come before the characters, because readStringWithFlags tests bit 1
        // of it to choose how many bytes to read per character.
        boolean written = ArchiveCodec.writeByte(writer, (byte)(write16 ? 1 : 0));
        if (!written) return false;
        if (!write16) {
            return matchesAllChars(string, writer);
        } else {
            int count = ArchiveCodec.lengthOf2(string);
            int index = 0;
            boolean ok = true;
            while (ok && index < count) {
                ok = ArchiveCodec.writeCharToStream(writer, ArchiveCodec.charAt2(string, index));
                index++;
            }
            return ok;
        }
    }

    /**
     * Keeps only the low byte of each character, so this form fits strings whose characters all
     * fit in 8 bits. It stops at the first failed write.
     */
    public static boolean matchesAllChars(MutableString string, BiffWriter writer) {
        boolean ok = true;
        int count = ArchiveCodec.lengthOf2(string);
        int index = 0;
        while (ok && index < count) {
            ok = ArchiveCodec.writeByte(writer, (byte)ArchiveCodec.charAt2(string, index));
            index++;
        }
        return ok;
    }

    /**
     * Writes a 16-bit length, then the characters as in matchesStringConditional. An empty string
     * is written with length 1 followed by one zero byte, so the record always carries at least
     * one character. With flag true, an empty string produces 2 + 1 + 1 = 4 bytes, which matches
     * stringRecordSizeTerminated.
     */
    public static boolean matchesStringOrEmpty(boolean flag, MutableString string, boolean forceWide, BiffWriter writer) {
        boolean ok;
        int length = ArchiveCodec.lengthOf2(string);
        if (ArchiveCodec.writeCharPair(writer, (char)(length == 0 ? 1 : length))) {
            ok = flag ? matchesString(string, forceWide, writer) : matchesAllChars(string, writer);
        } else {
            ok = false;
        }

        // The padding byte is added even after a failed write is known, but the short-circuit &&
        // skips writing it when ok is already false.
        if (length == 0) {
            ok = ok && ArchiveCodec.writeByte(writer, (byte) 0);
        }

        return ok;
    }

    /**
     * Writes the characters with no length prefix; stringRecordSizeNullable gives the matching
     * size.
     */
    public static boolean matchesStringConditional(boolean flag, MutableString string, boolean forceWide, BiffWriter writer) {
        return flag ? matchesString(string, forceWide, writer) : matchesAllChars(string, writer);
    }

    /**
     * Matches matchesStringOrEmpty. Character bytes are counted as at least 1 so that an empty
     * string covers its zero padding byte, then 2 are added for the 16-bit length and 1 for the
     * option byte when flag is true. For example, "ab" with flag false gives 2 + 2 = 4.
     */
    public static int stringRecordSizeTerminated(boolean flag, MutableString string, boolean forceWide) {
        int size = utf16ByteLength(string, forceWide);
        if (size == 0) size = 1;
        size += 2;
        return flag ? size + 1 : size;
    }

    /**
     * Matches matchesStringConditional: the character bytes plus the option byte when flag is
     * true, with no length prefix.
     */
    public static int stringRecordSizeNullable(boolean flag, MutableString string, boolean forceWide) {
        int size = utf16ByteLength(string, forceWide);
        return flag ? size + 1 : size;
    }

    /**
     * Reads the option byte that precedes the characters, then decodes as readStringWithFlags
     * does; length counts characters, not bytes.
     */
    public static MutableString readString(RecordReader reader, int length) {
        byte flags = ArchiveCodec.readByte(reader);
        return readStringWithFlags(reader, length, flags);
    }

    /**
     * Bit 1 of flags selects two-byte characters, bit 8 adds a run-count block of 4 bytes per run,
     * and bit 4 adds the byte count that getRowCount returns. Both counts are read from the stream
     * before the characters, in that order. The extra bytes they describe come after the
     * characters and are skipped with seek. For example, flags 9 with a run count of 3 reads 2 ×
     * length character bytes, then skips 12.
     */
    public static MutableString readStringWithFlags(RecordReader reader, int length, byte flags) {
        boolean wide = (flags & 1) != 0;
        boolean extra = (flags & 4) != 0;
        boolean extra2 = (flags & 8) != 0;
        int extraSize = 0;
        // The run count must be read before the getRowCount value, since both come from the same
        // stream position in turn.
        if (extra2) extraSize = ArchiveCodec.readRunCount(reader) * 2 * 2;
        if (extra) extraSize += ArchiveCodec.getRowCount(reader);

        MutableString value;
        // One-byte characters decode through the NSASCII encoding; two-byte characters take length
        // × 2 bytes and go through readUtf16Name.
        if (!wide) {
            byte[] bytes = new byte[length];
            ArchiveCodec.readBytesRange(reader, bytes, 0, length, true);
            value = ArchiveCodec.decodeBytes(bytes, 0, length, StringEncoding.NSASCIIStringEncoding);
        } else {
            byte[] bytes = new byte[length * 2];
            ArchiveCodec.readBytesRange(reader, bytes, 0, length * 2, true);
            value = CompoundDocumentCodec.readUtf16Name(bytes, 0, length * 2);
        }

        // Skipping moves the reader past the trailing block so that the next read starts at the
        // following field.
        if (extraSize > 0) {
            reader.seek(reader.position() + extraSize);
        }

        return value;
    }

    /**
     * The length is a single unsigned byte (the & 255 turns a read of -1 into 255). With flag
     * false there is no option byte, and the string is read as one-byte characters with no
     * trailing block.
     */
    public static MutableString readStringAuto(boolean flag, RecordReader reader) {
        int length = (ArchiveCodec.readByte(reader) & 255);
        return flag ? readString(reader, length) : readStringWithFlags(reader, length, (byte) 0);
    }

    /**
     * The caller supplies the length; the option byte is read only when flag is true, and
     * otherwise flags 0 means one-byte characters and no trailing data.
     */
    public static MutableString readStringOptional(boolean flag, int length, RecordReader reader) {
        byte flags = flag ? ArchiveCodec.readByte(reader) : 0;
        return readStringWithFlags(reader, length, flags);
    }

    /**
     * Like readStringAuto, but the length is a 16-bit value from charOf, so lengths up to 65535
     * fit.
     */
    public static MutableString readStringCompact(boolean flag, RecordReader reader) {
        char length = ArchiveCodec.charOf(reader);
        return flag ? readString(reader, length) : readStringWithFlags(reader, length, (byte) 0);
    }

    /**
     * Any arrow end without a case here, the no-end value included, maps to _as_none.
     * arrowEndFromType maps each listed type back to its end, so the round trips match.
     */
    public static Constants.ArrowType arrowEndType(ShapeTypes.ArrowEnd end) {
        switch (end) {
            case msolineArrowEnd: return Constants.ArrowType._as_triangle;
            case msolineArrowStealthEnd: return Constants.ArrowType._as_stealth;
            case msolineArrowDiamondEnd: return Constants.ArrowType._as_diamond;
            case msolineArrowOvalEnd: return Constants.ArrowType._as_oval;
            case msolineArrowOpenEnd: return Constants.ArrowType._as_arrow;
            default: return Constants.ArrowType._as_none;
        }
    }

    /**
     * Only the GEL dot style looks at the cap: round gives dotted_round, flat or square give plain
     * dotted, and any other cap falls back to solid. System and GEL dashes both give dashed, the
     * long GEL dashes give dashed_long, and every other dash is solid.
     */
    public static Constants.LineStyle dashStyleFromLine(ShapeTypes.LineDash dash, ShapeTypes.LineCap cap) {
        switch (dash) {
            case msolineDotSys: return Constants.LineStyle._ls_dotted;
            case msolineDotGEL: {
                switch (cap) {
                    case msolineEndCapRound: return Constants.LineStyle._ls_dotted_round;
                    case msolineEndCapFlat: return Constants.LineStyle._ls_dotted;
                    case msolineEndCapSquare: return Constants.LineStyle._ls_dotted;
                    default: break;
                }
                return Constants.LineStyle._ls_solid;
            }
            case msolineDashSys:
            case msolineDashDotSys:
            case msolineDashDotDotSys:
            case msolineDashGEL:
            case msolineDashDotGEL:
                return Constants.LineStyle._ls_dashed;
            case msolineLongDashGEL:
            case msolineLongDashDotGEL:
            case msolineLongDashDotDotGEL:
                return Constants.LineStyle._ls_dashed_long;
            default:
                return Constants.LineStyle._ls_solid;
        }
    }

    /**
     * Returns the dash and, through capRef, the cap that dashStyleFromLine needs to map back to
     * the same style. The cap is reset to flat first, so each style except dotted_round reports
     * flat. For example, _ls_dotted_round gives the GEL dot with a round cap, which maps back to
     * _ls_dotted_round. capRef may be null when only the dash is wanted.
     */
    public static ShapeTypes.LineDash lineDashFromStyle(Constants.LineStyle style, ShapeTypes.LineCapRef capRef) {
        if (capRef != null) {
            capRef.setCap(ShapeTypes.LineCap.msolineEndCapFlat);
        }

        switch (style) {
            case _ls_dotted: return ShapeTypes.LineDash.msolineDotSys;
            case _ls_dashed: return ShapeTypes.LineDash.msolineDashSys;
            case _ls_dotted_round: {
                if (capRef != null) {
                    capRef.setCap(ShapeTypes.LineCap.msolineEndCapRound);
                }
                return ShapeTypes.LineDash.msolineDotGEL;
            }
            case _ls_dashed_long: return ShapeTypes.LineDash.msolineLongDashGEL;
            case _ls_solid:
            default:
                return ShapeTypes.LineDash.msolineSolid;
        }
    }

    /**
     * _as_line and _as_arrow both give the open end, so _as_line comes back from arrowEndType as
     * _as_arrow; unlisted types give no end.
     */
    public static ShapeTypes.ArrowEnd arrowEndFromType(Constants.ArrowType type) {
        switch (type) {
            case _as_arrow: return ShapeTypes.ArrowEnd.msolineArrowOpenEnd;
            case _as_oval: return ShapeTypes.ArrowEnd.msolineArrowOvalEnd;
            case _as_diamond: return ShapeTypes.ArrowEnd.msolineArrowDiamondEnd;
            case _as_stealth: return ShapeTypes.ArrowEnd.msolineArrowStealthEnd;
            case _as_triangle: return ShapeTypes.ArrowEnd.msolineArrowEnd;
            case _as_line: return ShapeTypes.ArrowEnd.msolineArrowOpenEnd;
            default: return ShapeTypes.ArrowEnd.msolineNoEnd;
        }
    }

    /**
     * Splits at the midpoints between the scale values 0.1, 0.2 and 0.3: below 0.15 is narrow,
     * 0.25 or more is wide, and the rest is medium. For example, 0.2 gives medium and 0.25 gives
     * wide.
     */
    public static ShapeTypes.ArrowWidth arrowWidthFromValue(double value) {
        ShapeTypes.ArrowWidth width = ShapeTypes.ArrowWidth.msolineMediumWidthArrow;
        if (value < 1.5 / 10) width = ShapeTypes.ArrowWidth.msolineNarrowArrow;
        else if (value >= 2.5 / 10) width = ShapeTypes.ArrowWidth.msolineWideArrow;
        return width;
    }

    /**
     * Gets the shape's properties record, creating a rectangle-type one if it is absent. A new id
     * is drawn from the counter, and flags eleven and twelve are set, only when the record is
     * newly created, so repeat calls leave the id and the flags unchanged. out, when not null,
     * reports whether creation happened.
     */
    public static FlagPropertiesRecord createRectangleShape(EscherSpContainer target, IndexCounterNode counterNode, BoolHolder out) {
        BoolHolder created = new BoolHolder(false);
        FlagPropertiesRecord prop = target.ensureProperties(ShapeTypes.ShapeType.msosptRectangle, created);
        if (created.get()) {
            prop.value = counterNode.nextId();
            prop.flagEleven = true;
            prop.flagTwelve = true;
        }
        if (out != null) out.set(created.get());
        return prop;
    }

    /**
     * Builds a connector shape and registers it in the node's trailer container. The id is drawn
     * first so that the properties, the SixIntRecord and styleInfo all carry the same value. The
     * ShapeStyle is appended to node.fillStyle.children2 before the shape is created from it.
     */
    public static EscherSpContainer createConnectorShape(ContainerNode2 node, ShapeTypes.ShapeType shapeType, ShapeTypes.ConnectorKind connector, IndexCounterNode counterNode) {
        int id = counterNode.nextId();
        ShapeStyle style = counterNode.createNode();
        ArchiveCodec.appendItem(node.fillStyle.children2, style, false);

        EscherSpContainer shape = style.createShape();
        style.setChild(shape);

        shape.properties = new FlagPropertiesRecord(shapeType);
        shape.properties.value = id;
        shape.properties.flagNine = true;
        shape.properties.flagTen = true;
        shape.properties.flagTwelve = true;

        shape.clientAnchor = new EmptyRecord2();
        // The 20-byte text buffer holds "Connector": 9 characters × 2 bytes plus a 2-byte
        // terminator. The 896 run below repeats that 20.
        shape.clientAnchor.textLength = 20;
        shape.clientAnchor.text = new byte[shape.clientAnchor.textLength];
        writeUtf16Bytes(new MutableString("Connector"), shape.clientAnchor.text, 0, true);
        shape.clientAnchor.createRun((char)191, false, false, 0);
        shape.clientAnchor.createRun((char)464, false, false, ShapeTypes.ArrowEnd.msolineNoEnd.code());
        shape.clientAnchor.createRun((char)465, false, false, ShapeTypes.ArrowEnd.msolineNoEnd.code());
        shape.clientAnchor.createRun((char)383, false, false, 65536);
        shape.clientAnchor.createRun((char)447, false, false, 1048576);
        // setStrokeColor adds run 448. The color 255 sets only the low byte, which setColorFields
        // ignores, so red, green and blue are all 0.
        setStrokeColor(shape, 255);
        shape.clientAnchor.createRun((char)511, false, false, 1572888);
        shape.clientAnchor.createRun((char)771, false, false, connector.code());
        shape.clientAnchor.createRun((char)896, true, true, 20);
        shape.clientAnchor.createRun((char)959, false, false, 131072);

        counterNode.attach(shape);

        // The trailer container is created lazily on the first connector and reused after that;
        // its header instance is bumped once for each shape container appended, so it tracks how
        // many containers the trailer holds.
        if (node.trailer == null) {
            node.trailer = new EscherDgContainer();
            node.trailer.initHeader((byte)15, (char)0, (char)61445);
        }

        EscherShapeContainer container = new EscherShapeContainer();
        ArchiveCodec.appendItem(node.trailer.shapeContainers, container, false);
        node.trailer.header.instance++;

        // Only fourthValue is tied to the shape, through its id; the other five fields are fixed
        // for every connector.
        SixIntRecord shapeData = new SixIntRecord();
        container.setChild(shapeData);
        shapeData.firstValue = 1;
        shapeData.secondValue = 0;
        shapeData.thirdValue = 0;
        shapeData.fourthValue = id;
        shapeData.fifthValue = -1;
        shapeData.sixthValue = -1;

        // styleInfo counts shapes added to the node in shortValue and keeps the last id handed out
        // in intValue; every create method updates both.
        node.styleInfo.shortValue++;
        node.styleInfo.intValue = id;

        return shape;
    }

    /**
     * Builds a shape of the given type with a fixed name, middle text anchoring, and the same
     * closing runs as the other create methods. The 16-byte buffer fits "Shape 1" (7 × 2 + 2), and
     * the 896 run carries the same 16.
     */
    public static EscherSpContainer createShape(ContainerNode2 node, ShapeTypes.ShapeType shapeType, IndexCounterNode counterNode) {
        int id = counterNode.nextId();
        ShapeStyle style = counterNode.createNode();
        ArchiveCodec.appendItem(node.fillStyle.children2, style, false);

        EscherSpContainer shape = style.createShape();
        style.setChild(shape);

        shape.properties = new FlagPropertiesRecord(shapeType);
        shape.properties.value = id;
        shape.properties.flagTen = true;
        shape.properties.flagTwelve = true;

        shape.clientAnchor = new EmptyRecord2();
        shape.clientAnchor.textLength = 16;
        shape.clientAnchor.text = new byte[shape.clientAnchor.textLength];
        writeUtf16Bytes(new MutableString("Shape 1"), shape.clientAnchor.text, 0, true);
        shape.clientAnchor.createRun((char)127, false, false, 262144);
        shape.clientAnchor.createRun((char)135, false, false, ShapeTypes.TextVAnchor.msoanchorMiddle.code());
        shape.clientAnchor.createRun((char)191, false, false, 0);
        shape.clientAnchor.createRun((char)896, true, true, 16);
        shape.clientAnchor.createRun((char)959, false, false, 131072);

        counterNode.attach(shape);
        counterNode.detach(shape);
        node.styleInfo.shortValue++;
        node.styleInfo.intValue = id;

        return shape;
    }

    /**
     * Same steps as createShape for an ellipse, except that the EmptyRecord2 header is initialised
     * before the text is set. The 14-byte buffer fits "Oval 3" (6 × 2 + 2).
     */
    public static EscherSpContainer createOvalShape(ContainerNode2 node, IndexCounterNode counterNode) {
        int id = counterNode.nextId();
        ShapeStyle style = counterNode.createNode();
        ArchiveCodec.appendItem(node.fillStyle.children2, style, false);

        EscherSpContainer shape = style.createShape();
        style.setChild(shape);

        shape.properties = new FlagPropertiesRecord(ShapeTypes.ShapeType.msosptEllipse);
        shape.properties.value = id;
        shape.properties.flagTen = true;
        shape.properties.flagTwelve = true;

        shape.clientAnchor = new EmptyRecord2();
        shape.clientAnchor.initHeader((byte) 3, (char) 0, (char) 61451);
        shape.clientAnchor.textLength = 14;
        shape.clientAnchor.text = new byte[shape.clientAnchor.textLength];
        writeUtf16Bytes(new MutableString("Oval 3"), shape.clientAnchor.text, 0, true);
        shape.clientAnchor.createRun((char)127, false, false, 262144);
        shape.clientAnchor.createRun((char)135, false, false, ShapeTypes.TextVAnchor.msoanchorMiddle.code());
        shape.clientAnchor.createRun((char)191, false, false, 0);
        shape.clientAnchor.createRun((char)896, true, true, 14);
        shape.clientAnchor.createRun((char)959, false, false, 131072);

        counterNode.attach(shape);
        counterNode.detach(shape);
        node.styleInfo.shortValue++;
        node.styleInfo.intValue = id;

        return shape;
    }

    /**
     * rightAngled picks the right or isosceles triangle type; both get the same name text, whose
     * 42-byte buffer is 20 characters × 2 plus the terminator.
     */
    public static EscherSpContainer createTriangleShape(ContainerNode2 node, IndexCounterNode counterNode, boolean rightAngled) {
        int id = counterNode.nextId();
        ShapeStyle style = counterNode.createNode();
        ArchiveCodec.appendItem(node.fillStyle.children2, style, false);

        EscherSpContainer shape = style.createShape();
        style.setChild(shape);

        shape.properties = new FlagPropertiesRecord((rightAngled ? ShapeTypes.ShapeType.msosptRightTriangle : ShapeTypes.ShapeType.msosptIsocelesTriangle));
        shape.properties.value = id;
        shape.properties.flagTen = true;
        shape.properties.flagTwelve = true;

        shape.clientAnchor = new EmptyRecord2();
        shape.clientAnchor.textLength = 42;
        shape.clientAnchor.text = new byte[shape.clientAnchor.textLength];
        writeUtf16Bytes(new MutableString("Isosceles Triangle 4"), shape.clientAnchor.text, 0, true);
        shape.clientAnchor.createRun((char)127, false, false, 262144);
        shape.clientAnchor.createRun((char)135, false, false, ShapeTypes.TextVAnchor.msoanchorMiddle.code());
        shape.clientAnchor.createRun((char)191, false, false, 0);
        // Run 327 with 10800 is the value setAdjustmentValue writes for 0.5 (21600 × 0.5).
        shape.clientAnchor.createRun((char)327, false, false, 10800);
        shape.clientAnchor.createRun((char)831, false, false, 524288);
        shape.clientAnchor.createRun((char)896, true, true, 42);
        shape.clientAnchor.createRun((char)959, false, false, 131072);

        counterNode.attach(shape);
        counterNode.detach(shape);
        counterNode.remove(shape);
        node.styleInfo.shortValue++;
        node.styleInfo.intValue = id;

        return shape;
    }

    /**
     * Takes red, green and blue from bits 31 to 24, 23 to 16 and 15 to 8 of color, and the low
     * byte is ignored. For example, 0x11223300 gives 0x11, 0x22 and 0x33. Of the flags, only
     * outlined is set.
     */
    public static void setColorFields(PackedColor properties, int color) {
        properties.red = (byte) (char) (color >>> 24 & 255);
        properties.green = (byte) (char) (color >>> 16 & 255);
        properties.blue = (byte) (char) (color >>> 8 & 255);
        properties.tinted = false;
        properties.shaded = false;
        properties.outlined = true;
        properties.glow = false;
        properties.hasFlagBit28 = false;
    }

    /**
     * addRun returns the run for propId, and its length field is overwritten with value, so a
     * later call for the same id replaces the earlier one.
     */
    public static void setPropertyValue(EscherSpContainer shape, char propId, int value) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun(propId, 0);
        prop.length = value;
    }

    /**
     * Sets bits first and clears them second, so a bit in both masks ends up cleared; bits in
     * neither mask keep their old value.
     */
    public static void setPropertyFlags(EscherSpContainer shape, char propId, int setFlags, int clearFlags) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun(propId, 0);
        prop.length |= setFlags;
        prop.length &= ~clearFlags;
    }

    /**
     * Scales points by 12700 and rounds half away from zero, e.g. 0.75 gives 9525 and -0.5 gives
     * -6350.
     */
    public static void setLineWidthPoints(EscherSpContainer shape, double width) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)459, 0);
        double scaled = width * 12700.0;
        prop.length = (int)(scaled >= 0.0 ? scaled + 0.5 : (scaled - 0.5));
    }

    /**
     * The value -256 is taken to mean no fill: it sets the background fill type and removes color
     * run 385. Any other value sets a solid fill with the packed color.
     */
    public static void setFillColor(EscherSpContainer shape, int color) {
        boolean isNone = color == -256;
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord fillType = clientAnchor.addRun((char)384, 0);
        fillType.length = (isNone ? ShapeTypes.FillType.msofillBackground : ShapeTypes.FillType.msofillSolid).code();

        if (isNone) {
            clientAnchor.removeRun((char)385);
        } else {
            TextPropertyRecord fillColor = clientAnchor.addRun((char)385, 0);
            PackedColor properties = new PackedColor();
            setColorFields(properties, color);
            fillColor.length = properties.toInt();
            if (properties != null) properties.release();
        }

        // Run 447 is rewritten in full as 1048576, with 16 added when a fill is present; run 831
        // gets bit 65536 set and bit 1 cleared, and its other bits keep their value.
        TextPropertyRecord stroke = clientAnchor.addRun((char)447, 0);
        stroke.length = 1048576 | (isNone ? 0 : 16);
        TextPropertyRecord bwMode = clientAnchor.addRun((char)831, 0);
        bwMode.length |= 65536;
        bwMode.length &= ~1;
    }

    /**
     * Writes run 464 with the end that arrowEndFromType maps from type; setLineEndArrow does the
     * same for run 465.
     */
    public static void setLineStartArrow(EscherSpContainer shape, Constants.ArrowType type) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)464, 0);
        prop.length = arrowEndFromType(type).code();
    }

    /**
     * Writes dash run 462 and cap run 471 together, because lineDashFromStyle reports the cap
     * through the ref. Only _ls_dotted_round produces a round cap; every other style writes flat.
     */
    public static void setLineDashStyle(EscherSpContainer shape, Constants.LineStyle style) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord dash = clientAnchor.addRun((char)462, 0);
        ShapeTypes.LineCapRef cap = new ShapeTypes.LineCapRef(ShapeTypes.LineCap.msolineEndCapFlat);
        dash.length = lineDashFromStyle(style, cap).code();
        TextPropertyRecord capProp = clientAnchor.addRun((char)471, 0);
        capProp.length = cap.getCap().code();
    }

    /**
     * Any anchor with no case here falls back to top; the result goes into run 135, which the
     * create methods set to middle.
     */
    public static void setTextAnchor(EscherSpContainer shape, Constants.TextAnchor anchor) {
        ShapeTypes.TextVAnchor vAnchor;
        switch (anchor) {
            case _etat_top: vAnchor = ShapeTypes.TextVAnchor.msoanchorTop; break;
            case _etat_middle: vAnchor = ShapeTypes.TextVAnchor.msoanchorMiddle; break;
            case _etat_bottom: vAnchor = ShapeTypes.TextVAnchor.msoanchorBottom; break;
            case _etat_top_centered: vAnchor = ShapeTypes.TextVAnchor.msoanchorTopCentered; break;
            case _etat_middle_centered: vAnchor = ShapeTypes.TextVAnchor.msoanchorMiddleCentered; break;
            case _etat_bottom_centered: vAnchor = ShapeTypes.TextVAnchor.msoanchorBottomCentered; break;
            default: vAnchor = ShapeTypes.TextVAnchor.msoanchorTop; break;
        }

        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)135, 0);
        prop.length = vAnchor.code();
    }

    /**
     * Bit 524288 is always set; bit 8 is set or cleared by enabled, and all other bits keep their
     * value.
     */
    public static void setShapeFlag(EscherSpContainer shape, boolean enabled) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)511, 0);
        prop.length |= 524288;
        if (enabled) {
            prop.length |= 8;
        } else {
            prop.length &= ~8;
        }
    }

    /**
     * The binary drawing has no glow property; the glow switch is kept as the shadow switch of the
     * shadow boolean properties (575): bit 131072 (fUsefShadow) is always set, bit 2 (fShadow)
     * follows enabled, as setShapeFlag does for the line.
     */
    public static void setGlowFlag(EscherSpContainer shape, boolean enabled) {
        setPropertyFlags(shape, (char)575, enabled ? 131072 | 2 : 131072, enabled ? 0 : 2);
    }

    /**
     * createRectangleShape ensures the properties record exists, so this call may create a
     * rectangle record and draw a new id when the shape has none.
     */
    public static void setHiddenFlag(EscherSpContainer shape, boolean value, IndexCounterNode counterNode) {
        FlagPropertiesRecord prop = createRectangleShape(shape, counterNode, new BoolHolder(false));
        prop.flagSeven = value;
    }

    /**
     * Changes only the type in the properties header instance; it expects shape.properties to
     * exist already and touches no runs.
     */
    public static void setTextBoxType(EscherSpContainer shape, boolean textBox) {
        shape.properties.setInstance((char)(textBox ? ShapeTypes.ShapeType.msosptTextBox : ShapeTypes.ShapeType.msosptRectangle).code());
    }

    /**
     * As setHiddenFlag, but for flagEight.
     */
    public static void setLockedFlag(EscherSpContainer shape, boolean value, IndexCounterNode counterNode) {
        FlagPropertiesRecord prop = createRectangleShape(shape, counterNode, new BoolHolder(false));
        prop.flagEight = value;
    }

    /** The horizontal flip (fFlipH, the seventh shape flag), as setHiddenFlag sets it. */
    public static void setLockedFlagOff(EscherSpContainer shape, boolean flip, IndexCounterNode counterNode) {
        setHiddenFlag(shape, flip, counterNode);
    }

    /** The vertical flip (fFlipV, the eighth shape flag), as setLockedFlag sets it. */
    public static void setVerticalFlip(EscherSpContainer shape, boolean flip, IndexCounterNode counterNode) {
        setLockedFlag(shape, flip, counterNode);
    }

    /**
     * Same thresholds as arrowWidthFromValue: below 0.15 is short, 0.25 or more is long, and the
     * rest is medium. For example, 0.1 gives short, matching arrowLengthScale.
     */
    public static ShapeTypes.ArrowLength arrowLengthFromValue(double value) {
        ShapeTypes.ArrowLength length = ShapeTypes.ArrowLength.msolineMediumLenArrow;
        if (value < 1.5 / 10) length = ShapeTypes.ArrowLength.msolineShortArrow;
        else if (value >= 2.5 / 10) length = ShapeTypes.ArrowLength.msolineLongArrow;
        return length;
    }

    /**
     * Unlike the other create methods, this one updates styleInfo before building the shape, and
     * it sizes the name buffer from the id. For example, "Rectangle 12" has 12 characters, so (12
     * + 1) × 2 = 26 bytes, the same value given to the 896 run.
     */
    public static EscherSpContainer createFormattedRectangle(ContainerNode2 node, IndexCounterNode counterNode) {
        int id = counterNode.nextId();
        node.styleInfo.shortValue++;
        node.styleInfo.intValue = id;

        ShapeStyle style = counterNode.createNode();
        ArchiveCodec.appendItem(node.fillStyle.children2, style, false);

        EscherSpContainer shape = style.createShape();
        style.setChild(shape);

        shape.properties = new FlagPropertiesRecord(ShapeTypes.ShapeType.msosptRectangle);
        shape.properties.value = id;
        shape.properties.flagTen = true;
        shape.properties.flagTwelve = true;

        shape.clientAnchor = new EmptyRecord2();
        MutableString name = ArchiveCodec.formatString("Rectangle %d", id);
        int length = (ArchiveCodec.lengthOf2(name) + 1) * 2;
        shape.clientAnchor.textLength = length;
        shape.clientAnchor.text = new byte[shape.clientAnchor.textLength];
        writeUtf16Bytes(name, shape.clientAnchor.text, 0, true);
        shape.clientAnchor.createRun((char)127, false, false, 262144);
        shape.clientAnchor.createRun((char)135, false, false, ShapeTypes.TextVAnchor.msoanchorMiddle.code());
        shape.clientAnchor.createRun((char)191, false, false, 0);
        shape.clientAnchor.createRun((char)511, false, false, 524288);
        shape.clientAnchor.createRun((char)896, true, true, length);
        shape.clientAnchor.createRun((char)959, false, false, 131072);
        // The name is released only after the runs are built, since the length taken from it is
        // used up to the 896 run.
        if (name != null) name.release();

        counterNode.attach(shape);
        counterNode.remove(shape);
        counterNode.detach(shape);

        return shape;
    }

    /**
     * Converts scale through FixedPoint and stores its raw integer in run 386 via
     * setPropertyValue.
     */
    public static void setScaleFactor(EscherSpContainer shape, double scale) {
        FixedPoint point = new FixedPoint();
        point.setValue(scale);
        int raw = point.toInt();
        if (point != null) point.release();
        setPropertyValue(shape, (char)386, raw);
    }

    /**
     * Writes run 448 with the color packed by setColorFields, so only the top three bytes of color
     * matter.
     */
    public static void setStrokeColor(EscherSpContainer shape, int color) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)448, 0);
        PackedColor properties = new PackedColor();
        setColorFields(properties, color);
        prop.length = properties.toInt();
        if (properties != null) properties.release();
    }

    public static void setLineEndArrow(EscherSpContainer shape, Constants.ArrowType type) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)465, 0);
        prop.length = arrowEndFromType(type).code();
    }

    public static void setRoundedCornerType(EscherSpContainer shape, boolean rounded) {
        shape.properties.setInstance((char)(rounded ? ShapeTypes.ShapeType.msosptRoundRectangle : ShapeTypes.ShapeType.msosptRectangle).code());
    }

    /**
     * Multiplies by 65536 and truncates toward zero, e.g. 1.5 gives 98304 and 0.00001 gives 0.
     */
    public static void setFixedScale(EscherSpContainer shape, double value) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)449, 0);
        prop.length = (int)(value * 65536.0d);
    }

    /**
     * Both this method and setAdjustmentRatio write run 327, the later call winning. Truncation
     * drops fractions, e.g. 0.5 gives 10800 and 0.33333 gives 7199.
     */
    public static void setAdjustmentValue(EscherSpContainer shape, double value) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)327, 0);
        prop.length = (int)(21600.0 * value);
    }

    public static void setAdjustmentRatio(EscherSpContainer shape, double ratio) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)327, 0);
        prop.length = (int)(ratio * 21600.0);
    }

    /**
     * The four arrow-size setters store the enum from the length or width thresholds in runs 467
     * (start length), 466 (start width), 469 (end length) and 468 (end width).
     */
    public static void setLineStartLength(EscherSpContainer shape, double value) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)467, 0);
        prop.length = arrowLengthFromValue(value).code();
    }

    public static void setLineStartWidth(EscherSpContainer shape, double value) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)466, 0);
        prop.length = arrowWidthFromValue(value).code();
    }

    public static void setLineEndLength(EscherSpContainer shape, double value) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)469, 0);
        prop.length = arrowLengthFromValue(value).code();
    }

    public static void setLineEndWidth(EscherSpContainer shape, double value) {
        BoolHolder created = new BoolHolder(false);
        EmptyRecord2 clientAnchor = shape.ensureClientAnchor(created);
        TextPropertyRecord prop = clientAnchor.addRun((char)468, 0);
        prop.length = arrowWidthFromValue(value).code();
    }

    /**
     * Converts radians to degrees (π/2 gives 90) before FixedPoint packing, then stores the raw
     * integer in run 4.
     */
    public static void setRotation(EscherSpContainer shape, double radians) {
        FixedPoint point = new FixedPoint();
        double degrees = (1.0 * radians / (2.0 * 3.14159265358979d)) * 360.0d;
        point.setValue(degrees);
        int raw = point.toInt();
        if (point != null) point.release();
        setPropertyValue(shape, (char)4, raw);
    }
}
