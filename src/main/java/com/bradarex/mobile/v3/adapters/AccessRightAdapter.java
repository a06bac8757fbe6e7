/*
 * Shows share access rights as rows, for both the closed view and the drop-down list. Each row is
 * inflated fresh from the given layout, with the right's display text in its text1 view. The list
 * passed in is kept and read directly for the count and for each item.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvaro.sharefile.api.models.SFShareAccessRight;

import java.util.List;

public class AccessRightAdapter extends ArrayAdapter {

    private Activity activity;
    private List<SFShareAccessRight> accessRights;
    private int layoutResId;
    private ViewGroup parent;

    @Override
    public Object getItem(int position) {
        return getAccessRight(position);
    }

    public AccessRightAdapter(Activity activity, int resourceId, List<SFShareAccessRight> accessRights, ViewGroup parent) {
        // The base adapter also receives the list, but the count and items below read the field
        // instead.
        super(activity, resourceId, accessRights);

        this.activity = activity;
        this.accessRights = accessRights;
        this.layoutResId = resourceId;
        this.parent = parent;
    }

    @Override
    public int getCount() {
        return accessRights.size();
    }

    public SFShareAccessRight getAccessRight(int position) {
        return accessRights.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        return createItemView(position);
    }

    @Override
    public View getDropDownView (int position, View itemView, ViewGroup parent) {
        return createItemView(position);
    }

    private View createItemView(int position) {
        // Inflates into the parent given to the constructor, not the one passed to getView, with
        // attachToRoot false. The passed-in view is never reused, so every call builds a new row.
        View rowView = activity.getLayoutInflater().inflate(this.layoutResId, parent, false);
        TextView detailsLabel = (TextView) rowView.findViewById(android.R.id.text1);

        detailsLabel.setText(accessRights.get(position).getDisplayText());

        return detailsLabel;
    }
}
