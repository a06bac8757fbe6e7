package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The document record (RT_Document, 0x3E8), the persist object the user edit's document
 * reference points at: the document atom, the environment (the text style set), the drawing
 * group, the three slide lists (instance 0 the slides, 1 the masters, 2 the notes), the doc info
 * list and the end atom, among other children. The children are kept in file order in records,
 * so a save writes them back as they were read; the typed fields point at the children of the
 * types this reader knows. Any other child, the document atom and the environment stay raw
 * bytes; getEnvironment parses the environment from its bytes when asked. Once read, the
 * environment parsed is the style set of layout, the document defaults the slide text renderers
 * fall back to; a save still writes the environment's bytes as they were read.
 */
class ContextRecord extends GroupShape {

	public NodeList records = null;
	public BinaryDataRecord2 documentAtom = null;
	public BinaryDataRecord2 environmentData = null;
	public DrawingGroupRecord drawingGroup = null;
	public SlideListWithText2 slideList = null;
	public SlideListWithTextAtomList masterList = null;
	public SlideListWithText notesList = null;
	public ListContainer docInfoList = null;
	public EndDocumentRecord endDocument = null;
	/**
	 * The document defaults of the slide text renderers (DocumentTextRenderer.getLayoutElement):
	 * its styleSet is the environment read from its bytes, or an empty style set when the document
	 * has none or it doesn't parse. Owned by this record; it is not one of the children written.
	 */
	public DocumentContainer layout = null;

	public ContextRecord() {
		super((byte) 0x0F, (char) 0, (char) PptConstants.RecordType.RT_Document.getCode());
		records = ArchiveCodec.getDefaultState();
	}

	/** The child record for a header read inside the container. */
	private EmptyRecordHandler createChild(BlankRecord header) {
		if (header.recordType == (char) PptConstants.RecordType.RT_SlideListWithText.getCode()) {
			// the instance tells the three lists apart
			switch (header.instance) {
			case 0:
				return slideList = new SlideListWithText2();
			case 1:
				return masterList = new SlideListWithTextAtomList();
			case 2:
				return notesList = new SlideListWithText();
			default:
				break;
			}
		} else if (header.recordType == (char) PptConstants.RecordType.RT_DrawingGroup.getCode()) {
			return drawingGroup = new DrawingGroupRecord();
		} else if (header.recordType == (char) PptConstants.RecordType.RT_List.getCode()) {
			return docInfoList = new ListContainer();
		} else if (header.recordType == (char) PptConstants.RecordType.RT_EndDocumentAtom.getCode()) {
			return endDocument = new EndDocumentRecord();
		}
		BinaryDataRecord2 raw = new BinaryDataRecord2(header.version, header.instance, header.recordType);
		if (header.recordType == (char) PptConstants.RecordType.RT_DocumentAtom.getCode())
			documentAtom = raw;
		else if (header.recordType == (char) PptConstants.RecordType.RT_Environment.getCode())
			environmentData = raw;
		return raw;
	}

	/**
	 * Reads the children up to the container's length. A child whose read fails ends the loop; it
	 * is kept in records all the same.
	 */
	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter context) {
		int start = reader.position();
		boolean valid = true;
		while (valid && (reader.position() - start) < shapeProps.length) {
			BlankRecord header = new BlankRecord();
			valid = header.read(reader);
			if (!valid)
				break;
			EmptyRecordHandler child = createChild(header);
			child.setContext(header);
			valid = child.readAtom(reader, context);
			ArchiveCodec.appendItem(records, child, false);
		}
		layout = new DocumentContainer();
		EnvironmentContainer env = getEnvironment((ShapeContext) context);
		layout.styleSet = env != null ? env : new EnvironmentContainer();
		return valid;
	}

	/** Writes each child, header and body, in the order read. */
	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter context) {
		boolean valid = true;
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; valid && i < count; i++) {
			EmptyRecordHandler child = (EmptyRecordHandler) ArchiveCodec.itemAt2(records, i);
			valid = child.writeAtomOptional(writer, context);
		}
		return valid;
	}

	/**
	 * The environment parsed from its bytes (a fresh object the caller owns), or null when the
	 * document has none or it doesn't parse.
	 */
	public EnvironmentContainer getEnvironment(ShapeContext context) {
		if (environmentData == null)
			return null;
		EnvironmentContainer env = new EnvironmentContainer();
		env.setContext(environmentData.shapeProps);
		ByteArrayReader reader = new ByteArrayReader(environmentData.data != null ? environmentData.data : new byte[0],
				environmentData.dataLength);
		if (!env.readAtom(reader, context)) {
			env.release();
			return null;
		}
		return env;
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(records);
		if (records != null) {
			records.release();
			records = null;
		}
		documentAtom = null;
		environmentData = null;
		drawingGroup = null;
		slideList = null;
		masterList = null;
		notesList = null;
		docInfoList = null;
		endDocument = null;
		if (layout != null) {
			layout.dispose();
			layout = null;
		}
		super.release();
	}
}
