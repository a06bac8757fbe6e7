/*
 * Holds one level of character formatting for text, covering bold, italic, underline, strike
 * lines, script position, font size and scale, font name or theme-font choice, caps, shadow and
 * colors, plus owned shading, effect and fill objects. It resolves each property through a chain
 * of parent levels. Each setter records a bit in the inherited flagBits. A resolver answers from
 * this level when its bit is set; otherwise it walks a LinkTargetResolver from createResolver,
 * recursing into each level with tracked false until one answers. Public getters bracket these
 * walks with resolveFlag and fall back to TextDefaults. getLength, writeTo and readFrom share one
 * fixed field order for the binary record, while copyFrom, applyStyle and sameAs copy or compare
 * fields between instances.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * flagBits records which properties this level sets: 0x1 bold, 0x2 italic, 0x4 underline type, 0x8
 * fill color (setHighlight), 0x10 spacing, 0x20 font size, 0x40 font or theme font, 0x80 strike
 * lines, 0x100 vertical alignment and baseline, 0x200 explicit color, 0x400 caps, 0x800 shadow,
 * 0x1000 shading, 0x2000 fill object and 0x4000 effect. copyFrom copies exactly these 15 bits
 * through the mask 0x7fff.
 */
public class CharacterProps extends BinaryExpr {
    public boolean bold = false;
    public boolean italic = false;
    /**
     * Underline style, marked as set by bit 0x4; initDefaults picks single or none from
     * TextDefaults.isUnderline.
     */
    public AnimationTypes.UnderlineStyle underlineType = AnimationTypes.UnderlineStyle._dus_none;
    /**
     * Explicit color behind bit 0x200. initDefaults always creates it in the auto state, and
     * getLength, writeTo, copyFrom and sameAs dereference it, so it is null only after releaseAll.
     */
    public ColorValue color = null;
    public boolean extraFlag = false;
    /**
     * singleUnderline and doubleUnderline are the line pair under bit 0x80. getStrikeType reports
     * single first, then double, and setLineStyleFlags sets both from one LineStyle.
     */
    public boolean singleUnderline = false;
    public boolean doubleUnderline = false;
    /**
     * verticalAlign and baselineShift share bit 0x100; setBaselineShift derives the alignment from
     * the sign of the shift.
     */
    public AnimationTypes.ScriptStyle verticalAlign = AnimationTypes.ScriptStyle._dsss_normal;
    public double baselineShift = 0.0d;
    /**
     * An int color value behind bit 0x10, read back by getHighlightColor and fetchSpacingColor;
     * resolveSpacingValue gives -256 when no level sets it.
     */
    public int spacing = 0;
    /**
     * fontSize is stored divided by fontScale; the effective size under bit 0x20 is fontSize *
     * fontScale.
     */
    public double fontSize = 0.0d;
    public double fontScale = 0.0d;
    /**
     * Font name under bit 0x40, held through its own retained reference; setHiddenFlag and
     * setOverlineFlag release it when they switch this level to a theme font.
     */
    public MutableString font = null;
    public boolean smallCaps = false;
    public boolean allCaps = false;
    public boolean shadow = false;
    /** The text's blur and glow effects (see DiagramShape2.setBlurEffect, setGlowEffect); held in memory, not in the stored record. */
    public boolean blur = false;
    public boolean glow = false;
    /**
     * Shading border under bit 0x1000; of the owned objects it is the only one writeTo serializes,
     * behind a one-byte presence marker.
     */
    public Border shading = null;
    /**
     * hidden and overline select the minor and major theme font (see getFontValue). Both live
     * under bit 0x40, and setting either one true clears the other and drops the font name.
     */
    public boolean hidden = false;
    public boolean overline = false;
    /**
     * EffectTarget under bit 0x4000, owned through a retained reference (setEffect, ensureEffect).
     */
    public EffectTarget borders = null;
    /**
     * Fill under bit 0x2000. setHighlight also creates and fills it, which makes it the source of
     * getFillRgb.
     */
    public Fill fill = null;

    /**
     * With no inner owner, canInherit always returns true for this instance, since the owner is
     * neither a TextRunBase nor a DataCell.
     */
    public CharacterProps() {
        super(null);
        initDefaults();
    }

    /**
     * initDefaults runs after super, so the fields take TextDefaults values. initDefaults only
     * assigns fields and leaves flagBits alone, so these defaults count as unset and the resolvers
     * still walk the chain.
     */
    public CharacterProps(BaseValue inner) {
        super(inner);
        initDefaults();
    }

    /** The node or style these properties belong to (the inner record they were made with). */
    public BaseValue getOwner() {
        return getInner();
    }

    /** The owner when it is a node of the text tree (a run or paragraph), otherwise null. */
    public LayoutNode2 getOwnerNode() {
        BaseValue owner = getInner();
        return owner instanceof LayoutNode2 ? (LayoutNode2) owner : null;
    }

    /**
     * Resolves the bit 0x8 fill color through the chain (255 when no level sets it) and converts
     * it with ColorMath.toPlatformOrder. The value from resolveFlag(true) is handed back to
     * resolveFlag afterwards, the same bracket every walking getter uses.
     */
    public int getTextColor() {
        boolean preserve = resolveFlag(true);
        int color = ColorMath.toPlatformOrder(resolveFillRgbValue(true));
        resolveFlag(preserve);
        return color;
    }

    /**
     * Returns the overline field when bit 0x40 is set. Otherwise result is still invalid, so
     * canInherit returns true and the chain is always walked. Nothing is combined here: the
     * nearest level that answers wins, and invalid comes back when none does.
     */
    public Constants.TriState resolveOverline(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        if ((flagBits & 0x40) != 0) {
            if (overline) {
                return Constants.TriState._true;
            }
            return Constants.TriState._false;
        }
        if (canInherit(result)) {
            LinkTargetResolver resolver = createResolver(tracked, result == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                Constants.TriState state = props.resolveOverline(false);
                if (state != Constants.TriState._invalid_bool) {
                    result = state;
                    break;
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        return result;
    }

    /**
     * For a solid fill, keeps the top three bytes of the fill color and puts the opacity scaled to
     * 0–255 in the low byte. Color 0x11223344 at opacity 0.5 gives (int) 127.5 = 0x7F, so the
     * result is 0x1122337F. A gradient returns its first stop's color unchanged.
     */
    public int getFillRgb() {
        if (fill != null) {
            TextEnums.FillKind kind = fill.getKind();
            if (kind == TextEnums.FillKind._ft_solid) {
                int rgb = fill.getColor();
                // Each byte passes through (char) and & 0xFF, so no sign bits spread. Blue is
                // shifted back to bits 8–15 only in the return expression.
                int blue = (char) ((rgb >>> 8) & 0xFF) & 0xFF;
                int red = ((char) ((rgb >>> 24) & 0xFF) & 0xFF) << 24;
                int green = ((char) ((rgb >>> 16) & 0xFF) & 0xFF) << 16;
                // the low byte carries the fill opacity
                int alpha = ((char) ((int) (fill.getOpacity() * 255.0d) & 0xFF)) & 0xFF;
                return red | green | alpha | (blue << 8);
            }
            if (kind == TextEnums.FillKind._ft_gradient) {
                GradientFill gradient = fill.getGradient();
                if (gradient != null) {
                    // Only stop 0 counts; a missing gradient or stop falls through to 255.
                    GradientStop stop = (GradientStop) ArchiveCodec.elementAt(gradient.getStops(), 0);
                    if (stop != null) {
                        return stop.getColor();
                    }
                }
            }
        }
        // A missing fill or any other fill kind gives 255, the same value applyStyle's reset
        // stores through setHighlight(255).
        return 255;
    }

    public void setOverline(boolean flag) {
        setOverlineFlag(flag);
    }

    /**
     * Resolves the spacing field (bit 0x10) through the chain, -256 when unset, and converts it
     * with ColorMath.toPlatformOrder.
     */
    public int getHighlightColor() {
        boolean preserve = resolveFlag(true);
        int color = ColorMath.toPlatformOrder(resolveSpacingValue(true));
        resolveFlag(preserve);
        return color;
    }

    /**
     * Setting true claims bit 0x40 for the major theme font: hidden is cleared and the explicit
     * font released, so getFontValue picks the major font. Setting false only clears the field and
     * leaves bit 0x40 and the font untouched.
     */
    public void setOverlineFlag(boolean overline) {
        this.overline = overline;
        if (overline) {
            flagBits |= 0x40;
            hidden = false;
            if (font != null) {
                font.release();
                font = null;
            }
        }
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * Combines the two caps tri-states. Small caps true wins over all caps true. Otherwise a false
     * on either side gives normal, and invalid comes back only when neither is set at any level.
     * Example: small invalid and all false gives normal.
     */
    public AnimationTypes.CapsMode resolveCapsMode(boolean tracked) {
        AnimationTypes.CapsMode result = AnimationTypes.CapsMode._dcs_invalid;
        Constants.TriState small = resolveSmallCaps(tracked);
        Constants.TriState all = resolveAllCaps(tracked);
        if (small == Constants.TriState._true) {
            return AnimationTypes.CapsMode._dcs_small_caps;
        }
        if (all == Constants.TriState._true) {
            return AnimationTypes.CapsMode._dcs_all_caps;
        }
        if (small == Constants.TriState._false || all == Constants.TriState._false) {
            return AnimationTypes.CapsMode._dcs_normal;
        }
        return result;
    }

    public double getFontScale() {
        return fontScale;
    }

    /**
     * Resolves the effective size, fontSize * fontScale at the first level with bit 0x20. A result
     * of 0 means no level set a size, so TextDefaults' size is used instead.
     */
    public double getFontSize() {
        boolean preserve = resolveFlag(true);
        double size = resolveFontSizeValue(true);
        if (size == 0.0d) {
            size = getDefaultFontSize();
        }
        resolveFlag(preserve);
        return size;
    }

    /**
     * Resolves small caps as a toggle. This level's own value (bit 0x400) and each ancestor's
     * recursive answer are filed under the style kind from getParagraphKind, and only the nearest
     * value per kind is kept.
     */
    public Constants.TriState resolveSmallCaps(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        Constants.TriState ownSmall = Constants.TriState._invalid_bool;
        Constants.TriState paragraphValue = Constants.TriState._invalid_bool;
        Constants.TriState tableValue = Constants.TriState._invalid_bool;
        Constants.TriState defaultValue = Constants.TriState._invalid_bool;
        Constants.TriState scope = Constants.TriState._invalid_bool;
        // The own value is filed first, so a later ancestor of the same kind cannot replace it.
        if ((flagBits & 0x400) != 0) {
            if (smallCaps) {
                scope = Constants.TriState._true;
            } else {
                scope = Constants.TriState._false;
            }
            AnimationTypes.StyleParent kind = getParagraphKind();
            switch (kind) {
                case _character_style_parent_character:
                    ownSmall = scope;
                    break;
                case _character_style_parent_paragraph:
                    paragraphValue = scope;
                    break;
                case _character_style_parent_table:
                    tableValue = scope;
                    break;
                case _character_style_parent_defaults:
                    defaultValue = scope;
                    break;
                default:
                    break;
            }
        }
        // canInherit decides whether ancestors are consulted. With no own value, canInherit always
        // allows the walk.
        if (canInherit(scope)) {
            // The second argument is true only when this level has no own value.
            LinkTargetResolver resolver = createResolver(tracked, scope == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                // The recursive call returns the ancestor's already combined answer, which
                // includes that ancestor's own chain. This answer is then filed under the
                // ancestor's kind.
                Constants.TriState state = props.resolveSmallCaps(false);
                if (state != Constants.TriState._invalid_bool) {
                    AnimationTypes.StyleParent kind = props.getParagraphKind();
                    switch (kind) {
                        case _character_style_parent_character:
                            if (ownSmall == Constants.TriState._invalid_bool) {
                                ownSmall = state;
                            }
                            break;
                        case _character_style_parent_paragraph:
                            if (paragraphValue == Constants.TriState._invalid_bool) {
                                paragraphValue = state;
                            }
                            break;
                        case _character_style_parent_table:
                            if (tableValue == Constants.TriState._invalid_bool) {
                                tableValue = state;
                            }
                            break;
                        case _character_style_parent_defaults:
                            if (defaultValue == Constants.TriState._invalid_bool) {
                                defaultValue = state;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        // a value from the defaults wins; otherwise character, paragraph and table values toggle each other
        if (defaultValue != Constants.TriState._invalid_bool) {
            result = defaultValue;
        } else if (ownSmall != Constants.TriState._invalid_bool || paragraphValue != Constants.TriState._invalid_bool || tableValue != Constants.TriState._invalid_bool) {
            // Unset slots count as false. Example: character true, paragraph true and table unset
            // give true ^ true ^ false = false, while character true alone gives true.
            boolean firstTrue = ownSmall == Constants.TriState._true;
            boolean secondTrue = paragraphValue == Constants.TriState._true;
            boolean thirdTrue = tableValue == Constants.TriState._true;
            result = (firstTrue ^ secondTrue ^ thirdTrue) ? Constants.TriState._true : Constants.TriState._false;
        }
        return result;
    }

    /**
     * Size from the TextDefaults singleton. getFontSize and fetchFontSize use it when nothing in
     * the chain sets bit 0x20.
     */
    public double getDefaultFontSize() {
        return TextDefaults.getInstance().getFontSize();
    }

    /**
     * Same toggle scheme as resolveSmallCaps, but reading allCaps. The two share bit 0x400, so
     * after setSmallCapsFlag(true) alone this level answers an explicit false for all caps.
     */
    public Constants.TriState resolveAllCaps(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        Constants.TriState ownAll = Constants.TriState._invalid_bool;
        Constants.TriState paragraphValue = Constants.TriState._invalid_bool;
        Constants.TriState tableValue = Constants.TriState._invalid_bool;
        Constants.TriState defaultValue = Constants.TriState._invalid_bool;
        Constants.TriState scope = Constants.TriState._invalid_bool;
        if ((flagBits & 0x400) != 0) {
            if (allCaps) {
                scope = Constants.TriState._true;
            } else {
                scope = Constants.TriState._false;
            }
            AnimationTypes.StyleParent kind = getParagraphKind();
            switch (kind) {
                case _character_style_parent_character:
                    ownAll = scope;
                    break;
                case _character_style_parent_paragraph:
                    paragraphValue = scope;
                    break;
                case _character_style_parent_table:
                    tableValue = scope;
                    break;
                case _character_style_parent_defaults:
                    defaultValue = scope;
                    break;
                default:
                    break;
            }
        }
        if (canInherit(scope)) {
            LinkTargetResolver resolver = createResolver(tracked, scope == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                Constants.TriState state = props.resolveAllCaps(false);
                if (state != Constants.TriState._invalid_bool) {
                    AnimationTypes.StyleParent kind = props.getParagraphKind();
                    switch (kind) {
                        case _character_style_parent_character:
                            if (ownAll == Constants.TriState._invalid_bool) {
                                ownAll = state;
                            }
                            break;
                        case _character_style_parent_paragraph:
                            if (paragraphValue == Constants.TriState._invalid_bool) {
                                paragraphValue = state;
                            }
                            break;
                        case _character_style_parent_table:
                            if (tableValue == Constants.TriState._invalid_bool) {
                                tableValue = state;
                            }
                            break;
                        case _character_style_parent_defaults:
                            if (defaultValue == Constants.TriState._invalid_bool) {
                                defaultValue = state;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        // Example: the defaults level says false and the character level says true. The defaults
        // value, false, is returned without any toggling.
        if (defaultValue != Constants.TriState._invalid_bool) {
            result = defaultValue;
        } else if (ownAll != Constants.TriState._invalid_bool || paragraphValue != Constants.TriState._invalid_bool || tableValue != Constants.TriState._invalid_bool) {
            boolean firstTrue = ownAll == Constants.TriState._true;
            boolean secondTrue = paragraphValue == Constants.TriState._true;
            boolean thirdTrue = tableValue == Constants.TriState._true;
            result = (firstTrue ^ secondTrue ^ thirdTrue) ? Constants.TriState._true : Constants.TriState._false;
        }
        return result;
    }

    /**
     * Bit 0x400 is shared with allCaps, so this also makes the current allCaps value count as set
     * at this level.
     */
    public void setSmallCapsFlag(boolean smallCaps) {
        flagBits |= 0x400;
        this.smallCaps = smallCaps;
    }

    /**
     * Resolves the font through the chain; a theme-font choice comes through getFontValue. When
     * every level gives null, getDefaultFont supplies the name.
     */
    public MutableString getFont() {
        boolean preserve = resolveFlag(true);
        MutableString value = resolveFontText(true);
        if (value == null) {
            value = getDefaultFont();
        }
        resolveFlag(preserve);
        return value;
    }

    public void setAllCapsFlag(boolean allCaps) {
        flagBits |= 0x400;
        this.allCaps = allCaps;
    }

    /**
     * Prefers the font of the calculator when getCalculator returns one; otherwise the name comes
     * from TextDefaults.
     */
    public MutableString getDefaultFont() {
        MutableString result = null;
        CellFormat3 calculator = getCalculator();
        if (calculator != null) {
            result = calculator.getFont();
        } else {
            result = TextDefaults.getInstance().getFontName();
            if (result != null) {
                result.release();
            }
        }
        return result;
    }

    /**
     * Mirrors resolveOverline for the hidden field. Because setFont also sets bit 0x40 and clears
     * hidden, a level with an explicit font answers false and stops the walk.
     */
    public Constants.TriState resolveHidden(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        if ((flagBits & 0x40) != 0) {
            if (hidden) {
                return Constants.TriState._true;
            }
            return Constants.TriState._false;
        }
        if (canInherit(result)) {
            LinkTargetResolver resolver = createResolver(tracked, result == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                Constants.TriState state = props.resolveHidden(false);
                if (state != Constants.TriState._invalid_bool) {
                    result = state;
                    break;
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        return result;
    }

    public MutableString getFontRaw() {
        return font;
    }

    public void setShadow(boolean flag) {
        setShadowFlag(flag);
    }

    /**
     * Within the 0x40 group, hidden selects the calculator's minor font and overline its
     * major font; otherwise the stored font is returned. Both branches need getCalculator() to
     * be non-null.
     */
    public MutableString getFontValue() {
        if (isMinorFont()) {
            return getCalculator().getMinorFont();
        }
        if (isMajorFont()) {
            return getCalculator().getMajorFont();
        }
        return font;
    }

    /**
     * Marks the run as set in the theme's major font (the overline field, which getFontValue turns
     * into the major font and the DOCX writers into majorHAnsi); true drops an explicit font name.
     */
    public void setMajorFont(boolean value) {
        setOverlineFlag(value);
    }

    /** Marks the run as set in the theme's minor font (the hidden field, minorHAnsi). */
    public void setMinorFont(boolean value) {
        setHiddenFlag(value);
    }

    public void setMajorThemeFont(boolean value) {
        setMajorFont(value);
    }

    public void setMinorThemeFont(boolean value) {
        setMinorFont(value);
    }

    /** Turns the text's blur effect on or off (see BoolOptionSetter). */
    public void setBlur(boolean value) {
        blur = value;
    }

    /** Turns the text's glow effect on or off (see BoolOptionAltSetter). */
    public void setGlow(boolean value) {
        glow = value;
    }

    /**
     * Bit 0x800 marks the shadow field as set at this level; setShadow and setVanish both end
     * here.
     */
    public void setShadowFlag(boolean shadow) {
        flagBits |= 0x800;
        this.shadow = shadow;
    }

    /**
     * Returns the shading field when this level's bit 0x1000 is set; otherwise returns the first
     * non-null shading up the chain, or null when no level has one.
     */
    public Border resolveShading(boolean tracked) {
        Border result = null;
        if ((flagBits & 0x1000) != 0) {
            return shading;
        }
        // Plain walks like this one use resolve() and skip canInherit. Only the toggle resolvers
        // and the hidden and overline resolvers consult canInherit and use resolveNext.
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            Border border = props.resolveShading(false);
            if (border != null) {
                result = border;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * True only when the resolved hidden state is true; invalid, meaning no level answered, reads
     * as false.
     */
    public boolean isHidden() {
        boolean preserve = resolveFlag(true);
        Constants.TriState hidden = resolveHidden(true);
        resolveFlag(preserve);
        return hidden != Constants.TriState._invalid_bool && hidden == Constants.TriState._true;
    }

    /**
     * Nearest-level walk for the effect under bit 0x4000; null when no level has one.
     */
    public EffectTarget resolveEffect(boolean tracked) {
        EffectTarget result = null;
        if ((flagBits & 0x4000) != 0) {
            return borders;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            EffectTarget effect = props.resolveEffect(false);
            if (effect != null) {
                result = effect;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Returns the hidden field, the flag that selects the minor font in getFontValue.
     */
    public boolean isMinorFont() {
        return hidden;
    }

    /**
     * Nearest-level walk for the fill object under bit 0x2000. The local fill shadows the field
     * inside the loop.
     */
    public Fill resolveFill(boolean tracked) {
        Fill result = null;
        if ((flagBits & 0x2000) != 0) {
            return fill;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            Fill fill = props.resolveFill(false);
            if (fill != null) {
                result = fill;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Returns true when the resolved overline state, the major-font flag under bit 0x40, is true;
     * invalid reads as false.
     */
    public boolean isAllCapsRaw() {
        boolean preserve = resolveFlag(true);
        Constants.TriState overline = resolveOverline(true);
        resolveFlag(preserve);
        return overline != Constants.TriState._invalid_bool && overline == Constants.TriState._true;
    }

    /**
     * Only a LayoutNode2 owner yields a result. The previous sibling node's primary link is
     * returned, or null when there is no such sibling.
     */
    public CharacterProps getParentStyle() {
        CharacterProps result = null;
        BaseValue inner = getInner();
        if (inner instanceof LayoutNode2) {
            LayoutNode2 node = ((LayoutNode2) inner).getPreviousSibling();
            if (node != null) {
                result = node.findPrimaryLink();
            }
        }
        return result;
    }

    /**
     * Resolves caps through the chain and maps invalid, meaning no level sets caps, to normal.
     */
    public AnimationTypes.CapsMode getCapsType() {
        boolean preserve = resolveFlag(true);
        AnimationTypes.CapsMode mode = resolveCapsMode(true);
        resolveFlag(preserve);
        if (mode == AnimationTypes.CapsMode._dcs_invalid) {
            return AnimationTypes.CapsMode._dcs_normal;
        }
        return mode;
    }

    /**
     * Reads only this level's raw smallCaps and allCaps, with no bit check or inheritance, and
     * small caps wins when both are true. applyStyle copies caps through this.
     */
    public AnimationTypes.CapsMode getCapsMode() {
        AnimationTypes.CapsMode mode = AnimationTypes.CapsMode._dcs_normal;
        boolean small = isSmallCaps();
        boolean all = isAllCaps();
        if (small) {
            mode = AnimationTypes.CapsMode._dcs_small_caps;
        } else if (all) {
            mode = AnimationTypes.CapsMode._dcs_all_caps;
        }
        return mode;
    }

    /**
     * True only when the small-caps toggle resolves to true.
     */
    public boolean isSmallCapsSet() {
        boolean preserve = resolveFlag(true);
        boolean result = resolveSmallCaps(true) == Constants.TriState._true;
        resolveFlag(preserve);
        return result;
    }

    public boolean isSmallCaps() {
        return smallCaps;
    }

    /**
     * Returns true when the all-caps toggle (resolveAllCaps, bit 0x400) resolves to true.
     */
    public boolean isStrikeSet() {
        boolean preserve = resolveFlag(true);
        boolean result = resolveAllCaps(true) == Constants.TriState._true;
        resolveFlag(preserve);
        return result;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    /**
     * Returns true when the shadow toggle (resolveShadow, bit 0x800) resolves to true.
     */
    public boolean isOverlineSet() {
        boolean preserve = resolveFlag(true);
        Constants.TriState shadow = resolveShadow(true);
        resolveFlag(preserve);
        return shadow != Constants.TriState._invalid_bool && shadow == Constants.TriState._true;
    }

    public boolean isShadow() {
        return shadow;
    }

    public Border getShadingValue() {
        boolean preserve = resolveFlag(true);
        Border shading = resolveShading(true);
        resolveFlag(preserve);
        return shading;
    }

    /**
     * Creates the shading on first use, with this object as its parent, and sets bit 0x1000. Later
     * calls return the same Border.
     */
    public Border ensureShading() {
        if (shading == null) {
            flagBits |= 0x1000;
            shading = new Border(this);
        }
        return shading;
    }

    /**
     * Must match writeTo field for field. On top of the base record there are 35 fixed bytes: two
     * flags, a 2-byte underline, two line flags, 1 script byte, a 4-byte fill color, 4-byte
     * spacing, 8-byte size, 8-byte scale, two caps bytes, shadow and the shading marker. The
     * color, the font and any shading are added to that.
     */
    @Override
    public int getLength(OwnedDirtyFlag flagRef) {
        int size = super.getLength(flagRef);
        size = size + 1;
        size = size + 1;
        size = size + 2;
        size = size + color.getSerializedSize();
        size = size + 1;
        size = size + 1;
        size = size + 1;
        size = size + 4;
        size = size + 4;
        size = size + 8;
        size = size + 8;
        size = size + ArchiveCodec.getLengthOf(font);
        size = size + 1;
        size = size + 1;
        size = size + 1;
        size = size + 1;
        // The shading body is counted only when present, while the marker byte before it is
        // counted either way.
        if (shading != null) {
            size = size + shading.serializedSize();
        }
        return size;
    }

    /**
     * Resolves bold (bit 0x1) with the same toggle scheme as resolveSmallCaps: own and ancestor
     * values are filed by style kind, a defaults value wins, and otherwise the values are XORed.
     * fetchBold and isBoldResolved call it with true.
     */
    public Constants.TriState TestLongestWord(boolean flag) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        Constants.TriState ownValue = Constants.TriState._invalid_bool;
        Constants.TriState paragraphValue = Constants.TriState._invalid_bool;
        Constants.TriState tableValue = Constants.TriState._invalid_bool;
        Constants.TriState defaultValue = Constants.TriState._invalid_bool;
        Constants.TriState scope = Constants.TriState._invalid_bool;
        if ((flagBits & 0x1) != 0) {
            if (bold) {
                scope = Constants.TriState._true;
            } else {
                scope = Constants.TriState._false;
            }
            AnimationTypes.StyleParent kind = getParagraphKind();
            switch (kind) {
                case _character_style_parent_character:
                    ownValue = scope;
                    break;
                case _character_style_parent_paragraph:
                    paragraphValue = scope;
                    break;
                case _character_style_parent_table:
                    tableValue = scope;
                    break;
                case _character_style_parent_defaults:
                    defaultValue = scope;
                    break;
                default:
                    break;
            }
        }
        if (canInherit(scope)) {
            LinkTargetResolver resolver = createResolver(flag, scope == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                Constants.TriState state = props.TestLongestWord(false);
                if (state != Constants.TriState._invalid_bool) {
                    AnimationTypes.StyleParent kind = props.getParagraphKind();
                    switch (kind) {
                        case _character_style_parent_character:
                            if (ownValue == Constants.TriState._invalid_bool) {
                                ownValue = state;
                            }
                            break;
                        case _character_style_parent_paragraph:
                            if (paragraphValue == Constants.TriState._invalid_bool) {
                                paragraphValue = state;
                            }
                            break;
                        case _character_style_parent_table:
                            if (tableValue == Constants.TriState._invalid_bool) {
                                tableValue = state;
                            }
                            break;
                        case _character_style_parent_defaults:
                            if (defaultValue == Constants.TriState._invalid_bool) {
                                defaultValue = state;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        if (defaultValue != Constants.TriState._invalid_bool) {
            result = defaultValue;
        } else if (ownValue != Constants.TriState._invalid_bool || paragraphValue != Constants.TriState._invalid_bool || tableValue != Constants.TriState._invalid_bool) {
            boolean firstTrue = ownValue == Constants.TriState._true;
            boolean secondTrue = paragraphValue == Constants.TriState._true;
            boolean thirdTrue = tableValue == Constants.TriState._true;
            result = (firstTrue ^ secondTrue ^ thirdTrue) ? Constants.TriState._true : Constants.TriState._false;
        }
        return result;
    }

    /**
     * fontScale starts at 1 so that setEffectiveFontSize can divide by it, and the color starts automatic.
     * spacing takes the font color from TextDefaults.
     */
    public void initDefaults() {
        // All values come from the shared TextDefaults instance or are constants, so every new
        // instance starts from the same state.
        TextDefaults defaults = TextDefaults.getInstance();
        bold = defaults.isBold();
        italic = defaults.isItalic();
        AnimationTypes.UnderlineStyle underline = null;
        boolean underlineDefault = defaults.isUnderline();
        if (underlineDefault) {
            underline = AnimationTypes.UnderlineStyle._dus_single;
        } else {
            underline = AnimationTypes.UnderlineStyle._dus_none;
        }
        underlineType = underline;
        color = new ColorValue();
        color.setAuto(true);
        // singleUnderline takes TextDefaults.isStrike, since getStrikeType reads it as the single
        // line style.
        singleUnderline = defaults.isStrike();
        doubleUnderline = false;
        verticalAlign = AnimationTypes.ScriptStyle._dsss_normal;
        baselineShift = 0.0d;
        spacing = defaults.getFontColor();
        fontSize = 0.0d;
        fontScale = 1.0d;
        font = null;
        smallCaps = false;
        allCaps = false;
        shadow = false;
        shading = null;
        hidden = false;
        overline = false;
        borders = null;
        fill = null;
    }

    public void setBaseline(double baseline) {
        setBaselineShift(baseline);
    }

    /**
     * A size of 0 means unset: bit 0x20 is cleared and the scale reset to 1, so resolution walks
     * the chain. Any other size sets the bit and stores both values. Example: (12, 2) resolves to
     * 24.
     */
    public void setFontSize(double size, double scale) {
        if (size == 0.0d) {
            flagBits &= ~0x20;
            fontSize = 0.0d;
            fontScale = 1.0d;
        } else {
            flagBits |= 0x20;
            fontSize = size;
            fontScale = scale;
        }
    }

    /**
     * Stores an explicit color under bit 0x200 and turns auto off, so resolveColor and
     * resolveColorPoint then answer from this level.
     */
    public void setFillColor(int color) {
        flagBits |= 0x200;
        this.color.setValue(color);
        this.color.setAuto(false);
    }

    /**
     * Switches this level to an explicit font: hidden and overline are cleared, the old name
     * released and the new one retained unless it is the same object. Bit 0x40 follows the
     * argument, so null also withdraws any theme-font choice and lets resolution walk the chain.
     */
    public void setFont(MutableString value) {
        hidden = false;
        overline = false;
        if (value != font) {
            if (font != null) {
                font.release();
                font = null;
            }
            MutableString copy = null;
            if (value != null) {
                copy = (MutableString) value.retain();
            }
            font = copy;
        }
        if (value != null) {
            flagBits |= 0x40;
        } else {
            flagBits &= ~0x40;
        }
    }

    public void setCapsType(AnimationTypes.CapsMode mode) {
        setCapsMode(mode);
    }

    public void setLineStyle(AnimationTypes.LineStyle style) {
        setLineStyleFlags(style);
    }

    public void setVerticalAlign(AnimationTypes.ScriptStyle style) {
        setVerticalAlignValue(style);
    }

    public void setUnderlineType(AnimationTypes.UnderlineStyle style) {
        setUnderlineTypeValue(style);
    }

    @Override
    public FlaggedExpression copy() {
        // As Paragraph3.copy: a plain CharacterProps filled by copyTo, which clones the owned parts.
        CharacterProps props = new CharacterProps();
        copyTo(props);
        return props;
    }

    /**
     * Base fields go first. copyFrom then copies these properties, cloning the owned font,
     * shading, effect and fill.
     */
    @Override
    public void copyTo(FlaggedExpression expression) {
        super.copyTo(expression);
        CharacterProps props = (CharacterProps) expression;
        props.copyFrom(this);
    }

    /**
     * Replaces the owned fill. The old one is released, bit 0x2000 follows the argument, and the
     * new one is retained, so the caller keeps its own reference; copyFrom releases that reference
     * right after the call.
     */
    public void setFill(Fill value) {
        if (fill != null) {
            fill.release();
            fill = null;
        }
        if (value != null) {
            flagBits |= 0x2000;
        } else {
            flagBits &= ~0x2000;
        }
        Fill copy = value != null ? (Fill) value.retain() : null;
        fill = copy;
    }

    /**
     * Same ownership steps as setFill, for the effect under bit 0x4000.
     */
    public void setEffect(EffectTarget value) {
        if (borders != null) {
            borders.release();
            borders = null;
        }
        if (value != null) {
            flagBits |= 0x4000;
        } else {
            flagBits &= ~0x4000;
        }
        EffectTarget copy = value != null ? (EffectTarget) value.retain() : null;
        borders = copy;
    }

    /** The run border (w:bdr) is kept as the shading Border (bit 0x1000); see setShading. */
    public void setBorders(Border border) {
        setShading(border);
    }

    /**
     * Same ownership steps as setFill, for the shading under bit 0x1000.
     */
    public void setShading(Border value) {
        if (shading != null) {
            shading.release();
            shading = null;
        }
        if (value != null) {
            flagBits |= 0x1000;
        } else {
            flagBits &= ~0x1000;
        }
        Border copy = value != null ? (Border) value.retain() : null;
        shading = copy;
    }

    /**
     * Copies every property of target into this object. The owned font, shading, effect and fill
     * are cloned, not shared, and each clone is released once its setter has retained it.
     */
    public void copyFrom(CharacterProps target) {
        char flags = target.getFlags();
        // Keeps the bits above 0x7fff from this object and takes the 15 property bits from target:
        // own 0x8001 and target 0x0042 give 0x8042.
        flagBits = (char) (flagBits & ~0x7fff | flags & 0x7fff);
        bold = target.bold;
        italic = target.italic;
        underlineType = target.underlineType;
        ColorValue source = target.color;
        source.copyTo(color);
        singleUnderline = target.singleUnderline;
        doubleUnderline = target.doubleUnderline;
        verticalAlign = target.verticalAlign;
        baselineShift = target.baselineShift;
        spacing = target.spacing;
        fontSize = target.fontSize;
        fontScale = target.fontScale;
        // hidden and overline are copied before setFont, which clears both again. The setters
        // never leave a font name together with either flag, because setHiddenFlag and
        // setOverlineFlag drop the font when they set their flag.
        if ((flags & 0x40) != 0) {
            hidden = target.hidden;
            overline = target.overline;
            if (target.font != null) {
                MutableString cloned = ArchiveCodec.copyValue(target.font, true, Constants.TriState._invalid_bool);
                setFont(cloned);
                if (cloned != null) {
                    cloned.release();
                }
            }
        } else {
            // When target lacks bit 0x40, setFont(null) releases this level's font and clears the
            // bit.
            MutableString empty = null;
            setFont(empty);
            hidden = false;
            overline = false;
        }
        smallCaps = target.smallCaps;
        allCaps = target.allCaps;
        shadow = target.shadow;
        blur = target.blur;
        glow = target.glow;
        characterSpacing = target.characterSpacing;
        // Depends on target.shading being non-null whenever target's bit 0x1000 is set, which
        // setShading and ensureShading keep. cloneWithParent makes this object the clone's parent.
        if ((flags & 0x1000) != 0) {
            Border copy = target.shading.cloneWithParent(this);
            setShading(copy);
            if (copy != null) {
                copy.release();
            }
        } else {
            Border empty = null;
            setShading(empty);
        }
        // Same pattern for the effect: bit 0x4000 implies target.borders is non-null, and the copy
        // is parented to this object.
        if ((flags & 0x4000) != 0) {
            EffectTarget cloned = target.borders.copy(this);
            setEffect(cloned);
            if (cloned != null) {
                cloned.release();
            }
        } else {
            EffectTarget empty = null;
            setEffect(empty);
        }
        // Same pattern for the fill under bit 0x2000.
        if ((flags & 0x2000) != 0) {
            Fill cloned = target.fill.copy(this);
            setFill(cloned);
            if (cloned != null) {
                cloned.release();
            }
        } else {
            Fill empty = null;
            setFill(empty);
        }
    }

    /**
     * Copies the properties that props has set, or all of them when flag is true. With props null
     * and flag true, it resets to fixed values: fill RGB 255, spacing -256, size 11 through
     * setEffectiveFontSize (divided by the current scale), no font, and normal alignment and caps. setLeft and
     * setRight are copied whenever props is non-null.
     */
    public void applyStyle(CharacterProps props, boolean flag) {
        if (props != null) {
            char flags = props.getFlags();
            // Each group is copied when flag forces it or when props has set that group's bit.
            // Most values come from props' raw fields or from getFillRgb, not from its resolved
            // chain.
            if (flag || (flags & 0x1) != 0) {
                setBoldAlias(props.isBold());
            }
            if (flag || (flags & 0x2) != 0) {
                setItalicAlias(props.isItalicValue());
            }
            if (flag || (flags & 0x4) != 0) {
                setUnderlineType(props.getUnderlineValue());
            }
            if (flag || (flags & 0x8) != 0) {
                setHighlight(props.getFillRgb());
            }
            if (flag || (flags & 0x10) != 0) {
                setSpacingRaw(props.getSpacing());
            }
            if (flag || (flags & 0x20) != 0) {
                // props' raw size goes through setEffectiveFontSize, so it is divided by this
                // object's scale. A raw 12 with own scale 2 stores 6, which resolves back to 12.
                setEffectiveFontSize(props.getFontSizeRaw());
            }
            // The theme-font flags take precedence over a font name, in getFontValue's order:
            // minor first, then major, then the raw font.
            if (flag || (flags & 0x40) != 0) {
                if (props.isMinorFont()) {
                    setHidden(true);
                } else if (props.isMajorFont()) {
                    setOverline(true);
                } else {
                    MutableString value = props.getFontRaw();
                    setFontText(value);
                }
            }
            if (flag || (flags & 0x80) != 0) {
                setLineStyle(props.getStrikeType());
            }
            // These two read props through its resolvers. setBaseline re-derives the alignment
            // from the sign of the shift, so the shift decides the final alignment.
            if (flag || (flags & 0x100) != 0) {
                setVerticalAlign(props.getVerticalAlignValue());
                setBaseline(props.getBaselineShiftValue());
            }
            // setFillColor turns auto off. Only a forced copy restores props' auto state, and when
            // that state is true, setColorResolved(true) also clears bit 0x200 again.
            if (flag || (flags & 0x200) != 0) {
                setFillColor(props.getColorRaw().getValue());
                if (flag) {
                    setColorResolved(props.getColorRaw().isAuto());
                }
            }
            if (flag || (flags & 0x400) != 0) {
                setCapsType(props.getCapsMode());
            }
            if (flag || (flags & 0x800) != 0) {
                setShadow(props.isShadow());
            }
            setLeft(props.getLeft());
            setRight(props.getRight());
        } else if (flag) {
            setBoldAlias(false);
            setItalicAlias(false);
            setUnderlined(false);
            // 255 matches what getFillRgb gives without a fill, and -256 what resolveSpacingValue
            // gives when no level sets spacing; here both are stored with their bits set.
            setHighlight(255);
            setSpacingRaw(-256);
            setEffectiveFontSize(11.0d);
            MutableString nullFont = null;
            setFontText(nullFont);
            setLineStyleFromFlag(false);
            setVerticalAlign(AnimationTypes.ScriptStyle._dsss_normal);
            setBaseline(0.0d);
            setFillColor(255);
            setCapsType(AnimationTypes.CapsMode._dcs_normal);
            setShadow(false);
        }
    }

    /**
     * Reads the fields in writeTo's order after the base record, advancing cursor by each field's
     * width. Multi-byte integers and doubles are little-endian.
     */
    @Override
    public void readFrom(byte[] data, ByteBuf cursor, OwnedDirtyFlag context) {
        super.readFrom(data, cursor, context);
        boolean bold = data[cursor.get()] != 0;
        this.bold = bold;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        boolean italic = data[cursor.get()] != 0;
        this.italic = italic;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        // Two bytes, low byte first: bytes 0x02 0x01 give 0x0102, which goes to
        // UnderlineStyle.fromValue.
        char underline = (char) ((data[cursor.get()] & 0xff) + ((data[cursor.get() + 1] & 0xff) << 8));
        AnimationTypes.UnderlineStyle underlineStyle = AnimationTypes.UnderlineStyle.fromValue(underline);
        underlineType = underlineStyle;
        if (cursor != null) {
            cursor.set(cursor.get() + 2);
        }
        color.readFrom(data, cursor);
        boolean singleUnderline = data[cursor.get()] != 0;
        this.singleUnderline = singleUnderline;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        boolean doubleUnderline = data[cursor.get()] != 0;
        this.doubleUnderline = doubleUnderline;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        AnimationTypes.ScriptStyle scriptStyle = AnimationTypes.ScriptStyle.fromValue(data[cursor.get()]);
        verticalAlign = scriptStyle;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        // The four bytes are always consumed. They reach the fill only when flagBits already has
        // 0x8 at this point, in which case setHighlight rebuilds the solid fill and takes its
        // opacity from the low byte.
        int fillRgb = (data[cursor.get()] & 0xff) + ((data[cursor.get() + 1] & 0xff) << 8) + ((data[cursor.get() + 2] & 0xff) << 16) + ((data[cursor.get() + 3] & 0xff) << 24);
        if (cursor != null) {
            cursor.set(cursor.get() + 4);
        }
        if ((flagBits & 0x8) != 0) {
            setHighlight(fillRgb);
        }
        int spacingValue = (data[cursor.get()] & 0xff) + ((data[cursor.get() + 1] & 0xff) << 8) + ((data[cursor.get() + 2] & 0xff) << 16) + ((data[cursor.get() + 3] & 0xff) << 24);
        spacing = spacingValue;
        if (cursor != null) {
            cursor.set(cursor.get() + 4);
        }
        // ByteBuffer.wrap reads the 8 bytes at the cursor without moving it, so the cursor is
        // advanced by hand afterwards.
        double size = ByteBuffer.wrap(data, cursor.get(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        fontSize = size;
        if (cursor != null) {
            cursor.set(cursor.get() + 8);
        }
        double scale = ByteBuffer.wrap(data, cursor.get(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        fontScale = scale;
        if (cursor != null) {
            cursor.set(cursor.get() + 8);
        }
        // ArchiveCodec.readValue moves the cursor past the stored value. The old font is released
        // and the value read is taken over as is, with bit 0x40 left as it was.
        CellHolder holder = new CellHolder();
        ArchiveCodec.readValue(data, cursor, holder, 0);
        if (font != null) {
            font.release();
            font = null;
        }
        font = (MutableString) holder.getCell();
        boolean smallCaps = data[cursor.get()] != 0;
        this.smallCaps = smallCaps;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        boolean allCaps = data[cursor.get()] != 0;
        this.allCaps = allCaps;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        boolean shadow = data[cursor.get()] != 0;
        this.shadow = shadow;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        // The presence byte decides whether a shading body follows. When it does, ensureShading
        // reuses or creates the Border, setting bit 0x1000, before the body is read.
        boolean shadingPresent = data[cursor.get()] != 0;
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        if (shadingPresent) {
            Border target = ensureShading();
            target.readFrom(data, cursor);
        }
    }

    /**
     * Writes exactly the fields getLength counts, in the order readFrom expects; data needs room
     * for that many bytes from the cursor.
     */
    @Override
    public void writeTo(byte[] data, ByteBuf cursor, OwnedDirtyFlag context) {
        super.writeTo(data, cursor, context);
        data[cursor.get()] = (byte) (bold ? 1 : 0);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        data[cursor.get()] = (byte) (italic ? 1 : 0);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        // The underline value goes out as two bytes, low byte first.
        data[cursor.get()] = (byte) ((short) (char) underlineType.getValue() & 0xff);
        data[cursor.get() + 1] = (byte) (((short) (char) underlineType.getValue() & 0xff00) >>> 8);
        if (cursor != null) {
            cursor.set(cursor.get() + 2);
        }
        color.writeTo(data, cursor);
        data[cursor.get()] = (byte) (singleUnderline ? 1 : 0);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        data[cursor.get()] = (byte) (doubleUnderline ? 1 : 0);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        data[cursor.get()] = (byte) verticalAlign.getValue();
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        // getFillRgb is recomputed for each byte and written little-endian, so 0x1122337F becomes
        // 7F 33 22 11.
        data[cursor.get()] = (byte) (getFillRgb() & 0xff);
        data[cursor.get() + 1] = (byte) ((getFillRgb() & 0xff00) >>> 8);
        data[cursor.get() + 2] = (byte) ((getFillRgb() & 0xff0000) >>> 16);
        // & ~0xffffff keeps only the top byte, and >>> moves it down without sign fill.
        data[cursor.get() + 3] = (byte) ((getFillRgb() & ~0xffffff) >>> 24);
        if (cursor != null) {
            cursor.set(cursor.get() + 4);
        }
        data[cursor.get()] = (byte) (spacing & 0xff);
        data[cursor.get() + 1] = (byte) ((spacing & 0xff00) >>> 8);
        data[cursor.get() + 2] = (byte) ((spacing & 0xff0000) >>> 16);
        data[cursor.get() + 3] = (byte) ((spacing & ~0xffffff) >>> 24);
        if (cursor != null) {
            cursor.set(cursor.get() + 4);
        }
        ByteBuffer.wrap(data, cursor.get(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(fontSize);
        if (cursor != null) {
            cursor.set(cursor.get() + 8);
        }
        ByteBuffer.wrap(data, cursor.get(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(fontScale);
        if (cursor != null) {
            cursor.set(cursor.get() + 8);
        }
        // The font goes through ArchiveCodec, matching ArchiveCodec.getLengthOf in getLength.
        ArchiveCodec.writeValue(data, cursor, font);
        data[cursor.get()] = (byte) (smallCaps ? 1 : 0);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        data[cursor.get()] = (byte) (allCaps ? 1 : 0);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        data[cursor.get()] = (byte) (shadow ? 1 : 0);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        // A marker of 1 tells readFrom that a shading body follows.
        data[cursor.get()] = (byte) (shading == null ? 0 : 1);
        if (cursor != null) {
            cursor.set(cursor.get() + 1);
        }
        if (shading != null) {
            shading.writeTo(data, cursor);
        }
    }

    /**
     * Stores the resolved bold value in holder and returns true. When no level sets bold it
     * returns false and leaves holder untouched.
     */
    public boolean fetchBold(BoolHolder holder) {
        boolean success = true;
        boolean preserve = resolveFlag(true);
        Constants.TriState isBold = TestLongestWord(true);
        if (isBold != Constants.TriState._invalid_bool) {
            if (holder != null) {
                boolean value = isBold == Constants.TriState._true;
                holder.set(value);
            }
        } else {
            success = false;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * When no level sets a size and tracked is true, the TextDefaults size is stored and true
     * returned. With tracked false the call returns false and sizeRef is left untouched.
     */
    public boolean fetchFontSize(MutableDouble sizeRef, boolean tracked) {
        boolean preserve = resolveFlag(true);
        boolean success = resolveFontSize(sizeRef, true);
        if (!success && tracked) {
            if (sizeRef != null) {
                sizeRef.set(getDefaultFontSize());
            }
            success = true;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Resolves the bit 0x8 fill color and stores it converted by ColorMath.toPlatformOrder. When
     * nothing resolves, the method returns false and the -256 seed never reaches cursor.
     */
    public boolean fetchFillRgb(ByteBuf cursor) {
        boolean success = true;
        boolean preserve = resolveFlag(true);
        ByteBuf buffer = new ByteBuf(-256);
        boolean resolved = resolveFillRgb(buffer, true);
        if (resolved) {
            int fillRgb = buffer.get();
            fillRgb = ColorMath.toPlatformOrder(fillRgb);
            if (cursor != null) {
                cursor.set(fillRgb);
            }
        } else {
            success = false;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Writes the explicit color (bit 0x200) of the nearest level that has one into cursor and
     * returns true. When none has one it returns false, and cursor is written by no level.
     */
    public boolean resolveColor(ByteBuf cursor, boolean tracked) {
        boolean foundColor = true;
        if ((flagBits & 0x200) != 0) {
            if (cursor != null) {
                int value = color.getValue();
                cursor.set(value);
            }
            return foundColor;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        foundColor = false;
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean state = props.resolveColor(cursor, false);
            if (state) {
                foundColor = true;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return foundColor;
    }

    /**
     * Like fetchFontSize: an unresolved font with tracked true yields getDefaultFont and true,
     * while tracked false returns the plain resolution result.
     */
    public boolean fetchFont(CellHolder holder, boolean tracked) {
        boolean success = true;
        boolean preserve = resolveFlag(true);
        boolean value = resolveFont(holder, true);
        if (!value && tracked) {
            if (holder != null) {
                holder.setCell(getDefaultFont());
            }
        } else {
            success = value;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Unlike loadVerticalAlign, an unresolved line style still writes none into styleRef, while
     * the return value is false.
     */
    public boolean loadLineStyle(AnimationTypes.LineStyleHolder styleRef) {
        boolean preserve = resolveFlag(true);
        boolean success = false;
        AnimationTypes.LineStyle element = resolveLineStyle(true);
        if (element == AnimationTypes.LineStyle._dss_invalid) {
            if (styleRef != null) {
                styleRef.set(AnimationTypes.LineStyle._dss_none);
            }
        } else {
            if (styleRef != null) {
                styleRef.set(element);
            }
            success = true;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * An unresolved alignment returns false and leaves styleRef untouched.
     */
    public boolean loadVerticalAlign(AnimationTypes.ScriptHolder styleRef) {
        boolean preserve = resolveFlag(true);
        boolean success = true;
        AnimationTypes.ScriptStyle element = resolveVerticalAlign(true);
        if (element != AnimationTypes.ScriptStyle._dsss_invalid) {
            if (styleRef != null) {
                styleRef.set(element);
            }
        } else {
            success = false;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * An unresolved underline type returns false and leaves styleRef untouched.
     */
    public boolean loadUnderlineType(AnimationTypes.UnderlineHolder styleRef) {
        boolean preserve = resolveFlag(true);
        boolean success = true;
        AnimationTypes.UnderlineStyle element = resolveUnderlineType(true);
        if (element != AnimationTypes.UnderlineStyle._dus_invalid) {
            if (styleRef != null) {
                styleRef.set(element);
            }
        } else {
            success = false;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Any resolved underline style other than none reads as true; false means no level sets bit
     * 0x4.
     */
    public boolean fetchUnderline(BoolHolder holder) {
        boolean success = true;
        boolean preserve = resolveFlag(true);
        AnimationTypes.UnderlineHolder styleHolder = new AnimationTypes.UnderlineHolder(AnimationTypes.UnderlineStyle._dus_none);
        boolean value = loadUnderlineType(styleHolder);
        if (value) {
            if (holder != null) {
                boolean boolValue = styleHolder.get() != AnimationTypes.UnderlineStyle._dus_none;
                holder.set(boolValue);
            }
        } else {
            success = false;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Reads true for a single or double line. holder is written only when a style resolved, even
     * though loadLineStyle puts none into styleHolder otherwise.
     */
    public boolean fetchLineStyle(BoolHolder holder) {
        boolean success = false;
        boolean preserve = resolveFlag(true);
        AnimationTypes.LineStyleHolder styleHolder = new AnimationTypes.LineStyleHolder(AnimationTypes.LineStyle._dss_none);
        boolean value = loadLineStyle(styleHolder);
        if (value) {
            if (holder != null) {
                boolean boolValue = styleHolder.get() != AnimationTypes.LineStyle._dss_none;
                holder.set(boolValue);
            }
            success = true;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Resolves italic (bit 0x2) through isSmallCapsResolved and stores it in holder; returns false
     * when no level sets italic.
     */
    public boolean fetchItalic(BoolHolder holder) {
        boolean success = true;
        boolean preserve = resolveFlag(true);
        Constants.TriState italic = isSmallCapsResolved(true);
        boolean value = italic != Constants.TriState._invalid_bool;
        if (value && holder != null) {
            boolean boolValue = italic == Constants.TriState._true;
            holder.set(boolValue);
        }
        if (!value) {
            success = false;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Compares this level's raw fields, not resolved values, and stops at the first difference.
     * blur, glow, characterSpacing, the effect, the fill beyond getFillRgb and the flag bits are
     * not compared.
     */
    public boolean sameAs(CharacterProps props) {
        boolean matches = true;
        if (bold != props.bold) {
            matches = false;
        } else if (italic != props.italic) {
            matches = false;
        } else if (underlineType != props.underlineType) {
            matches = false;
        } else if (!color.sameAs(props.color)) {
            matches = false;
        } else if (singleUnderline != props.singleUnderline) {
            matches = false;
        } else if (doubleUnderline != props.doubleUnderline) {
            matches = false;
        } else if (verticalAlign != props.verticalAlign) {
            matches = false;
        } else if (getFillRgb() != props.getFillRgb()) {
            matches = false;
        } else if (spacing != props.spacing) {
            matches = false;
        } else if (fontSize != props.fontSize) {
            matches = false;
        } else if (fontScale != props.fontScale) {
            matches = false;
        } else if (hidden) {
            // Which font check runs depends on this object only. If hidden, props must be hidden;
            // if overline, props must have overline; otherwise the two font names are compared by
            // value.
            if (!props.hidden) {
                matches = false;
            }
        } else if (overline) {
            if (!props.overline) {
                matches = false;
            }
        } else if (!ArchiveCodec.isEqualValue(font, props.font)) {
            matches = false;
        }
        if (matches) {
            if (smallCaps != props.smallCaps) {
                matches = false;
            } else if (allCaps != props.allCaps) {
                matches = false;
            } else if (shadow != props.shadow) {
                matches = false;
            } else if (shading != null && props.shading == null) {
                matches = false;
            } else if (shading == null && props.shading != null) {
                matches = false;
            } else if (shading != null && props.shading != null) {
                // Reached only when both sides have shading, since shading on just one side has
                // already failed above.
                if (!shading.sameAs(props.shading)) {
                    matches = false;
                }
            }
        }
        return matches;
    }

    /**
     * Takes the effective size and keeps the current scale, so resolving gives the same size back.
     * With scale 2, setEffectiveFontSize(24) stores 12, which resolves to 12 * 2 = 24. A size of 0 clears the
     * font-size bit.
     */
    public void setEffectiveFontSize(double size) {
        setFontSize(size / fontScale, fontScale);
    }

    /**
     * Sets the fill color. Bit 0x8 is set, an owned solid fill is created if needed (ensureFill
     * also sets 0x2000), and the opacity is taken from the low byte, so 0x112233FF is fully opaque
     * and 0x11223380 gives 128/255.
     */
    public void setHighlight(int color) {
        flagBits |= 0x8;
        Fill fillRef = ensureFill();
        fillRef.setType(TextEnums.FillKind._ft_solid);
        fillRef.setColor(color);
        // the low byte is the opacity out of 255
        fillRef.applyOpacity(1.0d * (char) (color & 0xff) / 255.0d);
        // While the explicit color is automatic, the value is copied into it too.
        // setColorResolved(true) then clears bit 0x200 again and keeps auto on, so the color stays
        // automatic with this value stored.
        if (this.color.isAuto()) {
            setFillColor(color);
            setColorResolved(true);
        }
    }

    public void setBoldFlag(boolean bold) {
        flagBits |= 0x1;
        this.bold = bold;
    }

    /**
     * True only when bold resolves to true; invalid reads as false.
     */
    public boolean isBoldResolved() {
        boolean preserve = resolveFlag(true);
        Constants.TriState bold = TestLongestWord(true);
        resolveFlag(preserve);
        return bold != Constants.TriState._invalid_bool && bold == Constants.TriState._true;
    }

    public void setSpacingRaw(int spacing) {
        flagBits |= 0x10;
        this.spacing = spacing;
    }

    public void setBoldAlias(boolean bold) {
        setBoldFlag(bold);
    }

    /**
     * true clears bit 0x200 and turns auto on, so resolveColor walks the chain again. false only
     * turns auto off and leaves the bit as it is.
     */
    public void setColorResolved(boolean resolved) {
        if (resolved) {
            flagBits &= ~0x200;
        }
        color.setAuto(resolved);
    }

    /**
     * Takes a color in platform order and converts it with toPlatformOrderInverse before storing
     * it as the fill; getTextColor converts it back.
     */
    public void setTextColor(int color) {
        setHighlight(ColorMath.toPlatformOrderInverse(color));
    }

    /**
     * Same conversion as setTextColor, but the result is stored in the spacing field under bit
     * 0x10, which getHighlightColor reads.
     */
    public void setSpacingColor(int spacing) {
        int value = ColorMath.toPlatformOrderInverse(spacing);
        setSpacingRaw(value);
    }

    public void setItalicAlias(boolean italic) {
        setItalic(italic);
    }

    public void setItalic(boolean italic) {
        flagBits |= 0x2;
        this.italic = italic;
    }

    /**
     * True only when the italic toggle (isSmallCapsResolved) resolves to true.
     */
    public boolean isItalic() {
        boolean preserve = resolveFlag(true);
        Constants.TriState italic = isSmallCapsResolved(true);
        resolveFlag(preserve);
        return italic != Constants.TriState._invalid_bool && italic == Constants.TriState._true;
    }

    public boolean isItalicValue() {
        return italic;
    }

    /**
     * Resolves italic (bit 0x2, field italic) with the toggle scheme of resolveSmallCaps. isItalic
     * and fetchItalic read it.
     */
    public Constants.TriState isSmallCapsResolved(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        Constants.TriState ownValue = Constants.TriState._invalid_bool;
        Constants.TriState paragraphValue = Constants.TriState._invalid_bool;
        Constants.TriState tableValue = Constants.TriState._invalid_bool;
        Constants.TriState defaultValue = Constants.TriState._invalid_bool;
        Constants.TriState scope = Constants.TriState._invalid_bool;
        if ((flagBits & 0x2) != 0) {
            if (italic) {
                scope = Constants.TriState._true;
            } else {
                scope = Constants.TriState._false;
            }
            AnimationTypes.StyleParent kind = getParagraphKind();
            switch (kind) {
                case _character_style_parent_character:
                    ownValue = scope;
                    break;
                case _character_style_parent_paragraph:
                    paragraphValue = scope;
                    break;
                case _character_style_parent_table:
                    tableValue = scope;
                    break;
                case _character_style_parent_defaults:
                    defaultValue = scope;
                    break;
                default:
                    break;
            }
        }
        if (canInherit(scope)) {
            LinkTargetResolver resolver = createResolver(tracked, scope == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                Constants.TriState state = props.isSmallCapsResolved(false);
                if (state != Constants.TriState._invalid_bool) {
                    AnimationTypes.StyleParent kind = props.getParagraphKind();
                    switch (kind) {
                        case _character_style_parent_character:
                            if (ownValue == Constants.TriState._invalid_bool) {
                                ownValue = state;
                            }
                            break;
                        case _character_style_parent_paragraph:
                            if (paragraphValue == Constants.TriState._invalid_bool) {
                                paragraphValue = state;
                            }
                            break;
                        case _character_style_parent_table:
                            if (tableValue == Constants.TriState._invalid_bool) {
                                tableValue = state;
                            }
                            break;
                        case _character_style_parent_defaults:
                            if (defaultValue == Constants.TriState._invalid_bool) {
                                defaultValue = state;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        if (defaultValue != Constants.TriState._invalid_bool) {
            result = defaultValue;
        } else if (ownValue != Constants.TriState._invalid_bool || paragraphValue != Constants.TriState._invalid_bool || tableValue != Constants.TriState._invalid_bool) {
            boolean firstTrue = ownValue == Constants.TriState._true;
            boolean secondTrue = paragraphValue == Constants.TriState._true;
            boolean thirdTrue = tableValue == Constants.TriState._true;
            result = (firstTrue ^ secondTrue ^ thirdTrue) ? Constants.TriState._true : Constants.TriState._false;
        }
        return result;
    }

    public void setFontText(MutableString value) {
        setFont(value);
    }

    /** Double strikethrough on, or off when it is on (a single strikethrough stays). */
    public void setDoubleStrike(boolean flag) {
        if (flag) {
            setLineStyle(AnimationTypes.LineStyle._dss_double);
        } else if (getStrikethrough() == AnimationTypes.LineStyle._dss_double) {
            setLineStyle(AnimationTypes.LineStyle._dss_none);
        }
    }

    /**
     * true gives a single line and false clears both line fields. Either way bit 0x80 ends up set,
     * so false counts as an explicit off.
     */
    public void setLineStyleFromFlag(boolean flag) {
        AnimationTypes.LineStyle lineStyle = null;
        if (flag) {
            lineStyle = AnimationTypes.LineStyle._dss_single;
        } else {
            lineStyle = AnimationTypes.LineStyle._dss_none;
        }
        setLineStyle(lineStyle);
    }

    /**
     * Any style other than single or double, none included, clears both fields while still marking
     * bit 0x80.
     */
    public void setLineStyleFlags(AnimationTypes.LineStyle style) {
        flagBits |= 0x80;
        boolean single = style == AnimationTypes.LineStyle._dss_single;
        setSingleUnderline(single);
        boolean doubleStyle = style == AnimationTypes.LineStyle._dss_double;
        setDoubleUnderline(doubleStyle);
    }

    /**
     * Stores the style as given and marks bit 0x4; an ancestor's value is then never consulted by
     * resolveUnderlineType.
     */
    public void setUnderlineTypeValue(AnimationTypes.UnderlineStyle style) {
        flagBits |= 0x4;
        underlineType = style;
    }

    public void setUnderlined(boolean underlined) {
        AnimationTypes.UnderlineStyle underlineStyle = null;
        if (underlined) {
            underlineStyle = AnimationTypes.UnderlineStyle._dus_single;
        } else {
            underlineStyle = AnimationTypes.UnderlineStyle._dus_none;
        }
        setUnderlineType(underlineStyle);
    }

    public void setUnderlinedValue(boolean underlined) {
        AnimationTypes.UnderlineStyle value = null;
        if (underlined) {
            value = AnimationTypes.UnderlineStyle._dus_single;
        } else {
            value = AnimationTypes.UnderlineStyle._dus_none;
        }
        setUnderlineTypeValue(value);
    }

    public double getFontSizeRaw() {
        return fontSize;
    }

    /**
     * Resolves through the chain and reads an unresolved type as none.
     */
    public AnimationTypes.UnderlineStyle getUnderlineType() {
        boolean preserve = resolveFlag(true);
        AnimationTypes.UnderlineStyle style = resolveUnderlineType(true);
        resolveFlag(preserve);
        if (style == AnimationTypes.UnderlineStyle._dus_invalid) {
            return AnimationTypes.UnderlineStyle._dus_none;
        }
        return style;
    }

    /**
     * Checks only this level's raw underlineType, without the bit or inheritance.
     */
    public boolean hasUnderline() {
        AnimationTypes.UnderlineStyle style = getUnderlineValue();
        return style != AnimationTypes.UnderlineStyle._dus_none;
    }

    public AnimationTypes.UnderlineStyle getUnderlineValue() {
        return underlineType;
    }

    /**
     * Resolves the explicit color. The result can be null when no level sets bit 0x200 (see
     * resolveColorPoint).
     */
    public ColorValue getColorValue() {
        boolean preserve = resolveFlag(true);
        ColorValue value = resolveColorPoint(true);
        resolveFlag(preserve);
        return value;
    }

    /**
     * The underline's color: the explicit color kept under flag 0x200 (RunProperties writes it as
     * w:u's color), else the text color found through the style chain (see resolveColorPoint).
     */
    public ColorValue getUnderlineColor() {
        return getColorValue();
    }

    public void setDoubleUnderline(boolean doubleUnderline) {
        flagBits |= 0x80;
        this.doubleUnderline = doubleUnderline;
    }

    public ColorValue getColorRaw() {
        return color;
    }

    /**
     * Resolves the line style and reads invalid as none.
     */
    public AnimationTypes.LineStyle getLineStyle() {
        boolean preserve = resolveFlag(true);
        AnimationTypes.LineStyle style = resolveLineStyle(true);
        resolveFlag(preserve);
        if (style == AnimationTypes.LineStyle._dss_invalid) {
            return AnimationTypes.LineStyle._dss_none;
        }
        return style;
    }

    /**
     * Returns this level's alignment under bit 0x100, else the first ancestor value that is not
     * invalid.
     */
    public AnimationTypes.ScriptStyle resolveVerticalAlign(boolean tracked) {
        AnimationTypes.ScriptStyle result = AnimationTypes.ScriptStyle._dsss_invalid;
        if ((flagBits & 0x100) != 0) {
            return verticalAlign;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            AnimationTypes.ScriptStyle style = props.resolveVerticalAlign(false);
            if (style != AnimationTypes.ScriptStyle._dsss_invalid) {
                result = style;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * This level's value under bit 0x100 is returned even when it is 0. An ancestor shift of 0
     * counts as unset, so the walk continues past it, and 0 comes back when no level has a
     * non-zero shift.
     */
    public double resolveBaselineShift(boolean tracked) {
        if ((flagBits & 0x100) != 0) {
            return baselineShift;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        double result = 0.0d;
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            double shift = props.resolveBaselineShift(false);
            if (shift != 0.0d) {
                result = shift;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Checks only this level's raw line fields via getStrikeType.
     */
    public boolean hasStrike() {
        AnimationTypes.LineStyle style = getStrikeType();
        return style != AnimationTypes.LineStyle._dss_none;
    }

    /**
     * Returns the fill color of the first level with bit 0x8, or 255 when none has it. The buffer
     * carries the ancestor's value out of resolveFillRgb.
     */
    public int resolveFillRgbValue(boolean tracked) {
        int result = 255;
        if ((flagBits & 0x8) != 0) {
            return getFillRgb();
        }
        ByteBuf buffer = new ByteBuf(255);
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean found = props.resolveFillRgb(buffer, false);
            if (found) {
                result = buffer.get();
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Reads only this level's fields; singleUnderline is checked first, so both true reads as
     * single.
     */
    public AnimationTypes.LineStyle getStrikeType() {
        AnimationTypes.LineStyle style = AnimationTypes.LineStyle._dss_none;
        if (singleUnderline) {
            return AnimationTypes.LineStyle._dss_single;
        }
        if (doubleUnderline) {
            return AnimationTypes.LineStyle._dss_double;
        }
        return style;
    }

    /**
     * Returns the spacing value of the first level with bit 0x10, or -256 when none sets it.
     */
    public int resolveSpacingValue(boolean tracked) {
        int result = -256;
        if ((flagBits & 0x10) != 0) {
            return spacing;
        }
        ByteBuf buffer = new ByteBuf(255);
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean found = props.resolveSpacing(buffer, false);
            if (found) {
                result = buffer.get();
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Returns true when the single line toggle (resolveSingleUnderline, bit 0x80) resolves to
     * true.
     */
    public boolean isOverlineResolved() {
        boolean preserve = resolveFlag(true);
        Constants.TriState single = resolveSingleUnderline(true);
        resolveFlag(preserve);
        return single == Constants.TriState._true;
    }

    public boolean isSingleUnderline() {
        return singleUnderline;
    }

    /**
     * Effective size: fontSize * fontScale at the first level with bit 0x20, so 12 at scale 1.5
     * gives 18. Ancestors returning 0 are passed over, and 0 means no size anywhere.
     */
    public double resolveFontSizeValue(boolean tracked) {
        if ((flagBits & 0x20) != 0) {
            return fontSize * fontScale;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        double result = 0.0d;
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            double size = props.resolveFontSizeValue(false);
            if (size != 0.0d) {
                result = size;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * True only when the double line resolves to true.
     */
    public boolean isDoubleUnderlineResolved() {
        boolean preserve = resolveFlag(true);
        Constants.TriState value = resolveDoubleUnderline(true);
        resolveFlag(preserve);
        return value == Constants.TriState._true;
    }

    /**
     * This level answers through getFontValue when bit 0x40 is set, which may give a theme font.
     * An ancestor answer of null lets the walk continue.
     */
    public MutableString resolveFontText(boolean tracked) {
        MutableString result = null;
        if ((flagBits & 0x40) != 0) {
            return getFontValue();
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            MutableString fontValue = props.resolveFontText(false);
            if (fontValue != null) {
                result = fontValue;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    public boolean isDoubleUnderline() {
        return doubleUnderline;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * Returns the overline field, the flag that selects the major font in getFontValue.
     */
    public boolean isMajorFont() {
        return overline;
    }

    /**
     * Returns this level's type under bit 0x4, else the first ancestor type that is not invalid.
     */
    public AnimationTypes.UnderlineStyle resolveUnderlineType(boolean tracked) {
        AnimationTypes.UnderlineStyle result = AnimationTypes.UnderlineStyle._dus_invalid;
        if ((flagBits & 0x4) != 0) {
            return underlineType;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            AnimationTypes.UnderlineStyle style = props.resolveUnderlineType(false);
            if (style != AnimationTypes.UnderlineStyle._dus_invalid) {
                result = style;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Combines two resolutions of different kinds: the single line uses the toggle scheme and the
     * double line a nearest-level walk. Single true wins, then double true; a false on either side
     * gives none, and invalid means neither resolved.
     */
    public AnimationTypes.LineStyle resolveLineStyle(boolean tracked) {
        AnimationTypes.LineStyle result = AnimationTypes.LineStyle._dss_invalid;
        Constants.TriState single = resolveSingleUnderline(tracked);
        Constants.TriState doubleUnderline = resolveDoubleUnderline(tracked);
        if (single == Constants.TriState._true) {
            return AnimationTypes.LineStyle._dss_single;
        }
        if (doubleUnderline == Constants.TriState._true) {
            return AnimationTypes.LineStyle._dss_double;
        }
        if (single == Constants.TriState._false || doubleUnderline == Constants.TriState._false) {
            return AnimationTypes.LineStyle._dss_none;
        }
        return result;
    }

    /**
     * Toggle resolution of the single line field under bit 0x80, with the same filing by style
     * kind and XOR as resolveSmallCaps.
     */
    public Constants.TriState resolveSingleUnderline(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        Constants.TriState ownValue = Constants.TriState._invalid_bool;
        Constants.TriState paragraphValue = Constants.TriState._invalid_bool;
        Constants.TriState tableValue = Constants.TriState._invalid_bool;
        Constants.TriState defaultValue = Constants.TriState._invalid_bool;
        Constants.TriState scope = Constants.TriState._invalid_bool;
        if ((flagBits & 0x80) != 0) {
            if (singleUnderline) {
                scope = Constants.TriState._true;
            } else {
                scope = Constants.TriState._false;
            }
            AnimationTypes.StyleParent kind = getParagraphKind();
            switch (kind) {
                case _character_style_parent_character:
                    ownValue = scope;
                    break;
                case _character_style_parent_paragraph:
                    paragraphValue = scope;
                    break;
                case _character_style_parent_table:
                    tableValue = scope;
                    break;
                case _character_style_parent_defaults:
                    defaultValue = scope;
                    break;
                default:
                    break;
            }
        }
        if (canInherit(scope)) {
            LinkTargetResolver resolver = createResolver(tracked, scope == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                Constants.TriState state = props.resolveSingleUnderline(false);
                if (state != Constants.TriState._invalid_bool) {
                    AnimationTypes.StyleParent kind = props.getParagraphKind();
                    switch (kind) {
                        case _character_style_parent_character:
                            if (ownValue == Constants.TriState._invalid_bool) {
                                ownValue = state;
                            }
                            break;
                        case _character_style_parent_paragraph:
                            if (paragraphValue == Constants.TriState._invalid_bool) {
                                paragraphValue = state;
                            }
                            break;
                        case _character_style_parent_table:
                            if (tableValue == Constants.TriState._invalid_bool) {
                                tableValue = state;
                            }
                            break;
                        case _character_style_parent_defaults:
                            if (defaultValue == Constants.TriState._invalid_bool) {
                                defaultValue = state;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        if (defaultValue != Constants.TriState._invalid_bool) {
            result = defaultValue;
        } else if (ownValue != Constants.TriState._invalid_bool || paragraphValue != Constants.TriState._invalid_bool || tableValue != Constants.TriState._invalid_bool) {
            boolean firstTrue = ownValue == Constants.TriState._true;
            boolean secondTrue = paragraphValue == Constants.TriState._true;
            boolean thirdTrue = tableValue == Constants.TriState._true;
            result = (firstTrue ^ secondTrue ^ thirdTrue) ? Constants.TriState._true : Constants.TriState._false;
        }
        return result;
    }

    /**
     * Nearest-level answer under bit 0x80, with no toggling and no canInherit check.
     */
    public Constants.TriState resolveDoubleUnderline(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        if ((flagBits & 0x80) != 0) {
            if (doubleUnderline) {
                return Constants.TriState._true;
            }
            return Constants.TriState._false;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            Constants.TriState state = props.resolveDoubleUnderline(false);
            if (state != Constants.TriState._invalid_bool) {
                result = state;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Releases and nulls the five owned references. color is null afterwards, and getLength,
     * writeTo, sameAs and setFillColor dereference it, so the object is not usable after this
     * call.
     */
    public void releaseAll() {
        if (font != null) {
            font.release();
            font = null;
        }
        if (shading != null) {
            shading.release();
            shading = null;
        }
        if (color != null) {
            color.release();
            color = null;
        }
        if (borders != null) {
            borders.release();
            borders = null;
        }
        if (fill != null) {
            fill.release();
            fill = null;
        }
    }

    /**
     * Returns this level's color when bit 0x200 is set. Otherwise the nearest ancestor's explicit
     * color is written into this object's own ColorValue, with auto off, and that object is
     * returned. Bit 0x200 stays clear, so the next call walks again, and null means no level sets
     * a color.
     */
    public ColorValue resolveColorPoint(boolean tracked) {
        ColorValue result = null;
        if ((flagBits & 0x200) != 0) {
            return color;
        }
        ByteBuf buffer = new ByteBuf(255);
        resolveFillRgb(buffer, true);
        LinkTargetResolver resolver = createResolver(tracked, true);
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean found = props.resolveColor(buffer, false);
            if (found) {
                int fillValue = buffer.get();
                color.setValue(fillValue);
                color.setAuto(false);
                result = color;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return result;
    }

    /**
     * Resolves spacing without the resolveFlag bracket that fetchSpacingColor uses.
     */
    public boolean fetchSpacing(ByteBuf buffer) {
        return resolveSpacing(buffer, true);
    }

    /**
     * Stores the resolved spacing value converted with ColorMath.toPlatformOrder; returns false
     * and leaves cursor alone when no level sets bit 0x10.
     */
    public boolean fetchSpacingColor(ByteBuf cursor) {
        boolean success = true;
        boolean preserve = resolveFlag(true);
        ByteBuf buffer = new ByteBuf(-256);
        if (resolveSpacing(buffer, true)) {
            int spacingValue = ColorMath.toPlatformOrder(buffer.get());
            if (cursor != null) {
                cursor.set(spacingValue);
            }
        } else {
            success = false;
        }
        resolveFlag(preserve);
        return success;
    }

    /**
     * Writes the spacing of the first level with bit 0x10 into buffer and returns true; when none
     * has it, buffer keeps its seed.
     */
    public boolean resolveSpacing(ByteBuf buffer, boolean tracked) {
        boolean found = true;
        if ((flagBits & 0x10) != 0) {
            if (buffer != null) {
                int value = spacing;
                buffer.set(value);
            }
            return found;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        found = false;
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean state = props.resolveSpacing(buffer, false);
            if (state) {
                found = true;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return found;
    }

    public boolean getFillRgbInto(ByteBuf buffer) {
        return resolveFillRgb(buffer, true);
    }

    /**
     * Writes the getFillRgb value of the first level with bit 0x8 into buffer and returns true;
     * when none has it, buffer keeps its seed and false is returned.
     */
    public boolean resolveFillRgb(ByteBuf buffer, boolean tracked) {
        boolean found = true;
        if ((flagBits & 0x8) != 0) {
            if (buffer != null) {
                int value = getFillRgb();
                buffer.set(value);
            }
            return found;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        found = false;
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean state = props.resolveFillRgb(buffer, false);
            if (state) {
                found = true;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return found;
    }

    /**
     * Hands over the getFontValue result of the first level with bit 0x40, which can be a theme
     * font or null, and returns true for it.
     */
    public boolean resolveFont(CellHolder holder, boolean tracked) {
        boolean success = true;
        if ((flagBits & 0x40) != 0) {
            if (holder != null) {
                MutableString fontValue = getFontValue();
                holder.setCell(fontValue);
            }
            return success;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        success = false;
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean value = props.resolveFont(holder, false);
            if (value) {
                success = true;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return success;
    }

    /**
     * Writes fontSize * fontScale of the first level with bit 0x20. Unlike resolveFontSizeValue,
     * an ancestor with the bit answers even when its product is 0.
     */
    public boolean resolveFontSize(MutableDouble sizeRef, boolean tracked) {
        boolean success = true;
        if ((flagBits & 0x20) != 0) {
            if (sizeRef != null) {
                double scaledSize = fontSize * fontScale;
                sizeRef.set(scaledSize);
            }
            return success;
        }
        LinkTargetResolver resolver = createResolver(tracked, true);
        success = false;
        while (true) {
            CharacterProps props = resolver.resolve();
            if (props == null) {
                break;
            }
            boolean value = props.resolveFontSize(sizeRef, false);
            if (value) {
                success = true;
                break;
            }
        }
        if (resolver != null) {
            resolver.release();
        }
        return success;
    }

    /**
     * Resolves the shift with the resolveFlag bracket; 0 when no level gives a non-zero shift.
     */
    public double getBaselineShiftValue() {
        boolean preserve = resolveFlag(true);
        double value = resolveBaselineShift(true);
        resolveFlag(preserve);
        return value;
    }

    /**
     * Resolves the alignment and reads invalid as normal.
     */
    public AnimationTypes.ScriptStyle getVerticalAlignValue() {
        boolean preserve = resolveFlag(true);
        AnimationTypes.ScriptStyle style = resolveVerticalAlign(true);
        resolveFlag(preserve);
        if (style == AnimationTypes.ScriptStyle._dsss_invalid) {
            return AnimationTypes.ScriptStyle._dsss_normal;
        }
        return style;
    }

    /**
     * The sign picks the alignment: -3 gives subscript, 4 superscript and 0 normal. Both values
     * end up under bit 0x100.
     */
    public void setBaselineShift(double shift) {
        flagBits |= 0x100;
        baselineShift = shift;
        AnimationTypes.ScriptStyle verticalStyle;
        if (shift < 0.0d) {
            verticalStyle = AnimationTypes.ScriptStyle._dsss_subscript;
        } else if (shift > 0.0d) {
            verticalStyle = AnimationTypes.ScriptStyle._dsss_superscript;
        } else {
            verticalStyle = AnimationTypes.ScriptStyle._dsss_normal;
        }
        setVerticalAlignValue(verticalStyle);
    }

    public void setVerticalAlignValue(AnimationTypes.ScriptStyle style) {
        flagBits |= 0x100;
        verticalAlign = style;
    }

    /**
     * Normal, or any mode other than small or all caps, clears both flags but still marks bit
     * 0x400, so normal becomes an explicit value at this level.
     */
    public void setCapsMode(AnimationTypes.CapsMode mode) {
        flagBits |= 0x400;
        boolean small = mode == AnimationTypes.CapsMode._dcs_small_caps;
        setSmallCapsFlag(small);
        boolean all = mode == AnimationTypes.CapsMode._dcs_all_caps;
        setAllCapsFlag(all);
    }

    public void setSingleUnderline(boolean singleUnderline) {
        flagBits |= 0x80;
        this.singleUnderline = singleUnderline;
    }

    /**
     * Toggle resolution of shadow under bit 0x800, with the same filing by style kind and XOR as
     * resolveSmallCaps.
     */
    public Constants.TriState resolveShadow(boolean tracked) {
        Constants.TriState result = Constants.TriState._invalid_bool;
        Constants.TriState ownValue = Constants.TriState._invalid_bool;
        Constants.TriState paragraphValue = Constants.TriState._invalid_bool;
        Constants.TriState tableValue = Constants.TriState._invalid_bool;
        Constants.TriState defaultValue = Constants.TriState._invalid_bool;
        Constants.TriState scope = Constants.TriState._invalid_bool;
        if ((flagBits & 0x800) != 0) {
            if (shadow) {
                scope = Constants.TriState._true;
            } else {
                scope = Constants.TriState._false;
            }
            AnimationTypes.StyleParent kind = getParagraphKind();
            switch (kind) {
                case _character_style_parent_character:
                    ownValue = scope;
                    break;
                case _character_style_parent_paragraph:
                    paragraphValue = scope;
                    break;
                case _character_style_parent_table:
                    tableValue = scope;
                    break;
                case _character_style_parent_defaults:
                    defaultValue = scope;
                    break;
                default:
                    break;
            }
        }
        if (canInherit(scope)) {
            LinkTargetResolver resolver = createResolver(tracked, scope == Constants.TriState._invalid_bool);
            BoolHolder holder = new BoolHolder(false);
            while (true) {
                CharacterProps props = resolver.resolveNext(holder);
                if (props == null) {
                    break;
                }
                Constants.TriState state = props.resolveShadow(false);
                if (state != Constants.TriState._invalid_bool) {
                    AnimationTypes.StyleParent kind = props.getParagraphKind();
                    switch (kind) {
                        case _character_style_parent_character:
                            if (ownValue == Constants.TriState._invalid_bool) {
                                ownValue = state;
                            }
                            break;
                        case _character_style_parent_paragraph:
                            if (paragraphValue == Constants.TriState._invalid_bool) {
                                paragraphValue = state;
                            }
                            break;
                        case _character_style_parent_table:
                            if (tableValue == Constants.TriState._invalid_bool) {
                                tableValue = state;
                            }
                            break;
                        case _character_style_parent_defaults:
                            if (defaultValue == Constants.TriState._invalid_bool) {
                                defaultValue = state;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (resolver != null) {
                resolver.release();
            }
        }
        if (defaultValue != Constants.TriState._invalid_bool) {
            result = defaultValue;
        } else if (ownValue != Constants.TriState._invalid_bool || paragraphValue != Constants.TriState._invalid_bool || tableValue != Constants.TriState._invalid_bool) {
            boolean firstTrue = ownValue == Constants.TriState._true;
            boolean secondTrue = paragraphValue == Constants.TriState._true;
            boolean thirdTrue = tableValue == Constants.TriState._true;
            result = (firstTrue ^ secondTrue ^ thirdTrue) ? Constants.TriState._true : Constants.TriState._false;
        }
        return result;
    }

    public void setHidden(boolean hidden) {
        setHiddenFlag(hidden);
    }

    /**
     * Mirror of setOverlineFlag for the minor theme font: true sets bit 0x40, clears overline and
     * drops the font, while false only clears the field.
     */
    public void setHiddenFlag(boolean hidden) {
        this.hidden = hidden;
        if (hidden) {
            flagBits |= 0x40;
            overline = false;
            if (font != null) {
                font.release();
                font = null;
            }
        }
    }

    /**
     * Resolves the fill object with the resolveFlag bracket; null when no level has one.
     */
    public Fill getFillValue() {
        boolean preserve = resolveFlag(true);
        Fill value = resolveFill(true);
        resolveFlag(preserve);
        return value;
    }

    /**
     * Creates the fill on first use, with this object as its parent, and sets bit 0x2000; later
     * calls return the same Fill.
     */
    public Fill ensureFill() {
        if (fill == null) {
            flagBits |= 0x2000;
            fill = new Fill(this);
        }
        return fill;
    }

    public EffectTarget getEffect() {
        boolean preserve = resolveFlag(true);
        EffectTarget value = resolveEffect(true);
        resolveFlag(preserve);
        return value;
    }

    /**
     * Creates the effect on first use, with this object as its parent, and sets bit 0x4000.
     */
    public EffectTarget ensureEffect() {
        if (borders == null) {
            flagBits |= 0x4000;
            borders = new EffectTarget(this);
        }
        return borders;
    }

    /**
     * Returns a copy that keeps the same inner owner, unlike copy(), whose result has none. copyTo
     * fills it, so the owned parts are cloned.
     */
    @Override
    public FlaggedExpression getParentNode() {
        BaseValue innerRef = inner;
        CharacterProps clone = new CharacterProps(innerRef);
        copyTo(clone);
        return clone;
    }

    /**
     * Classifies this level for the toggle resolvers. A left style entry decides by its style
     * type, where list counts as paragraph and unknown types as character. Without one, the owner
     * decides: DataCell is paragraph, Schedule or CellRecord3 table, DocumentEditor2 or
     * DocumentEditor3 defaults, and anything else character.
     */
    public AnimationTypes.StyleParent getParagraphKind() {
        AnimationTypes.StyleParent parent = AnimationTypes.StyleParent._character_style_parent_character;
        StyleEntry2 style = getLeft();
        if (style != null) {
            switch (style.getStyleType()) {
                case _named_style_character:
                    parent = AnimationTypes.StyleParent._character_style_parent_character;
                    break;
                case _named_style_paragraph:
                case _named_style_list:
                    parent = AnimationTypes.StyleParent._character_style_parent_paragraph;
                    break;
                case _named_style_table:
                    parent = AnimationTypes.StyleParent._character_style_parent_table;
                    break;
                default:
                    break;
            }
        } else {
            BaseValue owner = getInner();
            if (owner instanceof DataCell) {
                parent = AnimationTypes.StyleParent._character_style_parent_paragraph;
            } else if (owner instanceof Schedule || owner instanceof CellRecord3) {
                parent = AnimationTypes.StyleParent._character_style_parent_table;
            } else if (owner instanceof DocumentEditor2 || owner instanceof DocumentEditor3) {
                parent = AnimationTypes.StyleParent._character_style_parent_defaults;
            } else {
                parent = AnimationTypes.StyleParent._character_style_parent_character;
            }
        }
        return parent;
    }

    /**
     * Owners other than TextRunBase or DataCell always inherit, as does any level with no own
     * value. A run or DataCell with its own value inherits only when that value is true and its
     * document is non-null with a content type other than 1; otherwise the own value stands alone.
     */
    public boolean canInherit(Constants.TriState state) {
        boolean result = false;
        boolean isDataMode = false;
        BaseValue innerRef = inner;
        if (innerRef instanceof TextRunBase) {
            isDataMode = true;
        } else if (innerRef instanceof DataCell) {
            isDataMode = true;
        }
        result = !isDataMode || state == Constants.TriState._invalid_bool;
        if (!result && isDataMode) {
            // The cast needs both TextRunBase and DataCell owners to be LayoutNode2 nodes.
            LayoutNode2 layoutInner = (LayoutNode2) inner;
            DocumentEditor2 docRef = layoutInner.getDocument();
            if (docRef != null && docRef.getContentType() != 1) {
                result = state == Constants.TriState._true;
            }
        }
        return result;
    }

    /**
     * Each walk gets a fresh resolver, which the calling method releases when its loop ends.
     */
    public LinkTargetResolver createResolver(boolean tracked, boolean strict) {
        return new LinkTargetResolver(this, tracked, strict);
    }

    /**
     * setColor and getColor go through setTextColor and getTextColor, so they work on the bit 0x8
     * fill, not on the 0x200 color field.
     */
    public void setColor(int color) {
        setTextColor(color);
    }

    public int getColor() {
        return getTextColor();
    }

    public void setBold(boolean bold) {
        setBoldFlag(bold);
    }

    public void setAllCaps(boolean allCaps) {
        setAllCapsFlag(allCaps);
    }

    public boolean hasSmallCaps() {
        return isSmallCaps();
    }

    /**
     * The underline takes the explicit color (flag 0x200; see getUnderlineColor), so this sets
     * that color.
     */
    public void setUnderlineColor(int color) {
        setFillColor(ColorMath.toPlatformOrderInverse(color));
    }

    /** Letter spacing in points (w:spacing of the run); 0 is normal. */
    public double characterSpacing = 0.0d;

    public void setCharacterSpacing(double spacing) {
        characterSpacing = spacing;
    }

    /**
     * Rounds to the nearest int before storing under bit 0x10: 2.5 gives 3 and -2.5 gives -2,
     * because Math.round rounds halves up.
     */
    public void setSpacingValue(double spacing) {
        setSpacingRaw((int) Math.round(spacing));
    }

    public void setFillRgb(int color) {
        setHighlight(color);
    }

    public void setUnderline(boolean underlined) {
        setUnderlined(underlined);
    }

    /**
     * true gives a single line and false turns both line fields off; either way the line style
     * counts as set.
     */
    public void setStrike(boolean strike) {
        setLineStyleFromFlag(strike);
    }

    public void setStrike(AnimationTypes.LineStyle style) {
        setLineStyle(style);
    }

    /** Hidden text (w:vanish, RTF v) is the 0x800 field that DrawingConverter writes as w:vanish. */
    public void setVanish(boolean hidden) {
        setShadow(hidden);
    }

    public void setTypeface(MutableString value) {
        setFont(value);
    }

    /** The font name, as a reader hands it over from its font table (the RTF f control word, see setFont). */
    public void setText(MutableString value) {
        setFont(value);
    }

    public MutableString getFontName() {
        return getFont();
    }

    public Fill getFill() {
        return getFillValue();
    }

    public EffectTarget getShadow() {
        return getEffect();
    }

    public EffectTarget getEffectTarget() {
        return getEffect();
    }

    public boolean readBold(BoolHolder holder) {
        return fetchBold(holder);
    }

    public boolean readItalic(BoolHolder holder) {
        return fetchItalic(holder);
    }

    public boolean readUnderline(BoolHolder holder) {
        return fetchUnderline(holder);
    }

    /** The text colour (the 0x8 fill, see getTextColor), which the writers write as the run's colour. */
    public boolean readColor(ByteBuf cursor) {
        return getFillRgbInto(cursor);
    }

    public boolean readFontSize(MutableDouble sizeRef, boolean tracked) {
        return fetchFontSize(sizeRef, tracked);
    }

    public boolean readFontName(CellHolder holder, boolean tracked) {
        return fetchFont(holder, tracked);
    }

    public int getTextColour() {
        return getTextColor();
    }

    public int getHighlightColour() {
        return getHighlightColor();
    }

    /** The resolved styles the layout draws with; an unresolved value reads as none/normal. */
    public TextEnums.UnderlineStyle getUnderline() {
        return getUnderlineType();
    }

    public TextEnums.ScriptStyle getScript() {
        return getVerticalAlignValue();
    }

    public TextEnums.CapsMode getCaps() {
        return getCapsType();
    }

    /**
     * Resolves the line style like getLineStyle, reading invalid as none; setDoubleStrike compares
     * against it.
     */
    public AnimationTypes.LineStyle getStrikethrough() {
        boolean preserve = resolveFlag(true);
        AnimationTypes.LineStyle style = resolveLineStyle(true);
        resolveFlag(preserve);
        return style == AnimationTypes.LineStyle._dss_invalid ? AnimationTypes.LineStyle._dss_none : style;
    }

    /** Writes the resolved text color in getTextColor's order when some level sets one. */
    public boolean queryTextColor(IntHolder holder) {
        boolean preserve = resolveFlag(true);
        ByteBuf buffer = new ByteBuf(255);
        boolean found = resolveFillRgb(buffer, true);
        if (found && holder != null) {
            holder.set(ColorMath.toPlatformOrder(buffer.get()));
        }
        resolveFlag(preserve);
        return found;
    }

    /** Writes the resolved highlight color (see fetchSpacingColor) when some level sets one. */
    public boolean queryHighlightColor(IntHolder holder) {
        ByteBuf buffer = new ByteBuf(0);
        boolean found = fetchSpacingColor(buffer);
        // fetchSpacingColor already converts to platform order, so the value is passed through
        // unchanged.
        if (found && holder != null) {
            holder.set(buffer.get());
        }
        return found;
    }

    /** Writes the resolved underline style when some level sets one (see loadUnderlineType). */
    public boolean queryUnderline(TextEnums.UnderlineHolder holder) {
        return loadUnderlineType(holder);
    }

    /** Writes the resolved vertical alignment when some level sets one (see loadVerticalAlign). */
    public boolean queryScript(TextEnums.ScriptHolder holder) {
        return loadVerticalAlign(holder);
    }

    /** Writes the resolved caps mode when some level sets small or all caps (see resolveCapsMode). */
    public boolean queryCaps(TextEnums.CapsHolder holder) {
        // The caps mode is written only when small or all caps resolves at some level; a false on
        // either side yields normal and counts as found.
        boolean preserve = resolveFlag(true);
        AnimationTypes.CapsMode mode = resolveCapsMode(true);
        boolean found = mode != AnimationTypes.CapsMode._dcs_invalid;
        if (found && holder != null) {
            holder.set(mode);
        }
        resolveFlag(preserve);
        return found;
    }

    /** The character style applied to the run (the right entry; the left one is the style that owns these props). */
    public StyleEntry2 getCharStyle() {
        return getRight();
    }
}
