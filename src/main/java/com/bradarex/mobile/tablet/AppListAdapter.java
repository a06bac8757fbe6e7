/*
 * Adapts a list of ActionItem entries for a list view, showing each item's title next to the icon
 * of the installed application whose package name is the item's subtitle. Rows are inflated once
 * and then recycled, with their child views cached in a ViewHolder kept in each row's tag.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.mvvm.actions.ActionItem;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so getCount and getView read whatever it holds at
     * the time of each call.
     */
    private ArrayList<ActionItem> packageList = null;

    public AppListAdapter(Context context, ArrayList<ActionItem> packageList)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.packageList = packageList;
    }

    @Override
    public int getCount()
    {
        return this.packageList.size();
    }

    public ActionItem getItemAt(int position)
    {
        return this.packageList.get(position);
    }
    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        ViewHolder holder;
        ActionItem applicationPackage = this.packageList.get(position);
        if(convertView==null){
            convertView=inflater.inflate(R.layout.list_image_textview, null);
            holder=new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.txt);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.img);
            // Components are now stored in our ViewHolder
            convertView.setTag(holder);
        }else{
            // Get our view-holder back
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // The subtitle is looked up as a package name; when no such package is installed the
            // exception is caught and no icon is set.
            holder.iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(applicationPackage.getSubtitle()));
        } catch (PackageManager.NameNotFoundException e) {

        }
        holder.nameView.setText(applicationPackage.getTitle());

        return convertView;
    }

    // Our view-holder pattern, can be safely stored in the tag of our convertView
    private static class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
