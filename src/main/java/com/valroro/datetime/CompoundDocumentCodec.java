package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuilder;
import com.valroro.text.BytesValue;
import com.valroro.text.CharHolder;
import com.valroro.text.IntArrayHolder;
import com.valroro.text.IntHolder;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.StringEncoding;

public class CompoundDocumentCodec extends BaseValue {
    public static boolean miniStreamEnabled = true;

    public static int countMiniStreamSectors(ArrayValue root) {
        int totalBytes = 0;
        if (miniStreamEnabled) {
            int count = ArchiveCodec.countItems(root);

            for (int i = 0; i < count; ++i) {
                ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(root, i);
                if (node instanceof ByteEntry) {
                    ByteEntry entry = (ByteEntry) node;
                    if (entry.length < 4096) {
                        totalBytes += ((entry.length + 64) - 1) / 64 * 64;
                    }
                }
            }
        }

        return ((totalBytes + 512) - 1) / 512;
    }

    public static int findEntryIndex(ArrayValue nodes, int startIndex, ArrayValue names, int nameIndex) {
        if (startIndex == -1) {
            return -1;
        } else if (startIndex < 0 || startIndex >= ArchiveCodec.sizeOf(nodes)) {
            return -1;
        } else {
            MutableString name = (MutableString) ArchiveCodec.itemAt(names, nameIndex);
            FieldBlock block = (FieldBlock) ArchiveCodec.itemAt(nodes, startIndex);
            if (block.matchesText(name)) {
                if (block.isStreamType()) {
                    return block.length;
                } else {
                    return findEntryIndex(nodes, block.record.child, names, nameIndex + 1);
                }
            } else if (block != null && block.record != null) {
                int found = findEntryIndex(nodes, block.record.rightSibling, names, nameIndex);
                if (found == -1) {
                    found = findEntryIndex(nodes, block.record.leftSibling, names, nameIndex);
                }

                return found;
            } else {
                return -1;
            }
        }
    }

    public static BytesValue createDocumentBytes(
        int sectorSizeCode,
        ImageSurface header,
        Constants.TriState state,
        ZipTreeNode root,
        ArrayValue entries,
        CellValue cellValue
    ) {
        ByteBuilder result = null;

        try {
            BufferWriter bufferWriter = new BufferWriter(10240);
            if (writeDocument(bufferWriter, sectorSizeCode, header, state, root, entries, cellValue)) {
                result = bufferWriter.detachBuffer();
            } else {
                result = null;
            }

            if (bufferWriter != null) {
                bufferWriter.release();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    public static BytesValue toDocument(SurfaceCache cache, CellValue cellValue) {
        FieldBlock rootEntry = (FieldBlock) ArchiveCodec.itemAt((ArrayValue) cache.pendingData, 0);
        Constants.TriState state = rootEntry == null ? Constants.TriState._invalid_bool
            : (rootEntry.record.color & 1) == (byte) Constants.Colors.de_black.value()
            ? Constants.TriState._true
            : Constants.TriState._false;
        return createDocumentBytes(0, cache.surface, state, cache.lastEntry, cache.entries, cellValue);
    }

    public static NodeList readDocument(
        RecordReader reader,
        ValueHolder headerHolder,
        IntArrayHolder fatHolder,
        IntArrayHolder miniFatHolder,
        CellValue cellValue
    ) {
        NodeList result = null;
        ImageSurface header = new ImageSurface();
        int[] fat = null;
        int[] miniFat = null;
        if (readSuperblock(reader, header, cellValue)) {
            int sectorCount = header.fatSectorCount;
            int[] difat = new int[sectorCount];
            if (readBatIndices(reader, header, difat, cellValue)) {
                int entriesPerSector = (1 << header.sectorShift) / 4;
                fat = new int[entriesPerSector * sectorCount];
                if (readSectorsFromChain(reader, header, difat, sectorCount, fat, cellValue)) {
                    miniFat = new int[header.miniFatSectorCount * entriesPerSector];
                    if (readMiniBatChain(reader, header, fat, miniFat, cellValue)) {
                        result = ArchiveCodec.newList();
                        if (!readDirectorySectors(reader, header, fat, result, cellValue)) {
                            ArchiveCodec.removeAll(result);
                            if (result != null) {
                                result.release();
                            }

                            result = null;
                        }
                    }
                }
            }
        }

        headerHolder.set(header);
        fatHolder.set(fat);
        miniFatHolder.set(miniFat);
        return result;
    }

    public static NodeList buildDirectoryEntries(
        Constants.TriState state,
        ZipTreeNode root,
        ArrayValue nodes,
        int miniStreamSize,
        int formatVersion
    ) {
        NodeList entries = ArchiveCodec.newList();
        boolean isVersion16 = formatVersion == 16;
        boolean rootBlack = state == Constants.TriState._invalid_bool ? !isVersion16 : state == Constants.TriState._true;
        byte red = (byte) Constants.Colors.de_red.value();
        byte black = (byte) Constants.Colors.de_black.value();
        int nextIndex = 1;
        FieldBlock rootEntry = new FieldBlock(0);
        rootEntry.record.entryType = (byte) Constants.EntryType._stgty_root.value();
        rootEntry.setName(new MutableString("Root Entry"));
        rootEntry.record.color = rootBlack ? black : red;
        rootEntry.record.leftSibling = -1;
        rootEntry.record.rightSibling = -1;
        rootEntry.record.child = 1;
        rootEntry.record.startSector = -2;
        setRootClassId(rootEntry, formatVersion);
        rootEntry.record.streamSize = miniStreamSize;
        if (miniStreamSize > 0) {
            // the mini stream is stored right after the regular streams
            int streamSectors = countStreamSectors(nodes);
            rootEntry.record.startSector = streamSectors;
        }
        ArchiveCodec.addItem(entries, rootEntry, false);

        int nextSector = 0;
        int nextMiniSector = 0;
        int count = ArchiveCodec.countItems(nodes);
        for (int i = 0; i < count; i++) {
            ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
            if (node == root) {
                rootEntry.record.child = nextIndex;
            }
            FieldBlock entry = new FieldBlock(nextIndex++);
            node.link = entry;
            entry.setName(node.path);
            entry.record.color = node.black ? black : node.forceBlack ? black : red;
            entry.record.leftSibling = -1;
            entry.record.rightSibling = -1;
            if (node instanceof ByteEntry) {
                ByteEntry stream = (ByteEntry) node;
                entry.record.entryType = (byte) Constants.EntryType._stgty_stream.value();
                entry.record.child = -1;
                entry.record.streamSize = stream.length;
                if (miniStreamEnabled && entry.record.streamSize < 4096) {
                    if (stream.length == 0) {
                        entry.record.startSector = -2;
                    } else {
                        entry.record.startSector = nextMiniSector;
                    }
                    nextMiniSector = (stream.length + 64 - 1) / 64 + nextMiniSector;
                } else {
                    entry.record.startSector = nextSector;
                    nextSector = (stream.length + 512 - 1) / 512 + nextSector;
                }
            } else {
                entry.record.entryType = (byte) Constants.EntryType._stgty_storage.value();
                entry.record.startSector = 0;
            }
            ArchiveCodec.addItem(entries, entry, false);
        }

        int linkCount = ArchiveCodec.countItems(nodes);
        for (int i = 0; i < linkCount; i++) {
            ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
            if (node.left != null) {
                node.link.record.leftSibling = node.left.link.length;
            }
            if (node.right != null) {
                node.link.record.rightSibling = node.right.link.length;
            }
            if (node instanceof StorageNode) {
                StorageNode storage = (StorageNode) node;
                if (storage.firstChild != null) {
                    storage.link.record.child = storage.firstChild.link.length;
                }
            }
        }

        int clearCount = ArchiveCodec.countItems(nodes);
        for (int i = 0; i < clearCount; i++) {
            ((ZipTreeNode) ArchiveCodec.itemAt2(nodes, i)).link = null;
        }
        return entries;
    }

    public static MutableString readUtf16Name(byte[] bytes, int offset, int length) {
        int maxChars = length / 2;

        int count;
        for (count = 0; count < maxChars; ++count) {
            byte bValue = bytes[offset + count * 2];
            byte hiByte = bytes[offset + count * 2 + 1];
            char c = (char)(((hiByte & 255) << 8) + (bValue & 255));
            if (c == 0) {
                break;
            }
        }

        return ArchiveCodec.readBytes(bytes, offset, count * 2, StringEncoding.NSUnicodeStringEncoding);
    }

    public static ImageSurface createHeaderSurface(ImageSurface source, ArrayValue root) {
        ImageSurface header = new ImageSurface();
        int rootSize = countFatSectors(root);
        int miniCount = countStreamSectors(root);
        int fatCount = countMiniStreamSectors(root);
        int difatCount = countMiniFatSectors(root);
        int totalSectors = miniCount + fatCount + difatCount;
        int fatSectorCount = (((rootSize - 109) + 127) - 1) / 127;
        if (source != null) {
            header.signature[0] = source.signature[0];
            header.signature[1] = source.signature[1];
            header.signature[2] = source.signature[2];
            header.signature[3] = source.signature[3];
            header.signature[4] = source.signature[4];
            header.signature[5] = source.signature[5];
            header.signature[6] = source.signature[6];
            header.signature[7] = source.signature[7];
            header.minorVersion = source.minorVersion;
            header.majorVersion = source.majorVersion;
            header.byteOrder = source.byteOrder;
            header.sectorShift = source.sectorShift;
            header.miniSectorShift = source.miniSectorShift;
        } else {
            header.signature[0] = -48;
            header.signature[1] = -49;
            header.signature[2] = 17;
            header.signature[3] = -32;
            header.signature[4] = -95;
            header.signature[5] = -79;
            header.signature[6] = 26;
            header.signature[7] = -31;
            header.minorVersion = '>';
            header.majorVersion = '\u0003';
            header.byteOrder = '\ufffe';
            header.sectorShift = '\t';
            header.miniSectorShift = '\u0006';
        }

        header.reserved1 = '\0';
        header.reserved2 = 0;
        header.directorySectorCount = 0;
        header.fatSectorCount = rootSize;
        header.firstDirectorySector = totalSectors + fatSectorCount + rootSize;
        header.transactionSignature = 0;
        header.difatSectorCount = fatSectorCount;
        header.firstDifatSector = fatSectorCount != 0 ? totalSectors : -2;
        header.miniStreamCutoff = miniStreamEnabled ? 4096 : 0;
        header.firstMiniFatSector = difatCount != 0 ? miniCount + fatCount : -2;
        header.miniFatSectorCount = difatCount;

        for (int i = 0; i < MathUtil.min(rootSize, 109); ++i) {
            header.difat[i] = totalSectors + fatSectorCount + i;
        }

        for (int i = rootSize; i < 109; ++i) {
            header.difat[i] = -1;
        }

        return header;
    }

    public static SurfaceCache createEmpty() {
        return new SurfaceCache();
    }

    public static SurfaceCache loadDocument(RecordReader reader, CellValue cellValue) {
        SurfaceCache document = new SurfaceCache();
        ValueHolder headerHolder = new ValueHolder();
        IntArrayHolder fatHolder = new IntArrayHolder();
        IntArrayHolder miniFatHolder = new IntArrayHolder();
        document.pendingData = readDocument(reader, headerHolder, fatHolder, miniFatHolder, cellValue);
        document.surface = (ImageSurface) headerHolder.get();
        document.primaryPixels = fatHolder.get();
        document.secondaryPixels = miniFatHolder.get();
        if (document.pendingData != null) {
            FieldBlock rootEntry = (FieldBlock) ArchiveCodec.itemAt((ArrayValue) document.pendingData, 0);
            NodeList nodesByIndex = ArchiveCodec.newList();
            int count = ArchiveCodec.countItems((ArrayValue) document.pendingData);
            for (int i = 0; i < count; i++) {
                FieldBlock entry = (FieldBlock) ArchiveCodec.itemAt2(document.pendingData, i);
                boolean black = (entry.record.color & 1) == (byte) Constants.Colors.de_black.value();
                ZipTreeNode node = null;
                MutableString name = entry.getName();
                if (entry.record.entryType == (byte) Constants.EntryType._stgty_stream.value()) {
                    IntHolder length = new IntHolder(0);
                    byte[] data = readEntryData(reader, document.surface, document.primaryPixels, document.secondaryPixels, rootEntry, entry, length, cellValue);
                    if (data == null) {
                        if (document != null) {
                            document.release();
                            document = null;
                        }
                        break;
                    }
                    // ByteEntry's fourth argument is the directory flag: the colour is set as StorageNode sets it
                    node = new ByteEntry(data, length.get(), name, false);
                    node.black = black;
                    ((ByteEntry) node).loaded = true;
                } else if (entry.record.entryType == (byte) Constants.EntryType._stgty_storage.value()) {
                    node = new StorageNode(name, black);
                }
                if (node != null) {
                    node.link = entry;
                    ArchiveCodec.addItem(document.entries, node, false);
                    ArchiveCodec.putItem(nodesByIndex, entry.length, node);
                }
                if (name != null) {
                    name.release();
                }
            }
            if (document == null) {
                ArchiveCodec.removeAll(nodesByIndex);
                nodesByIndex.release();
                return null;
            }

            int nodeCount = ArchiveCodec.countItems((ArrayValue) document.entries);
            for (int i = 0; i < nodeCount; i++) {
                ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(document.entries, i);
                if (node.link.length == rootEntry.record.child) {
                    document.lastEntry = node;
                }
                if (node.link.record.leftSibling != -1) {
                    node.left = (ZipTreeNode) ArchiveCodec.itemAt2(nodesByIndex, node.link.record.leftSibling);
                }
                if (node.link.record.rightSibling != -1) {
                    node.right = (ZipTreeNode) ArchiveCodec.itemAt2(nodesByIndex, node.link.record.rightSibling);
                }
                if (node.link.record.child != -1) {
                    ZipTreeNode child = (ZipTreeNode) ArchiveCodec.itemAt2(nodesByIndex, node.link.record.child);
                    ((StorageNode) node).firstChild = child;
                }
                node.link = null;
            }

            int parentCount = ArchiveCodec.countItems((ArrayValue) document.entries);
            for (int i = 0; i < parentCount; i++) {
                ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(document.entries, i);
                if (node instanceof StorageNode) {
                    StorageNode storage = (StorageNode) node;
                    if (storage.firstChild != null) {
                        storage.firstChild.setParent(storage);
                    }
                }
            }
            ArchiveCodec.removeAll(nodesByIndex);
            if (nodesByIndex != null) {
                nodesByIndex.release();
            }
            return document;
        }

        if (document != null) {
            document.release();
            document = null;
        }
        return document;
    }

    public static void setRootClassId(FieldBlock entry, int formatVersion) {
        Guid classId = entry.record.classId;
        if (formatVersion == 16) {
            classId.data1 = 1686211856;
            classId.data2 = '\u4f9b';
            classId.data3 = '\u11cf';
            classId.data4[0] = -122;
            classId.data4[1] = -22;
            classId.data4[2] = 0;
            classId.data4[3] = -86;
            classId.data4[4] = 0;
            classId.data4[5] = -71;
            classId.data4[6] = 41;
            classId.data4[7] = -24;
        } else {
            classId.data1 = 133382;
            classId.data2 = '\0';
            classId.data3 = '\0';
            classId.data4[0] = -64;
            classId.data4[1] = 0;
            classId.data4[2] = 0;
            classId.data4[3] = 0;
            classId.data4[4] = 0;
            classId.data4[5] = 0;
            classId.data4[6] = 0;
            classId.data4[7] = 70;
        }
    }

    // Splits a path such as "\storage\stream" into its parts.
    public static boolean splitPath(MutableString path, NodeList parts) {
        int length = ArchiveCodec.lengthOf(path);
        if (length > 0) {
            int start = 1;
            while (ArchiveCodec.charAt(path, start - 1) == '\\') {
                int separator = ArchiveCodec.indexOf(path, '\\', start);
                if (separator != -1) {
                    ArchiveCodec.addItem(parts, ArchiveCodec.substring(path, start, separator - start), false);
                    start = separator + 1;
                    continue;
                }
                if (length > start) {
                    ArchiveCodec.addItem(parts, ArchiveCodec.substring(path, start, length - start), false);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public static boolean extractStream(RecordReader reader, MutableString path, BiffWriter writer, CellValue cellValue) {
        boolean result = false;
        NodeList parts = ArchiveCodec.newList();
        if (splitPath(path, parts)) {
            ImageSurface header = new ImageSurface();
            if (readSuperblock(reader, header, cellValue)) {
                int sectorCount = header.fatSectorCount;
                int[] fatSectors = new int[sectorCount];
                if (readBatIndices(reader, header, fatSectors, cellValue)) {
                    int entriesPerSector = (1 << header.sectorShift) / 4;
                    int[] fat = new int[entriesPerSector * sectorCount];
                    if (readSectorsFromChain(reader, header, fatSectors, sectorCount, fat, cellValue)) {
                        NodeList entries = ArchiveCodec.newList();
                        if (readDirectorySectors(reader, header, fat, entries, cellValue)) {
                            FieldBlock rootEntry = (FieldBlock) ArchiveCodec.itemAt((ArrayValue) entries, 0);
                            int index = findEntryIndex(entries, rootEntry.record.child, parts, 0);
                            if (index != -1) {
                                FieldBlock entry = (FieldBlock) ArchiveCodec.itemAt((ArrayValue) entries, index);
                                int miniFatSectors = header.miniFatSectorCount;
                                if (miniFatSectors > 0 && entry.record.streamSize < header.miniStreamCutoff) {
                                    int[] miniFat = new int[miniFatSectors * entriesPerSector];
                                    if (readMiniBatChain(reader, header, fat, miniFat, cellValue)) {
                                        BufferWriter miniStream = new BufferWriter(4096);
                                        if (copyStream(reader, header, fat, rootEntry, miniStream, cellValue)) {
                                            IntHolder miniStreamLength = new IntHolder(0);
                                            byte[] miniStreamBytes = miniStream.toBytes(miniStreamLength);
                                            BufferReader miniReader = new BufferReader(miniStreamBytes, miniStreamLength.get());
                                            result = copyMiniStream(header, miniFat, miniReader, entry, writer, cellValue);
                                            if (miniReader != null) {
                                                miniReader.release();
                                            }
                                        } else {
                                            result = false;
                                        }
                                        if (miniStream != null) {
                                            miniStream.release();
                                        }
                                    } else {
                                        result = false;
                                    }
                                } else {
                                    result = copyStream(reader, header, fat, entry, writer, cellValue);
                                }
                            }
                        }
                        ArchiveCodec.removeAll(entries);
                        if (entries != null) {
                            entries.release();
                        }
                    }
                }
            }
            if (header != null) {
                header.release();
            }
        }
        ArchiveCodec.removeAll(parts);
        if (parts != null) {
            parts.release();
        }
        return result;
    }

    public static boolean readTimestamp(RecordReader reader, TimeStamp time) {
        return time.read(reader);
    }

    public static boolean readDirectoryRecord(RecordReader reader, DirectoryRecord record, CellValue cellValue) {
        boolean result = false;
        try {
            boolean nameRead = ArchiveCodec.readInto(reader, record.nameBytes, 0, 64, true);
            record.nameLength = ArchiveCodec.readUnsignedShort(reader);
            record.entryType = ArchiveCodec.readByte(reader);
            record.color = ArchiveCodec.readByte(reader);
            record.leftSibling = ArchiveCodec.readInt(reader);
            record.rightSibling = ArchiveCodec.readInt(reader);
            record.child = ArchiveCodec.readInt(reader);
            boolean ok = nameRead && record.classId.read(reader);
            record.stateBits = ArchiveCodec.readUnsignedInt(reader);
            ok = ok && readTimestamp(reader, record.creationTime) && readTimestamp(reader, record.modifiedTime);
            record.startSector = ArchiveCodec.readInt(reader);
            record.streamSize = ArchiveCodec.readInt(reader);
            record.streamSizeHigh = ArchiveCodec.readUnsignedShort(reader);
            ArchiveCodec.readByte(reader);
            ArchiveCodec.readByte(reader);
            result = ok;
        } catch (Exception ex) {
        }
        return result;
    }

    public static boolean readSectorEntries(
        RecordReader reader,
        ImageSurface header,
        int sector,
        int[] table,
        int offset,
        CellValue cellValue
    ) {
        int sectorSize = 1 << header.sectorShift;
        int count = sectorSize / 4;
        if (sector < 0 || sector > maxSectorIndex(header) || offset < 0 || table.length - offset < count) {
            return false;
        }
        // sector data starts after the header sector
        reader.seek(sectorOffset(header, sector));
        for (int i = 0; i < count; i++) {
            IntHolder value = new IntHolder();
            if (!ArchiveCodec.readIntInto(reader, value)) {
                return false;
            }
            table[offset + i] = value.get();
        }
        return true;
    }

    public static boolean readDirectorySector(
        RecordReader reader,
        ImageSurface header,
        NodeList entries,
        IntHolder index,
        CellValue cellValue
    ) {
        int entriesPerSector = (1 << header.sectorShift) / 128;
        for (int i = 0; i < entriesPerSector; i++) {
            FieldBlock entry = new FieldBlock(index.get());
            if (!readDirectoryRecord(reader, entry.record, cellValue)) {
                if (entry != null) {
                    entry.release();
                }
                return false;
            }
            ArchiveCodec.addItem(entries, entry, false);
            if (index != null) {
                index.set(index.get() + 1);
            }
        }
        return true;
    }

    public static boolean readSuperblock(RecordReader reader, ImageSurface header, CellValue cellValue) {
        boolean result = false;
        try {
            boolean signatureRead = ArchiveCodec.readInto(reader, header.signature, 0, 8, true);
            BoolHolder legacySignature = new BoolHolder(false);
            boolean ok;
            if (signatureRead && checkSignature(header, legacySignature)) {
                CharHolder charValue = new CharHolder('\0');
                IntHolder intValue = new IntHolder(0);
                ok = signatureRead && header.classId.read(reader) && ArchiveCodec.readCharInto(reader, charValue, false);
                header.minorVersion = charValue.get();
                ok = ok && ArchiveCodec.readCharInto(reader, charValue, false);
                header.majorVersion = charValue.get();
                ok = ok && ArchiveCodec.readCharInto(reader, charValue, false);
                header.byteOrder = charValue.get();
                ok = ok && ArchiveCodec.readCharInto(reader, charValue, false);
                header.sectorShift = charValue.get();
                ok = ok && ArchiveCodec.readCharInto(reader, charValue, false);
                header.miniSectorShift = charValue.get();
                ok = ok && ArchiveCodec.readCharInto(reader, charValue, false);
                header.reserved1 = charValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.reserved2 = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.directorySectorCount = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.fatSectorCount = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.firstDirectorySector = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.transactionSignature = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.miniStreamCutoff = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.firstMiniFatSector = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.miniFatSectorCount = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.firstDifatSector = intValue.get();
                ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                header.difatSectorCount = intValue.get();
                for (int i = 0; i < 109; i++) {
                    ok = ok && ArchiveCodec.readIntInto(reader, intValue);
                    header.difat[i] = intValue.get();
                }
                ok = ok && hasValidLayout(header);
            } else {
                ok = false;
            }
            result = ok;
        } catch (Exception ex) {
        }
        return result;
    }

    public static boolean readDifatChain(RecordReader reader, ImageSurface header, int[] table) {
        int sectorSize = 1 << header.sectorShift;
        int sector = header.firstDifatSector;
        int entriesPerSector = sectorSize / 4;
        int index = 0;
        for (int i = 0; i < header.difatSectorCount; i++) {
            if (sector < 0 || sector > maxSectorIndex(header)) {
                return false;
            }
            reader.seek(sectorOffset(header, sector));
            // the last entry of each DIFAT sector links to the next one
            for (int j = 0; j < entriesPerSector - 1; j++) {
                int value = ArchiveCodec.readInt(reader);
                table[index++] = value;
                if (value == -2) {
                    break;
                }
            }
            sector = ArchiveCodec.readInt(reader);
        }
        return true;
    }

    public static boolean readSectorsFromChain(
        RecordReader reader,
        ImageSurface header,
        int[] sectors,
        int sectorCount,
        int[] table,
        CellValue cellValue
    ) {
        int entriesPerSector = (1 << header.sectorShift) / 4;
        int offset = 0;
        for (int i = 0; i < sectorCount; i++) {
            if (!readSectorEntries(reader, header, sectors[i], table, offset, cellValue)) {
                return false;
            }
            offset += entriesPerSector;
        }
        return true;
    }

    public static boolean readDirectorySectors(
        RecordReader reader,
        ImageSurface header,
        int[] fat,
        NodeList entries,
        CellValue cellValue
    ) {
        int sector = header.firstDirectorySector;
        IntHolder index = new IntHolder(0);
        int visited = 0;
        do {
            if (sector < 0 || sector >= fat.length || sector > maxSectorIndex(header) || ++visited > fat.length) {
                return false;
            }
            reader.seek(sectorOffset(header, sector));
            if (!readDirectorySector(reader, header, entries, index, cellValue)) {
                return false;
            }
            sector = fat[sector];
        } while (sector != -2);
        return true;
    }

    public static boolean copyStream(
        RecordReader reader,
        ImageSurface header,
        int[] fat,
        FieldBlock entry,
        BiffWriter writer,
        CellValue cellValue
    ) {
        int sectorSize = 1 << header.sectorShift;
        int remaining = entry.record.streamSize;
        int sector = entry.record.startSector;
        if ((long) remaining > (long) fat.length * sectorSize) {
            return false;
        }
        byte[] buffer = new byte[sectorSize];
        while (remaining > 0) {
            int chunk = MathUtil.min(sectorSize, remaining);
            if (sector < 0 || sector >= fat.length || sector > maxSectorIndex(header)) {
                return false;
            }
            reader.seek(sectorOffset(header, sector));
            if (!ArchiveCodec.readInto(reader, buffer, 0, chunk, true) || !ArchiveCodec.writeBytes(writer, buffer, 0, chunk)) {
                return false;
            }
            remaining -= chunk;
            sector = fat[sector];
        }
        return true;
    }

    public static boolean readBatIndices(RecordReader reader, ImageSurface header, int[] fatSectors, CellValue cellValue) {
        boolean ok = true;
        int[] difat = null;
        int difatSectors = header.difatSectorCount;
        if (difatSectors > 0) {
            difat = new int[((1 << header.sectorShift) / 4 - 1) * difatSectors];
            if (!readDifatChain(reader, header, difat)) {
                ok = false;
            }
        }
        int remaining = header.fatSectorCount;
        int i = 0;
        // the first 109 FAT sector indices live in the header
        while (--remaining >= 0) {
            if (i < 109) {
                fatSectors[i] = header.difat[i];
            } else {
                fatSectors[i] = difat[i - 109];
            }
            i++;
        }
        return ok;
    }

    public static boolean readMiniBatChain(
        RecordReader reader,
        ImageSurface header,
        int[] fat,
        int[] miniFat,
        CellValue cellValue
    ) {
        int sectorCount = header.miniFatSectorCount;
        if (sectorCount > 0) {
            int entriesPerSector = (1 << header.sectorShift) / 4;
            int sector = header.firstMiniFatSector;
            int offset = 0;
            for (int i = 0; i < sectorCount; i++) {
                if (sector < 0 || sector >= fat.length) {
                    return false;
                }
                if (!readSectorEntries(reader, header, sector, miniFat, offset, cellValue)) {
                    return false;
                }
                offset += entriesPerSector;
                sector = fat[sector];
            }
        }
        return true;
    }

    public static boolean writeDocument(
        BiffWriter writer,
        int formatVersion,
        ImageSurface header,
        Constants.TriState state,
        ZipTreeNode root,
        ArrayValue entries,
        CellValue cellValue
    ) {
        boolean result = false;
        IntHolder miniFatLength = new IntHolder(0);
        int[] miniFat = buildMiniFat(entries, miniFatLength);
        ImageSurface newHeader = createHeaderSurface(header, entries);
        if (writeHeader(writer, newHeader, cellValue)) {
            IntHolder miniStreamSize = new IntHolder(0);
            if (writeStreams(writer, entries, miniStreamSize)
                && writeMiniFat(writer, newHeader, miniFat, miniFatLength.get())
                && writeDifat(writer, newHeader, entries)) {
                IntHolder fatLength = new IntHolder(0);
                if (writeFat(writer, newHeader, buildFat(newHeader, entries, fatLength), fatLength.get())) {
                    NodeList directory = buildDirectoryEntries(state, root, entries, miniStreamSize.get(), formatVersion);
                    if (writeDirectory(writer, newHeader, directory, cellValue)) {
                        result = true;
                    }
                    ArchiveCodec.removeAll(directory);
                    if (directory != null) {
                        directory.release();
                    }
                }
            }
        }
        if (newHeader != null) {
            newHeader.release();
        }
        return result;
    }

    public static boolean writeStreams(BiffWriter writer, ArrayValue nodes, IntHolder miniStreamSize) {
        boolean ok = true;
        int count = ArchiveCodec.countItems(nodes);
        for (int i = 0; i < count; i++) {
            ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
            if (node instanceof ByteEntry) {
                ByteEntry stream = (ByteEntry) node;
                if ((!miniStreamEnabled || stream.length >= 4096) && !writePadded(writer, stream.bytes, stream.length, '\u0200')) {
                    ok = false;
                    break;
                }
            }
        }
        if (miniStreamEnabled) {
            int start = writer.position();
            int miniCount = ArchiveCodec.countItems(nodes);
            for (int i = 0; i < miniCount; i++) {
                ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
                if (node instanceof ByteEntry) {
                    ByteEntry stream = (ByteEntry) node;
                    if (stream.length > 0 && stream.length < 4096 && !writePadded(writer, stream.bytes, stream.length, '@')) {
                        ok = false;
                        break;
                    }
                }
            }
            int written = writer.position() - start;
            if ((written + 512 - 1) / 512 * 512 > written) {
                ok = ok && writer.alignTo(0, 512);
            }
            if (miniStreamSize != null) {
                miniStreamSize.set(written);
            }
            return ok;
        }
        return ok;
    }

    public static boolean writeTimestamp(BiffWriter writer, TimeStamp time) {
        return time.write(writer);
    }

    public static boolean writeDirectoryRecord(BiffWriter writer, DirectoryRecord record, CellValue cellValue) {
        return ArchiveCodec.writeBytes(writer, record.nameBytes, 0, 64)
            && ArchiveCodec.writeUnsignedShort(writer, record.nameLength)
            && ArchiveCodec.writeByte(writer, record.entryType)
            && ArchiveCodec.writeByte(writer, record.color)
            && ArchiveCodec.writeInt(writer, record.leftSibling)
            && ArchiveCodec.writeInt(writer, record.rightSibling)
            && ArchiveCodec.writeInt(writer, record.child)
            && record.classId.write(writer)
            && ArchiveCodec.writeUnsignedInt(writer, record.stateBits)
            && writeTimestamp(writer, record.creationTime)
            && writeTimestamp(writer, record.modifiedTime)
            && ArchiveCodec.writeInt(writer, record.startSector)
            && ArchiveCodec.writeInt(writer, record.streamSize)
            && ArchiveCodec.writeUnsignedShort(writer, record.streamSizeHigh)
            && ArchiveCodec.writeByte(writer, (byte) 0)
            && ArchiveCodec.writeByte(writer, (byte) 0);
    }

    public static boolean writeDifat(BiffWriter writer, ImageSurface header, ArrayValue nodes) {
        boolean ok = true;
        if (header.difatSectorCount > 0) {
            int streamSectors = countStreamSectors(nodes);
            int miniStreamSectors = countMiniStreamSectors(nodes);
            int difatSector = countMiniFatSectors(nodes) + (streamSectors + miniStreamSectors);
            int fatSector = (header.fatSectorCount - 109 + 127 - 1) / 127 + difatSector + 109;
            int remaining = header.fatSectorCount - 109;
            ok = true;
            while (remaining > 0) {
                int count = MathUtil.min(remaining, 127);
                for (int i = 0; i < count; i++) {
                    ok = ok && ArchiveCodec.writeInt(writer, fatSector++);
                }
                for (int i = count; i < 127; i++) {
                    ok = ok && ArchiveCodec.writeInt(writer, -1);
                }
                remaining -= count;
                if (remaining > 0) {
                    // link to the next DIFAT sector
                    ok = ok && ArchiveCodec.writeInt(writer, ++difatSector);
                } else {
                    ok = ok && ArchiveCodec.writeInt(writer, -2);
                }
            }
        }
        return ok;
    }

    public static boolean writeDirectorySector(
        BiffWriter writer,
        ImageSurface header,
        NodeList entries,
        IntHolder index,
        CellValue cellValue
    ) {
        int entriesPerSector = (1 << header.sectorShift) / 128;
        int count = MathUtil.min(entriesPerSector, ArchiveCodec.sizeOf((ArrayValue) entries) - index.get());
        boolean ok = true;
        for (int i = 0; i < count; i++) {
            if (!writeDirectoryRecord(writer, ((FieldBlock) ArchiveCodec.itemAt2(entries, index.get())).record, cellValue)) {
                ok = false;
                break;
            }
            if (index != null) {
                index.set(index.get() + 1);
            }
        }
        if (count < entriesPerSector) {
            DirectoryRecord empty = new DirectoryRecord();
            empty.entryType = (byte) Constants.EntryType._stgty_invalid.value();
            for (int i = 0; i < entriesPerSector - count; i++) {
                if (!writeDirectoryRecord(writer, empty, cellValue)) {
                    ok = false;
                    break;
                }
            }
            if (empty != null) {
                empty.release();
            }
            return ok;
        }
        return ok;
    }

    public static boolean writeDirectory(BiffWriter writer, ImageSurface header, NodeList entries, CellValue cellValue) {
        int count = ArchiveCodec.sizeOf((ArrayValue) entries);
        IntHolder index = new IntHolder(0);
        while (writeDirectorySector(writer, header, entries, index, cellValue)) {
            if (index.get() >= count) {
                return true;
            }
        }
        return false;
    }

    public static boolean writeHeader(BiffWriter writer, ImageSurface header, CellValue cellValue) {
        boolean ok = ArchiveCodec.writeBytes(writer, header.signature, 0, 8)
            && header.classId.write(writer)
            && ArchiveCodec.writeChar(writer, header.minorVersion)
            && ArchiveCodec.writeChar(writer, header.majorVersion)
            && ArchiveCodec.writeChar(writer, header.byteOrder)
            && ArchiveCodec.writeChar(writer, header.sectorShift)
            && ArchiveCodec.writeChar(writer, header.miniSectorShift)
            && ArchiveCodec.writeChar(writer, header.reserved1)
            && ArchiveCodec.writeInt(writer, header.reserved2)
            && ArchiveCodec.writeInt(writer, header.directorySectorCount)
            && ArchiveCodec.writeInt(writer, header.fatSectorCount)
            && ArchiveCodec.writeInt(writer, header.firstDirectorySector)
            && ArchiveCodec.writeInt(writer, header.transactionSignature)
            && ArchiveCodec.writeInt(writer, header.miniStreamCutoff)
            && ArchiveCodec.writeInt(writer, header.firstMiniFatSector)
            && ArchiveCodec.writeInt(writer, header.miniFatSectorCount)
            && ArchiveCodec.writeInt(writer, header.firstDifatSector)
            && ArchiveCodec.writeInt(writer, header.difatSectorCount);
        for (int i = 0; i < 109; i++) {
            ok = ok && ArchiveCodec.writeInt(writer, header.difat[i]);
        }
        return ok;
    }

    public static boolean writeFat(BiffWriter writer, ImageSurface header, int[] fat, int length) {
        boolean ok = true;
        for (int i = 0; i < length; i++) {
            ok = ok && ArchiveCodec.writeInt(writer, fat[i]);
        }
        int entriesPerSector = (1 << header.sectorShift) / 4;
        int used = length % entriesPerSector;
        if (used > 0) {
            int padding = entriesPerSector - used;
            for (int i = 0; i < padding; i++) {
                ok = ok && ArchiveCodec.writeInt(writer, -1);
            }
        }
        return ok;
    }

    public static boolean saveDocument(BiffWriter writer, SurfaceCache document, CellValue cellValue) {
        FieldBlock rootEntry = (FieldBlock) ArchiveCodec.itemAt((ArrayValue) document.pendingData, 0);
        Constants.TriState defaultState = Constants.TriState._invalid_bool;
        Constants.TriState state = rootEntry != null
            ? (rootEntry.record.color & 1) == (byte) Constants.Colors.de_black.value()
                ? Constants.TriState._true
                : Constants.TriState._false
            : defaultState;
        return writeDocument(writer, document.size, document.surface, state, document.lastEntry, document.entries, cellValue);
    }

    public static boolean writePadded(BiffWriter writer, byte[] data, int length, char alignment) {
        boolean ok = true;
        if (ArchiveCodec.writeBytes(writer, data, 0, length)) {
            if ((length + alignment - 1) / alignment * alignment > length && !writer.alignTo(0, alignment)) {
                ok = false;
            }
        } else {
            ok = false;
        }
        return ok;
    }

    public static boolean checkSignature(ImageSurface header, BoolHolder legacySignature) {
        boolean ok = true;
        if (header.signature[0] == -48 && header.signature[1] == -49 && header.signature[2] == 17 && header.signature[3] == -32
            && header.signature[4] == -95 && header.signature[5] == -79 && header.signature[6] == 26 && header.signature[7] == -31) {
            if (legacySignature != null) {
                legacySignature.set(false);
            }
        } else if (header.signature[0] == 14 && header.signature[1] == 17 && header.signature[2] == -4 && header.signature[3] == 13
            && header.signature[4] == -48 && header.signature[5] == -49 && header.signature[6] == 17 && header.signature[7] == -32) {
            if (legacySignature != null) {
                legacySignature.set(true);
            }
        } else {
            ok = false;
        }
        return ok;
    }

    public static boolean copyMiniStream(
        ImageSurface header,
        int[] miniFat,
        RecordReader miniStream,
        FieldBlock entry,
        BiffWriter writer,
        CellValue cellValue
    ) {
        int sectorSize = 1 << header.miniSectorShift;
        int remaining = entry.record.streamSize;
        int sector = entry.record.startSector;
        if ((long) remaining > (long) miniFat.length * sectorSize) {
            return false;
        }
        byte[] buffer = new byte[sectorSize];
        while (remaining > 0) {
            int chunk = MathUtil.min(sectorSize, remaining);
            if (sector < 0 || sector >= miniFat.length || sector > (Integer.MAX_VALUE >> header.miniSectorShift)) {
                return false;
            }
            miniStream.seek((long) ((1 << header.miniSectorShift) * sector));
            if (!ArchiveCodec.readInto(miniStream, buffer, 0, chunk, true) || !ArchiveCodec.writeBytes(writer, buffer, 0, chunk)) {
                return false;
            }
            remaining -= chunk;
            sector = miniFat[sector];
        }
        return true;
    }

    public static byte[] readStreamByPath(RecordReader reader, MutableString path, IntHolder length, CellValue cellValue) {
        byte[] data = null;
        reader.seek(0L);
        BufferWriter buffer = new BufferWriter(4096);
        if (extractStream(reader, path, buffer, cellValue)) {
            data = buffer.toBytes(length);
        } else if (length != null) {
            length.set(0);
        }
        if (buffer != null) {
            buffer.close();
        }
        return data;
    }

    public static byte[] readStream(
        RecordReader reader,
        ImageSurface header,
        int[] fat,
        FieldBlock entry,
        IntHolder length,
        CellValue cellValue
    ) {
        int size = entry.record.streamSize;
        int sectorSize = 1 << header.sectorShift;
        if (size < 0 || (long) size > (long) fat.length * sectorSize) {
            return null;
        }
        byte[] data = new byte[size];
        int sector = entry.record.startSector;
        int offset = 0;
        int remaining = size;
        while (remaining > 0) {
            int chunk = MathUtil.min(sectorSize, remaining);
            if (sector < 0 || sector >= fat.length || sector > maxSectorIndex(header)) {
                data = null;
                break;
            }
            reader.seek(sectorOffset(header, sector));
            if (!ArchiveCodec.readInto(reader, data, offset, chunk, false)) {
                data = null;
                break;
            }
            remaining -= chunk;
            offset += chunk;
            sector = fat[sector];
        }
        if (length != null) {
            length.set(size);
        }
        return data;
    }

    public static byte[] readEntryData(
        RecordReader reader,
        ImageSurface header,
        int[] fat,
        int[] miniFat,
        FieldBlock rootEntry,
        FieldBlock entry,
        IntHolder length,
        CellValue cellValue
    ) {
        byte[] data;
        if (header.miniFatSectorCount > 0 && entry.record.streamSize < header.miniStreamCutoff) {
            // small streams live inside the root entry's mini stream
            BufferWriter miniStream = new BufferWriter(4096);
            if (copyStream(reader, header, fat, rootEntry, miniStream, cellValue)) {
                IntHolder miniStreamLength = new IntHolder(0);
                byte[] miniStreamBytes = miniStream.toBytes(miniStreamLength);
                BufferReader miniReader = new BufferReader(miniStreamBytes, miniStreamLength.get());
                data = readMiniStream(header, miniFat, miniReader, entry, length, cellValue);
                if (miniReader != null) {
                    miniReader.release();
                }
            } else {
                data = null;
            }
            if (miniStream != null) {
                miniStream.release();
            }
        } else {
            data = readStream(reader, header, fat, entry, length, cellValue);
        }
        return data;
    }

    public static byte[] readMiniStream(
        ImageSurface header,
        int[] miniFat,
        RecordReader miniStream,
        FieldBlock entry,
        IntHolder length,
        CellValue cellValue
    ) {
        int size = entry.record.streamSize;
        int sectorSize = 1 << header.miniSectorShift;
        if (size < 0 || (long) size > (long) miniFat.length * sectorSize) {
            return null;
        }
        byte[] data = new byte[size];
        int sector = entry.record.startSector;
        int offset = 0;
        int remaining = size;
        while (remaining > 0) {
            int chunk = MathUtil.min(sectorSize, remaining);
            if (sector < 0 || sector >= miniFat.length || sector > (Integer.MAX_VALUE >> header.miniSectorShift)) {
                data = null;
                break;
            }
            miniStream.seek((long) ((1 << header.miniSectorShift) * sector));
            if (!ArchiveCodec.readInto(miniStream, data, offset, chunk, false)) {
                data = null;
                break;
            }
            remaining -= chunk;
            offset += chunk;
            sector = miniFat[sector];
        }
        if (length != null) {
            length.set(size);
        }
        return data;
    }

    public static int[] buildMiniFat(ArrayValue nodes, IntHolder length) {
        if (miniStreamEnabled) {
            int count = ArchiveCodec.countItems(nodes);
            int total = 0;
            for (int i = 0; i < count; i++) {
                ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
                if (node instanceof ByteEntry) {
                    ByteEntry stream = (ByteEntry) node;
                    if (stream.length < 4096) {
                        total = (stream.length + 64 - 1) / 64 + total;
                    }
                }
            }
            if (total > 0) {
                int[] table = new int[total];
                if (length != null) {
                    length.set(total);
                }
                int chainCount = ArchiveCodec.countItems(nodes);
                int index = 0;
                for (int i = 0; i < chainCount; i++) {
                    ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
                    if (node instanceof ByteEntry) {
                        ByteEntry stream = (ByteEntry) node;
                        if (stream.length > 0 && stream.length < 4096) {
                            int sectors = (stream.length + 64 - 1) / 64;
                            for (int j = 0; j < sectors - 1; j++) {
                                table[index] = index + 1;
                                index++;
                            }
                            table[index++] = -2;
                        }
                    }
                }
                return table;
            }
        }
        return null;
    }

    public static int[] buildFat(ImageSurface header, ArrayValue nodes, IntHolder length) {
        int streamSectors = countStreamSectors(nodes);
        int miniStreamSectors = countMiniStreamSectors(nodes);
        int miniFatSectors = countMiniFatSectors(nodes);
        int fatSectors = header.fatSectorCount;
        int difatSectors = header.difatSectorCount;
        int directorySectors = countDirectorySectors(nodes);
        int total = streamSectors + miniStreamSectors + miniFatSectors + difatSectors + fatSectors + directorySectors;
        if (length != null) {
            length.set(total);
        }
        int[] table = new int[total];
        int index = 0;
        int count = ArchiveCodec.countItems(nodes);
        for (int i = 0; i < count; i++) {
            ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
            if (node instanceof ByteEntry) {
                ByteEntry stream = (ByteEntry) node;
                if (!miniStreamEnabled || stream.length >= 4096) {
                    int sectors = (stream.length + 512 - 1) / 512;
                    for (int j = 0; j < sectors - 1; j++) {
                        table[index] = index + 1;
                        index++;
                    }
                    table[index++] = -2;
                }
            }
        }
        if (miniStreamSectors > 0) {
            for (int i = 0; i < miniStreamSectors - 1; i++) {
                table[index] = index + 1;
                index++;
            }
            table[index++] = -2;
            for (int i = 0; i < miniFatSectors - 1; i++) {
                table[index] = index + 1;
                index++;
            }
            table[index++] = -2;
        }
        // -4 marks DIFAT sectors, -3 marks FAT sectors
        for (int i = 0; i < difatSectors; i++) {
            table[index++] = -4;
        }
        for (int i = 0; i < fatSectors; i++) {
            table[index++] = -3;
        }
        for (int i = 0; i < directorySectors - 1; i++) {
            table[index] = index + 1;
            index++;
        }
        table[index++] = -2;
        return table;
    }

    public static int countMiniSectors(ArrayValue nodes) {
        int total = 0;
        if (miniStreamEnabled) {
            int count = ArchiveCodec.countItems(nodes);
            for (int i = 0; i < count; i++) {
                ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
                if (node instanceof ByteEntry) {
                    ByteEntry stream = (ByteEntry) node;
                    if (stream.length < 4096) {
                        total = (stream.length + 64 - 1) / 64 + total;
                    }
                }
            }
        }
        return total;
    }

    public static boolean writeMiniFat(BiffWriter writer, ImageSurface header, int[] miniFat, int length) {
        boolean ok = true;
        if (miniFat != null) {
            ok = true;
            for (int i = 0; i < length; i++) {
                ok = ok && ArchiveCodec.writeInt(writer, miniFat[i]);
            }
            int entriesPerSector = (1 << header.sectorShift) / 4;
            int used = length % entriesPerSector;
            if (used != 0) {
                int padding = entriesPerSector - used;
                for (int i = 0; i < padding; i++) {
                    ok = ok && ArchiveCodec.writeInt(writer, -1);
                }
            }
        }
        return ok;
    }

    public static int countMiniFatSectors(ArrayValue nodes) {
        return (countMiniSectors(nodes) * 4 + 512 - 1) / 512;
    }

    public static int countStreamSectors(ArrayValue nodes) {
        int count = ArchiveCodec.countItems(nodes);
        int total = 0;
        for (int i = 0; i < count; i++) {
            ZipTreeNode node = (ZipTreeNode) ArchiveCodec.itemAt2(nodes, i);
            if (node instanceof ByteEntry) {
                ByteEntry stream = (ByteEntry) node;
                if (!miniStreamEnabled || stream.length >= 4096) {
                    total = (stream.length + 512 - 1) / 512 + total;
                }
            }
        }
        return total;
    }

    public static int countDataSectors(ArrayValue nodes) {
        return countStreamSectors(nodes) + countMiniStreamSectors(nodes) + countMiniFatSectors(nodes);
    }

    public static int countDirectorySectors(ArrayValue nodes) {
        // one extra entry for the root, four entries per sector
        return (ArchiveCodec.sizeOf(nodes) + 1 + 4 - 1) / 4;
    }

    public static int countFatSectors(ArrayValue nodes) {
        int dataSectors = countDataSectors(nodes);
        int directorySectors = countDirectorySectors(nodes);
        int difatSectors = 0;
        int fatSectors;
        while (true) {
            fatSectors = 1;
            int firstCapacity = 127 - directorySectors;
            if (dataSectors + difatSectors > firstCapacity) {
                fatSectors = 1 + (dataSectors + difatSectors - firstCapacity + 127 - 1) / 127;
            }
            if (fatSectors <= 109) {
                return fatSectors;
            }
            int neededDifatSectors = (fatSectors - 109 + 127 - 1) / 127;
            if (neededDifatSectors <= difatSectors) {
                break;
            }
            difatSectors = neededDifatSectors;
        }
        return fatSectors;
    }

    private static int maxSectorIndex(ImageSurface header) {
        return (Integer.MAX_VALUE >> header.sectorShift) - 1;
    }

    private static long sectorOffset(ImageSurface header, int sector) {
        // the header occupies the first sector-sized block of the file
        return (long) (sector + 1) << header.sectorShift;
    }

    private static boolean hasValidLayout(ImageSurface header) {
        if ((header.sectorShift != 9 && header.sectorShift != 12) || header.miniSectorShift > header.sectorShift) {
            return false;
        }
        int entriesPerSector = (1 << header.sectorShift) / 4;
        int maxTableSectors = maxSectorIndex(header) / entriesPerSector + 1;
        return header.fatSectorCount >= 0 && header.fatSectorCount <= maxTableSectors
            && header.difatSectorCount >= 0 && header.difatSectorCount <= maxTableSectors
            && header.miniFatSectorCount >= 0 && header.miniFatSectorCount <= maxTableSectors
            && header.fatSectorCount <= 109 + (long) header.difatSectorCount * (entriesPerSector - 1);
    }

    public static SurfaceCache read(RecordReader reader, CellValue cellValue) {
        return loadDocument(reader, cellValue);
    }

    public static BytesValue write(SurfaceCache cache, CellValue cellValue) {
        return toDocument(cache, cellValue);
    }

    public static SurfaceCache newDocument() {
        return createEmpty();
    }
}
