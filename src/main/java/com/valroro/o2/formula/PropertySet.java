/*
 * Property section holding parallel lists of key entries and typed values, where index i of one
 * list belongs to index i of the other. The set* methods find, add or remove a value by key.
 * readFrom writes the section header, the key table and the values, then steps back to fill in
 * each key's value offset and the total section size. propertyCount follows additions and removals
 * so the header count matches the lists.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ArchiveCodec;

class PropertySet extends BaseValue {
	public int sectionCount = 0;
	public int propertyCount = 0;
	public NodeList keyList = null;
	public NodeList valueList = null;

	public PropertySet() {
		super();
		// Placeholder for the section size; readFrom replaces it with the measured byte length.
		this.sectionCount = 8;
		this.propertyCount = 0;
		this.keyList = ArchiveCodec.getDefaultState();
		this.valueList = ArchiveCodec.getDefaultState();
	}
	public Variant2 findValue(int aKey) {
		Variant2 result = null;
		// Linear scan; with duplicate keys, only the first match is returned.
		int cLimit = ArchiveCodec.countItems((ArrayValue) this.keyList);
		for (int index = 0; index < cLimit; index++) {
			if (((SortKeyEntry) ArchiveCodec.itemAt(this.keyList, index)).keyId == aKey) {
				result = (Variant2) ArchiveCodec.itemAt(this.valueList, index);
				break;
			}
		}
		return result;
	}
	/**
	 * Appends without checking for an existing key, so callers that want one entry per key go
	 * through getOrAddValue.
	 */
	public Variant2 addValue(int aKey, VariantTypes.VariantKind aVariantType) {
		SortKeyEntry aKeyEntry = new SortKeyEntry();
		aKeyEntry.keyId = aKey;
		ArchiveCodec.appendItem(this.keyList, aKeyEntry, false);
		Variant2 aVariant = new Variant2();
		aVariant.type = aVariantType;
		ArchiveCodec.appendItem(this.valueList, aVariant, false);
		this.propertyCount++;
		return aVariant;
	}
	public Variant2 getOrAddValue(int aKey, boolean remove, VariantTypes.VariantKind aVariantType) {
		Variant2 result = null;
		result = findValue(aKey);
		// A missing key with remove false adds a new value. A present key with remove true deletes
		// it and returns null. Otherwise the found value, or null, is returned.
		if (result == null) {
			if (!remove) result = addValue(aKey, aVariantType);
		} else if (remove) {
			removeValue(result);
			result = null;
		}
		return result;
	}
	public void setIntValue(int aKey, int aValue) {
		Variant2 aVariant = getOrAddValue(aKey, false, VariantTypes.VariantKind._vt_i4);
		aVariant.intValue = aValue;
	}
	public void setStringValue(int aKey, MutableString aValue) {
		// A null string removes the key instead of storing a value.
		Variant2 aVariant = getOrAddValue(aKey, (aValue == null), VariantTypes.VariantKind._vt_lpstr);
		if (aVariant != null) {
			aVariant.stringValue = new ByteStringRecord();
			aVariant.stringValue.setString(aValue);
		}
	}
	public void setTimeValue(int aKey, IntRangeFilter aValue) {
		Variant2 aVariant = getOrAddValue(aKey, (aValue == null), VariantTypes.VariantKind._vt_filetime);
		// The time value is stored as a copy, so later changes to the caller's object do not reach
		// it.
		if (aVariant != null) aVariant.fileTimeValue = (IntRangeFilter) (aValue == null ? null : aValue.copy());
	}
	public void setClipboardValue(int aKey, PaddedStringRecord aValue) {
		Variant2 aVariant = getOrAddValue(aKey, (aValue == null), VariantTypes.VariantKind._vt_cf);
		if (aVariant != null) aVariant.clipValue = (PaddedStringRecord) (aValue == null ? null : aValue.copy());
	}
	public void setShortValue(int aKey, short aValue) {
		// Ints and shorts are never removed by their setters, since remove is always false for
		// them.
		Variant2 aVariant = getOrAddValue(aKey, false, VariantTypes.VariantKind._vt_i2);
		aVariant.shortValue = aValue;
	}
	public void removeValue(Variant2 aValue) {
		// Both lists are cleared at the same index to keep them aligned; a value not in the list
		// changes nothing.
		int aLocation = ArchiveCodec.indexOfObject(this.valueList, aValue);
		if (aLocation != -1) {
			ArchiveCodec.clearAt(this.keyList, aLocation);
			ArchiveCodec.clearAt(this.valueList, aLocation);
			this.propertyCount--;
		}
	}
	/**
	 * Despite its name, this writes to the stream. cLimit marks the section start from which every
	 * offset is measured.
	 */
	public boolean readFrom(BiffWriter stream) {
		boolean bFlag = true;
		boolean cFlag;
		int cLimit = stream.position();
		cFlag = (ArchiveCodec.matchesAt(stream, this.sectionCount));
		cFlag = (cFlag && ArchiveCodec.matchesAt(stream, this.propertyCount));
		int dLimit = stream.position();
		int keyCount = ArchiveCodec.countItems((ArrayValue) this.keyList);
		// This first pass writes the key table while the offsets are not yet known.
		for (int index = 0; index < keyCount; index++) {
			SortKeyEntry akey = (SortKeyEntry) ArchiveCodec.itemAt(this.keyList, index);
			cFlag = (cFlag && akey.readKey(stream));
		}
		int valueCount = ArchiveCodec.countItems((ArrayValue) this.valueList);
		for (int index = 0; index < valueCount; index++) {
			Variant2 avar = (Variant2) ArchiveCodec.itemAt(this.valueList, index);
			SortKeyEntry akey = (SortKeyEntry) ArchiveCodec.itemAt(this.keyList, index);
			// Each value's offset is taken relative to the section start, after reserve is called
			// with that start and 4.
			stream.reserve(cLimit, 4);
			akey.keyOffset = stream.position() - cLimit;
			cFlag = (cFlag && avar.validate(stream, true));
		}
		stream.reserve(cLimit, 4);
		int eLimit = stream.position();
		// go back and write the key entries again with the offsets now known
		bFlag = (cFlag && stream.checkPosition(dLimit));
		int keyCountAgain = ArchiveCodec.countItems((ArrayValue) this.keyList);
		for (int index = 0; index < keyCountAgain; index++) {
			SortKeyEntry akey = (SortKeyEntry) ArchiveCodec.itemAt(this.keyList, index);
			bFlag = (bFlag && akey.readKey(stream));
		}
		// Section size in bytes: for a section starting at 100 and ending at 164, this is 64.
		this.sectionCount = eLimit - cLimit;
		// Returns to the start to rewrite the size, then to eLimit so the stream ends after the
		// values.
		cFlag = (bFlag && stream.checkPosition(cLimit));
		cFlag = (cFlag && ArchiveCodec.matchesAt(stream, this.sectionCount));
		cFlag = (cFlag && stream.checkPosition(eLimit));
		return cFlag;
	}
	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(this.keyList);
		if (this.keyList != null) {
			this.keyList.release();
			this.keyList = null;
		}
		ArchiveCodec.releaseChildren(this.valueList);
		if (this.valueList != null) {
			this.valueList.release();
			this.valueList = null;
		}
	}
}
