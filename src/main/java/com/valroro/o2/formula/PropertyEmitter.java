/*
 * Turns a walk over document nodes into a list of ConditionalRecord runs appended to sink. Each
 * run covers a span of output width starting at offset, where a character takes 2 units when
 * doubleWidth is set and 1 otherwise. Text runs get character-property tags, inline pictures get
 * picture tags, and pictures in numbered fields are also registered with the document. Two
 * counters are shared across callbacks: offset moves by each run's width, and position moves by
 * each node's length and by one per allowed break.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class PropertyEmitter extends SelectionFilter {
    public DrawingDocument document = null;
    public NodeList sink = null;
    /**
     * Start of the next run in output units; only allocateRun and onRunEnd advance it.
     */
    public int offset = 0;
    public boolean doubleWidth = false;
    /**
     * Looked up for font names; it must be non-null whenever a text run carries a non-empty font
     * name.
     */
    public FlaggedEntryTable tableSettings = null;
    /**
     * Character position passed to document.addPicture; it is the sum of the lengths of all nodes
     * seen so far plus one per allowed break.
     */
    public int position = 0;

    public PropertyEmitter(DrawingDocument document, NodeList sink, int offset, boolean doubleWidth, FlaggedEntryTable tableSettings) {
        this.document = document;
        this.sink = sink;
        position = 0;
        this.offset = offset;
        this.doubleWidth = doubleWidth;
        this.tableSettings = tableSettings;
    }

    /**
     * The run spans from the old offset to offset plus count times the character width, and offset
     * then moves to the end so the next run starts where this one stopped. Example: offset 10,
     * count 3 and doubleWidth give a run from 10 to 16 and leave offset at 16.
     */
    public ConditionalRecord allocateRun(int count) {
        int newOffset = (doubleWidth ? 2
                : 1) * count + offset;
        ConditionalRecord run = new ConditionalRecord(offset, newOffset);
        ArchiveCodec.appendItem(sink, run, false);
        offset = newOffset;
        return run;
    }

    @Override
    @SuppressWarnings("unused")
    public void onLineStart(ShapeContainer2 node, int index) {
        if (node instanceof TextRunBase) {
            TextRunBase textRun = ((TextRunBase) (node));
            int length = ArchiveCodec.lengthOf2(textRun.getText());
            // Empty text produces no run at all, and a null character style gives a run with no
            // tags.
            if (length > 0) {
                CharacterProps charStyle = textRun.getCharStyle();
                NodeList target = allocateRun(length).runs;
                if (charStyle != null) {
                    // Each flag tag is added only when the read call returns true and the holder
                    // then holds true.
                    BoolHolder flag1 = new BoolHolder(false);
                    if (charStyle.readBold(flag1) && flag1.getValue()) {
                        ArchiveCodec.appendItem(target, new TagValue().setByte('\u0835', ((byte) (1))), false);
                    }
                    BoolHolder flag2 = new BoolHolder(false);
                    if (charStyle.readItalic(flag2) && flag2.getValue()) {
                        ArchiveCodec.appendItem(target, new TagValue().setByte('\u0836', ((byte) (1))), false);
                    }
                    BoolHolder flag3 = new BoolHolder(false);
                    if (charStyle.readUnderline(flag3) && flag3.getValue()) {
                        ArchiveCodec.appendItem(target, new TagValue().setByte('\u2a3e', ((byte) (1))), false);
                    }
                    BoolHolder flag4 = new BoolHolder(false);
                    if (charStyle.fetchLineStyle(flag4) && flag4.getValue()) {
                        ArchiveCodec.appendItem(target, new TagValue().setByte('\u0837', ((byte) (1))), false);
                    }
                    // 255 is the holder's starting value, so a color that reads back as 255 emits
                    // nothing.
                    ByteBuf color1 = new ByteBuf(255);
                    if (charStyle.readColor(color1) && (color1.getValue() != 255)) {
                        byte colorCode = ActSerializer.encodeIcoColor(color1.getValue(), 255);
                        // The palette-code tag is added only for a nonzero code, but the
                        // packed-color tag follows either way.
                        if (colorCode != 0) {
                            ArchiveCodec.appendItem(target, new TagValue().setByte('\u2a42', colorCode), false);
                        }
                        TagValue tagValue = new TagValue();
                        // Reverses the top three bytes into a 24-bit value and drops the low byte:
                        // bits 24-31 become bits 0-7, bits 16-23 stay at 8-15, and bits 8-15
                        // become 16-23. Example: 0x11223344 gives 0x332211.
                        int lowWord = ((char) ((color1.getValue() >>> 24) & 255)) | (((char) ((color1.getValue() >>> 16) & 255)) << 8);
                        ArchiveCodec.appendItem(target, tagValue.setInt('\u6870', lowWord | (((char) ((color1.getValue() >>> 8) & 255)) << 16)), false);
                    }
                    // Here -256 is the starting value for the fill color. The same byte packing is
                    // stored as both fill and line color of a PathData with weight 1, and that
                    // PathData is serialized into a buffer of PathData.computeSize bytes and
                    // attached as one bytes tag.
                    ByteBuf color2 = new ByteBuf(-256);
                    if (charStyle.fetchFillRgb(color2) && (color2.getValue() != -256)) {
                        byte colorCode2 = ActSerializer.encodeIcoColor(color2.getValue(), -256);
                        if (colorCode2 != 0) {
                            ArchiveCodec.appendItem(target, new TagValue().setByte('\u2a0c', colorCode2), false);
                        }
                        PathData pathData = new PathData();
                        pathData.colors.weight = 1;
                        ColorPair pair1 = pathData.colors;
                        ColorPair pair2 = pathData.colors;
                        int lowWord2 = ((char) ((color2.getValue() >>> 24) & 255)) | (((char) ((color2.getValue() >>> 16) & 255)) << 8);
                        pair1.fillColor = pair2.lineColor = (lowWord2 | (((char) ((color2.getValue() >>> 8) & 255)) << 16));
                        char size = PathData.computeSize();
                        byte[] bytes = new byte[size];
                        pathData.writeTo(bytes);
                        if (pathData != null)
                            pathData.dispose();

                        ArchiveCodec.appendItem(target, new TagValue().setBytes('\uca71', bytes, size), false);
                    }
                    // The size is doubled, truncated to an int and masked to 16 bits, then written
                    // under two tags with the same value. Example: 10.5 gives 21.
                    MutableDouble fontSize = new MutableDouble(0.0D);
                    if (charStyle.readFontSize(fontSize, false)) {
                        ArchiveCodec.appendItem(target, new TagValue().setChar('\u4a43', ((char) (((int) (fontSize.getValue() * 2.0D)) & 65535))), false);
                        ArchiveCodec.appendItem(target, new TagValue().setChar('\u4a61', ((char) (((int) (fontSize.getValue() * 2.0D)) & 65535))), false);
                    }
                    // Only a non-empty name found in tableSettings yields tags, and they hold its
                    // index; a missing name (-1) emits nothing. The holder is disposed whether or
                    // not a name was read.
                    CellHolder holder = new CellHolder();
                    if (charStyle.readFontName(holder, false)) {
                        MutableString text = holder.detachAsText();
                        if (!ArchiveCodec.isEmptyString(text)) {
                            int found = tableSettings.findIndex(text);
                            if (found != -1) {
                                ArchiveCodec.appendItem(target, new TagValue().setChar('\u4a4f', ((char) (found & 65535))), false);
                                ArchiveCodec.appendItem(target, new TagValue().setChar('\u4a51', ((char) (found & 65535))), false);
                            }
                        }
                    }
                    if (holder != null)
                        holder.dispose();

                }
            }
        } else if (node instanceof PictureShape) {
            // An inline picture takes one character of width, and its tags carry the count of its
            // owner. The cast assumes the owner is an IndexHolder.
            PictureShape pictureShape = ((PictureShape) (node));
            int count = ((IndexHolder) (pictureShape.getOwner())).count;
            NodeList target = allocateRun(1).runs;
            ArchiveCodec.appendItem(target, new TagValue().setByte('\u0855', ((byte) (1))), false);
            ArchiveCodec.appendItem(target, new TagValue().setInt('\u6a03', count), false);
            ArchiveCodec.appendItem(target, new TagValue().setByte('\u0875', (byte) (1)), false);
        } else if (node instanceof NumberedField) {
            NumberedField plfNum = ((NumberedField) (node));
            EngineObject engineObject = plfNum.drawing.getShape();
            // Only a PictureShape2 drawing gets a run here; any other shape emits nothing, though
            // position still advances below.
            if (engineObject instanceof PictureShape2) {
                PictureShape2 pictureShape2 = ((PictureShape2) (engineObject));
                BytesValue bytesValue = pictureShape2.picture.getBytes();
                NodeList target = allocateRun(1).runs;
                ArchiveCodec.appendItem(target, new TagValue().setByte('\u0855', ((byte) (1))), false);
                ArchiveCodec.appendItem(target, new TagValue().setInt('\u6a03', 0), false);
                ArchiveCodec.appendItem(target, new TagValue().setByte('\u0875', ((byte) (1))), false);
                MutableDouble x1 = new MutableDouble(0.0D);
                MutableDouble x2 = new MutableDouble(0.0D);
                MutableDouble x3 = new MutableDouble(0.0D);
                MutableDouble x4 = new MutableDouble(0.0D);
                pictureShape2.fillCrop(x1, x2, x3, x4);
                // Each value is multiplied by 1440, rounded half away from zero and narrowed to
                // short, with out-of-range values wrapping. The last two are differences from the
                // first pair. Example: 0.5 gives 720 and -0.25 gives -360.
                short x1short = ((short) ((int) (((x1.getValue() * 1440.0D) < 0) ? ((x1.getValue() * 1440.0D) - 0.5D) : ((x1.getValue() * 1440.0D) + 0.5D))));
                short y1short = ((short) ((int) (((x2.getValue() * 1440.0D) < 0) ? ((x2.getValue() * 1440.0D) - 0.5D) : ((x2.getValue() * 1440.0D) + 0.5D))));
                short x2short = ((short) ((int) ((((x3.getValue() - x1.getValue()) * 1440.0D) < 0) ? (((x3.getValue() - x1.getValue()) * 1440.0D) - 0.5D) : (((x3.getValue() - x1.getValue()) * 1440.0D) + 0.5D))));
                short y2short = ((short) ((int) ((((x4.getValue() - x2.getValue()) * 1440.0D) < 0) ? (((x4.getValue() - x2.getValue()) * 1440.0D) - 0.5D) : (((x4.getValue() - x2.getValue()) * 1440.0D) + 0.5D))));
                Constants.BlipKind format = pictureShape2.picture.type;
                byte[] data = ((bytesValue.getData()));
                int count = ArchiveCodec.countElements(bytesValue);
                CellHolder holder = new CellHolder();
                // Registers the picture at the current position. The returned overlay becomes the
                // shape's overlay, and the cell the document leaves in holder, cast to
                // BlipStoreEntry, becomes its imageSource.
                pictureShape2.overlay = document.addPicture(position, x1short, y1short, x2short, y2short, format, data, count, null, holder);
                pictureShape2.imageSource = ((BlipStoreEntry) (holder.takeCell()));
            }
        } else if (node instanceof ComplexField) {
        } else if (node instanceof ChildRecordContainer) {
        } else if (node instanceof ListItemHandler) {
        } else if (node instanceof StubContainer) {
        }
        // Every node advances position by its length, including the kinds that emit no run, so
        // later addPicture calls see the right position.
        position += node.getLength();
    }

    @Override
    public void onRunEnd(LayoutNode2 node, int runIndex, int from, int to) {
        // An allowed break gets its own one-character run, so offset moves by one character width
        // and position by one.
        if (isBreakAllowed(node, from, to)) {
            int newOffset = offset + (doubleWidth ? 2 : 1);
            ConditionalRecord run = new ConditionalRecord(offset, newOffset);
            ArchiveCodec.appendItem(sink, run, false);
            offset = newOffset;
            position++;
        }
    }
}
