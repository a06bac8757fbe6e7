/*
 * Chooses the child object for a text-related record by its type code, which is taken from
 * shapeProps rather than from the stream. For the three text atoms, it also records the new child
 * in the shared ShapeContext.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class TextRecordFactory extends SelectableRecord
{

	public TextRecordFactory()
	{
	}

	@Override
	public boolean selectChild(ByteArrayReader rInput, ShapeContext rContext)
	{
		// Unknown codes return false and leave child unchanged.
		int selector = this.shapeProps.recordType;
		// Stays true for every listed type.
		boolean selized = true;

		switch (PptConstants.RecordType.fromCode(selector))
		{
			case RT_TextHeaderAtom:
				// A new header clears both pending text slots.
				this.child = ( rContext.pendingGroup = new TextHeaderAtom() );
				rContext.pendingRel = null;
				rContext.pendingText = null;
				break;
			case RT_TextCharsAtom:
				// Character text and byte text exclude each other: each sets its own slot and
				// clears the other.
				this.child = ( rContext.pendingText = new CharTextAtom() );
				rContext.pendingRel = null;
				break;
			case RT_TextBytesAtom:
				this.child = ( rContext.pendingRel = new ByteTextAtom() );
				rContext.pendingText = null;
				break;
			// All remaining listed types create a child without touching the context.
			case RT_StyleTextPropAtom:
				this.child = new TextStyleAtomList();
				break;
			case RT_SlideNumberMetaCharAtom:
				this.child = new SlideNumberMetaCharAtom();
				break;
			case RT_DateTimeMetaCharAtom:
				this.child = new DateTimeMetaCharAtom();
				break;
			case RT_GenericDateMetaCharAtom:
				this.child = new GenericDateMetaCharAtom();
				break;
			case RT_HeaderMetaCharAtom:
				this.child = new MetaCharAtom();
				break;
			case RT_FooterMetaCharAtom:
				this.child = new FooterMetaCharAtom();
				break;
			case RT_OutlineTextRefAtom:
				this.child = new OutlineTextRefAtom();
				break;
			case RT_TextBookmarkAtom:
				this.child = new BookmarkAtom();
				break;
			case RT_RtfDateTimeMetaCharAtom:
				this.child = new FixedLengthStringRecord();
				break;
			case RT_TextSpecialInfoAtom:
				this.child = new StyleTextPropAtom();
				break;
			case RT_InteractiveInfo:
				this.child = new ReaderSelector();
				break;
			case RT_TextInteractiveInfoAtom:
				this.child = new TextStyleSelector();
				break;
			case RT_TextRulerAtom:
				this.child = new RulerAtom();
				break;
			case RT_MasterTextPropAtom:
				this.child = new MasterTextPropsContainer();
				break;
			default:
				selized = false;
				break;
		}
		
		return selized;
	}
	
}
