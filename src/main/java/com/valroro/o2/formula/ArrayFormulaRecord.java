/*
 * Record that writes itself to a BiffWriter. It writes a marker char, a flag, a row index, two
 * Guid expressions, a type and an offset, then one property set, or two for type 2. Offsets that
 * are only known after the property sets are written are filled in by stepping back to saved
 * positions. The set* methods forward to the first property set, and dispose releases every owned
 * child.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Guid;
import com.valroro.datetime.ArchiveCodec;

class ArrayFormulaRecord extends BaseValue {
	public char flagChar = 0;
	public int rowIndex = 0;
	public Guid firstExpression = null;
	public int formulaType = 0;
	public Guid secondExpression = null;
	public int position = 0;
	public Guid rangeExpression = null;
	public int extraPosition = 0;
	/**
	 * Created in the constructor. extraPropertySet and rangeExpression start null and are used
	 * only when formulaType is 2.
	 */
	public PropertySet propertySet = null;
	public PropertySet extraPropertySet = null;

	public ArrayFormulaRecord() {
		super();
		this.flagChar = 0;
		this.rowIndex = 0;
		this.firstExpression = new Guid();
		this.formulaType = 0;
		this.secondExpression = new Guid();
		this.position = 0;
		this.rangeExpression = null;
		this.extraPosition = 0;
		this.propertySet = new PropertySet();
		this.extraPropertySet = null;
	}
	/**
	 * Values set through these methods go into propertySet only, never into extraPropertySet.
	 */
	public void setIntValue(int aKey, int aValue) {
		this.propertySet.setIntValue(aKey, aValue);
	}
	public void setStringValue(int aKey, MutableString aValue) {
		this.propertySet.setStringValue(aKey, aValue);
	}
	public void setTimeValue(int aKey, IntRangeFilter aValue) {
		this.propertySet.setTimeValue(aKey, aValue);
	}
	public void setClipboardValue(int aKey, PaddedStringRecord aValue) {
		this.propertySet.setClipboardValue(aKey, aValue);
	}
	public void setShortValue(int aKey, short aValue) {
		this.propertySet.setShortValue(aKey, aValue);
	}
	/**
	 * Despite the name, this writes to the stream. Each step runs only if every earlier one
	 * succeeded.
	 */
	public boolean readFrom(BiffWriter stream) {
		boolean bFlag = true;
		boolean dFlag;
		int lLimit, cLimit;
		dFlag = (ArchiveCodec.writeCharToStream(stream, '\ufffe'));
		dFlag = (dFlag && ArchiveCodec.writeCharToStream(stream, this.flagChar));
		dFlag = (dFlag && ArchiveCodec.isBlankAt(stream, this.rowIndex));
		dFlag = (dFlag && this.firstExpression.write(stream));
		dFlag = (dFlag && ArchiveCodec.matchesAt(stream, this.formulaType));
		dFlag = (dFlag && this.secondExpression.write(stream));
		// Saved so that the position value written next can be overwritten once the property set's
		// start is known.
		lLimit = stream.position();
		dFlag = (dFlag && ArchiveCodec.matchesAt(stream, this.position));
		// a second section is present only for type 2
		if (this.formulaType == 2) {
			dFlag = (dFlag && this.rangeExpression.write(stream));
			dFlag = (dFlag && ArchiveCodec.matchesAt(stream, this.extraPosition));
		}
		// position now holds the stream offset where the property set begins. For example, if the
		// set starts at 48, then 48 is later written back at the spot saved in lLimit.
		this.position = stream.position();
		dFlag = (dFlag && this.propertySet.readFrom(stream));
		if (this.formulaType == 2) {
			dFlag = (dFlag && this.extraPropertySet.readFrom(stream));
		}
		cLimit = stream.position();
		// Goes back to lLimit and rewrites position, then returns to cLimit so the stream ends
		// after the last property set.
		bFlag = (dFlag && stream.checkPosition(lLimit));
		bFlag = (bFlag && ArchiveCodec.matchesAt(stream, this.position));
		bFlag = (bFlag && stream.checkPosition(cLimit));
		return bFlag;
	}
	@Override
	public void dispose() {
		if (this.firstExpression != null) {
			this.firstExpression.release();
			this.firstExpression = null;
		}
		if (this.secondExpression != null) {
			this.secondExpression.release();
			this.secondExpression = null;
		}
		if (this.rangeExpression != null) {
			this.rangeExpression.release();
			this.rangeExpression = null;
		}
		if (this.propertySet != null) {
			this.propertySet.release();
			this.propertySet = null;
		}
		if (this.extraPropertySet != null) {
			this.extraPropertySet.release();
			this.extraPropertySet = null;
		}
	}
}
