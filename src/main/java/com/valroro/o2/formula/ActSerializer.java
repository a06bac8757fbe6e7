package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.IntHolder;
import com.valroro.text.KeyHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.CHPBinTable;
import org.apache.poi.hwpf.model.ComplexFileTable;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.PAPBinTable;
import org.apache.poi.hwpf.model.PAPX;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.SectionDescriptor;
import org.apache.poi.hwpf.model.SectionTable;
import org.apache.poi.hwpf.model.SinglentonTextPiece;
import org.apache.poi.hwpf.sprm.SprmBuffer;
import org.apache.poi.poifs.crypt.ChunkedCipherOutputStream;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.crypt.standard.EncryptionRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndianByteArrayOutputStream;

/**
 * Helpers for the binary word-processing records.
 */
class ActSerializer {

    /**
     * The sixteen colours a colour index (ico) names, as 0xRRGGBBAA, for indexes 1 to 16.
     */
    private static final int[] ICO_COLORS = {
        0x000000FF, // black
        0x0000FFFF, // blue
        0x00FFFFFF, // cyan
        0x00FF00FF, // green
        0xFF00FFFF, // magenta
        0xFF0000FF, // red
        0xFFFF00FF, // yellow
        0xFFFFFFFF, // white
        0x000080FF, // dark blue
        0x008080FF, // dark cyan
        0x008000FF, // dark green
        0x800080FF, // dark magenta
        0x800000FF, // dark red
        0x808000FF, // dark yellow
        0x808080FF, // dark gray
        0xC4C4C4FF, // light gray
    };

    /**
     * Index 0 (auto) and indexes outside 1 to 16 give defaultColor.
     */
    public static int decodeIcoColor(byte ico, int defaultColor) {
        if (ico >= 1 && ico <= ICO_COLORS.length) {
            return ICO_COLORS[ico - 1];
        }
        return defaultColor;
    }

    /**
     * The colour index (ico) of color (0xRRGGBBAA), the inverse of decodeIcoColor: 0 (automatic)
     * for defaultColor and for a colour that none of the sixteen indexes names exactly.
     */
    public static byte encodeIcoColor(int color, int defaultColor) {
        if (color == defaultColor) {
            return 0;
        }
        for (int i = 0; i < ICO_COLORS.length; i++) {
            if (ICO_COLORS[i] == color) {
                return (byte) (i + 1);
            }
        }
        return 0;
    }

    /**
     * Returns the entry of cells whose span [startOffset, endOffset) holds pos, or null when none
     * does. With split set and pos past the entry's start, the entry is cut at pos: it now ends at
     * pos, and a copy from cloneRuns spanning [pos, old end) goes in right after it and is
     * returned. The row data then gets a copy of the cut entry's stride bytes after them; the new
     * array and its length go back through rowData and rowDataLength.
     */
    public static CharRunList insertSplitEntry(NodeList cells, KeyHolder rowData, ByteBuf rowDataLength, int stride,
            int pos, boolean split) {
        int count = ArchiveCodec.countItems((ArrayValue) cells);
        for (int i = 0; i < count; ++i) {
            CharRunList cell = (CharRunList) ArchiveCodec.itemAt2(cells, i);
            if (pos < cell.startOffset || pos >= cell.endOffset) {
                continue;
            }
            if (!split || pos == cell.startOffset) {
                return cell;
            }
            CharRunList tail = cell.cloneRuns();
            if (tail == null) {
                return cell;
            }
            tail.startOffset = pos;
            cell.endOffset = pos;
            ArchiveCodec.insertAt(cells, tail, i + 1);

            byte[] data = rowData.getBytes();
            if (stride > 0 && data != null) {
                int length = rowDataLength.getValue();
                byte[] grown = new byte[length + stride];
                int cut = (i + 1) * stride;
                ByteArrays.copy(grown, data, cut);
                ByteArrays.copy(grown, cut, data, i * stride, stride);
                ByteArrays.copy(grown, cut + stride, data, cut, length - cut);
                rowData.setBytes(grown);
                rowDataLength.setValue(length + stride);
            }
            return tail;
        }
        return null;
    }

    /**
     * Reads a Word 97-2003 document from the bytes of its compound file through HWPF (see
     * DocumentContent.read). The content keeps its own reference to cellFormats. Returns null when
     * HWPF can't read the document (one that is not a compound file or a Word 97-2003 document, among
     * them). An encrypted document is read with the password of options; without one errors gets
     * 32768 (password needed), with a wrong one 32770.
     */
    public static DocumentContent readDocument(BytesValue bytes, CellValue errors, CellFormatVisitor cellFormats,
            ExportOptions options) {
        DocumentContent content = new DocumentContent();
        content.layout = (CellFormatVisitor) (cellFormats == null ? null : cellFormats.retain());
        boolean password = options != null && !ArchiveCodec.isEmptyString(options.getPassword());
        try {
            Biff8EncryptionKey.setCurrentUserPassword(password ? options.getPassword().toString() : null);
            content.read(new HWPFDocument(new java.io.ByteArrayInputStream(bytes.getData(), 0, bytes.size())));
        } catch (java.io.IOException | RuntimeException ex) {
            if (ex instanceof EncryptedDocumentException && errors != null) errors.setErrorCode(password ? 32770 : 32768);
            content.dispose();
            content = null;
        } finally {
            Biff8EncryptionKey.setCurrentUserPassword(null);
        }
        return content;
    }

    /**
     * The properties at the start of the mapper's range: the paragraph properties of the paragraph
     * that holds it (its PAPX applied to a new EntityState) go into paragraphState, and the
     * character properties of the run that holds it (its CHPX applied to a new RunStyleRecord) are
     * returned. A position without properties gives empty states; the caller releases both.
     */
    public static RunStyleRecord readFormattedRecord(DocumentContent content, CellHolder paragraphState,
            CharRunMapper mapper) {
        int position = mapper.rangeStart;
        EntityState paragraph = new EntityState();
        PackedValue paragraphRun = content.findShapeAt(position, new ByteBuf(0), new ByteBuf(0));
        if (paragraphRun != null) {
            paragraph.applyTo(null, paragraphRun);
        }
        paragraphState.setCell(paragraph);
        RunStyleRecord run = new RunStyleRecord();
        if (position < content.text.length) {
            int streamOffset = content.getCharWidth(position);
            ArrayValue runs = mapper.getStyleRuns(content);
            int index = mapper.findRunIndex(streamOffset, runs);
            if (index < ArchiveCodec.countItems(runs)) {
                CharRunList charRun = (CharRunList) ArchiveCodec.itemAt2(runs, index);
                if (charRun.startOffset <= streamOffset && streamOffset < charRun.endOffset) {
                    run.applyMessages(charRun.runs);
                }
            }
        }
        return run;
    }

    /**
     * Writes content as a Word 97-2003 document: a compound file (POIFS) with the WordDocument
     * stream (the FIB, then what HWPF's model writes from the content: the main story's text in one
     * piece, the FKP pages of the character and paragraph runs and the sections' SEPX), the table
     * stream (1Table or 0Table as content.useTable1 says: the style sheet and the bookmark tables
     * of runTable, or a style sheet of lineList for content that was read, then HWPF's piece table,
     * bin tables and sections, the DOP, the font table, the list templates and overrides and the
     * field table) and the Data stream when HWPF puts a paragraph's properties there, in the form
     * readDocument reads. Runs are moved to the new text through their character positions. With a
     * password in options the document is encrypted as HWPF encrypts one (RC4 CryptoAPI): the
     * encryption header at the table stream's start (the FIB's lKey its length, the FIB's offsets
     * past it), each stream encrypted in 512-byte blocks but for the FIB's first 68 bytes and that
     * header. Returns null when the streams can't be written.
     */
    public static BytesValue writeDocument(DocumentContent content, CellValue errors, ExportOptions options) {
        int ccp = Math.min(content.sheetState.rowCount, content.text.length);
        java.io.ByteArrayOutputStream doc = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream clx = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream chpx = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream papx = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream sed = new java.io.ByteArrayOutputStream();
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        int sectionCount = ArchiveCodec.countItems((ArrayValue) content.sections);
        try {
            // room for the FIB, written last
            doc.write(new byte[DocumentConverter.TEXT_OFFSET]);
            ComplexFileTable pieces = new ComplexFileTable();
            pieces.getTextPieceTable().add(new SinglentonTextPiece(new StringBuilder().append(content.text, 0, ccp)));
            pieces.writeTo(doc, clx);
            CHPBinTable characters = new CHPBinTable();
            for (GenericPropertyNode run : collectRuns(content, content.charRuns, false, ccp)) {
                // insert adds a run that starts (and ends) at the position; it ends where the span does
                characters.insert(characters.getTextRuns().size(), run.getStart(), new SprmBuffer(run.getBytes(), 0));
                characters.getTextRuns().get(characters.getTextRuns().size() - 1).setEnd(run.getEnd());
            }
            characters.writeTo(doc, chpx, DocumentConverter.TEXT_OFFSET, pieces.getTextPieceTable());
            PAPBinTable paragraphs = new PAPBinTable();
            for (GenericPropertyNode run : collectRuns(content, content.paraRuns, true, ccp)) {
                paragraphs.getParagraphs().add(new PAPX(run.getStart(), run.getEnd(), new SprmBuffer(run.getBytes(), 2)));
            }
            paragraphs.writeTo(doc, papx, data, pieces.getTextPieceTable());
            SectionTable sections = new SectionTable();
            for (int i = 0; i < sectionCount; i++) {
                CharRunList section = (CharRunList) ArchiveCodec.itemAt2(content.sections, i);
                int end = i + 1 < sectionCount ? ((CharRunList) ArchiveCodec.itemAt2(content.sections, i + 1)).startOffset : ccp;
                BufferWriter records = new BufferWriter(64);
                DocumentConverter.writeRecords(records, section.runs);
                byte[] grpprl = records.toBytes(null);
                sections.getSections().add(new SEPX(new SectionDescriptor(), Math.min(section.startOffset, ccp),
                        Math.min(end, ccp), grpprl != null ? grpprl : new byte[0]));
                records.release();
            }
            sections.writeTo(doc, sed);
        } catch (java.io.IOException ex) {
            return null;
        }
        int docLength = doc.size();

        BufferWriter table = new BufferWriter(4096);
        int[][] pairs = new int[93][];
        if (content.runTable != null) {
            byte[] head = content.runTable.getData2();
            table.writeBytes(head, 0, ArchiveCodec.countBytes(content.runTable));
            pairs[1] = new int[] { 0, content.styleSheetLength };
            for (int i = 0; i < 3; i++) {
                if (content.bookmarkTables[2 * i + 1] > 0) {
                    pairs[21 + i] = new int[] { content.bookmarkTables[2 * i], content.bookmarkTables[2 * i + 1] };
                }
            }
        } else {
            DocumentConverter.writeStyleSheet(table, content.lineList);
            pairs[1] = new int[] { 0, table.position() };
        }
        pairs[33] = appendPart(table, clx);
        pairs[12] = appendPart(table, chpx);
        pairs[13] = appendPart(table, papx);
        if (sectionCount > 0) {
            pairs[6] = appendPart(table, sed);
        }
        int start;
        if (content.cursorSet != null) {
            start = table.position();
            if (content.cursorSet.write(table)) {
                pairs[31] = new int[] { start, table.position() - start };
            } else {
                table.seek(start);
            }
        }
        int fonts = ArchiveCodec.countItems((ArrayValue) content.fontNames);
        if (fonts > 0) {
            start = table.position();
            ArchiveCodec.writeChar(table, (char) fonts);
            ArchiveCodec.writeChar(table, (char) 0);
            for (int i = 0; i < fonts; i++) {
                MutableString name = (MutableString) ArchiveCodec.itemAt2(content.fontNames, i);
                int length = ArchiveCodec.lengthOf2(name);
                // FFN: TrueType, variable pitch; weight 400; ANSI; no panose or signature
                ArchiveCodec.writeByte(table, (byte) (39 + 2 * (length + 1)));
                ArchiveCodec.writeByte(table, (byte) 0x06);
                ArchiveCodec.writeChar(table, (char) 400);
                ArchiveCodec.writeByte(table, (byte) 0);
                ArchiveCodec.writeByte(table, (byte) 0);
                table.writePadding(34);
                for (int k = 0; k < length; k++) {
                    ArchiveCodec.writeChar(table, ArchiveCodec.charAt(name, k));
                }
                ArchiveCodec.writeChar(table, (char) 0);
            }
            pairs[15] = new int[] { start, table.position() - start };
        }
        int templates = ArchiveCodec.countItems((ArrayValue) content.characterRuns.records);
        if (templates > 0) {
            start = table.position();
            ArchiveCodec.writeChar(table, (char) templates);
            for (int i = 0; i < templates; i++) {
                ((ValueSetRecord) ArchiveCodec.itemAt2(content.characterRuns.records, i)).write(table);
            }
            pairs[73] = new int[] { start, table.position() - start };
            for (int i = 0; i < templates; i++) {
                ValueSetRecord template = (ValueSetRecord) ArchiveCodec.itemAt2(content.characterRuns.records, i);
                int levels = ArchiveCodec.countItems((ArrayValue) template.subRecord);
                for (int l = 0; l < levels; l++) {
                    ((ArrayRecord) ArchiveCodec.itemAt2(template.subRecord, l)).write(table);
                }
            }
        }
        int overrides = ArchiveCodec.countItems((ArrayValue) content.chartObjects.keys);
        if (overrides > 0) {
            start = table.position();
            ArchiveCodec.writeInt(table, overrides);
            for (int i = 0; i < overrides; i++) {
                ListBody body = (ListBody) ArchiveCodec.itemAt2(content.chartObjects.bodies, i);
                ArchiveCodec.writeInt(table, ((ListKey) ArchiveCodec.itemAt2(content.chartObjects.keys, i)).id);
                ArchiveCodec.writeInt(table, 0);
                ArchiveCodec.writeInt(table, 0);
                ArchiveCodec.writeByte(table, (byte) (body != null ? ArchiveCodec.countItems(body.entries) : 0));
                table.writePadding(3);
            }
            for (int i = 0; i < overrides; i++) {
                ListBody body = (ListBody) ArchiveCodec.itemAt2(content.chartObjects.bodies, i);
                ArchiveCodec.writeInt(table, -1);
                int entries = body != null ? ArchiveCodec.countItems(body.entries) : 0;
                for (int l = 0; l < entries; l++) {
                    ((FormulaBlock) ArchiveCodec.itemAt2(body.entries, l)).write(table);
                }
            }
            pairs[74] = new int[] { start, table.position() - start };
        }
        if (content.fieldTable != null && content.fieldTable.getCellCount() > 0) {
            start = table.position();
            content.fieldTable.validate(table);
            pairs[16] = new int[] { start, table.position() - start };
        }

        EncryptionInfo encryption = null;
        byte[] headerBytes = new byte[1000];
        LittleEndianByteArrayOutputStream header = new LittleEndianByteArrayOutputStream(headerBytes, 0);
        if (options != null && !ArchiveCodec.isEmptyString(options.getPassword())) {
            encryption = new EncryptionInfo(EncryptionMode.cryptoAPI);
            encryption.getEncryptor().confirmPassword(options.getPassword().toString());
            header.writeShort(encryption.getVersionMajor());
            header.writeShort(encryption.getVersionMinor());
            header.writeInt(encryption.getEncryptionFlags());
            ((EncryptionRecord) encryption.getHeader()).write(header);
            ((EncryptionRecord) encryption.getVerifier()).write(header);
        }
        int lKey = header.getWriteIndex();

        // the FIB: FibBase, 14 words, 22 longs (cbMac, ccpText), 93 offset and length pairs
        BufferWriter fib = new BufferWriter(docLength);
        fib.writeBytes(doc.toByteArray(), 0, docLength);
        fib.seek(0);
        ArchiveCodec.writeChar(fib, (char) 0xA5EC);
        ArchiveCodec.writeChar(fib, (char) 0x00C1);
        ArchiveCodec.writeChar(fib, (char) 0);
        ArchiveCodec.writeChar(fib, (char) 0x0409);
        ArchiveCodec.writeChar(fib, (char) 0);
        ArchiveCodec.writeChar(fib, (char) ((content.useTable1 ? 0x0200 : 0) | (encryption != null ? 0x0100 : 0)));
        ArchiveCodec.writeChar(fib, (char) 0x00BF);
        ArchiveCodec.writeInt(fib, lKey);
        fib.seek(0x20);
        ArchiveCodec.writeChar(fib, (char) 14);
        fib.seek(0x3E);
        ArchiveCodec.writeChar(fib, (char) 22);
        ArchiveCodec.writeInt(fib, docLength);
        fib.seek(0x4C);
        ArchiveCodec.writeInt(fib, ccp);
        fib.seek(0x98);
        ArchiveCodec.writeChar(fib, (char) 93);
        for (int i = 0; i < 93; i++) {
            ArchiveCodec.writeInt(fib, pairs[i] != null ? pairs[i][0] + lKey : 0);
            ArchiveCodec.writeInt(fib, pairs[i] != null ? pairs[i][1] : 0);
        }

        IntHolder tableLength = new IntHolder(0);
        byte[] tableBytes = table.toBytes(tableLength);
        table.release();
        java.io.ByteArrayOutputStream tableStream = new java.io.ByteArrayOutputStream();
        tableStream.write(headerBytes, 0, lKey);
        tableStream.write(tableBytes, 0, tableLength.get());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (POIFSFileSystem file = new POIFSFileSystem()) {
            file.createDocument(new java.io.ByteArrayInputStream(encrypt(encryption, fib.toBytes(null), docLength, 68)), "WordDocument");
            file.createDocument(new java.io.ByteArrayInputStream(encrypt(encryption, tableStream.toByteArray(), tableStream.size(), lKey)),
                    content.useTable1 ? "1Table" : "0Table");
            if (data.size() > 0) {
                file.createDocument(new java.io.ByteArrayInputStream(encrypt(encryption, data.toByteArray(), data.size(), 0)), "Data");
            }
            file.writeFilesystem(out);
        } catch (java.io.IOException | java.security.GeneralSecurityException ex) {
            return null;
        } finally {
            fib.release();
        }
        return new BytesValue().setData(out.toByteArray());
    }

    /** The first length bytes of a stream, encrypted (as HWPF does) after its first plain bytes when encryption is given. */
    private static byte[] encrypt(EncryptionInfo encryption, byte[] stream, int length, int plain)
            throws java.io.IOException, java.security.GeneralSecurityException {
        if (encryption == null) {
            return java.util.Arrays.copyOf(stream, length);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Encryptor encryptor = encryption.getEncryptor();
        encryptor.setChunkSize(512);
        try (ChunkedCipherOutputStream cipher = encryptor.getDataStream(out, 0)) {
            cipher.writePlain(stream, 0, plain);
            cipher.write(stream, plain, length - plain);
        }
        return out.toByteArray();
    }

    /**
     * The runs of the main story as HWPF's bin tables take them: each one's first and end
     * character position and its properties (for paragraph runs the style index first); gaps and
     * the rest of the text get runs without properties.
     */
    private static java.util.List<GenericPropertyNode> collectRuns(DocumentContent content, NodeList runs, boolean paragraphs,
            int ccp) {
        java.util.List<GenericPropertyNode> spans = new java.util.ArrayList<GenericPropertyNode>();
        int cp = 0;
        int count = ArchiveCodec.countItems((ArrayValue) runs);
        for (int i = 0; i <= count && cp < ccp; i++) {
            int startCp = ccp;
            int endCp = ccp;
            CharRunList run = null;
            if (i < count) {
                run = (CharRunList) ArchiveCodec.itemAt2(runs, i);
                startCp = content.charPosAt(run.startOffset);
                int last = content.charPosAt(run.endOffset - 1);
                endCp = last < 0 ? ccp : last + 1;
                if (startCp < 0 || endCp <= startCp) {
                    continue;
                }
                startCp = Math.max(startCp, cp);
                endCp = Math.min(endCp, ccp);
                if (endCp <= startCp) {
                    continue;
                }
            }
            if (startCp > cp) {
                spans.add(new GenericPropertyNode(cp, startCp, paragraphs ? new byte[2] : new byte[0]));
            }
            if (run != null) {
                BufferWriter bytes = new BufferWriter(64);
                if (paragraphs) {
                    ArchiveCodec.writeChar(bytes, ((CharRunEntry) run).kind);
                }
                DocumentConverter.writeRecords(bytes, run.runs);
                byte[] grpprl = bytes.toBytes(null);
                spans.add(new GenericPropertyNode(startCp, endCp, grpprl != null ? grpprl : new byte[0]));
                bytes.release();
            }
            cp = Math.max(cp, endCp);
        }
        return spans;
    }

    /** Appends a part HWPF wrote for the table stream; its offset and length there. */
    private static int[] appendPart(BufferWriter table, java.io.ByteArrayOutputStream part) {
        int start = table.position();
        table.writeBytes(part.toByteArray(), 0, part.size());
        return new int[] { start, part.size() };
    }

    /** Drawn-object positions are kept in twips, 1440 to the inch. */
    private static final double TWIPS_PER_INCH = 1440.0;

    /**
     * The rectangle of a drawn object of the document: its child anchor (OfficeArtChildAnchor,
     * 0xF00F, twips), made empty when the shape has none.
     */
    private static BoundsNode ensureAnchor(EscherSpContainer shape) {
        if (shape.colorData == null) {
            shape.colorData = new BoundsNode();
            shape.colorData.initHeader((byte) 0, '\0', '\uf00f');
        }
        return shape.colorData;
    }

    /**
     * Moves the shape so that its top left corner is at x, y (inches); its size is kept (the
     * counterpart of the slides' ShapeUtils3.setShapeOffset).
     */
    public static void setScaledPosition(EscherSpContainer shape, double x, double y, CellFormatVisitor visitor) {
        BoundsNode anchor = ensureAnchor(shape);
        int width = anchor.xMax - anchor.xMin;
        int height = anchor.yMax - anchor.yMin;
        anchor.xMin = (int) Math.round(x * TWIPS_PER_INCH);
        anchor.yMin = (int) Math.round(y * TWIPS_PER_INCH);
        anchor.xMax = anchor.xMin + width;
        anchor.yMax = anchor.yMin + height;
    }

    /** Gives the shape width and height (inches); its top left corner is kept. */
    public static void applyScaledOffset(EscherSpContainer shape, double width, double height, CellFormatVisitor visitor) {
        BoundsNode anchor = ensureAnchor(shape);
        anchor.xMax = anchor.xMin + (int) Math.round(width * TWIPS_PER_INCH);
        anchor.yMax = anchor.yMin + (int) Math.round(height * TWIPS_PER_INCH);
    }

    /**
     * The block arrows whose binary adjust values come in the other order than the preset's: the
     * binary form gives first where the head starts and then where the shaft's edge is, the preset
     * first the shaft's thickness (adj1) and then the head's length (adj2).
     */
    private static boolean swapsAdjustments(FreeformShape shape) {
        return ArchiveCodec.equalsText(shape.geometry, "rightArrow") || ArchiveCodec.equalsText(shape.geometry, "leftArrow")
                || ArchiveCodec.equalsText(shape.geometry, "upArrow") || ArchiveCodec.equalsText(shape.geometry, "downArrow")
                || ArchiveCodec.equalsText(shape.geometry, "leftRightArrow");
    }

    /**
     * The preset adjust handle (1 for adj1, 2 for adj2) a binary block arrow's adjust value goes
     * to: 1 and 2 change places for the arrows of swapsAdjustments; any other index or shape keeps
     * its index.
     */
    public static int mapArrowAdjustIndex(FreeformShape shape, int index) {
        if (shape.geometry != null && (index == 1 || index == 2) && swapsAdjustments(shape)) {
            return 3 - index;
        }
        return index;
    }

    /**
     * Converts a block arrow's adjust value (already scaled to 100000, see
     * ShapeUtils2.computeDelay) from the binary form, where it is a position in the shape, to the
     * preset's: the shaft's edge at v gives the thickness 100000 - 2v (adj1), and the head's start
     * gives the head's length relative to the shorter side (adj2), measured from the end the head
     * points to (100000 - v for right and down arrows, v for the others), times the shape's long
     * side over its short side along the arrow. Other shapes and handles keep their value; a value
     * below 0 gives 0.
     */
    public static double adjustArrowAdjustment(FreeformShape shape, int index, double value) {
        if (shape.geometry == null) {
            return value;
        }
        boolean right = ArchiveCodec.equalsText(shape.geometry, "rightArrow");
        boolean down = ArchiveCodec.equalsText(shape.geometry, "downArrow");
        boolean horizontal = right || ArchiveCodec.equalsText(shape.geometry, "leftArrow")
                || ArchiveCodec.equalsText(shape.geometry, "leftRightArrow");
        boolean vertical = down || ArchiveCodec.equalsText(shape.geometry, "upArrow")
                || ArchiveCodec.equalsText(shape.geometry, "upDownArrow");
        if (!horizontal && !vertical) {
            return value;
        }
        double result = value;
        if (index == 1) {
            result = 100000.0 - 2.0 * value;
        } else if (index == 2) {
            double width = shape.getWidth();
            double height = shape.getHeight();
            double ratio = 1.0;
            if (width > 0 && height > 0) {
                ratio = (horizontal ? width : height) / Math.min(width, height);
            }
            result = ((right || down) ? 100000.0 - value : value) * ratio;
        }
        return result < 0 ? 0 : result;
    }
}
