package com.valroro.wordprocessor;

import com.valroro.o2.formula.SeriesPoint;

// Notifies the object observing a ruler of changes made through the ruler
// Every call has an empty default, so a view overrides only the ones it acts on.
public interface RulerListener
{

   default void onRulerScaleChanged(double scale) {}

	// The active ruler has changed.
   default void onRulerChanged(DocumentRuler ruler) {}

	// A tab has changed.
   default void onRulerTabChanged(DocumentRuler ruler, SeriesPoint tab, double position, int count) {}

	// A drag has started.
   default void onRulerDragStart(DocumentRuler ruler) {}
		
    // A drag has ended.
   default void onRulerDragEnd(DocumentRuler ruler) {}

	// The margins have changed.
   default void onMarginsChanged() {}

	// The ruler has been hidden.
   default void onRulerHidden() {}

}
