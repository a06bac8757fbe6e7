package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

public class Section extends ParagraphContainer {

	public DocumentEditor headerFooters;
	public XmlDeclaration properties;
	public SectionProperties sectionProperties;
	/** The tag name initDocument was given for the body. */
	public MutableString structureTagName;
	/** The content holders of the section pages whose content is a paragraph here (SectionPage.setContent). */
	public java.util.List<com.valroro.datetime.CellHolder> sections = new java.util.ArrayList<>();
	/** The relationships of the part the body is in (the document part's, DocumentEditor.cursor). */
	public RelationshipRegistrar relations = null;
	
	public Section() {
		super();
		this.headerFooters = null;
		this.properties = null;		
		this.sectionProperties = null;
	}

	/**
	 * A section never resolves an offset to a paragraph, so this always returns null.
	 */
	@Override
	public Paragraph resolveChild(ByteBuf offset) {
		return null;
	}
	
	/**
	 * A child the base class rejects is accepted only if it is a sectPr. The first sectPr builds
	 * sectionProperties, and later ones are accepted but ignored.
	 */
	@Override
	public boolean addElement(Element child) {
		boolean outValue = true;
		MutableString ns = getLabel();
		if (!super.addElement(child)) {
			if (((PathPattern)child).matchesPath(ns, "sectPr")) {
				if (sectionProperties == null) {
					sectionProperties = new SectionProperties(this);
					sectionProperties.parent = child;
					sectionProperties.initialize(false);
				}
			} else {
				outValue = false;
			}
		}
		return outValue;
	}
	
	/**
	 * Builds sectionProperties on first use from the element's first sectPr child. parent is null
	 * when there is no such child.
	 */
	public void ensureSection() {
		if (sectionProperties == null) {
			sectionProperties = new SectionProperties(this);
			MutableString ns = getLabel();
			sectionProperties.parent = element.getChild(ns, "sectPr", 0);
			sectionProperties.initialize(false);
		}
	}
	
	/**
	 * After element is changed: the child list and the section properties are dropped, so they
	 * are read again from the new element on next use.
	 */
	public void resetLayout() {
		super.release();
		if (sectionProperties != null) {
			sectionProperties.release();
			sectionProperties = null;
		}
	}

	public SectionProperties getSection() {
		ensureSection();
		return sectionProperties;
	}

	/** The body's own sectPr, which holds the properties of the last section. */
	public SectionProperties getLastSectionProperties() {
		return getSection();
	}

	public SectionProperties bodySectionProperties() {
		return getSection();
	}

	/** The namespace prefix of the body's elements. */
	public MutableString getNamespace() {
		return getLabel();
	}

	public MutableString getValue() {
		return getLabel();
	}

	public MutableString namespacePrefix() {
		return getLabel();
	}

	/** Inserts a new paragraph at index, before the node that was there, and returns it. */
	public Paragraph paragraphAt(int index) {
		return insertParagraph(index);
	}

	/** Removes the child at index from the XML and the model list. */
	public void deleteElement(int index) {
		removeChild(childAt(index));
	}
	
	@Override
	public void release() {
		if (sectionProperties != null) {
			sectionProperties.release();
			sectionProperties = null;
		}
		if (properties != null) {
			properties.release();
			properties = null;
		}
	}
	
}
