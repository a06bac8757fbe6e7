package com.valroro.o2.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valroro.text.BoolHolder;
import com.valroro.text.BytesValue;
import com.valroro.text.TextBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An RTF file opened as DataFragment opens "public.rtf": DocumentLoader, RtfParser into DocumentWriter's word document. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RtfImportTest {

	/** DocumentLoader.parseDocument, the package-private loader DataFragment calls for RTF. */
	private static DocumentEditor2 open(byte[] rtf) throws Exception {
		Method parse = Class.forName("com.valroro.o2.document.DocumentLoader")
			.getDeclaredMethod("parseDocument", Context.class, BytesValue.class);
		parse.setAccessible(true);
		DocumentEditor2 document;
		try {
			document = (DocumentEditor2) parse.invoke(null, RuntimeEnvironment.getApplication(), new BytesValue().setData(rtf));
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
		assertNotNull("the RTF loader gave no document", document);
		return document;
	}

	/** The document's text as the plain-text export writes it (a paragraph mark as "\r\n"). */
	private static String text(DocumentEditor2 document) {
		TextBuilder sb = new TextBuilder();
		document.getBody().writeTo(sb, false);
		return sb.toString();
	}

	/** Bold at the character at position (a paragraph mark counts one), as the view's getBoldState reads it from a cursor just past it. */
	private static Boolean boldAt(DocumentEditor2 document, int position) {
		CharacterProps props = document.getCursorAt(position + 1).getCharacterPropsAtCursor();
		BoolHolder bold = new BoolHolder();
		return props == null || !props.fetchBold(bold) ? null : bold.get();
	}

	@Test
	public void paragraphsEscapeAndBoldRunReadBack() throws Exception {
		String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\froman Times New Roman;}}\r\n"
			+ "\\pard\\plain\\fs24 First paragraph with {\\b bold words} in it.\\par\r\n"
			+ "Caf\\'e9 au lait at nine.\\par\r\n"
			+ "Last one.\\par\r\n"
			+ "}";
		DocumentEditor2 document = open(rtf.getBytes(StandardCharsets.US_ASCII));

		String text = text(document);
		assertEquals("First paragraph with bold words in it.\r\nCaf\u00e9 au lait at nine.\r\nLast one.\r\n", text);

		String model = text.replace("\r\n", "\r");
		int bold = model.indexOf("bold words");
		for (int i = bold; i < bold + "bold words".length(); i++) {
			assertEquals("bold at " + i + " '" + model.charAt(i) + "'", Boolean.TRUE, boldAt(document, i));
		}
		assertEquals(Boolean.FALSE, boldAt(document, 0));
		assertEquals(Boolean.FALSE, boldAt(document, bold - 1));
		assertEquals(Boolean.FALSE, boldAt(document, bold + "bold words".length()));
		assertEquals(Boolean.FALSE, boldAt(document, model.indexOf("Caf")));
		assertEquals(Boolean.FALSE, boldAt(document, model.indexOf("Last")));
	}

	/** Underline, strike, hidden and highlight runs, each read as the word view's layout reads it (DocumentLayoutManager.applyCharStyle). */
	@Test
	public void underlinedStruckHiddenAndHighlightedRunsReadBack() throws Exception {
		String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}{\\colortbl;\\red255\\green255\\blue0;}\r\n"
			+ "\\pard\\plain Plain {\\ul Under} {\\strike Struck} {\\v Hidden} {\\highlight1 Marked} end.\\par\r\n}";
		DocumentEditor2 document = open(rtf.getBytes(StandardCharsets.US_ASCII));
		String model = text(document).replace("\r\n", "\r");
		CharacterProps plain = propsAt(document, model.indexOf("Plain"));
		CharacterProps under = propsAt(document, model.indexOf("Under"));
		CharacterProps struck = propsAt(document, model.indexOf("Struck"));
		CharacterProps hidden = propsAt(document, model.indexOf("Hidden"));
		CharacterProps marked = propsAt(document, model.indexOf("Marked"));

		assertEquals(0xFF000000, plain.getTextColor());
		assertEquals(TextEnums.UnderlineStyle._dus_none, plain.getUnderline());
		assertFalse(plain.isOverlineSet());
		assertEquals(TextEnums.UnderlineStyle._dus_single, under.getUnderline());
		assertFalse(under.isOverlineSet());
		assertEquals(AnimationTypes.LineStyle._dss_single, struck.getStrikethrough());
		assertTrue(hidden.isOverlineSet());
		assertEquals(0xFFFFFF00, marked.getHighlightColor());
		assertEquals(0xFF000000, marked.getTextColor());
		assertEquals(TextEnums.UnderlineStyle._dus_none, propsAt(document, model.indexOf("end")).getUnderline());
	}

	/** A Unicode escape's fallback character (and none after \\uc0), curly double quotes, and a font numbered past the table's size. */
	@Test
	public void unicodeEscapesQuotesAndSparseFontNumbersReadBack() throws Exception {
		String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}{\\f37 Cambria;}}\r\n"
			+ "\\pard\\plain \\ldblquote Caf\\u233?\\rdblquote  costs {\\uc0\\u8364 5} in {\\f37 Sparse}.\\par\r\n}";
		DocumentEditor2 document = open(rtf.getBytes(StandardCharsets.US_ASCII));
		String text = text(document);
		assertEquals("\u201cCaf\u00e9\u201d costs \u20ac5 in Sparse.\r\n", text);
		assertEquals("Cambria", propsAt(document, text.indexOf("Sparse")).getFontName().toString());
	}

	private static CharacterProps propsAt(DocumentEditor2 document, int position) {
		return document.getCursorAt(position + 1).getCharacterPropsAtCursor();
	}
}
