/*
 * Holds one binary record: a fixed header of key and value chars, key and value type bytes, an
 * options char and a value length, followed by an optional raw payload. readAndMatch fills the
 * fields from a RecordReader, measure reports header plus payload size, and matchText writes the
 * same layout to a BiffWriter.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.RecordReader;

class CellRecord4 extends Node {

    public CellRecord4() {
        options = '\0';
    }

    public void setData(byte[] val) {
        data = val;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        return dataLength;
    }

    @Override
    public boolean readAndMatch(CharValue block, RecordReader stream, int dataLength) {
        boolean success = true;
        setKeyChar(ArchiveCodec.charOf(stream));
        setValueChar(ArchiveCodec.charOf(stream));
        setKeyType(ArchiveCodec.readByte(stream));
        setValueType(ArchiveCodec.readByte(stream));
        options = ArchiveCodec.readChar2(stream);
        setValueLength(ArchiveCodec.getHeaderCount(stream));
        if (dataLength > 12) {
            setDataLength(dataLength - 12);
            setData(new byte[dataLength - 12]);
            success = ArchiveCodec.readBytesRange(stream, getData(), 0, dataLength - 12, true);

        }
        return success;
    }

    @Override
    public int measure(CharValue block) {
        return 12 + getDataLength();
    }

    @Override
    public boolean matchText(CharValue block, BiffWriter stream) {
        boolean success = true;
        byte[] wrappedData;

        // The writes are chained with &&, so after the first failure nothing further is written
        // and false is returned.
        success = success && ArchiveCodec.writeCharPair(stream, getKeyChar()) && ArchiveCodec.writeCharPair(stream, getValueChar());
        success = success && ArchiveCodec.writeByte(stream, getKeyType());
        success = success && ArchiveCodec.writeByte(stream, getValueType());
        // Bit 0 of options is always set in the written record, while the field itself is left
        // unchanged.
        success = success && ArchiveCodec.writeCharToStream(stream, (char) (options | 1));
        success = success && ArchiveCodec.matchesAt(stream, getValueLength());
        wrappedData = getData();
        if (wrappedData != null) {
            success = success && ArchiveCodec.writeFully(stream, wrappedData, 0, getDataLength());
        }
        return success;
    }

    public char getKeyChar() {
        return keyChar;
    }

    public void setValueLength(int val) {
        valueLength = val;
    }

    public void setKeyType(byte val) {
        keyType = val;
    }

    public char getValueChar() {
        return valueChar;
    }

    public void setKeyChar(char val) {
        keyChar = val;
    }

    public byte getKeyType() {
        return keyType;
    }

    public void setDataLength(int val) {
        dataLength = val;
    }

    public void setValueType(byte val) {
        valueType = val;
    }

    public byte getValueType() {
        return valueType;
    }

    public void setValueChar(char val) {
        valueChar = val;
    }

    public int getValueLength() {
        return valueLength;
    }

    @Override
    public void reset() {
        data = null;
        dataLength = 0;
    }

    /**
     * Copies numBytes from src into a freshly allocated array that this record then holds as its
     * payload.
     */
    public void loadData(byte[] src, int numBytes) {
        data = null;
        setData(new byte[numBytes]);
        ByteArrays.copyInto(getData(), src, numBytes);
        setDataLength(numBytes);
    }
    public char options = '\0';

    protected char keyChar = 0;
    protected char valueChar = 0;
    protected byte keyType = 0;
    protected byte valueType = 0;
    protected int valueLength = 0;
    protected byte[] data = null;
    protected int dataLength = 0;
}
