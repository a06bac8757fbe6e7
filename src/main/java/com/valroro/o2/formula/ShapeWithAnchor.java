package com.valroro.o2.formula;

import com.valroro.text.BytesValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Guid;
import com.valroro.datetime.RecordReader;

/** 
 * ShapeWithAnchor
 * 
 * Shape record made of a geometry, an anchor and optional trailing delegate data.
 */
class ShapeWithAnchor extends Node {
	/**
	 * The geometry.
	 */
    protected BorderDescriptor geometry;
    /**
     * The anchor.
     */
    protected Guid anchor;
    /**
     * The trailing delegate data.
     */
    protected BytesValue delegate;    

    /**
     * Create a new instance.
     */
    public ShapeWithAnchor() {
    	geometry = new BorderDescriptor();
    	anchor = new Guid();
    	delegate = null;
    }

    /**
     * Get the geometry container.
     * @return container
     */
    public BorderDescriptor getGeometry() {
        return geometry;
    }

    /**
     * Get the anchor.
     * @return anchor
     */
    public Guid getAnchor() {
        return anchor;
    }

    /**
     * Clear the anchor.
     */
    public void clearAnchor() {
    	anchor = null;
    }

    /**
     * Get the delegate buffer.
     * @return delegate buffer
     */
    public BytesValue getDelegate() {
        return delegate;
    }

    /**
     * Clear the delegate.
     */
    public void clearDelegate() {
    	delegate = null;
    }

    /**
     * Assign the delegate buffer.
     * @param value new buffer
     */
	public void setDelegate(BytesValue value) {
    	delegate = value;
    }

	/**
	 * Clear the geometry.
	 */
    public void clearGeometry() {
		geometry = null;
    }

    @Override
    public boolean canAccept(TextRange2 value) {
    	return getGeometry().update(value);
    }

    @Override
    public int measure(CharValue offset) {
    	// Geometry size plus anchor size, plus the delegate size when one is set. For example,
    	// sizes 24 and 8 with a 10-byte delegate give 42.
    	int length = getGeometry().getSize() + getAnchor().size();
		return (getDelegate() != null ? (length + getDelegate().size()) : length);
    }

    @Override
    public boolean readAndMatch(CharValue offset, RecordReader reader, int length) {
    	boolean flag = false;
    	// Any delegate left from an earlier read is dropped first. A record with no trailing bytes
    	// then ends with none.
    	clearDelegate();
    	
    	// The start position is kept so the bytes consumed by the geometry and the anchor can be
    	// subtracted from length.
    	int position = reader.getPosition();
    	// The anchor is read only if the geometry read succeeds. If either fails, no delegate is
    	// taken and false is returned.
    	if (       (getGeometry().read(reader) ? true : false) 
        			&& (getAnchor().read(reader) ? true : false)
    	)
    	{
    		flag = true;
    	}
    	// Whatever remains of the record is kept as delegate data
        if (flag) {
        	// With length 50 and 40 bytes consumed, size is 10 and those bytes become the
        	// delegate. A size of 0 or less keeps no delegate.
        	int size = (length - (reader.getPosition() - position));
        	if (size > 0) {
        		setDelegate(ArchiveCodec.readBytes(reader, size, true));
        	}
        }
        return flag;
    }

	@Override
    public boolean matchText(CharValue offset, BiffWriter writer) {
        boolean result = true;
        boolean flag = true;
        
        if ((getGeometry().write(writer) ? true : false) 
        		&& (getAnchor().write(writer) ? true : false)
        )
        {
        	 flag = true;
        }
        else
        {
            flag = false;
        }
        
        // With a delegate, success needs the geometry, anchor and delegate writes to all succeed.
        // The delegate is not written after a failed geometry or anchor write. Without a delegate,
        // the result is the geometry and anchor writes alone.
        if (getDelegate() != null) {
        	if (!(flag) 
        			|| !(ArchiveCodec.writeBuffer(writer, getDelegate()) ? true : false)
        	)
        	{
                result = false;
            }
        }
        else {
            result = flag;
        }
        
        return result;
    }

	@Override
    public void dispose() {
    	clearGeometry();
    	clearAnchor();
    	clearDelegate();
    }    
}
