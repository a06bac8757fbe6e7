/*
 * Holds a list of shape containers and computes the record's size, reads it and writes it. The
 * base record content comes first, followed by each container in list order. readContent takes the
 * container count from header.instance, so the header must match the list for a written record to
 * read back the same way.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class EscherDgContainer extends EscherRecord {
    public ArrayValue shapeContainers = null;

    public EscherDgContainer() {
        this.shapeContainers = ArchiveCodec.getDefaultState();
    }

    @Override
    public int getContentSize() {
        // The base content size plus the full size of every container in the list.
        int contentSize = super.getContentSize();
        int countItems = ArchiveCodec.countItems((NodeList) this.shapeContainers);
        for (int i = 0; i < countItems; i++) {
            contentSize += ((EscherShapeContainer) ArchiveCodec.getItem(this.shapeContainers, i)).getSize();
        }
        return contentSize;
    }

    @Override
    public boolean readContent(ByteArrayReader reader) {
        boolean readContent = super.readContent(reader);
        // After the first failure, each later container is still created and appended, but the
        // short-circuit stops it from being read. The list therefore always ends with
        // header.instance entries.
        for (int i = 0; i < this.header.instance; i++) {
            EscherShapeContainer escherShapeContainer = new EscherShapeContainer();
            if (readContent && escherShapeContainer.read(reader)) {
                readContent = true;
            } else {
                readContent = false;
            }
            ArchiveCodec.appendItem(this.shapeContainers, escherShapeContainer, false);
        }
        return readContent;
    }

    @Override
    public boolean writeContent(BufferWriter writer) {
        boolean writeContent = super.writeContent(writer);
        int countItems = ArchiveCodec.countItems((NodeList) this.shapeContainers);
        for (int i = 0; i < countItems; i++) {
            EscherShapeContainer escherShapeContainer = (EscherShapeContainer) ArchiveCodec.getItem(this.shapeContainers, i);
            // Once a write fails, the short-circuit skips writing every later container.
            writeContent = writeContent && escherShapeContainer.write(writer);
        }
        return writeContent;
    }

    @Override
    public void release() {
        ArchiveCodec.releaseChildren(this.shapeContainers);
        if (this.shapeContainers != null) {
            this.shapeContainers.dispose();
            this.shapeContainers = null;
        }
    }
}
