/*
 * A shape node that owns a list of child shapes, an optional fill and handle record, an anchor, an
 * animation timeline and a properties list, and links to its parent shape and to its sheet. The
 * add methods hand construction to the children collection and then call refresh, which marks the
 * sheet dirty; addShapeOfType is the one that does not refresh. Fill and handle record are looked
 * up on the shape first and then up the parent chain, a walk that a hidden shape cuts off. Several
 * changes run with undo switched on through enableUndo, passing its return value back afterwards,
 * and dispose releases the owned parts.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class Shape2 extends BaseValue implements ShapeItem {

	public MutableString name;
	public boolean hidden;
	public Fill style;
	public BlipFill handles;
	/**
	 * The shape whose fill and handle record this one falls back to when it has none of its own,
	 * unless this shape is hidden; getRoot also climbs through it.
	 */
	public Shape2 parent;
	/**
	 * Created in the constructor with this shape as owner and never replaced, so the add methods
	 * use it without a null check; dispose only detaches the owner.
	 */
	public ConnectorShape children;
	public AnchorData anchor;
	/**
	 * Made by getProperties on first use; dispose releases its items and then the list.
	 */
	public NodeList cache;
	public SlideContainerBase shapeData;
	public NotesContainer textBox;
	public int zOrder;
	public BlipStoreEntry clientData;
	public SlidePart customShape;
	/**
	 * Receives markDirty from refresh and the undo switch; refresh, getOrCreateStyle and the
	 * hidden mirroring dereference it, so it must be set there, while enableUndo tolerates null.
	 */
	public SlideMaster2 sheet;
	public SlideRecordHolder attributes;
	/** The animation effects of this slide; made on first use. */
	public AnimationSequence timeline;

	public Shape2(SlideMaster2 sheet) {
		name = null;
		hidden = false;
		style = null;
		handles = null;
		parent = null;
		// attributes is made here with this shape as owner and stays set until dispose nulls it.
		attributes = new SlideRecordHolder(this);
		this.sheet = sheet;
		children = new ConnectorShape(this, true);
		anchor = null;
		cache = null;
		shapeData = null;
		textBox = null;
		zOrder = 0;
		clientData = null;
		customShape = null;
		timeline = null;
	}

	/**
	 * The timeline the loaders add this slide's animation effects to. It is made empty on first
	 * use and stays owned by the shape.
	 */
	public AnimationSequence getTimeline() {
		if (timeline == null) {
			timeline = new AnimationSequence();
		}
		return timeline;
	}

	/**
	 * Any record handed out earlier is released before the new one replaces it, so callers must
	 * not keep using the old reference.
	 */
	public BlipFill newHandleRecord() {
		if (handles != null) {
			handles.release();
			handles = null;
		}
		handles = new BlipFill(this);
		return handles;
	}

	/**
	 * Climbs the parent chain only while the asking shape is not hidden. Example: A has a record,
	 * B under A has none and is hidden, C under B has none and is visible; C asks B, B is hidden
	 * so returns null, and C gets null although A has a record.
	 */
	public BlipFill getHandleRecord() {
		BlipFill out = handles;
		if (out == null && parent != null && !isHidden()) {
			out = parent.getHandleRecord();
		}
		return out;
	}

	public AnchorData getAnchor() {
		return anchor;
	}

	public AnchorData ensureAnchor() {
		if (anchor == null) {
			anchor = new AnchorData();
		}
		return anchor;
	}

	/**
	 * Type codes 4, 5, 6 and 8 pick a preset name; any other code, such as the 0 that copyChildren
	 * passes, leaves the label null and is still handed on as the type id.
	 */
	public RegularPolygon addPolygon(double x, double y, double width, double height, int typeParam) {
		MutableString adj = null;
		switch (typeParam) {
			case 4:
				adj = (new MutableString("diamond"));
				break;
			case 5:
				adj = (new MutableString("pentagon"));
				break;
			case 6:
				adj = (new MutableString("hexagon"));
				break;
			case 8:
				adj = (new MutableString("octagon"));
				break;
		}
		// addShapeOfType does not refresh, so the sheet is marked here.
		RegularPolygon out = addShapeOfType(adj, x, y, width, height, typeParam);
		refresh();
		return out;
	}

	/**
	 * Unlike the other add methods this does not mark the sheet dirty; direct callers must call
	 * refresh themselves.
	 */
	public RegularPolygon addShapeOfType(MutableString typeLabel, double x, double y, double width, double height,
			int typeId) {
		return children.addShapeOfType(typeLabel, x, y, width, height, typeId);
	}

	public RoundRect addNamedShape(MutableString name, double x, double y, double width, double height) {
		RoundRect out = children.addNamedShape(name, x, y, width, height);
		refresh();
		return out;
	}

	/** A preset shape of the binary type, framed as a rectangle; msosptTextBox marks it as a text box. */
	public AutoShape addAutoShape(TextEnums.ShapeType type, double x, double y, double width, double height) {
		// Geometry is always rect whatever the type; the type is kept in autoType and the shape
		// goes at the end of the child list.
		AutoShape out = new AutoShape(children, new MutableString("rect"));
		out.autoType = type;
		out.textBox = type == TextEnums.ShapeType.msosptTextBox;
		out.setFrame(x, y, width, height);
		children.appendChild(out);
		refresh();
		return out;
	}

	public RoundRect addRectangle(double x, double y, double width, double height) {
		RoundRect out = addNamedShape((new MutableString("rect")), x, y, width, height);
		refresh();
		return out;
	}

	/**
	 * The rectangle goes into the first child that is itself a group, searched in order; only when
	 * there is none does it go into this shape's own list, and either way it then takes the
	 * placeholder type.
	 */
	public RoundRect addTextBox(double x, double y, double width, double height, TextEnums.PlaceholderType phType) {
		RoundRect out;
		int count = ArchiveCodec.countItems((ArrayValue) children.children);
		out = null;
		for (int i = 0; i < count; i++) {
			EngineObject item = (EngineObject) ArchiveCodec.nodeAt(children.children, i);
			if ((item instanceof ConnectorShape)) {
				out = ((ConnectorShape) item)
						.addNamedShape((new MutableString("rect")), x, y, width, height);
				break;
			}
		}
		if (out == null) {
			// not addRectangle: a page's override backs that rectangle, and the caller backs the placeholder itself
			out = addNamedShape((new MutableString("rect")), x, y, width, height);
		}
		out.setShapeType(phType);
		refresh();
		return out;
	}

	public FreeformShape addTextBox(double x, double y, double width, double height, MutableString text) {
		FreeformShape out = null;
		out = children.addTextBoxShape(x, y, width, height, text);
		refresh();
		return out;
	}

	public Triangle addPath(double x, double y, double width, double height, boolean closed) {
		Triangle out = children.addPathShape(x, y, width, height, closed);
		refresh();
		return out;
	}

	public PictureShape2 addPictureShape(double leftOff, double topOff, double width, double height, BytesValue data,
			Constants.BlipKind format) {
		Constants.BlipKind kind2 = Constants.BlipKind._it_unknown;
		PictureShape2 out = null;

		return out;
	}

	public LineShape addConnectorShape(TextEnums.ConnectorType connectorKind, double leftOff, double topOff,
			double width, double height) {
		LineShape out = children.addConnector(connectorKind, leftOff, topOff, width, height);
		refresh();
		return out;
	}

	/**
	 * Delegates to addConnectorShape and marks the sheet again; ShapeGroup4 overrides this method,
	 * not addConnectorShape, to attach its backing record.
	 */
	public LineShape addConnector(TextEnums.ConnectorType connectorKind, double leftOff, double topOff, double width,
			double height) {
		LineShape out = addConnectorShape(connectorKind, leftOff, topOff, width, height);
		refresh();
		return out;
	}

	public void addChild(EngineObject nv) {
		boolean out = false;

		// Undo is on while the child is appended and the sheet marked; the earlier setting
		// returned here is restored afterwards.
		out = enableUndo(true);
		children.appendChild(nv);
		refresh();
		enableUndo(out);
	}

	/**
	 * Unlike addChild, this runs without switching undo on.
	 */
	public void insertChildAt(EngineObject shape, int index) {
		children.insertChild(shape, index);
		refresh();
	}

	/**
	 * Rebuilds each child of src inside target: for every supported kind it calls target's own add
	 * method with zero bounds, so a subclass target builds its backing records, and item.copyInto
	 * then copies onto the new shape. Group children recurse with the same target, so their shapes
	 * land at target's top level; MarginItem, Parallelogram and unrecognised items are skipped,
	 * and a null from the add method also skips the copy.
	 */
	public void copyChildren(ConnectorShape src, ConnectorShape dst, Shape2 target) {
		EngineObject item = null;
		ConnectorShape conn = null;

		int count = 0;
		FreeformShape other = null;
		int i = 0;

		count = src.size();
		for (i = 0; i < count; i++) {
			item = src.childAt(i);
			if ((item instanceof ConnectorShape)) {
				conn = src.detachChildren();
				copyChildren((ConnectorShape) item, conn, target);
				other = null;
			} else if ((item instanceof MarginItem)) {
				other = null;
			} else if ((item instanceof LineShape)) {
				other = target.addConnector(((LineShape) item).getConnectorType(),
						0D, 0D, 0D, 0D);
			} else if ((item instanceof EllipseShape)) {
				other = target.addEllipse(0D, 0D, 0D, 0D);
			} else if ((item instanceof Triangle)) {
				other = target.addTriangleShape(0D, 0D, 0D, 0D);
			} else if ((item instanceof RoundRect)) {
				other = target.addRectangle(0D, 0D, 0D, 0D);
			} else if ((item instanceof RegularPolygon)) {
				other = target.addPolygon(0D, 0D, 0D, 0D, 0);
			} else if ((item instanceof Parallelogram)) {
				other = null;
			} else if ((item instanceof PictureShape2)) {
				PictureShape2 pic = (PictureShape2) item;
				MutableDouble wCrop = new MutableDouble(0D);
				MutableDouble hCrop = new MutableDouble(0D);
				MutableDouble bias = new MutableDouble(0D);
				MutableDouble width = new MutableDouble(0D);
				pic.getCropBounds(wCrop, hCrop, bias, width);
				BytesValue data = ((pic.picture.getBytes()));
				// The third and fourth bounds act as right and bottom edges: values 10, 20, 110,
				// 70 give leftOff 10, topOff 20, width 100 and height 50.
				other = target.addPictureShape(wCrop.get(), hCrop.get(), bias.get() - wCrop.get(),
						width.get() - hCrop.get(), data, pic.picture.type);
			} else if ((item instanceof HostedTextShape)) {
				other = target.addTextShape(0D, 0D, 0D, 0D,
						((FreeformShape) item).getGeometry());
			} else if ((item instanceof FreeformShape)) {
				other = target.addTextBox(0D, 0D, 0D, 0D,
						((FreeformShape) item).getGeometry());
			} else {
				other = null;
			}

			if (other != null) {

				item.copyInto(other);

			}
		}
	}

	public void copyTo(Shape2 target) {
		Fill fill = null;
		TextParagraph orig = null;

		// Hidden goes through the undo-aware setter so target's backing record follows as well.
		target.setHiddenWithUndo(hidden);
		// The effective fill is copied, so a source that only inherits its fill gives target an
		// own fill with the same settings.
		fill = getInheritedStyle();
		if (fill != null) {
			fill.copyInto((target.getOrCreateStyle()));
		}
		copyChildren(children, target.children, target);

		// Slide data is copied only when notes exist; target first gets a layout or notes
		// according to its type, then a copy of this shape's data, or null.
		if (attributes.getNotes() != null) {
			if (target instanceof SlideContainer) {
				SlideHelper.getOrCreateLayout(((SlideContainer) target));
			} else if (target instanceof ShapeGroup4) {
				SlideHelper.getOrCreateNotes(((ShapeGroup4) target));
			}
			orig = attributes.getSlideData();
			target.attributes
					.setSlideData((TextParagraph) ((orig == null ? null : orig.copy())));
		}
	}

	public MutableString getKey() {

		return null;
	}

	public EllipseShape addEllipse(double x, double y, double width, double height) {
		EllipseShape out = children.addEllipseShape(x, y, width, height);
		refresh();
		return out;
	}

	public FreeformShape addTextShape(double x, double y, double width, double height, MutableString text) {
		FreeformShape out = children.addTextShape(x, y, width, height, text);
		refresh();
		return out;
	}

	public LineShape addConnectorShapeUnused() {
		return null;
	}

	public Triangle addTriangleShape(double x, double y, double width, double height) {
		Triangle out = children.addNamedTriangle((new MutableString("triangle")), x, y, width, height);
		refresh();
		return out;
	}

	public void setFillColor(int v) {
		boolean out = false;
		Fill attrs = null;
		int color = 0;
		out = enableUndo(true);
		// The value is converted first; a converted -256 gives an empty fill, any other value a
		// solid fill of that colour.
		color = ColorMath.toPlatformOrderInverse(v);
		// resetStyle discards the previous own fill, so any line settings on it are lost as well.
		attrs = resetStyle();
		if (color != -256) {
			attrs.setColorRefresh(color);
			attrs.setFillType(TextEnums.FillKind._ft_solid);
		} else {
			attrs.setFillType((TextEnums.FillKind._ft_empty));
		}
		refresh();
		enableUndo(out);
	}

	public void setName(MutableString newName) {
		BaseValue empty = null;
		if (name != null && name != null) {
			name.release();
			name = null;
		}
		// A copy is stored, so the caller keeps ownership of newName; null clears the name.
		name = newName != null ? newName.copy()
				: (MutableString) empty;
	}

	/**
	 * Callers keep the returned value and pass it back to restore the setting; with no sheet
	 * nothing is switched and true comes back.
	 */
	public boolean enableUndo(boolean enabled) {
		return sheet != null ? sheet.setUndoEnabled(enabled) : true;
	}

	public MutableString getTitle() {
		return null;
	}

	public PictureShape2 addPlaceholder(double x, double y, double width, double height) {
		PictureShape2 out = children.addPictureShape(x, y, width, height);
		refresh();
		return out;
	}

	public void setLineColor(int v) {
		// Also goes through resetStyle, so the fill settings are dropped; v is stored unconverted
		// and, unlike setFillColor, there is no undo or refresh here.
		Fill attrs = resetStyle();
		attrs.setLineColor(v);
		attrs.setLineType(TextEnums.FillKind._ft_solid);
	}

	public void setHiddenWithUndo(boolean isHidden) {
		boolean out = enableUndo(true);
		setHidden(isHidden);
		// Only one backing store is updated: the binary shape data when present, otherwise the
		// slide part.
		if (shapeData != null) {
			ShapeUtils3.setShapeHidden(shapeData, isHidden, sheet.master);
		} else if (customShape != null) {
			SlidePartShapes.applyPartHidden(customShape, isHidden);
		}
		refresh();
		enableUndo(out);
	}

	public LineShape addLine(double x, double y, double width, double height) {
		return addConnector(TextEnums.ConnectorType._ct_straight, x, y, width, height);
	}

	/**
	 * The number of placeholders collected for this shape, as getPlaceholder indexes them.
	 */
	public int getPlaceholderCount() {
		int count = 0;
		// The list is rebuilt on every call and released before returning, so a count only matches
		// getPlaceholder indexes while the shape does not change in between.
		NodeList list = SlideHelper.collectPlaceholders(this);
		if (list != null) {
			count = ArchiveCodec.countItems((ArrayValue) list);
			ArchiveCodec.releaseChildren(list);
			list.release();
		}
		return count;
	}

	/** A copy of the placeholder at index, or null; the caller releases it. */
	public SlidePlaceholder getPlaceholder(int index) {
		return getExtensionAt(index);
	}

	public SlidePlaceholder getExtensionAt(int index) {
		SlidePlaceholder out = null;
		BaseValue copied = null;
		NodeList list = SlideHelper.collectPlaceholders(this);
		if (list != null) {
			// The node is copied before the list and its items are released, so the result
			// outlives the list; a null node gives null.
			if (ArchiveCodec.nodeAt(list, index) != null) {
				copied = ArchiveCodec.nodeAt(list, index).copy();
			}
			out = (SlidePlaceholder) copied;
			ArchiveCodec.releaseChildren(list);
			if (list != null) {
				list.release();
			}
		}
		return out;
	}

	public void setHidden(boolean isHidden) {
		this.hidden = isHidden;
	}

	public int indexOf(EngineObject shape) {
		return children.indexOfChild(shape);
	}

	public ConnectorShape extractGroup() {
		ConnectorShape out = children.detachChildren();

		refresh();
		return out;
	}

	public MutableString getName() {
		return name;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Skips through every ancestor that is a LayoutAwareRecord and returns the first that is not,
	 * or null. Example: parent P is a LayoutAwareRecord whose parent Q is not, so getRoot returns
	 * Q. The shape itself is never returned.
	 */
	public Shape2 getRoot() {
		Shape2 out = parent;
		return (out instanceof LayoutAwareRecord) ? out.getRoot() : out;
	}

	@Override
	public void dispose() {
		if (name != null) {
			name.release();
			name = null;
		}

		if (style != null) {
			style.release();
			style = null;
		}

		if (handles != null) {
			handles.release();
			handles = null;
		}

		// children is only told to drop this owner and stays set, unlike the other fields.
		children.releaseOwner(this);
		if (attributes != null) {
			attributes.release();
			attributes = null;
		}

		if (anchor != null) {
			anchor.release();
			anchor = null;
		}

		if (timeline != null) {
			timeline.release();
			timeline = null;
		}

		// The items are released before the list since each one is held with its own reference.
		ArchiveCodec.releaseChildren(cache);
		if (cache != null) {
			cache.release();
			cache = null;
		}

	}

	public Shape2 getParent() {
		return parent;
	}

	/**
	 * The items the page keeps from its records that have no other place (the pictures of the blip
	 * records DocumentTextRenderer.applyProperties meets); made on first use, each held with a
	 * reference and released with the page.
	 */
	public NodeList getProperties() {
		if (cache == null) {
			cache = ArchiveCodec.getDefaultState();
		}
		return cache;
	}

	public void clearFill() {
		boolean out = false;
		Fill attrs = null;
		out = enableUndo(true);
		// After this the shape has an own, empty fill, so getInheritedStyle stops at it instead of
		// reaching a parent's fill.
		attrs = resetStyle();
		attrs.setFillType((TextEnums.FillKind._ft_empty));
		refresh();
		enableUndo(out);
	}

	public SlideRecordHolder getAttributes() {
		return attributes;
	}

	/**
	 * Requires a sheet; every add method and fill change sends its dirty mark through here.
	 */
	public void refresh() {
		sheet.markDirty();
	}

	public int getDepth() {
		return SlideHelper.countShapes(this, true);
	}

	/**
	 * Example: children holding one wrapper group with three children gives 3, not 1; a single
	 * child that is not a wrapper gives 1.
	 */
	public int countChildren() {
		ConnectorShape cm = this.children;
		EngineObject maybeShape = null;

		// descend through single-child wrapper groups
		while (cm.size() == 1 && (maybeShape = (cm.childAt(0))) instanceof ConnectorShape
				&& ((ConnectorShape) (maybeShape)).isWrapper()) {
			cm = ((ConnectorShape) (maybeShape));
		}
		return cm.size();
	}

	public Fill getStyle() {
		return (getOrCreateStyle());
	}

	/**
	 * The fill the shape is drawn with: its own, or the nearest ancestor's; null when none is set.
	 */
	public Fill getFill() {
		return getInheritedStyle();
	}

	/**
	 * Same walk as getHandleRecord: the hidden check is on the asking shape, so a hidden shape
	 * without its own fill gives null.
	 */
	public Fill getInheritedStyle() {
		Fill out = style;
		if (out == null && parent != null && !isHidden()) {
			out = parent.getInheritedStyle();
		}
		return out;
	}

	public Fill getOrCreateStyle() {
		Fill out = style;
		if (out == null) {
			out = new Fill(this);
			style = (out);
			// A new own fill is seeded from the parent's effective fill, or from the sheet's theme
			// when there is none or this shape is hidden; the sheet is marked only when a seed was
			// found.
			Fill base = (parent != null && !isHidden()) ? parent.getInheritedStyle() : null;
			if (base == null) {
				base = sheet.getTheme();
			}
			if (base != null) {
				base.copyInto((out));
				refresh();
			}
		}
		return (out);
	}

	public Fill resetStyle() {
		Fill out = style;
		if (out != null) {
			out.release();
			out = null;
		}
		// Unlike getOrCreateStyle, the new fill is blank, not seeded from parent or theme, and the
		// sheet is not marked; callers refresh.
		out = new Fill(this);
		style = (out);
		return (out);
	}
}
