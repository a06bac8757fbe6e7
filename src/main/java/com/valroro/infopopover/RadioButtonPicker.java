/*
 * Shows one child view per adapter item and tracks which items are selected, as a single index or
 * as a bitmask. Clicks go through handleClick to updateSelection, which sets the views' selected
 * state and notifies OnSelectListeners. selectIndex changes state without notifying anyone. Each
 * lookup calls adapter.getView(i, null, this) and compares or changes the returned view, so the
 * adapter must return the same View for an index every time.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class RadioButtonPicker extends LinearLayout
{
    public interface OnSelectListener
    {
        void onIndexSelected(int selectedIndex);
    }

    protected ListAdapter adapter;
    private ArrayList<OnSelectListener> listeners = new ArrayList<OnSelectListener>();
    /**
     * In single-select mode the chosen index or -1; in multi-select mode a bitmask where bit i
     * means item i is selected.
     */
    int selectedIndex = -1;
    boolean singleSelect = true;
    /**
     * When set, a clicked item is not left highlighted, and every click notifies again.
     */
    boolean deselectable = false;

    public RadioButtonPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAdapter();
    }
    public RadioButtonPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createAdapter();
    }
    public RadioButtonPicker(Context context) {
        super(context);
        createAdapter();
    }

    protected void createAdapter() {
        adapter = new RadioButtonAdapter(getContext());
    }

    private void addItemViews() {
        for (int i=0; i<this.adapter.getCount(); i++) {
            View v = adapter.getView(i, null, this);
            this.addView(v);
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    handleClick(v, true);
                }
            });
        }
    }

    private void notifyListeners(int selectedIndex) {
        for(OnSelectListener l : listeners) {
            l.onIndexSelected(selectedIndex);
        }
    }

    /**
     * In multi-select mode, selecting index 2 sets bit 4 and deselecting clears it. In
     * single-select mode only selecting changes selectedIndex and unmarks the other views.
     */
    void selectIndex(int index, boolean selected) {
        if (index >= 0 && index < adapter.getCount()) {
            View v = adapter.getView(index, null, this);
            if (v != null) {
                v.setSelected(selected);
                if (singleSelect && selected) {
                    for (int i=0; i<adapter.getCount(); i++) {
                        if (i != index) {
                            adapter.getView(i, null, this).setSelected(false);
                        }
                    }
                    selectedIndex = index;
                } else {
                    if (selected) {
                        selectedIndex |= 1 << index;
                    } else {
                        selectedIndex &= ~(1 << index);
                    }
                }
            }
        }
    }

    void updateSelection(View v, int index, boolean notify) {
        // Clears every view, finds v's position and notifies only when it differs from the stored
        // index.
        if (this.singleSelect) {
            int selectedIndex =-1;
            for(int i=0; i<this.adapter.getCount(); i++) {
                View child = this.adapter.getView(i, null, this);
                child.setSelected(false);
                if (child.equals(v)) {
                    selectedIndex = i;
                }
            }
            v.setSelected(!this.deselectable);
            if (this.selectedIndex != selectedIndex) {
                this.selectedIndex = selectedIndex;
                if (notify) {
                    notifyListeners(selectedIndex);
                }

                // Reset to -1 if in deselect mode so it always notifies / toggles visible state.
                if (this.deselectable) {
                    this.selectedIndex = -1;
                }
            }
        } else {
            // Toggles v, then rebuilds the mask from all views: items 0 and 2 selected give 0b101
            // = 5, which is what listeners receive.
            v.setSelected(!v.isSelected());
            int selectedIndex = 0;
            for(int i=0; i<this.adapter.getCount(); i++) {
                selectedIndex |= (adapter.getView(i, null, this).isSelected() ? 1 : 0) << i;
            }
            this.selectedIndex = selectedIndex;
            if (notify) {
                notifyListeners(selectedIndex);
            }
        }
    }

    /**
     * index stays -1 when v is not one of the adapter's views.
     */
    void handleClick(View v, boolean notify) {
        int index = -1;
        for(int i=0; i<this.adapter.getCount(); i++) {
            if (v.equals(adapter.getView(i, null, this))) {
                index = i;
                break;
            }
        }
        updateSelection(v, index, notify);
    }

    public synchronized void addListener(OnSelectListener listener) {
        listeners.add(listener);
    }

    public String getItem(int i) {
        return (String)adapter.getItem(i);
    }

    public void setSingleSelect(boolean isSingle) {
        singleSelect = isSingle;
        // Resets the stored value to the mode's empty form, -1 or mask 0, without changing the
        // views' selected state.
        selectedIndex = isSingle ? -1 : 0;
    }

    public void setDeselectable(boolean v) {
        deselectable = v;
    }

    void clearSelection() {
        for(int i=0; i<this.adapter.getCount(); i++) {
            View child = this.adapter.getView(i, null, this);
            child.setSelected(false);
        }
        this.selectedIndex = singleSelect ? -1 : 0;
    }

    public int getSelectedIndex() { return selectedIndex; }
    /**
     * Assumes image items, as set by setItems(int[]).
     */
    boolean isSelectedAt(int atIndex) {
        return ((ImageButton)adapter.getView(atIndex, null, this)).isSelected();
    }

    /**
     * Treats the argument as an item index and returns true only when it is below the count and a
     * view exists. The selection then follows the click path and notifies if asked.
     */
    boolean trySelectIndex(Integer mask, boolean notify) {
        boolean isValid = false;
        if (mask < adapter.getCount()) {
            View child = adapter.getView(mask, null, this);
            if (child != null) {
                updateSelection(child, mask, notify);
            }
            isValid = child != null;
        }
        return isValid;
    }

    /**
     * Requires Button items with text labels; the first case-insensitive match is selected as if
     * clicked.
     */
    boolean selectByText(String text, boolean notify) {
        boolean hasSelected = false;
        for(int i=0; i<adapter.getCount(); i++) {
            Button v = (Button)adapter.getView(i, null, this);
            CharSequence elt = v.getText();
            if (elt.toString().equalsIgnoreCase(text)) {
                updateSelection(v, i, notify);
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Hands the resources to the adapter, then adds one clickable child view per item.
     */
    public void setItems(int[] imageResources) {
        ((RadioButtonAdapter)adapter).setImageResources(imageResources);
        addItemViews();
    }

    public void setItems(String[] labels) {
        ((RadioButtonAdapter)adapter).setLabels(labels);
        addItemViews();
    }
}
