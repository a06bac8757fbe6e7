package com.valroro.o2.document;

import android.content.Context;

import com.valroro.o2.document.chart.RtfParser;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.text.BytesValue;
import com.valroro.utils.TextCodec;

import java.util.Locale;

/** Loads a document from text data. */
class DocumentLoader {
	/**
	 * Parses a document.
	 * 
	 * @param context
	 *            Android context for locale info.
	 * @param data
	 *            Binary data to parse
	 * @return Document, or null if document could not be created
	 */
	static DocumentEditor2 parseDocument(Context context, BytesValue data) {
		DocumentEditor2 doc = null;

		Locale locale = context.getResources().getConfiguration().locale;
		// Decoded text is parsed as RTF. A null decode or parse result returns null.
		String content = TextCodec.decode(data.getData(), 0, data.size(),
				locale);
		if (content != null) {
			RtfParser reader = new RtfParser();
			doc = reader.parse(content);
			if (doc != null) {
				// A parsed document is made editable and marked changed.
				doc.getSettings().setEditable(true);
				doc.setChanged(true);
			}
		}

		return doc;
	}
}
