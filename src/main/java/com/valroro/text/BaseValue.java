package com.valroro.text;

/**
 * Root of the engine's value objects. Ownership is counted: a new object holds one reference,
 * retain adds one, and each release-style call drops one. When the last reference goes the
 * release hooks run once, so subclasses free their members in onRelease/releaseMembers and the
 * like; a subclass that overrides release itself frees its members right there.
 */
public class BaseValue implements Cloneable
{
    private int refCount = 1;

    public BaseValue()
    {
    }

    public BaseValue retain()
    {
        ++refCount;
        return this;
    }

    public BaseValue addRef()
    {
        return retain();
    }

    public BaseValue toValue()
    {
        return retain();
    }

    /** Garbage collection frees the object later; the reference it stands for is left in place. */
    public BaseValue autorelease()
    {
        return this;
    }

    public void release()
    {
        // Releasing an already freed object does nothing, so the hooks never run twice.
        if (refCount <= 0) {
            return;
        }
        if (--refCount == 0) {
            dealloc();
        }
    }

    public void releaseRef()
    {
        release();
    }

    public void unref()
    {
        release();
    }

    public void decRef()
    {
        release();
    }

    public void free()
    {
        release();
    }

    public void dispose()
    {
        release();
    }

    public void destroy()
    {
        release();
    }

    /** Runs the release hooks; called when the last reference is released. */
    public void dealloc()
    {
        onRelease();
        releaseMembers();
        releaseFields();
        disposeMembers();
        releaseChildren();
        releaseEval();
        releaseRefs();
        doRelease();
    }

    public void onRelease()
    {
    }

    public void releaseMembers()
    {
    }

    public void releaseFields()
    {
    }

    public void disposeMembers()
    {
    }

    public void releaseChildren()
    {
    }

    public void releaseEval()
    {
    }

    public void releaseRefs()
    {
    }

    public void doRelease()
    {
    }

    public void close()
    {
    }

    public int getRecordSize()
    {
        return 0;
    }

    /** A field-by-field copy holding its own single reference; subclasses that own members deepen it. */
    public BaseValue copy()
    {
        try {
            BaseValue c = (BaseValue) super.clone();
            c.refCount = 1;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public BaseValue duplicate()
    {
        return copy();
    }

    /** Called before a change of the value; the base keeps no state that an edit invalidates. */
    public BaseValue beginEdit()
    {
        return this;
    }

    /** Resets the base state; subclasses clear their own fields and call this. */
    public BaseValue clear()
    {
        return this;
    }
}
