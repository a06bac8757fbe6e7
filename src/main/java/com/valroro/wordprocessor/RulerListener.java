package com.valroro.wordprocessor;

import com.valroro.o2.formula.SeriesPoint;

// Notifies the object observing a ruler of changes made through the ruler
public interface RulerListener
{

   void onRulerScaleChanged(double scale);

	// The active ruler has changed.
   void onRulerChanged(DocumentRuler ruler);

	// A tab has changed.
   void onRulerTabChanged(DocumentRuler ruler, SeriesPoint tab, double position, int count);

	// A drag has started.
   void onRulerDragStart(DocumentRuler ruler);
		
    // A drag has ended.
   void onRulerDragEnd(DocumentRuler ruler);

	// The margins have changed.
   void onMarginsChanged();

	// The ruler has been hidden.
   void onRulerHidden();

}
