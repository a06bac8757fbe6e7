package com.valroro.datetime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valroro.text.IntHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

import org.junit.Test;

public class StreamRoundTripTest {

    private static ByteArrayReader readerOf(BufferWriter w) {
        IntHolder n = new IntHolder();
        byte[] bytes = w.toBytes(n);
        return new ByteArrayReader(bytes, n.get());
    }

    @Test
    public void widthsAreLittleEndianAndReadBack() {
        BufferWriter w = new BufferWriter(16);
        assertTrue(ArchiveCodec.writeByte(w, (byte) 0x81));
        assertTrue(ArchiveCodec.writeCharPair(w, '\u1234'));
        assertTrue(ArchiveCodec.writeInt(w, 0x89ABCDEF));
        assertTrue(ArchiveCodec.writeUtf8(w, new MutableString("\u00e9a"), false));

        IntHolder n = new IntHolder();
        byte[] bytes = w.toBytes(n);
        assertEquals(10, n.get());
        assertArrayEquals(new byte[] {(byte) 0x81, 0x34, 0x12, (byte) 0xEF, (byte) 0xCD, (byte) 0xAB, (byte) 0x89,
                (byte) 0xC3, (byte) 0xA9, 'a'}, bytes);

        ByteArrayReader r = new ByteArrayReader(bytes, n.get());
        assertEquals((byte) 0x81, ArchiveCodec.readByte(r));
        assertEquals('\u1234', ArchiveCodec.readChar2(r));
        assertEquals(0x89ABCDEF, ArchiveCodec.readInt(r));
        byte[] rest = new byte[4];
        assertFalse(ArchiveCodec.readInto(r, rest, 0, 4, true));
        assertEquals(10, r.position());
        // seek accepts a position past the end; a read there gives nothing and leaves it
        assertTrue(r.seek(20));
        assertEquals(0, r.readBytes(rest, 0, 4));
        assertEquals(20, r.position());
    }

    @Test
    public void seekOverwritesEarlierBytes() {
        BufferWriter w = new BufferWriter(4);
        assertTrue(ArchiveCodec.writeInt(w, 0));
        assertTrue(ArchiveCodec.writeInt(w, 7));
        assertTrue(w.checkPosition(0));
        assertTrue(ArchiveCodec.writeInt(w, 42));
        assertTrue(w.checkPosition(8));
        assertTrue(w.alignTo(0, 16));

        ByteArrayReader r = readerOf(w);
        assertEquals(16, r.length());
        assertEquals(42, ArchiveCodec.getRowCount(r));
        assertEquals(7, ArchiveCodec.getRowCount(r));
        r.rewind(4);
        assertEquals(7, ArchiveCodec.readInt(r));
    }

    @Test
    public void directoryRecordRoundTrip() {
        FieldBlock entry = new FieldBlock(3);
        entry.setName(new MutableString("Workbook"));
        entry.record.entryType = 2;
        entry.record.leftSibling = 5;
        entry.record.child = -1;
        entry.record.startSector = 9;
        entry.record.streamSize = 4100;
        BufferWriter w = new BufferWriter(128);
        assertTrue(CompoundDocumentCodec.writeDirectoryRecord(w, entry.record, null));
        assertEquals(128, w.position());

        FieldBlock back = new FieldBlock(0);
        assertTrue(CompoundDocumentCodec.readDirectoryRecord(readerOf(w), back.record, null));
        assertEquals("Workbook", back.getName().toString());
        assertTrue(back.matchesText(new MutableString("WORKBOOK")));
        assertEquals(18, back.record.nameLength);
        assertEquals(2, back.record.entryType);
        assertEquals(5, back.record.leftSibling);
        assertEquals(-1, back.record.rightSibling);
        assertEquals(-1, back.record.child);
        assertEquals(9, back.record.startSector);
        assertEquals(4100, back.record.streamSize);
    }

    @Test
    public void directoryKeepsUnusedRecordsInPlace() {
        // root (child 2), an unused record, the "Workbook" stream, an unused record: one 512-byte sector
        BufferWriter w = new BufferWriter(512);
        for (int i = 0; i < 4; i++) {
            FieldBlock entry = new FieldBlock(i);
            entry.record.leftSibling = -1;
            entry.record.rightSibling = -1;
            entry.record.child = -1;
            if (i == 0) {
                entry.setName(new MutableString("Root Entry"));
                entry.record.entryType = 5;
                entry.record.child = 2;
            } else if (i == 2) {
                entry.setName(new MutableString("Workbook"));
                entry.record.entryType = 2;
            }
            assertTrue(CompoundDocumentCodec.writeDirectoryRecord(w, entry.record, null));
        }
        ImageSurface header = new ImageSurface();
        header.sectorShift = 9;
        NodeList entries = new NodeList();
        assertTrue(CompoundDocumentCodec.readDirectorySector(readerOf(w), header, entries, new IntHolder(0), null));
        NodeList path = new NodeList();
        ArchiveCodec.appendItem(path, new MutableString("Workbook"), false);
        assertEquals(2, CompoundDocumentCodec.findEntryIndex(entries, 2, path, 0));
    }

    @Test
    public void sectorsStartAfterAFullSizeHeader() {
        // 4096-byte sectors: the header takes the first 4096 bytes, sector 0 follows it
        BufferWriter w = new BufferWriter(8192);
        for (int i = 0; i < 1024; i++) {
            assertTrue(ArchiveCodec.writeInt(w, 0));
        }
        for (int i = 0; i < 1024; i++) {
            assertTrue(ArchiveCodec.writeInt(w, i));
        }
        ImageSurface header = new ImageSurface();
        header.sectorShift = 12;
        int[] table = new int[1024];
        assertTrue(CompoundDocumentCodec.readSectorEntries(readerOf(w), header, 0, table, 0, null));
        assertEquals(5, table[5]);
        assertEquals(1023, table[1023]);
    }
}
