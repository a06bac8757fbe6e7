/*
 * An event carrying a colour for one target. Its static helpers post a CHANGE request or a CHANGED
 * report on the shared EventBus and log the target and the colour in hex. The colour is stored
 * under two field names with the same value, and flag is null in every event the helpers create.
 */
package com.valroro.o2.events;

import android.util.Log;

import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;

/**
 * Colour change for a target.
 */
public class ColourEvent extends Event<EventAction>
{
	public enum ColourTarget { TEXT, TEXT_SHAPE, HIGHLIGHT, HIGHLIGHT_SHAPE, FILL, BORDER, BACKGROUND,HEADER_ROW,HEADER_COLUMN,FOOTER_ROW, UNKNOWN }
	
	public final ColourEvent.ColourTarget target;

	public final int colour;

	public final Boolean flag;

	/** The colour under the name the spreadsheet view reads. */
	public final int color;
	
	public ColourEvent(EventAction action, ColourTarget target, int colour, Boolean flag)
	{
	  super(action);
	  this.target = target;
	  this.colour = colour;
	  this.flag = flag;
	  // color always holds the same value as colour.
	  this.color = colour;
	}

	/** A view reports the colour it now shows: as colourChanged. */
	public static void broadcast(ColourTarget target, int colour) {
		colourChanged(target, colour);
	}
	
	public static void changeColour(ColourTarget target, int colour) {
		EventBus.getInstance().post(new ColourEvent(EventAction.CHANGE,target,colour, null));
		Log.d("ColourEvent","changeColour: " + target + " #" + Integer.toHexString(colour));
	}
	
	public static void colourChanged(ColourTarget target, int colour) {
		EventBus.getInstance().post(new ColourEvent(EventAction.CHANGED,target,colour, null));
		Log.d("ColourEvent","colourChanged: " + target + " #" + Integer.toHexString(colour));
	}

	@Override
	public String toString()
	{
		StringBuilder b = createBuilder();
		if (target!=null)
		{
			b.append("::type=").append(target);
		}
		// The colour prints as unpadded hex, so 0x00FF00 gives "ff00". The target appears only
		// when it is not null.
		b.append("::colour=").append(Integer.toHexString(colour));
		return b.toString();
	}
	
}
