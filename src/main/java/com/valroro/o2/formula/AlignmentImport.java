/*
 * Holds six alignment settings as an indexed record: horizontal and vertical alignment, indent, a
 * wrap flag, a level value and a direction. An instance can be built with defaults (general,
 * bottom, no indent, no wrap, level 0, context-dependent direction), built from explicit values,
 * or copied from another instance. The getters expose each field, and sameAs compares them.
 */
package com.valroro.o2.formula;

public class AlignmentImport extends IndexedRecord2 {
    protected FunctionEnums.HorizAlignKind hAlign = FunctionEnums.HorizAlignKind._cf_ha_general;
    protected FunctionEnums.VertAlignKind vAlign = FunctionEnums.VertAlignKind._cf_va_bottom;
    protected int indent = 0;
    protected boolean wrapText = false;
    protected int level = 0;
    protected FunctionEnums.AnchorType direction = FunctionEnums.AnchorType._cf_ro_context_dependent;

    public AlignmentImport() {
        hAlign = FunctionEnums.HorizAlignKind._cf_ha_general;
        vAlign = FunctionEnums.VertAlignKind._cf_va_bottom;
        indent = 0;
        wrapText = false;
        level = 0;
        direction = FunctionEnums.AnchorType._cf_ro_context_dependent;
    }

    /**
     * Stores the six values as given, with no range checks, and the base record gets its
     * no-argument construction.
     */
    public AlignmentImport(FunctionEnums.HorizAlignKind h, FunctionEnums.VertAlignKind v, int indent, boolean wrap, int level, FunctionEnums.AnchorType dir) {
        hAlign = h;
        vAlign = v;
        this.indent = indent;
        wrapText = wrap;
        this.level = level;
        direction = dir;
    }

    /**
     * Copies the base-record state through super(other) as well as the six fields, so a copy
     * differs from one made with the six-argument constructor.
     */
    public AlignmentImport(AlignmentImport other) {
        super(other);
        hAlign = other.hAlign;
        vAlign = other.vAlign;
        indent = other.indent;
        wrapText = other.wrapText;
        level = other.level;
        direction = other.direction;
    }

    public int getLevel() {
        return level;
    }

    /** The text rotation: level holds it (the importers pass the rotation there). */
    public int getRotation() {
        return level;
    }

    /**
     * Compares only the six alignment fields and ignores base-record state; enum constants are
     * singletons, so == is enough for them. A null argument throws NullPointerException.
     */
    public boolean sameAs(AlignmentImport other) {
        return ((((((hAlign == other.hAlign) && (vAlign == other.vAlign))
                && (indent == other.indent)) && (wrapText == other.wrapText))
                && (level == other.level)) && (direction == other.direction));
    }

    public FunctionEnums.HorizAlignKind getHAlign() {
        return hAlign;
    }

    public FunctionEnums.VertAlignKind getVAlign() {
        return vAlign;
    }

    public int getIndent() {
        return indent;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    public FunctionEnums.AnchorType getDirection() {
        return direction;
    }

    @Override
    public void release() {
    }
}
