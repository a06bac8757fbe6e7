/*
 * Caches the conditional-format result for one cell. The first time any property getter runs, load
 * asks a ConditionalFormatResolver once for each formatting part. For every part the resolver
 * supplies, load stores the value and sets one CondFormatPart bit in flags, so callers use
 * getFlags to tell a supplied value from a default. Every property getter calls load first, while
 * isCurrent does not. reset returns the object to its unresolved defaults so it can be reused for
 * another cell, and both reset and dispose release any border signatures it holds.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.SheetTypes.CondFormatPart;
import com.valroro.o2.formula.CellEnums.FillPattern;
import com.valroro.o2.formula.SheetTypes.IconSetHolder;
import com.valroro.o2.formula.SheetTypes.IconSetType;
import com.valroro.o2.formula.SheetTypes.UnderlineHolder;
import com.valroro.o2.formula.SheetTypes.UnderlineType;
import com.valroro.datetime.Constants.TriState;
import com.valroro.o2.formula.util.BoolTypes.TriStateHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class CellCondFormat extends BaseValue 
{
  // Properties
  protected ConditionalFormatResolver source = null;
  /**
   * The four border signatures stay null until load finds a border on that side. This object owns
   * them, and reset and dispose release them before dropping them.
   */
  protected CellSignature topBorder = null;
  /**
   * Together with col, this is the cell position passed to every resolver call in load.
   */
  protected int row = 0;
  protected CellSignature bottomBorder = null;
  protected int col = 0;
  protected CellSignature leftBorder = null;
  /**
   * load does not use this; isCurrent compares it with the source's refresh count.
   */
  protected int index = 0;
  protected CellSignature rightBorder = null;
  /**
   * Stays true from the first load until reset, so the resolver is consulted at most once per
   * reset.
   */
  protected boolean resolved = false;
  protected boolean bold = false;
  /**
   * Bitmask with one CondFormatPart bit per part the resolver supplied; zero means no conditional
   * part applied.
   */
  protected int flags = 0;
  protected boolean italic = false;
  protected int backgroundColor = 0;
  protected UnderlineType underline = UnderlineType._ut_none;
  protected int foregroundColor = 0;
  protected boolean strikethrough = false;
  /**
   * load never assigns this, so it keeps the value set by the constructor or reset.
   */
  protected FillPattern pattern = FillPattern._spt_solid;
  protected IconSetType iconSet = IconSetType._ist_3trafficlights1;
  protected GradientFill gradientFill = null;
  protected int iconIndex = 0;
  /**
   * Stays _invalid_bool until load runs; only _true sets the gradient bit.
   */
  protected TriState gradientMode = TriState._invalid_bool;
  protected DataBar dataBar = null;
  protected int textColor = 0;
  protected double dataBarValue = 0.0;
  /**
   * The constructor and reset set this to true, and load changes it only when an icon set or data
   * bar applies.
   */
  protected boolean showValue = false;
  /**
   * Holds the negation of the boolean the resolver returns with the icon set.
   */
  protected boolean reverseIcons = false;
  protected MutableString numberFormat = null;

  // Constructors
  public CellCondFormat(ConditionalFormatResolver source, int index, int col, int row) 
  {
    super();
    this.source = source;
    this.col = col;
    this.row = row;
    this.index = index;
    // These are the same defaults reset applies, except that no borders need releasing because
    // none are held yet.
    resolved = false;
    flags = 0;
    backgroundColor = 0xFFFFFF00;
    foregroundColor = 0xFFFFFF00;
    pattern = FillPattern._spt_solid;
    gradientFill = null;
    gradientMode = TriState._invalid_bool;
    textColor = 0xFFFFFF00;
    bold = false;
    italic = false;
    underline = UnderlineType._ut_none;
    strikethrough = false;
    iconSet = IconSetType._ist_3trafficlights1;
    iconIndex = 0;
    dataBar = null;
    dataBarValue = 0.0;
    showValue = true;
    reverseIcons = false;
    numberFormat = null;
    topBorder = null;
    bottomBorder = null;
    leftBorder = null;
    rightBorder = null;
  }
  
  // Getters/Setters
  public boolean getShowValue() 
  {
    load();
    return showValue;
  }

  public boolean getReverseIcons() 
  {
    load();
    return reverseIcons;
  }

  public boolean hasBorder() 
  {
    load();
    // True when any of the four border bits is set. load sets those bits exactly when the matching
    // border is non-null.
    return (flags & (CondFormatPart._cffpt_top_border.bit() | (CondFormatPart._cffpt_bottom_border.bit() | (CondFormatPart._cffpt_left_border.bit() | CondFormatPart._cffpt_right_border.bit())))) != 0;
  }

  // Methods
  public MutableString getNumberFormat()
  {
    this.load();
    return this.numberFormat;
  }

  /**
   * Reads the parts in a fixed order (colours, gradient, text colour, borders, font styles, icon
   * set, data bar, number format), then settles showValue from the icon set and data bar. It
   * returns at once when the object is already resolved.
   */
  public void load() 
  {
    if( !this.resolved ) 
    {
      // A single holder serves the three colour reads. A value is copied out only when its read
      // returns true, so a leftover value from an earlier read is never stored.
      ByteBuf colorOut = new ByteBuf(0);

      TriStateHolder gradientOut = new TriStateHolder(TriState._invalid_bool);

      // This one holder is reused by bold, italic, strikethrough and the icon-set call. After
      // applyIconSet succeeds it holds the icon set's boolean, which the showValue choice below
      // reads again.
      BoolHolder boolOut = new BoolHolder(false);

      UnderlineHolder underlineOut = new UnderlineHolder(UnderlineType._ut_none);

      IconSetHolder iconSetOut = new IconSetHolder(IconSetType._ist_3trafficlights1);

      ByteBuf iconIndexOut = new ByteBuf(0);

      MutableDouble barOut = new MutableDouble(0.000000);

      // Both priorities start at -1 and are filled by the resolver. They decide whether the icon
      // set or the data bar controls showValue when both apply.
      ByteBuf iconPriority = new ByteBuf(-1);

      ByteBuf barPriority = new ByteBuf(-1);

      // The flag is set before any read, so a call back into load during resolution returns
      // immediately instead of reading again.
      this.resolved = true;
      if( this.source.readBackgroundColor(this.col,this.row,colorOut) ) 
      {
        this.backgroundColor = colorOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_background_color.bit());
      }
      if( this.source.readForegroundColor(this.col,this.row,colorOut) )
      {
        this.foregroundColor = colorOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_foreground_color.bit());
      }
      // The gradient fill is stored whatever mode comes back, but only a _true mode marks the
      // gradient part as present.
      this.gradientFill = this.source.getGradientFill(this.col,this.row,gradientOut);
      this.gradientMode = gradientOut.value();
      if( this.gradientMode == TriState._true ) 
      {
        this.flags = (this.flags | CondFormatPart._cffpt_gradient.bit());
      }
      if( this.source.readTextColor(this.col,this.row,colorOut) ) 
      {
        this.textColor = colorOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_text_color.bit());
      }
      // Each side is stored as returned; a non-null signature counts as present and sets its bit.
      this.topBorder = this.source.getTopBorder(this.col,this.row);
      if( this.topBorder != null ) 
      {
        this.flags = (this.flags | CondFormatPart._cffpt_top_border.bit());
      }
      this.bottomBorder = this.source.getBottomBorder(this.col,this.row);
      if( this.bottomBorder != null ) 
      {
        this.flags = (this.flags | CondFormatPart._cffpt_bottom_border.bit());
      }
      this.leftBorder = this.source.getLeftBorder(this.col,this.row);
      if( this.leftBorder != null ) 
      {
        this.flags = (this.flags | CondFormatPart._cffpt_left_border.bit());
      }
      this.rightBorder = this.source.getRightBorder(this.col,this.row);
      if( this.rightBorder != null ) 
      {
        this.flags = (this.flags | CondFormatPart._cffpt_right_border.bit());
      }
      if( this.source.readBold(this.col,this.row,boolOut) ) 
      {
        this.bold = boolOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_bold.bit());
      }
      if( this.source.readItalic(this.col,this.row,boolOut) ) 
      {
        this.italic = boolOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_italic.bit());
      }
      if( this.source.readUnderline(this.col,this.row,underlineOut) ) 
      {
        this.underline = underlineOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_underline.bit());
      }
      if( this.source.readStrikethrough(this.col,this.row,boolOut) ) 
      {
        this.strikethrough = boolOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_strikethrough.bit());
      }
      // One call yields the set, the icon index, a boolean and the icon priority.
      if( this.source.applyIconSet(this.col, this.row, iconSetOut, iconIndexOut, boolOut, iconPriority) ) 
      {
        this.iconSet = iconSetOut.value();
        this.iconIndex = iconIndexOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_iconset.bit());
        this.reverseIcons = !(boolOut.value());
      }
      this.dataBar = this.source.getDataBar(this.col, this.row, barOut, barPriority);
      if( this.dataBar != null ) 
      {
        this.dataBarValue = barOut.value();
        this.flags = (this.flags | CondFormatPart._cffpt_databar.bit());
      }

      // When both an icon set and a data bar apply, the lower priority number wins. Example:
      // iconPriority 1 and barPriority 3 take showValue from the icon-set boolean, while equal
      // priorities 2 and 2 take it from the data bar's isShowValue.
      if( ((this.flags & CondFormatPart._cffpt_iconset.bit()) != 0) && ((this.flags & CondFormatPart._cffpt_databar.bit()) != 0) ) 
      {
        if( (((iconPriority.value()) < (barPriority.value()))) ) 
        {
          this.showValue = boolOut.value();
        }
        else if( this.dataBar != null ) 
        {
          this.showValue = this.dataBar.isShowValue();
        }
      }
      else 
      {
        // With only one of the two present, that one decides; with neither, showValue keeps its
        // default of true.
        if( (this.flags & CondFormatPart._cffpt_iconset.bit()) != 0 ) 
        {
          this.showValue = boolOut.value();
        }
        else if( ((this.flags & CondFormatPart._cffpt_databar.bit()) != 0) && (this.dataBar != null) ) 
        {
          this.showValue = this.dataBar.isShowValue();
        }
      }
      // A null number format means no override, so its bit stays clear.
      this.numberFormat = this.source.getNumberFormat(this.col,this.row);
      if( this.numberFormat != null ) 
      {
        this.flags = (this.flags | CondFormatPart._cffpt_number_format_code.bit());
      }
    }
  }

  // Reset the object to prepare for reusing it.
  public void reset(int index, int col, int row)
  {
    // The source is kept, while resolved and flags are cleared so the next getter re-runs load for
    // the new position.
    this.col = col;
    this.row = row;
    this.index = index;
    this.resolved = false;
    this.flags = 0;
    this.backgroundColor = 0xFFFFFF00;
    this.foregroundColor = 0xFFFFFF00;
    this.pattern = FillPattern._spt_solid;
    this.gradientFill = null;
    this.gradientMode = TriState._invalid_bool;
    this.textColor = 0xFFFFFF00;
    this.bold = false;
    this.italic = false;
    this.underline = UnderlineType._ut_none;
    this.strikethrough = false;
    this.iconSet = IconSetType._ist_3trafficlights1;
    this.iconIndex = 0;
    this.dataBar = null;
    this.dataBarValue = 0.0;
    this.showValue = true;
    this.reverseIcons = false;
    this.numberFormat = null;
    // Each border is released before being dropped, because this object owns it.
    if( this.topBorder != null )
    {
      this.topBorder.release();
      this.topBorder = null;
    }
    if( this.bottomBorder != null )
    {
      this.bottomBorder.release();
      this.bottomBorder = null;
    }
    if( this.leftBorder != null )
    {
      this.leftBorder.release();
      this.leftBorder = null;
    }
    if( this.rightBorder != null )
    {
      this.rightBorder.release();
      this.rightBorder = null;
    }
  }

  // Return whether the data in the object matches the source's current refresh count.
  public boolean isCurrent()
  {
    // Does not call load. Example: after reset(5, …) this is true while the source's refresh count
    // is 5, and becomes false once the count moves to 6.
    return (this.index == this.source.getRefreshCount());
  }

  public int getFlags() 
  {
    load();
    return flags;
  }

  public int getBackgroundColor() 
  {
    load();
    return backgroundColor;
  }

  public int getForegroundColor() 
  {
    load();
    return foregroundColor;
  }

  public FillPattern getPattern() 
  {
    load();
    return pattern;
  }

  public GradientFill getGradientFill() 
  {
    load();
    return gradientFill;
  }

  public int getTextColor() 
  {
    load();
    return textColor;
  }

  public CellSignature getTopBorder() 
  {
    load();
    return topBorder;
  }

  public CellSignature getBottomBorder() 
  {
    load();
    return bottomBorder;
  }

  // Release resources
  @Override
  public void dispose() 
  {
    // Only the four border signatures are released here, the same ones reset releases.
    if( this.topBorder != null )
    {
      this.topBorder.release();
      this.topBorder = null;
    }
    if( this.bottomBorder != null ) 
    {
      this.bottomBorder.release();
      this.bottomBorder = null;
    }
    if( this.leftBorder != null ) 
    {
      this.leftBorder.release();
      this.leftBorder = null;
    }
    if( this.rightBorder != null ) 
    {
      this.rightBorder.release();
      this.rightBorder = null;
    }
  }

  public CellSignature getLeftBorder() 
  {
    load();
    return leftBorder;
  }

  public CellSignature getRightBorder() 
  {
    load();
    return rightBorder;
  }

  public boolean isBold() 
  {
    load();
    return bold;
  }

  public boolean isItalic() 
  {
    load();
    return italic;
  }

  public UnderlineType getUnderline() 
  {
    load();
    return underline;
  }

  public boolean isStrikethrough() 
  {
    load();
    return strikethrough;
  }

  public IconSetType getIconSet() 
  {
    load();
    return iconSet;
  }

  public int getIconIndex() 
  {
    load();
    return iconIndex;
  }

  public DataBar getDataBar() 
  {
    load();
    return dataBar;
  }

  public double getDataBarValue() 
  {
    load();
    return dataBarValue;
  }
}
