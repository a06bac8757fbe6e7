/*
 * Combines a TransformBlock header, an int count and a list of PointRecord children. readFrom
 * clears the children, reads the header, then reads a count and that many PointRecords; isValid
 * writes the same sequence in the same order. onAttached deep-copies the header, the count and
 * every child. canAttach requires equal headers and counts, and requires each of the other group's
 * children to match some child here. getLength adds the header length, 4 bytes for the count, and
 * count times the first child's length.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class GroupNode2 extends Node
{
    /**
     * clearHeader, which dispose calls, sets this to null, after which getHeader returns null.
     */
    protected TransformBlock header = new TransformBlock();
    
    protected int count = 0;

    protected NodeList children = ArchiveCodec.getDefaultState();

    public GroupNode2()
    {
    }

    public TransformBlock getHeader()
    {
        return header;
    }

    public void setCount(int v)
    {
        count = v;
    }

    @Override
    public void onAttached(Node otherRef)
    {
        super.onAttached(otherRef);
        
        GroupNode2 other = (GroupNode2)otherRef;

        // The header is updated in place from the other header rather than replaced.
        getHeader().onAttached(other.getHeader());

        setCount(other.getCount());

        int nsubrecords = ArchiveCodec.countItems((ArrayValue)other.getChildren());
        for (int i = 0; i < nsubrecords; i++)
        {
            PointRecord node = (PointRecord)ArchiveCodec.itemAt2(other.getChildren(), i);
            
            // Each source child is copied into a fresh instance, and the copies are appended after
            // any children this group already holds.
            PointRecord attached = (PointRecord)node.newInstance();

            attached.onAttached(node);
            
            ArchiveCodec.appendItem(getChildren(), attached, false);
        }
    }
 
    public boolean readFrom(RecordReader reader)
    {
        // Clearing first means repeated reads replace the children instead of appending to them.
        ArchiveCodec.releaseChildren(getChildren());

        boolean result = getHeader().readFrom(reader);

        setCount(ArchiveCodec.getHeaderCount(reader));

        for (int i = 0; i < getCount(); i++)
        {
            PointRecord node = new PointRecord();

            node.readFrom(reader);
            
            ArchiveCodec.appendItem(getChildren(), node, false);
        }
        
        return result;
    }

    public boolean isValid(BiffWriter writer)
    {
        boolean result = getHeader().isValid(writer);
        
        // Because of &&, once any step returns false the count write and every later child's
        // verify call are skipped.
        result = result && ArchiveCodec.matchesAt(writer, getCount());
        
        int nsubrecords = ArchiveCodec.countItems((ArrayValue)getChildren());
        for (int i = 0; i < nsubrecords; i++)
        {
            PointRecord node = (PointRecord)ArchiveCodec.itemAt2(getChildren(), i);
            
            result = result && node.verify(writer);            
        }
        
        return result;
    }

    public void clearHeader() {
        header = null;}

    @Override
    public boolean canAttach(Node otherRef)
    {
        GroupNode2 other = (otherRef instanceof GroupNode2) ? (GroupNode2)otherRef : null;
        
        if (other == null)
        {
            return false;
        }

        if (getHeader().canAttach(other.getHeader()) == false)
        {
            return false;
        }
    
        if (getCount() != other.getCount())
        {
            return false;
        }

        // Every child of the other group must match some child of this group
        int nsubrecordsm = ArchiveCodec.countItems((ArrayValue)other.getChildren());
        // Matching ignores order, and one child here may satisfy several of the other group's
        // children. When the other group has no children, the result is true as soon as the header
        // and count agree.
        for (int i = 0; i < nsubrecordsm; i++)
        {
            PointRecord nodem = (PointRecord)ArchiveCodec.itemAt2(other.getChildren(), i);

            boolean result = false;
            
            int nsubrecordsn = ArchiveCodec.countItems((ArrayValue)getChildren());
            for (int j = 0; j < nsubrecordsn; j++)
            {
                PointRecord noden = (PointRecord)ArchiveCodec.itemAt2(getChildren(), j);
                
                if (noden.canAttach(nodem) == true)
                {
                    result = true;

                    break;
                }
            }
            
            if (result == false)
            {
                return false;
            }
        }

        return true;
    }

    public int getCount() {
        return count;
    }

    public NodeList getChildren() {
        return children;
    }

    @Override
    public Node newInstance()
    {
        return new GroupNode2();
    }
    
    @Override
    public int getLength()
    {
        // Header plus the 4-byte count
        int result = getHeader().getLength() + 4;

        // Every entry is sized from the first child. For the 44-byte TransformBlock header, count
        // 3 and a first child of length 12, the result is 44 + 4 + 36 = 84. With no children the
        // count adds nothing and the result is 48.
        if (ArchiveCodec.countItems((ArrayValue)getChildren()) > 0)
        {
            PointRecord node = (PointRecord)ArchiveCodec.itemAt((ArrayValue)getChildren(), 0);
            
            result = result + getCount() * node.getLength();
        }
        
        return result;
    }

    @Override
    public void dispose()
    {
        // After dispose both header and children are null, so no method that dereferences them may
        // be called afterwards.
        clearHeader();
        
        ArchiveCodec.releaseChildren(getChildren());
        
        if (getChildren() != null)
        {
            getChildren().release();
        }
        
        children = null;
    }

}
