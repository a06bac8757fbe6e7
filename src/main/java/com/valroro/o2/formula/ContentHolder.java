/*
 * Holds an optional DocumentEditor for a sheet handler built on the given editor, releasing and
 * nulling it when children are released.
 */
package com.valroro.o2.formula;

public class ContentHolder extends SheetHandlerBase {
    public ContentHolder(DocumentEditor2 inside) {
        super(inside);
        this.content = null;
    }

    @Override
    public void releaseChildren() {
        if (this.content != null) {
            this.content.release();
            this.content = null;
        }
    }

    public DocumentEditor content = null;
}
