package com.valroro.o2.formula;

import com.valroro.text.BytesValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Shape record made of a geometry and optional trailing delegate data.
 *
 */
class ShapeWithDelegate extends Node {
	/**
	 * The geometry.
	 */
    protected DelegateGeometry geometry;
    /**
     * The trailing delegate data.
     */
    protected BytesValue delegate;

	/**
	 * Create a new instance.
	 */
    public ShapeWithDelegate() {
    	geometry = new DelegateGeometry();
    	delegate = null;
    }

    /**
     * Get the geometry container.
     * @return container
     */
    public DelegateGeometry getGeometry() {
        return geometry;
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
    	return getGeometry().canAccept(value);
    }

    @Override
    public int measure(CharValue offset) {
    	// Geometry size plus the delegate size when one is set. For example, 30 + 12 = 42, or just
    	// 30 without a delegate.
    	int length = getGeometry().getSize();
		return (getDelegate() != null ? (length + getDelegate().size()) : length);
    }

    @Override
    public boolean readAndMatch(CharValue offset, RecordReader reader, int length) {
        
    	// Any delegate from an earlier read is dropped first. A record with no trailing bytes then
    	// ends with none.
    	clearDelegate();
    	//Read the geometry
    	int i = reader.getPosition();
        boolean geometryFound = false;
        // If the geometry read fails, no delegate is taken and false is returned.
        if (getGeometry().read(reader) ? true : false)
        {
            geometryFound = true;
        }
    	// Whatever remains of the record is kept as delegate data
        if (geometryFound)
        {
        	// These are the bytes left after the geometry. With length 40 and 28 bytes consumed,
        	// 12 bytes become the delegate; zero or less keeps none.
        	int size = (length - (reader.getPosition() - i));
        	if (size > 0) {
                setDelegate(ArchiveCodec.readBytes(reader, size, true));        			
        	}
        }
        return geometryFound;
    }

	@Override
    public boolean matchText(CharValue offset, BiffWriter writer) {
        boolean result = true;
        boolean geometryFound = true;
        //Write the geometry record
        if (getGeometry().write(writer))
        {
            geometryFound = true;
        }
        else
        {
            geometryFound = false;
        }
    	
        //If delegate was found write delegate data
        if (getDelegate() != null)
        {
        	// The delegate is written only after the geometry write succeeds. Both must succeed
        	// for a true result.
        	if (!(geometryFound) 
        			|| !(ArchiveCodec.writeBuffer(writer, getDelegate()) ? true : false)
        	)
        	{
                result = false;
            }
        }
        else
        {
            // Without a delegate, the result is the geometry write alone.
            result = geometryFound;
        }
        
        return result;
    }

	@Override
    public void dispose() {
    	clearGeometry();
    	clearDelegate();
    }    
}
