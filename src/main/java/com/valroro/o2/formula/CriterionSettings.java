/*
 * Holds a set of display and protection settings: enabled, hidden and locked flags, a row height,
 * a zoom percent, a data-bar display mode, header and footer threshold values and five border
 * colors. Each field starts with a default and has a setter. Getters exist for the flags, the
 * display mode, the thresholds and the borders, but row height and zoom percent have none. dispose
 * resets only the header, footer and border references.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.DataBarAxis;
import com.valroro.text.BaseValue;

class CriterionSettings extends BaseValue
{
  /**
   * Enabled and locked start true and hidden starts false, so a new instance is active, visible
   * and locked until a setter changes it.
   */
  protected boolean enabled = true;
  /**
   * These are plain ints with no range check, so setRowHeight and setZoomPercent store any value,
   * including zero or a negative number.
   */
  protected int rowHeight = 10;
  protected int zoomPercent = 90;
  protected boolean hidden = false;
  protected DataBarAxis displayMode = DataBarAxis._dbap_auto;
  protected boolean locked = true;
  /**
   * The header, footer and border references start null, which means unset, and each clear method
   * returns its field to null.
   */
  protected ThresholdValue header = null;
  protected ThresholdValue footer = null;
  protected StyleColor topBorder = null;
  protected StyleColor bottomBorder = null;
  protected StyleColor leftBorder = null;
  protected StyleColor rightBorder = null;
  protected StyleColor diagonalBorder = null;

  public CriterionSettings()
  {
  }

  public void setRowHeight( int rowHeight)
  {
    this.rowHeight = rowHeight;
  }

  public void setDisplayMode( DataBarAxis displayMode)
  {
    this.displayMode = displayMode;
  }

  public void setTopBorder( StyleColor topBorder)
  {
    this.topBorder = topBorder;
  }

  public void setHeader( ThresholdValue header)
  {
    this.header = header;
  }

  public void setEnabled( boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setZoomPercent( int zoomPercent)
  {
    this.zoomPercent = zoomPercent;
  }

  public void setBottomBorder( StyleColor bottomBorder)
  {
    this.bottomBorder = bottomBorder;
  }

  public void setFooter( ThresholdValue footer)
  {
    this.footer = footer;
  }

  public void setHidden( boolean hidden)
  {
    this.hidden = hidden;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setLeftBorder( StyleColor leftBorder)
  {
    this.leftBorder = leftBorder;
  }

  public void setLocked( boolean locked)
  {
    this.locked = locked;
  }

  public DataBarAxis getDisplayMode()
  {
    return displayMode;
  }

  public void setRightBorder( StyleColor rightBorder)
  {
    this.rightBorder = rightBorder;
  }

  public void setDiagonalBorder( StyleColor diagonalBorder)
  {
    this.diagonalBorder = diagonalBorder;
  }

  public boolean isLocked()
  {
    return locked;
  }

  public ThresholdValue getHeader()
  {
    return header;
  }

  public void clearHeader()
  {
    this.header = null;
  }

  public ThresholdValue getFooter()
  {
    return footer;
  }

  public void clearFooter()
  {
    this.footer = null;
  }

  public StyleColor getTopBorder()
  {
    return topBorder;
  }

  public void clearTopBorder()
  {
    this.topBorder = null;
  }

  @Override
  public void dispose()
  {
    // Disposal only sets the seven reference fields back to null through their clear methods, and
    // the flags, sizes and display mode keep their values.
    clearHeader();
    clearFooter();
    clearTopBorder();
    clearBottomBorder();
    clearLeftBorder();
    clearRightBorder();
    clearDiagonalBorder();
  }

  public StyleColor getBottomBorder()
  {
    return bottomBorder;
  }

  public void clearBottomBorder()
  {
    this.bottomBorder = null;
  }

  public StyleColor getLeftBorder()
  {
    return leftBorder;
  }

  public void clearLeftBorder()
  {
    this.leftBorder = null;
  }

  public StyleColor getRightBorder()
  {
    return rightBorder;
  }

  public void clearRightBorder()
  {
    this.rightBorder = null;
  }

  public StyleColor getDiagonalBorder()
  {
    return diagonalBorder;
  }

  public void clearDiagonalBorder()
  {
    this.diagonalBorder = null;
  }
}
