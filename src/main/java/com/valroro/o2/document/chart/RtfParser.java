/*
 * Converts an RTF string into a document built by a DocumentWriter sink, reading the input one
 * character at a time in parse. parse tracks whether it is inside a control word, its numeric
 * parameter or a control symbol. It hands each finished word to handleToken and each plain
 * character or brace to handleControlChar. A stack of SectionInfo mirrors the brace groups. Plain
 * and header groups send formatting and text to the sink; named groups (fonttbl, colortbl, pict,
 * shpinst, sn, sv) fill the font table, color table, picture hex buffer and shape buffers. Closing
 * shp and shppict groups hand the decoded picture to the sink.
 */
package com.valroro.o2.document.chart;

import android.graphics.Color;

import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.datetime.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class RtfParser {
		/**
		 * Letters of the font name being read; a ';' in fonttbl stores them under currentFontIndex
		 * and starts a new buffer.
		 */
		private StringBuilder fontNameBuffer = new StringBuilder();
		/**
		 * One entry per open brace; parse pushes the bottom entry at the first '{', and
		 * handleToken and appendText peek it, so they rely on at least one group being open.
		 */
		private Stack<SectionInfo> groupStack = new Stack<SectionInfo>();
		/**
		 * Set by \fN inside fonttbl so that the next name ended by ';' is stored under N.
		 */
		private int currentFontIndex;
		/**
		 * Color being assembled from \red, \green and \blue; each ';' in colortbl adds it to
		 * colorTable and resets it to black.
		 */
		private int currentColor;
		private HashMap<Integer, String> fontTable = new HashMap<Integer, String>();
		/**
		 * Indexed by \cf, \highlight, \cb and \brdrcf; out-of-range indexes are ignored by those
		 * handlers.
		 */
		private List<Integer> colorTable = new ArrayList<Integer>();
		/**
		 * Reused for every picture and reset after each shppict, so its contents are valid only
		 * until the closing brace that consumes them.
		 */
		private final FloatRect pictureData = new FloatRect();
		/**
		 * Stays null until a pict group inside a shape picture starts; appendText drops hex text
		 * while it is null.
		 */
		private StringBuilder pictureHexBuffer;
		/**
		 * Reused for every shape and reset when its shp group closes.
		 */
		private final FloatingObject shapeData = new FloatingObject();
		private StringBuilder shapeNameBuffer;
		private StringBuilder shapeValueBuffer;
		/**
		 * Created by \trowd and cleared by \row; \trleft, \trgaph, \trrh and \cellx rely on a
		 * preceding \trowd having set it.
		 */
		private RtfTableRow currentRow;

		/**
		 * 0-based column for text inside table rows, advanced by \cell and reset by \trowd.
		 */
		private int cellIndex = 0;
		private int pendingFallback = 0;
		private int fallbackLength = 1;


		/**
		 * Values outside the int range clamp to its limits, e.g. "99999999999" gives
		 * Integer.MAX_VALUE; parse keeps at most 11 characters, so the long parse cannot overflow.
		 * Input that is not a number, such as "" or a lone "-", yields 0.
		 */
		private static int parseParameter (String digits) {
				try {
						long v = Long.parseLong(digits);
						return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
				} catch (NumberFormatException e) {
						return 0;
				}
		}

		/**
		 * Reads the two hex digits at i and i+1 as one byte value, e.g. "3f" gives (3 << 4) | 15 =
		 * 63; the caller must make sure both positions exist.
		 */
		private int parseHexByte (int i, String rtf) {
				int d1 = Character.digit(rtf.charAt(i), 16);
				int d0 = Character.digit(rtf.charAt(i + 1), 16);
				return (d1 << 4) | d0;
		}

		/**
		 * n is length / 2, so with an odd number of digits the last one is ignored; for example, 7
		 * hex characters give 3 bytes.
		 */
		private void decodePictureHex () {
				String hex = pictureHexBuffer.toString().replace("\n", "");
				int n = hex.length() / 2;
				this.pictureData.data = new byte[n];
				for (int i = 0; i < n; i += 1) {
						this.pictureData.data[i] = (byte) parseHexByte(i * 2, hex);
				}
		}

		private void handleToken (StyleProperty prop) {
				SectionInfo section = groupStack.peek();
				if (prop.definition != null) {
						switch (prop.definition.name) {
								case "u": {
										char c;
										if (prop.value >= 0) c = (char) prop.value;
										else c = (char) (65536 + prop.value);
										appendText(c);
										pendingFallback = fallbackLength;
										break;
								}
								// Negative counts clamp to 0, so no fallback characters are
								// skipped.
								case "uc": fallbackLength = Math.max(0, prop.value); break;
						}
						if (prop.isFlagSet()) {
								section.setText(prop.definition.name);
								switch (prop.definition.name) {
										case "fonttbl": {
												fontTable.clear();
												break;
										}
										case "colortbl": {
												// 0xff000000 is opaque black, the color used for
												// entries whose channels are not set before their
												// ';'.
												currentColor = 0xff000000;
												colorTable.clear();
												break;
										}
										case "pict": {
												// The hex buffer is created only when the parent is
												// shppict or an sv inside sp, so hex from other
												// pictures is discarded.
												if (isShapePicture(section.parent)) {
														pictureHexBuffer = new StringBuilder();
														this.pictureData.reset();
												}
												break;
										}
										case "sp": {
												shapeNameBuffer = new StringBuilder();
												shapeValueBuffer = new StringBuilder();
												break;
										}
								}
						}
						// Only groups with unset text or header groups get formatting; words
						// inside named groups go to the else branch below.
						if (section.isTextUnset() || section.isHeader()) {
								switch (prop.definition.name){
										case "footer": sink.startFooterSection(DocumentWriter.PageSelector.DEFAULT); break;
										case "footerf": sink.startFooterSection(DocumentWriter.PageSelector.FIRST_PAGE); break;
										case "footery": sink.setFooterY(prop.value); break;
										case "footerl": sink.startFooterSection(DocumentWriter.PageSelector.LEFT_PAGES); break;
										case "footerr": sink.startFooterSection(DocumentWriter.PageSelector.RIGHT_PAGES); break;
										case "header": sink.startHeaderSection(DocumentWriter.PageSelector.DEFAULT); break;
										case "headerf": sink.startHeaderSection(DocumentWriter.PageSelector.FIRST_PAGE); break;
										case "headery": sink.setHeaderY(prop.value); break;
										case "headerl": sink.startHeaderSection(DocumentWriter.PageSelector.LEFT_PAGES); break;
										case "headerr": sink.startHeaderSection(DocumentWriter.PageSelector.RIGHT_PAGES); break;
										case "trqc": break;
										case "bullet": sink.appendChar('\u2022'); break;
										case "lquote": sink.appendChar('\u2018'); break;
										case "rquote": sink.appendChar('\u2019'); break;
										case "ldblquote": sink.appendChar('\u201c'); break;
										case "rdblquote": sink.appendChar('\u201d'); break;
										case "endash": sink.appendChar('\u2013'); break;
										case "emdash": sink.appendChar('\u2014'); break;
										case "page": sink.addSectionMark(); break;
										case "pagebb": sink.addSectionMark(); break;
										case "sub": sink.setSubscript(prop.isOn()); break;
										case "super": sink.setSuperscript(prop.isOn()); break;
										case "nosupersub": {
												sink.setSubscript(false);
												sink.setSuperscript(false);
												break;
										}
										case "sect": sink.addPageNumberField(); break;
										case "endnhere": break;
										case "sectd": sink.reapplySizes(); break;
										case "sbknone": sink.setContinuousBreak(); break;
										case "sbkcol": sink.setNewColumnBreak(); break;
										case "sbkpage": sink.setNewPageBreak(); break;
										case "sbkeven": sink.setEvenPageBreak(); break;
										case "sbkodd": sink.setOddPageBreak(); break;
										case "cols": sink.setColumnCount(prop.value); break;
										case "colsx": break;
										case "colno": break;
										case "colsr": break;
										case "colw": break;
										case "column": sink.addColumnBreak(); break;
										case "linebetcol": break;
										case "paperw": sink.setPageWidth(prop.value); break;
										case "paperh": sink.setPageHeight(prop.value); break;
										case "margt": sink.skipMarginSetting(prop.value); break;
										case "margb": sink.skipMarginSetting(prop.value); break;
										case "margl": sink.setLeftIndent(prop.value); break;
										case "margr": sink.setRightIndent(prop.value); break;
										case "sb": sink.setSpaceBefore(prop.value); break;
										case "sa": sink.setSpaceAfter(prop.value); break;
										// Also takes the group out of table mode, so its later
										// text goes through appendChar instead of appendLineChar.
										case "pard": {
												sink.resetParagraphFormat();
												section.setEnabled(false);
												break;
										}
										case "par": sink.appendLineBreak(); break;
										case "tab": sink.appendTab(); break;
										case "tx": sink.setTabStop(prop.value); break;
										case "line": sink.appendLineSeparator(); break;
										case "pnfs": sink.setFontSize(prop.value / 2); break;
										// RTF sizes are in half-points, so \fs24 gives 12 and
										// \fs25 also gives 12 because of integer division.
										case "fs": sink.setFontSize(prop.value / 2); break;
										case "afs": sink.setFontSize(prop.value / 2); break;
										// Remembered so that \plain can reapply the default font's
										// name.
										case "deff": defaultFontIndex = prop.value; break;
										case "f": {
												if (fontTable.containsKey(prop.value)) {
														sink.addText(fontTable.get(prop.value));
												}
												break;
										}
										case "i": sink.setItalic(prop.isOn()); break;
										case "b": sink.setBold(prop.isOn()); break;
										case "strike": sink.setStrike(prop.isOn()); break;
										case "highlight": {
												// Indexes outside colorTable are ignored, so
												// \highlight with no matching color table entry has
												// no effect.
												if (prop.value >= 0 && prop.value < colorTable.size()) sink.setHighlight(colorTable.get(prop.value));
												break;
										}
										case "ul": {
												sink.setUnderline(prop.isOn());
												break;
										}
										case "uld": {
												sink.setUnderline(prop.isOn());
												break;
										}
										case "uldb": {
												sink.setUnderline(prop.isOn());
												break;
										}
										case "uldashd": {
												sink.setUnderline(prop.isOn());
												break;
										}
										case "uldashdd": {
												sink.setUnderline(prop.isOn());
												break;
										}
										case "ulhwave": {
												sink.setUnderline(prop.isOn());
												break;
										}
										case "ulnone": {
												sink.setUnderline(false);
												break;
										}
										case "v": sink.setHidden(prop.isOn()); break;
										case "cf": {
												if (prop.value >= 0 && prop.value < colorTable.size()) sink.setColor(colorTable.get(prop.value));
												break;
										}
										case "cb": {
												if (prop.value >= 0 && prop.value < colorTable.size()){
														sink.setFontFamily(colorTable.get(prop.value));
												}
												break;
										}
										case "plain": {
												sink.flushAndReset();
												if (fontTable.containsKey(defaultFontIndex)){
														sink.addText(fontTable.get(defaultFontIndex));
												}
												break;
										}
										case "fi": sink.setFirstLineIndent(prop.value); break;
										case "li": sink.applyLeftMargin(prop.value); break;
										case "ri": sink.applyRightMargin(prop.value); break;
										case "qc": sink.alignCenter(); break;
										case "qj": sink.alignJustified(); break;
										case "ql": sink.alignLeft(); break;
										case "qr": sink.alignRight(); break;
										case "brdrt": {
												sink.applyBorderTop(); break;
										}
										case "brdrb": {
												sink.applyBorderBottom(); break;
										}
										case "brdrl": {
												sink.applyBorderLeft(); break;
										}
										case "brdrr": {
												sink.applyBorderRight(); break;
										}
										case "brdrs": {
												sink.applySingleBorder(); break;
										}
										case "brdrw": {
												sink.setBorderWidth(prop.value); break;
										}
										case "brdrcf": {
												if (prop.value >= 0 && prop.value < colorTable.size()) sink.setBorderColor(colorTable.get(prop.value));
												break;
										}
										case "brsp": {
												sink.setBorderSpacing(prop.value); break;
										}
										case "trleft": {
												// Row geometry values are stored on currentRow and
												// are written out when the row is flushed.
												currentRow.leftOffset = prop.value;
												break;
										}
										case "trgaph": {
												currentRow.gapWidth = prop.value;
												break;
										}
										case "trql": break;
										case "trqr": break;
										case "trrh": {
												currentRow.rowHeight = prop.value;
												break;
										}
										case "trkeep": break;
										case "cellx": {
												// Besides recording the column edge, addColumn
												// increments the row's spaceAfter as a column
												// counter.
												currentRow.addColumn(prop.value);
												break;
										}
										case "trowd": {
												// A row that was never closed with \row is flushed
												// before the new one starts.
												if (currentRow != null) sink.addFieldBlock(currentRow);
												cellIndex = 0;
												currentRow = new RtfTableRow();
												currentRow.leftIndent = 0;
												currentRow.spaceBefore = 1;
												currentRow.firstLineIndent = 0;
												currentRow.rightIndent =0;
												currentRow.spaceAfter = 0;
												currentRow.color = 0xff000000;
												break;
										}
										case "row": sink.addFieldBlock(currentRow); currentRow = null; break;
										// appendText passes cellIndex to appendLineChar, so text
										// after the Nth \cell goes to column N.
										case "cell": cellIndex += 1; break;
										// Puts the group in table mode, which appendText checks
										// through isEnabled.
										case "intbl": section.setEnabled(true); break;
								}
						}
						else if (!section.isHeader()) {
								switch (section.getText()) {
										// After \* the group has the text "*", so the first
										// control word that follows becomes its name, e.g.
										// {\*\shpinst ...} is named "shpinst".
										case "*": {
												section.setText(prop.definition.name);
												break;
										}
										case "fonttbl": {
												handleFontToken(prop);
												break;
										}
										case "colortbl": {
												handleColorToken(prop);
												break;
										}
										case "stylesheet": {
												handleStyleToken(prop);
												break;
										}
										case "pict": {
												// Picture properties are recorded only for shape
												// pictures, matching the case that creates the hex
												// buffer.
												if (isShapePicture(section.parent)) {
														handlePictToken(prop);
												}
												break;
										}
										case "picprop": {
												handlePictProp(prop);
												break;
										}
										case "shpinst": {
												handleShapeToken(prop);
												break;
										}
								}
						}
				}
		}

		/**
		 * A space ends a control word and is consumed. Any other delimiter goes through
		 * handleControlChar, so the result is true only when it is a backslash that starts the
		 * next control sequence.
		 */
		private boolean isTextChar (char c) {
				return (c != ' ' && handleControlChar(c));
		}

		/**
		 * True for a shppict group, or for an sv group whose parent is sp.
		 */
		private static boolean isShapePicture (SectionInfo section) {
				return section.matchesText("shppict") || (section.matchesText("sv") && section.parent.matchesText("sp"));
		}

		/**
		 * Fills shapeData from the position, anchoring, wrap, z-order and id words of a shpinst
		 * group; other words are ignored.
		 */
		private void handleShapeToken (StyleProperty prop) {
				switch (prop.definition.name) {
						case "sp": {
								shapeValueBuffer = new StringBuilder();
								shapeNameBuffer = new StringBuilder();
								break;
						}
						case "shpbottom": {
								shapeData.bottom = prop.value;
								break;
						}
						case "shpbxcolumn": {
								shapeData.hRelColumn = true;
								break;
						}
						case "shpbxignore": {
								shapeData.hRelEnabled = true;
								break;
						}
						case "shpbxmargin": {
								shapeData.hRelLeftMargin = true;
								break;
						}
						case "shpbypage": {
								shapeData.vRelPage = true;
								break;
						}
						case "shpbxpage": {
								shapeData.hRelMargin = true;
								break;
						}
						case "shpbyignore": {
								shapeData.vRelEnabled = true;
								break;
						}
						case "shpbymargin": {
								shapeData.vRelTopMargin = true;
								break;
						}
						case "shpbypara": {
								shapeData.vRelParagraph = true;
								break;
						}
						case "shpfhdr": {
								break;
						}
						case "shpfblwtxt": {
								break;
						}
						case "shpleft": {
								shapeData.left = prop.value;
								break;
						}
						case "shpright": {
								shapeData.right = prop.value;
								break;
						}
						case "shptop": {
								shapeData.top = prop.value;
								break;
						}
						case "shpwr": {
								shapeData.wrapType = prop.value;
								break;
						}
						case "shpwrk": {
								shapeData.wrapSide = prop.value;
								break;
						}
						case "shpz": {
								shapeData.zOrder = prop.value;
								break;
						}
						case "shplid": {
								shapeData.shapeId = prop.value;
								break;
						}

				}
		}

		/**
		 * Handles a character outside control sequences and returns true only for a backslash,
		 * which tells parse that a control sequence starts. A '{' pushes a child of the current
		 * group and opens a sink container only when the parent is plain. Line breaks are dropped,
		 * and other characters go to appendText.
		 */
		private boolean handleControlChar (char c) {
				switch (c) {
						case '{': {
								SectionInfo section = groupStack.peek();
								groupStack.push(new SectionInfo(section));
								if (section.isTextUnset()) {
										this.sink.pushContainer();
										break;
								} else {
										return false;
								}
						}
						case '}': {
								pendingFallback = 0;
								// pendingFallback was cleared above, because fallback characters
								// never carry over a group end.
								SectionInfo section = groupStack.pop();
								if (section.isTextUnset()) {
										this.sink.popContainer();
										return false;
								} else if (section.isHeader()) {
										this.sink.popContainer();
										// The page section ends only when the outermost header or
										// footer group closes.
										if (!section.parent.isHeader()) this.sink.endPageSection();
										break;
								} else {
										String name = section.getText();
										if (section.parent.isTextUnset()) {
												switch (name) {
														case "shp": {
																// A shape is added only if a nested pib property
																// linked a picture to it; shapeData is reset in
																// either case.
																if (shapeData.picture != null) {
																		decodePictureHex();
																		sink.addFloatingObject(shapeData);
																}
																shapeData.reset();
																break;
														}
														case "shppict": {
																// Relies on pictureHexBuffer having been created by
																// the pict group inside this shppict.
																decodePictureHex();
																sink.addDrawing(pictureData);
																pictureData.reset();
																break;
														}
												}
										} else {
												switch (name) {
														case "sp": {
																switch (section.parent.getText()) {
																		case "shpinst": {
																				String name_ = shapeNameBuffer.toString();
																				String value = shapeValueBuffer.toString();
																				// The pib property links the picture collected in
																				// pictureData to the shape; any other name is stored
																				// with its text value.
																				if (name_.equals("pib")) {
																						shapeData.picture = pictureData;
																				} else {
																						shapeData.addProperty(new ShapeProperty(name_, value));
																				}
																				break;
																		}
																}
																return false;
														}
												}
										}
										return false;
								}
						}
						case '\\': {
								return true;
						}
						case '\r': {
								return false;
						}
						case '\n': {
								return false;
						}
						default: {
								appendText(c);
								return false;
						}
				}
				return false;
		}

		private void handlePictProp (StyleProperty prop) {
				// currently ignored
		}

		private static boolean isAsciiLetter (char c) {
				return (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z'));
		}

		/**
		 * Records the blip type, the goal width and height, and the scale; crop values and the raw
		 * pich and picw sizes are ignored.
		 */
		private void handlePictToken (StyleProperty prop) {
				switch (prop.definition.name) {
						case "bliptag": {
								pictureData.blipTag = prop.value;
								break;
						}
						case "emfblip": {
								pictureData.type = Constants.BlipKind._it_emf;
								break;
						}
						case "jpegblip": {
								pictureData.type = Constants.BlipKind._it_jpeg;
								break;
						}
						case "pich": {
								break;
						}
						case "pichgoal": {
								pictureData.height = prop.value;
								break;
						}
						case "picscalex": {
								pictureData.scaleX = prop.value;
								break;

						}
						case "picscaley": {
								pictureData.scaleY = prop.value;
								break;
						}
						case "piccropl": {
								break;
						}
						case "piccropr": {
								break;
						}
						case "piccropt": {
								break;
						}
						case "piccropb": {
								break;
						}
						case "picw": {
								break;
						}
						case "picwgoal": {
								pictureData.width = prop.value;
								break;
						}
						case "pngblip": {
								pictureData.type = Constants.BlipKind._it_png;
								break;
						}
				}
		}

		private static boolean isAsciiDigit (char c) {
				return ('0' <= c && c <= '9');
		}

		private void handleFontToken (StyleProperty prop) {
				switch (prop.definition.name){
						case "f": {
								// Sets the index under which appendText stores the next font name
								// ended by ';'.
								this.currentFontIndex = prop.value;
								break;
						}
				}
		}

		/**
		 * Treats every character other than ASCII letters and digits as a delimiter, including
		 * '-'; this is why parse tests for '-' before it calls this.
		 */
		private static boolean isDelimiter (char c) {
				return !(isAsciiDigit(c) || isAsciiLetter(c));
		}

		private int defaultFontIndex;
		private DocumentWriter sink = new DocumentWriter();
		private void appendText (char c) {
				if (pendingFallback > 0) {
						pendingFallback -= 1;
						return;
				}
				SectionInfo section = groupStack.peek();
				if (section.isTextUnset() || section.isHeader()) {
						if (section.isEnabled()) {
								sink.appendLineChar(cellIndex, c);
						} else {
								this.sink.appendChar(c);
						}
				} else {
						switch (section.getText()) {
								case "sn": {
										shapeNameBuffer.append(c);
										break;
								}
								case "sv": {
										shapeValueBuffer.append(c);
										break;
								}
								case "fonttbl": {
										if (c == ';') {
												fontTable.put(currentFontIndex, fontNameBuffer.toString());
												fontNameBuffer = new StringBuilder();
										} else {
												fontNameBuffer.append(c);
										}
										break;
								}
								case "colortbl": {
										if (c == ';') {
												// A bare ';' adds the current color without any
												// channels set, so "{\colortbl;" makes index 0
												// black.
												colorTable.add(currentColor);
												currentColor = Color.BLACK;
										}
										break;
								}
								case "pict": {
										if (pictureHexBuffer != null){
												pictureHexBuffer.append(c);
										}
										break;
								}
						}
				}
		}

		/**
		 * The parameter is clamped to 0..255 and replaces one channel, e.g. \red300 sets red to
		 * 255; Color.rgb always gives full alpha.
		 */
		private void handleColorToken (StyleProperty prop) {
				int c = Math.max(0, Math.min(prop.value, 255));
				switch (prop.definition.name) {
						case "blue": {
								this.currentColor = Color.rgb(Color.red(currentColor), Color.green(currentColor), c);
								break;
						}
						case "green": {
								this.currentColor = Color.rgb(Color.red(currentColor), c, Color.blue(currentColor));
								break;
						}
						case "red": {
								this.currentColor = Color.rgb(c, Color.green(currentColor), Color.blue(currentColor));
								break;
						}
				}
		}

		private void handleStyleToken (StyleProperty prop) {
				switch (prop.definition.name) {
						case "s": {
								break;
						}
				}
		}
		/**
		 * Resets the group stack, font table and default font. Characters are ignored until the
		 * first '{'. The flags mean: hasControlWord reads letters of a word, hasDigit reads its
		 * parameter, inControlSymbol follows a backslash, and hasBinary with binCount skips raw
		 * \bin data.
		 */
		public DocumentEditor2 parse (final String rtf) {
				groupStack.clear();
				fontTable.clear();
				defaultFontIndex = 0;
				int binCount = 0;
				boolean hasControlWord = false;
				boolean inControlSymbol = false;
				boolean hasBinary = false;
				boolean hasDigit = false;
				StringBuilder word = new StringBuilder(32);
				StringBuilder decimal = new StringBuilder(11);
				int i = 0;
				for (int n = rtf.length(); i < n; i += 1) {
						char c = rtf.charAt(i);
						// With no open group, only a '{' matters; text after the final closing
						// brace is ignored until another '{'.
						if (groupStack.isEmpty()) {
								if (c == '{') {
										groupStack.push(new SectionInfo());
										sink.pushContainer();
								}
						} else if (hasBinary && 0 < binCount) {
								// skip the raw bytes following a \bin control word
								if (binCount - 1 < n - i) i += binCount - 1;
								else break;
								// Example: for \bin4 with i at the first raw byte, i moves 3 ahead
								// and the loop's own increment lands just after the 4 bytes; if
								// fewer bytes remain, parsing stops.
								hasBinary = false;
						} else if (!inControlSymbol && !hasControlWord) {
								if (hasDigit) {
										// reading the numeric parameter of a control word
										if (isAsciiDigit(c)) {
												// 11 characters fit "-2147483648"; a longer
												// parameter discards both the word and the digits
												// read so far.
												if (decimal.length() < 11) {
														decimal.append(c);
												} else {
														word.delete(0, word.length());
														decimal.delete(0, decimal.length());
												}
										} else if (isAsciiLetter(c) || isDelimiter(c)) {
												String name = word.toString();
												StyleProperty prop = new StyleProperty(name, Integer.valueOf(parseParameter(decimal.toString())));
												handleToken(prop);
												hasBinary = name.equals("bin");
												if (hasBinary) {
														inControlSymbol = false;
														binCount = prop.value;
												} else {
														// For "\fs24 Hi" the space is consumed; for "\b1\i"
														// the backslash sets inControlSymbol so that the
														// next word is read.
														inControlSymbol = isTextChar(c);
												}
												hasControlWord = false;
												hasDigit = false;
												word.delete(0, word.length());
												decimal.delete(0, decimal.length());
										} else {
												word.delete(0, word.length());
												decimal.delete(0, decimal.length());
										}
								} else {
										// Outside any control sequence, each character is passed
										// to handleControlChar, which returns true only for a
										// backslash.
										inControlSymbol = handleControlChar(c);
								}
						} else if (inControlSymbol && !isAsciiLetter(c)) {
								switch (c) {
										case '\'': {
												// \'hh needs two hex digits; the byte value is used
												// directly as the char, e.g. \'e9 gives U+00E9.
												// After i += 3 the next character is handled here,
												// because the loop increment would otherwise skip
												// it. A truncated escape ends parsing.
												if (i + 2 < n) {
														appendText((char) parseHexByte(i + 1, rtf));
														i += 3;
														inControlSymbol = i < n && handleControlChar(rtf.charAt(i));
												} else {
														i = n;
														inControlSymbol = false;
												}
												break;
										}
										// Marks the group so that handleToken names it after the
										// next control word.
										case '*': {
												SectionInfo section = groupStack.peek();
												section.setText("*");
												inControlSymbol = false;
												break;
										}
										case '-': {
												inControlSymbol = false;
												break;
										}
										// A backslash followed by a newline is written as a line
										// separator.
										case '\n': {
												sink.appendLineSeparator();
												inControlSymbol = false;
												break;
										}
										case ':': {
												inControlSymbol = false;
												break;
										}
										case '\\': {
												// Escaped backslashes and braces go through
												// appendText, so fallback skipping and routing by
												// group still apply.
												appendText(c);
												inControlSymbol = false;
												break;
										}
										case '_': {
												// \_ and \~ write straight to the sink, bypassing
												// fallback skipping and routing by group; \~ becomes
												// U+00A0.
												sink.appendChar('-');
												inControlSymbol = false;
												break;
										}
										case '{': {
												appendText(c);
												inControlSymbol = false;
												break;
										}
										case '}': {
												appendText(c);
												inControlSymbol = false;
												break;
										}
										case '~': {
												sink.appendChar((char) 160);
												inControlSymbol = false;
												break;
										}
										default: {
												inControlSymbol = false;
												break;
										}
								}
						} else if (isAsciiLetter(c)) {
								// Word names are capped at 32 letters; a longer name discards the
								// word and any parameter.
								if (word.length() < 32) {
										word.append(c);
								} else {
										word.delete(0, word.length());
										decimal.delete(0, decimal.length());
								}
								hasControlWord = true;
								inControlSymbol = false;
						} else if (c == '-' || isAsciiDigit(c)) {
								hasDigit = true;
								inControlSymbol = false;
								decimal.append(c);
								hasControlWord = false;
						} else if (isDelimiter(c)) {
								// A word with no parameter ends here; the delimiter is then
								// handled by isTextChar the same way as after a parameter.
								handleToken(new StyleProperty(word.toString()));
								word.delete(0, word.length());
								hasControlWord = hasDigit = false;
								inControlSymbol = isTextChar(c);
						}
				}
				// A control word still being read at the end of the input is never handled.
				return sink.finishDocument();
		}
}
