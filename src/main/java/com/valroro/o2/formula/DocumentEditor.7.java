package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Editing operations on a WordprocessingML package: body paragraphs, pictures and shapes,
 * numbering, notes and the parts written back out.
 */
class DocumentEditor extends OpcPackage
{
	public BodyContent body = null;
	public RelationshipRegistrar documentRelationships = null;
	public RelationshipRegistrar otherRelationships = null;
	public PackagePart packagePart = null;
	public Document numbering = null;
	public RelationshipRegistrar extraRelationships = null;
	public NoteList footnotePart = null;

	/**
	 * Builds the numbering model from the children of header.standaloneAttrs. Only abstractNum,
	 * num and numPicBullet children are read; any other child is skipped.
	 */
	public Document parseNumbering(XmlDeclaration header) {
		Document document = new Document();
		MutableString namespace = getNamespace();
		NodeList children = header.standaloneAttrs.getChildren();
		// One holder is reused for every attribute read. Each detachAsText empties it, so it is
		// released only once, at the end.
		CellHolder holder = new CellHolder();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt(children, i);
			if (((PathPattern) child).matchesPath(namespace, "abstractNum")) {
				NumberingDefinition definition = new NumberingDefinition();
				definition.setElement(child);
				document.addAbstractNum(definition);
			} else if (((PathPattern) child).matchesPath(namespace, "num")) {
				NumberingLevel level = new NumberingLevel(document);
				child.readNamespacedAttribute(namespace, "numId", holder);
				// The detached numId is released once the level has been given it.
				MutableString numId = holder.detachAsText();
				level.setFormat(numId);
				if (numId != null) {
					numId.release();
				}
				child.getNamespacedChild(namespace, "abstractNumId", 0).readNamespacedAttribute(namespace, "val", holder);
				MutableString abstractNumId = holder.detachAsText();
				level.setStartValue(abstractNumId);
				if (abstractNumId != null) {
					abstractNumId.release();
				}
				level.setNode(child);
				document.addNum(level);
			} else if (((PathPattern) child).matchesPath(namespace, "numPicBullet")) {
				// A picture bullet is recorded only when pict, v:shape and v:imagedata are all
				// present. Otherwise the numPicBullet adds nothing.
				Element pict = child.getNamespacedChild(namespace, "pict", 0);
				if (pict != null) {
					Element shape = pict.getChild("v:shape", 0);
					if (shape != null) {
						Element imageData = shape.getChild("v:imagedata", 0);
						if (imageData != null) {
							child.readNamespacedAttribute(namespace, "numPicBulletId", holder);
							MutableString bulletId = holder.detachAsText();
							imageData.readAttribute("r:id", holder);
							MutableString relationshipId = holder.detachAsText();
							imageData.readAttribute("o:title", holder);
							MutableString title = holder.detachAsText();
							// These three strings go to the NamedValue and are not released here.
							document.addPictureBullet(new NamedValue(bulletId, relationshipId, title));
						}
					}
				}
			}
		}
		// The parsed header is kept so writeNumbering can write numbering.xml back from it.
		document.xml = header;
		if (holder != null) {
			holder.release();
		}
		return document;
	}

	public CellLink getCellLink(Table table, int row, int column) {
		return table.findCellLink(row, column, true);
	}

	public void removeImageBorder(Paragraph paragraph, int index) {
		ByteBuf runOffset = new ByteBuf(0);
		// findRun stores the run's starting position in runOffset, which turns index into an
		// offset within the run.
		Run run = paragraph.findRun(index, runOffset);
		if (run != null) {
			ByteBuf cursorOffset = new ByteBuf(0);
			ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
			if (cursor.hasShape()) {
				if (((PathPattern) cursor.shape.element).equalsName("w:drawing")) {
					// Only anchored DrawingML pictures are looked up here. The border is the a:ln
					// child of pic:spPr.
					Element anchor = cursor.shape.element.getChild("wp:anchor", 0);
					if (anchor != null) {
						Element graphic = anchor.getChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.getChild("a:graphicData", 0);
							if (graphicData != null) {
								Element picture = graphicData.getChild("pic:pic", 0);
								if (picture != null) {
									Element shapeProperties = picture.getChild("pic:spPr", 0);
									if (shapeProperties != null) {
										shapeProperties.removeChild("a:ln");
									}
								}
							}
						}
					}
				} else {
					Element vmlShape = DrawingXmlUtil.findVmlShape(cursor);
					if (vmlShape != null) {
						// VML draws a stroke by default. Clearing the colour and weight alone
						// would still leave a line, so stroked is set to "f" and any v:stroke
						// child is removed.
						vmlShape.setAttribute("strokecolor", (MutableString) null);
						vmlShape.setAttribute("strokeweight", (MutableString) null);
						vmlShape.setAttribute("stroked", new MutableString("f"));
						vmlShape.removeChild("v:stroke");
					}
				}
			}
		}
	}

	public void setImageRotation(Paragraph paragraph, int index, double radians) {
		Element transform = getPictureElement(paragraph, index);
		if (transform != null) {
			// radians to 60000ths of a degree
			MutableString rotation = ArchiveCodec.fromRange((int) (1.0 * radians / 6.28318530717958 * 360.0 * 60000.0), 0);
			transform.setAttribute("rot", rotation);
			if (rotation != null) {
				rotation.release();
			}
		}
	}

	public void setFlipVertical(Paragraph paragraph, int index, boolean flip) {
		boolean flippedHorizontally = false;
		Element transform = getPictureElement(paragraph, index);
		if (transform != null) {
			// A DrawingML picture takes flipV directly. The VML path below has to keep any
			// existing horizontal flip.
			transform.setAttribute("flipV", flip ? new MutableString("true") : new MutableString("false"));
		} else {
			ByteBuf runOffset = new ByteBuf(0);
			Run run = paragraph.findRun(index, runOffset);
			if (run != null) {
				ByteBuf cursorOffset = new ByteBuf(0);
				ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
				if (cursor != null && cursor.hasShape() && !((PathPattern) cursor.shape.element).equalsName("w:drawing")
						&& ((PathPattern) cursor.shape.element).equalsName("w:pict")) {
					Element shape = cursor.shape.element.getChild("v:shape", 0);
					if (shape != null) {
						CellHolder holder = new CellHolder();
						shape.readAttribute("style", holder);
						MutableString style = (MutableString) holder.takeCell();
						if (style != null) {
							MutableString flipValue = DrawingXmlUtil.getStyleProperty(new MutableString("flip"), style);
							if (flipValue != null) {
								// In the VML style, flip "x" or "x y" means the shape is already
								// mirrored horizontally. applyFlip is told this so the horizontal
								// flip survives the vertical change.
								if (ArchiveCodec.equalsText(flipValue, "x") || ArchiveCodec.equalsText(flipValue, "x y")) {
									flippedHorizontally = true;
								}
								if (flipValue != null) {
									flipValue.release();
								}
							}
							if (style != null) {
								style.release();
							}
						}
					}
					applyFlip(cursor, flippedHorizontally, flip);
				}
			}
		}
	}

	public void insertLine(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		// The new run goes at the position of the run found at index, or after the last run when
		// there is none.
		Run previous = paragraph.getRunAt(index, true, true);
		Run run = paragraph.createRun(previous == null ? ArchiveCodec.sizeOf((ArrayValue) paragraph.runs)
				: ArchiveCodec.indexOf(paragraph.runs, previous));
		ElementCursor cursor = new ElementCursor(run);
		run.initialize();
		ArchiveCodec.addItem(run.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isNew = true;
		// inches to twips, rounded half away from zero
		short left = (short) (int) (1440.0 * x < 0.0 ? 1440.0 * x - 0.5 : 1440.0 * x + 0.5);
		short top = (short) (int) (1440.0 * y < 0.0 ? 1440.0 * y - 0.5 : 1440.0 * y + 0.5);
		short shapeWidth = (short) (int) (1440.0 * width < 0.0 ? 1440.0 * width - 0.5 : 1440.0 * width + 0.5);
		short shapeHeight = (short) (int) (1440.0 * height < 0.0 ? 1440.0 * height - 0.5 : 1440.0 * height + 0.5);
		cursor.shape.element = DrawingXmlUtil.createLine(this, run, floating, left, top, shapeWidth, shapeHeight);
		// The cursor's node and its shape element refer to the same created element.
		cursor.node = cursor.shape.element;
	}

	/**
	 * Applies to body blocks from first up to last. last is excluded unless inclusive is true. A
	 * null last runs to the block count. If either paragraph is not in the body (-1), nothing
	 * changes. Blocks that are not paragraphs are skipped.
	 */
	public void resetParagraphs(Paragraph first, Paragraph last, boolean inclusive) {
		int start = body.blockIndexOf(first);
		int end;
		if (last != null) {
			end = body.blockIndexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) body.blocks);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				BodyElement block = body.blockAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).resetFormatting();
				}
			}
		}
	}

	/**
	 * Uses the same range rule as resetParagraphs.
	 */
	public void setParagraphAlignment(Paragraph first, Paragraph last, boolean inclusive, short value) {
		int start = body.blockIndexOf(first);
		int end;
		if (last != null) {
			end = body.blockIndexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) body.blocks);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				BodyElement block = body.blockAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).setAlignment(value);
				}
			}
		}
	}

	public boolean writeDocumentRelationships(NodeList output) {
		// With no relationships loaded there is nothing to write, and that counts as success.
		return documentRelationships != null
				? writePart(new MutableString("word/_rels/document.xml.rels"), documentRelationships.idPool, output)
				: true;
	}

	public double getDefaultTabStop() {
		// Half an inch is returned when the settings part or w:defaultTabStop is missing.
		double tabStop = 0.5;
		XmlDeclaration settings = loadSettingsPart();
		if (settings != null) {
			Element defaultTabStop = settings.exportBody().getChild("w:defaultTabStop", 0);
			if (defaultTabStop != null) {
				short twips = (short) defaultTabStop.getAttributeIndex("w:val");
				if (twips != -1) {
					// The value is in twips: 720 gives 0.5 inch.
					tabStop = twips / 1440.0;
				}
			}
		}
		return tabStop;
	}

	public NoteList loadFootnotes(XmlDeclaration header) {
		return findPartsByType(header, "w:footnote");
	}

	public CellLayout getCellLayout(Table table, int row, int column) {
		return table.getLayout(row, column);
	}

	public void removeFootnote(MutableString id) {
		// footnotePart must already be loaded.
		footnotePart.removeNote(id);
	}

	public void deleteAt(Paragraph paragraph, int index) {
		// Deletes exactly one position, the range from index to index + 1.
		removeRange(paragraph, index, paragraph, index + 1, 1);
	}

	public void setImageOpacity(Paragraph paragraph, int index, double opacity) {
		ByteBuf runOffset = new ByteBuf(0);
		Run run = paragraph.findRun(index, runOffset);
		if (run != null) {
			ByteBuf cursorOffset = new ByteBuf(0);
			ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
			if (cursor.hasShape()) {
				if (((PathPattern) cursor.shape.element).equalsName("w:drawing")) {
					Element anchor = cursor.shape.element.getChild("wp:anchor", 0);
					if (anchor != null) {
						Element graphic = anchor.getChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.getChild("a:graphicData", 0);
							if (graphicData != null) {
								Element picture = graphicData.getChild("pic:pic", 0);
								if (picture != null) {
									Element blipFill = picture.getChild("pic:blipFill", 0);
									if (blipFill != null) {
										Element blip = blipFill.getChild("a:blip", 0);
										if (blip != null) {
											// Without a:alphaModFix a DrawingML picture is fully
											// opaque, so full opacity removes the element.
											if (opacity >= 1.0) {
												blip.removeChild("a:alphaModFix");
											} else {
												Element alphaModFix = blip.getOrAddChild("a:alphaModFix", false);
												// The amount is in 100000ths: an opacity of 0.5
												// gives 50000.
												MutableString amount = ArchiveCodec.fromRange((int) (100000.0 * opacity),
														0);
												alphaModFix.setAttribute("amt", amount);
												if (amount != null) {
													amount.release();
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					Element vmlShape = DrawingXmlUtil.findVmlShape(cursor);
					if (vmlShape != null) {
						MutableString value = ShapeWrapper.formatDouble(opacity);
						// The VML fill element is created if absent and takes the opacity as a
						// plain decimal.
						vmlShape.getOrAddChild("v:fill", false).setAttribute("opacity", value);
						if (value != null) {
							value.release();
						}
					}
				}
			}
		}
	}

	public void insertRectangle(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		Run previous = paragraph.getRunAt(index, true, true);
		Run run = paragraph.createRun(previous == null ? ArchiveCodec.sizeOf((ArrayValue) paragraph.runs)
				: ArchiveCodec.indexOf(paragraph.runs, previous));
		ElementCursor cursor = new ElementCursor(run);
		run.initialize();
		ArchiveCodec.addItem(run.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isNew = true;
		// inches to twips, rounded half away from zero
		short left = (short) (int) (1440.0 * x < 0.0 ? 1440.0 * x - 0.5 : 1440.0 * x + 0.5);
		short top = (short) (int) (1440.0 * y < 0.0 ? 1440.0 * y - 0.5 : 1440.0 * y + 0.5);
		short shapeWidth = (short) (int) (1440.0 * width < 0.0 ? 1440.0 * width - 0.5 : 1440.0 * width + 0.5);
		short shapeHeight = (short) (int) (1440.0 * height < 0.0 ? 1440.0 * height - 0.5 : 1440.0 * height + 0.5);
		cursor.shape.element = DrawingXmlUtil.createRectangle(this, run, floating, left, top, shapeWidth, shapeHeight);
		cursor.node = cursor.shape.element;
	}

	/**
	 * Uses the same range rule as resetParagraphs.
	 */
	public void removeParagraphNumbering(Paragraph first, Paragraph last, boolean inclusive) {
		int start = body.blockIndexOf(first);
		int end;
		if (last != null) {
			end = body.blockIndexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) body.blocks);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				BodyElement block = body.blockAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).removeNumbering();
				}
			}
		}
	}

	/**
	 * Uses the same range rule as resetParagraphs.
	 */
	public void setParagraphIndent(Paragraph first, Paragraph last, boolean inclusive, short value) {
		int start = body.blockIndexOf(first);
		int end;
		if (last != null) {
			end = body.blockIndexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) body.blocks);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				BodyElement block = body.blockAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).setIndent(value);
				}
			}
		}
	}

	/**
	 * A missing numbering part is skipped and counts as success.
	 */
	public boolean writeNumbering(NodeList output) {
		return numbering != null ? writePart(new MutableString("word/numbering.xml"), numbering.xml, output) : true;
	}

	public MutableString getEndnoteText(MutableString id) {
		return getEndnotes().findNote(id).content;
	}

	public Element getDrawingAnchor(Paragraph paragraph, int index) {
		Element anchor = null;
		ByteBuf runOffset = new ByteBuf(0);
		Run run = paragraph.findRun(index, runOffset);
		if (run != null) {
			ByteBuf cursorOffset = new ByteBuf(0);
			ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
			if (cursor.hasShape() && ((PathPattern) cursor.shape.element).equalsName("w:drawing")) {
				anchor = cursor.shape.element.getChild("wp:anchor", 0);
				// A floating drawing (wp:anchor) is preferred, then an inline one. VML shapes and
				// positions without a shape give null.
				if (anchor == null) {
					anchor = cursor.shape.element.getChild("wp:inline", 0);
				}
			}
		}
		return anchor;
	}

	public NoteList loadEndnotes(XmlDeclaration header) {
		return findPartsByType(header, "w:endnote");
	}

	public void setShapeAdjustment(Paragraph paragraph, int index, double ratio) {
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			MutableString oldAdjustments = shape.getAttribute("adj");
			// Adjustment values are in 21600ths: a ratio of 0.25 gives 5400.
			MutableString value = ArchiveCodec.fromRange((int) (21600.0 * ratio), 0);
			TextBuilder adjustments = ArchiveCodec.makeKeyOrNull(value, false);
			// replace the first adjustment value and keep the rest
			if (ArchiveCodec.isEmptyString(oldAdjustments)) {
				if (adjustments == null) {
					adjustments = new TextBuilder();
				}
				// With no previous adjustments the result is the new value followed by two empty
				// slots, for example "5400,,".
				ArchiveCodec.appendIfNotNull(adjustments, new MutableString(",,"));
			} else {
				// The old text from its first comma on is kept. For example, "100,200" becomes the
				// new value followed by ",200".
				MutableString rest = ArchiveCodec.charValueAt(oldAdjustments, ArchiveCodec.indexOfChar(oldAdjustments, ','));
				if (adjustments == null) {
					adjustments = new TextBuilder();
				}
				ArchiveCodec.appendIfNotNull(adjustments, rest);
				if (rest != null) {
					rest.release();
				}
			}
			shape.setAttribute("adj", adjustments);
			if (oldAdjustments != null) {
				oldAdjustments.release();
			}
			if (adjustments != null) {
				adjustments.release();
			}
			if (value != null) {
				value.release();
			}
		}
	}

	public void insertEllipse(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		Run previous = paragraph.getRunAt(index, true, true);
		Run run = paragraph.createRun(previous == null ? ArchiveCodec.sizeOf((ArrayValue) paragraph.runs)
				: ArchiveCodec.indexOf(paragraph.runs, previous));
		ElementCursor cursor = new ElementCursor(run);
		run.initialize();
		ArchiveCodec.addItem(run.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isNew = true;
		// inches to twips, rounded half away from zero
		short left = (short) (int) (1440.0 * x < 0.0 ? 1440.0 * x - 0.5 : 1440.0 * x + 0.5);
		short top = (short) (int) (1440.0 * y < 0.0 ? 1440.0 * y - 0.5 : 1440.0 * y + 0.5);
		short shapeWidth = (short) (int) (1440.0 * width < 0.0 ? 1440.0 * width - 0.5 : 1440.0 * width + 0.5);
		short shapeHeight = (short) (int) (1440.0 * height < 0.0 ? 1440.0 * height - 0.5 : 1440.0 * height + 0.5);
		cursor.shape.element = DrawingXmlUtil.createEllipse(this, run, floating, left, top, shapeWidth, shapeHeight);
		cursor.node = cursor.shape.element;
	}

	/**
	 * Uses the same range rule as resetParagraphs.
	 */
	public void clearParagraphTabs(Paragraph first, Paragraph last, boolean inclusive) {
		int start = body.blockIndexOf(first);
		int end;
		if (last != null) {
			end = body.blockIndexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) body.blocks);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				BodyElement block = body.blockAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).clearTabs();
				}
			}
		}
	}

	/**
	 * Uses the same range rule as resetParagraphs.
	 */
	public void setParagraphSpacing(Paragraph first, Paragraph last, boolean inclusive, short value) {
		int start = body.blockIndexOf(first);
		int end;
		if (last != null) {
			end = body.blockIndexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) body.blocks);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				BodyElement block = body.blockAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).setSpacing(value);
				}
			}
		}
	}
}
