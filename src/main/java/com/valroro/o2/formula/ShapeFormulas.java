package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

/**
 * This class contains a named shape formula.
 *
 */
class ShapeFormulas extends BaseValue {
    
	/**
	 * A reference of the current geometry.
	 */
    public FormulaDef shape;
    /**
     * The name of the formula.
     */
    public MutableString nameFormula;
    /**
     * The formula parser.
     */
    public FormulaTextParser formula;
    /**
     * Hidden flag.
     */
    public boolean hidden;
    /**
     * Value.
     */
    public double value;

    /**
     * Constructor.
     * @param shape current shape
     */
    public ShapeFormulas(FormulaDef shape) {
    	
    	// Every field is reset first. Then the given shape is stored and a new parser bound to
    	// this formula is created.
    	this.shape = null;
    	nameFormula = null;
    	formula = null;
    	hidden = false;
    	value = 0;

    	this.shape = shape;
        nameFormula = null;
        formula = new FormulaTextParser(this);
    }

    /**
     * Read an element.
     * @param e element to read
     */
    public void readFormulas(Element e) {
    	TextValue attr = e.findAttribute("name");
    	if (attr != null) {
    		// If the name attribute is missing, the current name is kept.
    		nameFormula = attr.getValue(false);
    	}
        
    	attr = e.findAttribute("fmla");
    	if (attr != null) {
    		// If fmla is missing, the parser is left untouched. The fmla string is released here
    		// once parseText returns.
    		MutableString fmla = attr.getValue(false);
            formula.parseText(fmla);
            if (fmla != null) {
            	fmla.release();
            }
    	}
    }    
    
    @Override
    public void dispose() {
        // Only the name and the parser are released; the shape reference is left as is.
        if (nameFormula != null) {
        	nameFormula.release();
        	nameFormula = null;
        }

        if (formula != null) {
        	formula.release();
        	formula = null;
        }
    }    
}
