/*
 * Moves word-processor documents to and from plain text. Export writes the body's text and encodes
 * it with the locale's encoding, falling back to ISO-8859-1. Import decodes with the locale,
 * splits the text into lines and inserts them one by one into a new document sized for the
 * locale's paper, marking it editable and changed at the end.
 */
package com.valroro.o2.document;

import android.content.Context;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.ExportOptions;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.ShapeConverter;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.utils.TextCodec;
import com.valroro.wordprocessor.WordprocessorView;

import java.io.UnsupportedEncodingException;
import java.text.Bidi;
import java.util.Locale;

/** Reads and writes plain text files. */
public class TextFileReaderWriter {
	private static String logTag = "TextFileReaderWriter";

	public static BytesValue exportTextFile(Context context,
			DocumentEditor2 document, ExportOptions options) {
		TextBuilder sb = new TextBuilder();
		document.getBody().writeTo(sb, false);

		String content = sb.toString();
		BytesValue data = null;

		// Attempt to write the file with the display encoding, and only if it
		// fails, do we fall back to ISO-8859-1.

		try {
			Locale locale = context.getResources().getConfiguration().locale;
			String encName = TextCodec.getEncodingName(locale);
			O2Log.d(logTag, "Writing TXT file with encoding: " + encName);
			byte[] byteContent = TextCodec.encode(content, encName);
			data = new BytesValue().setData(byteContent);
		} catch (UnsupportedEncodingException ex) {
			try {
				O2Log.d(logTag, "Falling back to encoding: "
						+ "ISO-8859-1");
				byte[] byteContent = TextCodec.encode(content, "ISO-8859-1");
				data = new BytesValue().setData(byteContent);
			} catch (UnsupportedEncodingException ex2) {
				// should never happen
			}
		}

		if (options.markChanged) {
			document.setChanged(true);
		}

		// Null if neither encoding succeeds.
		return data;
	}

	public static DocumentEditor2 newDocument(Context context) {
		return ShapeConverter.createNew(WordprocessorView
				.paperSizeFor(WordprocessorView.localePaperSize(context)));
	}

	public static DocumentEditor2 importTextFile(Context context, BytesValue data) {
		int counter = 0;
		DocumentEditor2 doc = ShapeConverter.createNew(WordprocessorView
				.paperSizeFor(WordprocessorView.localePaperSize(context)));
		// Kept read-only while lines are inserted, and made editable only after the last one.
		doc.getSettings().setEditable(false);

		// Plain paragraph: no indentation, single line spacing.
		TextCursor cursor = doc.getCursor();
		Paragraph3 normalParagraph = doc.getFirstParagraph();
		normalParagraph.ensureIndentation().setLeftIndent(0.0);
		normalParagraph.ensureIndentation().setRightIndent(0.0);
		normalParagraph.ensureLineSpacing().setValues(1.0, 0.0);
		// The cursor starts in the first paragraph, which now has no indents and single spacing.
		doc.initCursor(cursor, cursor, normalParagraph);

		boolean isLayoutRtl = GraphicsUtils.isLayoutRtl(context);
		Locale locale = context.getResources().getConfiguration().locale;

		String content = TextCodec.decode(data.getData(), 0, data.size(),
				locale);

		if (content == null) {
			// A failed decode yields no document at all.
			return null;
		}

		// Each "\r\n", "\r", "\n" or "\n\r" counts as one line break, so "a\n\rb" gives two lines,
		// not three.
		String[] lines = content.split("\\r\\n?|\\n\\r?");
		int count = lines.length;
		// split already drops trailing empty strings, so this only fires for empty content, where
		// the array is one empty string and count becomes 0.
		if (count > 0 && lines[count - 1].length() == 0) {
			// do not count last line if it is empty
			count--;
		}

		MutableString returnString = new MutableString("\r");
		TextBuilder chunk = new TextBuilder();

		for (counter = 0; counter < count; counter++) {
			String line = lines[counter];

			// A "\r" goes before every line but the first, so the document gets no trailing break.
			if (counter > 0) {
				doc.insertContent(cursor, returnString);
			}

			// With a right-to-left layout, each line's paragraph gets its own direction.
			if (isLayoutRtl) {
				cursor.getParagraph().setRightToLeft(isRightToLeft(line));
			}

			chunk.setText(line);
			doc.insertContent(cursor, chunk);
		}

		doc.getSettings().setEditable(true);
		doc.setChanged(true);
		return doc;
	}

	private static boolean isRightToLeft(String text) {
		// The first strong character decides. A line with none, such as "123" or an empty line,
		// counts as right-to-left, while "abc" counts as left-to-right.
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
		return !bidi.baseIsLeftToRight();
	}
}
