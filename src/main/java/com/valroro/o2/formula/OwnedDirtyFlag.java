/*
 * Value that records the editor owning it, a read-only flag set at construction and a dirty flag
 * that starts false and changes through setDirty or the public field.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class OwnedDirtyFlag extends BaseValue
{
    public DocumentEditor2 owner = null;
    public boolean readOnly = false;
    public boolean dirty = false;

    public void   setDirty(
        boolean dirty)
    {
        this.dirty = dirty;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public DocumentEditor2 getOwner()
    {
        return owner;
    }

    @Override
    public void dispose()
    {
    }

    public OwnedDirtyFlag(
        DocumentEditor2 owner,
        boolean readOnly)
    {
        this.owner = owner;
        this.readOnly = readOnly;
        dirty = false; 
    }
}
