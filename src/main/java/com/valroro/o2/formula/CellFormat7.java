/*
 * Holds a complete cell format as six component records (number format, alignment, font, border,
 * fill, protection) plus an xf index, a resolved index and a parent index. FormatBase's analytic
 * getters read through the component getters overridden here, so any null component yields
 * FormatBase's default for its values. The copy constructor and setProperty build new components
 * from another format's, setProperty and dispose release the ones they drop, and formatValue
 * renders a cell value through the number format or, without one, through FormatSpec's built-in
 * defaults. The resolved index is -1 after either constructor until setResolvedIndex is called.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class CellFormat7 extends FormatBase {
    protected FormatSpec numberFormat = null;
    protected AlignmentImport alignment = null;
    protected FontFormat font = null;
    protected BorderImport border = null;
    protected FillFormat2 fill = null;
    protected FlagPair protection = null;
    /**
     * Returned by getXfIndex; the format built by createDefault carries 65535 here.
     */
    protected int xfIndex = 0;
    /**
     * Set to -1 by both constructors, even when copying a format that already had one, until
     * setResolvedIndex assigns a value.
     */
    protected int resolvedIndex = 0;
    /**
     * The format built by createDefault carries -1 here.
     */
    protected int parentIndex = 0;
    
    // Constructor
    public CellFormat7(int inParentIndex,
                       FormatSpec inFormat,
                       AlignmentImport inAlignment,
                       FontFormat inFont,
                       BorderImport inBorder,
                       FillFormat2 inFill,
                       FlagPair inProtection,
                       int inXfIndex) {
        // The component objects are kept exactly as passed, not duplicated; dispose and
        // setProperty later call release on them.
        parentIndex = inParentIndex;
        numberFormat = inFormat;
        alignment = inAlignment;
        font = inFont;
        border = inBorder;
        fill = inFill;
        protection = inProtection;
        
        xfIndex = inXfIndex;
        resolvedIndex = -1;
    }
    
    /**
     * Builds each non-null component anew from the other format's through that component type's
     * copy constructor, so the two formats never share a component object; parentIndex and xfIndex
     * are copied, resolvedIndex is not.
     */
    public CellFormat7(CellFormat7 other) {
        parentIndex = other.parentIndex;
        numberFormat = (other.numberFormat != null ? new FormatSpec(other.numberFormat) : null);
        alignment = (other.alignment != null ? new AlignmentImport(other.alignment) : null);
        font = (other.font != null ? new FontFormat(other.font) : null);
        border = (other.border != null ? new BorderImport(other.border) : null);
        fill = (other.fill != null ? new FillFormat2(other.fill) : null);
        protection = (other.protection != null ? new FlagPair(other.protection) : null);
        
        xfIndex = other.xfIndex;
        resolvedIndex = -1;
    }
    
    /**
     * Only the font is set, from FontFormat.createDefault; every other component is null, so
     * FormatBase's defaults apply, for example getDecimalPlaces yields 2, isLocked yields true and
     * getBackgroundColor yields 255.
     */
    public static CellFormat7 createDefault(SheetHandle owner) {
        FontFormat defaultFont = FontFormat.createDefault(owner);
        return new CellFormat7(-1, null, null, defaultFont, null, null, null, 65535);
    }
    
    public int getXfIndex() {
        int result = xfIndex;
        
        return result;
    }
    
    
    /**
     * A number-only shortcut: no string value, _dt_invalid as data type and no locale. Without a
     * number format of its own, formatValue turns _dt_invalid into _dt_general, so the defaults
     * path formats the number as _dt_general.
     */
    public MutableString formatNumber(ColumnWidthSink flexible, // can be null
                                      double num,
                                      boolean createPlaceholder) {
                                      
        return formatValue(flexible,
                           ValueTypes.CellType._ct_number,
                           num,
                           null,
                           ValueTypes.DataType._dt_invalid,
                           null,
                           createPlaceholder);
    }
    
    /**
     * Renders a value through the format's own number format when it has one; localSink may be
     * null and is handed on unchanged on both paths.
     */
    public MutableString formatValue (ColumnWidthSink localSink, // can be null
                                      ValueTypes.CellType cellType,
                                      double queryValue,
                                      MutableString stringValue,
                                      ValueTypes.DataType cellDataType,
                                      MutableString queryLocale,
                                      boolean createPlaceholder) {
                                      
        FormatSpec format;
        MutableString formattedString = null;
        
        // getNumberFormat is read once into format so the null test and render use the same
        // object; with none, the defaults call below receives _dt_general in place of _dt_invalid
        // and locale-specific currency.
        if ((format = getNumberFormat()) != null) {
            formattedString =
                format.render(localSink,
                              cellType,
                              queryValue,
                              stringValue,
                              cellDataType,
                              queryLocale,
                              createPlaceholder);
        }
        else {
            // No number format of its own: format with the built-in defaults
            formattedString =
                FormatSpec.formatNumber(localSink,
                                        cellType,
                                        queryValue,
                                        stringValue,
                                        (cellDataType != ValueTypes.DataType._dt_invalid) ?
                                                cellDataType :
                                                ValueTypes.DataType._dt_general,
                                        2,
                                        false,
                                        true,
                                        false,
                                        Constants.CurrencyType.currency_locale_specific,
                                        (queryLocale != null) ? queryLocale : null,
                                        createPlaceholder,
                                        null,
                                        null);
        }
        
        return formattedString;
    }
    
    /**
     * Stores the index later read back by getResolvedIndex.
     */
    public void setResolvedIndex(int inIndex) { resolvedIndex = inIndex; }
    
    /**
     * No icon-set match and no data bar renderer for this format, the same answers FormatBase
     * gives.
     */
    @Override
    public boolean isApplicable(ValueTypes.IconSetSink which,
                                ByteBuf attr) {
        return false;
    }
    
    @Override
    public DataBar getRendererFor(MutableDouble whichNumber) {
        return null;
    }
    
 // Properties
    @Override
    public boolean isFormatted() {
        // Unlike FormatBase, which returns true for all three, this format reports itself
        // formatted but neither derived nor custom.
        return true;
    }
    
    @Override
    public boolean isDerived() {
        return false;
    }
    
    @Override
    public boolean isCustom() {
        return false;
    }
    
    /**
     * The component getters return the held objects themselves, so a caller that edits one changes
     * this format, and that object is released when this format is disposed or when setProperty
     * replaces the component.
     */
    @Override
    public BorderImport getBorder() {
        return border;
    }
    
    @Override
    public FontFormat getFont() {
        return font;
    }
    
    @Override
    public FormatSpec getNumberFormat() {
        return numberFormat;
    }
    
    @Override
    public AlignmentImport getAlignment() {
        return alignment;
    }
    
    @Override
    public FlagPair getProtection() {
        return protection;
    }
    
    @Override
    public FillFormat2 getFill() {
        return fill;
    }
    
    /**
     * Replaces the component that carries whichProperty with a copy of fromWhat's (none when
     * fromWhat has none); the old component is released. An unknown property kind returns false.
     */
    @Override
    public boolean setProperty(FunctionEnums.FormatPropertyKind whichProperty, FormatBase fromWhat) {
        // Property kinds are grouped by the component that stores them and the whole component is
        // replaced, so setting _fpt_bold also takes fromWhat's font name, size, color and every
        // other font setting. fromWhat must not be null, since each group calls its getters.
        boolean retVal = true;
        switch (whichProperty) {
        case _fpt_h_align:
        case _fpt_v_align:
        case _fpt_indent:
        case _fpt_wrap:
            // The old component is released before the field is overwritten, because nothing in
            // this class could reach it afterwards.
            if (alignment != null) {
                alignment.release();
            }
            // When fromWhat has no alignment the field becomes null and FormatBase's alignment
            // defaults apply from then on.
            alignment = (fromWhat.getAlignment() != null ? new AlignmentImport(fromWhat.getAlignment()) : null);
            break;
        case _fpt_locked:
            if (protection != null) {
                protection.release();
            }
            protection = (fromWhat.getProtection() != null ? new FlagPair(fromWhat.getProtection()) : null);
            break;
        case _fpt_background_gradient:
        case _fpt_background_color:
        case _fpt_fill_foreground_color:
        case _fpt_fill_pattern_type:
            if (fill != null) {
                fill.release();
            }
            fill = (fromWhat.getFill() != null ? new FillFormat2(fromWhat.getFill()) : null);
            break;
        case _fpt_font_name:
        case _fpt_font_size:
        case _fpt_font_family:
        case _fpt_charset:
        case _fpt_bold:
        case _fpt_italic:
        case _fpt_underline:
        case _fpt_strikethrough:
        case _fpt_outline:
        case _fpt_shadow:
        case _fpt_fontvertalign:
        case _fpt_text_color:
            if (font != null) {
                font.release();
            }
            font = (fromWhat.getFont() != null ? new FontFormat(fromWhat.getFont()) : null);
            break;
        case _fpt_display_type_:
        case _fpt_date_time_format:
        case _fpt_custom_format:
        case _fpt_decimal_places:
        case _fpt_currency_code:
        case _fpt_thousand_separator:
        case _fpt_negative_style:
        case _fpt_fraction_type:
            if (numberFormat != null) {
                numberFormat.release();
            }
            numberFormat = (fromWhat.getNumberFormat() != null ? new FormatSpec(fromWhat.getNumberFormat()) : null);
            break;
        // No case here touches the border; any kind without a case leaves every component as it
        // was and returns false.
        default:
            retVal = false;
            break;
        }
        return retVal;
    }
    
    public int getResolvedIndex() {
        return resolvedIndex;
    }
    
    public int getParentIndex() {
        return parentIndex;
    }
    
    /**
     * Releases every held component and nulls its field, so a repeated call does nothing and later
     * getters return null, which makes FormatBase fall back to its defaults.
     */
    @Override
    public void dispose() {
        if (numberFormat != null) {
            numberFormat.release();
            numberFormat = null;
        }
        if (alignment != null) {
            alignment.release();
            alignment = null;
        }
        if (font != null) {
            font.release();
            font = null;
        }
        if (border != null) {
            border.release();
            border = null;
        }
        if (fill != null) {
            fill.release();
            fill = null;
        }
        if (protection != null) {
            protection.release();
            protection = null;
        }
        
    }
}
