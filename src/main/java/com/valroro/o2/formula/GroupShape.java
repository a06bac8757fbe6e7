/*
 * Reads and writes a group record made of a header (shapeProps) followed by a run of child records
 * kept in children. readRange reads child headers and bodies until the bytes consumed since offset
 * reach allocatedSize. writeAtomOptional writes the header and then the body, and then goes back
 * to patch the header's length with the measured body size. canRead and canWrite touch only the
 * header, while needsWrite writes the children in list order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class GroupShape extends EmptyRecordHandler {

    /**
     * Header of the group; its length field is rewritten after every writeAtomOptional.
     */
    public BlankRecord shapeProps;
    /**
     * Child records in file order; stays null until a readRange call that has bytes left to read.
     */
    public NodeList children;


    public GroupShape(byte groupVersion, char instance, char kind) {
        shapeProps = null;
        children = null;

        shapeProps = new BlankRecord(groupVersion, instance, kind);
        children = null;
    }

    @Override
    public int getRecordVersion() {
        // Reports the header size from getSize, not the header's version field.
        return getSize();
    }

    /**
     * Returns size unchanged; writeAtomOptional passes the measured body size through it into the
     * header length.
     */
    public int toIndex(int size) {
        return size;
    }


    @Override
    public void setHeaderFields(byte groupVersion, char instance, char kind) {
        // The length is left as it was; only setContext and writeAtomOptional change it.
        shapeProps.version = groupVersion;
        shapeProps.instance = instance;
        shapeProps.recordType = kind;
    }

    @Override
    public void setContext(ShapeGeometry groupHeader) {
        // The cast requires a BlankRecord, so any other ShapeGeometry throws ClassCastException;
        // unlike setHeaderFields, the length is copied too.
        BlankRecord headerRec = (BlankRecord) groupHeader;
        shapeProps.version = headerRec.version;
        shapeProps.instance = headerRec.instance;
        shapeProps.recordType = headerRec.recordType;
        shapeProps.length = headerRec.length;
    }

    public void visit(ShapeContainer shapeContainer) {}

    public void copyFrom(GroupShape otherGroup) {
        setContext(otherGroup.shapeProps);
    }

    @Override
    public boolean readRange(ByteArrayReader data, IdCounter ctx, int offset, int allocatedSize) {
        ShapeContext context = (ShapeContext) ctx;
        boolean retVal;

        // Nothing is left in the range, so this succeeds without reading and leaves children as it
        // was.
        if ((data.position() - offset) >= allocatedSize) {
            retVal = true;
        } else {

            children = (children != null) ? children : new NodeList();

            BlankRecord dummy = new BlankRecord();
            // Reads the first child's header; a failed read skips the loop and makes the method
            // return false.
            retVal = dummy.read(data);

            int hdrSize = BlankRecord.headerSize();
            // Subtracting hdrSize tests where the header just read began. Example: with offset 100
            // and allocatedSize 40, a header read at 140 leaves the position at 140 + hdrSize, the
            // test gives 40, which is not below 40, and the loop stops.
            while (retVal && ((data.position() - offset) - hdrSize) < allocatedSize) {

                BinaryDataRecord2 record = new BinaryDataRecord2(dummy.version, dummy.instance, dummy.recordType);
                // The child is appended before its body is read, so a child whose readAtom fails
                // still stays in the list.
                ArchiveCodec.appendItem(children, record, false);
                // setContext also copies the header length, which the constructor call above does
                // not take.
                record.setContext(dummy);
                retVal = retVal && record.readAtom(data, context);

                // read the next header only while everything so far succeeded
                retVal = (retVal && dummy.read(data));
            }
            // Steps back over the last header read, which starts no child here, so the caller
            // reads it next.
            data.rewind(hdrSize);

            // delete dummy node
            if (dummy != null) {
                dummy.destroy();
            }

        }
        return retVal;
    }

    @Override
    public boolean canRead(ByteArrayReader data, IdCounter ctx) {
        return shapeProps.read(data);
    }

    @Override
    public boolean canWrite(BufferWriter data, IdCounter ctx) {
        return shapeProps.write(data);
    }

    @Override
    public ShapeGeometry getContext() {
        return shapeProps;
    }

    @Override
    public int getAtomType() {
        int allocatedSize = 0;
        if (children != null) {
            // Sums the children's getRecordVersion values; the result is 0 when there are no
            // children.
            int numChildren = ArchiveCodec.countItems((ArrayValue) children);
            for (int i = 0; i < numChildren; ++i) {
                BinaryDataRecord2 header = (BinaryDataRecord2) ArchiveCodec.itemAt2(children, i);
                allocatedSize += header.getRecordVersion();
            }
        }

        return allocatedSize;
    }


    public void acceptVisitor(ShapeContainer shapeContainer) {
        // The group is in shapeContainer only while visit runs.
        shapeContainer.add(this);
        visit(shapeContainer);
        shapeContainer.removeChild(this);
    }

    @Override
    public boolean writeAtomOptional(BufferWriter data, IdCounter ctx) {
        // Start of the header, kept so the header can be rewritten there once the body size is
        // known.
        int offset = data.position();

        ShapeContext context = (ShapeContext) ctx;
        boolean writeSuccessful = canWrite(data, context);

        int beforeChildrenWriteOffset = data.position();
        writeSuccessful = (writeSuccessful && writeAtom(data, context));


        int afterChildrenWriteOffset = data.position();
        // Example: a body written from 208 to 248 gives length 40. The length is set even after a
        // failed write, but the header is rewritten only when every step succeeded.
        shapeProps.length = toIndex(afterChildrenWriteOffset - beforeChildrenWriteOffset);
        // rewrite the header with the final size, then return to the end
        writeSuccessful = (writeSuccessful &&
                data.seek(offset) && canWrite(data, context) && data.seek(afterChildrenWriteOffset));
        return writeSuccessful;
    }

    @Override
    public boolean needsWrite(BufferWriter data, IdCounter ctx) {
        boolean success = true;
        ShapeContext context = (ShapeContext) ctx;

        if (children != null) {
            int numChildr = ArchiveCodec.countItems((ArrayValue) children);
            for (int i = 0; i < numChildr; i++) {
                BinaryDataRecord2 header = (BinaryDataRecord2) ArchiveCodec.itemAt2(children, i);
                // The && short-circuits, so after the first child that fails, the rest are not
                // written and false is returned.
                success = (success && header.writeAtomOptional(data, context));
            }
        }

        return success;
    }

    public int getSize() {
        return BlankRecord.headerSize();
    }

    public int getBaseIndex() {
        return 0;
    }

    @Override
    public void release() {
        // Fields are set to null after destroy, so a repeated release skips them; the children's
        // items go to ArchiveCodec.releaseChildren before the list is destroyed.
        if (shapeProps != null) {
            shapeProps.destroy();
            shapeProps = null;
        }

        ArchiveCodec.releaseChildren(children);
        if (children != null) {
            children.destroy();
            children = null;
        }
    }

}
