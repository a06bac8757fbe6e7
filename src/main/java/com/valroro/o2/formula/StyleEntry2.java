/*
 * A named style record: a name, a second name (nextName), parent and next links, and property
 * blocks whose presence depends on the style type. setType creates fresh character, paragraph and
 * table blocks according to the kind and links each back to this entry. The binary form holds only
 * a type code byte and the name. readStyle reads these and asks the owning document's model to
 * create the style, and writeStyle emits the same two fields. The two names are reference-counted
 * strings released on release, while the property blocks are only held.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

public class StyleEntry2 extends BaseValue {
	protected DocumentEditor2 document;
	protected MutableString name;
	protected MutableString nextName;
	protected StyleEntry2 parent;
	protected StyleEntry2 next;
	protected CharacterProps charProps;
	protected CharacterProperties paraProps;
	protected TableWriter tableProps;
	protected FrameProps frameProps;
	protected BorderProps borderProps;
	protected ElementBundle shadingProps;
	protected ParagraphBorders tabProps;
	protected NumberingDefinition2 sectionProps;
	public AnimationTypes.StyleType type;

	public StyleEntry2(DocumentEditor2 document) {
		this.type = AnimationTypes.StyleType._named_style_invalid;
		this.document = document;
		this.name = new MutableString("");
		this.nextName = new MutableString("");
		this.parent = null;
		this.next = null;
		this.charProps = null;
		this.paraProps = null;
		this.tableProps = null;
		this.frameProps = null;
		this.borderProps = null;
		this.shadingProps = null;
		this.tabProps = null;
		this.sectionProps = null;
	}

	public static StyleEntry2 readStyle(byte[] data, ByteBuf offset, OwnedDirtyFlag forEntry) {
		// Stored as the ShapeType code (0 invalid, 1 character, 2 paragraph, 3 table).
		AnimationTypes.StyleType type = AnimationTypes.StyleType.valueOf(AnimationTypes.ShapeType.fromCode(data[offset.getPosition()]).name());
		if (offset != null) {
			offset.setPosition(offset.getPosition()+1);
		}

		// readString hands the name back through a CellHolder; takeCell removes it, and the unref
		// below drops this method's hold once createStyle has used it.
		CellHolder localVal = new CellHolder();
		ArchiveCodec.readString(data, offset, localVal, 0);
		MutableString localName = (MutableString) localVal.takeCell();

		StyleEntry2 result = null;
		// Null results when the flag has no owner or the owner has no model, but the type byte and
		// the name have still been consumed from the buffer.
		DocumentEditor2 entry = forEntry.getOwner();
		if (entry != null) {
			DocumentEditor3 style = entry.getModel();
			if (style != null) {
				result = style.createStyle(type, localName);
			}
		}

		if (localName != null) {
			localName.unref();
		}

		return result;
	}

	public int sizeOf(OwnedDirtyFlag forEntry) {
		int result;
		MutableString nn = getName();
		// Counts the name's encoded length plus one for the type byte, matching what writeStyle
		// emits.
		result = ArchiveCodec.getLengthOf(nn) + 1;
		return result;
	}

	public DocumentEditor2 getDocument() {
		return document;
	}

	public void setName(MutableString name) {
		if (this.name != null) {
			this.name.unref();
			this.name = null;
		}
		// The old name is released before the copyOrDefault result replaces it; nextName follows
		// the same rule.
		this.name = ArchiveCodec.copyOrDefault(name, true, Constants.TriState._invalid_bool);
	}

	/**
	 * Unlike the name setters, the property setters store the reference with no retain or release.
	 */
	public void setSectionProps(NumberingDefinition2 sectionProps) {
		this.sectionProps = sectionProps;
	}

	public void setTabProps(ParagraphBorders tabProps) {
		this.tabProps = tabProps;
	}

	public void setParaProps(CharacterProperties paraProps) {
		this.paraProps = paraProps;
	}

	public void setShadingProps(ElementBundle shadingProps) {
		this.shadingProps = shadingProps;
	}

	public void setFrameProps(FrameProps frameProps) {
		this.frameProps = frameProps;
	}

	public void setTableProps(TableWriter tableProps) {
		this.tableProps = tableProps;
	}

	public void setBorderProps(BorderProps borderProps) {
		this.borderProps = borderProps;
	}

	/** The binary format's ShapeType, under its StyleType name. */
	public void setType(AnimationTypes.ShapeType type) {
		setType(AnimationTypes.StyleType.valueOf(type.name()));
	}

	/**
	 * Blocks for the new kind replace the old ones, but those the kind lacks are left in place,
	 * e.g. switching from table to character keeps the old paragraph and table blocks.
	 */
	public void setType(AnimationTypes.StyleType type) {
		this.type = type;
		CharacterProperties a = null;
		CharacterProps b = null;
		TableWriter c = null;
		switch (type) {
		case _named_style_character:
			b = new CharacterProps(this);
			break;
		case _named_style_paragraph:
			b = new CharacterProps(this);
			a = new CharacterProperties(this);
			break;
		case _named_style_table:
			b = new CharacterProps(this);
			a = new CharacterProperties(this);
			c = new TableWriter(this);
			break;
		default:
			break;
		}
		if (b != null) {
			b.setLeft(this);
			this.setCharProps(b);
		}
		if (a != null) {
			a.setLeft(this);
			this.setParaProps(a);
		}
		if (c != null) {
			c.setLeft(this);
			this.setTableProps(c);
		}

	}

	public void setParent(StyleEntry2 parent) {
		this.parent = parent;
	}

	public void setCharProps(CharacterProps charProps) {
		this.charProps = charProps;
	}

	public MutableString getName() {
		return this.name;
	}

	public void setNextName(MutableString nextName) {
		if (this.nextName != null) {
			this.nextName.unref();
			this.nextName = null;
		}
		this.nextName = ArchiveCodec.copyOrDefault(nextName, true, Constants.TriState._invalid_bool);
	}

	public void setNext(StyleEntry2 next) {
		this.next = next;
	}

	public void writeStyle(byte[] data, ByteBuf offset, OwnedDirtyFlag forEntry) {
		// A list style has no ShapeType code; it is written as invalid (0).
		data[offset.getPosition()] = (byte) (type == AnimationTypes.StyleType._named_style_list ? 0
				: AnimationTypes.ShapeType.valueOf(type.name()).getCode());
		if (offset != null) {
			offset.setPosition(offset.getPosition()+1);
		}
		ArchiveCodec.writeString(data, offset, getName());
	}

	/**
	 * setType runs first so the target has fresh blocks to copy into, and each copied block is
	 * then linked back to the target. Tab and section props are shared by reference. Table, frame,
	 * border and shading props and the parent and next links are not copied.
	 */
	public void copyTo(StyleEntry2 to) {
		to.setName(getName());
		to.setNextName(getNextName());
		to.setType(getType());
		if (getCharProps() != null) {
			getCharProps().copyTo(to.getCharProps());
			to.getCharProps().setLeft(to);
		}
		if (getParaProps() != null) {
			getParaProps().copyTo(to.getParaProps());
			to.getParaProps().setLeft(to);
		}
		to.setTabProps(getTabProps());
		to.setSectionProps(getSectionProps());
	}

	public MutableString getNextName() {
		return nextName;
	}

	public StyleEntry2 getParent() {
		return parent;
	}

	public CharacterProps getCharProps() {
		return charProps;
	}

	public void clearCharProps() {
		charProps = null;
	}

	public CharacterProperties getParaProps() {
		return paraProps;
	}

	public void clearParaProps() {
		paraProps = null;
	}

	public TableWriter getTableProps() {
		return tableProps;
	}

	public void clearTableProps() {
		tableProps = null;
	}

	public FrameProps getFrameProps() {
		return frameProps;
	}

	public void clearFrameProps() {
		frameProps = null;
	}

	public void clearBorderProps() {
		borderProps = null;
	}

	public ElementBundle getShadingProps() {
		return shadingProps;
	}

	public void clearShadingProps() {
		shadingProps = null;
	}

	public ParagraphBorders getTabProps() {
		return tabProps;
	}

	public NumberingDefinition2 getSectionProps() {
		return sectionProps;
	}

	public AnimationTypes.StyleType getStyleType() {
		return getType();
	}

	public AnimationTypes.StyleType getType() {
		return type;
	}

	public StyleEntry2 copy() {
		// Gives a new entry in the same document filled by copyTo, with the same limits on what is
		// carried over.
		StyleEntry2 result = new StyleEntry2(getDocument());
		copyTo(result);
		return result;
	}

	@Override
	public void release() {
		// The names are unref'd, while the property blocks are only dropped from this entry and
		// not released.
		if (name != null) {
			name.unref();
			name = null;
		}
		if (nextName != null) {
			nextName.unref();
			nextName = null;
		}

		clearCharProps();
		clearParaProps();
		clearTableProps();
		clearTableProps();
		clearFrameProps();
		clearBorderProps();
		clearShadingProps();
	}
}
