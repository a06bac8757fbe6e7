package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Links an owning value to a shape.
 */
public class ShapeLink extends BaseValue {
	/**
	 * The owning value.
	 */
    public BaseValue owner;
    /**
     * The linked shape.
     */
    public EngineObject shape;

    /**
     * Constructor.
     * @param instance owning value
     */
    public ShapeLink(BaseValue instance) {
    	owner = null;
    	shape = null;
    	// Only the owner is set here. The shape stays null until setShape is called.
    	owner = instance;
    	shape = null;
    }

    /**
     * Detach a value from this link and from the shape, then release this link.
     * @param source value to detach
     */
    public void unlink(BaseValue source) {
    	// The owner is cleared only when the value being detached is this link's owner.
    	if (source == owner) {
    		owner = null;
    	}

    	EngineObject s = getShape();
    	if (s != null) {
    		if (s != null) {
    			// The shape is retained before detach is called on it. This link then releases
    			// itself at the end, whether or not a shape was set.
    			s.retain();
    		}
    		s.detach(source);
    		s.release();
    	}

    	release();
    }

    /**
     * Change the shape.
     * @param value new shape
     */
    public void setShape(EngineObject value) {
		// Passing the current shape again does nothing, so its count is not changed twice. The old
		// shape is released before the new one is retained.
		if (shape != value) {
	        if (shape != null) {
	        	shape.release();
	            shape = null;
	        }
	        shape = (EngineObject) (value != null ? value.retain() : null);
		}
	}

    /**
     * Get the current shape.
     * @return shape
     */
    public EngineObject getShape() {
    	return shape;
    }

    /**
     * Change notifications from a rounded rectangle, sent before its state changes. The base link
     * does nothing with them.
     */
    public void selectedChanged(RoundRect source, boolean value) {
    }

    public void roundedChanged(RoundRect source, boolean value) {
    }

    public void radiusChanged(RoundRect source, double radius) {
    }

    /** Sent by a triangle before its ratio changes; the base link does nothing with it. */
    public void ratioChanged(Triangle source, double ratio) {
    }


    /**
     * Unlink the shape and free resources.
     */
    @Override
    public void dispose() {
        if (shape != null) {
        	// The shape's back reference is cleared only while it still points to this link.
        	if (shape.link == this) {
        		shape.link = null;
        	}
            if (shape != null) {
            	shape.release();
                shape = null;
            }
        }
    }
}
