/*
 * Keeps the sliding pane layout in step with the drawer mode and with the current account's sync
 * result. Drawer-mode changes open or close the pane and swap the drawer fragment between the
 * account list and the skinny bar. The sync result decides whether the content panel gets a
 * keyline-wide left margin. The panel's slide callbacks in turn drive the toolbar arrow, toolbar
 * visibility, a blocking overlay, and the sync state's open and close. The overlay's click handler
 * closes the sync state in the same way.
 */
package com.bradarex.mobile.tablet.activities.main;

import android.app.Fragment;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.design4.ScreenMetrics;
import com.bradarex.design4.ShareFileSlidingPaneLayout;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.sidebar.AccountListFragment;
import com.bradarex.mobile.tablet.activities.main.sidebar.SkinnyBarFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.drawer.DrawerViewModel;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * Controller that manages the behavior of the SharefileSlidingPaneLayout
 * with regards to drawer content and modes
 */
public class SlidePanelController implements SlidingPaneLayout.PanelSlideListener {

    private final ShareFileSlidingPaneLayout slidingPaneLayout;
    private final RelativeLayout slidePanelContent;
    private final LinearLayout drawerContainer;
    private final BaseMainActivity activity;
    private final View slideUiBlock;
    /**
     * Holds only the bindings made for the current account's sync result. They are disposed on
     * every account change, so at most one account is observed at a time.
     */
    private final DisposeBag subscriptions = new DisposeBag();

    public SlidePanelController(BaseMainActivity slidePanelActivity, Observable<DrawerViewModel.DrawerMode> drawerModeObservable) {

        activity = slidePanelActivity;
        // Each mode change is handed to applyDrawerMode, which posts its own work to the UI
        // thread.
        drawerModeObservable.bindTo(activity.uiRunner, new ValueListener<DrawerViewModel.DrawerMode>() {
            @Override
            public void onChanged(final DrawerViewModel.DrawerMode mode, DrawerViewModel.DrawerMode previousMode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyDrawerMode(mode);
                    }
                });
            }
        });

        // On an account switch, the old account's bindings are dropped first. The new account's
        // sync result is then bound, and its current value is applied at once, so the margins
        // match without waiting for the next change. A null account leaves the margins as they
        // were.
        ViewModels.getAccountManager().currentAccount().bindTo(activity.uiRunner, new ValueListener<AccountModel>() {
            @Override
            public void onChanged(final AccountModel account, AccountModel previousAccount) {
                //drop the bindings made for the previous account
                subscriptions.disposeAll();
                //now hook up to the account's changes
                if (account != null) {
                    account.observeSyncResult().bindTo(subscriptions, new ValueListener<FolderItem>() {
                        @Override
                        public void onChanged(FolderItem current, FolderItem previous) {
                            updateContentLayout(current);
                        }
                    });
                    updateContentLayout(account.observeSyncResult().getValue());
                }
            }
        });

        // These lookups need the activity's layout to be inflated already; otherwise slideUiBlock
        // is null and setting its click listener fails.
        slidingPaneLayout =
                (ShareFileSlidingPaneLayout) activity.findViewById(R.id.sliding_pane_layout);
        slidePanelContent = (RelativeLayout) activity.findViewById(R.id.slidePanelContent);
        drawerContainer = (LinearLayout) activity.findViewById(R.id.slide_menu_drawer);
        slideUiBlock = activity.findViewById(R.id.slide_UI_block);
        // Tapping the overlay closes the sync state and hides the overlay itself.
        slideUiBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewModels.getSyncState().close();
                slideUiBlock.setVisibility(View.GONE);
            }
        });

        //set default mode and we will let observer change on the data call
        slidingPaneLayout.closePane();
        // A transparent fade colour keeps the content under the open pane from being dimmed.
        slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
        // Registers this controller for the onPanelSlide, onPanelOpened and onPanelClosed
        // callbacks below.
        slidingPaneLayout.setPanelSlideListener(this);

        // initialize widths of slide bar, etc
        updateDrawerWidth();
    }

    /**
     * A null folder clears all content margins; any non-null folder applies the keyline margin.
     */
    private void updateContentLayout(final FolderItem folder) {
        // Account and sync changes can arrive on a worker thread; the layout changes on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (folder == null) {
                    resetContentMargins();
                } else {
                    applyContentMargins();
                }
            }
        });
    }

    /**
     * Re-applies the mode held by the sync state, which replaces the drawer fragment even when the
     * mode has not changed.
     */
    public void refresh() {
        applyDrawerMode(ViewModels.getSyncState().getState().getValue());
    }

    private void applyDrawerMode(final DrawerViewModel.DrawerMode mode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mode must be non-null, since switching on a null enum throws. SKINNY and
                // CLOSED both close the pane. On compact widths they show the account list;
                // otherwise they show the skinny bar. OPEN opens the pane and always shows the
                // account list.
                switch (mode) {
                    case SKINNY:
                    case CLOSED:
                        slidingPaneLayout.closePane();
                        if (ScreenMetrics.isCompactWidth()) {

                            showAccountFragment();
                        } else {
                            showSkinnyFragment();
                        }
                        break;
                    case OPEN:
                        slidingPaneLayout.openPane();
                        showAccountFragment();
                        break;
                }
            }
        });
    }

    private void showAccountFragment() {
        replaceDrawer(new AccountListFragment());
    }

    private void showSkinnyFragment() {
        // On compact widths this does nothing, so the skinny bar is never placed there.
        if(!ScreenMetrics.isCompactWidth()) {
            replaceDrawer(new SkinnyBarFragment());
        }
    }

    private void replaceDrawer(Fragment accountListFragment) {
        // When AppUtils.canShowDialog returns false, no transaction is made and the drawer keeps
        // its previous fragment.
        if (AppUtils.canShowDialog(activity)) {
            // Replaces whatever sits in the drawer container under the tag "DrawerContent".
            // Slide-up is used for enter and pop-enter, and slide-down for exit and pop-exit.
            activity.getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_up,
                            R.animator.slide_down,
                            R.animator.slide_up,
                            R.animator.slide_down)
                    .replace(R.id.slide_menu_drawer, accountListFragment, "DrawerContent")
                    .commit();
        }
    }

    /**
     * Applies the keyline margin unconditionally, whatever the current sync result is.
     */
    public void refreshLayout() {
        updateDrawerWidth();
        applyContentMargins();
    }

    private void updateDrawerWidth() {
        // Width comes from ScreenMetrics, and the height matches the parent.
        int width = ScreenMetrics.getDrawerWidth();
        SlidingPaneLayout.LayoutParams newLayout =
                new SlidingPaneLayout.LayoutParams(width, SlidingPaneLayout.LayoutParams.MATCH_PARENT);

        drawerContainer.setLayoutParams(newLayout);
    }

    private void resetContentMargins() {
        // Margins change only when the panel's params are MarginLayoutParams; any other type is
        // left untouched.
        ViewGroup.LayoutParams old = slidePanelContent.getLayoutParams();
        if (old instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) old;
            margins.setMargins(0, 0, 0, 0);
            slidePanelContent.setLayoutParams(margins);
        }
    }

    private void applyContentMargins() {
        // account for width of visible drawer
        ViewGroup.LayoutParams old = slidePanelContent.getLayoutParams();
        if (old instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) old;
            // The left margin equals the keyline width, so content starts beside the visible
            // drawer strip.
            margins.setMargins(ScreenMetrics.getKeylineWidth(), 0, 0, 0);
            slidePanelContent.setLayoutParams(margins);
        }
    }

    @Override
    public void onPanelSlide(View view, float v) {
        // Clamps the slide offset into 0..1 before it reaches the arrow; for example, 1.2 becomes
        // 1 and -0.1 becomes 0.
        activity.getToolbarController().setArrowProgress(Math.min(1, Math.max(0, v)));
    }

    @Override
    public void onPanelOpened(View view) {
        // When fully open, the arrow is at 1, the toolbar is hidden, the overlay blocks the
        // content, and the sync state is marked open.
        activity.getToolbarController().setArrowProgress(1f);
        activity.getToolbarController().setVisibility(View.INVISIBLE);
        slideUiBlock.setVisibility(View.VISIBLE);
        ViewModels.getSyncState().open();
    }

    @Override
    public void onPanelClosed(View view) {
        // Mirrors onPanelOpened. The toolbar's visibility is recomputed by the activity rather
        // than simply shown.
        ViewModels.getSyncState().close();
        activity.getToolbarController().setArrowProgress(0);
        activity.updateToolbarVisibility();
        slideUiBlock.setVisibility(View.GONE);
    }
}
