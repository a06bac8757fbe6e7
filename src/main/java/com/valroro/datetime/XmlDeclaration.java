/*
 * Keeps the data of an XML declaration: an optional private copy of source text, version and
 * encoding strings preset to "1.0" and "UTF-8", and two elements. writeDeclaration forces the
 * encoding attribute, then writes encodingAttrs followed by standaloneAttrs, and stops at the
 * first failure. root, getRoot and exportBody all give the standaloneAttrs object, so dispose and
 * copy keep that alias in step.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class XmlDeclaration extends BaseValue {

	public char[] buffer;
	public int length;

	public MutableString version;
	public MutableString encoding;
	public Element encodingAttrs;
	public Element standaloneAttrs;
	/** The document's root element: the same object as standaloneAttrs, set wherever it is set. */
	public Element root;

	public XmlDeclaration() {
		this.buffer = null;
		this.length = 0;
		this.version = null;
		this.encoding = null;
		this.encodingAttrs = null;
		this.standaloneAttrs = null;
		this.length = 0;
		this.buffer = null;
		this.version = ArchiveCodec.wrapString(
				"1.0", false, Constants.TriState._invalid_bool);
		this.encoding = ArchiveCodec.wrapString(
				"UTF-8", false, Constants.TriState._invalid_bool);
		this.encodingAttrs = new Element(null, 0, false, true);
		this.standaloneAttrs = new Element(null, 0, false, false);
		this.root = this.standaloneAttrs;
	}

	public XmlDeclaration(MutableString buffer) {
		this.buffer = null;
		this.length = 0;
		this.version = null;
		this.encoding = null;
		this.encodingAttrs = null;
		this.standaloneAttrs = null;
		// The source text is copied into a new array of exactly its length.
		this.length = ArchiveCodec.lengthOf2(buffer);
		this.buffer = new char[this.length];
		buffer.getChars(this.buffer);
		this.version = ArchiveCodec.wrapString(
				"1.0", false, Constants.TriState._invalid_bool);
		this.encoding = ArchiveCodec.wrapString(
				"UTF-8", false, Constants.TriState._invalid_bool);
		this.encodingAttrs = new Element(null, 0, false, true);
		this.standaloneAttrs = new Element(null, 0, false, false);
		this.root = this.standaloneAttrs;
	}

	public boolean writeDeclaration(BiffWriter out,
			Constants.TriState mode) {
		boolean matching = true;
		// The attribute is set to "UTF-8" on every call, whatever the encoding field holds.
		encodingAttrs.setAttribute("encoding", new MutableString("UTF-8"));
		if (encodingAttrs.matchesOption(out, mode)) matching = true;
		else matching = false;
		// standaloneAttrs is written only after encodingAttrs has succeeded.
		if (matching) {
			if (standaloneAttrs.matchesOption(out, mode)) matching = true;
			else matching = false;
		}
		return matching;
	}

	@Override
	public void dispose() {

		// The char array is just dropped; only the strings and elements are released.
		buffer = null;
		if (encoding != null) {
			encoding.release();
			encoding = null;
		}

		if (version != null) {
			version.release();
			version = null;
		}

		if (encodingAttrs != null) {
			encodingAttrs.release();
			encodingAttrs = null;
		}

		if (standaloneAttrs != null) {
			standaloneAttrs.release();
			standaloneAttrs = null;
		}
		// root is the same object as standaloneAttrs, already released above, so it is only
		// cleared and not released a second time.
		root = null;

	}


	/**
	 * A deep copy: dispose frees the two elements with their children, so the copy gets its own
	 * (Element.getParent copies an element's tree). The char buffer the text slices point into is shared.
	 */
	@Override
	public BaseValue copy() {
		XmlDeclaration c = (XmlDeclaration) super.copy();
		c.version = version != null ? version.copy() : null;
		c.encoding = encoding != null ? encoding.copy() : null;
		c.encodingAttrs = encodingAttrs != null ? (Element) encodingAttrs.deepCopy() : null;
		c.standaloneAttrs = standaloneAttrs != null ? (Element) standaloneAttrs.deepCopy() : null;
		// Points the copy's root at its own element rather than the original's, so disposing one
		// leaves the other's tree intact.
		c.root = c.standaloneAttrs;
		return c;
	}

	public Element getEncodingAttrs() {
		return encodingAttrs;
	}

	public Element getStandaloneAttrs() {
		return standaloneAttrs;
	}

	public Element getRoot() {
		return standaloneAttrs;
	}

	/** The root element, whose children the writers export. */
	public Element exportBody() {
		return standaloneAttrs;
	}

}
