/*
 * Holds a table's properties: plain fields for floating placement and band sizes, plus referenced
 * objects (style id, caption, style options, margins, borders, shading), each with its own retain
 * and release rule in its setter. The layout reads the positioning through getters that map the
 * TablePosition constants into LayoutEnums by name. copyTo gives a copy the same values and shares
 * the referenced objects, retaining each once for the copy. dispose clears each retained reference
 * through its setter.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.TablePosition.HorzAlign;
import com.valroro.o2.formula.TablePosition.HorzRelative;
import com.valroro.o2.formula.TablePosition.VertAlign;
import com.valroro.o2.formula.TablePosition.VertRelative;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * The properties of a table (w:tblPr), owned by a Schedule or by a table style (left, see
 * StyleEntry2.setType). The table style it refers to is kept as the right entry. Floating tables
 * (w:tblpPr) carry their anchors, alignments, offsets and distances in inches; the layout reads
 * them through the LayoutEnums names of the same constants.
 */
public class TableWriter extends BinaryExpr implements StyleOwned {

    /**
     * Retained by setStyleId and released by it or by dispose.
     */
    public MutableString styleId = null;
    public boolean floating = false;
    public boolean overlap = true;
    public double leftDistance = 0.0;
    public double rightDistance = 0.0;
    public double topDistance = 0.0;
    public double bottomDistance = 0.0;
    /**
     * With none, the horizontal offset is used instead of an alignment. The defaults measure from
     * the column horizontally and from the paragraph vertically.
     */
    public HorzAlign horzAlign = HorzAlign._dtp_horz_position_none;
    public VertAlign vertAlign = VertAlign._dtp_vert_position_none;
    public HorzRelative horzRelative = HorzRelative._dtp_horz_position_column;
    public VertRelative vertRelative = VertRelative._dtp_vert_position_paragraph;
    public double horzOffset = 0.0;
    public double vertOffset = 0.0;
    /**
     * These three are assigned without retain or release, and copyTo hands the same objects to the
     * copy.
     */
    public BorderSpec preferredWidth = null;
    public BorderSpec indent = null;
    public BorderSpec cellSpacing = null;
    /**
     * setMargins takes over the caller's reference rather than retaining one.
     */
    public ElementGroup margins = null;
    /**
     * setBorders retains its argument itself.
     */
    public TwoSlotNode borders = null;
    /**
     * Like margins, setShading takes over the caller's reference.
     */
    public CellBorders shading = null;
    // -1 while no band size was read; Schedule then uses 1.
    public int rowBandSize = -1;
    /**
     * Same rule as rowBandSize: -1 means no band size was read.
     */
    public int colBandSize = -1;
    /** Which parts of the table the style sets apart (w:tblLook); retained. */
    public TableStyleOptions styleOptions = null;
    /** w:tblCaption: the table's caption text, or null. */
    public MutableString caption = null;
    /** w:tblLayout: fixed or autofit column widths; unset until read. */
    public TableProperties.TextLayoutType layout = TableProperties.TextLayoutType._dtp_layout_unset;

    /**
     * Properties with no owner.
     */
    public TableWriter() {
        this(null);
    }

    /**
     * The owner is the BinaryExpr inner entry; getOwner returns it through getInner.
     */
    public TableWriter(BaseValue owner) {
        super(owner);
    }

    public BaseValue getOwner() {
        return getInner();
    }

    /** The table style these properties refer to. */
    public StyleEntry2 getStyle() {
        // getStyle and getStyleEntry both return the right entry that setStyle stores.
        return getRight();
    }

    public StyleEntry2 getStyleEntry() {
        return getRight();
    }

    public void setStyle(StyleEntry2 style) {
        setRight(style);
    }

    public void setStyleId(MutableString value) {
        // Releases the old id and retains the new one; null just clears it.
        if (styleId != null) {
            styleId.release();
        }
        styleId = value != null ? (MutableString) value.retain() : null;
    }

    public MutableString getCaption() {
        return caption;
    }

    public void setCaption(MutableString value) {
        // The identity check keeps a caption that is set again from being released.
        if (value != caption) {
            if (caption != null) {
                caption.release();
            }
            caption = value != null ? (MutableString) value.retain() : null;
        }
    }

    public TableProperties.TextLayoutType getLayout() {
        return layout;
    }

    public void setLayout(TableProperties.TextLayoutType value) {
        layout = value;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean value) {
        floating = value;
    }

    /**
     * isPositioned is the same flag as isFloating, and isInline is its negation.
     */
    public boolean isPositioned() {
        return floating;
    }

    public boolean isInline() {
        return !floating;
    }

    public void setOverlap(boolean value) {
        overlap = value;
    }

    public void setLeftDistance(double value) {
        leftDistance = value;
    }

    public void setRightDistance(double value) {
        rightDistance = value;
    }

    public void setTopDistance(double value) {
        topDistance = value;
    }

    public void setBottomDistance(double value) {
        bottomDistance = value;
    }

    public HorzAlign getHorzAlign() {
        return horzAlign;
    }

    public void setHorzAlign(HorzAlign value) {
        horzAlign = value;
    }

    public VertAlign getVertAlign() {
        return vertAlign;
    }

    public void setVertAlign(VertAlign value) {
        vertAlign = value;
    }

    public void setHorzRelative(HorzRelative value) {
        horzRelative = value;
    }

    public void setVertRelative(VertRelative value) {
        vertRelative = value;
    }

    public HorzRelative getHorzAnchor() {
        return horzRelative;
    }

    /** The horizontal alignment as the layout places it; with none the offset counts from the left. */
    public LayoutEnums.HorzPosition getHorzPosition() {
        // For example, center becomes LayoutEnums.HorzPosition._dtp_horz_position_center by name,
        // and none becomes left.
        return horzAlign == HorzAlign._dtp_horz_position_none ? LayoutEnums.HorzPosition._dtp_horz_position_left
                : LayoutEnums.HorzPosition.valueOf(horzAlign.name());
    }

    public LayoutEnums.HorzPositionRelativeTo getHorizontalRelation() {
        return LayoutEnums.HorzPositionRelativeTo.valueOf(horzRelative.name());
    }

    public LayoutEnums.VertPositionRelativeTo getVerticalRelation() {
        return LayoutEnums.VertPositionRelativeTo.valueOf(vertRelative.name());
    }

    /** The alignment the offset depends on: the offset applies only while it is none. */
    public LayoutEnums.HorzPositionAlign getHorizontalOffsetRelation() {
        // Unlike getHorzPosition, none is not replaced and passes through by name.
        return LayoutEnums.HorzPositionAlign.valueOf(horzAlign.name());
    }

    public LayoutEnums.VertPositionAlign getVerticalOffsetRelation() {
        return LayoutEnums.VertPositionAlign.valueOf(vertAlign.name());
    }

    public double getHorzOffset() {
        return horzOffset;
    }

    public double getHorizontalOffset() {
        return horzOffset;
    }

    public void setHorzOffset(double value) {
        horzOffset = value;
    }

    public double getVerticalOffset() {
        return vertOffset;
    }

    public void setVertOffset(double value) {
        vertOffset = value;
    }

    public BorderSpec getWidthSpec() {
        return preferredWidth;
    }

    public void setPreferredWidth(BorderSpec value) {
        preferredWidth = value;
    }

    public void setIndent(BorderSpec value) {
        indent = value;
    }

    public BorderSpec getCellSpacing() {
        return cellSpacing;
    }

    public ElementGroup getElementGroup() {
        return margins;
    }

    public void setMargins(ElementGroup value) {
        if (margins != null) {
            margins.release();
        }
        margins = value;
    }

    public boolean hasMargins() {
        return margins != null;
    }

    /**
     * Spec converted to inches, or 0 when the side is absent.
     */
    private static double marginOf(BorderSpec spec) {
        return spec != null ? spec.getInches() : 0.0;
    }

    /** The cell margins in inches; a side that was not given is 0. */
    public double getLeftMargin() {
        // With a left spec but no top spec, getLeftMargin gives its inches and getTopMargin gives
        // 0. With no margins at all, every side is 0.
        return margins != null ? marginOf(margins.getLeft()) : 0.0;
    }

    public double getTopMargin() {
        // The top margin is kept in the group's header slot.
        return margins != null ? marginOf(margins.getHeader()) : 0.0;
    }

    public double getRightMargin() {
        return margins != null ? marginOf(margins.getRight()) : 0.0;
    }

    public double getBottomMargin() {
        return margins != null ? marginOf(margins.getBottom()) : 0.0;
    }

    public TwoSlotNode getFirstNode() {
        return borders;
    }

    public void setBorders(TwoSlotNode value) {
        // The new value is retained before the old one is released, so passing the current borders
        // again keeps them alive.
        if (value != null) {
            value.retain();
        }
        if (borders != null) {
            borders.release();
        }
        borders = value;
    }

    public CellBorders getCellBorders() {
        return shading;
    }

    /**
     * No identity check; the old shading is released and the caller's reference is stored.
     */
    public void setShading(CellBorders value) {
        if (shading != null) {
            shading.release();
        }
        shading = value;
    }

    public void setRowBandSize(int value) {
        rowBandSize = value;
    }

    public void setColBandSize(int value) {
        colBandSize = value;
    }

    /** Columns per band (Schedule.getLastSpan cycles cells of a row by it). */
    public int getOutlineLevelValue() {
        // Returns colBandSize, -1 when unset.
        return colBandSize;
    }

    /** Rows per band (Schedule.getFirstSpan cycles rows by it). */
    public int getListLevelValue() {
        // Returns rowBandSize, -1 when unset.
        return rowBandSize;
    }

    @Override
    public void copyTo(FlaggedExpression target) {
        // The base entries are copied first, then each field. Referenced fields go through the
        // target's setters so its previous values are released.
        super.copyTo(target);
        TableWriter to = (TableWriter) target;
        to.setStyleId(styleId);
        to.floating = floating;
        to.overlap = overlap;
        to.leftDistance = leftDistance;
        to.rightDistance = rightDistance;
        to.topDistance = topDistance;
        to.bottomDistance = bottomDistance;
        to.horzAlign = horzAlign;
        to.vertAlign = vertAlign;
        to.horzRelative = horzRelative;
        to.vertRelative = vertRelative;
        to.horzOffset = horzOffset;
        to.vertOffset = vertOffset;
        // Shared, not retained.
        to.preferredWidth = preferredWidth;
        to.indent = indent;
        to.cellSpacing = cellSpacing;
        // Retained here because setMargins and setShading keep the reference they are given
        // without retaining it.
        to.setMargins(margins != null ? (ElementGroup) margins.retain() : null);
        to.setBorders(borders);
        to.setShading(shading != null ? (CellBorders) shading.retain() : null);
        to.rowBandSize = rowBandSize;
        to.colBandSize = colBandSize;
        // setStyleOptions and setCaption retain for the copy themselves.
        to.setStyleOptions(styleOptions);
        to.setCaption(caption);
        to.layout = layout;
    }

    /** The table's style options; Word's default look (a header row and column, banded rows) until set. */
    public TableStyleOptions getStyleOptions() {
        // Created on first call with the TableStyleOptions defaults: one header row and column,
        // banded rows. dispose releases it through setStyleOptions(null).
        if (styleOptions == null) {
            styleOptions = new TableStyleOptions();
        }
        return styleOptions;
    }

    public void setStyleOptions(TableStyleOptions options) {
        // The identity check keeps options that are set again from being released.
        if (options != styleOptions) {
            if (styleOptions != null) {
                styleOptions.release();
            }
            styleOptions = options != null ? (TableStyleOptions) options.retain() : null;
        }
    }

    @Override
    public BaseValue copy() {
        // The copy keeps the same owner; copyTo then fills in everything else.
        TableWriter result = new TableWriter(getInner());
        copyTo(result);
        return result;
    }

    @Override
    public BaseValue duplicate() {
        // A duplicate is the same as a copy.
        return copy();
    }

    @Override
    public void dispose() {
        // Each setter releases the held object and nulls the field.
        setStyleId(null);
        setMargins(null);
        setBorders(null);
        setShading(null);
        setStyleOptions(null);
        setCaption(null);
    }
}
