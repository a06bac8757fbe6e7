/*
 * Pairs a CharToken header with a PackedStringValue body, read and written in that order with no
 * fixed bytes, so measure is just their two lengths. initialize sets the header's m_ch and loads
 * the body from a string. canAttach compares only the body, so two records that differ in header
 * alone still match.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class PatternRecord extends Node {
	public PatternRecord() {
		super();
		this.styleHeader = new CharToken();
		this.styleBody = new PackedStringValue();
	}

	@Override
	public int measure(CharValue anchor) {
		return 0 +
				this.styleHeader.getLength() +
				this.styleBody.getLength();
	}

	public void initialize(char hostID, MutableString initialValue) {
		this.styleHeader.m_ch = hostID;
		this.styleBody.readFromStream(initialValue);
	}

	@Override
	public boolean readAndMatch(CharValue owner, RecordReader data, int id) {
		boolean result = true;
		result = result && this.styleHeader.readFrom(data);
		return result && this.styleBody.readFromBuffer(data);
	}

	@Override
	public boolean matchText(CharValue owner, BiffWriter data) {
		boolean result = true;
		result = result && this.styleHeader.write(data);
		return result && this.styleBody.writeToBuffer(data);
	}


	@Override
	public boolean canAttach(Node graph) {
		boolean result = super.canAttach(graph);
		PatternRecord element = (PatternRecord) graph;
		result = result && this.styleBody.canAttach(element.styleBody);
		return result;
	}

	/**
	 * Disposes the header and clears the body, nulling each so a second call does nothing.
	 */
	@Override
	public void onRelease() {
		if (this.styleHeader != null) {
			this.styleHeader.dispose();
			this.styleHeader = null;
		}

		if (this.styleBody != null) {
			this.styleBody.clearData();
			this.styleBody = null;
		}
	}

	public CharToken styleHeader;
	public PackedStringValue styleBody;
}
