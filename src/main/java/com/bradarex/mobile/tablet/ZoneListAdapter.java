/*
 * Shows each zone's name in a list row. A row is inflated only when none is recycled, and its name
 * label is kept in a ZoneRowHolder set as the view's tag. Errors while building or binding a row
 * are logged and shown in an error dialog.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvaro.sharefile.api.models.SFZone;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.view.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ZoneListAdapter extends ArrayAdapter<SFZone> {
	private ArrayList<SFZone> zones = null;
	private LayoutInflater inflater = null;
	private Context context = null;	
	private SFZone selectedZone = null;

	public ZoneListAdapter(Context context, int textViewResourceId, List<SFZone> items, SFZone selectedZone) {
		super(context, textViewResourceId, items);
		// The cast needs an ArrayList; any other List type throws ClassCastException.
		this.zones = (ArrayList<SFZone>) items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.selectedZone = selectedZone;
	}
	
	@Override
    public int getCount() {
		// A null list gives zero rows instead of failing.
		if(zones == null)
			return 0;
		
        return zones.size();
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View v = convertView;
		try {
			if (v == null) {
				try {
					v = inflater.inflate(R.layout.item_zone_list, null);
				} catch (Exception ex) {
					Log2.errorWithThrowable("SFZoneListAdapter", ex);
					UiUtils.showDialog(context, context.getString(R.string.strParError), context.getString(R.string.strAllItemsMayNotAppear), context.getString(R.string.strOK), null, null, null);
					// If inflation fails, v is still null, so null is returned.
					return v;
				}

				try {
					ZoneRowHolder frh = new ZoneRowHolder();

					frh.nameLabel = (TextView) v.findViewById(R.id.textViewZoneName);
					v.setTag(frh);
				} catch (Exception ex) {
					Log2.errorWithThrowable("SFZoneListAdapter", ex);
					UiUtils.showDialog(context, context.getString(R.string.strParError), context.getString(R.string.strAllItemsMayNotAppear), context.getString(R.string.strOK), null, null, null);
					return v;
				}
			}

			SFZone zone = zones.get(position);

			if (zone != null) {
				ZoneRowHolder frh = (ZoneRowHolder) v.getTag();
				
				frh.nameLabel.setText(zone.getName());
				frh.zone = zone;
			} else {
				// A null zone that is the list's only entry gets the empty-list layout; a null
				// zone in a longer list gives null.
				if(zones.size() == 1) {
					View tv = inflater.inflate(R.layout.folder_listview_empty, null);
					return tv;
				}
				return null;
			}

			return v;
		} catch (Exception ex) {
			Log2.errorWithThrowable("SFZoneListAdapter", ex);
			UiUtils.showDialog(context, context.getString(R.string.strParError), context.getString(R.string.strAllItemsMayNotAppear), context.getString(R.string.strOK), null, null, null);
		}
		
		return v;
	}
	
	/**
	 * Holds the name label found once for each row, plus the zone last bound to it.
	 */
	public static class ZoneRowHolder {
		public TextView nameLabel = null;
		public SFZone zone = null;
	}
}
