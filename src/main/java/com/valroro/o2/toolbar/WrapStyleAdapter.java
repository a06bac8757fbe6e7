/*
 * A list adapter that shows one row per WrapStyle, labelled with that style's string resource.
 * Rows are mapped to styles through fromValue, so row order follows the numeric values 0 to 3, not
 * enum order.
 */
package com.valroro.o2.toolbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valroro.o2.api.R;

/**
 * Adapter showing the existing wrapping styles.
 * 
 */
public class WrapStyleAdapter extends BaseAdapter {
	
	public static enum WrapStyle {
		NONE(0, R.string.o2__wrapstyle_none),
		AROUND(1, R.string.o2__wrapstyle_around),
		ABOVE_BELOW(2, R.string.o2__wrapstyle_abovebelow),
		INLINE(3, R.string.o2__wrapstyle_inline);
		
		/**
		 * The numeric code used by fromValue; it equals the style's row position in the adapter.
		 */
		private final int value;
		private final int labelResId;
		
		private WrapStyle(int value, int labelResId) {
			this.value = value;
			this.labelResId = labelResId;
		}

		public static WrapStyle fromValue(int value) {
			// Values outside 0 to 3 fall through the switch and return null.
			WrapStyle result = null;
			switch(value) {
			case 0:
				result = NONE;
				break;
			case 1:
				result = AROUND;
				break;
			case 2:
				result = ABOVE_BELOW;
				break;
			case 3:
				result = INLINE;
				break;
			}
			return result;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public int getLabelResId() {
			return this.labelResId;
		}
	}
	
	private LayoutInflater inflater;
	
	@Override
	public int getCount() {
		// Four rows; getItem relies on each position matching a value, for example position 2
		// gives ABOVE_BELOW.
		return WrapStyle.values().length;
	}

	@Override
	public Object getItem(int position) {
		WrapStyle style = WrapStyle.fromValue(position);
		return style;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WrapStyle item = (WrapStyle)getItem(position);
		
        View view;
        
        if (convertView == null) {
            // The inflater is created from the first parent's context and reused for later rows.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            // Recycled row views are reused as they are; only their text is replaced.
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
            view = convertView;
        }
        
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
        // The int overload of setText loads the label from the string resource.
        tv.setText(item.getLabelResId());
        
		return view;
	}
}
