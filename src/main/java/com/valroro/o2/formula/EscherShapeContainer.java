/*
 * Picks its single child record from its own header's record type. The child is a SixIntRecord for
 * 0xF012, an OffsetNode for 0xF014 and an IntPairRecord2 for 0xF017; other types get no child.
 */
package com.valroro.o2.formula;

class EscherShapeContainer extends WrapperNode {
    public QuadIntRecord shape = null;
    public FlagPropertiesRecord properties = null;
    public FlaggedIntRecord childAnchor = null;
    public EmptyRecord2 clientAnchor = null;
    public EscherTextboxRecord textbox = null;
    public SpacerRecord clientData = null;
    public BoundsNode colorData = null;
    public EmptyNode extension = null;

    public EscherShapeContainer() {
    }

    @Override
    public void prepare() {
        EscherRecord escherRecord;
        switch (this.header.recordType) {
            case '\uf012':
                escherRecord = new SixIntRecord();
                break;
            case '\uf014':
                escherRecord = new OffsetNode();
                break;
            case '\uf017':
                escherRecord = new IntPairRecord2();
                break;
            default:
                escherRecord = null;
                break;
        }
        // Any earlier child is disposed before it is replaced. The parent link is set only when a
        // new child exists.
        if (this.child != null) {
            this.child.dispose();
            this.child = null;
        }
        this.child = escherRecord;
        if (escherRecord != null) {
            escherRecord.parent = this;
        }
    }

    @Override
    public void release() {
    }
}
