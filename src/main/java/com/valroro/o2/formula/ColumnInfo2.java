/*
 * Edits a column-range element's min, max, width, bestFit, customWidth, hidden and style
 * attributes, and caches min and max as zero-based indexes. A cached value of -1 means the
 * attribute has not been read yet. The getters read each attribute once, and the setters write the
 * one-based attribute and update the cache together.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

// The "min" and "max" attributes are 1-based; the cached indexes are 0-based.
class ColumnInfo2 extends BaseValue {

  public WorksheetPart column;

  public Element element;

  public int minIndex;

  public int maxIndex;

  @Override
  public void release() {}

  public ColumnInfo2(final WorksheetPart column) {
    this.column = null;
    this.element = null;
    this.minIndex = 0;
    this.maxIndex = 0;
    this.column = column;
    this.element = null;
    this.minIndex = -1;
    this.maxIndex = -1;
  }

  public int getMinIndex() {
    if (minIndex == -1) {
      final MutableString value = element.getAttributeValue("min");
      // Converts from the one-based attribute, so min="1" gives index 0, which is then cached.
      minIndex = value.toInt() - 1;
      if (value != null) {
        value.dispose();
      }
    }
    return minIndex;
  }

  public void setWidth(final double width, final Constants.TriState bestFit) {
    // _true writes bestFit, _false removes it, and any other value leaves it unchanged.
    // customWidth and width are written in every case.
    if (Constants.TriState._true == bestFit) {
      AttributeUtil.setBooleanAttribute(element, "bestFit", true);
    } else if (Constants.TriState._false == bestFit) {
      element.setAttribute("bestFit", (MutableString) null);
    }
    AttributeUtil.setBooleanAttribute(element, "customWidth", true);
    AttributeUtil.setNumericAttribute(element, "width", width);
  }

  public void setMinIndex(final int index) {
    AttributeUtil.setIntAttribute(element, "min", index + 1);
    minIndex = index;
  }

  public void setHidden(final Constants.TriState hidden) {
    // _invalid_bool removes the attribute, so hidden is written only when the state is definite.
    if (Constants.TriState._invalid_bool == hidden) {
      element.setAttribute("hidden", (MutableString) null);
    } else {
      AttributeUtil.setBooleanAttribute(element, "hidden", Constants.TriState._true == hidden);
    }
  }

  public int getMaxIndex() {
    if (maxIndex == -1) {
      final MutableString value = element.getAttributeValue("max");
      maxIndex = value.toInt() - 1;
      if (value != null) {
        value.dispose();
      }
    }
    return maxIndex;
  }

  public void setMaxIndex(final int index) {
    AttributeUtil.setIntAttribute(element, "max", index + 1);
    maxIndex = index;
  }

  public void setStyle(final int index) {
    // Zero or a negative index removes the style attribute instead of writing it.
    if (index > 0) {
      AttributeUtil.setIntAttribute(element, "style", index);
    } else {
      element.removeAttribute("style");
    }
  }
}
