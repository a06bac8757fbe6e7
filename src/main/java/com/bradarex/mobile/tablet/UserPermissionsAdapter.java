/*
 * Builds list rows for access-control entries, each showing the principal's name, an icon for a
 * user or a group, and a localized summary of its rights. getView reuses a recycled row or
 * inflates a new one, looks up its child views on every call, and composes the summary in getView
 * itself. Owner takes precedence over the right to manage permissions, which takes precedence over
 * the listed download, upload and delete rights. Exceptions during binding are logged and the row
 * is returned as it stands.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.pelvaro.sharefile.api.models.SFGroup;
import com.pelvaro.sharefile.api.models.SFPrincipal;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.core.log.Log2;

import java.text.DecimalFormat;
import java.util.List;

public class UserPermissionsAdapter extends ArrayAdapter<SFAccessControl> {
	
	private final String sizePattern = "#.##";
	
	private final List<SFAccessControl> accessControls;
	private LayoutInflater inflater = null;
	private DecimalFormat decimalFormat = null;
	private Context context = null;	
	
    /**
     * Density factor to scale the dp units to pixel units.
     */
    final float density;
	
	public UserPermissionsAdapter(
            Context context,
            int textViewResourceId,
            List<SFAccessControl> items) {
		super(context, textViewResourceId, items);
		// The list is kept by reference; position indexes straight into it.
		this.accessControls = items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.decimalFormat = new DecimalFormat();
		this.decimalFormat.applyPattern(sizePattern);
		this.context = context;
		
		this.density = this.context.getResources().getDisplayMetrics().density;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View v = convertView;
		try {
			if (v == null) {
				v = inflater.inflate(R.layout.user_permissions_listview_item_generic, null);
			}
			
			SFAccessControl accessControl = this.accessControls.get(position);

			if (accessControl != null) {
				TextView t1 = (TextView) v.findViewById(R.id.UserPermissions_item_name);
				TextView t2 = (TextView) v.findViewById(R.id.UserPermissions_item_details);
				ImageView iView = (ImageView) v.findViewById(R.id.UserPermissions_item_icon);
				
				SFPrincipal principal = accessControl.getPrincipal();
				// For a principal that is neither user nor group, the name stays empty and the
				// icon is left as it was.
				String name = "";
				
				if (principal instanceof SFUser) {
					SFUser user = (SFUser) principal;
					name = user.getFullName();
					iView.setImageDrawable(v.getResources().getDrawable(R.drawable.myfiles, null));
					
				} else if (principal instanceof SFGroup) {
					SFGroup group = (SFGroup) principal;
					name = group.getName();
					iView.setImageDrawable(v.getResources().getDrawable(R.drawable.sharedwithme, null));
				}
				
				t1.setText(name);

				boolean isOwner = accessControl.getIsOwner();
				boolean canChangePermission = accessControl.getCanManagePermissions();

				String permissionString = "";

				// Owner wins over manage-permissions; the individual rights are read only when
				// neither applies.
				if (isOwner == true) {
					permissionString = permissionString + context.getString(R.string.strAdminOwner);
				} else if (canChangePermission == true) {
					permissionString = permissionString + context.getString(R.string.strAdmin);
				} else {
					boolean canDownload = accessControl.getCanDownload();
					boolean canDelete = accessControl.getCanDelete();
					boolean canUpload = accessControl.getCanUpload();
					boolean canView = accessControl.getCanView();

					// Rights are joined in the order download, upload, delete, separated by ", ".
					// For example, download plus delete gives strDownload + ", " + strDelete.
					permissionString = "";

					if (canDownload) {
						permissionString = context.getString(R.string.strDownload);
					}

					if (canUpload) {
						permissionString = permissionString + (permissionString.length() == 0 ? "" : ", ") + context.getString(R.string.strUpload);
					}

					if (canDelete) {
						permissionString = permissionString + (permissionString.length() == 0 ? "" : ", ") + context.getString(R.string.strDelete);
					}

					// The comparison is against the localized upload text. The upload-only label
					// replaces it when upload is the only right listed.
					if (permissionString.equalsIgnoreCase(context.getString(R.string.strUpload))){
						permissionString = context.getString(R.string.strUploadOnly);
					}

					// View-only is shown only when no other right was listed; with no rights at
					// all, the details text is empty.
					if (permissionString.length() == 0 && canView) {
						permissionString = context.getString(R.string.strViewOnly);
					}
				}

				t2.setText(permissionString);
			}
			
			return v;
		} catch (Exception ex) {
			// Errors are only logged here; the caller gets the row in whatever state it reached.
			Log2.errorWithThrowable("SFUserPermissionsAdapter", ex);
		}
		
		return v;
	}
}
