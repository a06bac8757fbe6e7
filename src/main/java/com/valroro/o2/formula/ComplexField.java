/*
 * Models a document field as a node holding two TocFieldNode subtrees: a code run with the field
 * instruction and a result run with the shown text, plus an optional owned hyperlink. Text
 * collection, search, layout and character access go through the result run only, while the code
 * run counts only in span, offsets and byte size. writeTo, readFrom and computeByteSize share one
 * layout: the base node data, a presence byte and the code run, then a presence byte and the
 * result run. createResultRun reads the code text to set the field type and build a hyperlink
 * where the code calls for one, so the code run must exist before that call.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.Range;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.TextEnums.FieldType;
import com.valroro.o2.formula.TextEnums.LinkType;
import com.valroro.datetime.ArchiveCodec;

public class ComplexField extends ShapeContainer2 {
   
	public FieldType fieldType = FieldType._ft_unknown;
	/**
	 * Holds the field instruction; getChild never returns it, so it counts only in span, offsets
	 * and serialization.
	 */
	public TocFieldNode codeRun = null;
	/**
	 * Holds the shown result; the text, search, layout and character methods all read through it.
	 */
	public TocFieldNode resultRun = null;
	
	/**
	 * Owned: each replacement releases the old link first, and dispose releases it.
	 */
	protected HyperlinkBase hyperlink = null;
	
	@Override
	public void resetCacheRecursive() {
		super.resetCacheRecursive();
		if(resultRun != null)
			resultRun.resetCacheRecursive();
	}
	
	@Override
	public LayoutNode2 newInstance() {
		return new ComplexField();
	}
	
	@Override
	public LayoutNode2 createCopy() {
		return new FieldStartNode();
	}
	
	@Override
	public int applyChildRange(int oldStart, int newStart, NodeList list) {
		// Delegates straight to resultRun, so a result run must exist.
		return resultRun.applyChildRange(oldStart, newStart, list);
	}
	
	@Override
	public int computeByteSize(OwnedDirtyFlag context) {
		int len = super.computeByteSize(context);
		len++;
		
		if(codeRun != null)
			len += codeRun.computeByteSize(context);
		
		len++;
		
		if(resultRun != null)
			len += resultRun.computeByteSize(context);
		
		return len;
	}
	
	public ComplexField() {
		fieldType = FieldType._ft_unknown;
		codeRun = null;
		resultRun = null;
		hyperlink = null;
	}

	@Override
	public Paragraph2 findFirstMatch(NodeAdapter adapter) {
		Paragraph2 p = super.findFirstMatch(adapter);
		if(p == null && resultRun != null)
			p = resultRun.findFirstMatch(adapter);
		
		return p;
	}
	
	@Override
	public LayoutNode2 getChildAt(int p_index) {
		return getChild(p_index);
	}
	
	@Override
	public void relayout(int parentOffset, int pageWidth, boolean includeBorders, boolean hasDrawing) {
		super.relayout(parentOffset, pageWidth, includeBorders, hasDrawing);
		if(resultRun != null)
			resultRun.clearPositionCache();
	}
	
	@Override
	public void collectInto(TextBuilder p_dest, boolean p_includeChildren) {
		if(resultRun != null)
			resultRun.collectInto(p_dest, p_includeChildren);
	}
	
	@Override
	public void clearPositionCache() {
		super.clearPositionCache();
		
		if(resultRun != null)
			resultRun.clearPositionCache();
	}
	
	/**
	 * The old link is released first; an empty text leaves the field with no link at all.
	 */
	public void setHyperlinkBookmark(MutableString p_text) {
		if(hyperlink != null) {
			hyperlink.release();
			hyperlink = null;
		}
		
		if(!ArchiveCodec.isEmptyString(p_text)) {
			HyperlinkText newLink = new HyperlinkText();
			newLink.setLinkType(LinkType._hyperlink_bookmark);
			newLink.setText(p_text);
			
			hyperlink = newLink;
		}
	}
	
	public void setHyperlink(HyperlinkBase value) {
		if(value != hyperlink) {
			if(hyperlink != null) {
				hyperlink.release();
				hyperlink = null;
			}
			
			// Stores a clone, so the caller keeps ownership of value; passing the current link
			// does nothing.
			hyperlink = ((value != null ? value.cloneValue() : null));
		}
	}
	
	public void setFieldType(FieldType value) {
		setState(value);
	}

	public void setState(FieldType value) {
		fieldType = value;
		// Clearing lengthValid makes the cached length be recomputed after a type change.
		lengthValid = false;
	}
	
	@Override
	public void copyStateTo(LayoutNode2 dest, FlagSet options) {
		super.copyStateTo(dest, options);
		
		ComplexField copy = (ComplexField)dest;
		copy.fieldType = fieldType;
		// The runs are cloned and reparented to the copy so that the two fields share no subtree.
		copy.codeRun = codeRun == null ? null : (TocFieldNode)codeRun.cloneWith(options);
		
		if(copy.codeRun != null)
			copy.codeRun.setParent(copy);
		
		copy.resultRun = resultRun == null ? null : (TocFieldNode)resultRun.cloneWith(options);
		
		if(copy.resultRun != null)
			copy.resultRun.setParent(copy);
		
		copy.hyperlink = hyperlink != null ? hyperlink.copy() : null;
		
	}
	
	@Override
	public void readFrom(byte[] p_buf, ByteBuf p_ptr, OwnedDirtyFlag context) {
		super.readFrom(p_buf, p_ptr, context);
		
		// Mirrors writeTo: a presence byte (non-zero means present) then the run, first for the
		// code run, then for the result run.
		int flag = p_buf[p_ptr.getPosition()];
		boolean hasCodeRun = flag != 0;
		
		if(p_ptr != null)
			p_ptr.setPosition(p_ptr.getPosition() + 1);
		
		if(hasCodeRun) {
			codeRun = new TocFieldNode();
			codeRun.setParent(this);
			
			codeRun.readFrom(p_buf, p_ptr, context);
		}
		
		flag = p_buf[p_ptr.getPosition()];
		boolean hasResultRun = flag != 0;
		
		if(p_ptr != null)
			p_ptr.setPosition(p_ptr.getPosition() + 1);
		
		if(hasResultRun) {
			resultRun = new TocFieldNode();
			resultRun.setParent(this);
			resultRun.readFrom(p_buf, p_ptr, context);
		}
	}
	
	public TocFieldNode getOrCreateCodeRun() {
		if(codeRun == null) {
			codeRun = new TocFieldNode();
			codeRun.setParent(this);
		}
		
		return codeRun;
	}
	
	/**
	 * Needs codeRun set, by setCodeText or getOrCreateCodeRun, since the code text is read from
	 * it.
	 */
	public TocFieldNode createResultRun() {
		resultRun = new TocFieldNode();
		resultRun.setParent(this);
		
		MutableString p_originalCode = codeRun.snapshot(false);
		MutableString p_code = ArchiveCodec.normalizeText(p_originalCode);
		if(p_originalCode != null)
			p_originalCode.release();
		
		// Tests use the normalized code; PAGEREF is tested before PAGE because a PAGEREF code also
		// has PAGE at position 0, and the reverse order would make it a page number.
		if(ArchiveCodec.lastIndexOfText(p_code, "HYPERLINK") == 0) {
			// Starts 10 characters in, past the nine letters of HYPERLINK and one separator; for
			// HYPERLINK "x" (13 characters) this is substring(p_code, 10, 3), which keeps "x" with
			// its quotes.
			MutableString linkUrl = ArchiveCodec.substring(p_code, 10, ArchiveCodec.lengthOf(p_code) - 10);
			
			int len2 = ArchiveCodec.lengthOf2(linkUrl);
			
			// strip surrounding quotes from the target
			MutableString unquotedUrl = linkUrl;
			// For "x" len2 is 3, so Range(1, 1) keeps only x.
			if(ArchiveCodec.charAt(linkUrl, 0) == '"'
					&& ArchiveCodec.charAt(linkUrl, len2 - 1) == '"') {
				
				unquotedUrl = linkUrl.substringWith(new Range(1, len2 -= 2));
			}
			
			LinkType linkType = LinkType._hyperlink_url;			
			setState(FieldType._ft_hyperlink);
			
			HyperlinkBase theHyperlink = new HyperlinkBase();
			theHyperlink.setLinkType(linkType);
			// The unquoted target is stored as the link's tooltip text, and the link type here is
			// always URL.
			theHyperlink.setLinkTooltip(unquotedUrl);
			
			setHyperlink(theHyperlink);
			
			// setHyperlink stored a clone, so this local copy is released here.
			if(theHyperlink != null)
				theHyperlink.release();
			
			if(linkUrl != null)
				linkUrl.release();
			
		} else if(ArchiveCodec.lastIndexOfText(p_code, "TOC") == 0) {
			setState(FieldType._ft_toc);
		} else if(ArchiveCodec.lastIndexOfText(p_code, "PAGEREF") == 0) {
			setState(FieldType._ft_page_ref);
			
			// Position 8 is just past PAGEREF and one separator; the next word names the bookmark
			// the link points to.
			MutableString referencedText = ArchiveCodec.nextWordFrom(p_code, 8);			
			setHyperlinkBookmark(referencedText);
			
			if(referencedText != null)
				referencedText.release();
			
		} else if(ArchiveCodec.lastIndexOfText(p_code, "PAGE") == 0) {
			setState(FieldType._ft_page_number);
		} else if(ArchiveCodec.lastIndexOfText(p_code, "REF") == 0)
			setState(FieldType._ft_ref);
		
		if(p_code != null)
			p_code.release();
			
		return resultRun;
	}
	
	public FieldType getFieldType() {
		return fieldType;
	}
	
	public boolean hasHyperlink() {
		return hyperlink != null;
	}
	
	public HyperlinkBase getHyperlink() {
		return hyperlink;
	}
	
	/**
	 * Builds a plain TextRun2 from snapshot(true) of this field, dropping the field state; the
	 * temporary string is released after setText.
	 */
	public LayoutNode2 createTextRun() {
		TextRun2 copy = new TextRun2();
		MutableString str = snapshot(true);
		copy.setText(str);
		
		if(str != null)
			str.release();
		
		return copy;
	}
	
	public DataCell getResultParagraph() {
		if(resultRun == null) {
			resultRun = new TocFieldNode();
			resultRun.setParent(this);
		}
		
		// The result run is created on demand and, when empty, gets a paragraph appended at the
		// end (Integer.MAX_VALUE as index), so a paragraph is always returned.
		if(resultRun.getChildCount() == 0)
			return resultRun.insertChild(Integer.MAX_VALUE, false);
		else return (DataCell)resultRun.getChildAt(0);
	}
	
	@Override
	public LayoutNode2 getChild(int p_index) {
		return p_index == 0 ? resultRun : null;
	}
	
	/**
	 * Replaces any code run with a new one that holds one unnumbered paragraph with one run
	 * carrying p_code.
	 */
	public void setCodeText(MutableString p_code) {
		if(codeRun != null) {
			codeRun.release();
			codeRun = null;
		}
		
		codeRun = new TocFieldNode();
		codeRun.setParent(this);
		
		DataCell codePara = codeRun.insertAt(0);
		codePara.setNumbered(false);
		
		TextRunBase newRun = (TextRunBase)codePara.newLineAt(0);
		newRun.setText(p_code);
	}
	
	@Override
	public void writeTo(byte[] p_buf, ByteBuf p_ptr, OwnedDirtyFlag context) {
		super.writeTo(p_buf, p_ptr, context);
		
		// A presence byte, 1 or 0, comes before each run so readFrom knows whether to read it.
		p_buf[p_ptr.getPosition()] = (byte)(codeRun != null ? 1 : 0);
		
		if(p_ptr != null)
			p_ptr.setPosition(p_ptr.getPosition() + 1);
		
		if(codeRun != null)
			codeRun.writeTo(p_buf, p_ptr, context);

		p_buf[p_ptr.getPosition()] = (byte)(resultRun == null ? 0 : 1);

		if(p_ptr != null)
			p_ptr.setPosition(p_ptr.getPosition() + 1);
		
		if(resultRun != null)
			resultRun.writeTo(p_buf, p_ptr, context);
	}
	
	@Override
	public int findPositionOffset(int absoluteOffset) {
		// One marker before the code run and one after it, then the offset within the result run;
		// codeRun must be non-null here.
		int len = 1;
		len += codeRun.getSpan();
		len++;
		
		if(resultRun != null)
			len += resultRun.findPositionOffset(absoluteOffset);
		
		return len;
	}
	
	@Override
	public int getChildCount() {
		return resultRun == null ? 0 : 1;
	}
	
	@Override
	public int findChildByOffset(int absoluteOffset) {
		
		int ptr = getStart();
		int offset = getOffsetInParent();
		
		// Example: offset 5 and a code span of 3 give resultStart 5+1+3+1 = 10; targets below it
		// map to this field's start, targets inside the result to the result run's own lookup, and
		// later ones to the field's end.
		int resultStart = offset + 1;
		resultStart += codeRun != null ? codeRun.getSpan() : 0;
		resultStart++;
		
		int resultEnd = resultStart;
		
		if(resultRun != null)
			resultEnd += resultRun.getSpan();
		
		int target = offset + absoluteOffset;
		
		if(target < resultStart)
			return ptr;
		else if(target < resultEnd)
			return resultRun.findChildByOffset(target - resultStart);
		else return ptr + getLength();
	}
	
	@Override
	public char getCharAt(int index) {
		// Without a result run every index reads as '\r'.
		return resultRun != null ? resultRun.getCharAt(index) : '\r';
	}
	
	@Override
	public DataCell findNextTextNode(LayoutNode2 prevNode) {
		return super.findNextTextNode(prevNode);
	}
	
	@Override
	public boolean hasAttribute() {
		boolean result = false;
		
		// TOC fields answer true themselves; other fields take their parent's answer, or false
		// without a parent.
		if(fieldType == FieldType._ft_toc)
			result = true;
		else if(parent != null)
			result = parent.hasAttribute();
		
		return result;
	}
	
	@Override
	public int getSpan() {
		// Two markers always count, plus the code span; a result run adds one more marker and its
		// span, so code span 4 and result span 6 give 2+4+1+6 = 13.
		int len = 2;
		
		if(codeRun != null)
			len += codeRun.getSpan();

		if(resultRun != null) {
			len++;
			len += resultRun.getSpan();
		}
		
		return len;
	}
	
	@Override
	public int computeLength() {
		// Only the result counts toward length; the code text and markers do not.
		return resultRun != null ? resultRun.getLength() : 0;
	}
	
	/** The page number as a run for the layout to show (see computePageNumber). */
	public TextRun2 formatPageNumber(int pageIndex) {
		return computePageNumber(pageIndex);
	}

	/**
	 * Only page-number fields get a run, so any other type returns null; the updating state is
	 * saved and restored around the work.
	 */
	public TextRun2 computePageNumber(int pageIndex) {
		
		boolean wasActive = setUpdating(true);
		TextRun2 result = null;
		
		if(fieldType == FieldType._ft_page_number) {
			DataCell newPara = getResultParagraph();
			result = new TextRun2();
			result.setParent(newPara);
			
			// The new run takes the style of the result paragraph's first run, when there is one,
			// so the number looks like the text it replaces.
			if(newPara.getChildCount() > 0) {
				TextRun2 firstRun = (TextRun2)newPara.getChildAt(0);
				CharacterProps style = firstRun.getRunStyle();
				
				if(style != null)
					result.setStyle(style);
			}
			
			MutableString pageNumberString = ArchiveCodec.fromRange(pageIndex, 0);
			result.setText(pageNumberString);			
			if(pageNumberString != null)
				pageNumberString.release();
		}
		
		setUpdating(wasActive);
		return result;
	}
	
	@Override
	public void dispose() {
		// Each owned member is released and nulled, so a second call does nothing.
		if(codeRun != null) {
			codeRun.release();
			codeRun = null;
		}
		
		if(resultRun != null) {
			resultRun.release();
			resultRun = null;
		}
		
		if(hyperlink != null) {
			hyperlink.release();
			hyperlink = null;
		}
	}
		
}
