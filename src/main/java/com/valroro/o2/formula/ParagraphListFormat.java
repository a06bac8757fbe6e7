/*
 * Paragraph list formatting whose binary form puts a one-byte marker before the inherited data; on
 * read, a nonzero marker means list data follows and is skipped. Per-level styles are BulletProps2
 * objects, created only when the format is bulleted. A level's bullet type not set locally is
 * looked up through the parent chain. getBulletStyleOr builds glyph properties from the text run
 * when the inherited lookup yields none.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

public class ParagraphListFormat extends BulletProps {

	public ParagraphListFormat(CheckboxControl props) {
		super(props);
	}

	public static void skipRecord(byte[] data, ByteBuf offset, OwnedDirtyFlag forEntry) {
	}

	@Override
	public int getLength(OwnedDirtyFlag forEntry) {
		// Adds one byte for the list-data marker.
		return 1 + super.getLength(forEntry);
	}

	@Override
	public BulletProps create(Paragraph3 para) {
		return new ParagraphListFormat((CheckboxControl) para);
	}

	@Override
	public CharacterProps getBulletStyleOr(int index, CharacterProps other) {
		// The colour, italic and underline set below apply even to an inherited result, so the
		// glyph always takes the run's colour and italic state and never has an underline.
		CharacterProps result = super.getBulletStyleOr(index, other);
		if (result == null) {
			result = new CharacterProps();
			if (other.hasSmallCaps()) {
				result.setSmallCapsFlag(true);
			} else if (other.isAllCapsRaw()) {
				result.setAllCaps(true);
			} else {
				result.setFont(other.getFont());
			}
			result.setSpacingValue(other.getFontSize());
			result.setFillRgb(other.getTextColor());
		}
		result.setFillRgb(other.getColor());
		result.setItalic(other.isItalic());
		result.setUnderlineType(AnimationTypes.UnderlineStyle._dus_none);
		return result;
	}

	@Override
	public void readFrom(byte[] data, ByteBuf offset, OwnedDirtyFlag forEntry) {
		// The marker is read before the inherited fields, but any list data it announces comes
		// after them and is skipped there, leaving the offset past the whole record.
		boolean hasListData = (data[offset.getPosition()]) != 0;
		if (offset != null) {
			offset.setPosition(offset.getPosition()+1);
		}
		super.readFrom(data, offset, forEntry);
		if (hasListData) {
			ListFormat.skipListData(data, offset, forEntry);
		} else {
			int end = offset.getPosition();
			if (offset != null) {
				offset.setPosition(end);
			}

		}
	}

	@Override
	public AnimationTypes.ListType getDefaultBulletType(int index) {
		AnimationTypes.ListType result = AnimationTypes.ListType._pls_none;
		ListStyles.BulletType typ = getBulletType2(index);
		if (typ == ListStyles.BulletType._plt_none || typ == ListStyles.BulletType._plt_undefined) {
			result = AnimationTypes.ListType._pls_none;
		} else {
			result = (typ == ListStyles.BulletType._plt_bullet) ? AnimationTypes.ListType._pls_bulleted : AnimationTypes.ListType._pls_numbered;
		}
		return result;
	}

	@Override
	public void writeTo(byte[] data, ByteBuf offset, OwnedDirtyFlag forEntry) {
		// The marker is always written as 0, so readFrom never expects list data after a record
		// written here.
		data[offset.getPosition()] = 0;
		if (offset != null) {
			offset.setPosition(offset.getPosition()+1);
		}
		super.writeTo(data, offset, forEntry);
	}

	public ListStyles.BulletType getBulletType2(int index) {
		ListStyles.BulletType result = ListStyles.BulletType._plt_undefined;
		// The local level is read only when flag bit value 4 is set. An undefined result falls
		// through to the parent, which recurses until a defined type is found or there is no
		// parent.
		if ((flagBits & 4) != 0) {
			BulletProps2 props = (BulletProps2) getRunStyle(index);
			result = props.getBulletType3();
		}
		if (result == ListStyles.BulletType._plt_undefined) {
			BulletProps parent = getParent();
			if (parent != null) {
				result = ((ParagraphListFormat) parent).getBulletType2(index);
			}
		}
		return result;
	}

	@Override
	public ParaStyle getRunStyle(int index) {
		// Level styles exist only for bulleted formats; otherwise this is null.
		return bulleted ? ensureStyle(index) : null;
	}

	@Override
	public ParaStyle createStyle() {
		return new BulletProps2();
	}

	@Override
	public void release() {
	}
}
