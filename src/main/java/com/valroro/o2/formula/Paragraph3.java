/*
 * Holds a paragraph's formatting (indentation with space before and after, margin, line spacing,
 * alignment, list numbering, borders, frame and outline level) and resolves each property from
 * this format or from the formats it inherits from. The inherited flagBits record which properties
 * this format sets itself: the set* and ensure* methods raise a bit, and the clear* methods and
 * reset lower it. Lookups such as fetchAlignment, fetchIndentation and fetchNumbering return the
 * local value when its bit is up and otherwise walk a FontResolver chain, asking each resolved
 * Paragraph3 in turn until one answers; fetchBorders instead merges the whole chain. Accessors
 * like getNumbering and getEffectiveIndentation switch resolveFlag on around a lookup and restore
 * it afterwards. getLength, writeTo and readFrom share one byte layout after the base record, and
 * copyTo and copyFrom move flagged values between formats.
 */
package com.valroro.o2.formula;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

/**
 * Each optional child (indentation, line spacing, numbering, borders, frame) is released when it
 * is dropped, and the ensure* methods create it with this format passed in. The field comments
 * name the flagBits bit that marks a value as set here rather than inherited.
 */
public class Paragraph3 extends BinaryExpr {

    // flag 0x40
    public ParagraphSpacing indentation = null;
    // flag 2
    public double margin = 0.0;
    // flag 0x10
    public ParaSpacing lineSpacing = null;
    // flag 1
    public TextEnums.ParagraphAlignmentType alignment = TextEnums.ParagraphAlignmentType._ta_left;
    // flag 4
    public BulletProps numbering = null;
    // flag 0x20
    public NumericSeries2 borders = null;
    // flag 0x20
    public NumericSeries2 inheritedBorders = null;
    // flag 0x100
    public DualChildNode frame = null;
    // flag 8
    public int outlineLevel = 0;
    // The DrawingML paragraph's defTabSz in inches (0 when unset: the document's default tab
    // applies, see getDefaultSpacing) and its rtl; neither is part of the stored record.
    public double defaultTabSize = 0.0;
    /**
     * Both of these are copied by copyTo whatever the flags, and reset and initFields return them
     * to 0 and false.
     */
    public boolean rightToLeft = false;

    @Override
    public int getLength(OwnedDirtyFlag ownedDirtyFlag) {
        // Sizes the record exactly as writeTo lays it out: one presence byte before each optional
        // child, 8 bytes for the margin double, and 4 bytes each for alignment and outline level.
        // With no children the total is the base length plus 21 (1+8+1+4+4+1+1+1).
        int i = super.getLength(ownedDirtyFlag) + 1;
        if (indentation != null) {
            i += indentation.getLength(ownedDirtyFlag);
        }
        i += 8;
        int i2 = i + 1;
        if (lineSpacing != null) {
            i2 += lineSpacing.getLength(ownedDirtyFlag);
        }
        // 4 bytes for alignment, 4 for the outline level, then the numbering presence byte.
        int i3 = i2 + 4 + 4 + 1;
        if (numbering != null) {
            i3 += numbering.getLength(ownedDirtyFlag);
        }
        // Uses the effective borders, the same object writeTo serializes, so borders inherited
        // from the chain count toward the size too.
        NumericSeries2 numericSeries2 = getEffectiveBorders();
        int i4 = i3 + 1;
        if (numericSeries2 != null) {
            i4 += numericSeries2.getLength(ownedDirtyFlag);
        }
        int i5 = i4 + 1;
        if (frame != null) {
            // The frame reports its size through getSize rather than getLength, matching
            // frame.write in writeTo.
            i5 += frame.getSize();
        }
        return i5;
    }

    public Paragraph3() {
        super(null);
        initFields();
    }

    public Paragraph3(BaseValue baseValue) {
        super(baseValue);
        initFields();
    }

    public boolean acceptsChild(Paragraph3 para) {
        return true;
    }

    public boolean acceptsParent(Paragraph3 para) {
        return true;
    }

    /**
     * Two paragraphs count as one list exactly when their numbering matches, as sameNumbering
     * decides.
     */
    public boolean sameListAs(Paragraph3 other) {
        return sameNumbering(other);
    }

    public boolean sameNumbering(Paragraph3 other) {
        // Two formats are equal when both lack numbering and unequal when only one has it. When
        // both have it, the levels at each one's outline level are compared with equalsStyle, or
        // by identity if either level is null, so two null levels count as equal.
        boolean same = hasNumbering() == other.hasNumbering();
        ParaStyle level = getNumberingLevel();
        ParaStyle otherLevel = other.getNumberingLevel();
        // The condition groups as (same && hasNumbering()), so a mismatch in hasNumbering falls
        // through to return same, which is false.
        return same && hasNumbering() ? (level != null && otherLevel != null ? level.equalsStyle(otherLevel) : level == otherLevel) : same;
    }

    /**
     * Whether other lays a paragraph out as this format does, property by property as each
     * resolves (as CharacterProps.sameAs compares runs): alignment, outline level, numbering,
     * margins, space before and after, line spacing and borders.
     */
    public boolean matchesParagraph(Paragraph3 other) {
        // Each holder starts from its format's own alignment field, and fetchAlignment overwrites
        // it only when the chain sets one. An unset alignment therefore compares as the field's
        // value, which is left after initFields.
        ParagraphEnums.ParagraphAlignmentHolder own = new ParagraphEnums.ParagraphAlignmentHolder(alignment);
        ParagraphEnums.ParagraphAlignmentHolder others = new ParagraphEnums.ParagraphAlignmentHolder(other.alignment);
        fetchAlignment(own);
        other.fetchAlignment(others);
        if (own.get() != others.get() || getOutlineLevel() != other.getOutlineLevel() || !sameNumbering(other)) {
            return false;
        }
        if (getEffectiveMargin() != other.getEffectiveMargin() || getEffectiveRightMargin() != other.getEffectiveRightMargin()) {
            return false;
        }
        ParagraphSpacing spacing = getEffectiveIndentation();
        ParagraphSpacing otherSpacing = other.getEffectiveIndentation();
        // One side null and the other not is a difference; both null counts as equal.
        if (spacing == null || otherSpacing == null) {
            if (spacing != otherSpacing) {
                return false;
            }
        } else if (spacing.getSpaceBeforePoints() != otherSpacing.getSpaceBeforePoints()
                || spacing.getSpaceAfterPoints() != otherSpacing.getSpaceAfterPoints()) {
            return false;
        }
        ParaSpacing lines = getEffectiveLineSpacing();
        ParaSpacing otherLines = other.getEffectiveLineSpacing();
        if (lines == null || otherLines == null) {
            if (lines != otherLines) {
                return false;
            }
        } else if (lines.getMode() != otherLines.getMode() || lines.getValue() != otherLines.getValue()
                || lines.getOffset() != otherLines.getOffset()) {
            return false;
        }
        NumericSeries2 edges = getEffectiveBorders();
        NumericSeries2 otherEdges = other.getEffectiveBorders();
        // Borders are the last check, so their comparison is the answer.
        if (edges == null || otherEdges == null) {
            return edges == otherEdges;
        }
        return edges.sameAs(otherEdges);
    }

    /** Drops the format's own numbering (flag 4); the numbering is then inherited. */
    public void clearNumbering() {
        // The bit is lowered before the object is released, so fetchNumbering then consults the
        // resolver chain.
        flagBits &= ~4;
        if (numbering != null) {
            numbering.release();
            numbering = null;
        }
    }

    /**
     * These flag queries report nothing stored in this format and leave the caller's holder
     * untouched.
     */
    public boolean fetchBorderFlag(BoolHolder boolHolder) {
        return false;
    }

    public boolean fetchNumberingFlag(BoolHolder boolHolder) {
        return false;
    }

    public boolean fetchAlignmentFlag(BoolHolder boolHolder) {
        return false;
    }

    public boolean fetchSpacingFlag(BoolHolder boolHolder) {
        return false;
    }

    public boolean fetchFrameFlag(BoolHolder boolHolder) {
        return false;
    }

    public boolean fetchIndentFlag(BoolHolder boolHolder) {
        return false;
    }

    /** Whether the format sets the node's own state (see DataCell.isEnabled); this format stores none, so the inherited state applies. */
    public boolean hasDefinedFlag(BoolHolder boolHolder) {
        return false;
    }

    // The layout queries below (see EngineUtil) keep the caller's default: like the fetch*Flag
    // queries above, this format stores none of these flags.
    public boolean queryAlreadyVisited(BoolHolder boolHolder) {
        return false;
    }

    public boolean queryAlphaAdjustment(BoolHolder boolHolder) {
        return false;
    }

    public boolean queryRootDepthProfile(BoolHolder boolHolder) {
        return false;
    }

    public boolean queryBackgroundProfile(BoolHolder boolHolder) {
        return false;
    }

    public CharacterProps getCharFormat() {
        return null;
    }

    /**
     * ensureNumbering and readFrom take their numbering object from this method, which returns
     * null in this class.
     */
    public BulletProps createNumbering() {
        return null;
    }

    /**
     * copy builds its target through this method.
     */
    public Paragraph3 newInstance() {
        return null;
    }

    public CellBorders getCellBorders() {
        return null;
    }

    public void copyFrom(Paragraph3 paragraph3, boolean z) {
        // A null source resets this format completely, flags included.
        if (paragraph3 == null) {
            reset();
            return;
        }
        // The flags come from the source's own record, so they tell what the source sets itself,
        // not what it inherits.
        char flags = paragraph3.getFlags();
        // z forces each property across: values the source lacks are cleared here instead of kept.
        if (z || (flags & 4) != 0) {
            BulletProps numbering = paragraph3.getNumbering();
            if (numbering != null) {
                // The source's effective numbering is copied. setNumbering retains its argument,
                // so the local copy is released right after, leaving setNumbering's reference as
                // the one this format holds.
                BulletProps duplicate = (BulletProps) numbering.copy();
                setNumbering(duplicate);
                if (duplicate != null) {
                    duplicate.release();
                }
                // numbered paragraphs take the list style, others the normal style
                MutableString mutableString = paragraph3.getListType() == NumberingEnums.ListType._pls_none
                        ? new MutableString("Normal") : new MutableString("List Paragraph");
                // The style lookup needs the document; a detached format keeps its current right
                // entry.
                DocumentEditor2 editor = getEditor();
                if (editor != null) {
                    setRight(editor.getFontOf(mutableString));
                }
            } else if (z) {
                clearNumbering();
            }
        }
        // Taking the outline level also drops this format's margin and, when it has its own
        // indentation, its space before. getEffectiveMargin and the fetch chain then no longer
        // find those local values.
        if ((flags & 8) != 0) {
            setOutlineLevel(paragraph3.getOutlineLevel());
            if ((flags & 8) != 0) {
                clearMargin();
                if ((getFlags() & 0x40) != 0) {
                    // With flag 0x40 set, getEffectiveIndentation returns this format's own
                    // indentation, so only the local value is cleared.
                    getEffectiveIndentation().clearSpaceBeforePoints();
                }
            }
        }
        if (z || (flags & 1) != 0) {
            // The holder starts at the source's field. With z that value is used as it is and
            // fetchAlignment is not called; otherwise it is used only when the source's chain sets
            // an alignment.
            ParagraphEnums.ParagraphAlignmentHolder alignmentHolder = new ParagraphEnums.ParagraphAlignmentHolder(
                    paragraph3.getAlignment());
            if (z || paragraph3.fetchAlignment(alignmentHolder)) {
                setAlignment(alignmentHolder.get());
            }
        }
        // The source's own indentation, unresolved. Each of its flag bits decides one value: 0x10
        // clears space before, 1 copies space before in points, 2 copies space after in points,
        // and 4 and 8 copy space before and after in lines.
        ParagraphSpacing indentation2 = paragraph3.getIndentation();
        if (indentation2 != null) {
            // Created here even when the source sets none of those bits and z is false, which
            // raises flag 0x40 on this format.
            ParagraphSpacing ensureIndentation = ensureIndentation();
            char flags2 = indentation2.getFlags();
            // 0x10 wins over 1: a source with both bits clears the space before.
            if ((flags2 & 0x10) != 0) {
                ensureIndentation.clearSpaceBeforePoints();
            } else if ((flags2 & 1) != 0) {
                ensureIndentation.setSpaceBeforePoints(indentation2.resolveSpaceBeforePoints());
            } else if (z) {
                ensureIndentation.clearSpaceBeforePoints();
            }
            if ((flags2 & 2) != 0) {
                ensureIndentation.setSpaceAfterPoints(indentation2.resolveSpaceAfterPoints());
            } else if (z) {
                ensureIndentation.clearSpaceAfterPoints();
            }
            if ((flags2 & 4) != 0) {
                ensureIndentation.setSpaceBeforeLines(indentation2.getSpaceBeforeResolved());
            } else if (z) {
                ensureIndentation.clearSpaceBeforeLines();
            }
            if ((flags2 & 8) != 0) {
                ensureIndentation.setSpaceAfterLines(indentation2.getSpaceAfterResolved());
            } else if (z) {
                ensureIndentation.clearSpaceAfterLines();
            }
        } else if (z) {
            clearIndentation();
        }
        if ((flags & 2) != 0) {
            // Same pattern as alignment: with z the source's field is taken directly, otherwise
            // the source's resolved margin is taken if there is one.
            MutableDouble mutableDouble = new MutableDouble(paragraph3.getMargin());
            if (z || paragraph3.fetchMargin(mutableDouble)) {
                setMargin(mutableDouble.get());
            }
        } else if (z) {
            clearMargin();
        }
        // Line spacing is the last step, so returning here skips only line spacing.
        if (!z && (flags & 16) == 0) {
            return;
        }
        ParaSpacing lineSpacing2 = paragraph3.getLineSpacing();
        // With z and no line spacing flag on the source, this format still gets a line spacing,
        // set to a multiplier of 1.0 with no offset.
        ParaSpacing ensureLineSpacing = ensureLineSpacing();
        if ((flags & 16) != 0) {
            // Each mode maps onto the matching setter. A multiplier keeps its resolved value and
            // offset; exact and at-least keep the amount, with the exact argument true or false.
            switch (lineSpacing2.getMode()) {
                case _line_spacing_multiplier:
                    ensureLineSpacing.setValues(lineSpacing2.getResolvedValue(), lineSpacing2.getOffset());
                    return;
                case _line_spacing_exact:
                    ensureLineSpacing.setLineSpacing(lineSpacing2.getAmount(), true);
                    return;
                case _line_spacing_at_least:
                    ensureLineSpacing.setLineSpacing(lineSpacing2.getAmount(), false);
                    return;
                default:
                    return;
            }
        } else
            ensureLineSpacing.setValues(1.0d, 0.0d);
    }

    public void applyListStyle(NumberingEnums.ListType listType) {
        // Creates the numbering, raising flag 4, if this format has none of its own.
        ensureNumbering().setBulletType(listType);
    }

    public int getListLevel() {
        ParaStyle numberingLevel;
        // Returns 1 when there is no effective numbering or no level at the current outline level;
        // otherwise returns that level's indent.
        int i = 1;
        if (hasNumbering() && (numberingLevel = getNumberingLevel()) != null) {
            i = numberingLevel.getIndent();
        }
        return i;
    }

    /** Sets the level getListLevel reads, on this format's own numbering level. */
    public void setListLevel(int level) {
        getOwnNumberingLevel().setIndent(level);
    }

    public double getDefaultSpacing() {
        // Order: the paragraph's own defTabSz, then the editor's default, then 0.5 inches.
        // Example: defaultTabSize 0 with no editor gives 0.5, and defaultTabSize 0.75 gives 0.75
        // whatever the editor holds.
        if (defaultTabSize > 0.0) {
            return defaultTabSize;
        }
        DocumentEditor2 editor = getEditor();
        if (editor != null) {
            return editor.getDefaultSpacing();
        }
        return 0.5d;
    }

    public double getEffectiveMargin() {
        // A list paragraph takes its left margin from fetchMarginWithParents: its own space
        // before, then the list level's indent, then its ancestors. Any other paragraph uses the
        // effective indentation's resolved space before, or 0 when there is none.
        if (hasNumbering()) {
            return getMarginValue();
        }
        ParagraphSpacing ensureIndentation = getEffectiveIndentation();
        if (ensureIndentation == null) {
            return 0.0d;
        }
        return ensureIndentation.resolveSpaceBeforePoints();
    }

    public double getEffectiveRightMargin() {
        // The list case goes through fetchEffectiveMargin: the margin, then the list level's
        // margin, then ancestors. Otherwise fetchMargin leaves the holder at 0 when nothing in the
        // chain sets flag 2.
        if (hasNumbering()) {
            return getRightMarginValue();
        }
        MutableDouble mutableDouble = new MutableDouble(0.0d);
        fetchMargin(mutableDouble);
        return mutableDouble.get();
    }

    public double getMargin() {
        return margin;
    }

    /** The paragraph's shading (w:shd); a plain paragraph format keeps none (see CharacterProperties). */
    public CellBorders getShading() {
        return null;
    }

    public double getMarginValue() {
        MutableDouble mutableDouble = new MutableDouble();
        // Not found means 0, not the holder's starting value.
        if (!fetchMarginWithParents(mutableDouble))
            mutableDouble.set(0.0d);
        return mutableDouble.get();
    }

    public double getRightMarginValue() {
        MutableDouble mutableDouble = new MutableDouble();
        if (!fetchEffectiveMargin(mutableDouble))
            mutableDouble.set(0.0d);
        return mutableDouble.get();
    }

    public ParaStyle getNumberingLevel() {
        BulletProps numbering = getNumbering();
        // Null without effective numbering; the level is picked by this format's outline level.
        return numbering != null ? numbering.getRunStyle(outlineLevel) : null;
    }

    public ParaStyle getOwnNumberingLevel() {
        // Unlike getNumberingLevel, this works on this format's own numbering (created through
        // ensureNumbering if missing) and never on an inherited one.
        return ensureNumbering().ensureStyle(outlineLevel);
    }

    public NumericSeries2 getNumberingLevelBorders() {
        // Callers need effective numbering: getNumberingLevel returns null without it, and this
        // call would then throw a NullPointerException.
        return getNumberingLevel().getFontProps();
    }

    public NumberingEnums.Alignment getJustification() {
        NumberingEnums.AlignmentHolder alignmentHolder = new NumberingEnums.AlignmentHolder();
        // resolveFlag is switched on for the lookup and its previous value restored afterwards.
        // Left alignment is the default when no list level sets one.
        boolean resolveFlag = resolveFlag(true);
        if (!fetchJustification(alignmentHolder))
            alignmentHolder.set(NumberingEnums.Alignment._na_left);
        resolveFlag(resolveFlag);
        return alignmentHolder.get();
    }

    /** How the list number is aligned (the numbering level's justification). */
    public TextEnums.Alignment getNumberAlignment() {
        return getJustification();
    }

    public TextEnums.ParagraphAlignmentType getAlignment() {
        return alignment;
    }

    public int getOutlineLevel() {
        return outlineLevel;
    }

    public int getOutlineLevelValue() {
        return getOutlineLevel();
    }

    public LayoutEnums.NumberSuffix getTabAlignment() {
        ListEnums.TabAlignmentHolder tabAlignmentHolder = new ListEnums.TabAlignmentHolder();
        boolean resolveFlag = resolveFlag(true);
        // Same wrapping as getJustification, with a tab suffix as the default.
        if (!fetchTabAlignment(tabAlignmentHolder))
            tabAlignmentHolder.set(LayoutEnums.NumberSuffix._ns_tab);
        resolveFlag(resolveFlag);
        return tabAlignmentHolder.get();
    }

    /** The list number's suffix (what follows the number: tab or space), as the layout names it. */
    public LayoutEnums.NumberSuffix getNumberSuffix() {
        // Maps by constant name, and Enum.valueOf throws IllegalArgumentException if the target
        // enum has no constant of that name; getListStyle maps the same way.
        return LayoutEnums.NumberSuffix.valueOf(getTabAlignment().name());
    }

    /** The list type under the layout's name; _pls_none for a paragraph without a list. */
    public TextEnums.ListType getListStyle() {
        return TextEnums.ListType.valueOf(getListType().name());
    }

    /** The left indent: the indentation's space-before, or the numbering level's indent. */
    public double getLeftIndent() {
        return getEffectiveMargin();
    }

    /** The list indent (see fetchMarginWithParents); found ends true only for a local value. */
    public boolean getListIndent(MutableDouble indent, boolean local, BoolHolder found) {
        return fetchMarginWithParents(indent, local, found);
    }

    /** The list tab, margin (flag 2) (see fetchEffectiveMarginFlagged); found as for the indent. */
    public boolean getListTab(MutableDouble tab, boolean local, BoolHolder found) {
        return fetchEffectiveMarginFlagged(tab, local, found);
    }

    public void setListTab(double tab) {
        setMargin(tab);
    }

    /**
     * The tab stops (the NumericSeries2 kept under flag 0x20), for editing: a copy of the effective
     * stops owned by this paragraph, made on first use.
     */
    public NumericSeries2 getTabStops() {
        return ensureInheritedBorders();
    }

    /** The document's default tab width in inches (0.5 when not attached to an editor). */
    public double getDefaultTabWidth() {
        return getDefaultSpacing();
    }

    public ParagraphSpacing getIndentation() {
        return indentation;
    }

    public NumericSeries2 getBorders() {
        return borders;
    }

    public ParagraphSpacing getEffectiveIndentation() {
        // resolveFlag is on during the fetch and restored to its earlier value afterwards; the
        // other getEffective* and getNumbering accessors wrap their fetch the same way.
        boolean resolveFlag = resolveFlag(true);
        ParagraphSpacing fetchIndentation = fetchIndentation(true);
        resolveFlag(resolveFlag);
        return fetchIndentation;
    }

    public ParaSpacing getEffectiveLineSpacing() {
        boolean resolveFlag = resolveFlag(true);
        ParaSpacing fetchLineSpacing = fetchLineSpacing(true);
        resolveFlag(resolveFlag);
        return fetchLineSpacing;
    }

    public ParaSpacing getLineSpacing() {
        return lineSpacing;
    }

    public BulletProps getNumbering() {
        boolean resolveFlag = resolveFlag(true);
        BulletProps fetchNumbering = fetchNumbering(true);
        resolveFlag(resolveFlag);
        return fetchNumbering;
    }

    /** The paragraph's text frame (w:framePr); none here, the style records (StyledNode) override it. */
    public FrameInfo getFrameInfo() {
        return null;
    }

    public DualChildNode getEffectiveFrame() {
        boolean resolveFlag = resolveFlag(true);
        DualChildNode fetchFrame = fetchFrame(true);
        resolveFlag(resolveFlag);
        return fetchFrame;
    }

    public NumberingEnums.ListType getListType() {
        // Stays _pls_none unless the effective numbering is bulleted, in which case the bullet
        // type at the outline level is returned.
        NumberingEnums.ListType listType = NumberingEnums.ListType._pls_none;
        boolean resolveFlag = resolveFlag(true);
        BulletProps numbering = getNumbering();
        if (numbering != null && numbering.isBulleted())
            listType = numbering.getBulletType(outlineLevel);
        resolveFlag(resolveFlag);
        return listType;
    }

    public MutableString getListLabelFont() {
        // The right entry is the paragraph's applied style. Without one, a paragraph owned by a
        // layout node falls back to the left entry of the document's default paragraph. Returns
        // that entry's name, or null when neither exists.
        StyleEntry2 right = getRight();
        if (right == null) {
            BaseValue owner = getOwner();
            if (owner instanceof LayoutNode2) {
                DocumentEditor2 document = ((LayoutNode2) owner).getDocument();
                if (document != null) {
                    Paragraph3 defaultParagraph = document.getModel().getDefaultParagraph();
                    if (defaultParagraph != null) {
                        right = defaultParagraph.getLeft();
                    }
                }
            }
        }
        if (right != null)
            return right.getName();
        return null;
    }

    public boolean hasNumbering() {
        // Having a numbering object is not enough: its bullet flag must be set too, read into a
        // holder that starts false.
        BulletProps numbering = getNumbering();
        if (numbering == null) {
            return false;
        }
        BoolHolder boolHolder = new BoolHolder(false);
        numbering.getBulletFlag(boolHolder);
        return boolHolder.get();
    }

    public NumericSeries2 getEffectiveBorders() {
        // The editable copy made by ensureInheritedBorders, which is also the one readFrom fills,
        // takes precedence over any lookup.
        if (inheritedBorders != null)
            return inheritedBorders;
        boolean resolveFlag = resolveFlag(true);
        NumericSeries2 fetchBorders = fetchBorders(true);
        resolveFlag(resolveFlag);
        return fetchBorders;
    }

    public boolean writeListLevel(ByteBuf bytebuf) {
        // Writes the outline level into bytebuf only for list paragraphs; passing a null bytebuf
        // just asks whether it would write.
        boolean flag = false;
        if (hasNumbering()) {
            if (bytebuf != null) {
                bytebuf.set(outlineLevel);
            }
            flag = true;
        }
        return flag;
    }

    public boolean fetchMargin(MutableDouble mutabledouble) {
        return fetchMargin(mutabledouble, true);
    }

    public boolean fetchMargin(MutableDouble mutabledouble, boolean targetInherit) {
        // With flag 2 set the field answers, even when the holder is null. Otherwise each resolved
        // format is asked with false until one reports a margin. resolveFlag is restored before
        // returning.
        boolean isField = resolveFlag(true);
        boolean hasLocalMarginFlag = true;
        if ((flagBits & 2) == 0) {
            FontResolver resolver = createResolver(targetInherit);
            hasLocalMarginFlag = false;
            while (true) {
                Paragraph3 p = resolver.resolveFont();
                if (p == null)
                    break;
                hasLocalMarginFlag = p.fetchMargin(mutabledouble, false);
                if (hasLocalMarginFlag)
                    break;
            }
            if (resolver != null)
                resolver.release();
        } else if (mutabledouble != null) {
            mutabledouble.set(margin);
        }
        resolveFlag(isField);
        return hasLocalMarginFlag;
    }

    public boolean fetchMarginWithParents(MutableDouble mutableDouble) {
        return fetchMarginWithParents(mutableDouble, true, new BoolHolder(false));
    }

    public boolean fetchMarginWithParents(MutableDouble mutableDouble, boolean z, BoolHolder boolHolder) {
        return fetchMarginWithParents(mutableDouble, z, boolHolder, true);
    }

    /**
     * Lookup order: first the own indentation's space before (flag 0x40 and the indentation's bit
     * 1), then the numbering's indent for the outline level, then ancestors. The first two steps
     * run only when z is true. boolHolder ends true only for those two; an ancestor's answer
     * returns early and leaves it false. Unlike fetchMargin, this does not touch resolveFlag.
     */
    public boolean fetchMarginWithParents(MutableDouble mutableDouble, boolean z, BoolHolder boolHolder,
            boolean sourceInherit) {
        if (boolHolder != null)
            boolHolder.set(false);
        boolean found;
        if (z && (flagBits & 0x40) != 0 && (indentation.getFlags() & 1) != 0) {
            if (mutableDouble != null)
                mutableDouble.set(indentation.resolveSpaceBeforePoints());
            found = true;
        } else
            found = false;
        if (!found && z) {
            BulletProps bulletProps = getNumbering();
            found = bulletProps != null && bulletProps.fetchLevelIndent(outlineLevel, mutableDouble);
        }
        if (!found) {
            FontResolver createResolver = createResolver(sourceInherit);
            do {
                Paragraph3 next = createResolver.resolveFont();
                if (next == null) {
                    break;
                }
                // Each ancestor is asked with z true, so its own indentation and numbering count,
                // but with sourceInherit false and a throwaway found holder.
                found = next.fetchMarginWithParents(mutableDouble, true, new BoolHolder(false), false);
            } while (!found);
            if (createResolver != null) {
                createResolver.release();
            }
            return found;
        }
        if (boolHolder != null)
            boolHolder.set(true);
        return found;
    }

    public boolean fetchJustification(NumberingEnums.AlignmentHolder alignmentholder) {
        return fetchJustification(alignmentholder, true);
    }

    /**
     * Only formats with effective numbering answer: without numbering this returns false without
     * asking ancestors. With numbering, the level's bullet alignment is tried first and the
     * ancestors after it.
     */
    public boolean fetchJustification(NumberingEnums.AlignmentHolder alignmentHolder, boolean targetInherit) {
        boolean fetchBulletAlignment;
        boolean resolveFlag = resolveFlag(true);
        BulletProps numbering = getNumbering();
        if (numbering != null) {
            fetchBulletAlignment = numbering.fetchBulletAlignment(outlineLevel, alignmentHolder);
            if (!fetchBulletAlignment) {
                FontResolver createResolver = createResolver(targetInherit);
                while (true) {
                    Paragraph3 next = createResolver.resolveFont();
                    if (next == null) {
                        break;
                    }
                    fetchBulletAlignment = next.fetchJustification(alignmentHolder, false);
                    if (fetchBulletAlignment) {
                        break;
                    }
                }
                if (createResolver != null) {
                    createResolver.release();
                }
            }
        } else
            fetchBulletAlignment = false;
        resolveFlag(resolveFlag);
        return fetchBulletAlignment;
    }

    public boolean fetchAlignment(ParagraphEnums.ParagraphAlignmentHolder paragraphalignmentholder) {
        return fetchAlignment(paragraphalignmentholder, true);
    }

    public boolean fetchAlignment(ParagraphEnums.ParagraphAlignmentHolder paragraphalignmentholder,
            boolean targetInherit) {
        boolean isField = resolveFlag(true);
        boolean hasAlignment = true;
        if ((flagBits & 1) == 0) {
            FontResolver resolver = createResolver(targetInherit);
            hasAlignment = false;
            while (true) {
                Paragraph3 p = resolver.resolveFont();
                if (p == null)
                    break;
                hasAlignment = p.fetchAlignment(paragraphalignmentholder, false);
                if (hasAlignment)
                    break;
            }
            if (resolver != null)
                resolver.release();
        } else if (paragraphalignmentholder != null) {
            paragraphalignmentholder.set(alignment);
        }
        resolveFlag(isField);
        return hasAlignment;
    }

    public boolean fetchTabAlignment(ListEnums.TabAlignmentHolder tabalignmentholder) {
        return fetchTabAlignment(tabalignmentholder, true);
    }

    /**
     * Same structure as fetchJustification, for the list number's tab alignment.
     */
    public boolean fetchTabAlignment(ListEnums.TabAlignmentHolder tabalignmentholder, boolean targetInherit) {
        boolean fetchTabAlignmentFlagged;
        boolean resolveFlag = resolveFlag(true);
        BulletProps numbering = getNumbering();
        if (numbering != null) {
            fetchTabAlignmentFlagged = numbering.fetchBulletTabAlignment(outlineLevel, tabalignmentholder);
            if (!fetchTabAlignmentFlagged) {
                FontResolver createResolver = createResolver(targetInherit);
                while (true) {
                    Paragraph3 next = createResolver.resolveFont();
                    if (next == null) {
                        break;
                    }
                    fetchTabAlignmentFlagged = next.fetchTabAlignment(tabalignmentholder, false);
                    if (fetchTabAlignmentFlagged) {
                        break;
                    }
                }
                if (createResolver != null) {
                    createResolver.release();
                }
            }
        } else
            fetchTabAlignmentFlagged = false;
        resolveFlag(resolveFlag);
        return fetchTabAlignmentFlagged;
    }

    /**
     * Returns the local indentation when flag 0x40 is set. Otherwise it returns the first non-null
     * indentation among ancestors, each asked with false, or null.
     */
    public ParagraphSpacing fetchIndentation(boolean z) {
        ParagraphSpacing paragraphSpacing = null;
        if ((flagBits & 0x40) != 0) {
            return indentation;
        }
        FontResolver createResolver = createResolver(z);
        do {
            Paragraph3 next = createResolver.resolveFont();
            if (next == null) {
                break;
            }
            paragraphSpacing = next.fetchIndentation(false);
        } while (paragraphSpacing == null);
        if (createResolver != null) {
            createResolver.release();
        }
        return paragraphSpacing;
    }

    /**
     * Creation raises flag 0x40, so from then on fetchIndentation answers with this object instead
     * of an ancestor's. This also means inherited values the new object lacks stop applying.
     */
    public ParagraphSpacing ensureIndentation() {
        if (indentation == null) {
            flagBits |= 0x40;
            indentation = new ParagraphSpacing(this);
        }
        return indentation;
    }

    public boolean fetchEffectiveMargin(MutableDouble mutabledouble) {
        return fetchEffectiveMarginFlagged(mutabledouble, true, new BoolHolder(false));
    }

    public boolean fetchEffectiveMarginFlagged(MutableDouble mutabledouble, boolean targetInherit,
            BoolHolder boolholder) {
        return fetchEffectiveMarginFlagged(mutabledouble, targetInherit, boolholder, true);
    }

    /**
     * Mirrors fetchMarginWithParents for the margin (flag 2) and the list level's margin, but is
     * wrapped in resolveFlag. boolholder is set true only when one of those two local sources
     * answers.
     */
    public boolean fetchEffectiveMarginFlagged(MutableDouble mutabledouble, boolean targetInherit,
            BoolHolder boolholder, boolean sourceInherit) {
        if (boolholder != null)
            boolholder.set(false);
        boolean flag = resolveFlag(true);
        boolean flag1;
        if (targetInherit && (flagBits & 2) != 0) {
            if (mutabledouble != null)
                mutabledouble.set(margin);
            flag1 = true;
        } else
            flag1 = false;
        if (!flag1 && targetInherit) {
            BulletProps bulletProps = getNumbering();
            flag1 = bulletProps != null && bulletProps.fetchLevelMargin(outlineLevel, mutabledouble);
        }
        if (!flag1) {
            BoolHolder boolholder1 = new BoolHolder(false);
            FontResolver fontresolver = createResolver(sourceInherit);
            while (true) {
                Paragraph3 paragraph3 = fontresolver.resolveFont();
                if (paragraph3 == null)
                    break;
                // Ancestors report into a separate holder, so the caller's found holder stays
                // false for inherited values.
                flag1 = paragraph3.fetchEffectiveMarginFlagged(mutabledouble, true, boolholder1, false);
                if (flag1)
                    break;
            }
            if (fontresolver != null)
                fontresolver.release();
        } else if (boolholder != null)
            boolholder.set(true);
        resolveFlag(flag);
        return flag1;
    }

    /** The named style applied to this paragraph (its right entry), or null. */
    public StyleEntry2 getLinkedStyle() {
        return getRight();
    }

    /** The style that the style owning this format (its left entry) is based on, or null. */
    public StyleEntry2 getBaseStyle() {
        StyleEntry2 style = getLeft();
        return style != null ? style.getParent() : null;
    }

    public Paragraph3 getParentParagraph() {
        // Returns the parent layout node's paragraph properties, and only for formats owned by a
        // LayoutNode2.
        BaseValue owner = getOwner();
        if (owner instanceof LayoutNode2) {
            LayoutNode2 parent = ((LayoutNode2) owner).getParent();
            if (parent != null) {
                return parent.getParaProps();
            }
        }
        return null;
    }

    public NumericSeries2 ensureBorders() {
        if (borders == null) {
            flagBits |= 0x20;
            borders = new NumericSeries2(this);
        }
        return borders;
    }

    public NumericSeries2 ensureInheritedBorders() {
        if (inheritedBorders == null) {
            // The flag is raised before the lookup, so fetchBorders starts from this format's own
            // borders field and merges the ancestors' borders into it.
            flagBits |= 0x20;
            NumericSeries2 effectiveBorders = getEffectiveBorders();
            if (effectiveBorders == null) {
                inheritedBorders = new NumericSeries2(this);
            } else {
                // Edits go to a copy re-parented to this format rather than to the effective
                // borders it was made from.
                inheritedBorders = (NumericSeries2) effectiveBorders.copy();
                inheritedBorders.setInner(this);
            }
        }
        return inheritedBorders;
    }

    public ParaSpacing ensureLineSpacing() {
        if (lineSpacing == null) {
            flagBits |= 0x10;
            lineSpacing = new ParaSpacing(this);
        }
        return lineSpacing;
    }

    public DualChildNode ensureFrame() {
        if (frame == null) {
            flagBits |= 0x100;
            frame = new DualChildNode(this);
        }
        return frame;
    }

    public BulletProps ensureNumbering() {
        if (numbering == null) {
            flagBits |= 4;
            // The numbering is whatever createNumbering returns, which is null in this class.
            numbering = createNumbering();
        }
        return numbering;
    }

    public FontResolver createResolver(boolean z) {
        return new FontResolver(this, z);
    }

    public NumericSeries2 fetchBorders(boolean z) {
        // Unlike the other lookups, this walks the whole chain without stopping. The first borders
        // found (this format's own when flag 0x20 is set, else the nearest ancestor's) become the
        // base, and each later one is merged into a copy of that base, so no found object is
        // changed. Example: own borders A and ancestors with B and C give a copy of A merged with
        // B, then with C.
        NumericSeries2 merged = null;
        NumericSeries2 fetchBorders;
        if ((flagBits & 0x20) != 0) {
            fetchBorders = borders;
        } else
            fetchBorders = null;
        FontResolver fontResolver = createResolver(z);
        while (true) {
            Paragraph3 next = fontResolver.resolveFont();
            if (next == null)
                break;
            NumericSeries2 fetchBorders2 = next.fetchBorders(false);
            if (fetchBorders2 != null) {
                if (fetchBorders == null) {
                    fetchBorders = fetchBorders2;
                    continue;
                }
                // merge into a copy of the first borders found
                if (merged == null) {
                    merged = (NumericSeries2) fetchBorders.copy();
                    // The returned object is the merged copy, taken through addRef.
                    fetchBorders = (NumericSeries2) merged.addRef();
                }
                merged.mergeFrom(fetchBorders2);
            }
        }
        if (fontResolver != null)
            fontResolver.release();
        return fetchBorders;
    }

    public ParaSpacing fetchLineSpacing(boolean z) {
        ParaSpacing paraSpacing = null;
        if ((flagBits & 0x10) != 0) {
            return lineSpacing;
        }
        FontResolver createResolver = createResolver(z);
        do {
            Paragraph3 next = createResolver.resolveFont();
            if (next == null) {
                break;
            }
            // Ancestors are asked with true here, whereas fetchIndentation and fetchNumbering pass
            // false.
            paraSpacing = next.fetchLineSpacing(true);
        } while (paraSpacing == null);
        if (createResolver != null) {
            createResolver.release();
        }
        return paraSpacing;
    }

    public DualChildNode fetchFrame(boolean z) {
        DualChildNode dualChildNode;
        if ((flagBits & 0x100) != 0) {
            dualChildNode = frame;
        } else
            dualChildNode = null;
        // A local frame wins; otherwise the first frame found among ancestors is returned.
        if (dualChildNode == null) {
            FontResolver createResolver = createResolver(z);
            do {
                Paragraph3 next = createResolver.resolveFont();
                if (next != null) {
                    dualChildNode = next.fetchFrame(false);
                } else
                    break;
            } while (dualChildNode == null);
            if (createResolver != null) {
                createResolver.release();
            }
            return dualChildNode;
        } else
            return dualChildNode;
    }

    public BulletProps fetchNumbering(boolean z) {
        BulletProps bulletProps = null;
        // Flag 4 decides, not the field. setNumbering(null) raises the flag with a null field, so
        // this returns null and hides any inherited numbering.
        if ((flagBits & 4) != 0) {
            return numbering;
        }
        FontResolver createResolver = createResolver(z);
        do {
            Paragraph3 next = createResolver.resolveFont();
            if (next != null) {
                bulletProps = next.fetchNumbering(false);
            } else
                break;
        } while (bulletProps == null);
        if (createResolver != null)
            createResolver.release();
        return bulletProps;
    }

    @Override
    public FlaggedExpression copy() {
        // newInstance supplies the target, and copyTo then fills in the flagged values.
        Paragraph3 para = newInstance();
        copyTo(para);
        return para;
    }

    @Override
    public void copyTo(FlaggedExpression flaggedExpression) {
        // Copies only what this format sets, gated by flagBits, and re-parents each copied child
        // so its inner refers to the copy. numbering is copied whenever it is present, and
        // defaultTabSize and rightToLeft are copied in every case.
        super.copyTo(flaggedExpression);
        Paragraph3 para = (Paragraph3) flaggedExpression;
        if ((flagBits & 0x40) != 0) {
            para.indentation = (ParagraphSpacing) indentation.copy();
            para.indentation.setInner(para);
        }
        if ((flagBits & 2) != 0) {
            para.margin = margin;
        }
        if ((flagBits & 0x10) != 0) {
            para.lineSpacing = (ParaSpacing) lineSpacing.copy();
            para.lineSpacing.setInner(para);
        }
        if ((flagBits & 1) != 0) {
            para.alignment = alignment;
        }
        if (numbering != null) {
            para.numbering = (BulletProps) numbering.copy();
            para.numbering.setInner(flaggedExpression);
        }
        if ((flagBits & 8) != 0) {
            para.outlineLevel = outlineLevel;
        }
        para.defaultTabSize = defaultTabSize;
        para.rightToLeft = rightToLeft;
        if ((flagBits & 0x20) != 0) {
            if (borders != null) {
                para.borders = (NumericSeries2) borders.copy();
                para.borders.setInner(para);
            }
            if (inheritedBorders != null) {
                para.inheritedBorders = (NumericSeries2) inheritedBorders.copy();
                para.inheritedBorders.setInner(para);
            }
        }
        if ((flagBits & 0x100) != 0) {
            para.frame = (DualChildNode) frame.duplicate();
            para.frame.setOwner(para);
        }
    }

    @Override
    public void readFrom(byte abyte0[], ByteBuf bytebuf, OwnedDirtyFlag ownedDirtyFlag) {
        super.readFrom(abyte0, bytebuf, ownedDirtyFlag);
        // Reads in writeTo's order: presence byte and indentation, little-endian margin double,
        // presence byte and line spacing, 4-byte little-endian alignment and outline level, then
        // presence bytes for numbering, borders and frame.
        boolean flag6 = abyte0[bytebuf.get()] != 0;
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (flag6) {
            indentation = new ParagraphSpacing(this);
            indentation.readFrom(abyte0, bytebuf, ownedDirtyFlag);
        }
        margin = ByteBuffer.wrap(abyte0, bytebuf.get(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 8);
        boolean flag = abyte0[bytebuf.get()] != 0;
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (flag) {
            lineSpacing = new ParaSpacing(this);
            lineSpacing.readFrom(abyte0, bytebuf, ownedDirtyFlag);
        }
        TextEnums.ParagraphAlignmentType._ta_left.getValue();
        // Bytes are assembled low byte first: 02 00 00 00 gives 2.
        int k = (abyte0[bytebuf.get()] & 0xff) + ((abyte0[bytebuf.get() + 1] & 0xff) << 8)
                + ((abyte0[bytebuf.get() + 2] & 0xff) << 16) + ((abyte0[bytebuf.get() + 3] & 0xff) << 24);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 4);
        // fromValue maps the stored int back to the alignment constant whose getValue writeTo
        // stored.
        alignment = TextEnums.ParagraphAlignmentType.fromValue(k);
        outlineLevel = (abyte0[bytebuf.get()] & 0xff) + ((abyte0[bytebuf.get() + 1] & 0xff) << 8)
                + ((abyte0[bytebuf.get() + 2] & 0xff) << 16) + ((abyte0[bytebuf.get() + 3] & 0xff) << 24);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 4);
        boolean flag2 = abyte0[bytebuf.get()] != 0;
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (flag2) {
            numbering = createNumbering();
            numbering.readFrom(abyte0, bytebuf, ownedDirtyFlag);
        }
        boolean flag3 = abyte0[bytebuf.get()] != 0;
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        // Stored borders land in the editable inherited copy, raising flag 0x20, and
        // getEffectiveBorders prefers that copy from then on.
        if (flag3)
            ensureInheritedBorders().readFrom(abyte0, bytebuf, ownedDirtyFlag);
        boolean flag4 = abyte0[bytebuf.get()] != 0;
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (flag4) {
            // ensureFrame raises flag 0x100 before the frame reads its bytes.
            frame = ensureFrame();
            frame.read(abyte0, bytebuf);
        }
    }

    public void reset() {
        // Returns every property to its unset state, flags included, and releases each child;
        // releaseChildren below releases only the children.
        flagBits = 0;
        if (indentation != null) {
            indentation.release();
            indentation = null;
        }
        margin = 0.0D;
        if (lineSpacing != null) {
            lineSpacing.release();
            lineSpacing = null;
        }
        alignment = TextEnums.ParagraphAlignmentType._ta_left;
        if (numbering != null) {
            numbering.release();
            numbering = null;
        }
        if (borders != null) {
            borders.release();
            borders = null;
        }
        if (inheritedBorders != null) {
            inheritedBorders.release();
            inheritedBorders = null;
        }
        if (frame != null) {
            frame.release();
            frame = null;
        }
        outlineLevel = 0;
        defaultTabSize = 0.0;
        rightToLeft = false;
    }

    @Override
    public void releaseChildren() {
        if (indentation != null) {
            indentation.release();
            indentation = null;
        }
        if (lineSpacing != null) {
            lineSpacing.release();
            lineSpacing = null;
        }
        if (numbering != null) {
            numbering.release();
            numbering = null;
        }
        if (borders != null) {
            borders.release();
            borders = null;
        }
        if (inheritedBorders != null) {
            inheritedBorders.release();
            inheritedBorders = null;
        }
        if (frame != null) {
            frame.release();
            frame = null;
        }
    }

    public void setOutlineLevel(int i) {
        // The stored level is what MathUtil.min gives for the request and 8. Flag 8 goes up, and
        // the effective numbering, own or inherited, gets the same value through setOverrideLevel.
        int j = MathUtil.min(i, 8);
        flagBits |= 8;
        outlineLevel = j;
        BulletProps bulletprops = getNumbering();
        if (bulletprops != null)
            bulletprops.setOverrideLevel(j);
    }

    public void clearIndentation() {
        // Lowering the bit makes the indentation inherited again through fetchIndentation.
        flagBits &= ~0x40;
        if (indentation != null) {
            indentation.release();
            indentation = null;
        }
    }

    public void clearMargin() {
        // Lowering flag 2 lets fetchMargin fall through to ancestors. The field is zeroed too, and
        // writeTo stores the field whatever the flag says.
        flagBits &= ~2;
        margin = 0.0D;
    }

    public void setMargin(double marginValue) {
        flagBits |= 2;
        margin = marginValue;
    }

    /** The first-line indent in inches is the margin (DrawingML's indent attribute, see ShapeBuilder.applyParagraphSpacing). */
    public void setFirstLineIndent(double inches) {
        setMargin(inches);
    }

    /** The default tab width in inches for this paragraph (see getDefaultSpacing). */
    public void setDefaultTabSize(double inches) {
        // No flag is involved: the value is neither stored in the record nor inherited, and 0 or
        // less counts as unset for getDefaultSpacing.
        defaultTabSize = inches;
    }

    public void setRightToLeft(boolean value) {
        rightToLeft = value;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public void setSpaceBefore(double points) {
        // Goes through ensureIndentation, so the value is local. Once flag 0x40 is up,
        // fetchIndentation returns the whole local object, and a newly created indentation also
        // stops an inherited space after from applying.
        ensureIndentation().setSpaceBeforePoints(points);
    }

    public void setSpaceAfter(double points) {
        ensureIndentation().setSpaceAfterPoints(points);
    }

    /** True when this paragraph or a style it inherits from sets a space before in points. */
    public boolean hasSpaceBefore() {
        ParagraphSpacing spacing = getEffectiveIndentation();
        // Bit 1 of the resolved indentation marks a space before in points, the same bit copyFrom
        // tests; hasSpaceAfter reads bit 2.
        return spacing != null && (spacing.flagBits & 1) != 0;
    }

    public boolean hasSpaceAfter() {
        ParagraphSpacing spacing = getEffectiveIndentation();
        return spacing != null && (spacing.flagBits & 2) != 0;
    }

    public double getSpaceBefore() {
        ParagraphSpacing spacing = getEffectiveIndentation();
        // Returns 0 when no indentation is found anywhere in the chain.
        return spacing != null ? spacing.getSpaceBeforePoints() : 0.0d;
    }

    public double getSpaceAfter() {
        ParagraphSpacing spacing = getEffectiveIndentation();
        return spacing != null ? spacing.getSpaceAfterPoints() : 0.0d;
    }

    public void setExactLineSpacing(double points) {
        // true selects exact spacing, as copyFrom uses for the exact mode; false would mean at
        // least.
        ensureLineSpacing().setLineSpacing(points, true);
    }

    /**
     * Does nothing in this class; applyListStyle is the method that changes the list type.
     */
    public void setListStyle(NumberingEnums.ListType listType) {
    }

    public void setAlignment(TextEnums.ParagraphAlignmentType alignmentType) {
        // Flag 1 makes fetchAlignment answer with this value instead of asking ancestors.
        flagBits |= 1;
        alignment = alignmentType;
    }

    public void setNumbering(BulletProps bulletProps) {
        // Flag 4 goes up even for null. The format retains its own reference and re-parents it to
        // itself, while the caller keeps and releases its own reference.
        flagBits |= 4;
        if (bulletProps != numbering) {
            if (numbering != null) {
                numbering.release();
                numbering = null;
            }
            numbering = bulletProps != null ? (BulletProps) bulletProps.retain() : null;
            if (numbering != null)
                numbering.setInner(this);
        }
    }

    public void setBorders(NumericSeries2 series, boolean inherit) {
        // Without inherit, the argument is copied in as local borders, or a null argument lowers
        // flag 0x20 so the ancestors' borders apply.
        if (!inherit) {
            if (borders != null) {
                borders.release();
                borders = null;
            }
            if (series != null) {
                flagBits |= 0x20;
                borders = (NumericSeries2) series.copy();
            } else {
                flagBits &= ~0x20;
            }
        } else {
            // With inherit, the request is compared with the nearest resolved format's effective
            // borders. Equal (both null, or sameAs) means nothing local is kept; otherwise local
            // borders are built by NumericSeries2.merge from the request and that parent value.
            FontResolver resolver = new FontResolver(this, true);
            Paragraph3 para = resolver.resolveFont();
            if (resolver != null)
                resolver.release();
            NumericSeries2 series2 = para != null ? para.getEffectiveBorders() : null;
            boolean flag = series == null && series2 == null
                    || series != null && series2 != null && series.sameAs(series2);

            if (flag) {
                flagBits &= ~0x20;
                if (borders != null) {
                    borders.release();
                    borders = null;
                }
            } else {
                flagBits |= 0x20;
                if (borders != null) {
                    borders.release();
                    borders = null;
                }
                borders = NumericSeries2.merge(series, series2, this);
            }
        }
        // Any editable copy is dropped in both cases, so getEffectiveBorders resolves again from
        // the new state.
        if (inheritedBorders != null) {
            inheritedBorders.release();
            inheritedBorders = null;
        }
    }

    @Override
    public void writeTo(byte abyte0[], ByteBuf bytebuf, OwnedDirtyFlag ownedDirtyFlag) {
        super.writeTo(abyte0, bytebuf, ownedDirtyFlag);
        // The layout matches getLength and readFrom, and each child writes itself right after its
        // presence byte.
        abyte0[bytebuf.get()] = (byte) (indentation != null ? 1 : 0);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (indentation != null)
            indentation.writeTo(abyte0, bytebuf, ownedDirtyFlag);
        ByteBuffer.wrap(abyte0, bytebuf.get(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(margin);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 8);
        abyte0[bytebuf.get()] = (byte) (lineSpacing != null ? 1 : 0);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (lineSpacing != null)
            lineSpacing.writeTo(abyte0, bytebuf, ownedDirtyFlag);
        abyte0[bytebuf.get()] = (byte) (alignment.getValue() & 255);
        abyte0[bytebuf.get() + 1] = (byte) ((alignment.getValue() & '\uFF00') >>> 8);
        abyte0[bytebuf.get() + 2] = (byte) ((alignment.getValue() & 0xff0000) >>> 16);
        abyte0[bytebuf.get() + 3] = (byte) ((alignment.getValue() & 0xff000000) >>> 24);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 4);
        abyte0[bytebuf.get()] = (byte) (outlineLevel & 255);
        abyte0[bytebuf.get() + 1] = (byte) ((outlineLevel & '\uFF00') >>> 8);
        abyte0[bytebuf.get() + 2] = (byte) ((outlineLevel & 0xff0000) >>> 16);
        abyte0[bytebuf.get() + 3] = (byte) ((outlineLevel & 0xff000000) >>> 24);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 4);
        abyte0[bytebuf.get()] = (byte) (numbering != null ? 1 : 0);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (numbering != null)
            numbering.writeTo(abyte0, bytebuf, ownedDirtyFlag);
        // Writes the effective borders, so a format that inherits its borders stores the resolved
        // ones, and reading them back makes them this format's own through ensureInheritedBorders.
        NumericSeries2 series = getEffectiveBorders();
        abyte0[bytebuf.get()] = (byte) (series != null ? 1 : 0);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (series != null)
            series.writeTo(abyte0, bytebuf, ownedDirtyFlag);
        // The frame uses write and read rather than writeTo and readFrom.
        abyte0[bytebuf.get()] = (byte) (frame == null ? 0 : 1);
        if (bytebuf != null)
            bytebuf.set(bytebuf.get() + 1);
        if (frame != null)
            frame.write(abyte0, bytebuf);
    }

    public void initFields() {
        // Leaves flagBits alone, unlike reset.
        indentation = null;
        margin = 0.0;
        lineSpacing = null;
        alignment = TextEnums.ParagraphAlignmentType._ta_left;
        numbering = null;
        borders = null;
        inheritedBorders = null;
        frame = null;
        outlineLevel = 0;
        defaultTabSize = 0.0;
        rightToLeft = false;
    }

    public boolean isListItem() {
        return hasNumbering();
    }

    public ParagraphSpacing getIndent() {
        return getIndentation();
    }

    public ParagraphSpacing editIndent() {
        return ensureIndentation();
    }

    /** The paragraph's own spacing (space before and after), created when it has none. */
    public ParagraphSpacing getSpacing() {
        // Creates the indentation on access, like editIndent, so calling it raises flag 0x40.
        return ensureIndentation();
    }

    /** The document this paragraph's properties belong to (see findFormula); null when detached. */
    public DocumentEditor2 getEditor() {
        return findFormula();
    }

    /** The record these properties were made for: a DataCell, a LayoutNode2 or a style entry. */
    public BaseValue getOwner() {
        return inner;
    }

    public BaseValue getContainer() {
        return inner;
    }

    /** The alignment as the layout reads it (see fetchAlignment); false when no paragraph in the chain sets one. */
    public boolean queryAlignment(ParagraphEnums.ParagraphAlignmentHolder holder) {
        return fetchAlignment(holder);
    }

    /** The tab stops of the paragraph's list level (a numbered list's level keeps its own); null without a list. */
    public NumericSeries2 getListTabStops() {
        ParaStyle level = getNumberingLevel();
        // Only a level of type ParagraphProperties2 carries tab stops; otherwise this returns
        // null, including when there is no numbering.
        return level instanceof ParagraphProperties2 ? ((ParagraphProperties2) level).getTabs() : null;
    }
}
