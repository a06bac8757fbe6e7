/*
 * Value holding a left and right delimiter and a text node list, with type 0. Its accepts and
 * acceptsWriter methods report success without using the stream. dispose releases the list's
 * children and then the list.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ArchiveCodec;

class ParsedToken extends BaseValue {
	public char leftDelimiter = 0;
	public char rightDelimiter = 0;
	public NodeList textValue = null;

	public ParsedToken() {
		super();
		this.leftDelimiter = 0;
		this.rightDelimiter = 0;
		this.textValue = ArchiveCodec.getDefaultState();
	}
	public int getType() {
		return 0;
	}
	public boolean accepts(ByteArrayReader stream) {
		boolean cFlag = true;
		return cFlag;
	}
	public boolean acceptsWriter(BufferWriter stream) {
		boolean cFlag = true;
		return cFlag;
	}
	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(this.textValue);
		if (this.textValue != null) {
			this.textValue.release();
			this.textValue = null;
		}
	}
}
