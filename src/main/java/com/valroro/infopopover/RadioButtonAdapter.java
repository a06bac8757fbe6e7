/*
 * Backs a row of radio-style buttons with either text labels or image resources, never both. A
 * setter picks the mode and clears the view cache, and getView inflates a left, middle or right
 * button layout by position. It caches one view per position and fills in the item's text or image
 * on every call.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;

import com.valroro.o2.api.R;

import java.util.ArrayList;

/**
 * One of setLabels or setImageResources must run before getCount or getView, since imageIds and
 * viewCache start null.
 */
public class RadioButtonAdapter extends android.widget.BaseAdapter {

    /**
     * After any setter exactly one of these lists is non-null, and that one decides the mode.
     */
    ArrayList<String> labels = null;
    ArrayList<Integer> imageIds = null;

    LayoutInflater inflater = null;

    /**
     * Indexed by position; a null entry means no view has been built for that position yet.
     */
    ArrayList<android.view.View> viewCache = null;

    /**
     * Constructor for RadioButtonAdapter.
     *
     * @param context The context used to obtain the layout inflater.
     */
    RadioButtonAdapter(Context context) {

        inflater = LayoutInflater.from(context);
        labels = null;
        imageIds = null;
    }

    public void setImageResources(int[] imageResources) {
        imageIds = new ArrayList<Integer>();
        for (int i : imageResources)
            imageIds.add(i);

        labels = null;

        // The capacity only reserves room; the size stays zero, so getView must pad with nulls
        // before setting an index.
        viewCache = new ArrayList<android.view.View>(imageIds.size());
    }

    public void setLabels(String[] arrLabels) {
        labels = new ArrayList<String>();
        for (String s : arrLabels)
            labels.add(s);

        imageIds = null;
        // Switching modes drops every cached view, so buttons built for the old mode are not
        // reused.
        viewCache = new ArrayList<android.view.View>(labels.size());
    }

    public int getCount() {
        return labels != null ? labels.size() : imageIds.size();
    }

    public Object getItem(int position) {
        return labels != null ? labels.get(position) : imageIds.get(position);
    }

    public long getItemId(int position) {
        return position - 1;
    }

    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {

        android.view.View ret = null;
        // A supplied convertView is reused as is and never stored in the cache.
        if (convertView == null) {

            if (position < viewCache.size())
                ret = viewCache.get(position);

            int layoutId = 0;
            if (ret == null) {
                if (labels != null) {
                    // With 3 labels, position 0 gets the left style, 1 the middle and 2 the right;
                    // a single item counts as left, because position 0 is checked first.
                    if (position == 0)
                        layoutId = R.layout.o2__info_radio_button_left_style;
                    else if (position == labels.size() - 1)
                        layoutId = R.layout.o2__info_radio_button_right_style;
                    else
                        layoutId = R.layout.o2__info_radio_button_style;
                } else {
                    if (position == 0)
                        layoutId = R.layout.o2__info_radio_imagebutton_left_style;
                    else if (position == imageIds.size() - 1)
                        layoutId = R.layout.o2__info_radio_imagebutton_right_style;
                    else
                        layoutId = R.layout.o2__info_radio_imagebutton_style;
                }

                ret = inflater.inflate(layoutId, parent, false);
                // Pads the cache up to position and stores the view there.
                while (viewCache.size() <= position)
                    viewCache.add(null);
                viewCache.set(position, ret);
            }
        } else {
            ret = convertView;
        }

        // The content is set even on cached or recycled views, so a view always shows the item at
        // this position.
        if (labels != null) {
            Button btn = (Button) ret;
            btn.setText((String) getItem(position));
        } else {
            ImageButton btn = (ImageButton) ret;
            btn.setImageResource((Integer) getItem(position));
        }

        return ret != null ? ret : convertView;
    }
}
