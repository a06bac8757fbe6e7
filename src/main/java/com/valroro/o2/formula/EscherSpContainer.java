/*
 * A container whose child records each live in their own optional field rather than in a list.
 * readContent walks the child headers inside its declared length and routes each one to a field by
 * record type. getContentSize, writeContent, visitChildren, updateHeaderSize and release all visit
 * the fields in the same fixed order. That order, not the order in which children were read,
 * therefore decides how they are written back. The ensure methods create a child only when its
 * field is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BoolHolder;

/**
 * A shape container (0xF004) and its records, by record type: shape the group rectangle (FSPGR,
 * 0xF009), properties the shape record (FSP, 0xF00A: shape type in its instance, drawing id in
 * value, flagOne..flagTwelve its flag bits 0..11), childAnchor the FPSPL record (0xF11D),
 * clientAnchor the property table (FOPT, 0xF00B), textbox and clientData the secondary and
 * tertiary property tables (0xF121, 0xF122), colorData the child anchor (0xF00F), userProps the
 * client anchor (0xF010), childrenExt the client data (0xF011) and extension the client textbox
 * (0xF00D); the last three are made by the factory hooks a subclass overrides.
 */
class EscherSpContainer extends EscherRecord {
    public QuadIntRecord shape = null;
    public FlagPropertiesRecord properties = null;
    public FlaggedIntRecord childAnchor = null;
    public EmptyRecord2 clientAnchor = null;
    public EscherTextboxRecord textbox = null;
    public SpacerRecord clientData = null;
    public BoundsNode colorData = null;
    public PlaceholderNode userProps = null;
    public EmptyNode childrenExt = null;
    public SpacerNode extension = null;

    public EscherSpContainer() {
        // Sets this record's header from these arguments, with record type 0xF004. Every child
        // field starts empty.
        initHeader((byte) 15, '\0', '\uf004');
        this.shape = null;
        this.properties = null;
        this.childAnchor = null;
        this.clientAnchor = null;
        this.textbox = null;
        this.clientData = null;
        this.colorData = null;
        this.userProps = null;
        this.childrenExt = null;
        this.extension = null;
    }

    @Override
    public int getContentSize() {
        // Adds the full size of each child that is present; empty fields add nothing. For example,
        // with only a 24-byte shape and a 16-byte properties record, the result is the base size
        // plus 40.
        int contentSize = super.getContentSize();
        QuadIntRecord quadIntRecord = this.shape;
        if (quadIntRecord != null) {
            contentSize += quadIntRecord.getSize();
        }
        FlagPropertiesRecord flagPropertiesRecord = this.properties;
        if (flagPropertiesRecord != null) {
            contentSize += flagPropertiesRecord.getSize();
        }
        FlaggedIntRecord flaggedIntRecord = this.childAnchor;
        if (flaggedIntRecord != null) {
            contentSize += flaggedIntRecord.getSize();
        }
        EmptyRecord2 emptyRecord2 = this.clientAnchor;
        if (emptyRecord2 != null) {
            contentSize += emptyRecord2.getSize();
        }
        EscherTextboxRecord escherTextboxRecord = this.textbox;
        if (escherTextboxRecord != null) {
            contentSize += escherTextboxRecord.getSize();
        }
        SpacerRecord spacerRecord = this.clientData;
        if (spacerRecord != null) {
            contentSize += spacerRecord.getSize();
        }
        BoundsNode boundsNode = this.colorData;
        if (boundsNode != null) {
            contentSize += boundsNode.getSize();
        }
        PlaceholderNode placeholderNode = this.userProps;
        if (placeholderNode != null) {
            contentSize += placeholderNode.getSize();
        }
        EmptyNode emptyNode = this.childrenExt;
        if (emptyNode != null) {
            contentSize += emptyNode.getSize();
        }
        SpacerNode spacerNode = this.extension;
        return spacerNode != null ? contentSize + spacerNode.getSize() : contentSize;
    }

    /**
     * Creates the record only when the field is empty and otherwise returns the existing one. If a
     * holder is passed, it receives true only in the creating case; a null holder is allowed.
     */
    public EmptyRecord2 ensureClientAnchor(BoolHolder created) {
        boolean z = false;
        if (this.clientAnchor == null) {
            this.clientAnchor = new EmptyRecord2();
            z = true;
        }
        if (created != null) {
            created.set(z);
        }
        return this.clientAnchor;
    }

    /**
     * shapeType is used only when a new record is built. An existing properties record is returned
     * unchanged, even if its type differs.
     */
    public FlagPropertiesRecord ensureProperties(ShapeTypes.ShapeType shapeType, BoolHolder created) {
        boolean z = false;
        if (this.properties == null) {
            this.properties = new FlagPropertiesRecord(shapeType);
            z = true;
        }
        if (created != null) {
            created.set(z);
        }
        return this.properties;
    }

    @Override
    public void visitChildren(ShapeContainer shapeContainer) {
        // Children are visited in field order, and empty fields are skipped.
        QuadIntRecord quadIntRecord = this.shape;
        if (quadIntRecord != null) {
            quadIntRecord.accept(shapeContainer);
        }
        FlagPropertiesRecord flagPropertiesRecord = this.properties;
        if (flagPropertiesRecord != null) {
            flagPropertiesRecord.accept(shapeContainer);
        }
        FlaggedIntRecord flaggedIntRecord = this.childAnchor;
        if (flaggedIntRecord != null) {
            flaggedIntRecord.accept(shapeContainer);
        }
        EmptyRecord2 emptyRecord2 = this.clientAnchor;
        if (emptyRecord2 != null) {
            emptyRecord2.accept(shapeContainer);
        }
        EscherTextboxRecord escherTextboxRecord = this.textbox;
        if (escherTextboxRecord != null) {
            escherTextboxRecord.accept(shapeContainer);
        }
        SpacerRecord spacerRecord = this.clientData;
        if (spacerRecord != null) {
            spacerRecord.accept(shapeContainer);
        }
        BoundsNode boundsNode = this.colorData;
        if (boundsNode != null) {
            boundsNode.accept(shapeContainer);
        }
        PlaceholderNode placeholderNode = this.userProps;
        if (placeholderNode != null) {
            placeholderNode.accept(shapeContainer);
        }
        EmptyNode emptyNode = this.childrenExt;
        if (emptyNode != null) {
            emptyNode.accept(shapeContainer);
        }
        SpacerNode spacerNode = this.extension;
        if (spacerNode != null) {
            spacerNode.accept(shapeContainer);
        }
    }

    @Override
    public boolean readContent(ByteArrayReader reader) {
        // start marks where the children begin, so that the loop can measure how many bytes it has
        // consumed against header.length.
        boolean ok = super.readContent(reader);
        int start = reader.position();
        EscherRecordHeader escherRecordHeader = new EscherRecordHeader();
        // Each pass consumes one child's header plus its content. For example, with a length of
        // 40, an 8+16 byte child and an 8+8 byte child use up 40 bytes and end the loop. A failed
        // read also ends the loop.
        while (ok && this.header.length > reader.position() - start) {
            if (ok && escherRecordHeader.read(reader)) {
                ok = true;
            } else {
                ok = false;
            }
            if (escherRecordHeader.recordType == '\uf009') {
                // A second child of the same type replaces the object held in its field, so only
                // the last one is kept.
                this.shape = new QuadIntRecord();
                this.shape.initFromHeader(escherRecordHeader);
                ok = ok && this.shape.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf00a') {
                // Created with msosptNotPrimitive before its content is read.
                this.properties = new FlagPropertiesRecord(ShapeTypes.ShapeType.msosptNotPrimitive);
                this.properties.initFromHeader(escherRecordHeader);
                ok = ok && this.properties.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf11d') {
                this.childAnchor = new FlaggedIntRecord();
                this.childAnchor.initFromHeader(escherRecordHeader);
                ok = ok && this.childAnchor.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf00b') {
                this.clientAnchor = new EmptyRecord2();
                this.clientAnchor.initFromHeader(escherRecordHeader);
                ok = ok && this.clientAnchor.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf121') {
                this.textbox = new EscherTextboxRecord();
                this.textbox.initFromHeader(escherRecordHeader);
                ok = ok && this.textbox.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf122') {
                this.clientData = new SpacerRecord();
                this.clientData.initFromHeader(escherRecordHeader);
                ok = ok && this.clientData.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf00f') {
                this.colorData = new BoundsNode();
                this.colorData.initFromHeader(escherRecordHeader);
                ok = ok && this.colorData.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf010') {
                // The next three children come from the create methods rather than from direct
                // construction.
                this.userProps = createUserProps();
                this.userProps.initFromHeader(escherRecordHeader);
                ok = ok && this.userProps.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf011') {
                this.childrenExt = createChildrenExt();
                this.childrenExt.initFromHeader(escherRecordHeader);
                ok = ok && this.childrenExt.readContent(reader);
            } else if (escherRecordHeader.recordType == '\uf00d') {
                this.extension = createExtension();
                this.extension.initFromHeader(escherRecordHeader);
                ok = ok && this.extension.readContent(reader);
            } else {
                // Skipping unknown types by their declared length keeps the byte count moving, so
                // the loop can still end. Those children are not kept and will not be written.
                reader.skip(escherRecordHeader.length);
            }
        }
        if (escherRecordHeader != null) {
            escherRecordHeader.dispose();
        }
        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter writer) {
        // Children are written in field order. After the first failed write, the short-circuit
        // skips every later child.
        boolean writeContent = super.writeContent(writer) & true;
        QuadIntRecord quadIntRecord = this.shape;
        if (quadIntRecord != null) {
            writeContent = writeContent && quadIntRecord.write(writer);
        }
        FlagPropertiesRecord flagPropertiesRecord = this.properties;
        if (flagPropertiesRecord != null) {
            writeContent = writeContent && flagPropertiesRecord.write(writer);
        }
        FlaggedIntRecord flaggedIntRecord = this.childAnchor;
        if (flaggedIntRecord != null) {
            writeContent = writeContent && flaggedIntRecord.write(writer);
        }
        EmptyRecord2 emptyRecord2 = this.clientAnchor;
        if (emptyRecord2 != null) {
            writeContent = writeContent && emptyRecord2.write(writer);
        }
        EscherTextboxRecord escherTextboxRecord = this.textbox;
        if (escherTextboxRecord != null) {
            writeContent = writeContent && escherTextboxRecord.write(writer);
        }
        SpacerRecord spacerRecord = this.clientData;
        if (spacerRecord != null) {
            writeContent = writeContent && spacerRecord.write(writer);
        }
        BoundsNode boundsNode = this.colorData;
        if (boundsNode != null) {
            writeContent = writeContent && boundsNode.write(writer);
        }
        PlaceholderNode placeholderNode = this.userProps;
        if (placeholderNode != null) {
            writeContent = writeContent && placeholderNode.write(writer);
        }
        EmptyNode emptyNode = this.childrenExt;
        if (emptyNode != null) {
            writeContent = writeContent && emptyNode.write(writer);
        }
        SpacerNode spacerNode = this.extension;
        return spacerNode != null ? writeContent && spacerNode.write(writer) : writeContent;
    }

    /**
     * readContent uses this to build the 0xF010 child.
     */
    public PlaceholderNode createUserProps() {
        return new PlaceholderNode();
    }

    /**
     * Builds the field through createExtension only when the field is empty. With this class's
     * createExtension, the field stays null and null is returned.
     */
    public SpacerNode ensureExtension(BoolHolder created) {
        boolean z = false;
        if (this.extension == null) {
            this.extension = createExtension();
            z = true;
        }
        if (created != null) {
            created.set(z);
        }
        return this.extension;
    }

    /**
     * readContent calls this for 0xF011 children; in this class it returns null.
     */
    public EmptyNode createChildrenExt() {
        return null;
    }

    /**
     * readContent and ensureExtension call this for 0xF00D children; in this class it returns
     * null.
     */
    public SpacerNode createExtension() {
        return null;
    }

    @Override
    public void updateHeaderSize() {
        // After this record's own header is updated, every present child updates its header.
        super.updateHeaderSize();
        QuadIntRecord quadIntRecord = this.shape;
        if (quadIntRecord != null) {
            quadIntRecord.updateHeaderSize();
        }
        FlagPropertiesRecord flagPropertiesRecord = this.properties;
        if (flagPropertiesRecord != null) {
            flagPropertiesRecord.updateHeaderSize();
        }
        FlaggedIntRecord flaggedIntRecord = this.childAnchor;
        if (flaggedIntRecord != null) {
            flaggedIntRecord.updateHeaderSize();
        }
        EmptyRecord2 emptyRecord2 = this.clientAnchor;
        if (emptyRecord2 != null) {
            emptyRecord2.updateHeaderSize();
        }
        EscherTextboxRecord escherTextboxRecord = this.textbox;
        if (escherTextboxRecord != null) {
            escherTextboxRecord.updateHeaderSize();
        }
        SpacerRecord spacerRecord = this.clientData;
        if (spacerRecord != null) {
            spacerRecord.updateHeaderSize();
        }
        BoundsNode boundsNode = this.colorData;
        if (boundsNode != null) {
            boundsNode.updateHeaderSize();
        }
        PlaceholderNode placeholderNode = this.userProps;
        if (placeholderNode != null) {
            placeholderNode.updateHeaderSize();
        }
        EmptyNode emptyNode = this.childrenExt;
        if (emptyNode != null) {
            emptyNode.updateHeaderSize();
        }
        SpacerNode spacerNode = this.extension;
        if (spacerNode != null) {
            spacerNode.updateHeaderSize();
        }
    }

    @Override
    public void release() {
        // Each present child is disposed and its field nulled.
        QuadIntRecord quadIntRecord = this.shape;
        if (quadIntRecord != null) {
            quadIntRecord.dispose();
            this.shape = null;
        }
        FlagPropertiesRecord flagPropertiesRecord = this.properties;
        if (flagPropertiesRecord != null) {
            flagPropertiesRecord.dispose();
            this.properties = null;
        }
        FlaggedIntRecord flaggedIntRecord = this.childAnchor;
        if (flaggedIntRecord != null) {
            flaggedIntRecord.dispose();
            this.childAnchor = null;
        }
        EmptyRecord2 emptyRecord2 = this.clientAnchor;
        if (emptyRecord2 != null) {
            emptyRecord2.dispose();
            this.clientAnchor = null;
        }
        EscherTextboxRecord escherTextboxRecord = this.textbox;
        if (escherTextboxRecord != null) {
            escherTextboxRecord.dispose();
            this.textbox = null;
        }
        SpacerRecord spacerRecord = this.clientData;
        if (spacerRecord != null) {
            spacerRecord.dispose();
            this.clientData = null;
        }
        BoundsNode boundsNode = this.colorData;
        if (boundsNode != null) {
            boundsNode.dispose();
            this.colorData = null;
        }
        PlaceholderNode placeholderNode = this.userProps;
        if (placeholderNode != null) {
            placeholderNode.dispose();
            this.userProps = null;
        }
        EmptyNode emptyNode = this.childrenExt;
        if (emptyNode != null) {
            emptyNode.dispose();
            this.childrenExt = null;
        }
        SpacerNode spacerNode = this.extension;
        if (spacerNode != null) {
            spacerNode.dispose();
            this.extension = null;
        }
    }
}
