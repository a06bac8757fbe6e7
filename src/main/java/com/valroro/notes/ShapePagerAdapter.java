package com.valroro.notes;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.ShapeTypes;
import com.valroro.text.MutableString;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the shape picker: every shape kind except pictures, SHAPES_PER_PAGE to a page, each
 * shown as a sample in a ShapePickerView that hands the picked shape to the owner.
 */
public class ShapePagerAdapter extends PagerAdapter {
    private static final int COLUMNS = 4;
    private static final int SHAPES_PER_PAGE = 16;

    private final LayoutInflater inflater;
    private final ChartGroupView owner;
    private final List<ShapeTypes.ShapeKind> kinds = new ArrayList<ShapeTypes.ShapeKind>();

    public ShapePagerAdapter(LayoutInflater inflater, ChartGroupView owner) {
        this.inflater = inflater;
        this.owner = owner;
        for (ShapeTypes.ShapeKind kind : ShapeTypes.ShapeKind.values()) {
            // A picture needs image data, so it can't be offered as an empty sample.
            if (kind != ShapeTypes.ShapeKind.st_image) {
                kinds.add(kind);
            }
        }
    }

    @Override
    public int getCount() {
        // For example 91 kinds give 6 pages, the last one partly filled.
        return (kinds.size() + SHAPES_PER_PAGE - 1) / SHAPES_PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayout page = new GridLayout(inflater.getContext());
        page.setColumnCount(COLUMNS);
        // Cells are square, a quarter of the pager's width.
        int size = container.getWidth() > 0 ? container.getWidth() / COLUMNS
                : (int) (64 * inflater.getContext().getResources().getDisplayMetrics().density);
        int end = Math.min(kinds.size(), (position + 1) * SHAPES_PER_PAGE);
        for (int i = position * SHAPES_PER_PAGE; i < end; i++) {
            ShapeTypes.ShapeKind kind = kinds.get(i);
            ShapePickerView sample = new ShapePickerView(inflater.getContext(), owner);
            sample.createChildView(EngineObject.createShape(kind, new MutableString(kind.name()), null));
            page.addView(sample, new ViewGroup.LayoutParams(size, size));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
