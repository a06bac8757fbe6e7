/*
 * A SeriesParser built from an element, with nothing extra to release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class DefaultRecord extends SeriesParser
{
  public DefaultRecord(Element paramElement)
  {
    super(paramElement);
  }

  @Override
  public void release()
  {
  }
}
