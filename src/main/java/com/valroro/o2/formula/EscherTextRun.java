/*
 * Holds text property runs, kept sorted by their charValue id, and one shared byte buffer. The
 * buffer holds, back to back and in run order, the data of every run whose flagTwo is set.
 * header.instance counts the runs, and readContent uses it to know how many to read. insertRun and
 * addRunWithText find the byte offset of a new run's data by adding the lengths of earlier
 * text-carrying runs, then splice the data into the buffer at that point. removeRun cuts a run's
 * bytes back out.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.NodeList;

class EscherTextRun extends EscherRecord {
    public ArrayValue runs = null;
    public int textLength = 0;
    public byte[] text = null;

    public EscherTextRun() {
        this.runs = ArchiveCodec.getDefaultState();
        this.textLength = 0;
        this.text = null;
    }

    @Override
    public int getContentSize() {
        // Unlike the container records, this does not start from the base content size. For
        // example, two runs of size 6 with 10 text bytes give 22.
        int countItems = ArchiveCodec.countItems((NodeList) this.runs);
        int i = 0;
        for (int i2 = 0; i2 < countItems; i2++) {
            i += ((TextPropertyRecord) ArchiveCodec.getItem(this.runs, i2)).size_();
        }
        return this.textLength + i;
    }

    /**
     * Returns any existing run with this id untouched. Otherwise it creates one that carries no
     * text.
     */
    public TextPropertyRecord addRun(char c, int value) {
        return getOrAddRun(c, false, false, value);
    }

    public TextPropertyRecord createRun(char c, boolean flag, boolean carriesText, int value) {
        // The index and offset holders passed here are thrown away after the call.
        return insertRun(c, flag, carriesText, value, new ByteBuf(0), new ByteBuf(0));
    }

    /**
     * Inserts the run before the first run whose id is larger, so a run with an equal id lands
     * after the existing one. If no larger id exists, the run is appended. textOffset adds up the
     * lengths of the text-carrying runs passed before the insertion point. For example, with runs
     * 2 (text, length 4), 5 (no text) and 9 (text, length 3), inserting 7 yields index 2 and
     * textOffset 4.
     */
    public TextPropertyRecord insertRun(char c, boolean flag, boolean carriesText, int value, ByteBuf index, ByteBuf textOffset) {
        TextPropertyRecord run = new TextPropertyRecord();
        run.header.charValue = c;
        run.header.flagOne = flag;
        run.header.flagTwo = carriesText;
        run.length = value;
        if (textOffset != null) {
            textOffset.set(0);
        }
        boolean inserted = false;
        int countItems = ArchiveCodec.countItems((NodeList) this.runs);
        int i2 = 0;
        while (true) {
            if (i2 >= countItems) {
                break;
            }
            TextPropertyRecord other = (TextPropertyRecord) ArchiveCodec.getItem(this.runs, i2);
            // runs are kept ordered by property id
            if (other.header.charValue > c) {
                if (index != null) {
                    index.set(i2);
                }
                ArchiveCodec.setOrInsertAt(this.runs, run, index.get(), false);
                inserted = true;
                break;
            }
            if (other.header.flagTwo && textOffset != null) {
                textOffset.set(textOffset.get() + other.length);
            }
            i2++;
        }
        if (!inserted && index != null) {
            index.set(ArchiveCodec.appendItem(this.runs, run, false));
        }
        // Kept equal to the number of runs, because readContent reads exactly that many.
        this.header.instance++;
        return run;
    }

    /**
     * Builds a new buffer of textLength+length bytes: the bytes before textOffset, then data, then
     * the rest shifted right by length. For example, 7 bytes ABCDEFG with offset 4 and 2 new bytes
     * become ABCD, the new bytes, EFG, for 9 bytes in total. The run itself points at the caller's
     * data array from offset 0.
     */
    public TextPropertyRecord addRunWithText(char c, byte[] data, int length) {
        ByteBuf index = new ByteBuf(0);
        ByteBuf textOffset = new ByteBuf(0);
        TextPropertyRecord run = insertRun(c, true, true, length, index, textOffset);
        run.data = data;
        run.offset = 0;
        run.compressed = true;
        int newLength = this.textLength + length;
        byte[] newText = new byte[newLength];
        if (textOffset.get() > 0) {
            ByteArrays.copy(newText, this.text, textOffset.get());
        }
        ByteArrays.copy(newText, textOffset.get(), data, 0, length);
        if (textOffset.get() < this.textLength) {
            ByteArrays.copy(newText, textOffset.get() + length, this.text, textOffset.get(), this.textLength - textOffset.get());
        }
        this.textLength = newLength;
        this.text = null;
        this.text = newText;
        return run;
    }

    @Override
    public void visitChildren(ShapeContainer shapeContainer) {
        // The same holder, starting at 0, is passed to handle for every run, so whatever handle
        // keeps in it carries from one run to the next.
        ByteBuf byteBuf = new ByteBuf(0);
        int countItems = ArchiveCodec.countItems((NodeList) this.runs);
        for (int i = 0; i < countItems; i++) {
            TextPropertyRecord run = (TextPropertyRecord) ArchiveCodec.getItem(this.runs, i);
            shapeContainer.handle(run, this.text, byteBuf);
            run.visit(shapeContainer);
        }
    }

    @Override
    public boolean readContent(ByteArrayReader reader) {
        boolean z = true;
        // start marks where the runs begin, so the bytes they take up can be subtracted from
        // header.length.
        boolean ok = super.readContent(reader);
        int start = reader.position();
        // Every run is appended, even after a failure, but once ok is false the short-circuit
        // stops later runs from being read.
        for (int i = 0; i < this.header.instance; i++) {
            TextPropertyRecord run = new TextPropertyRecord();
            if (ok && run.read(reader)) {
                ok = true;
            } else {
                ok = false;
            }
            ArchiveCodec.appendItem(this.runs, run, false);
        }
        int consumed = reader.position() - start;
        // whatever follows the fixed-size entries is the shared text data
        this.textLength = this.header.length - consumed;
        // For example, a length of 30 with runs taking 18 bytes leaves 12 text bytes. When nothing
        // is left over, no buffer is made and the result is just whether the runs read correctly.
        if (this.textLength > 0) {
            this.text = new byte[this.textLength];
            // When ok is already false, the text bytes are not read and the result is false.
            if (!ok || !ArchiveCodec.readBytesRange(reader, this.text, 0, this.textLength, true)) {
                z = false;
            }
            int countItems = ArchiveCodec.countItems((NodeList) this.runs);
            int offset = 0;
            // Text-carrying runs are pointed into the shared buffer at running offsets. For
            // example, lengths 5 and 7 give offsets 0 and 5.
            for (int i4 = 0; i4 < countItems; i4++) {
                TextPropertyRecord run = (TextPropertyRecord) ArchiveCodec.getItem(this.runs, i4);
                if (run.header.flagTwo) {
                    run.data = this.text;
                    run.offset = offset;
                    run.compressed = false;
                    offset = run.length + offset;
                }
            }
        } else {
            z = ok;
        }
        return z;
    }

    @Override
    public boolean writeContent(BufferWriter writer) {
        boolean z = true;
        boolean writeContent = super.writeContent(writer);
        int countItems = ArchiveCodec.countItems((NodeList) this.runs);
        for (int i = 0; i < countItems; i++) {
            TextPropertyRecord run = (TextPropertyRecord) ArchiveCodec.getItem(this.runs, i);
            writeContent = writeContent && run.write(writer);
        }
        // When there is shared text, it is written after all runs. When there is none, each run
        // writes its own text through writeText instead.
        if (this.textLength > 0) {
            if (!writeContent || !ArchiveCodec.writeBytes(writer, this.text, 0, this.textLength)) {
                z = false;
            }
        } else {
            int countItems2 = ArchiveCodec.countItems((NodeList) this.runs);
            for (int i2 = 0; i2 < countItems2; i2++) {
                TextPropertyRecord run = (TextPropertyRecord) ArchiveCodec.getItem(this.runs, i2);
                writeContent = writeContent && run.writeText(writer);
            }
            z = writeContent;
        }
        return z;
    }

    /**
     * A linear scan that returns the first run with this id, or null.
     */
    public TextPropertyRecord findRun(char c) {
        TextPropertyRecord found = null;
        int countItems = ArchiveCodec.countItems((NodeList) this.runs);
        int i = 0;
        while (true) {
            if (i < countItems) {
                TextPropertyRecord candidate = (TextPropertyRecord) ArchiveCodec.getItem(this.runs, i);
                if (candidate.header.charValue == c) {
                    found = candidate;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return found;
    }

    /**
     * A run that is found is returned with its flags and length unchanged.
     */
    public TextPropertyRecord getOrAddRun(char c, boolean flag, boolean carriesText, int value) {
        TextPropertyRecord found = findRun(c);
        return found == null ? createRun(c, flag, carriesText, value) : found;
    }

    public void setText(char c, byte[] data, int length) {
        // Removing first cuts the old bytes out of the buffer, so the offset insertRun then
        // computes matches the buffer it splices into.
        removeRun(c);
        addRunWithText(c, data, length);
    }

    /**
     * Only the first run with this id is removed. i holds the byte offset of that run's data,
     * which is the total length of earlier text-carrying runs. remaining starts at textLength and
     * goes to shiftBytes with that offset and length, and afterwards it becomes the new
     * textLength. If no run matches, textLength is unchanged.
     */
    public void removeRun(char c) {
        ByteBuf remaining = new ByteBuf(this.textLength);
        int countItems = ArchiveCodec.countItems((NodeList) this.runs);
        int i = 0;
        for (int i2 = 0; i2 < countItems; i2++) {
            TextPropertyRecord run = (TextPropertyRecord) ArchiveCodec.getItem(this.runs, i2);
            if (run.header.charValue == c) {
                if (run.header.flagTwo) {
                    ArchiveCodec.shiftBytes(this.text, remaining, i, run.length);
                }
                ArchiveCodec.removeAt(this.runs, i2, true);
                this.header.instance--;
                break;
            } else {
                if (run.header.flagTwo) {
                    i += run.length;
                }
            }
        }
        this.textLength = remaining.get();
    }

    @Override
    public void updateHeaderSize() {
        super.updateHeaderSize();
        // After the base update, instance is reset to the actual run count, so it stays in step
        // with what readContent will read.
        setInstance((char) ArchiveCodec.getCount((NodeList) this.runs));
    }

    @Override
    public void release() {
        ArchiveCodec.releaseChildren(this.runs);
        if (this.runs != null) {
            this.runs.dispose();
            this.runs = null;
        }
        // The shared buffer is dropped after the runs are released.
        this.text = null;
    }
}
