package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.o2.formula.TextEnums.HandleType;
import com.valroro.datetime.ArchiveCodec;

/**
 * This is a base class for adjustor objects.
 *
 */
public class ShapeAdjustor extends BaseValue {
    /**
     * The current shape.
     */
    public DiagramShape2 shape;
    /**
     * The start point.
     */
    public Point2 startPoint;
    /**
     * The end point.
     */
    public Point2 endPoint;
    /**
     * true if the start point is connected.
     */
    public boolean connectedStart;
    /**
     * true if the end point is connected.
     */
    public boolean connectedEnd;
	
	/**
	 * Create a new instance.
	 * @param dm current shape
	 */
    public ShapeAdjustor(DiagramShape2 dm) {
    	// Every field is reset first. dm must not be null. A null position or offset gives 0, 0 for
    	// that point.
    	shape = null;
    	startPoint = null;
    	endPoint = null;
    	connectedStart = false;
    	connectedEnd = false;
    	
    	shape = dm;
    	startPoint = new Point2();
    	double sx = ((this.shape.position != null) ? this.shape.position.x : 0);
        double sy = ((this.shape.position != null) ? this.shape.position.y : 0);
        startPoint.setPosition(sx, sy);
        endPoint = new Point2();
        double ex = ((this.shape.offset != null) ? this.shape.offset.x : 0);
        double ey = ((this.shape.offset != null) ? this.shape.offset.y : 0);
        endPoint.setPosition(ex, ey);
        connectedStart = shape.isStartConnected();
        connectedEnd = shape.isEndConnected();
    }

    
    /**
     * Change the shape.
     * @param deltaX horizontal delta
     * @param deltaY vertical delta
     */
    public void onMove(double deltaX, double deltaY) {
    }

    /**
     * Change a handle.
     * @param sx horizontal handle delta
     * @param sy vertical handle delta
     */
    public void onHandleChange(MutableDouble sx, MutableDouble sy) {
    }    
    
    /**
     * Determine if this shape can be moved with the adjustors.
     * @return false if the shape cannot be moved
     */
    public boolean isMovable() {
    	// The result is always true here. It matters only in dragTo, where a FreeformShape reports
    	// false to force a refresh.
    	return true;
    }
    
	/**
	 * Drag the shape to a new position.
	 * @param deltaX horizontal delta
	 * @param deltaY vertical delta
	 */
    public void dragTo(double deltaX, double deltaY) {
        //Save the shape state
        shape.saveState();
        //Adjust the shape with the changes
        onMove(deltaX, deltaY);
        // The state is saved before onMove and update change the shape.
        shape.update(this);
        // refresh is skipped only for a FreeformShape that is movable and has an empty geometry;
        // every other case refreshes. isMovable is called only for a FreeformShape.
        if (!(shape instanceof FreeformShape)
            || !isMovable() 
            || !ArchiveCodec.isEmptyString(((FreeformShape)shape).geometry))
        {
            //Refresh the image
            shape.refresh();
        }
    }
    
    /**
     * Notify of a handle change.
     * @param sx horizontal change delta
     * @param sy vertical change delta
     */
    public void notifyChange(MutableDouble sx, MutableDouble sy) {
    	// Forwards to onHandleChange, which does nothing in this class.
    	onHandleChange(sx, sy);
    }
    

    /**
     * Update the points to match the underlying shape.
     */
    public void refreshEndpoints() {
        // Unlike the constructor, this has no null fallback, so position and offset must both be
        // set.
        startPoint.setPosition(shape.position.x, shape.position.y);
        endPoint.setPosition(shape.offset.x, shape.offset.y);
        connectedStart = shape.isStartConnected();
        connectedEnd = shape.isEndConnected();
    }    
    
    /**
	 * Get the adjustor type.
	 * @return type of adjustor
	 */
    public HandleType getType() {
        return HandleType._ht_adjustor;
    }
    
    @Override
    public void dispose() {
    	// Only the two points are released; the shape reference is left as is.
    	if (startPoint != null) {
    		startPoint.release();
    		startPoint = null;
    	}

    	if (endPoint != null) {
    		endPoint.release();
    		endPoint = null;
    	}
    }
}
