/*
 * Holds a hyperlink's text on top of HyperlinkBase and exposes it through getHandle. setText and
 * dispose release the string held before dropping it. copy carries over the base fields and, for
 * bookmark links only, the text.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.MutableString;

public class HyperlinkText extends com.valroro.o2.formula.HyperlinkBase {
  protected MutableString text = null;

  public HyperlinkText() {
    super(); this.text = null;
  }

  /* (non-Javadoc)
   * @see com.valroro.o2.formula.HyperlinkBase#getHandle()
   */
  @Override
  public MutableString getHandle() {
    return this.text;
  }

  /**
   * @param value The value to set.
   */
  public void setText(MutableString value) {
    // The old string is released and nulled before the new one is stored, so repeated setText
    // calls do not keep earlier values.
    if(text != null) {
      text.release(); text = null;
    }
    text = ArchiveCodec.copyOrDefault(value, false, TriState._invalid_bool);
  }

  @Override
  public HyperlinkBase copy() {
    HyperlinkText result = new HyperlinkText();
    this.copyTo(result);
    // Only bookmark links get setText called on the copy; for every other link type this method
    // leaves the copy's text as the constructor set it.
    switch(this.SLinkType) {
      case _hyperlink_bookmark: {
        result.setText(text);
        break;
      }
    }
    return result;
  }

  @Override
  public void dispose() {
    if(text != null) {
      text.release(); text = null;
    }
  }

}
