/*
 * An event carrying shape properties: opacity, border colour, width and style, a z-order move,
 * peer count, wrap type and text anchor. The full constructor copies each argument as given. The
 * action-only constructor fills fixed defaults instead. The text anchor and the border style are
 * also exposed under extra field names with the same values. toString lists each non-null property
 * except the anchor.
 */
package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.o2.engine.drawing.DrawingEnums;

/**
 * Shape properties such as opacity, border and z-order.
 */
public class ShapeEvent extends Event<EventAction>
{
	public enum ZOrderMove { _z_order_move_forward, _z_order_move_backward, _z_order_move_to_front, _z_order_move_to_back };
	
	public final Float opacity;
	
	public final Integer borderColour;
	
	public final Float borderWidth;

  public final DrawingEnums.LineStyle borderStyle;

  public final ZOrderMove zOrder;

  public final Integer peerCount;
  
  public final Integer wrapType;
  
  public final DrawingEnums.TextAnchor verticalAlign;

  /** The text anchor and the border style under the names the views read. */
  public final DrawingEnums.TextAnchor textAnchor;
  public final DrawingEnums.LineStyle borderLineStyle;
  public final DrawingEnums.LineStyle lineStyle;
	
	public enum ShapeAction {
		/** create a shape */
		CREATE,  
	};

  public ShapeEvent(EventAction action, Float opacity, Integer borderColour,
      Float borderWidth, DrawingEnums.LineStyle borderStyle, ZOrderMove zOrder, Integer peerCount,
      Integer wrapType, DrawingEnums.TextAnchor verticalAlign)
  {
    super(action);
    this.opacity = opacity;
    this.borderColour = borderColour;
    this.borderWidth = borderWidth;
    this.borderStyle = borderStyle;
    this.zOrder = zOrder;
    this.peerCount = peerCount;
    this.wrapType = wrapType;
    this.verticalAlign = verticalAlign;
    this.textAnchor = verticalAlign;
    this.borderLineStyle = borderStyle;
    this.lineStyle = borderStyle;
  }

  /**
   * Defaults are opacity 1, border colour 0, width 0, peer count 0, wrap type 1 and the middle
   * anchor, with no border style or z-order. toString of such an event therefore prints opacity,
   * colour, width, peer count and wrap type only.
   */
  public ShapeEvent(EventAction action)
  {
    super(action);
    this.opacity = 1f;
    this.borderColour = 0;
    this.borderWidth = 0f;
    this.borderStyle = null;
    this.zOrder = null;
    this.peerCount = 0;
    this.wrapType = 1;
    this.verticalAlign = DrawingEnums.TextAnchor._etat_middle;
    // textAnchor copies verticalAlign only after verticalAlign is assigned, so both always match.
    this.textAnchor = this.verticalAlign;
    this.borderLineStyle = null;
    this.lineStyle = null;
  }

  @Override
	public String toString()
	{
		StringBuilder b = createBuilder();
    if (opacity != null)
    {
      b.append("::opacity=").append(opacity);
    }
    if (borderColour != null)
    {
      b.append("::border_colour=").append(borderColour);
    }
		if (borderWidth != null)
		{
			b.append("::border_width=").append(borderWidth);
		}
    if (borderStyle != null)
    {
      b.append("::border_style=").append(borderStyle);
    }
    if (zOrder != null)
    {
      b.append("::z_order=").append(zOrder);
    }
    if (peerCount != null)
    {
      b.append("::peer_count=").append(peerCount);
    }
    if (wrapType != null)
    {
      b.append("::wrap_type=").append(wrapType);
    }
		return b.toString();
	}
	
}
