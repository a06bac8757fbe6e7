package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Undo-related events
 */
public class UndoRedoEvent extends Event<UndoRedoEvent.UndoAction>
{

	public enum UndoAction {
	  /** undo for document */
		UNDO,
		/** redo for document */
		REDO,
		/** request current state */
		REQUEST, 
		/** current state in the canUndo/canRedo properties */
		STATE
	};

	public final Boolean canUndo;

  public final Boolean canRedo;

	/**
	 * Leaves both flags null, so toString adds nothing. The enum notes that STATE carries the
	 * flags.
	 */
	public UndoRedoEvent(UndoAction action)
	{
	  this(action, null, null);
	}
	
public UndoRedoEvent(UndoAction action, Boolean canUndo, Boolean canRedo)
{
  super(action);
  this.canUndo = canUndo;
	this.canRedo = canRedo;
}

@Override
public String toString()
{
	StringBuilder b = createBuilder();
	// A null flag means no state was given and is left out of the string.
	if (canUndo != null)
	{
		b.append("::canUndo=").append(canUndo);
	}
	if (canRedo != null)
	{
		b.append("::canRedo=").append(canRedo);
	}
	return b.toString();
}
	
}
