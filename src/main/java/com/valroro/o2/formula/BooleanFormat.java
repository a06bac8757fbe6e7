package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;

/**
 * BooleanFormat holds a constant boolean value and produces it as text.
 */
public class BooleanFormat extends CopyableValue {

	/**
	 * Constructor without initialization.
	 * @param pool the pool which owns this object
	 */
	public BooleanFormat(BaseValue pool) {
		super(pool);
		flag = false;
	}

	/**
	 * Constructor that copies state from an existing BooleanFormat object.
	 * @param pool the pool which owns this object
	 * @param source the source of the copy
	 */
	public BooleanFormat(BaseValue pool, BooleanFormat source) {
		super(pool, source);
		flag = source.flag;
	}

	/**
	 * Constructor that initializes the object with a boolean value.
	 * (There is a second parameter used to disambiguate the constructor.)
	 * @param pool the pool which owns this object
	 * @param flag the value that is used to initialize this object
	 * @param x not used
	 */
	public BooleanFormat(BaseValue pool, boolean flag, boolean x) {
		super(pool);
		this.flag = flag;
	}

	/**
	 * Returns the stored logical value.
	 * @param sheet not used
	 * @param cell not used
	 * @param err not used
	 * @return the stored value
	 */
	@Override
	public boolean computeLogical(EvalContext sheet, NodeList cell, ErrorState err) {
		// The stored flag is returned as is; neither the cell context nor err is consulted, so a
		// constant boolean never reports an error.
		return flag;
	}

	/**
	 * Exposes a formatted String representation of the state.
	 * @param suffix not used
	 * @return a formatted String representation of the state
	 */
	@Override
	public MutableString computeValue(boolean suffix) {
		// The suffix argument has no effect on boolean text; only the stored flag decides the
		// output.
		return WorksheetFunctions.booleanText(flag);
	}

	/**
	 * Exposes the state as a CellType value (always CellType._ct_logical).
	 * @param sheet not used
	 * @param cell not used
	 * @return CellType._ct_logical
	 */
	@Override
	public CellType detectType(EvalContext sheet, NodeList cell) {
		return CellType._ct_logical;
	}

	/**
	 * Returns an index for this type of object.
	 * @return the index
	 */
	@Override
	public int getIndex() {
		return 8;
	}

	/**
	 * Makes a copy of the object.
	 * @return a copy of the object
	 */
	@Override
	public Expression newInstance() {
		// The copy has no owning pool but carries the same flag; since flag is a primitive, later
		// changes to either object do not reach the other.
		return new BooleanFormat(null, this);
	}

	/**
	 * Releases resources associated with this object when it is no longer needed.
	 * This implementation does nothing.
	 */
	@Override
	public void dispose() {
		// nothing to do
	}

	/**
	 * Sets the boolean value.
	 * @param flag -- true to set True and false to set False.
	 */
	public void setFlag(boolean flag) {
		// The public field flag can also be written directly; setFlag and getFlag work on that
		// same field.
		this.flag = flag;
	}

	/**
	 * Gets the boolean value.
	 * @return the boolean value
	 */
	public boolean getFlag() {
		return flag;
	}

	/**
	 * The boolean value.
	 */
	public boolean flag = false;
	
}
