/*
 * Shows the narrow icon bar used for the drawer on wider screens. Its adapter is rebuilt from the
 * skinny-bar items and reloaded when the current folder or those items change. Unlike the account
 * list, the bindings are registered in createView after the adapter exists, so each view creation
 * adds them again through bindingContext. afterResume forces one more reload.
 */
package com.bradarex.mobile.tablet.activities.main.sidebar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.design4.SkinnyBarAdapter;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.BindingFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.icon.IconBase;

public class SkinnyBarFragment extends BindingFragment {

    private SkinnyBarAdapter adapter;
    private ListView listView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bindingContext.enable();
        View result = inflater.inflate(R.layout.skinnybar_fragment, container, false);
        listView = (ListView) result.findViewById(R.id.skinnylist);
        adapter = new SkinnyBarAdapter(container.getContext(),
                ((ViewModels.getSyncState().skinnyBarItems()).isEmpty() ? null : (ViewModels.getSyncState().skinnyBarItems()).getValue()));
        // A zero divider height packs the icons with no gap between rows.
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // The adapter handles item clicks itself.
        listView.setOnItemClickListener(adapter);
        ((NavigationView) ViewModels.getViewModel(BrowseViewModel.class)).currentItem().bindDispatched(new DispatchingListener<FolderItem>(bindingContext) {
            @Override
            public void onDispatched(FolderItem folderItem, FolderItem folderItem2) {
                refreshAdapter();
            }
        });

        ViewModels.getSyncState().skinnyBarItems().bindDispatched(new DispatchingListener<IconBase[]>(bindingContext) {

            @Override
            public void onDispatched(IconBase[] sideBarIcons, IconBase[] previousIcons) {
                refreshAdapter();
            }
        });


        return result;
    }

    private void refreshAdapter() {
        // The adapter is null until createView runs, so a refresh before then does nothing.
        if (adapter != null) {
            // Items are reloaded before the list is notified, so the redraw sees the new icons.
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterResume() {
        super.afterResume();
        // Reloads on every resume, so the bar shows current state even if no event arrives.
        refreshAdapter();
    }
}
