/*
 * An event that requests or reports a save. Depending on the constructor, it carries a file type
 * or the autosave and success flags.
 */
package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.o2.api.O2FileType;

public class SaveEvent extends Event<SaveEvent.SaveAction>
{
	public enum SaveAction {
		SAVE, SAVE_AS, 
		SAVING, 
		SAVED, AUTO_SAVE
	}

	/**
	 * Constructors that don't set autosave, succeeded or fileType leave them at false or null.
	 */
	public boolean autosave;

  public boolean succeeded;

  public O2FileType fileType;
	
public SaveEvent(SaveAction action, O2FileType fileType)
{
  super(action);
  this.fileType = fileType;
}	

public SaveEvent(SaveAction action, boolean autosave, boolean succeeded)
{
	super(action);
	this.autosave = autosave;
	this.succeeded = succeeded;
}

public SaveEvent(SaveAction action)
{
  super(action);
}

@Override
public String toString()
{
	StringBuilder b = createBuilder();
	// autosave is printed only for SAVE, SAVING and SAVED, not for SAVE_AS or AUTO_SAVE. succeeded
	// is printed only for SAVED.
	final SaveAction action = getAction();
	if (action == SaveAction.SAVE || action == SaveAction.SAVING || action == SaveAction.SAVED)
	{
		b.append("::autosave=").append(autosave);
	}
	if (action == SaveAction.SAVED)
	{
	  b.append("::succeeded=").append(succeeded);
	}
	return b.toString();
}
	
}
