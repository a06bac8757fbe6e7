/*
 * Feeds an array of side bar icon items to an expandable list: each entry is a group row, and
 * IconGroup entries supply child rows from their children array. An AccountMenuGroup becomes a
 * header showing the selected account's domain; other entries become text-and-image rows. Child
 * rows show a title plus either a primary-colored add-account entry or an account display name.
 * The adapter also serves as the list's click listeners, where an item's locked flag decides
 * whether the click is consumed.
 */
package com.bradarex.design4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AddAccountItem;
import com.bradarex.mvvm.drawer.AccountMenuGroup;
import com.bradarex.mvvm.drawer.AccountMenuItem;
import com.bradarex.mvvm.icon.DrawableIcon;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.icon.IconGroup;

public class SideBarExpandAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private Context context;
    private IconBase[] items;


    public SideBarExpandAdapter(Context context, IconBase[] items) {
        this.context = context;
        // Keeps the given array reference; a null array gives zero groups.
        this.items = items;
    }

    public void reloadItems() {
        // Replaces only the array; no data-set notification is sent here.
        items = ViewModels.sideBar().items().get();
    }

    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;

        // Entries that are not groups have no children, and a group whose children array is null
        // also counts 0.
        if (items[groupPosition] instanceof IconGroup) {
            IconBase[] children = ((IconGroup) items[groupPosition]).getChildren();
            count = children == null ? 0 : children.length;
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items[groupPosition];
    }

    public IconBase getGroupItem(int groupPosition) {
        return items[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public IconBase getChildItem(int groupPosition, int childPosition) {
        if (!(items[groupPosition] instanceof IconGroup)) {
            // Asking for a child of a non-group entry throws instead of returning null.
            throw new RuntimeException("SideBarExpandListAdapter getChild on invalid object. Object must be instance of IActionGroupViewModel");
        }

        return ((IconGroup) items[groupPosition]).getChildren()[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group; for example, the first child of every group
        // has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewgroup) {

        // A new view is inflated on every call, and convertView is never reused.
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;

        // An AccountMenuGroup entry gets the header layout; every other entry gets the
        // text-and-image row.
        if (items[groupPosition] instanceof AccountMenuGroup) {
            view = createHeaderView(infalInflater, viewgroup);
        } else {
            view = createGroupItemView(infalInflater, groupPosition, viewgroup);
        }

        // Both layouts must contain txtDisplay, which holds the item title.
        TextView txtDisplay = (TextView) view.findViewById(R.id.txtDisplay);
        txtDisplay.setText(items[groupPosition].getTitle());

        // Only IconGroup entries get caret handling; other rows keep the caret as the layout
        // defines it.
        if (items[groupPosition] instanceof IconGroup) {
            updateExpandIcon(view, groupPosition, isExpanded);
        }

        return view;
    }

    private View createHeaderView(LayoutInflater infalInflater, ViewGroup viewgroup) {
        View view;
        view = infalInflater.inflate(R.layout.side_bar_header, viewgroup, false);
        // With no selected account, the subtitle is hidden but still takes up its space.
        AccountModel acct = ViewModels.accounts().selectedAccount().get();

        TextView txtSubdisplay = (TextView) view.findViewById(R.id.txtSubdisplay);
        if (acct == null) {
            txtSubdisplay.setVisibility(View.INVISIBLE);
        } else {
            txtSubdisplay.setText(acct.getDomain());
        }
        return view;
    }

    private View createGroupItemView(LayoutInflater infalInflater, int groupPosition, ViewGroup viewgroup) {
        View view;
        view = infalInflater.inflate(R.layout.sidebar_text_image, viewgroup, false);

        IconBase item = items[groupPosition];

        // Only DrawableIcon items set an image and a cell background.
        if (item instanceof DrawableIcon) {
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setImageDrawable(((DrawableIcon) item).getDrawable());
        }

        // The divider shows for folder items and is hidden but still laid out for the rest.
        view.findViewById(R.id.dividerView).setVisibility(item.isFolder() ? View.VISIBLE : View.INVISIBLE);
        if (item instanceof DrawableIcon) {
            view.findViewById(R.id.cell)
                    .setBackgroundResource(((DrawableIcon) item).isSelectable() ? R.drawable.side_bar_selected : R.drawable.side_bar_normal);
        }

        return view;
    }

    private void updateExpandIcon(View view, int groupPosition, boolean isExpanded) {
        ImageView imgExpandable = (ImageView) view.findViewById(R.id.expandableIcon);
        IconGroup grouper = (IconGroup) items[groupPosition];

        // the caret is only shown for groups that have children; its image and
        // description follow the expanded state
        if (grouper.isExpanded() && grouper.getChildren() != null && grouper.getChildren().length > 0) {
            // The model's isExpanded flag decides whether the caret shows at all, while the list's
            // isExpanded argument picks the image and label; for example, a group the list has
            // expanded shows caret_up with the collapse description.
            int string = isExpanded ? R.string.a11y_collapse_account_options_button : R.string.a11y_expand_account_options_button;

            imgExpandable.setImageResource(isExpanded ? R.drawable.caret_up : R.drawable.caret_down);
            imgExpandable.setContentDescription(context.getString(string));
        } else {
            // GONE removes the caret from layout when the group is not marked expanded or has no
            // children.
            imgExpandable.setVisibility(View.GONE);
        }
    }

    private void applyVisibilityFlag(View view) {
        // Add-account rows appear only while settings allow adding accounts, and GONE frees their
        // space otherwise.
        if (ViewModels.settings().canAddAccount().get()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean pIsLastChild, View pConvertView, ViewGroup pViewGroup) {

        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the root's layout params are not resolved
        // against the list.
        View view = infalInflater.inflate(R.layout.account_child, null);

        TextView txtDisplay = (TextView) view.findViewById(R.id.txtDisplay);
        TextView txtSubdisplay = (TextView) view.findViewById(R.id.txtSubdisplay);

        // Casts to IconGroup; the list asks for children only of groups reporting a nonzero child
        // count.
        txtDisplay.setText(((IconGroup) items[groupPosition]).getChildren()[childPosition].getTitle());

        // AddAccountItem children get the primary color and the visibility flag, AccountMenuItem
        // children get their display name as subtitle, and other children keep the subtitle as
        // inflated.
        if (((IconGroup) items[groupPosition]).getChildren()[childPosition] instanceof AddAccountItem) {
            txtDisplay.setTextColor(context.getResources().getColor(R.color.primary));
            applyVisibilityFlag(view);
        } else if (((IconGroup) items[groupPosition]).getChildren()[childPosition] instanceof AccountMenuItem) {
            txtSubdisplay.setText(((AccountMenuItem) ((IconGroup) items[groupPosition]).getChildren()[childPosition]).displayName());
        }

        view.findViewById(R.id.dividerView).setVisibility(((IconGroup) items[groupPosition]).getChildren()[childPosition].isFolder() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, so child clicks reach onChildClick.
        return true;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Returning true consumes the click, so a locked child skips the list's default handling.
        return ((IconGroup) items[groupPosition]).getChildren()[childPosition].isLocked();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // A locked group consumes the click, which also stops the list's default expand or
        // collapse for that row.
        return items[groupPosition].isLocked();
    }
}
