/*
 * Backs the explorer list with the children of one directory node in a ZipTree, and reads that
 * child list again on every getCount, getItem and getView call. Changing the directory with
 * enterDirectory and then notifying the list is therefore enough to show the new level. Each row
 * shows the name; files also show size, date and a lock icon while they are encrypted and have no
 * password.
 */
package com.bradarex.zipviewer.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.zipviewer.R;
import com.bradarex.zipviewer.ZipManager;
import com.bradarex.zipviewer.model.ZipNode;
import com.bradarex.zipviewer.model.ZipTree;
import com.bradarex.zipviewer.util.FileUtils;

import java.util.ArrayList;

/**
 * Lists the children of the current directory.
 * Works off a tree of {@link com.bradarex.zipviewer.model.ZipNode} objects.
 */
public class ZipEntryAdapter extends ArrayAdapter {

	private ZipTree tree;
	private Context context;
	/**
	 * Starts at the node stored under key (-1, -1) and becomes null if a lookup in enterDirectory
	 * fails.
	 */
	private ZipNode currentDir;

	@Override
	public Object getItem(int i) {
		return getNodeAt(i);
	}

	public ZipEntryAdapter(Context context, ZipTree tree) {
		// The list handed to the superclass is not used for display, because getCount, getItem and
		// getView are overridden to read through currentDir.
		super(context, R.layout.zv__zip_row_layout, tree.getChildren(0));
		this.context = context;
		this.currentDir = tree.getNode(new ZipNode.Key(-1, -1));
		this.tree = tree;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.zv__zip_row_layout, parent, false);
		}

		ZipNode node = getNodeAt(position);
		if (node != null) {

			TextView nameText = (TextView) rowView.findViewById(R.id.zv__filename);
			TextView sizeText = (TextView) rowView.findViewById(R.id.zv__filesize);
			TextView dateText = (TextView) rowView.findViewById(R.id.zv__filedate);
			ImageView iconImageView = (ImageView) rowView.findViewById(R.id.zv__icon);
			ImageView lockImageView = (ImageView) rowView.findViewById(R.id.zv__file_lock);

			if (nameText != null) {
				nameText.setText(node.getName());
			}

			// Set text for file size and date if the entry is a file
			if (!node.isDirectory()) {
				if (sizeText != null) {
					sizeText.setVisibility(View.VISIBLE);
					// The size is held as a string and parsed here, so a non-numeric value throws
					// NumberFormatException.
					sizeText.setText(FileUtils.formatFileSize(Long.parseLong(node.getSize()), context));
				}

				if (dateText != null) {
					dateText.setVisibility(View.VISIBLE);
					dateText.setText(", " + node.getDate());
				}

				if (node.isEncrypted() && node.getPassword() == null) {
					lockImageView.setVisibility(View.VISIBLE);
				} else {
					lockImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				sizeText.setVisibility(View.GONE);
				dateText.setVisibility(View.GONE);
			}

			if (iconImageView != null) {
				if (node.isDirectory()) {
					// Icon resource ids come from the ZipManager reader: getEntryCount for
					// directories, and indexOf with the entry name for files.
					iconImageView.setImageResource(ZipManager.getInstance().getEntryCount());
				} else {
					iconImageView.setImageResource(ZipManager.getInstance().indexOf(node.getName()));
				}
			}
		}
		return rowView;
	}

	public ZipNode getNodeAt(int pos) {
		ArrayList<ZipNode> list = tree.getChildren(currentDir.getId());
		// A position past the end, or a directory with no child list, gives null.
		if (list != null && list.size() > pos) {
			return list.get(pos);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		if (currentDir != null) {
			ArrayList<ZipNode> list = tree.getChildren(currentDir.getId());
			return list == null ? 0 : list.size();
		} else {
			return 0;
		}
	}

	/**
	 * currentDir is replaced even when the lookup fails, so a false return leaves it null and
	 * getCount then reports 0.
	 */
	public boolean enterDirectory(ZipNode dir) {
		if (dir != null) {
			currentDir = tree.getNode(dir.getKey());
			return currentDir != null;
		}
		return false;
	}

	public ZipNode getCurrentDir() {
		return currentDir;
	}
}
