package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

/**
 * Picks a child record by the current record code and tracks pending text state in the context.
 */
class TextRecordFactory extends SelectableRecord
{

	public TextRecordFactory()
	{
	}

	@Override
	public boolean selectChild(ByteArrayReader rInput, ShapeContext rContext)
	{
		// Unknown codes return false and leave selected unchanged.
		int selector = this.shapeProps.recordCode;
		boolean selized = true;

		switch (PptConstants.RecordType.fromCode(selector))
		{
			case RT_TextHeaderAtom:
				// A new header clears both pending text atoms, so text is not carried across
				// headers.
				this.selected = ( rContext.pendingGroup = new TextHeaderAtom() );
				rContext.pendingRel = null;
				rContext.pendingText = null;
				break;
			case RT_TextCharsAtom:
				// Chars and bytes atoms exclude each other: setting one clears the other.
				this.selected = ( rContext.pendingText = new CharTextAtom() );
				rContext.pendingRel = null;
				break;
			case RT_TextBytesAtom:
				this.selected = ( rContext.pendingRel = new ByteTextAtom() );
				rContext.pendingText = null;
				break;
			case RT_StyleTextPropAtom:
				this.selected = new TextStyleAtomList();
				break;
			case RT_SlideNumberMetaCharAtom:
				this.selected = new SlideNumberMetaCharAtom();
				break;
			case RT_DateTimeMetaCharAtom:
				this.selected = new DateTimeMetaCharAtom();
				break;
			case RT_GenericDateMetaCharAtom:
				this.selected = new GenericDateMetaCharAtom();
				break;
			case RT_HeaderMetaCharAtom:
				this.selected = new MetaCharAtom();
				break;
			case RT_FooterMetaCharAtom:
				this.selected = new FooterMetaCharAtom();
				break;
			case RT_OutlineTextRefAtom:
				this.selected = new OutlineTextRefAtom();
				break;
			case RT_TextBookmarkAtom:
				this.selected = new BookmarkAtom();
				break;
			case RT_RtfDateTimeMetaCharAtom:
				this.selected = new FixedLengthStringRecord();
				break;
			case RT_TextSpecialInfoAtom:
				this.selected = new StyleTextPropAtom();
				break;
			case RT_InteractiveInfo:
				this.selected = new ReaderSelector();
				break;
			case RT_TextInteractiveInfoAtom:
				this.selected = new TextStyleSelector();
				break;
			case RT_TextRulerAtom:
				this.selected = new RulerAtom();
				break;
			case RT_MasterTextPropAtom:
				this.selected = new MasterTextPropsContainer();
				break;
			default:
				selized = false;
				break;
		}
		
		return selized;
	}
	
}
