/*
 * Manages the activity's toolbar. It installs the toolbar as the support action bar with a tinted
 * drawer-arrow navigation icon, and it runs two action modes: a search mode with a text field and
 * a speech button, and a multi-selection mode whose menu reflects the browse view's current
 * selection. The fields actionMode and searchActionMode hold the active modes, and each callback
 * compares the mode it receives against them so that events from a mode that has already been
 * replaced are ignored. Selection menu clicks go through onItemSelected, which calls view models
 * or the sharing service, or posts messages on the event bus, and usually clears the browse
 * selection afterwards. startSearch reads searchEditText right after starting the search mode, so
 * it relies on onCreateActionMode having assigned that field.
 */
package com.bradarex.mobile.tablet.activities.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradarex.core.event.TimedState;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.CloseMessage;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.account.FileFlagMessage;
import com.bradarex.mvvm.account.RetryMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.file.FileOpenOption;
import com.bradarex.mvvm.file.FileOpenOptions;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.SymbolicLinkItemViewModel;
import com.bradarex.mvvm.offline.OfflineContract;
import com.bradarex.mvvm.offline.OfflineViewModel;
import com.bradarex.mvvm.preview.ItemPreviewFactory;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharing.ShareAccountHolder;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.syncstatus.SyncStatusCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ToolbarManager {
    private static String tag = "ToolbarManager";
    /**
     * Host activity. It supplies the window for status bar colors, the menu inflater and every
     * string, color and dimension used here.
     */
    protected final AppCompatActivity activity;
    private final Toolbar toolbar;
    private final DrawerArrowDrawable arrowDrawable;
    private final FloatingActionButton fab;
    /**
     * Built once in the constructor through createSelectionCallback and reused each time selection
     * mode starts.
     */
    private final ActionMode.Callback selectionCallback;
    /**
     * Set to true only when startSearch receives non-empty text, and reset to false whenever the
     * search mode is destroyed.
     */
    public boolean searchActive = false;
    /**
     * The running selection mode, or null. startSelectionMode sets it, and
     * MultiSelectionCallback.onDestroyActionMode clears it only when the destroyed mode is this
     * one.
     */
    protected ActionMode actionMode;
    /**
     * Drives the search action mode. Creating it wires the text field and the speech button and
     * hides the FAB; destroying it restores the status bar color, the toolbar height, the search
     * block and the FAB.
     */
    private ActionMode.Callback searchCallback = new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The status bar goes back to primary_dark when online and to the offline title color
            // otherwise, which is the same rule the selection callback uses.
            boolean isOnline = ViewModels.getConnectionState().getValue().getValue();
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(isOnline ? R.color.primary_dark : R.color.offline_folder_title_bg));
            UiUtils.hideKeyboard(activity, toolbar);
            // stopSearch nulls searchActionMode before calling finish, so when search ends that
            // way this test fails and no refresh happens. Ending the mode in any other way, such
            // as tapping the search block, refreshes the browse view and clears the field here.
            if (mode == searchActionMode) {
                ((FolderView) ViewModels.getViewModel(BrowseViewModel.class)).refresh();
                searchActionMode = null;
            }
            // This runs after the field can have been cleared, so the toolbar drops back to the
            // regular height instead of the search height.
            updateToolbarHeight();
            searchBlock.setVisibility(View.GONE);
            // The FAB was hidden in onCreateActionMode and is shown again only when the file cache
            // flag is true.
            Boolean visible = ViewModels.getFileCache().getValue().getValue();
            fab.setVisibility(visible ? View.VISIBLE : View.GONE);
            searchActive = false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The field is found inside the action view of the search item. startSearch sets its
            // text right after starting the mode.
            activity.getMenuInflater().inflate(R.menu.search_menu, menu);
            searchEditText = (EditText) MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.txtSearch);
            // Lets the field take focus in touch mode, so the keyboard opened in
            // onPrepareActionMode has a target.
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.setOnEditorActionListener(editorActionListener);
            // The field exists only from this point on, so its width is applied now and recomputed
            // later by refreshLayout.
            updateSearchWidth();
            MenuItemCompat.getActionView(menu.findItem(R.id.search)).findViewById(R.id.btnSpeak).setOnClickListener(speechListener);
            fab.setVisibility(View.GONE);
            return true;
        }

        // Starts the system speech recognizer with a free-form model, the device locale and the
        // search prompt. The result comes back to the activity through startActivityForResult.
        private View.OnClickListener speechListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(activity, v);
                Intent startIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                startIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Sends the locale as a BCP 47 tag, for example "en-US" for US English.
                startIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                startIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.strSearch));

                // ActivityNotFoundException is thrown when no app can handle the recognizer
                // intent; in that case a short snackbar is shown instead.
                try {
                    // request code for the speech recognizer result
                    activity.startActivityForResult(startIntent, 49);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showSnackbar(null, AppViewModel.getInstance().getApplication().getString(R.string.strspeechnotsupported), Snackbar.LENGTH_SHORT);
                }
            }
        };

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs on every prepare, including after invalidate, so the keyboard is shown again
            // each time.
            UiUtils.showKeyboard(activity, searchEditText);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // support handling of menu items
            }
            // Returning false leaves every search menu click unhandled by this callback.
            return false;
        }

        // Runs a search on an IME search action or on a key-down event that comes with the editor
        // action. The matching key-up is not acted on but is still consumed.
        private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // The key-down check keeps a single Enter press from firing twice, once on down
                // and once on up.
                if ((keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) || action == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = textView.getText().toString().trim();
                    // Text is trimmed first, so input of only spaces such as "   " just refocuses
                    // the field and pushes no search.
                    if (searchText.length() == 0) {
                        searchEditText.requestFocus();
                    } else {
                        UiUtils.hideKeyboard(activity, textView);
                        FolderView browseModel = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
                        // The trimmed text is pushed as a path on the browse model; for example "
                        // report " is pushed as "report".
                        browseModel.pushPath(searchText);
                        searchEditText.setSelection(searchEditText.getText() == null ? 0 : searchEditText.getText().length());
                    }
                }
                // Returns true in every case, consuming the action so no default IME handling
                // runs.
                return true;
            }
        };
    };
    /**
     * Assigned in searchCallback.onCreateActionMode and null until a search mode has been created
     * once.
     */
    private EditText searchEditText;
    /**
     * Looked up lazily on the first startSearch, and given a click listener that ends search mode.
     */
    private View searchBlock;
    /**
     * Set only by bindSearchButton; setSearchButtonVisibility does nothing while it is null.
     */
    private ImageButton searchButton;
    /**
     * The running search mode, or null. It is set in startSearch and cleared by stopSearch or by
     * the destroy callback.
     */
    private ActionMode searchActionMode;

    /**
     * setSupportActionBar must come before setNavigationEnabled, because that method reads
     * getSupportActionBar.
     */
    public ToolbarManager(AppCompatActivity activity, Toolbar toolbar, FloatingActionButton fab) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.activity.setSupportActionBar(toolbar);
        arrowDrawable = new DrawerArrowDrawable(this.activity);
        setNavigationEnabled(true);
        this.fab = fab;
        this.selectionCallback = createSelectionCallback();
    }

    /**
     * Overridable hook that chooses the selection mode callback; by default it returns
     * MultiSelectionCallback.
     */
    protected ActionMode.Callback createSelectionCallback() {
        return new MultiSelectionCallback();
    }

    /**
     * When enabled, the up arrow is tinted with the theme background color and the start inset
     * moves to the second keyline. When disabled, both insets are set to zero.
     */
    public void setNavigationEnabled(boolean enabled) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        if (enabled) {
            arrowDrawable.setColor(activity.getResources().getColor(R.color.theme_background_color));
            toolbar.setNavigationIcon(arrowDrawable);
            int navMargin = (int) activity.getResources().getDimension(R.dimen.d4_second_keyline);
            toolbar.setContentInsetsRelative(navMargin, 0);
        } else {
            toolbar.setContentInsetsRelative(0, 0);
        }
    }

    /**
     * DrawerArrowDrawable shows the drawer icon at 0 and the back arrow at 1, and blends between
     * them for values in between.
     */
    public void setArrowProgress(float progress) {
        arrowDrawable.setProgress(progress);
    }

    public void setVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /**
     * Search is allowed only while the browse view model reports SINGLE_SELECTION, so startSearch
     * does nothing while several items are being selected.
     */
    public boolean isSingleSelection() {
        BrowseViewModel browseViewModel = (BrowseViewModel) ViewModels.getViewModel(BrowseViewModel.class);
        BrowseViewModel.SelectionMode selectionMode = browseViewModel.getSelectionMode().getValue();
        return selectionMode == BrowseViewModel.SelectionMode.SINGLE_SELECTION;
    }

    /**
     * The status bar color is set on every call, but a new mode starts only when none is running,
     * so repeated calls keep the existing mode.
     */
    public void startSelectionMode() {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.search_statusbar));
        if (actionMode == null) {
            actionMode = activity.startSupportActionMode(selectionCallback);
        }
    }

    /**
     * Runs the task on the UI thread, and skips it once the activity is finishing. runOnUiThread
     * runs it at once if the caller is already on the UI thread and posts it otherwise.
     */
    private void runIfAlive(Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Sets the selection mode title from the count. On wider screens a count above 1 uses the
     * formatted plural string and any other count, 0 included, uses the singular string; on
     * compact widths the title is just the number, for example "3". Nothing happens when no
     * selection mode is running.
     */
    public void updateSelectionCount(final int count) {
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                String title = "";
                if (actionMode != null) {
                    if (!ScreenMetrics.isCompactWidth()) {
                        if (count > 1) {
                            title = String.format(activity.getResources().getString(R.string.strMultipleItemsSelected), Integer.valueOf(count));
                        } else {
                            title = activity.getResources().getString(R.string.strSingleItemsSelected);
                        }
                    } else {
                        title = Integer.toString(count);
                    }
                    actionMode.setTitle(title);
                    // invalidate triggers MultiSelectionCallback.onPrepareActionMode, which
                    // rebuilds the menu for the new selection.
                    actionMode.invalidate();
                }
            }
        });

    }

    /**
     * finish leads to onDestroyActionMode, which clears the selection and nulls actionMode.
     */
    public void finishSelectionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Does nothing unless in single selection mode. The mode is started first so searchEditText
     * exists; the height is updated next so it sees a non-null searchActionMode and uses the nav
     * toolbar height; then the text is set.
     */
    public void startSearch(String text) {
        if (isSingleSelection()) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.search_statusbar));
            if (searchActionMode == null) {
                searchActionMode = activity.startSupportActionMode(searchCallback);
            }

            updateToolbarHeight();
            // A null text leaves the field empty, because TextView treats null as empty text. The
            // caret is then moved to the end.
            searchEditText.setText(text);
            searchEditText.setSelection(searchEditText.getText() == null ? 0 : searchEditText.getText().length());
            // The tap listener calls finish without nulling the field, so the destroy callback
            // matches the mode and refreshes the browse view.
            if (searchBlock == null) {
                searchBlock = activity.findViewById(R.id.search_UI_block);
                searchBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchActionMode != null) {
                            searchActionMode.finish();
                        }
                    }
                });
            }

            // A non-empty search text hides the UI block and marks the search as active.
            if (text == null || text.length() == 0) {
                // The search button passes null, so a search started from the button shows the
                // block and leaves searchActive false.
                searchBlock.setVisibility(View.VISIBLE);
            } else {
                searchBlock.setVisibility(View.GONE);
                searchActive = true;
            }
        }
    }

    /**
     * Returns null whenever no search mode is running.
     */
    public ActionMode getSearchMode() {
        return searchActionMode;
    }

    /**
     * The field is cleared before finish so the destroy callback sees no match and skips the
     * browse refresh. It also makes a repeated call do nothing.
     */
    public void stopSearch() {
        if (searchActionMode != null) {
            ActionMode actionMode = searchActionMode;
            searchActionMode = null;
            actionMode.finish();
        }
    }

    /**
     * Recomputes both the search field width and the toolbar height from ScreenMetrics.
     */
    public void refreshLayout() {
        updateSearchWidth();
        updateToolbarHeight();
    }

    public void updateSearchWidth() {
        if (searchEditText != null) {
            searchEditText.getLayoutParams().width = ScreenMetrics.getSearchBarWidth(activity);
        }
    }

    /**
     * The height follows search state: the nav toolbar height while a search mode exists, and the
     * regular toolbar height otherwise.
     */
    public void updateToolbarHeight() {
        if (searchActionMode != null) {
            toolbar.getLayoutParams().height = ScreenMetrics.getNavToolbarHeight();
        } else {
            toolbar.getLayoutParams().height = ScreenMetrics.getToolbarHeight();
        }
    }

    /**
     * The requested visibility applies only when search is allowed; for a stand-alone account the
     * button is always GONE.
     */
    public void setSearchButtonVisibility(int visibility) {
        if (searchButton != null) {
            if (isSearchAllowed()) {
                searchButton.setVisibility(visibility);
            } else {
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A tap starts an empty search. The initial visibility is GONE for a secured account and
     * VISIBLE otherwise, and isSearchAllowed can still override it.
     */
    public void bindSearchButton(ImageButton searchButton) {
        this.searchButton = searchButton;
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(null);
            }
        });

        setSearchButtonVisibility(ViewModels.getAccountManager().getValue().isSecured() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false when the account manager's current value is a StandAloneAccountViewModel.
     */
    protected boolean isSearchAllowed() {
        return !(ViewModels.getAccountManager().getValue().getValue() instanceof StandAloneAccountViewModel);
    }

    /**
     * Overridable hook that supplies the calculator populateMenu uses to decide which items are
     * visible.
     */
    protected SyncStatusCalculator createSelectionHelper(List<? extends ItemViewModel> items) {
        return new SyncStatusCalculator(items);
    }

    /**
     * Calls toggleFavorite(null) on each given item. The favorite action is the only caller shown.
     */
    protected void clearSelection(List<? extends ItemViewModel> items) {
        for (ItemViewModel model : items) {
            model.toggleFavorite(null);
        }
    }

    /**
     * Later setVisible calls win over earlier ones. The four items that apply only to single
     * selections are hidden first, aggregate rules from the calculator come next, and the
     * single-item branch then overrides some of them; unlink is reset again at the end whatever
     * the selection size.
     */
    public void populateMenu(Menu menu, List<? extends ItemViewModel> items) {
        SyncStatusCalculator selectionHelper = createSelectionHelper(items);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        MenuItem detailsItem = menu.findItem(R.id.action_details);
        MenuItem unlinkItem = menu.findItem(R.id.action_unlink);
        MenuItem directshareItem = menu.findItem(R.id.action_direct_share);
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        MenuItem editItem = menu.findItem(R.id.action_edit);
        MenuItem checkOutItem = menu.findItem(R.id.action_checkout);
        MenuItem openInItem = menu.findItem(R.id.action_openin);

        // Hidden by default so that multi-item selections never show edit, check-out or open-in.
        editItem.setVisible(false);
        unlinkItem.setVisible(false);
        checkOutItem.setVisible(false);
        openInItem.setVisible(false);

        /* share item */
        shareItem.setVisible(selectionHelper.isAllDownloadable());

        /* details item */
        detailsItem.setVisible(selectionHelper.isSingleItemLocked());

        /* Direct Link Item Button */
        directshareItem.setVisible(selectionHelper.isSingleItemShareable());

        /* favorite item */
        favoriteItem.setVisible(selectionHelper.isSingleItemStarred());

        // The overrides below apply only to a single selected item, and file-specific ones only
        // when that item is a FileViewContract.
        if (items.size() == 1) {
            ItemViewModel item = items.get(0);
            if (item instanceof FileViewContract) {
                FileViewContract file = (FileViewContract) item;
                // Replaces the aggregate share rule: a single file can be shared when sending is
                // enabled or the file can be downloaded offline.
                shareItem.setVisible(file.getSendEnabled().getValue() || file.canDownloadOffline());
                editItem.setVisible(selectionHelper.isSingleFileShared());
                // The edit item is shown for a shared file and labelled Play when that file is a
                // video, Edit otherwise.
                if (selectionHelper.isSingleFileShared() && selectionHelper.isVideo(item)) {
                    editItem.setTitle(activity.getString(R.string.strPlay));
                } else {
                    editItem.setTitle(activity.getString(R.string.strEdit));
                }

                // The versioned flag is a nullable Boolean. Null hides check-out; otherwise its
                // value decides visibility.
                if (selectionHelper.getSingleItemVersioned() != null) {
                    checkOutItem.setVisible(selectionHelper.getSingleItemVersioned());

                    // The title becomes Check In only when the item is an
                    // itemviewmodel2.ItemViewModel whose isHidden2 is true.
                    if ((item instanceof com.bradarex.mvvm.itemviewmodel2.ItemViewModel) && ((com.bradarex.mvvm.itemviewmodel2.ItemViewModel) item).isHidden2()) {
                        checkOutItem.setTitle(activity.getString(R.string.strCheckIn));
                    } else {
                        checkOutItem.setTitle(activity.getString(R.string.strCheckOut));
                    }
                } else {
                    checkOutItem.setVisible(false);
                }
            }

            if (selectionHelper.isSingleItemShareable()) {
                String directShareLabel = AppUtils.getDirectLinkLabel(item);
                directshareItem.setTitle(directShareLabel);
            }
            // A starred item gets the remove-favorite label and an unstarred one the add-favorite
            // label.
            favoriteItem.setTitle(getFavoriteLabel(item.getStarred().getValue()));

            openInItem.setVisible(selectionHelper.isSingleItemSupported());
        }
        // For an archive account only the delete item's title changes; its visibility is set just
        // below by isAllRenamable.
        if (ViewModels.getAccountManager().getValue().getValue().isArchiveAccount()) {
            MenuItem deleteItem = menu.findItem(R.id.action_delete);
            deleteItem.setTitle(activity.getString(R.string.strArchive));
        }

        /* delete item */
        menu.findItem(R.id.action_delete).setVisible(selectionHelper.isAllRenamable());

        /* download/removeFromDevice item */
        MenuItem removeFromDeviceItem = menu.findItem(R.id.action_removeFromDevice);
        MenuItem makeAvailableOfflineItem = menu.findItem(R.id.action_download);
        // Remove-from-device appears only when every item is marked for sync; the download item
        // follows canClearSync.
        removeFromDeviceItem.setVisible(selectionHelper.isAllMarkedForSync());
        makeAvailableOfflineItem.setVisible(selectionHelper.canClearSync());

        /* copy item */
        menu.findItem(R.id.action_copy).setVisible(selectionHelper.isAllDeletable());

        /* move  item */
        menu.findItem(R.id.action_move).setVisible(selectionHelper.isAllMovable());

        /* unlink item */
        unlinkItem.setVisible(selectionHelper.isSingleItemLinked());
    }

    /**
     * Returns true when the click was handled. It returns false for unknown ids and for direct
     * share with a selection of other than one item.
     */
    public boolean onItemSelected(final MenuItem item, final FolderView browseView, final List<? extends ItemViewModel> items) {
        switch (item.getItemId()) {
            case R.id.action_share: {
                // A copy of the selection is taken at click time, so the dialog callback shares
                // these items even after the selection changes.
                final List<ItemViewModel> models = new ArrayList<ItemViewModel>(items);

                // Checked-out files need a confirmation. Its positive button is the share title in
                // upper case, and cancel has no handler, so the selection stays.
                if (hasCheckedOutFile(items)) {
                    String message = buildShareMessage(items, R.string.strShareMultipleCheckedOutMultipleFiles, R.string.strOwnerShareSingleSFCheckedOutFile, R.string.strShareSingleSFCheckedOutFile, R.string.strOwnerShareSingleSPCheckedOutFile, R.string.strShareSingleSPCheckedOutFile, R.string.strShareCheckedOutFile);

                    DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareItems(models);
                        }
                    };
                    // The same string serves as the dialog title and, in upper case, as the
                    // confirm label.
                    UiUtils.showDialog(activity, activity.getString(R.string.strShareOptionsTitle), message, activity.getString(R.string.strShareOptionsTitle).toUpperCase(), clickHandler, activity.getString(R.string.strCancel), null);
                } else {
                    shareItems(models);
                }
            }
                break;

            case R.id.action_download: {
                // Same confirmation flow as share but with the make-available-offline strings;
                // here cancel does clear the selection.
                if (hasCheckedOutFile(items)) {
                    String message = buildShareMessage(items, R.string.strMAOMultipleCheckedOutMultipleFiles, R.string.strOwnerMAOSingleSFCheckedOutFile, R.string.strMAOSingleSFCheckedOutFile, R.string.strOwnerMAOSingleSPCheckedOutFile, R.string.strMAOSingleSPCheckedOutFile, R.string.strMAOCheckedOutFile);
                    DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The MenuItem passed on is this action_download item, so
                            // performDownload always takes its first branch from this case.
                            performDownload(item, items, browseView);
                        }
                    };
                    DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            browseView.getPresenter().clearSelection();
                        }
                    };
                    UiUtils.showDialog(activity, activity.getString(R.string.strMakeAvailableOffline), message, activity.getString(R.string.strMakeAvailableOffline).toUpperCase(), clickHandler, activity.getString(R.string.strCancel), cancelHandler);
                } else {
                    performDownload(item, items, browseView);
                }
            }
                break;

            case R.id.action_direct_share:
                // Direct share handles exactly one item, passed in a one-element list with a fresh
                // ValueHolder.
                if (items.size() == 1) {
                    List<ItemViewModel> list = new ArrayList<>();
                    list.add(items.get(0));
                    // The first argument is passed as null.
                    ServiceLocator2.getSharingService().share(null,list, new ValueHolder<TimedState>());
                } else {
                    return false;
                }
                break;
            case R.id.action_edit:
                if (items.size() == 1) {
                    // Edit runs the file's first open option through releaseItem.
                    releaseItem(items.get(0));
                }
                break;

            case R.id.action_openin:
                if (items.size() == 1) {
                    openItem(items.get(0));
                }
                break;

            case R.id.action_checkout:
                if (items.size() == 1) {
                    toggleOfflineState(items.get(0));
                }
                break;

            case R.id.action_delete: {
                // The title and message depend on the count and on whether the account is an
                // archive account.
                String title = getDeleteTitle(items.size());
                String message = getDeleteMessage(items.size());
                DialogInterface.OnClickListener okHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes and then clears the selection; cancelling clears the selection
                        // too.
                        browseView.deleteItems(items);
                        browseView.getPresenter().clearSelection();
                    }
                };
                DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        browseView.getPresenter().clearSelection();
                    }
                };
                UiUtils.showDialog(activity,
                        title, message,
                        activity.getString(R.string.strOK),
                        okHandler,
                        activity.getString(R.string.strCancel),
                        cancelHandler);
            }
            break;

            case R.id.action_details: {
                // The first item is taken before the selection is cleared, so showDetails still
                // gets it.
                ItemViewModel selectedItem = items.get(0);
                browseView.getPresenter().clearSelection();
                showDetails(selectedItem, browseView);
            }
            break;

            case R.id.action_removeFromDevice:
                // Each selected item is cast to SyncItem, so a selection holding any other type
                // throws ClassCastException.
                List<ItemViewModel> modelsToDelete = new ArrayList<>();
                modelsToDelete.addAll(items);
                for (ItemViewModel model : modelsToDelete) {
                    ((SyncItem) model).isMarkedForSync().setValue(false);
                }
                browseView.getPresenter().clearSelection();
                // After unmarking, a CloseMessage goes out on the event bus.
                submitEvent(new CloseMessage());
                break;

            case R.id.action_copy: {
                // A snapshot is taken before clearSelection, and copyOrMoveItems gets true for
                // copy here and false for move below.
                final ArrayList<ItemViewModel> copylist = new ArrayList<ItemViewModel>(items);
                browseView.getPresenter().clearSelection();
                browseView.copyOrMoveItems(copylist, true);
            }
            break;

            case R.id.action_move: {
                final ArrayList<ItemViewModel> movelist = new ArrayList<ItemViewModel>(items);
                browseView.getPresenter().clearSelection();
                browseView.copyOrMoveItems(movelist, false);
            }
            break;

            case R.id.action_favorite:
                // Favorite goes through clearSelection, which toggles each item.
                clearSelection(items);
                break;

            case R.id.action_unlink:
                if (items.size() == 1) {
                    // The single selected item must be a SymbolicLinkItemViewModel, or the cast
                    // throws.
                    SymbolicLinkItemViewModel linkItem = (SymbolicLinkItemViewModel) items.get(0);
                    confirmUnlink(linkItem);
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * A file dispatches a FileFlagMessage built from its open options, a LinkNavigator opens its
     * link, and other types open nothing. The selection is cleared in every case.
     */
    private void openItem(ItemViewModel itemViewModel) {
        if (itemViewModel instanceof FileViewContract) {
            FileOpenOptions options = ((FileViewContract) itemViewModel).getOpenOptions();
            FileFlagMessage message = new FileFlagMessage(options, true);
            ServiceLocator2.getEventBus().dispatchEvent(message);
        } else if (itemViewModel instanceof com.bradarex.mvvm.link.LinkNavigator) {
            com.bradarex.mvvm.link.LinkNavigator link = (com.bradarex.mvvm.link.LinkNavigator) itemViewModel;
            link.openLink();
        }
        FolderView browseView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        browseView.getPresenter().clearSelection();
    }

    /**
     * A FolderItem becomes the account manager's value; any other item is wrapped by
     * ItemPreviewFactory and sent in a ConnectorMessage.
     */
    protected void showDetails(ItemViewModel item, FolderView browseView) {
        if (item instanceof FolderItem) {
            ViewModels.getAccountManager().setValue(item);
        } else {
            ConnectorMessage message = new ConnectorMessage(ItemPreviewFactory.create(item));
            ServiceLocator2.getEventBus().dispatchEvent(message);
        }
    }

    /**
     * Multi-item selections keep defaultMessage. A single item, which must be a FileViewContract,
     * picks a message from the coauth flag, whether lock info exists and the lock user name.
     */
    private String buildShareMessage(List<? extends ItemViewModel> items, int defaultMessage, int checkoutOwnerSFMessage, int checkoutSFMessage, int checkoutOwnerSPMessage, int checkoutSPMessage, int multiFileMessage) {
        String message = activity.getString(defaultMessage);
        if (items.size() == 1) {
            FileViewContract file = (FileViewContract) items.get(0);
            String expiry = file.getLockExpiry();
            CheckoutContract checkOutInfo = file.getLockState().getValue();

            // Coauth locked: the owner SF string when lock info exists, else the owner SP string,
            // each formatted with the name and the expiry.
            if (checkOutInfo.isCoauthLocked()) {
                if (file.getLockInfo() != null) {
                    message = String.format(activity.getString(checkoutOwnerSFMessage), file.getFileName(), expiry);
                } else {
                    message = String.format(activity.getString(checkoutOwnerSPMessage), file.getFileName(), expiry);
                }
            } else {
                // Otherwise, with lock info present: a null user name gives the message passed as
                // multiFileMessage, formatted with the name only. A known user, for example bob,
                // gives the SF string with name, user and expiry. Without lock info the SP string
                // gets name and user.
                if (file.getLockInfo() != null) {
                    if (checkOutInfo.getUserName() == null) {
                        message = String.format(activity.getString(multiFileMessage), file.getFileName());
                    } else {
                        message = String.format(activity.getString(checkoutSFMessage), file.getFileName(), checkOutInfo.getUserName(), expiry);
                    }
                } else {
                    message = String.format(activity.getString(checkoutSPMessage), file.getFileName(), checkOutInfo.getUserName());
                }
            }
        }
        return message;
    }

    protected String getFavoriteLabel(boolean isFavorite) {
        int resourceId = isFavorite ? R.string.strRemoveFavorite : R.string.strAddFavorite;
        return activity.getString(resourceId);
    }

    /**
     * A count of 1 uses the singular title. Any other count, 0 included, formats the multiple
     * title with the count, so 3 gives the multiple string filled with 3. An archive account
     * selects the archive strings.
     */
    private String getDeleteTitle(int count) {
        boolean bArchiveAccount = ViewModels.getAccountManager().getValue().getValue().isArchiveAccount();
        String title;

        if (count == 1) {
            title = (bArchiveAccount) ? activity.getString(R.string.strArchiveSingleTitle) : activity.getString(R.string.strDelSingleTitle);
        } else {
            title = (bArchiveAccount) ? String.format(activity.getString(R.string.strArchiveMultipleTitle), count) : String.format(activity.getString(R.string.strDelMultipleTitle), count);
        }

        return title;
    }

    private String getDeleteMessage(int count) {
        boolean bArchiveAccount = ViewModels.getAccountManager().getValue().getValue().isArchiveAccount();
        String message;

        if (count == 1) {
            message = (bArchiveAccount) ? activity.getString(R.string.strArchiveSingleMessage) : activity.getString(R.string.strDelSingleMessage);
        } else {
            // Unlike the title, the multiple message is not formatted with the count.
            message = (bArchiveAccount) ? activity.getString(R.string.strArchiveMultipleMessage) : activity.getString(R.string.strDelMultipleMessage);
        }

        return message;
    }

    /**
     * Returns true as soon as any FileViewModel has isHidden2 set. Other item types are ignored,
     * and an empty list gives false.
     */
    private boolean hasCheckedOutFile(List<? extends ItemViewModel> items) {
        for (ItemViewModel item : items) {
            if (item instanceof FileViewModel) {
                if (((FileViewModel) item).isHidden2()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The message is formatted with the link title, and the dialog title comes from strSharefile.
     */
    private void confirmUnlink(final SymbolicLinkItemViewModel linkItem) {
        String message = activity.getString(R.string.strUnlinkConfirmationMessage, linkItem.getTitle());
        String dialog = activity.getString(R.string.strSharefile);

        DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming calls isOpenable on the link item; cancel has no handler.
                linkItem.isOpenable();
            }
        };
        UiUtils.showDialog(activity, dialog, message, activity.getString(R.string.strUnlink), clickHandler, activity.getString(R.string.strCancel), null);
    }

    /**
     * For action_download a new OfflineViewModel is registered under OfflineContract and a
     * RetryMessage is posted, and the selection is left as is. Any other id makes the items
     * available offline directly and clears the selection.
     */
    private void performDownload(MenuItem item, List<? extends ItemViewModel> items, FolderView browseView) {
        if (item.getItemId() == R.id.action_download) {
            ViewModels.registerViewModel(OfflineContract.class, new OfflineViewModel(items));
            submitEvent(new RetryMessage());
        } else {
            OfflineViewModel.makeAvailableOffline(items, false);
            browseView.getPresenter().clearSelection();
        }
    }

    /**
     * The sharing service result is wrapped in a ShareAccountHolder, posted on the event bus, and
     * the selection is cleared.
     */
    protected void shareItems(List<ItemViewModel> models) {
        FolderView browseView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        final ShareAccountHolder accountHolder = new ShareAccountHolder(ServiceLocator2.getSharingService().share(models));
        submitEvent(accountHolder);
        browseView.getPresenter().clearSelection();
    }

    /**
     * Runs only the file's first open option. With no option, or for a non-file item, nothing
     * happens and the selection stays.
     */
    protected void releaseItem(ItemViewModel itemViewModel) {
        if (itemViewModel instanceof FileViewContract) {
            FileViewContract fileVM = (FileViewContract) itemViewModel;
            FileOpenOption openOption = fileVM.getOpenOptions().getFirstOption();
            if (openOption != null) {
                openOption.execute();
                FolderView browseView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
                browseView.getPresenter().clearSelection();
            }
        }
    }

    /**
     * When the lock state has a user the file is checked in; otherwise a check-out prompt is
     * shown. The selection is cleared after either, and non-file items are ignored.
     */
    protected void toggleOfflineState(ItemViewModel item) {
        if (item instanceof FileViewContract) {
            FileActions fileActions = FileActions.create(activity, ItemPreviewFactory.create(item));
            FileViewContract file = (FileViewContract) item;
            CheckoutContract checkOutInfo = file.getLockState().getValue();

            if (checkOutInfo.hasUser()) {
                fileActions.performCheckIn(activity);
            } else {
                fileActions.showCheckOutPrompt(activity);
            }
            FolderView browseView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
            browseView.getPresenter().clearSelection();
        }
    }

    /**
     * Every event posted by this class goes through this single dispatch point.
     */
    protected static void submitEvent(DateFormats.FormatMarker event) {
        ServiceLocator2.getEventBus().dispatchEvent(event);
    }

    /**
     * The menu is inflated once on create and rebuilt from the presenter's selection on every
     * prepare. Clicks are handed to onItemSelected, and destroy clears the selection.
     */
    protected class MultiSelectionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            activity.getMenuInflater().inflate(R.menu.multi_selection_menu, menu);
            return true;
        }


        /**
         * Overridable hook that decides how the menu is rebuilt for the current selection.
         */
        protected void refreshMenu(Menu menu, FolderView browseView) {
            populateMenu(menu, browseView.getPresenter().getSelectedItems());
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {
            final FolderView browseView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
            // A mode other than the current one, or an empty selection, returns false, which tells
            // the action mode that the menu was not updated.
            if (mode != actionMode || browseView.getPresenter().getSelectionCount() == 0) {
                return false;
            }

            // The rebuild goes through runIfAlive, so it is skipped once the activity is
            // finishing.
            runIfAlive(new Runnable() {
                @Override
                public void run() {
                    refreshMenu(menu, browseView);
                }
            });
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Clicks from a mode that has already been replaced are ignored.
            if (mode != actionMode) {
                return false;
            }

            final FolderView browseView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);

            // The selection is read fresh at click time and passed unchanged to onItemSelected.
            List<com.bradarex.mvvm.itemviewmodel2.ItemViewModel> items = browseView.getPresenter().getSelectedItems();

            return onItemSelected(item, browseView, items);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            boolean isOnline = ViewModels.getConnectionState().getValue().getValue();

            activity.getWindow().setStatusBarColor(activity.getResources().getColor(isOnline ? R.color.primary_dark : R.color.offline_folder_title_bg));

            // Only the current mode clears the selection and nulls actionMode, so a late destroy
            // from an older mode leaves a newer one alone.
            if (mode == actionMode) {
                FolderView browseView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
                browseView.getPresenter().clearSelection();
                actionMode = null;
            }
        }
    }
}
