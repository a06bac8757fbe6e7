/*
 * Shows the workflows of WorkflowListViewModel in a RecyclerView with swipe-to-refresh and two
 * tabs that set isShowingOutgoing. createView resumes the guard, fetches and refreshes the view
 * model, and setupViews binds the observers and views, builds the adapter, and loads the first
 * page. Further pages load when the scroll listener sees the last item, and isLoading keeps
 * scrolling from starting a second load. While a load runs, the account manager's loading state is
 * true; uiBlockView covers the list during refresh and while logged in.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.RelativeLayoutToDetectSoftKeyboard;
import com.bradarex.mobile.v3.adapters.WorkflowsAdapter;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.workflow.WorkflowListViewModel;
import com.bradarex.mvvm.workflow.WorkflowListViewModelImpl;

public class WorkflowsFragment extends BindingFragment implements SwipeRefreshLayout.OnRefreshListener {
    private WorkflowListViewModel workflowsViewModel;

    /**
     * Replaced by refreshAdapter on each tab change and each refresh; the scroll listener and
     * loadWorkflows always use the current one.
     */
    private RecyclerView.Adapter adapter;

    private RelativeLayoutToDetectSoftKeyboard keyboardLayout;

    private FileListSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LinearLayout initiatedByMeTab;
    private LinearLayout sharedWithMeTab;

    private View initiatedByMeIndicator;
    private View sharedWithMeIndicator;

    private View uiBlockView;

    private LinearLayoutManager layoutManager;

    /**
     * True from the start of loadWorkflows until either callback runs. Only the scroll listener
     * checks it; tab changes and onRefresh start a load regardless.
     */
    private boolean isLoading;

    /**
     * Loads the next page when the last visible position is the adapter's final item. A scroll
     * event that ends with that item visible starts a load unless one is still in progress.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With 20 items, position 19 being visible starts a load. With an empty adapter, 0 - 1
            // is -1, which equals the no-position result, so a scroll event can also start a load.
            int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

            if (lastVisibleItemPos == adapter.getItemCount() - 1 && !isLoading) {
                loadWorkflows();
            }
        }
    };


    /**
     * Both listeners are built on bindingContext, so their callbacks follow the guard driven by
     * BindingFragment.
     */
    private void bindObservers() {
        /****
         * Listen for changes to login status
         */
        ViewModels.getAccountManager().getLoginStatus().bindDispatched(new DispatchingListener<Boolean>(bindingContext) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                // A true login status stops the refresh spinner and raises the block view; false
                // removes the block view.
                if (value) {
                    WorkflowsFragment.this.refreshLayout.setRefreshing(false);
                    uiBlockView.setVisibility(View.VISIBLE);
                } else {
                    uiBlockView.setVisibility(View.GONE);
                }
            }
        });

        workflowsViewModel.isShowingOutgoing().bindDispatched(new DispatchingListener<Boolean>(bindingContext) {
            @Override
            public void onDispatched(Boolean isOutgoing, Boolean wasOutgoing) {
                // A tab switch updates the indicators, replaces the adapter and starts a fresh
                // load.
                updateTabIndicators(isOutgoing);
                refreshAdapter();
                loadWorkflows();
            }
        });

    }

    private void loadWorkflows() {
        // Both callbacks clear isLoading and the loading state, stop the spinner and hide the
        // block view; only success tells the adapter to redraw.
        ViewModels.getAccountManager().getLoadingState().setValue(true);
        isLoading = true;

        workflowsViewModel.loadMore(new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean b) {
                isLoading = false;
                ViewModels.getAccountManager().getLoadingState().setValue(false);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                uiBlockView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Exception exception) {
                super.onFailure(errorCode, errorMessage, exception);
                isLoading = false;
                ViewModels.getAccountManager().getLoadingState().setValue(false);
                refreshLayout.setRefreshing(false);
                uiBlockView.setVisibility(View.GONE);
            }
        });
    }

    private void updateTabIndicators(boolean showOutgoing) {
        // true means the "initiated by me" tab is marked.
        if (showOutgoing) {
            sharedWithMeIndicator.setVisibility(View.GONE);
            initiatedByMeIndicator.setVisibility(View.VISIBLE);
        } else {
            sharedWithMeIndicator.setVisibility(View.VISIBLE);
            initiatedByMeIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This override does not call BindingFragment.createView, so it resumes the guard itself.
        bindingContext.resume();

        keyboardLayout = (RelativeLayoutToDetectSoftKeyboard) inflater.inflate(R.layout.workflows_fragment_layout, container, false);

        setHasOptionsMenu(false);

        workflowsViewModel = (WorkflowListViewModel) ViewModels.getViewModel(WorkflowListViewModelImpl.class);
        // The view model is refreshed before setupViews issues the first loadWorkflows.
        workflowsViewModel.refresh();

        setupViews();

        return keyboardLayout;
    }

    private void setupViews() {
        bindObservers();

        uiBlockView = keyboardLayout.findViewById(R.id.uiblock);
        uiBlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //prevents clicks on items below the block view
            }
        });

        recyclerView = (RecyclerView) keyboardLayout.findViewById(R.id.workflows_listview);
        recyclerView.setBackgroundResource(R.color.theme_background_color);
        recyclerView.addOnScrollListener(scrollListener);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (FileListSwipeRefreshLayout) keyboardLayout.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.text_dark);

        initiatedByMeTab = (LinearLayout) keyboardLayout.findViewById(R.id.initiatedByMeTab);
        sharedWithMeTab = (LinearLayout) keyboardLayout.findViewById(R.id.sharedWithMeTab);

        initiatedByMeIndicator = keyboardLayout.findViewById(R.id.vInitiatedByMe);
        sharedWithMeIndicator = keyboardLayout.findViewById(R.id.vSharedWithMe);

        sharedWithMeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workflowsViewModel.isShowingOutgoing().setValue(false);
            }
        });

        initiatedByMeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workflowsViewModel.isShowingOutgoing().setValue(true);
            }
        });

        // The indicators start from the current value, which is unboxed to boolean and so must be
        // non-null.
        updateTabIndicators(workflowsViewModel.isShowingOutgoing().getValue());

        refreshAdapter();
        loadWorkflows();
    }

    private void refreshAdapter() {
        // A new adapter is built on each call, rather than the old one being reused.
        adapter = new WorkflowsAdapter(workflowsViewModel);
        recyclerView.setAdapter(adapter);
    }
/****
 * Upon refresing let's redo the API calls and update the list
 */
    @Override
    public void onRefresh() {
        // The block view and spinner go up here; the loadWorkflows callbacks take both down.
        uiBlockView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);

        workflowsViewModel.refresh();
        refreshAdapter();
        loadWorkflows();
    }
}
