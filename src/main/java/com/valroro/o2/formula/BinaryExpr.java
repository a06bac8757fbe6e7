/*
 * Holds two optional StyleEntry2 references and serializes them after whatever the
 * FlaggedExpression base writes, with a one-byte presence flag before each. getLength, writeTo and
 * readFrom all use the same order: base, left flag, left entry, right flag, right entry. A change
 * to one of them must be mirrored in the other two, or sizes and offsets will no longer agree. The
 * ByteBuf position is advanced in place, so each step resumes where the previous field ended.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/** Expression holding two optional style entries; each is serialized after a presence byte. */
class BinaryExpr extends FlaggedExpression
{
    public StyleEntry2 left = null;
    public StyleEntry2 right = null;
    
    public BinaryExpr(BaseValue parent)
    {
        super(parent);
        this.left = null;
        this.right = null;
    }
    
    @Override
	public int getLength(OwnedDirtyFlag rec)
    {
        // The + 1 here and the later ++count are the two presence bytes, which are counted even
        // when an entry is absent; with both entries null the result is the base length plus 2.
        int count = super.getLength(rec) + 1;
        if( this.left != null )
            {
                count += this.left.sizeOf(rec);
            }
        ++count;
        if( this.right != null )
            {
                count += this.right.sizeOf(rec);
            }
        return count;
    }
    
    @Override
	public void copyTo(FlaggedExpression target)
    {
        // The target receives the same left and right references, so after the copy both
        // expressions share the entries.
        super.copyTo(target);
        ((BinaryExpr)target).left = this.left;
        ((BinaryExpr)target).right = this.right;
    }
    
    public void setRight(StyleEntry2 value)
    {
        // Right is never set to the same non-null entry as left. Passing the current left is
        // ignored, except when it is null, in which case right is cleared.
        if( value != this.left )
            {
                this.right = value;
            }
        else
            {
                if( null == value )
                    {
                        this.right = null;
                    }
            }
    }
    
    @Override
	public void readFrom(byte[] data, ByteBuf buf, OwnedDirtyFlag rec)
    {
        super.readFrom(data, buf, rec);
        // A zero byte means there is no left entry; readStyle is then skipped, so the next byte is
        // read as the right flag.
        boolean flag = data[buf.getPosition()] != 0;
        if( buf != null )
            {
                buf.setPosition(buf.getPosition() + 1);
            }
        if( flag )
            {
                this.left = StyleEntry2.readStyle(data, buf, rec);
            }
        flag = data[buf.getPosition()] != 0;
        if( buf != null )
            {
                buf.setPosition(buf.getPosition() + 1);
            }
        if( flag )
            {
                this.right = StyleEntry2.readStyle(data, buf, rec);
            }
    }
    
    public StyleEntry2 getRight()
    {
        return this.right;
    }
    
    public StyleEntry2 getLeft()
    {
        return this.left;
    }
    
    public StyleEntry2 getLeftChild()
    {
        // Returns the parent of the left entry, or null when no left entry is set.
        return this.left != null ? this.left.getParent() : null;
    }
    
    public void setLeft(StyleEntry2 value)
    {
        this.left = value;
    }
    
    @Override
	public void writeTo(byte[] data, ByteBuf buf, OwnedDirtyFlag rec)
    {
        super.writeTo(data, buf, rec);
        // The presence byte is 1 or 0 and must agree with the non-zero test in readFrom.
        data[buf.getPosition()] = (byte)(this.left != null ? 1 : 0);
        if( buf != null )
            {
                buf.setPosition(buf.getPosition() + 1);
            }
        if( this.left != null )
            {
                this.left.writeStyle(data, buf, rec);
            }
        data[buf.getPosition()] = (byte)(this.right != null ? 1 : 0);
        if( buf != null )
            {
                buf.setPosition(buf.getPosition() + 1);
            }
        if( this.right != null )
            {
                this.right.writeStyle(data, buf, rec);
            }
    }
    
    @Override
    public void release()
    {
    }
}
