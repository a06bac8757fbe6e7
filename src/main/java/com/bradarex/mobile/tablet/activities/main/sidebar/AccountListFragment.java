/*
 * Shows the sidebar's expandable account list and reloads its adapter whenever the current folder,
 * selected tab, sidebar items or connectivity change. Bindings are registered in initialize
 * through bindingContext. createView then enables that context, inflates the list and builds the
 * adapter, and afterResume forces a reload. Any change dispatched before the adapter exists is
 * skipped by refreshAdapter's null check.
 */
package com.bradarex.mobile.tablet.activities.main.sidebar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.design4.SideBarExpandAdapter;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.BindingFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.icon.IconBase;

public class AccountListFragment extends BindingFragment {

    private ExpandableListView accountList;
    private SideBarExpandAdapter adapter;

    /**
     * Each of the four bindings ignores the new and old values and triggers the same full reload.
     */
    private void observeData() {
        ((NavigationView) ViewModels.getViewModel(BrowseViewModel.class)).currentItem().bindDispatched(new DispatchingListener<FolderItem>(bindingContext) {
            @Override
            public void onDispatched(FolderItem newValue, FolderItem oldValue) {
                refreshAdapter();
            }
        });

        ViewModels.getAccountManager().selectedTab().bindDispatched(new DispatchingListener<NavigationViewModel.NavigatorTab>(bindingContext) {
            @Override
            public void onDispatched(NavigationViewModel.NavigatorTab newValue, NavigationViewModel.NavigatorTab oldValue) {
                refreshAdapter();
            }
        });

        ViewModels.getSyncState().sideBarItems().bindDispatched(new DispatchingListener<IconBase[]>(bindingContext) {

            @Override
            public void onDispatched(IconBase[] newValue, IconBase[] oldValue) {
                refreshAdapter();
            }
        });

        ViewModels.getConnectionState().connectivity().bindDispatched(new DispatchingListener<Boolean>(bindingContext) {

            @Override
            public void onDispatched(Boolean newValue, Boolean oldValue) {
                refreshAdapter();
            }
        });
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        observeData();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bindingContext.enable();
        View result = inflater.inflate(R.layout.sidebar_fragment, container, false);
        accountList = (ExpandableListView) result.findViewById(R.id.accountList);
        adapter = new SideBarExpandAdapter(container.getContext(),
                ((ViewModels.getSyncState().sideBarItems()).isEmpty() ? null : (ViewModels.getSyncState().sideBarItems()).getValue()));
        accountList.setAdapter(adapter);
        // The adapter handles both child clicks and group clicks itself.
        accountList.setOnChildClickListener(adapter);
        accountList.setOnGroupClickListener(adapter);
        // A null group indicator removes the list's default expand arrow.
        accountList.setGroupIndicator(null);
        return result;
    }

    private void refreshAdapter() {
        // The adapter is null until createView runs, so earlier events do nothing.
        if (adapter != null) {
            // Items are reloaded before the list is notified, so the redraw sees the new data.
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterResume() {
        super.afterResume();
        // Reloads on every resume, so the list shows current state even if no event arrives.
        refreshAdapter();
    }
}
