/*
 * Base RecyclerView adapter for item view models. An empty array shows a single empty-folder row;
 * otherwise subclasses create the item holders and this class binds each selectable item into a
 * swipe cell. Binding pushes the current checked, selectable and indicator values into the cell.
 * It also subscribes to later changes through dispatching listeners tied to the cell's swipe
 * helper. The helper is disposed first, so a recycled cell drops the bindings of its previous
 * item.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.SelectableItemViewModel;

public abstract class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final NavigationView host;
    protected final Fragment fragment;

    /**
     * Must not be null, since getItemCount and onCreateViewHolder read its length.
     */
    protected ItemViewModel[] items = null;

    public FileListAdapter(final NavigationView host, final Fragment fragment,
        final ItemViewModel[] items) {

        this.host = host;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as item ids.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
        // The int received is the view type that RecyclerView passes. With no items, every holder
        // is the empty-folder row, which matches the single slot getItemCount reports.
        if(items.length == 0) {
            return new FolderEmptyViewHolder(LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.folder_listview_empty, viewGroup, false));
        }

        return createItemViewHolder(viewGroup);
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(final ViewGroup viewGroup);

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if(viewHolder instanceof SwipeCellContract) {
            final SwipeCellContract cell = (SwipeCellContract) viewHolder;
            // Checking the length first keeps position 0 of the empty case from indexing an empty
            // array. Items that are not selectable leave the cell unbound.
            if(items.length != 0 && items[position] instanceof SelectableItemViewModel) {
                // Disposed before the new bindings, so listeners from the item this cell showed
                // before stop updating it.
                cell.getSwipeHelper().dispose();

                final SelectableItemViewModel item = (SelectableItemViewModel) items[position];
                item.getChecked().bindDispatched(new DispatchingListener(cell.getSwipeHelper()) {
                    @Override
                    public void onDispatched(final Object o, final Object o1) {
                        // Both values are cast to Boolean, so the observable must carry Booleans.
                        this.onChanged((Boolean) o, (Boolean) o1);
                    }

                    public void onChanged(final Boolean newValue, final Boolean oldValue) {

                        cell.setSelected(newValue);
                    }
                });
                // setIcon is called with the whole item here and again with its icon below.
                cell.setIcon(item);
                // The current value is also set directly, so the cell is correct before any change
                // is dispatched.
                cell.setSelected(item.getChecked().get());
                cell.setMultiSelectMode(item.isMultiSelectMode());
                item.getSelectable().bindDispatched(new DispatchingListener(cell.getSwipeHelper()) {
                    @Override
                    public void onDispatched(final Object o, final Object o1) {
                        this.onChanged((Boolean) o, (Boolean) o1);
                    }

                    public void onChanged(final Boolean newValue, final Boolean oldValue) {

                        cell.setCheckable(newValue);
                    }
                });
                cell.setCheckable(item.getSelectable().get());
                cell.setIcon(item.getIcon());
                item.getIndicatorState().bindDispatched(new DispatchingListener(cell.getSwipeHelper()) {
                    @Override
                    public void onDispatched(final Object o, final Object o1) {
                        this.onChanged((Boolean) o, (Boolean) o1);
                    }

                    public void onChanged(final Boolean newValue, final Boolean oldValue) {

                        cell.setIndicatorVisible(newValue);
                    }
                });
                cell.setIndicatorVisible(item.getIndicatorState().get());
                // The cell's loading state comes from isHidden2, and disabled items are shown as
                // not enabled.
                cell.setLoading(item.isHidden2());
                cell.setTitle(item.getDisplayName());
                cell.setSubtitle(item.getTitle());
                cell.setItemEnabled(!item.isDisabled());
            }
        } else if(viewHolder instanceof FolderEmptyViewHolder) {
            FolderEmptyViewHolder holder = (FolderEmptyViewHolder)viewHolder;
            // The empty-row text depends on the online state at bind time and is not updated
            // afterwards.
            holder.nameView.setText(ViewModels.getConnectionState().getOnline().get() ? R.string.strFolderEmptyNotice : R.string.strFolderEmptyNoticeOffline);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty array so the empty-folder row has a slot: 0 items gives 1, and 5
        // items gives 5.
        if(items.length == 0) {
            return 1;
        }

        return items.length;
    }
}
