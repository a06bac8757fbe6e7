/*
 * One group entry, holding either a single shape or a nested group in child. prepare chooses
 * between them by record type: 0xf004 makes a DrawnShape, 0xf003 makes a ShapeGroup2, and any
 * other type leaves child null. accept forwards the visitor to whichever child it holds, so a
 * visit recurses through nested groups down to each DrawnShape.
 */
package com.valroro.o2.formula;

class ShapeGroupEntry
extends ShapeStyle
{
    public ShapeGroupEntry() {
        super();
    }

    public void accept(CellFormatVisitor visitor) {
        if (this.child instanceof DrawnShape) {
            ((DrawnShape) this.child).accept(visitor);
        } else if (this.child instanceof ShapeGroup2){
            ((ShapeGroup2) this.child).accept(visitor);
        }
    }
    @Override
    public EscherSpContainer createShape(){
        return (EscherSpContainer) new DrawnShape();
    }

    @Override
    public ShapeGroup3 createGroup(){
        return (ShapeGroup3) new ShapeGroup2();
    }

    @Override
    public void prepare(){
            // The record type decides between a single shape and a group
            EscherRecord new_child = null;
            if(this.header.recordType == (char) 0xf004)
                new_child = (EscherRecord) createShape();
            else if(this.header.recordType == (char) 0xf003)
                new_child = (EscherRecord) createGroup();
        // The previous child is released first, so calling prepare again replaces the old child
        // instead of keeping it.
        if(this.child != null){
            this.child.release();
            this.child = null;
        }
        this.child = new_child;
        if (new_child != null)
            new_child.parent = this;
    }

}
