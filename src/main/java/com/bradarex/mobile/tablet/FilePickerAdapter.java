/*
 * Turns a list of browser items into list rows that show a name, a size and a type icon. getView
 * inflates a row only when none is recycled, and keeps its child views in a FileRowHolder set as
 * the view's tag; every call then rebinds that holder to the item at the position. Icons come from
 * loadIcon, which keeps one decoded bitmap per resource id behind a soft reference, so memory
 * pressure can reclaim it and a later request decodes it again. Errors while building or binding a
 * row are logged and shown as a short toast instead of being thrown.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.activities.SFExternalStorageBrowser.BrowserItem;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilePickerAdapter extends ArrayAdapter<BrowserItem> {
	
	private ArrayList<BrowserItem> items = null;
	private LayoutInflater inflater = null;
	private Context context = null;	
	private HashMap<Integer, SoftReference<BitmapDrawable>> bitmapCache = null;
    
    /**
     * Density factor to scale the dp units to pixel units.
     */
    final float density;
    
	private static int initialCacheSize = 10;
	
	public FilePickerAdapter(Context context, int textViewResourceId, List<BrowserItem> fileItems) {
		super(context, textViewResourceId, fileItems);
		// The cast needs the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.items = (ArrayList<BrowserItem>) fileItems;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		this.density = this.context.getResources().getDisplayMetrics().density;
		// The map is keyed by drawable resource id and starts with room for initialCacheSize
		// entries, which is 10.
		this.bitmapCache = new HashMap<Integer, SoftReference<BitmapDrawable>>(initialCacheSize);

	}
	
	/**
	 * Returns the cached reference when its bitmap is still alive; otherwise it decodes the
	 * resource, stores a new reference and returns that one. Callers still have to call get(),
	 * because the bitmap may be collected after this returns.
	 */
	public SoftReference<BitmapDrawable> loadIcon(int resourceId){
		Integer id = new Integer(resourceId);
		
		SoftReference<BitmapDrawable> reference = null;
		
		if (this.bitmapCache.containsKey(id)) {
			// Get a SoftReference pointing to our bitmap
			reference = this.bitmapCache.get(id);
			
			// A cleared reference means the bitmap was collected, so the entry is replaced and
			// this call hands back a freshly decoded bitmap.
			if (reference.get() == null){
				// If the softReference points to a null bitmap, then we have no 
				// bitmap to set.
				this.bitmapCache.remove(id);

				BitmapDrawable tmp = new BitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), resourceId));
				
				// Create and insert a new SoftReference pointing to our image
				reference = new SoftReference<BitmapDrawable>(tmp);
				this.bitmapCache.put(id, reference);
			}
			
		} else {
			// Create and insert a new SoftReference pointing to our image
			BitmapDrawable tmp = new BitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), resourceId));
			
			// Create and insert a new SoftReference pointing to our image
			reference = new SoftReference<BitmapDrawable>(tmp);
			this.bitmapCache.put(id, reference);
		}
		
		return reference;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){	    
		View v = convertView;
		try {			
			if (v == null) {
				try {
					v = inflater.inflate(R.layout.files_list_row, null);					
				} catch (Exception ex) {
					Log2.errorWithThrowable("SFFilePickerAdapter", ex);
					AppUtils.showToast(context, context.getString(R.string.strAllItemsMayNotAppear), Toast.LENGTH_SHORT);
					// If inflation fails, v is still null, so null is returned for this position.
					return v;				
				}
				
				try {
					FileRowHolder frh = new FileRowHolder();
					
					frh.nameLabel = (TextView) v.findViewById(R.id.SFSwipeCell_displayNameLabel);
					frh.detailsLabel = (TextView) v.findViewById(R.id.SFSwipeCell_detailsLabel);
					frh.iconView = (ImageView) v.findViewById(R.id.SFSwipeCell_iconImageView);

					v.setTag(frh);
				} catch (Exception ex) {
					Log2.errorWithThrowable("SFFilePickerAdapter", ex);
					AppUtils.showToast(context, context.getString(R.string.strAllItemsMayNotAppear), Toast.LENGTH_SHORT);
					// The inflated row is returned without a holder tag.
					return v;
				}
			}
			
			BrowserItem sfo = items.get(position);
			
			if (sfo != null) {
				FileRowHolder frh = (FileRowHolder) v.getTag();
				BitmapDrawable oldDrawable = (BitmapDrawable) frh.iconView.getDrawable();

				// The old drawable's callback is detached before the icon is cleared, so the
				// recycled row's previous icon no longer points back at this view.
				if (oldDrawable != null) {
					oldDrawable.setCallback(null);
					frh.iconView.setImageDrawable(null);
				}
				
				// The typeface is reset on every bind, so a recycled row always shows plain
				// sans-serif.
				frh.nameLabel.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

				SoftReference<BitmapDrawable> reference = null;
				
				if (sfo.isFolder) {
					// Folders hide the details label. The file branch sets it visible again,
					// because a recycled row may have been a folder.
					frh.detailsLabel.setVisibility(View.GONE);
					reference = loadIcon(R.drawable.icon_folder);
				} else {

					// The icon is picked from the file name, not from the item's type.
					int iconResourceId = ResourceIdResolver.getResourceId(context, sfo.name);
					
					reference = loadIcon(iconResourceId);
					frh.detailsLabel.setVisibility(View.VISIBLE);
					frh.detailsLabel.setText(FileUtils.formatFileSize(sfo.size));
				}
				
				frh.nameLabel.setText(sfo.name);
				frh.file = sfo;

				if (reference != null) {
					// If the bitmap was collected, get() returns null and the row shows no icon.
					frh.iconView.setImageDrawable(reference.get());
				}
			} else {
				// A null item that is the list's only entry gets the empty-state layout. A null
				// item in a longer list gives null.
				if(items.size() == 1) {
					View tv = inflater.inflate(R.layout.filepicker_listview_empty, null);
					return tv;
				}
				return null;
			}

			return v;
		} catch (Exception ex) {
			Log2.errorWithThrowable("SFFilePickerAdapter", ex);
			AppUtils.showToast(context, context.getString(R.string.strAllItemsMayNotAppear), Toast.LENGTH_SHORT);
		}
		
		return v;
	}
	
	/**
	 * Holds the child views found once for each inflated row, plus the item last bound to that
	 * row.
	 */
	public static class FileRowHolder {
		public TextView nameLabel = null;
		public TextView detailsLabel = null;
		public ImageView iconView = null;
		public BrowserItem file = null;
	}
}
