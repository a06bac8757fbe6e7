/*
 * Shows a grid of slide cells gathered from the given sources. Tapping a cell resolves its index
 * to a row of pageSet, adds a new page at insertIndex from that row, posts a CREATED sheet event
 * carrying the new page, and closes the dialog.
 */
package com.valroro.presentation;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.ShapeGroup4;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.o2.sheetevent.SheetEvent;
import com.valroro.presentation.grid.Cell;
import com.valroro.presentation.grid.CellSource;
import com.valroro.presentation.grid.RowUtils;

import java.util.List;

public class InsertSlideDialogFragment<T extends CellSource> extends DialogFragment {
  private final List<T> slides;
  private final SlideMaster2 pageSet;
  /**
   * Position in pageSet at which the chosen slide is added.
   */
  private final int insertIndex;

  public InsertSlideDialogFragment(List<T> slides, SlideMaster2 pageSet, int insertIndex) {
    this.slides = slides;
    this.pageSet = pageSet;
    this.insertIndex = insertIndex;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    Log.d("InsertSlideDialogFrag", "onCreateView");
    View view = inflater.inflate(R.layout.o2__insert_slide_dialog, container, false);

    final GridView gridView = (GridView) view.findViewById(R.id.o2__gridview);
    // The adapter is built in a post so it runs after the grid has been laid out and getNumColumns
    // reflects the real column count, which the adapter uses to size each cell.
    gridView.post(new Runnable() {
      @Override
      public void run() {
        gridView.setAdapter(new SlidePickerAdapter(inflater, slides, gridView.getNumColumns()));
      }
    });
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.d("InsertSlideDialogFrag", "onItemClick");

        // The adapter returns Cell objects, so the cast holds for any position in the grid.
        Cell item = (Cell)gridView.getAdapter().getItem(position);
        ShapeGroup4 page = pageSet.addShape(insertIndex, RowUtils.findRow(pageSet, item.getIndex()));
        // Listeners learn of the new page only through this event; the page returned by addShape
        // is what it carries.
        EventBus.getInstance().post(new SheetEvent(SheetEvent.SheetAction.CREATED, page));
        dismiss();
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title is applied on each resume, once the dialog exists.
    getDialog().setTitle(R.string.o2__add_slide_dialog_title);
  }
}
