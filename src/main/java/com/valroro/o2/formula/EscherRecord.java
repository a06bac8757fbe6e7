package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/*
 * Represents an internal drawing record, such as a picture or a shape.
 */
class EscherRecord extends BaseValue {
    public EscherRecordHeader header = null; //the record's type and size
    public NodeList children = null; //the container's items
    public EscherRecord parent = null; //the containing record
    public BlipStoreEntry blip = null; //the store entry of a blip record, not owned


    //constructor
    public EscherRecord() {
        // Children start as null. writeChildren and getChildrenSize treat null as having no
        // children.
        header = new EscherRecordHeader();
        children = null;
        parent = null;
    }

    //returns the size of a record header
    public static int getHeaderSize() {
        return EscherRecordHeader.headerSize();
    }

    //returns the size of the record's data, not counting the header
    public int getContentSize() {
        return 0;
    }

    //initializes the record from the given type identifiers
    public void initHeader(byte version, char instance, char recordType) {
        header.version = version;
        header.recordType = recordType;
        // The instance is set last through setInstance, which also copies it to every parent
        // record.
        setInstance(instance);
    }

    //sets the record's instance, and that of the containing record
    public void setInstance(char value) {
        header.instance = value;
        // Walks up the parent chain, so every ancestor ends with the same instance value.
        if (parent != null) {
            parent.setInstance(value);
        }
    }

    //initializes an escher record from a shape geometry
    public void initFromHeader(ShapeGeometry value) {
        // Maps flags to version, kind to instance and level to record type. The size is then taken
        // as given instead of computed.
        initHeader(value.version, value.instance, value.recordType);
        header.length = value.length;
    }

    //called while the record is being visited; does nothing by default
    public void visitChildren(ShapeContainer visitor) {
    }

    //reads the record from a byte array
    public boolean readContent(ByteArrayReader source) {
        return true;
    }

    //writes the record to a byte array
    public boolean writeContent(BufferWriter destination) {
        return true;
    }

    //processes the record, then visits each child
    public void accept(ShapeContainer visitor) {
        // The visitor sees this record as added while its children are visited, and removes it
        // afterwards.
        visitor.add(this);
        visitChildren(visitor);
        visitor.removeChild(this);
    }

    //reads the record from a byte array
    public boolean read(ByteArrayReader source) {
        // The content is read only if the header was read.
        return (header.read(source) &&
                readContent(source));
    }

    //writes the record to a byte array
    public boolean write(BufferWriter destination) {
        // The size is recomputed before the header goes out, so header.length matches what
        // writeContent writes. getContentSize and writeContent must agree.
        updateHeaderSize();
        return (header.write(destination) &&
                writeContent(destination));
    }

    //adds the object's children to the given buffer writer
    public boolean writeChildren(BufferWriter destination) {
        boolean result = true;
        if (children != null) {
            int count = ArchiveCodec.countItems((ArrayValue)children);
            result = true;
            for (int child = 0; child < count; child++) {
                ByteBlob blob = (ByteBlob)ArchiveCodec.itemAt2(children, child);
                // Stops writing blobs after the first failure.
                result = result && blob.write(destination);
            }
        }
        return result;
    }

    //returns the size of the record in bytes
    public int getSize() {
        // Example: an 8-byte header with 17 bytes of content gives 25.
        return getHeaderSize() + getContentSize();
    }

    //updates the header's size value to be the size of the shape's actual data
    public void updateHeaderSize() {
        header.length = getContentSize();
    }

    //sums the sizes of all children
    public int getChildrenSize() {
        // Sums the sizes of the blob children. getContentSize does not include this sum.
        int result = 0;
        if (children != null) {
            int count = ArchiveCodec.countItems((ArrayValue)children);
            result = 0;
            for (int child = 0; child < count; child++) {
                result += ((ByteBlob)ArchiveCodec.itemAt2(children, child)).getSize();
            }
        }
        return result;
    }

    //releases what a subclass holds besides the header and children
    public void releaseResources() {
    }

    //releases the record's resources
    @Override
    public void dispose() {
        releaseResources();
        // The header and children are released, and each reference is set to null.
        if (header != null) {
            header.release();
            header = null;
        }

        ArchiveCodec.releaseChildren(children);
        if (children != null) {
            children.release();
            children = null;
        }
    }
}
