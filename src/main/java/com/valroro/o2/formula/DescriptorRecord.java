/*
 * Serializes a record that begins with a length integer and a 'D' marker char, followed by a
 * CharMatcher, a FileHeader and a DbHeader, and ends with one more char. write emits the fields in
 * read's order and puts '\0' in the final slot. size() adds CharMatcher.size() to 6, the
 * FileHeader and DbHeader sizes, and 2.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class DescriptorRecord extends BaseValue {

	public int recordLength = 0;
	public CharMatcher header = null;
	public FileHeader body = null;
	public DbHeader trailer = null;

	public DescriptorRecord() {
		recordLength = 0;
		header = new CharMatcher();
		body = new FileHeader();
		trailer = new DbHeader();
	}

	public static int size() {
		int rc_var = 0;
		rc_var += CharMatcher.size();
		rc_var += 6 + FileHeader.getHeaderSize() + DbHeader.getSize() + 2;
		return rc_var;
	}

	public boolean read(ByteArrayReader xio) {
		boolean rc_var = true;
		recordLength = ArchiveCodec.getRowCount(xio);
		// A wrong marker fails at once, and header, body and trailer are left unread.
		if (ArchiveCodec.readChar2(xio) != 'D') {
			rc_var = false;
		} else {
			rc_var = rc_var && header.load(xio);
			rc_var = rc_var && body.read(xio);
			// The trailer is read only when header and body both succeeded, because the || stops
			// at !rc_var.
			if (!rc_var || !trailer.read(xio)) {
				rc_var = false;
			}
			// The closing char is consumed whatever its value, including after a part has failed.
			ArchiveCodec.readChar2(xio);
		}
		return rc_var;
	}

	public boolean write(BufferWriter xio) {
		boolean result = true;

		result = result && ArchiveCodec.groupSubstring(xio, recordLength);

		result = result && ArchiveCodec.sliceValue(xio, 'D');

		result = result && header.write(xio);

		result = result && body.validate(xio);

		result = result && trailer.validate(xio);

		result = result && ArchiveCodec.sliceValue(xio, '\0');

		return result;
	}

	@Override
	public void release() {
		if (header != null) {
			header.dispose();
			header = null;
		}
		if (body != null) {
			body.dispose();
			body = null;
		}
		if (trailer != null) {
			trailer.dispose();
			trailer = null;
		}
	}

}
