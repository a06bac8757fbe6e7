package com.bradarex.mobile.tablet.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.pelvaro.binding.observable.Dispatcher;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Frame of the main screen: the sliding drawer (SlidePanelController), the toolbar with its
 * search and selection modes (ToolbarManager) and the create button. MainActivity fills the
 * content area.
 */
public abstract class BaseMainActivity extends SFEntryPointActivity {

    // Delivers listener callbacks on the UI thread while the activity is not stopped
    protected final Dispatcher uiRunner = new Dispatcher() {

        @Override
        public boolean isOnThread() {
            return !stopped;
        }

        @Override
        public void post(Runnable r) {
            runOnUiThread(r);
        }
    };

    private ToolbarManager toolbarManager;

    protected SlidePanelController slidePanelController;

    /**
     * Runs after SFEntryPointActivity.onCreateImpl, so mainHelper exists when the views are bound.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button toggles the create menu; MainActivity shows the sheet while the menu is open.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewModels.getFileCache().toggleMenu();
            }
        });
        toolbarManager = new ToolbarManager(this, (Toolbar) findViewById(R.id.toolbar), fab);
        toolbarManager.bindSearchButton((ImageButton) findViewById(R.id.btnSearch));

        // The main view model registers the browse view, which the drawer's view model reads.
        ViewModels.getAccountManager();
        slidePanelController = new SlidePanelController(this, ViewModels.getSyncState().getState());
    }

    public ToolbarManager getToolbarController() {
        return toolbarManager;
    }

    /**
     * Called when the drawer closes: the toolbar hidden while the drawer was open is shown again.
     */
    public void updateToolbarVisibility() {
        toolbarManager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void doPause() {
        mainHelper.pause();
        super.doPause();
    }

    /** Set on the first resume, when the account to work with is opened. */
    private boolean accountOpened;

    @Override
    protected void doResume() {
        super.doResume();
        mainHelper.resume();
        // On the first resume, once mainHelper takes the account's actions, the account to work with
        // is opened: a pending action's, the current one or else the last used one; with none, the
        // add-account flow starts.
        if (!accountOpened) {
            accountOpened = true;
            ViewModels.getAccountManager().refreshAccount();
        }
    }

    /**
     * Both the activity's pending action (and the free ride and unlock checks) and mainHelper's
     * current action see each result.
     */
    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handledByHelper = mainHelper.handleActivityResult(requestCode, resultCode, data);
        return super.handleActivityResult(requestCode, resultCode, data) || handledByHelper;
    }

    @Override
    protected void doDestroy() {
        // After this, mainHelper is null and uiRunner is disposed, so nothing may use them.
        ServiceLocator2.getEventBus().unregister(mainHelper);
        mainHelper = null;
        uiRunner.dispose();
        super.doDestroy();
    }
}
