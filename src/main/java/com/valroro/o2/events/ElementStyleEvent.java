/*
 * An event carrying a line style for an element kind. The style is stored under two field names
 * that always hold the same value.
 */
package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.o2.engine.drawing.DrawingEnums;

/**
 * Carries an element's line style.
 */
public class ElementStyleEvent extends Event<EventAction>
{
  public enum ElementKind
  {
    NORMAL
  }

  public final ElementKind kind;

  public final DrawingEnums.LineStyle style;
  /** The line style under the name the word processor reads. */
  public final DrawingEnums.LineStyle lineStyle;

  public ElementStyleEvent(EventAction action, ElementKind kind, DrawingEnums.LineStyle style)
  {
    super(action);
    this.kind = kind;
    this.style = style;
    this.lineStyle = style;
  }

  @Override
  public String toString()
  {
    StringBuilder b = createBuilder();
    if (kind != null)
    {
      b.append("::type=").append(kind);
    }
    // style.getValue() is called without a check, so style must be non-null for toString to work,
    // while a null kind is simply left out.
    b.append("::style=").append(Integer.toHexString(style.getValue()));
    return b.toString();
  }

}
