/*
 * An event carrying the start and end arrow types. Each is also exposed under a second field name
 * with the same value. toString prints each non-null type as the hex of its getValue.
 */
package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.o2.engine.drawing.DrawingEnums;

/**
 * Carries the start and end arrow styles.
 */
public class StyleRangeEvent extends Event<EventAction>
{
  public final DrawingEnums.ArrowType startStyle;
  public final DrawingEnums.ArrowType endStyle;
  /** The arrow styles under the names the presentation view reads. */
  public final DrawingEnums.ArrowType startArrow;
  public final DrawingEnums.ArrowType endArrow;

  public StyleRangeEvent(EventAction action, DrawingEnums.ArrowType startStyle, DrawingEnums.ArrowType endStyle)
  {
    super(action);
    this.startStyle = startStyle;
    this.endStyle = endStyle;
    this.startArrow = startStyle;
    this.endArrow = endStyle;
  }

  @Override
  public String toString()
  {
    StringBuilder b = createBuilder();
    if (startStyle != null)
    {
      // An arrow type whose value is 10 prints as "::start_style=a".
      b.append("::start_style=").append(Integer.toHexString(startStyle.getValue()));
    }
    if (endStyle != null)
    {
      b.append("::end_style=").append(Integer.toHexString(endStyle.getValue()));
    }
    return b.toString();
  }

}
