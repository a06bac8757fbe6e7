/*
 * Feeds side bar icons to a plain list of image cells. The constructor keeps only DrawerFolderItem
 * entries, while reloadItems swaps in the view model's skinny items unfiltered. Each cell shows
 * the item's drawable and, for DrawableIcon items, a selected or normal background.
 */
package com.bradarex.design4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.drawer.DrawerFolderItem;
import com.bradarex.mvvm.icon.DrawableIcon;
import com.bradarex.mvvm.icon.IconBase;

import java.util.ArrayList;
import java.util.List;

public class SkinnyBarAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private IconBase[] items;

    public SkinnyBarAdapter(Context context, IconBase[] items) {
        this.context = context;
        List<IconBase> list = new ArrayList<>();
        // A null input leaves items null, which getCount reports as zero.
        if (items != null) {

            for(IconBase item: items) {
                if (item instanceof DrawerFolderItem) {
                    list.add(item);
                }
            }

            // The filtered copy keeps the input order in a new array.
            this.items = list.toArray(new IconBase[0]);
        }
    }

    public void reloadItems() {
        // No filtering and no data-set notification happen here.
        items = ViewModels.sideBar().skinnyItems().get();
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A new view is inflated only when there is no recycled view to reuse.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.skinnybar_image, parent, false);
        }

        ImageView img = (ImageView) view.findViewById(R.id.img);
        // The cast comes before the DrawableIcon check below, so every item shown must be a
        // DrawableIcon.
        img.setImageDrawable(((DrawableIcon) items[position]).getDrawable());

        if (items[position] instanceof DrawableIcon) {
            view.findViewById(R.id.cell)
                    .setBackgroundResource(((DrawableIcon) items[position]).isSelectable() ? R.drawable.side_bar_selected : R.drawable.side_bar_normal);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        items[position].isLocked();
    }
}
