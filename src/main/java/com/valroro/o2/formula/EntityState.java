/*
 * Builds property state from a list of coded TagValue messages, each of which sets scalar fields,
 * sheetProps, or one of several nested records picked by its typeHeader. applyTo records the
 * entry's kind, calls the applyCode hook, then applies the entry's runs through applyMessages.
 * Results depend on message order: a later message overwrites an earlier one, and mirrored only
 * redirects 0x840e/0x840f messages that follow it. Some nested records exclude one another, so
 * setting one disposes the other, and release disposes every nested record.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

/**
 * Property state built from a list of coded property messages.
 * Nested records created while applying messages are released in {@link #release()}.
 */
class EntityState extends BaseValue {

    // Kind character taken from the applied run entry
    public char kind = '\0';

    // ===== Property fields =====
    public boolean extraFlag = false;
    /**
     * Each ...Set flag records that its code appeared, so an explicit false can be told apart from
     * a field never given. The same holds for the other Set/value pairs below.
     */
    public boolean flag2405Set = false;
    public boolean flag2405 = false;
    public boolean flag2406Set = false;
    public boolean flag2406 = false;
    public boolean flag2407Set = false;
    public boolean flag2407 = false;
    public short reservedStart = 0;
    public short reservedEnd = 0;
    public short level260a = 0;
    public char index460b = '\0';
    public boolean flag240cSet = false;
    public boolean flag240c = false;
    public short reservedLevel = 0;
    /**
     * Disposed and rebuilt from the message's intValue each time 0x6412 is applied.
     */
    public PackedPosition position6412 = null;
    public boolean valueA413Set = false;
    /**
     * Holds the raw charValue from 0 to 65535. The offset fields, by contrast, go through a short
     * cast and can be negative.
     */
    public int valueA413 = 0;
    public boolean valueA414Set = false;
    public int valueA414 = 0;
    public boolean flag2416 = false;   // also sets level6649 to 1 unless it was set explicitly
    public boolean flag2417 = false;
    public boolean flag244c = false;
    public int spanStart = 0;
    public int spanEnd = 0;
    public int spanWidth = 0;
    public boolean spanFlag = false;
    public boolean spanLocked = false;
    public short horizontalOffset = 0;
    public short verticalOffset = 0;
    public byte offsetMode = 0;
    public boolean flag242aSet = false;
    public boolean flag242a = false;
    public char leadChar = '\0';
    public char trailChar = '\0';
    public boolean charsEnabled = false;
    public int extentWidth = 0;
    public int extentHeight = 0;
    public byte extentMode = 0;
    public boolean flag2431Set = false;
    /**
     * Defaults to true, so only flag2431Set tells an explicit true apart from a list with no
     * 0x2431 message.
     */
    public boolean flag2431 = true;
    public boolean autoWrap = false;
    public boolean autoBreak = false;
    public boolean autoSpacing = false;
    public boolean autoAlign = false;
    public boolean autoRotate = false;
    public boolean autoFit = false;
    public char fillChar = '\0';
    public short boxTop = 0;
    public short boxBottom = 0;
    public short boxLeft = 0;
    public short boxRight = 0;
    public byte styleCode = 9;
    public boolean mirrored = false;  // from 0x2441; swaps the targets of 0x840e/0x840f and modes 0 and 2
    public boolean topFlag = false;
    public boolean bottomFlag = false;
    public boolean leftFlag = false;
    public boolean rightFlag = false;
    /**
     * Order example: [0x2416] alone gives 1; [0x2416, 0x6649=5] and [0x6649=5, 0x2416] both give
     * 5, because 0x6649 sets level6649Set.
     */
    public int level6649 = 0;
    public boolean flag244b = false;
    public boolean cellFlag = false;
    public short columnStart = 0;
    public short columnEnd = 0;
    public short columnWidth = 0;
    public short columnGap = 0;
    public short columnCount = 0;
    public boolean flag245b = false;
    public boolean flag245c = false;
    public boolean offset845dSet = false;
    public int offset845d = 0;       // also from 0x840e/0x840f depending on mirrored
    public boolean offset845eSet = false;
    public boolean offset845eLegacy = false;  // set only through 0x840e/0x840f
    /**
     * Set by 0x845e, or by 0x840f (0x840e when mirrored). 0x845e leaves offset845eLegacy
     * unchanged, so it stays true if an earlier 0x840e/0x840f set it.
     */
    public int offset845e = 0;
    public boolean offset8460Set = false;
    public int offset8460 = 0;
    public boolean modeSet = false;
    public short mode = 0;
    public boolean modeMirrorable = false;  // true when the mode came from 0x2403
    public boolean altModeFlag = false;
    public char modeChar = '\0';
    public boolean modeOverride = false;
    public boolean modeInherited = false;
    public int extraWidth = 0;
    public int extraHeight = 0;
    public int extraDepth = 0;
    public short extraLevel = 0;
    /**
     * Created together with the state. Codes 0x3403, 0x560b/0x5664, 0x3615, 0x9602, 0xd608 and
     * 0x9407 write into it, and release disposes it and sets it to null.
     */
    public SheetPropertyRecord sheetProps = new SheetPropertyRecord();
    public int valueBase = 0;
    public int value6467 = 0;
    public char trailerChar = '\0';
    public boolean flag246d = false;
    public boolean trailerFlag = false;

    // ===== Nested records =====
    // Each packed record and its content counterpart replace one another.
    public CompositeRecordA compositeC615 = null;
    /**
     * compositeC615 and compositeC60d end up null when their message fails to parse, even if an
     * earlier message had filled them, because the old record is disposed before the read.
     */
    public CompositeRecordB compositeC60d = null;
    public PathData pathData = null;                 // from 0xc64d, replaces packedCellRef
    public PackedCellRef packedCellRef = null;       // from 0x442d, replaces pathData
    public IntCharPairList pairsD612 = null;         // from 0xd612/0xd670
    public IntCharPairList pairsD616 = null;         // from 0xd616/0xd671
    public IntCharPairList pairsD60c = null;         // from 0xd60c/0xd672
    public ByteTripleList triplesD609 = null;        // from 0xd609, replaces all three pair lists
    public PackedFlags2 packed6424 = null;
    public PackedFlags2 packed6426 = null;
    public PackedFlags2 packed6425 = null;
    public PackedFlags2 packed6427 = null;
    public ContentHolder2 contentC64e = null;        // counterpart of packed6424
    public ContentHolder2 contentC650 = null;        // counterpart of packed6426
    public ContentHolder2 contentC64f = null;        // counterpart of packed6425
    public ContentHolder2 contentC651 = null;        // counterpart of packed6427

    // Whether level6649 was set explicitly
    public boolean level6649Set = false;

    public EntityState() {
    }

    /** Mode with values 0 and 2 exchanged when mirrored and the mode came from 0x2403. */
    public short getMode() {
        // mirrored is read at call time, so 0x2441 may come before or after 0x2403. For example,
        // 0x2403 with byte 0 and mirrored true gives 2, while the same byte from 0x2461 gives 0.
        short rawMode = mode;
        if (!mirrored || !modeMirrorable) return rawMode;
        if (rawMode == 0) return 2;
        if (rawMode == 2) return 0;
        return rawMode;
    }

    // ===== Virtual methods =====

    public void applyCode(SheetDocument doc, char charCode) {
        // Default: no special handling for base state
    }

    /**
     * Messages are applied in list order, so a later message with the same code overwrites an
     * earlier one. Every item must be a TagValue, or the cast fails.
     */
    public void applyMessages(ArrayValue messages) {
        int count = ArchiveCodec.countItems(messages);
        for (int i = 0; i < count; i++) {
            TagValue msg = (TagValue) ArchiveCodec.itemAt2(messages, i);
            char code = msg.typeHeader;
            switch (code) {
            case (char)0x2405:
                flag2405Set = true;
                // Any nonzero byte counts as true here and for the other flag codes, except
                // 0x3615, which needs exactly 1.
                flag2405 = msg.byteValue != 0;
                break;
            case (char)0x2406:
                flag2406Set = true;
                flag2406 = msg.byteValue != 0;
                break;
            case (char)0x2407:
                flag2407Set = true;
                flag2407 = msg.byteValue != 0;
                break;
            case (char)0x240c:
                flag240cSet = true;
                flag240c = msg.byteValue != 0;
                break;
            case (char)0x2416:
                flag2416 = msg.byteValue != 0;
                // The default of 1 applies only when no 0x6649 came earlier; a later 0x6649
                // overwrites it anyway.
                if (!level6649Set) level6649 = 1;
                break;
            case (char)0x2417:
                flag2417 = msg.byteValue != 0;
                break;
            case (char)0x245b:
                flag245b = msg.byteValue != 0;
                break;
            case (char)0x245c:
                flag245c = msg.byteValue != 0;
                break;

            case (char)0x460b:
                index460b = msg.charValue;
                break;
            case (char)0xa413:
                valueA413Set = true;
                valueA413 = msg.charValue;
                break;
            case (char)0xa414:
                valueA414Set = true;
                valueA414 = msg.charValue;
                break;
            case (char)0x840f:
                // mirrored is taken as it stands when this message is reached, so only a 0x2441
                // earlier in the list swaps the target.
                if (!mirrored) {
                    offset845eSet = true;
                    offset845eLegacy = true;
                    // The short cast sign-extends before widening to int: charValue 0xFFFE stores
                    // -2.
                    offset845e = (short) msg.charValue;
                } else {
                    offset845dSet = true;
                    offset845d = (short) msg.charValue;
                }
                break;
            case (char)0x840e:
                if (!mirrored) {
                    offset845dSet = true;
                    offset845d = (short) msg.charValue;
                } else {
                    offset845eSet = true;
                    offset845eLegacy = true;
                    offset845e = (short) msg.charValue;
                }
                break;
            case (char)0x8411:
            // Both codes write the same field, so whichever comes last wins.
            case (char)0x8460:
                offset8460Set = true;
                offset8460 = (short) msg.charValue;
                break;
            case (char)0x845d:
                offset845dSet = true;
                offset845d = (short) msg.charValue;
                break;
            case (char)0x845e:
                offset845eSet = true;
                // Unlike 0x840e/0x840f, this code does not set offset845eLegacy.
                offset845e = (short) msg.charValue;
                break;
            case (char)0x2461:
                modeSet = true;
                mode = (short) msg.byteValue;
                // modeMirrorable follows whichever of 0x2461 and 0x2403 came last, and it decides
                // whether getMode swaps 0 and 2.
                modeMirrorable = false;
                break;
            case (char)0x2403:
                modeSet = true;
                mode = (short) msg.byteValue;
                modeMirrorable = true;
                break;
            case (char)0x260a:
                level260a = (short) msg.byteValue;
                break;
            case (char)0x6412:
                if (position6412 != null) { position6412.dispose(); position6412 = null; }
                position6412 = new PackedPosition();
                position6412.unpack(msg.intValue);
                break;
            case (char)0xc615: {
                byte[] bytes = msg.toBytes();
                char dataLen = msg.valueLength;
                if (compositeC615 != null) { compositeC615.dispose(); compositeC615 = null; }
                compositeC615 = new CompositeRecordA();
                // On a failed read the previous record has already been disposed, so the field is
                // left null rather than restored.
                if (!compositeC615.readFrom(bytes, dataLen)) {
                    if (compositeC615 != null) { compositeC615.dispose(); compositeC615 = null; }
                }
                break;
            }

            // Codes that are accepted without any effect
            case (char)0x2404:
            case (char)0x2408:
            case (char)0x2409:
            case (char)0x2423:
            case (char)0x2602:
            case (char)0x261b:
            case (char)0x4428:
            case (char)0x4455:
            case (char)0x4456:
            case (char)0x4457:
            case (char)0x4458:
            case (char)0x4459:
            case (char)0x4600:
            case (char)0x4610:
            case (char)0x461c:
            case (char)0x461d:
            case (char)0x461e:
            case (char)0x461f:
            case (char)0x4620:
            case (char)0x4621:
            case (char)0x4622:
            case (char)0x4629:
            case (char)0x465f:
            case (char)0x6428:
            case (char)0x6629:
            case (char)0x8418:
            case (char)0x8419:
            case (char)0x841a:
            case (char)0xc601:
            case (char)0xc652:
            case (char)0xc653:
                // These codes break before the default branch, so no toBytes conversion is made
                // for them.
                break;

            default: {
                // Every code not matched above, known or not, is converted to bytes and a length
                // before the inner switch picks it. Codes the inner switch does not know reach its
                // empty default.
                byte[] bytes = msg.toBytes();
                char dataLen = msg.valueLength;
                switch (code) {
                case (char)0xd660: {
                    // The payload is parsed into a temporary PathData and disposed at once, so no
                    // field of this state changes. 0x740a is handled the same way with RawBlock.
                    PathData tmp = new PathData();
                    tmp.readFrom(bytes);
                    if (tmp != null) tmp.dispose();
                    break;
                }
                case (char)0x242a: {
                    flag242aSet = true;
                    flag242a = (msg.byteValue != 0);
                    break;
                }
                case (char)0x246d: {
                    flag246d = (msg.byteValue != 0);
                    break;
                }
                case (char)0x6424: {
                    // Each packed record and its ContentHolder2 counterpart are cleared together.
                    // After a list holding both 0x6424 and 0xc64e, only the one that came last
                    // remains.
                    if (contentC64e != null) { contentC64e.dispose(); contentC64e = null; }
                    if (packed6424 != null) { packed6424.dispose(); packed6424 = null; }
                    packed6424 = new PackedFlags2();
                    packed6424.decode(bytes, 0);
                    break;
                }
                case (char)0x6426: {
                    if (contentC650 != null) { contentC650.dispose(); contentC650 = null; }
                    if (packed6426 != null) { packed6426.dispose(); packed6426 = null; }
                    packed6426 = new PackedFlags2();
                    packed6426.decode(bytes, 0);
                    break;
                }
                case (char)0x6425: {
                    if (contentC64f != null) { contentC64f.dispose(); contentC64f = null; }
                    if (packed6425 != null) { packed6425.dispose(); packed6425 = null; }
                    packed6425 = new PackedFlags2();
                    packed6425.decode(bytes, 0);
                    break;
                }
                case (char)0x6427: {
                    if (contentC651 != null) { contentC651.dispose(); contentC651 = null; }
                    if (packed6427 != null) { packed6427.dispose(); packed6427 = null; }
                    packed6427 = new PackedFlags2();
                    packed6427.decode(bytes, 0);
                    break;
                }
                case (char)0xc64e: {
                    if (contentC64e != null) { contentC64e.dispose(); contentC64e = null; }
                    if (packed6424 != null) { packed6424.dispose(); packed6424 = null; }
                    contentC64e = new ContentHolder2();
                    // The content form keeps the message bytes, where the packed form decodes them
                    // from offset 0.
                    contentC64e.writeBytes(bytes);
                    break;
                }
                case (char)0xc650: {
                    if (contentC650 != null) { contentC650.dispose(); contentC650 = null; }
                    if (packed6426 != null) { packed6426.dispose(); packed6426 = null; }
                    contentC650 = new ContentHolder2();
                    contentC650.writeBytes(bytes);
                    break;
                }
                case (char)0xc64f: {
                    if (contentC64f != null) { contentC64f.dispose(); contentC64f = null; }
                    if (packed6425 != null) { packed6425.dispose(); packed6425 = null; }
                    contentC64f = new ContentHolder2();
                    contentC64f.writeBytes(bytes);
                    break;
                }
                case (char)0xc651: {
                    if (contentC651 != null) { contentC651.dispose(); contentC651 = null; }
                    if (packed6427 != null) { packed6427.dispose(); packed6427 = null; }
                    contentC651 = new ContentHolder2();
                    contentC651.writeBytes(bytes);
                    break;
                }
                case (char)0xc60d: {
                    if (compositeC60d != null) { compositeC60d.dispose(); compositeC60d = null; }
                    compositeC60d = new CompositeRecordB();
                    if (!compositeC60d.readFrom(bytes, dataLen)) {
                        if (compositeC60d != null) { compositeC60d.dispose(); compositeC60d = null; }
                    }
                    break;
                }
                case (char)0xc64d: {
                    // pathData and packedCellRef exclude each other, so either code clears both
                    // before building its own.
                    if (packedCellRef != null) { packedCellRef.dispose(); packedCellRef = null; }
                    if (pathData != null) { pathData.dispose(); pathData = null; }
                    pathData = new PathData();
                    pathData.readFrom(bytes);
                    break;
                }

                case (char)0x442d: {
                    if (packedCellRef != null) { packedCellRef.dispose(); packedCellRef = null; }
                    if (pathData != null) { pathData.dispose(); pathData = null; }
                    packedCellRef = new PackedCellRef();
                    // Unlike 0xc64d, this record is unpacked from the message's charValue, not
                    // from its bytes.
                    packedCellRef.unpack(msg.charValue);
                    break;
                }
                case (char)0x2441: {
                    // Affects only 0x840e/0x840f messages after this one, while getMode reads it
                    // whenever it is called.
                    mirrored = (msg.byteValue != 0);
                    break;
                }
                case (char)0x2431: {
                    flag2431Set = true;
                    flag2431 = (msg.byteValue != 0);
                    break;
                }
                case (char)0x244c: {
                    flag244c = (msg.byteValue != 0);
                    break;
                }
                case (char)0x244b: {
                    flag244b = (msg.byteValue != 0);
                    break;
                }
                case (char)0x6649: {
                    level6649 = msg.intValue;
                    // Marking the level as explicit stops a later 0x2416 from resetting it to 1.
                    level6649Set = true;
                    break;
                }
                case (char)0x6467: {
                    value6467 = msg.intValue;
                    break;
                }
                case (char)0x740a: {
                    RawBlock tmp = new RawBlock();
                    tmp.readFrom(bytes);
                    if (tmp != null) tmp.dispose();
                    break;
                }
                case (char)0xd609: {
                    // The triple list replaces all three pair lists at once.
                    if (pairsD612 != null) { pairsD612.dispose(); pairsD612 = null; }
                    if (pairsD616 != null) { pairsD616.dispose(); pairsD616 = null; }
                    if (pairsD60c != null) { pairsD60c.dispose(); pairsD60c = null; }
                    if (triplesD609 != null) { triplesD609.dispose(); triplesD609 = null; }
                    triplesD609 = new ByteTripleList();
                    triplesD609.read(bytes, dataLen);
                    break;
                }
                case (char)0xd616:
                case (char)0xd671: {
                    if (pairsD616 != null) { pairsD616.dispose(); pairsD616 = null; }
                    // Pair codes clear only the triple list and their own list. For example,
                    // 0xd612 then 0xd616 keeps both pair lists, and a later 0xd609 discards both.
                    if (triplesD609 != null) { triplesD609.dispose(); triplesD609 = null; }
                    pairsD616 = new IntCharPairList();
                    pairsD616.read(bytes, dataLen);
                    break;
                }
                case (char)0xd60c:
                case (char)0xd672: {
                    if (pairsD60c != null) { pairsD60c.dispose(); pairsD60c = null; }
                    if (triplesD609 != null) { triplesD609.dispose(); triplesD609 = null; }
                    pairsD60c = new IntCharPairList();
                    pairsD60c.read(bytes, dataLen);
                    break;
                }
                case (char)0xd612:
                case (char)0xd670: {
                    if (pairsD612 != null) { pairsD612.dispose(); pairsD612 = null; }
                    if (triplesD609 != null) { triplesD609.dispose(); triplesD609 = null; }
                    pairsD612 = new IntCharPairList();
                    pairsD612.read(bytes, dataLen);
                    break;
                }
                case (char)0x3403: {
                    sheetProps.flag3403 = (msg.byteValue != 0);
                    break;
                }
                case (char)0x560b:
                case (char)0x5664: {
                    // Unlike the byte flags, this one tests the message's charValue.
                    sheetProps.flag560b = (msg.charValue != 0);
                    break;
                }
                case (char)0x3615: {
                    // Only a byte of exactly 1 counts as true here, so a byte of 2 gives false.
                    sheetProps.flag3615 = (msg.byteValue == 1);
                    break;
                }
                case (char)0x9602: {
                    sheetProps.value9602 = (short)(msg.charValue);
                    break;
                }
                case (char)0xd608: {
                    // A new SpanTableRecord is built each time and read from the bytes with
                    // dataLen.
                    sheetProps.formatEntry = new SpanTableRecord();
                    sheetProps.formatEntry.read(bytes, dataLen);
                    break;
                }
                case (char)0x9407: {
                    sheetProps.value9407 = (short)(msg.charValue);
                    break;
                }
                default:
                    break;
                }  // end inner switch

            }
            }  // end outer switch
        }  // end for loop
    }

    public void applyTo(SheetDocument doc, CharRunEntry de) {
        // kind is set first so applyCode sees the new value. Fields are not reset, so applying a
        // second entry adds to the state, with its messages overriding the first entry's.
        kind = de.kind;
        // A hook a subclass may override, called before the messages are applied; the base version
        // does nothing.
        applyCode(doc, kind);
        applyMessages(de.runs);
    }

    @Override
    public void release() {
        // Release nested object references
        if (position6412 != null) { position6412.dispose(); position6412 = null; }
        // Only nested objects are released; the scalar fields keep their values.
        if (sheetProps != null) { sheetProps.dispose(); sheetProps = null; }
        if (pairsD612 != null) { pairsD612.dispose(); pairsD612 = null; }
        if (pairsD616 != null) { pairsD616.dispose(); pairsD616 = null; }
        if (pairsD60c != null) { pairsD60c.dispose(); pairsD60c = null; }
        if (triplesD609 != null) { triplesD609.dispose(); triplesD609 = null; }
        if (compositeC615 != null) { compositeC615.dispose(); compositeC615 = null; }
        if (compositeC60d != null) { compositeC60d.dispose(); compositeC60d = null; }
        if (pathData != null) { pathData.dispose(); pathData = null; }
        if (packedCellRef != null) { packedCellRef.dispose(); packedCellRef = null; }
        if (packed6424 != null) { packed6424.dispose(); packed6424 = null; }
        if (packed6426 != null) { packed6426.dispose(); packed6426 = null; }
        if (packed6425 != null) { packed6425.dispose(); packed6425 = null; }
        if (packed6427 != null) { packed6427.dispose(); packed6427 = null; }
        if (contentC64e != null) { contentC64e.dispose(); contentC64e = null; }
        if (contentC650 != null) { contentC650.dispose(); contentC650 = null; }
        if (contentC64f != null) { contentC64f.dispose(); contentC64f = null; }
        if (contentC651 != null) { contentC651.dispose(); contentC651 = null; }
    }
}
