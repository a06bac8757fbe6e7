package com.valroro.infopopover;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.valroro.o2.api.R;

public class HtmlListPickerAdapter extends RadioButtonAdapter {

    HtmlListPickerAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the cached or newly built view for the position when labels are set, so a recycled
     * convertView never shows another item's text. Without labels convertView is returned.
     */
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {

        android.view.View ret = null;
        if (convertView == null || labels != null) {

            // A cached view for this position is reused as is.
            if (position < viewCache.size())
                ret = viewCache.get(position);

            if (ret == null) {
                if (labels != null) {
                    ret = inflater.inflate(R.layout.o2__info_list_picker_item, parent, false);
                    String label = (String) getItem(position);
                    TextView textView = (TextView) ret.findViewById(R.id.o2__text_item);
                    // Labels are parsed as HTML, so markup in them is rendered rather than shown
                    // as text.
                    textView.setText(Html.fromHtml(label));
                }

                // Pads the cache up to position and stores the view there. Null is cached when no
                // labels are set.
                while (viewCache.size() <= position)
                    viewCache.add(null);
                viewCache.set(position, ret);
            }
        }

        return ret != null ? ret : convertView;
    }
}
