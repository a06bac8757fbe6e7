/*
 * Flattens the cells of every source into one list, in source order, and serves them to a grid,
 * each view sized to one column's share of the grid width.
 */
package com.valroro.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valroro.o2.api.R;
import com.valroro.presentation.grid.Cell;
import com.valroro.presentation.grid.CellSource;

import java.util.ArrayList;
import java.util.List;

public class SlidePickerAdapter<T extends CellSource> extends BaseAdapter {
  private final boolean initialized = true;
  private final LayoutInflater inflater;
  private final List<Cell> items = new ArrayList<Cell>();
  final int columns;

  public SlidePickerAdapter(LayoutInflater inflater, List<T> cellSources, int columns) {
    this.inflater = inflater;
    this.columns = columns;
    for (T cellSource : cellSources) {
      // Cells keep the order of their sources, so a grid position maps straight to a list index.
      items.addAll(cellSource.getCells(this.inflater.getContext(), cellSource.getSource()));
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is the position itself.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    InsertSlideContainerView containerView;
    // A new view gets a fresh holder; a recycled view keeps its holder and is rebound to the new
    // cell.
    if (view == null) {
      containerView = (InsertSlideContainerView)inflater.inflate(R.layout.o2__slidepicker_container, viewGroup, false);
      containerView.setTag(new SlideHolder().bind(items.get(i)));
    } else {
      containerView = (InsertSlideContainerView)view;
      containerView.setTag(((SlideHolder)containerView.getTag()).bind(items.get(i)));
    }
    ((SlideHolder)containerView.getTag()).render(containerView, viewGroup.getWidth() / columns);
    return containerView;
  }

  /**
   * Keeps the cell bound to a view so it can be drawn at render time.
   */
  private static class SlideHolder {
    Cell slide;

    SlideHolder bind(Cell page) {
      slide = page;
      return this;
    }

    void render(InsertSlideContainerView view, int maxWidth) {
      view.setSlideTemplate(slide, maxWidth);
    }
  }
}
