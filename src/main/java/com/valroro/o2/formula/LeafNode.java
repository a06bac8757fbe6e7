/*
 * A pair of low and high doubles, read and written as two doubles in that order; read always
 * reports success, and dispose releases nothing, shape included.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

class LeafNode extends BaseValue {
	public ChartSeriesPoint shape = null;
	public double low = 0.0;
	public double high = 0.0;

	public LeafNode() {
		this.shape = null;
		this.low = 0.0;
		this.high = 0.0;
	}

	public boolean read(RecordReader reader) {
		this.low = ArchiveCodec.readDouble(reader);
		this.high = ArchiveCodec.readDouble(reader);
		return true;
	}

	public boolean write(BiffWriter writer) {
		return ArchiveCodec.writeDouble(writer, this.low) &&
			ArchiveCodec.writeDouble(writer, this.high);
	}

	@Override
	public void dispose() {
	}
}
