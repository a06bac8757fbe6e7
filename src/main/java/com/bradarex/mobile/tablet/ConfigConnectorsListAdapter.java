/*
 * Adapts ConnectorEntry items for a list, showing each connector's name, the host part of its URL
 * and an icon chosen by connector type. Rows are recycled through a ViewHolder stored in the view
 * tag. Any failure while building a row is logged and reported to the user in a dialog rather than
 * thrown.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.connectors.ConnectorEntry;
import com.bradarex.mobile.view.UiUtils;

import java.net.URL;
import java.util.ArrayList;

public class ConfigConnectorsListAdapter extends ArrayAdapter<ConnectorEntry>
{
	private ArrayList<ConnectorEntry> connectors; 
	private LayoutInflater inflater;
	private Context context;
	
	public ConfigConnectorsListAdapter(Context context,
			int textViewResourceId, ArrayList<ConnectorEntry> itemArray) {
		super(context, textViewResourceId, itemArray);
		// Shallow copy of the list given to the ArrayAdapter; getView reads rows from this copy,
		// so later edits to the adapter's own list do not reach it.
		connectors = (ArrayList<ConnectorEntry>)itemArray.clone();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View v = convertView;

		try
		{
			if (v == null) {
				v = inflater.inflate(R.layout.sf_config_connector_item, null);
				try
				{
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.nameView = (TextView) v.findViewById(R.id.sf_config_connector_item_name);
					viewHolder.domainView = (TextView) v.findViewById(R.id.sf_config_connector_item_domain);
					viewHolder.iconView = (ImageView) v.findViewById(R.id.sf_config_connector_item_imageViewLeft);
					viewHolder.iconView.setClickable(false);		
					v.setTag(viewHolder);
				}
				catch(Exception ex2)
				{
					Log2.errorWithThrowable("SFConfigConnectorsListAdapter", ex2);
					UiUtils.showDialog(
							this.context,
							context.getString(R.string.strConfigListParseError), 
							context.getString(R.string.strNotAllConnectorMayAppear), 
							context.getString(R.string.strOK), null, null, null);
					// The freshly inflated row is returned with no holder in its tag.
					return v;
				}
			}
			ConnectorEntry connector = this.connectors.get(pos);
	
			if (connector != null)
			{
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.nameView.setText(connector.name);
				try
				{
					URL url = new URL(connector.url);
					holder.domainView.setText(url.getHost());
					
					// 1: CIFS connector, 2: SharePoint connector
					int connectorType = ShareFileUtils.getConnectorType(connector.url);
					// Types other than 1 and 2 leave the icon as it already was in the layout or
					// the recycled row.
					if(1 == connectorType)
						holder.iconView.setImageResource(R.drawable.cifs);
					else if(2 == connectorType)
						holder.iconView.setImageResource(R.drawable.sharepoint);
				}
				catch(Exception ex)
				{
					// A url that does not parse, for example one with no scheme, shows a
					// placeholder host and falls back to the CIFS icon.
					holder.domainView.setText("<invalid host>");
					holder.iconView.setImageResource(R.drawable.cifs);
				}
				
				// Keeps the entry on the holder, so code that reads the row's tag can reach the
				// connector behind it.
				holder.connector = connector;	
			}
			else
			{
				return null;
			}
		}
		catch(Exception ex1)
		{
			Log2.errorWithThrowable("SFConfigConnectorsListAdapter", ex1);
			UiUtils.showDialog(
					this.context,
					context.getString(R.string.strConfigListParseError), 
					context.getString(R.string.strNotAllConnectorMayAppear), 
					context.getString(R.string.strOK), null, null, null);
		}

		return v;
	}
	
	public static class ViewHolder
	{
		public TextView nameView =null;
		public TextView domainView =null;
		public ImageView unusedImageView =null;
		public ImageView iconView =null;		
		public ConnectorEntry connector=null;
	}	
}
