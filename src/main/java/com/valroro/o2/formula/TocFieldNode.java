/*
 * Document2 node for a run inside a ComplexField whose start comes from its parent. Its offset
 * inside the parent is worked out once and cached: the code run sits just after the field start,
 * and any other run sits past the code run and the separator. createCopy produces a FieldEndNode,
 * not a TocFieldNode.
 */
package com.valroro.o2.formula;

public class TocFieldNode extends Document2 {
    public TocFieldNode() {
        this.autoInsert = false;
    }

    @Override
    public LayoutNode2 newInstance() {
        return new TocFieldNode();
    }

    @Override
    public LayoutNode2 createCopy() {
        return new FieldEndNode();
    }

    @Override
    public void dispose() {

    }

    @Override
    public int computeStart() {
        return this.parent.getStart();
    }

    @Override
    public int getOffsetInParent() {
        // Precondition: the parent must be a ComplexField, because it is cast without a check.
        ComplexField field = (ComplexField) this.parent;

        // Once computed, the offset is reused while offsetValid stays true.
        if (!this.offsetValid) {
            this.cachedOffset = field.getOffsetInParent();
            this.cachedOffset++;

            // skip the field code and the separator when this is not the code run
            if (this != field.codeRun) {
                if (field.codeRun != null) {
                    int current = this.cachedOffset;
                    this.cachedOffset = field.codeRun.getSpan() + current;
                }
                this.cachedOffset++;
            }
            this.offsetValid = true;
        }
        return this.cachedOffset;
    }
}
