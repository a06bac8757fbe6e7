package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteEntry;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.NumberCell;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.SurfaceCache;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
import com.valroro.text.KeyHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class WorkbookBuilder extends BaseValue {
	public SurfaceCache workbook = null;

	public GlobalsRecords globals = null;

	public NodeList records = null;

	public CharValue strings = null;

	public double defaultWidth = 0.0;

	public double defaultHeight = 0.0;

	/** The shared strings (getSharedStrings), null until first used. */
	public NodeList sharedStrings = null;

	/** Set when indexOfName added a string, so writeTo writes the table back. */
	public boolean sharedStringsChanged = false;

	public WorkbookBuilder() {
		workbook = null;
		globals = null;
		records = ArchiveCodec.newCollection();
		strings = new CharValue();
		defaultWidth = 0.0;
		defaultHeight = 0.0;
	}

	public static boolean readSizedBytes(RecordReader reader, ByteSink valueSink, KeyHolder holder, ByteSink sizeSink) {
		byte[] bytes = null;
		boolean ok;
		if (sizeSink != null) {
			sizeSink.setValue((char) 0);
		}
		if (!ArchiveCodec.readToSink(reader, valueSink, true)
				|| !ArchiveCodec.readFlagChecked(reader, sizeSink, true)) {
			ok = false;
		} else if (sizeSink.getValue() <= (char) 0) {
			ok = true;
		} else {
			byte[] buffer = new byte[sizeSink.getValue()];
			if (!ArchiveCodec.readBytesRange(reader, buffer, 0, sizeSink.getValue(), true)) {
				ok = false;
			} else {
				bytes = buffer;
				ok = true;
			}
		}
		holder.setBytes(bytes);
		return ok;
	}

	public char resolveColor(FontCellFormat cellFormat, char index, boolean flag) {
		return globals.resolveColor(cellFormat, index, flag);
	}

	public double getDefaultWidth() {
		if (defaultWidth == 0.0) {
			computeDefaultSize();
		}
		return defaultWidth;
	}

	public int findSheetIndex(int index) {
		return findVisibleSheetIndex(index, false);
	}

	public int findVisibleSheetIndex(int index, boolean flag) {
		int count = ArchiveCodec.countItems((ArrayValue) records);
		int next;
		for (int i = 0; i < count; i = i + 1) {
			Worksheet sheet = (Worksheet) ArchiveCodec.nodeAt(records, i);
			if (!(sheet instanceof Worksheet2)) {
				if (flag) {
					if (sheet instanceof ChartSheet) {
						next = index - 1;
						if (index == 0) {
							return i;
						}
					} else {
						next = index;
					}
				} else {
					next = index;
				}
			} else {
				next = index - 1;
				if (index == 0) {
					return i;
				}
			}
			index = next;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * The index of the text in the shared string table, which label cells (LABELSST) store; a text
	 * not in the table yet is appended, and the table is written back with the workbook.
	 */
	public int indexOfName(MutableString name) {
		NodeList table = getSharedStrings();
		String text = name != null ? name.toString() : "";
		int count = ArchiveCodec.countItems((ArrayValue) table);
		for (int i = 0; i < count; i++) {
			if (text.equals(ArchiveCodec.itemAt2(table, i).toString()))
				return i;
		}
		ArchiveCodec.appendItem(table, new MutableString(text), false);
		sharedStringsChanged = true;
		return count;
	}

	/** Shared string index of a label cell; a copy the caller owns, or null for an index outside the table. */
	public MutableString getString(int index) {
		NodeList table = getSharedStrings();
		return index >= 0 && index < ArchiveCodec.countItems((ArrayValue) table) ? new MutableString(ArchiveCodec.itemAt2(table, index).toString()) : null;
	}

	/**
	 * The shared strings, read on first use from the globals' SST record (0xFC) and the CONTINUE
	 * records (0x3C) after it: total and unique counts, then per string its character count, an
	 * option byte (bit 0: 16-bit characters, bit 2: extended data, bit 3: rich text runs), the run
	 * count and extended size when flagged, the characters, the runs (4 bytes each) and the
	 * extended data. Characters may go on in a CONTINUE record, which then starts with a fresh
	 * option byte.
	 */
	public NodeList getSharedStrings() {
		if (sharedStrings == null) {
			sharedStrings = ArchiveCodec.newCollection();
			int at = globals != null ? globals.indexOfFirst((char) 0xfc) : -1;
			if (at != -1) {
				java.util.ArrayList<byte[]> parts = new java.util.ArrayList<byte[]>();
				for (int i = at, n = ArchiveCodec.countItems((ArrayValue) globals.cells); i < n; i++) {
					RecordNode record = globals.cellAt(i);
					if (i > at && record.getRecordType() != (char) 0x3c)
						break;
					parts.add(record.data != null ? record.data : new byte[0]);
				}
				new SharedStringReader(parts).readInto(sharedStrings);
			}
		}
		return sharedStrings;
	}

	/** Walks the SST bytes across record boundaries. */
	static class SharedStringReader {
		java.util.List<byte[]> parts;
		int part = 0;
		int pos = 0;

		SharedStringReader(java.util.List<byte[]> parts) {
			this.parts = parts;
		}

		boolean atEnd() {
			while (part < parts.size() && pos >= parts.get(part).length) {
				part++;
				pos = 0;
			}
			return part >= parts.size();
		}

		int readByte() {
			if (atEnd())
				return -1;
			return parts.get(part)[pos++] & 0xff;
		}

		int readShort() {
			return readByte() | (readByte() << 8);
		}

		int readInt() {
			return readShort() | (readShort() << 16);
		}

		void skip(int count) {
			while (count-- > 0)
				readByte();
		}

		void readInto(NodeList table) {
			readInt();
			int unique = readInt();
			for (int s = 0; s < unique && !atEnd(); s++) {
				int length = readShort();
				int options = readByte();
				int runs = (options & 0x08) != 0 ? readShort() : 0;
				int extended = (options & 0x04) != 0 ? readInt() : 0;
				boolean wide = (options & 0x01) != 0;
				StringBuilder text = new StringBuilder(length);
				while (text.length() < length && part < parts.size()) {
					if (pos >= parts.get(part).length) {
						// The characters go on in the next record, which starts with its own option byte.
						part++;
						pos = 0;
						if (part >= parts.size())
							break;
						wide = (readByte() & 0x01) != 0;
					}
					text.append((char) (wide ? readShort() : readByte()));
				}
				skip(runs * 4 + extended);
				ArchiveCodec.appendItem(table, new MutableString(text.toString()), false);
			}
		}
	}

	/**
	 * Replaces the globals' SST and its CONTINUE records (and the EXTSST index, 0xFF, whose offsets
	 * would be stale) by records built from the table; without an SST the new one goes before the
	 * globals' EOF. Strings are written with 16-bit characters and without formatting runs, and a
	 * string's characters that do not fit a record go on in a CONTINUE record that starts with the
	 * option byte.
	 */
	public void writeSharedStrings() {
		NodeList table = getSharedStrings();
		int at = globals.indexOfFirst((char) 0xfc);
		if (at != -1) {
			globals.removeAt(at);
			while (at < ArchiveCodec.countItems((ArrayValue) globals.cells) && globals.cellAt(at).getRecordType() == (char) 0x3c)
				globals.removeAt(at);
		} else {
			int eof = globals.indexOfFirst((char) 0x0a);
			at = eof != -1 ? eof : ArchiveCodec.countItems((ArrayValue) globals.cells);
		}
		int ext = globals.indexOfFirst((char) 0xff);
		if (ext != -1) {
			globals.removeAt(ext);
			if (ext < at)
				at--;
		}
		final int limit = 8224;
		java.util.ArrayList<byte[]> records = new java.util.ArrayList<byte[]>();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int count = ArchiveCodec.countItems((ArrayValue) table);
		writeInt(out, count);
		writeInt(out, count);
		for (int s = 0; s < count; s++) {
			String text = ArchiveCodec.itemAt2(table, s).toString();
			if (out.size() + 5 > limit) {
				records.add(out.toByteArray());
				out.reset();
			}
			out.write(text.length() & 0xff);
			out.write((text.length() >> 8) & 0xff);
			out.write(0x01);
			for (int c = 0; c < text.length(); c++) {
				if (out.size() + 2 > limit) {
					records.add(out.toByteArray());
					out.reset();
					out.write(0x01);
				}
				out.write(text.charAt(c) & 0xff);
				out.write((text.charAt(c) >> 8) & 0xff);
			}
		}
		records.add(out.toByteArray());
		for (int r = 0; r < records.size(); r++) {
			byte[] data = records.get(r);
			globals.addRecord(r == 0 ? (char) 0xfc : (char) 0x3c, (char) data.length, data, at + r);
		}
		sharedStringsChanged = false;
	}

	private static void writeInt(java.io.ByteArrayOutputStream out, int value) {
		for (int i = 0; i < 4; i++)
			out.write((value >> (8 * i)) & 0xff);
	}

	public int indexOfSheet(Worksheet sheet) {
		return ArchiveCodec.indexOfObject(records, sheet);
	}

	public int indexOfFont(CellStyleRecord font) {
		return globals.indexOfFont(font);
	}

	public int indexOfFormat(PatternRecord format) {
		return globals.indexOfFormat(format);
	}

	public int importCell(CellFormat7 cell) {
		char colorIndex;
		char cellIndex = (char) cell.getXfIndex();
		colorIndex = '\uffff';
		if (cellIndex == '\uffff') {
			cellIndex = (char) 0;
		}
		FontCellFormat format = getCellFormat(cellIndex);
		if (format != null) {
			FontCellFormat formatCopy = format.ensureWritable();
			colorIndex = resolveColor(formatCopy, cellIndex, true);
			ValueTypes.DataType displayType = cell.getDataType();
			MutableString text = cell.getCustomFormat();
			if (displayType == ValueTypes.DataType._dt_general || ArchiveCodec.isEmptyString(text)) {
				formatCopy.alignInfo.m_ch = (char) 0;
			} else {
				PatternRecord numberFormat = new PatternRecord();
				numberFormat.styleBody.readFromStream(text);
				int found = indexOfFormat(numberFormat);
				if (found != -1) {
					PatternRecord existing = (PatternRecord) getGlobals().getSheet(found).getBody();
					formatCopy.alignInfo.m_ch = existing.styleHeader.m_ch;
				} else {
					numberFormat.styleHeader.m_ch = nextFreeColor();
					addNumberFormat(numberFormat);
					formatCopy.alignInfo.m_ch = numberFormat.styleHeader.m_ch;
				}
				if (numberFormat != null) {
					numberFormat.dispose();
				}
			}
			FillFormat2 fill = cell.getFill();
			if (fill != null && fill.getGradient() == null) {
				int backColor = fill.getBackgroundColor();
				CellStyles.FloatSide backStyle = CellStyles.FloatSide.FLSNULL;
				char backIndex = (char) 0;
				if (backColor != -256) {
					backStyle = CellStyles.FloatSide.FLSSOLID;
					backIndex = colorIndexOf(backColor, true);
					setColor(formatCopy, colorIndex, (char) CellStyles.ExtendedFormatType.xfextBackColor.getValue(),
							backColor, true);
				}
				formatCopy.content.floating = backStyle;
				formatCopy.content.height.limit = backIndex;
				int foreColor = fill.getForegroundColor();
				CellStyles.FloatSide foreStyle = CellStyles.FloatSide.FLSNULL;
				char foreIndex = (char) 0;
				if (foreColor != -256) {
					foreStyle = CellStyles.FloatSide.FLSSOLID;
					foreIndex = colorIndexOf(foreColor, true);
					setColor(formatCopy, colorIndex,
							(char) CellStyles.ExtendedFormatType.xfextForeColor.getValue(), foreColor, true);
				}
				formatCopy.content.floating = foreStyle;
				formatCopy.content.width.limit = foreIndex;
			}
			FontFormat text2 = cell.getFont();
			if (text2 != null) {
				CellStyleRecord fontRecord = getFont(format.fontInfo.fontIndex);
				if (fontRecord != null) {
					CellStyleRecord fontCopy = (CellStyleRecord) fontRecord.copy();
					MutableString name = text2.getFontName();
					MutableString fontName = ArchiveCodec.isEmptyString(name) ? new MutableString("Calibri") : name;
					fontCopy.formatData.setText(fontName);
					double size = text2.getFontSize();
					// Point size to twips, rounded half away from zero
					fontCopy.fontIndex = (char) (short) (int) (20.0 * size < 0.0 ? size * 20.0 - 0.5 : size * 20.0 + 0.5);
					int textColor = text2.getTextColor();
					fontCopy.parentStyle = colorIndexOf(textColor, true);
					setColor(formatCopy, colorIndex, (char) CellStyles.ExtendedFormatType.xfextTextColor.getValue(),
							textColor, false);
					fontCopy.fontWeight = (char) (text2.isBold() ? 700 : 400);
					fontCopy.locked = text2.isItalic();
					fontCopy.usesPattern = StyleConverter.toUnderlineCode(text2.getUnderlineType());
					fontCopy.hidden = text2.isStrikethrough();
					fontCopy.rotation = StyleConverter.toFontVertAlignCode(text2.getFontVertAlign());
					fontCopy.wrapText = text2.isOutline();
					fontCopy.shrinkToFit = text2.isShadow();
					fontCopy.verticalAlignment = (byte) text2.getFontFamily();
					fontCopy.textDirection = (byte) text2.getCharset();
					int index = indexOfFont(fontCopy);
					int fontIndex = index == -1 ? (int) addFont(fontCopy) : index;
					formatCopy.fontInfo.fontIndex = (char) fontIndex;
					if (fontCopy != null) {
						fontCopy.dispose();
					}
				}
			}

			BorderImport border = cell.getBorder();
			if (border != null) {
				CellSignature top = border.getTop();
				if (top == null) {
					formatCopy.content.borderStyleTop = CellStyles.BorderStyle._BS_NONE;
				} else {
					formatCopy.content.borderStyleTop = StyleConverter
							.fromBorderStyleCode(top.getStyle());
				}
				if (formatCopy.content.borderStyleTop == CellStyles.BorderStyle._BS_NONE) {
					formatCopy.content.marginTop.limit = 0;
				} else {
					int topColor = top.getColor();
					formatCopy.content.marginTop.limit = colorIndexOf(topColor, true);
					setColor(formatCopy, colorIndex,
							(char) CellStyles.ExtendedFormatType.xfextBorderColorTop.getValue(), topColor, false);
				}
				CellSignature bottom = border.getBottom();
				if (bottom == null) {
					formatCopy.content.borderStyleBottom = CellStyles.BorderStyle._BS_NONE;
				} else {
					formatCopy.content.borderStyleBottom = StyleConverter
							.fromBorderStyleCode(bottom.getStyle());
				}
				if (formatCopy.content.borderStyleBottom == CellStyles.BorderStyle._BS_NONE) {
					formatCopy.content.marginBottom.limit = 0;
				} else {
					int bottomColor = bottom.getColor();
					formatCopy.content.marginBottom.limit = colorIndexOf(bottomColor, true);
					setColor(formatCopy, colorIndex, (char) CellStyles.ExtendedFormatType.xfextBorderColorBottom
							.getValue(), bottomColor, false);
				}
				CellSignature left = border.getLeft();
				if (left == null) {
					formatCopy.content.borderStyleLeft = CellStyles.BorderStyle._BS_NONE;
				} else {
					formatCopy.content.borderStyleLeft = StyleConverter
							.fromBorderStyleCode(left.getStyle());
				}
				if (formatCopy.content.borderStyleLeft == CellStyles.BorderStyle._BS_NONE) {
					formatCopy.content.marginLeft.limit = 0;
				} else {
					int leftColor = left.getColor();
					formatCopy.content.marginLeft.limit = colorIndexOf(leftColor, true);
					setColor(formatCopy, colorIndex, (char) CellStyles.ExtendedFormatType.xfextBorderColorLeft.getValue(),
							leftColor, false);
				}
				CellSignature right = border.getRight();
				if (right == null) {
					formatCopy.content.borderStyleRight = CellStyles.BorderStyle._BS_NONE;
				} else {
					formatCopy.content.borderStyleRight = StyleConverter
							.fromBorderStyleCode(right.getStyle());
				}
				if (formatCopy.content.borderStyleRight == CellStyles.BorderStyle._BS_NONE) {
					formatCopy.content.offsetBottom.limit = 0;
				} else {
					int rightColor = right.getColor();
					formatCopy.content.offsetBottom.limit = colorIndexOf(rightColor, true);
					setColor(formatCopy, colorIndex,
							(char) CellStyles.ExtendedFormatType.xfextBorderColorRight.getValue(), rightColor, false);
				}
			}
			AlignmentImport alignment = cell.getAlignment();
			if (alignment != null) {
				formatCopy.content.alignment = StyleConverter
						.fromHorizAlignKind(alignment.getHAlign());
				formatCopy.content.verticalAlign = StyleConverter
						.fromVertAlignKind(alignment.getVAlign());
				formatCopy.content.keepTogether = alignment.isWrapText();
				formatCopy.content.level = alignment.getLevel();
			}
			FlagPair view = cell.getProtection();
			if (view != null) {
				formatCopy.bold = view.getFirst();
				formatCopy.italic = view.getSecond();
			}
			if (formatCopy != null) {
				formatCopy.dispose();
			}
		}
		return colorIndex;
	}

	public MutableString lookupName(char index, int i) {
		return globals.lookupName(index, i);
	}

	public MutableString lookupNameFlag(char index, boolean flag) {
		return globals.lookupNameFlag(index, flag);
	}

	/** The sheet name an EXTERNSHEET index stands for (formula tokens with a sheet). */
	public MutableString resolveSheetRef(char index, boolean flag) {
		return lookupNameFlag(index, flag);
	}

	/** The workbook resolves the sheet names of typed references itself. */
	public WorkbookBuilder getSheetResolver() {
		return this;
	}

	/** The EXTERNSHEET index whose sheet is named name (case ignored); false when no entry names it. */
	public boolean resolveSheet(MutableString name, ByteSink index) {
		for (char i = 0; name != null && globals.findExternSheet(i, null, null, null); i++) {
			MutableString sheet = lookupNameFlag(i, false);
			if (sheet != null && name.compareToIgnoreCase(sheet.toString()) == 0) {
				index.setValue(i);
				return true;
			}
		}
		return false;
	}

	public MutableString lookup(char index, boolean flag) {
		return lookupNameFlag(index, flag);
	}

	/** The external name reference of a formula token: EXTERNSHEET index and name number. */
	public MutableString resolveCell(char index, int i) {
		return lookupName(index, i);
	}

	public MutableString findNameAt(int index) {
		return globals.findNameAt(index);
	}

	public SurfaceCache loadWorkbook(CellValue cell) {
		if (workbook == null) {
			workbook = CompoundDocumentCodec.newDocument();
			workbook.size = 4;
		}
		SurfaceCache result;
		if (workbook != null) {
			ByteEntry entry;
			ByteBuf buf;
			BufferWriter writer = new BufferWriter(10240);
			if (writeTo(writer)) {
				entry = (ByteEntry) workbook.findEntry(new MutableString("\\Workbook"));
				if (entry == null) {
					entry = workbook.createEntry(new MutableString("Workbook"));
				}
				if (entry != null) {
					buf = new ByteBuf(0);
					entry.setData(writer.toByteArray(buf), buf.getLimit(), true);
					result = workbook;
				} else {
					result = null;
				}
			} else {
				result = null;
			}
			if (writer != null) {
				writer.dispose();
			}
		} else {
			result = null;
		}
		return result;
	}

	public FontCellFormat getCellFormat(char index) {
		return globals.getCellFormat(index);
	}

	public Worksheet2 addSheet(MutableString name, int index) {
		Worksheet2 sheet = null;
		if (index > ArchiveCodec.sizeOf((ArrayValue) records)) {
			index = ArchiveCodec.sizeOf((ArrayValue) records);
		}
		if (globals.addSheet(CellStyles.SheetType._st_worksheet, name, index)) {
			sheet = new Worksheet2(this);
			sheet.writeDefaultRecords();
			ArchiveCodec.setOrInsertAt(records, sheet, index, false);
			createSheet(index);
		}
		return sheet;
	}

	// Keeps the candidate with the smallest squared RGB distance seen so far
	public void updateNearestColor(int c1, int c2, char index, ByteBuf buf, ByteSink sink) {
		int r = (char) (c1 >>> 24 & 0xFF) - (char) (c2 >>> 24 & 0xFF);
		int g = (char) (c1 >>> 16 & 0xFF) - (char) (c2 >>> 16 & 0xFF);
		int b = (char) (c1 >>> 8 & 0xFF) - (char) (c2 >>> 8 & 0xFF);
		int dist = r * r + g * g + b * b;
		if (dist < buf.getLimit()) {
			if (buf != null) {
				buf.setLimit(dist);
			}
			if (sink != null) {
				sink.setValue(index);
			}
		}
	}

	public void renameSheet(int index, MutableString oldName, MutableString newName) {
		int found = globals.findVisibleSheetIndex(index, false);
		if (found != -1) {
			TextRange2 action = new TextRange2(CellStyles.XlsActionType._xls_action_rename_sheet);
			action.setOffset(index);
			action.setMarker((char) found);
			action.setPrefix(oldName);
			action.setSuffix(newName);
			appendAction(action);
			if (action != null) {
				action.dispose();
			}
		}
	}

	public void initialize(NodeList list) {
		globals = new GlobalsRecords(this);
		BofRecord marker = new BofRecord();
		marker.setStreamType(CellStyles.SheetStreamType._ss_globals);

		globals.addRecord('\u0809', marker, Integer.MAX_VALUE);
		globals.addRecord('\u00e1', '\u04b0', Integer.MAX_VALUE);
		globals.addRecord('\u00c1', (char) 0, Integer.MAX_VALUE);
		globals.addEmptyRecord('\u00e2', Integer.MAX_VALUE);
		addSummaryInfo();
		globals.addRecord('\u0042', '\u04b0', Integer.MAX_VALUE);
		globals.addRecord('\u0161', (char) 0, Integer.MAX_VALUE);
		globals.addEmptyRecord('\u01c0', Integer.MAX_VALUE);
		addWindowSettings();
		globals.addRecord('\u0019', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\u0012', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\u0013', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\u01af', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\u01bc', (char) 0, Integer.MAX_VALUE);
		CharBlockRecord protection = new CharBlockRecord();
		protection.setAll((char) 0, (char) 0, '\u6400', '\u391c', (char) 0, (char) 0, '\u0001', '\u01f4', '\u0038');
		globals.addRecord('\u003d', protection, Integer.MAX_VALUE);
		globals.addRecord('\u0040', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\u008d', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\"', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\u000e', '\u0001', Integer.MAX_VALUE);
		globals.addRecord('\u01b7', (char) 0, Integer.MAX_VALUE);
		globals.addRecord('\u00da', (char) 0, Integer.MAX_VALUE);
		addDefaultFont();
		addNumberFormats();
		addDefaultCellFormats(list);
		addCalcMode();
		globals.addRecord('\u0160', (char) 0, Integer.MAX_VALUE);
		addExtraSettings();
		globals.addRecord('\u00ff', '\u0008', Integer.MAX_VALUE);
		globals.addEmptyRecord('\n', Integer.MAX_VALUE);
		globals.flush();
	}

	public void setColor(FontCellFormat cellFormat, char index, char kind, int color, boolean flag) {
		StyleProperty child;
		if ((cellFormat.content instanceof ExtendedFormat)) {
			if (((ExtendedFormat) cellFormat.content).hasOverflow()) {
				CharGroupNode entry = getStyle(index);
				if (entry != null) {
					int count = ArchiveCodec.countItems((ArrayValue) entry.getChildren());
					int i = 0;
					int removeAt = -1;
					int result;
					while (true) {
						if (i >= count) {
							result = 0;
							break;
						}
						child = (StyleProperty) ArchiveCodec.nodeAt(entry.getChildren(), i);
						if (flag && child.getType() == CellStyles.ExtendedFormatType.xfextGradientTint) {
							removeAt = i;
						} else if (child.getType() == CellStyles.ExtendedFormatType.fromValue(kind)) {
							ColorValue value = (ColorValue) child.getChild();
							value.setKind((char) CellStyles.ColorIndexType.xclrRGB.getValue());
							value.setReserved((short) 0);
							// Byte order reversed from RGBA to ABGR
							value.setRgb(((char) (color & 0xFF) & 0xFF) << 24 | ((char) (color >>> 8 & 0xFF) & 0xFF) << 16 | ((char) (color >>> 16 & 0xFF) & 0xFF) << 8 | ((char) (color >>> 24 & 0xFF) & 0xFF));
							result = 1;
							break;
						}
						i++;
					}
					if (removeAt != -1) {
						ArchiveCodec.removeAt(entry.getChildren(), removeAt, true);
						entry.setValue((char) (entry.getValue() - 1));
					}
					if (result == 0) {
						child = new StyleProperty();
						child.setType(CellStyles.ExtendedFormatType.fromValue(kind));
						child.setIndex('\u0014');
						ColorValue value = new ColorValue();
						value.setKind((char) CellStyles.ColorIndexType.xclrRGB.getValue());
						value.setReserved((short) 0);
						value.setRgb(((char) (color & 0xFF) & 0xFF) << 24 | ((char) (color >>> 8 & 0xFF) & 0xFF) << 16 | ((char) (color >>> 16 & 0xFF) & 0xFF) << 8 | ((char) (color >>> 24 & 0xFF) & 0xFF));
						child.setChild(value);
						ArchiveCodec.appendItem(entry.getChildren(), child, false);
						entry.setValue((char) (entry.getValue() + 1));
					}
					return;
				}
			}
		}
	}

	public void appendRecord(CellRange record) {
		globals.appendRecord(record);
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++) {
			((Worksheet) ArchiveCodec.nodeAt(records, i)).acceptRowVisitor(record);
		}
	}

	public void appendAction(TextRange2 action) {
		globals.appendAction(action);
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++) {
			((Worksheet) ArchiveCodec.nodeAt(records, i)).acceptVisitor(action);
		}
	}

	public void logAction(CellStyles.XlsActionType type, int index) {
		int found = globals.findVisibleSheetIndex(index, false);
		if (found != -1) {
			TextRange2 action = new TextRange2(type);
			action.setOffset(index);
			action.setMarker((char) found);
			appendAction(action);
			if (action != null) {
				action.dispose();
			}
		}
	}

	public boolean moveSheet(int from, int to) {
		boolean ok = true;
		int count = ArchiveCodec.sizeOf((ArrayValue) records);
		if (to >= count) {
			to = count - 1;
		}
		if (from != to) {
			ok = globals.moveSheet(from, to);
			if (ok) {
				ArchiveCodec.moveElement(records, from, to);
				sheetMoved(from, to);
			}
		}
		return ok;
	}

	public boolean setSheetName(int index, MutableString name) {
		boolean ok = false;
		FormatRuleBase entry = globals.getSheetEntry(index);
		if (entry != null) {
			MutableString oldName = ArchiveCodec
					.copyOrDefault(entry.getText(), false, Constants.TriState._invalid_bool);
			entry.setText(name);
			renameSheet(index, oldName, name);
			if (oldName != null) {
				oldName.dispose();
			}
			ok = true;
		}
		return ok;
	}

	// Exact match against the built-in colors and the current palette
	public boolean tryMapPaletteColor(int color, boolean flag, ByteSink sink) {
		boolean mapped = false;
		boolean handled = true;
		if (flag) {
			if (color == 255) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 0);
				}
			} else if (color == -1) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 1);
				}
			} else if (color == -16776961) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 2);
				}
			} else if (color == 16711935) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 3);
				}
			} else if (color == 65535) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 4);
				}
			} else if (color == -65281) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 5);
				}
			} else if (color == -16711681) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 6);
				}
			} else if (color == 16777215) {
				mapped = true;
				if (sink != null) {
					sink.setValue((char) 7);
				}
			}
		}
		if (!mapped) {
			RecordNode paletteRecord = getGlobals().findRecord('\u0092');
			if (paletteRecord != null) {
				PaletteRecord palette = (PaletteRecord) paletteRecord.getBody();
				int count = ArchiveCodec.countItems((ArrayValue) palette.items);
				for (int i = 0; i < count; i++) {
					ColorStub stub = (ColorStub) ArchiveCodec.nodeAt(palette.items, i);
					if (color == (((stub.red & 0xFF) << 24 | (stub.green & 0xFF) << 16)
							| (stub.blue & 0xFF) << 8 | 0xFF)) {
						if (sink != null) {
							sink.setValue((char) (i + 8));
						}
						return true;
					}
				}
				return mapped;
			} else if (color == 255) {
				if (sink != null) {
					sink.setValue((char) 8);
				}
			} else if (color == -1) {
				if (sink != null) {
					sink.setValue((char) 9);
				}
			} else if (color == -16776961) {
				if (sink != null) {
					sink.setValue((char) 10);
				}
			} else if (color == 16711935) {
				if (sink != null) {
					sink.setValue((char) 11);
				}
			} else if (color == 65535) {
				if (sink != null) {
					sink.setValue((char) 12);
				}
			} else if (color == -65281) {
				if (sink != null) {
					sink.setValue((char) 13);
				}
			} else if (color == -16711681) {
				if (sink != null) {
					sink.setValue((char) 14);
				}
			} else if (color == 16777215) {
				if (sink != null) {
					sink.setValue((char) 15);
				}
			} else if (color == -2147483393) {
				if (sink != null) {
					sink.setValue((char) 16);
				}
			} else if (color == 8388863) {
				if (sink != null) {
					sink.setValue((char) 17);
				}
			} else if (color == 33023) {
				if (sink != null) {
					sink.setValue((char) 18);
				}
			} else if (color == -2139094785) {
				if (sink != null) {
					sink.setValue((char) 19);
				}
			} else if (color == -2147450625) {
				if (sink != null) {
					sink.setValue((char) 20);
				}
			} else if (color == 8421631) {
				if (sink != null) {
					sink.setValue((char) 21);
				}
			} else if (color == -1061109505) {
				if (sink != null) {
					sink.setValue((char) 22);
				}
			} else if (color == -2139062017) {
				if (sink != null) {
					sink.setValue((char) 23);
				}
			} else if (color == -1717960705) {
				if (sink != null) {
					sink.setValue((char) 24);
				}
			} else if (color == -1724684545) {
				if (sink != null) {
					sink.setValue((char) 25);
				}
			} else if (color == -13057) {
				if (sink != null) {
					sink.setValue((char) 26);
				}
			} else if (color == -855638017) {
				if (sink != null) {
					sink.setValue((char) 27);
				}
			} else if (color == 1711302399) {
				if (sink != null) {
					sink.setValue((char) 28);
				}
			} else if (color == -8355585) {
				if (sink != null) {
					sink.setValue((char) 29);
				}
			} else if (color == 6737151) {
				if (sink != null) {
					sink.setValue((char) 30);
				}
			} else if (color == -858980353) {
				if (sink != null) {
					sink.setValue((char) 31);
				}
			} else if (color == 33023) {
				if (sink != null) {
					sink.setValue((char) 32);
				}
			} else if (color == -16711681) {
				if (sink != null) {
					sink.setValue((char) 33);
				}
			} else if (color == -65281) {
				if (sink != null) {
					sink.setValue((char) 34);
				}
			} else if (color == 16777215) {
				if (sink != null) {
					sink.setValue((char) 35);
				}
			} else if (color == -2147450625) {
				if (sink != null) {
					sink.setValue((char) 36);
				}
			} else if (color == -2147483393) {
				if (sink != null) {
					sink.setValue((char) 37);
				}
			} else if (color == 8421631) {
				if (sink != null) {
					sink.setValue((char) 38);
				}
			} else if (color == 65535) {
				if (sink != null) {
					sink.setValue((char) 39);
				}
			} else if (color == 13434879) {
				if (sink != null) {
					sink.setValue((char) 40);
				}
			} else if (color == -855638017) {
				if (sink != null) {
					sink.setValue((char) 41);
				}
			} else if (color == -855651073) {
				if (sink != null) {
					sink.setValue((char) 42);
				}
			} else if (color == -26113) {
				if (sink != null) {
					sink.setValue((char) 43);
				}
			} else if (color == -1714618369) {
				if (sink != null) {
					sink.setValue((char) 44);
				}
			} else if (color == -6697729) {
				if (sink != null) {
					sink.setValue((char) 45);
				}
			} else if (color == -862322689) {
				if (sink != null) {
					sink.setValue((char) 46);
				}
			} else if (color == -3368449) {
				if (sink != null) {
					sink.setValue((char) 47);
				}
			} else if (color == 862388223) {
				if (sink != null) {
					sink.setValue((char) 48);
				}
			} else if (color == 869059839) {
				if (sink != null) {
					sink.setValue((char) 49);
				}
			} else if (color == -1714683649) {
				if (sink != null) {
					sink.setValue((char) 50);
				}
			} else if (color == -3407617) {
				if (sink != null) {
					sink.setValue((char) 51);
				}
			} else if (color == -6749953) {
				if (sink != null) {
					sink.setValue((char) 52);
				}
			} else if (color == -10092289) {
				if (sink != null) {
					sink.setValue((char) 53);
				}
			} else if (color == 1718000127) {
				if (sink != null) {
					sink.setValue((char) 54);
				}
			} else if (color == -1768515841) {
				if (sink != null) {
					sink.setValue((char) 55);
				}
			} else if (color == 3368703) {
				if (sink != null) {
					sink.setValue((char) 56);
				}
			} else if (color == 865691391) {
				if (sink != null) {
					sink.setValue((char) 57);
				}
			} else if (color == 3342591) {
				if (sink != null) {
					sink.setValue((char) 58);
				}
			} else if (color == 858980607) {
				if (sink != null) {
					sink.setValue((char) 59);
				}
			} else if (color == -1724710657) {
				if (sink != null) {
					sink.setValue((char) 60);
				}
			} else if (color == -1724684545) {
				if (sink != null) {
					sink.setValue((char) 61);
				}
			} else if (color == 859019775) {
				if (sink != null) {
					sink.setValue((char) 62);
				}
			} else if (color == 858993663) {
				if (sink != null) {
					sink.setValue((char) 63);
				}
			} else {
				handled = false;
			}
		} else {
			handled = mapped;
		}
		return handled;
	}

	public boolean findEntry(MutableString name, ByteSink sink) {
		return globals.findEntry(name, sink);
	}

	public boolean findEntry(MutableString name, ByteSink sink, ByteBuf buf) {
		return globals.findEntry(name, sink, buf);
	}

	public boolean writeTo(BiffWriter writer) {
		if (sharedStringsChanged)
			writeSharedStrings();
		if (globals.isValid() && globals.canWrite(writer)) {
			int count = ArchiveCodec.countItems((ArrayValue) records);
			boolean ok = true;
			for (int i = 0; i < count; i++) {
				Worksheet sheet = (Worksheet) ArchiveCodec.nodeAt(records, i);
				// isValid(writer) patches the sheet's INDEX record at the offsets the write took.
				ok = sheet.isValid() && sheet.matchAll(writer) && sheet.isValid(writer);
				if (!ok) {
					break;
				}
			}
			if (ok) {
				ok = globals.writeTo(writer);
			}
			return ok;
		}
		return false;
	}

	public boolean readWorkbook(SurfaceCache cache, CellValue cell) {
		boolean ok;
		ByteArrayReader reader = null;
		try {
			ByteEntry entry = (ByteEntry) cache.findEntry(new MutableString("\\Workbook"));
			if (entry == null) {
				entry = (ByteEntry) cache.findEntry(new MutableString("\\Book"));
			}
			if (entry != null) {
				reader = entry.openStream();
				ok = readSheets(reader, cell);
				if (ok) {
					workbook = (SurfaceCache) (cache == null ? null : cache.copy());
				}
			} else {
				reader = null;
				ok = false;
			}
		} catch (Exception e1) {
			ok = false;
		}
		if (reader != null) {
			reader.dispose();
		}
		return ok;
	}

	public boolean readSheets(ByteArrayReader reader, CellValue cell) {
		globals = new GlobalsRecords(this);
		boolean ok;
		if (globals.readFrom(reader)) {
			NodeList list = ArchiveCodec.newCollection();
			globals.collectSheets(list);
			if (!ArchiveCodec.isZero((ArrayValue) list)) {
				ok = true;
				int count = ArchiveCodec.countItems((ArrayValue) list);
				for (int i = 0; i < count; i++) {
					FormatRuleBase sheetEntry = (FormatRuleBase) ((RecordNode) ArchiveCodec.nodeAt(list, i)).getBody();
					reader.seek((long) sheetEntry.getPriority());
					switch (sheetEntry.getType()) {
					case _st_worksheet: {
						Worksheet2 sheet = new Worksheet2(this);
						ok = sheet.readCells(reader);
						if (!ok) {
							break;
						}
						// Worksheets carrying flag 0x10 in record 0x81 are wrapped
						RecordNode flagEntry = sheet.findFirst('\u0081');
						if (flagEntry != null ? !((CharFlagRecord) flagEntry.getBody()).hasFlags('\u0010') : true) {
							ArchiveCodec.appendItem(records, sheet, false);
							break;
						}
						DialogSheet chart = new DialogSheet(sheet);
						if (sheet != null) {
							sheet.dispose();
						}
						ArchiveCodec.appendItem(records, chart, false);
						break;
					}
					case _st_macro_sheet: {
						MacroSheetModel macro = new MacroSheetModel(this);
						ok = macro.readCells(reader);
						if (ok) {
							ArchiveCodec.appendItem(records, macro, false);
						}
						break;
					}
					case _st_chart: {
						ChartSheet chartEntry = new ChartSheet(this);
						ok = chartEntry.readCells(reader);
						if (ok) {
							ArchiveCodec.appendItem(records, chartEntry, false);
						}
						break;
					}
					default:
						ok = false;
						break;
					}
					if (!ok) {
						break;
					}
				}
			} else {
				ok = false;
			}
			ArchiveCodec.releaseChildren(list);
			if (list != null) {
				list.dispose();
			}
			if (ok) {
				finish();
			}
		} else {
			ok = false;
		}
		return ok;
	}

	public char addFont(CellStyleRecord font) {
		return globals.addFont(font);
	}

	public int countSheetsBefore(int index) {
		return countSheetsBefore(index, false);
	}

	public int countSheetsBefore(int index, boolean flag) {
		int next;
		int count = ArchiveCodec.countItems((ArrayValue) records);
		int result = 0;

		for (int i = 0; i < count; i++) {
			Worksheet sheet = (Worksheet) ArchiveCodec.nodeAt(records, i);
			if (index != 0) {
				next = index - 1;
				if (!(sheet instanceof Worksheet2)) {
					if (flag) {
						if (sheet instanceof ChartSheet) {
							result++;
						}
					}
				} else {
					result++;
				}
				index = next;
			} else {
				if (sheet instanceof Worksheet2 || (flag && (sheet instanceof ChartSheet))) {
					return result;
				} else {
					return -1;
				}
			}
		}
		return -1;
	}

	public CharGroupNode getStyle(char index) {
		return globals.getStyle(index);
	}

	public void computeDefaultSize() {
		boolean flag = false;
		NumberCell metrics;
		FontCellFormat format = getCellFormat('\0');
		CellStyleRecord font;
		if (format == null || (font = getFont(format.fontInfo.fontIndex)) == null) {
			metrics = null;
		} else {
			double size = (short) font.fontIndex / 20.0;
			boolean bold = font.fontWeight < '\u02bc' ? flag : true;
			MutableString name = font.formatData.decodeText();
			metrics = new NumberCell(name, size, bold);
			if (name != null) {
				name.dispose();
			}
		}
		MutableDouble width = new MutableDouble(0.0);
		MutableDouble height = new MutableDouble(0.0);
		ArchiveCodec.measureDefaultChar(metrics, width, height);
		defaultWidth = width.getValue();
		defaultHeight = height.getValue();
		if (metrics != null) {
			metrics.dispose();
		}
	}

	public void sheetMoved(int from, int to) {
		globals.sheetMoved(from, to);
		logAction(CellStyles.XlsActionType._xls_action_move_sheet, to);
	}

	// Nearest color by RGB distance when no exact palette entry exists
	public void moveSheetColors(int index, boolean flag, ByteSink sink) {
		ByteBuf buf = new ByteBuf(65535);
		if (flag) {
			updateNearestColor(index, 255, (char) 0, buf, sink);
			updateNearestColor(index, -1, (char) 1, buf, sink);
			updateNearestColor(index, -16776961, (char) 2, buf, sink);
			updateNearestColor(index, 16711935, (char) 3, buf, sink);
			updateNearestColor(index, 65535, (char) 4, buf, sink);
			updateNearestColor(index, -65281, (char) 5, buf, sink);
			updateNearestColor(index, -16711681, (char) 6, buf, sink);
			updateNearestColor(index, 16777215, (char) 7, buf, sink);
		}
		RecordNode paletteRecord = getGlobals().findRecord('\u0092');
		if (paletteRecord != null) {
			PaletteRecord palette = (PaletteRecord) paletteRecord.getBody();
			int count = ArchiveCodec.countItems((ArrayValue) palette.items);
			for (int i = 0; i < count; i++) {
				ColorStub stub = (ColorStub) ArchiveCodec.nodeAt(palette.items, i);
				updateNearestColor(index, ((((stub.red & 0xFF) << 24 | (stub.green & 0xFF) << 16)
						| (stub.blue & 0xFF) << 8) | 0xFF), (char) (i + 8), buf, sink);
			}
		} else {
			updateNearestColor(index, 255, (char) 8, buf, sink);
			updateNearestColor(index, -1, (char) 9, buf, sink);
			updateNearestColor(index, -16776961, (char) 10, buf, sink);
			updateNearestColor(index, 16711935, (char) 11, buf, sink);
			updateNearestColor(index, 65535, (char) 12, buf, sink);
			updateNearestColor(index, -65281, (char) 13, buf, sink);
			updateNearestColor(index, -16711681, (char) 14, buf, sink);
			updateNearestColor(index, 16777215, (char) 15, buf, sink);
			updateNearestColor(index, -2147483393, (char) 16, buf, sink);
			updateNearestColor(index, 8388863, (char) 17, buf, sink);
			updateNearestColor(index, 33023, (char) 18, buf, sink);
			updateNearestColor(index, -2139094785, (char) 19, buf, sink);
			updateNearestColor(index, -2147450625, (char) 20, buf, sink);
			updateNearestColor(index, 8421631, (char) 21, buf, sink);
			updateNearestColor(index, -1061109505, (char) 22, buf, sink);
			updateNearestColor(index, -2139062017, (char) 23, buf, sink);
			updateNearestColor(index, -1717960705, (char) 24, buf, sink);
			updateNearestColor(index, -1724684545, (char) 25, buf, sink);
			updateNearestColor(index, -13057, (char) 26, buf, sink);
			updateNearestColor(index, -855638017, (char) 27, buf, sink);
			updateNearestColor(index, 1711302399, (char) 28, buf, sink);
			updateNearestColor(index, -8355585, (char) 29, buf, sink);
			updateNearestColor(index, 6737151, (char) 30, buf, sink);
			updateNearestColor(index, -858980353, '\u001f', buf, sink);
			updateNearestColor(index, 33023, (char) 32, buf, sink);
			updateNearestColor(index, -16711681, '!', buf, sink);
			updateNearestColor(index, -65281, '\"', buf, sink);
			updateNearestColor(index, 16777215, '#', buf, sink);
			updateNearestColor(index, -2147450625, '$', buf, sink);
			updateNearestColor(index, -2147483393, '%', buf, sink);
			updateNearestColor(index, 8421631, '&', buf, sink);
			updateNearestColor(index, 65535, '\'', buf, sink);
			updateNearestColor(index, 13434879, '(', buf, sink);
			updateNearestColor(index, -855638017, ')', buf, sink);
			updateNearestColor(index, -855651073, '*', buf, sink);
			updateNearestColor(index, -26113, '+', buf, sink);
			updateNearestColor(index, -1714618369, ',', buf, sink);
			updateNearestColor(index, -6697729, '-', buf, sink);
			updateNearestColor(index, -862322689, '.', buf, sink);
			updateNearestColor(index, -3368449, '/', buf, sink);
			updateNearestColor(index, 862388223, '0', buf, sink);
			updateNearestColor(index, 869059839, '1', buf, sink);
			updateNearestColor(index, -1714683649, '2', buf, sink);
			updateNearestColor(index, -3407617, '3', buf, sink);
			updateNearestColor(index, -6749953, '4', buf, sink);
			updateNearestColor(index, -10092289, '5', buf, sink);
			updateNearestColor(index, 1718000127, '6', buf, sink);
			updateNearestColor(index, -1768515841, '7', buf, sink);
			updateNearestColor(index, 3368703, '8', buf, sink);
			updateNearestColor(index, 865691391, '9', buf, sink);
			updateNearestColor(index, 3342591, ':', buf, sink);
			updateNearestColor(index, 858980607, ';', buf, sink);
			updateNearestColor(index, -1724710657, '<', buf, sink);
			updateNearestColor(index, -1724684545, '=', buf, sink);
			updateNearestColor(index, 859019775, '>', buf, sink);
			updateNearestColor(index, 858993663, '?', buf, sink);
		}
	}

	public void addDefaultCellFormats(NodeList list) {
		FontCellFormat format1 = new FontCellFormat();
		format1.init((char) 0, (char) 0, true, false, true, false, 4095);
		format1.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format1, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(0, format1, true), false);
		FontCellFormat format2 = new FontCellFormat();
		format2.init((char) 0, (char) 0, true, false, true, false, 4095);
		format2.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format2, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(1, format2, true), false);
		FontCellFormat format3 = new FontCellFormat();
		format3.init((char) 0, (char) 0, true, false, true, false, 4095);
		format3.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format3, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(2, format3, true), false);
		FontCellFormat format4 = new FontCellFormat();
		format4.init((char) 0, (char) 0, true, false, true, false, 4095);
		format4.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format4, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(3, format4, true), false);
		FontCellFormat format5 = new FontCellFormat();
		format5.init((char) 0, (char) 0, true, false, true, false, 4095);
		format5.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format5, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(4, format5, true), false);
		FontCellFormat format6 = new FontCellFormat();
		format6.init((char) 0, (char) 0, true, false, true, false, 4095);
		format6.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format6, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(5, format6, true), false);
		FontCellFormat format7 = new FontCellFormat();
		format7.init((char) 0, (char) 0, true, false, true, false, 4095);
		format7.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format7, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(6, format7, true), false);
		FontCellFormat format8 = new FontCellFormat();
		format8.init((char) 0, (char) 0, true, false, true, false, 4095);
		format8.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format8, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(7, format8, true), false);
		FontCellFormat format9 = new FontCellFormat();
		format9.init((char) 0, (char) 0, true, false, true, false, 4095);
		format9.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format9, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(8, format9, true), false);
		FontCellFormat format10 = new FontCellFormat();
		format10.init((char) 0, (char) 0, true, false, true, false, 4095);
		format10.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format10, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(9, format10, true), false);
		FontCellFormat format11 = new FontCellFormat();
		format11.init((char) 0, (char) 0, true, false, true, false, 4095);
		format11.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format11, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(10, format11, true), false);
		FontCellFormat format12 = new FontCellFormat();
		format12.init((char) 0, (char) 0, true, false, true, false, 4095);
		format12.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format12, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(11, format12, true), false);
		FontCellFormat format13 = new FontCellFormat();
		format13.init((char) 0, (char) 0, true, false, true, false, 4095);
		format13.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format13, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(12, format13, true), false);
		FontCellFormat format14 = new FontCellFormat();
		format14.init((char) 0, (char) 0, true, false, true, false, 4095);
		format14.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format14, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(13, format14, true), false);
		FontCellFormat format15 = new FontCellFormat();
		format15.init((char) 0, (char) 0, true, false, true, false, 4095);
		format15.content.setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format15, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(14, format15, true), false);
		FontCellFormat format16 = new FontCellFormat();
		format16.init((char) 0, (char) 0, true, false, false, false, 0);
		((ExtendedFormat) format16.content).setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format16, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(15, format16, true), false);
		FontCellFormat format17 = new FontCellFormat();
		format17.init((char) 0, (char) 0, true, false, false, false, 0);
		((ExtendedFormat) format17.content).setLayout(CellStyles.Alignment.ALCGEN,
				CellStyles.CellVertAlign.ALCVBOT, false, CellStyles.FloatSide.FLSNULL, 64, 65);
		globals.addRecord('\u00e0', format17, Integer.MAX_VALUE);
		ArchiveCodec.appendItem(list, new ShapeLink2(16, format17, true), false);
	}

	public void addNumberFormat(PatternRecord format) {
		globals.addNumberFormat(format);
	}

	public byte[] getNameBytes(MutableString name) {
		return globals.getNameBytes(name);
	}

	public char colorIndexOf(int color, boolean flag) {
		ByteSink sink = new ByteSink((char) 0);
		if (!tryMapPaletteColor(color, flag, sink)) {
			moveSheetColors(color, flag, sink);
		}
		return sink.getValue();
	}

	public CellStyleRecord getFont(char index) {
		return globals.getFont(index);
	}

	public void writeSheets(NodeList list) {
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++) {
			ArchiveCodec.appendItem(list, (Worksheet) ArchiveCodec.nodeAt(records, i), true);
		}
	}

	public boolean removeSheet(int index) {
		boolean removed;
		int before = ArchiveCodec.sizeOf((ArrayValue) records);
		int active = countLeadingHidden();
		if (globals.removeSheet(index)) {
			ArchiveCodec.removeAt(records, index, true);
			before--;
			if (index == active) {
				getSheet(active >= before ? active - 1 : active).selectExclusive(false);
			}
			removed = true;
		} else {
			removed = false;
		}
		removeSheetState(index);
		return removed;
	}

	public Worksheet getSheet(int index) {
		return (Worksheet) ArchiveCodec.nodeAt(records, index);
	}

	public void addSummaryInfo() {
		WriteAccessRecord summary = new WriteAccessRecord();
		summary.setUserName(new MutableString("iPhone user"));
		BufferWriter writer = new BufferWriter(0x70);
		summary.writeTo(writer);
		// Pad the record to 112 bytes with spaces
		for (int b = writer.written(); b < 0x70; b++) {
			ArchiveCodec.writeByte(writer, (byte) 0x20);
		}
		byte[] bytes = writer.toByteArray(new ByteBuf(0));
		globals.addRecord('\\', 'p', bytes, Integer.MAX_VALUE);
		if (writer != null) {
			writer.dispose();
		}
		if (summary != null) {
			summary.dispose();
		}
	}

	public int getSheetState(int index) {
		return ((Worksheet) ArchiveCodec.nodeAt(records, index)).getState();
	}

	public void addWindowSettings() {
		PermutationArray window = new PermutationArray();
		window.initialize(0);
		globals.addRecord('\u013d', window, Integer.MAX_VALUE);
	}

	public MutableString getSheetName(int index) {
		return globals.getSheetName(index);
	}

	public void addExtraSettings() {
		byte[] bytes = new byte[] {
			0x01, 0x00, 0x2c, 0x00
		};
		globals.addRecord('\u008c', '\u0004', bytes, Integer.MAX_VALUE);
	}

	public void addDefaultFont() {
		CellStyleRecord font = new CellStyleRecord();
		font.initialize(false, false, false, '\u00dc', new MutableString("Calibri"));
		globals.addRecord('\u0031', font, Integer.MAX_VALUE);
	}

	public void createSheet(int index) {
		globals.allocateSheet(index);
		logAction(CellStyles.XlsActionType._xls_action_new_sheet, index);
	}

	public void addNumberFormats() {
		PatternRecord format1 = new PatternRecord();
		format1.initialize('\u0005', new MutableString("\"\u00A3\"#,##0;\\-\"\u00A3\"#,##0"));
		globals.addRecord('\u041e', format1, Integer.MAX_VALUE);
		PatternRecord format2 = new PatternRecord();
		format2.initialize('\u0006', new MutableString("\"\u00A3\"#,##0;[Red]\\-\"\u00A3\"#,##0"));
		globals.addRecord('\u041e', format2, Integer.MAX_VALUE);
		PatternRecord format3 = new PatternRecord();
		format3.initialize('\u0007', new MutableString("\"\u00A3\"#,##0.00;\\-\"\u00A3\"#,##0.00"));
		globals.addRecord('\u041e', format3, Integer.MAX_VALUE);
		PatternRecord format4 = new PatternRecord();
		format4.initialize('\b', new MutableString("\"\u00A3\"#,##0.00;[Red]\\-\"\u00A3\"#,##0.00"));
		globals.addRecord('\u041e', format4, Integer.MAX_VALUE);
		PatternRecord format5 = new PatternRecord();
		format5.initialize(')', new MutableString("_-* #,##0_-;\\-* #,##0_-;_-* \"-\"_-;_-@_-"));
		globals.addRecord('\u041e', format5, Integer.MAX_VALUE);
		PatternRecord format6 = new PatternRecord();
		format6.initialize('*', new MutableString(
			"_-\"\u00A3\"* #,##0_-;\\-\"\u00A3\"* #,##0_-;_-\"\u00A3\"* \"-\"_-;_-@_-"));
		globals.addRecord('\u041e', format6, Integer.MAX_VALUE);
		PatternRecord format7 = new PatternRecord();
		format7.initialize('+', new MutableString("_-* #,##0.00_-;\\-* #,##0.00_-;_-* \"-\"??_-;_-@_-"));
		globals.addRecord('\u041e', format7, Integer.MAX_VALUE);
		PatternRecord format8 = new PatternRecord();
		format8.initialize(',', new MutableString(
			"_-\"\u00A3\"* #,##0.00_-;\\-\"\u00A3\"* #,##0.00_-;_-\"\u00A3\"* \"-\"??_-;_-@_-"));
		globals.addRecord('\u041e', format8, Integer.MAX_VALUE);
	}

	public void removeSheetState(int index) {
		logAction(CellStyles.XlsActionType._xls_action_delete_sheet, index);
		globals.removeRecordAt(index);
	}

	public MutableString getSheetTitle(int index) {
		return globals.getSheetTitle(index);
	}

	public void addCalcMode() {
		byte[] bytes = new byte[] {
			0x10, -0x80, 0x03, -0x01
		};
		globals.addRecord('\u0293', '\u0004', bytes, Integer.MAX_VALUE);
	}

	public void finish() {
		globals.finish();
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++) {
			((Worksheet) ArchiveCodec.nodeAt(records, i)).finish();
		}
	}

	public int countLeadingHidden() {
		int count = ArchiveCodec.countItems((ArrayValue) records);
		int result = 0;
		for (int i = 0; i < count && !((Worksheet) ArchiveCodec.nodeAt(records, i)).isPanelOpen(); i++) {
			result++;
		}
		return result;
	}

	@Override
	public void release() {
		if (workbook != null) {
			workbook.dispose();
			workbook = null;
		}
		if (globals != null) {
			globals.dispose();
			globals = null;
		}
		ArchiveCodec.releaseChildren(records);
		if (records != null) {
			records.dispose();
			records = null;
		}
		if (strings != null) {
			strings.dispose();
			strings = null;
		}
	}

	public int getSheetCount() {
		return ArchiveCodec.sizeOf((ArrayValue) records);
	}

	public CharValue getStrings() {
		return strings;
	}

	public GlobalsRecords getGlobals() {
		return globals;
	}

	public char nextFreeColor() {
		return globals.nextFreeColor();
	}
}
