package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Represents a single point record with a kind, an index and two coordinates.
 */
class PointRecord extends Node {
	/**
	 * Point kind.
	 */
    protected char kind;
    /**
     * Point index.
     */
    protected int index;
    /**
     * Horizontal position.
     */
    protected double x;
    /**
     * Vertical position.
     */
    protected double y;

	/**
	 * Create a new instance.
	 */
    public PointRecord() {
		super();
    	kind = 0;
    	index = 0;
    	x = 0;
    	y = 0;
    }
    

    /**
     * Get the point type.
     * @return point type
     */
    public char getKind() {
        return kind;
    }

    /**
     * Set the point type.
     * @param value new type
     */
    public void setKind(char value) {
        kind = value;
    }

    /**
     * Set the horizontal position.
     * @param value new position
     */
    public void setX(double value) {
        x = value;
    }

    /**
     * Get the point index.
     * @return point index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Set the point index.
     * @param value new index
     */
    public void setIndex(int value) {
        index = value;
    }

    /**
     * Set the vertical position.
     * @param value new position
     */
    public void setY(double value) {
        y = value;
    }

    /**
     * Get the horizontal position.
     * @return horizontal position
     */
    public double getX() {
        return x;
    }

    /**
     * Get the vertical position.
     * @return vertical position
     */
    public double getY() {
        return y;
    }
    
    /**
     * Read the record.
     * @param reader shape reader
     * @return true if successful
     */
    public boolean readFrom(RecordReader reader) {
    	// Fields are read in the order kind, index, x, y, the same order verify writes them.
    	// Changing one order without the other shifts every later field on a round trip. The
    	// result is always true, whatever the codec calls return.
    	setKind(ArchiveCodec.charOf(reader));
    	setIndex(ArchiveCodec.getHeaderCount(reader));
    	setX(ArchiveCodec.readDouble(reader));
    	setY(ArchiveCodec.readDouble(reader));
    	return true;    	
    }

    /**
     * Write the record.
     * @param writer shape writer
     * @return true if successful
     */
    public boolean verify(BiffWriter writer) {
    	// Stops at the first write that returns false, so no later field is written after a failed
    	// one.
    	return ArchiveCodec.writeCharPair(writer, getKind())
		  && ArchiveCodec.matchesAt(writer, getIndex())
		  && ArchiveCodec.writeDouble(writer, getX())
		  && ArchiveCodec.writeDouble(writer, getY())
		;    	
    }
    
    @Override
    public boolean canAttach(Node value) {
    	// The argument must be a PointRecord; any other Node makes the cast throw
    	// ClassCastException. A match needs all four fields equal. Because x and y use ==, a NaN
    	// coordinate never matches, and 0.0 matches -0.0.
    	Object converted = (PointRecord)value;
    	return ((getKind() == ((PointRecord)converted).getKind() 
    		  && (getIndex() == ((PointRecord)converted).getIndex()) 
    		  && (getX() == ((PointRecord)converted).getX())) 
    		  && (getY() == ((PointRecord)converted).getY()))
    		;
    }
    
    @Override
    public void onAttached(Node childPoint) {
    	super.onAttached(childPoint);
    	
    	// Runs after the base class has handled the child, then copies all four fields from it.
    	// The child must be a PointRecord.
    	PointRecord point = (PointRecord)childPoint;
    	setKind(point.getKind());
    	setIndex(point.getIndex());
    	setX(point.getX());
    	setY(point.getY());
    }
    
    @Override
    public Node newInstance() {
    	return new PointRecord();
    }
    
    @Override
    public int getLength() {
    	// The length is always 22, whatever the field values.
    	return 22;
    }    
    
    @Override
    public void dispose() {
    }    
}
