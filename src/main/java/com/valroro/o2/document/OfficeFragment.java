/*
 * Hosts the editor for one document and connects it to the activity, the action bar and the shared
 * event bus. onCreateView builds a view for the current file's type and keeps its
 * DocumentViewCallbacks, to which lifecycle, menu, configuration, keyboard and back-key calls are
 * forwarded. Between onStart and onStop the fragment listens for selection, save, image and dialog
 * events, and it posts save and password events itself. Picked images return through
 * onActivityResult, wait in a queue and are posted in onResume. setDataFragment must be called
 * before the view is created, and the instance is retained across configuration changes, so its
 * fields outlive each view.
 */
package com.valroro.o2.document;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.infopopover.ColourPopoverDialog;
import com.valroro.infopopover.InfoPopoverDialog;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.layout.FontManager;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.ImageEvent;
import com.valroro.o2.events.PasswordChangedEvent;
import com.valroro.o2.events.SaveEvent;
import com.valroro.o2.events.SelectionEvent;
import com.valroro.o2.api.IDataFragment;
import com.valroro.o2.api.IOfficeFragment;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.O2FileType;
import com.valroro.o2.api.R;
import com.valroro.o2.cellevent.DialogEvent;
import com.valroro.o2.search.SearchCallback;
import com.valroro.o2.toolbar.Toolbar;
import com.valroro.o2.toolbar.ToolbarPagerAdapter;
import com.valroro.utils.ContextUtils;
import com.valroro.wordprocessor.DocumentRuler;
import com.valroro.wordprocessor.WordprocessorView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Fragment that provides the editing facilities for a single
 * document.
 * <p/>
 * Setup after initialising:
 * 1. call setDataFragment() to set the context data
 * 2. call setCurrentId() to choose the document to show
 */

public class OfficeFragment extends Fragment implements BusListener, IOfficeFragment, PasswordDialogFragment.PasswordDialogListener {
    /**
     * The same singleton bus is used for posting and for the registrations made in onStart, which
     * onStop removes with a single unregister call.
     */
    private final EventBus eventBus = EventBus.getInstance();
    /**
     * Filled only by onActivityResult, posted in onResume and emptied in onPause, so a queued
     * event is delivered at most at the next resume.
     */
    private Queue<Event<?>> pendingEvents = new LinkedList<Event<?>>();

    /**
     * The toolbar, ruler, documentView, saveMenuItem and infoPopover fields point into the current
     * view hierarchy, and onDestroyView sets them to null.
     */
    private Toolbar toolbar = null;
    private DocumentRuler ruler = null;
    /**
     * Set once through setDataFragment. Because the instance is retained, it survives activity
     * recreation, and it supplies the current file, its flags and the edit and password
     * permissions.
     */
    private IDataFragment dataFragment;
    /**
     * Comes either from a file type that is a DocumentViewFactory or from the inflated layout.
     * onCreateOptionsMenu, onPrepareOptionsMenu, onOptionsItemSelected and onConfigurationChanged
     * dereference it without a check, so they rely on a view having been created.
     */
    private DocumentViewCallbacks documentView = null;
    /**
     * Disabled while a SAVING event is in progress and re-enabled on SAVED. It is also the
     * condition for telling the activity that a save started.
     */
    private MenuItem saveMenuItem = null;
    private CopyPasteCallback textInputHelper = null;
    /**
     * Set to true only by the Save choice in the close prompt. It is cleared by every SAVED event
     * and by the menu save actions, so only the next successful save after that choice closes the
     * editor.
     */
    private boolean finishAfterSave = false;
    /**
     * Chooses the document to open. A null value means onCreateView builds no document view. It is
     * stored under CURRENT_ID and restored from there.
     */
    private String currentId = null;
    /**
     * The mode from the last SelectionEvent. It is persisted by enum ordinal, so restoring it
     * relies on the enum order being unchanged.
     */
    private SelectionEvent.SelectionMode selectionMode = null;
    /**
     * Holds the search action mode so that the back key can finish it.
     */
    private ActionMode actionMode = null;
    /**
     * The keyboard height in pixels measured on the previous layout pass, used for the change test
     * of more than 200 pixels.
     */
    private int lastKeyboardHeight = 0;
    /**
     * The view and listener are kept as a pair so that onDestroyView can remove the listener from
     * the same view's observer.
     */
    private View keyboardListenerView = null;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = null;
    private InfoPopoverDialog infoPopover = null;
    /**
     * Holds the first entry from the ENTER dialog until the CONFIRM entry is compared against it.
     */
    private String password;

    /**
     * Maps the three type families to layout resources and returns -1 when the type is none of
     * them, which is not a valid layout id.
     */
    private int getLayoutForType(O2FileType  fileType) {
        int layout = -1;
        if (fileType.IsDocument()) {
            layout = R.layout.o2__document_content;
        } else if (fileType.IsSpreadsheet()) {
            layout = R.layout.o2__document_spreadsheet;
        } else if (fileType.IsPresentation()) {
            layout = R.layout.o2__document_presentation;
        }
        return layout;
    }

    private void setToolbarVisible(boolean visible) {
        // the toolbar visibility is currently left unchanged
    }

    /**
     * Tests one bit of the current file's flags. Callers name the bits they read through local
     * variables, for example bit 8 is read into saveAllowed, and the method needs dataFragment to
     * be set.
     */
    private boolean hasFileFlag(int bit) {
        return dataFragment.getCurrentFile().hasFlag(bit);
    }

    /**
     * Gives the action bar the title colour for the file type. A colour resource with zero alpha,
     * such as 0x00FF0000, leaves the existing background, and so does a missing action bar.
     */
    private void applyActionBarColor(O2FileType fileType) {
        if (fileType != null) {
            int colourId = -1;
            if (fileType.IsDocument()) {
                colourId = R.color.o2__actionbar_title_color_wordprocessor;
            } else if (fileType.IsSpreadsheet()) {
                colourId = R.color.o2__actionbar_title_color_spreadsheet;
            } else if (fileType.IsPresentation()) {
                colourId = R.color.o2__actionbar_title_color_presentation;
            }
            if (colourId != -1) {
                ActionBar actionBar = getActivity().getActionBar();
                int color = getResources().getColor(colourId);
                if (actionBar != null && Color.alpha(color) != 0) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(color));
                }
            }
        }
    }
    /**
     * Sets an event listener for layout changes so that we can tell if
     * the soft keyboard was visible.
     */
    public final void setupKeyboardListener() {
        // Any failure while hooking up the listener is only logged, so the fragment still works
        // without keyboard notifications.
        try {
            final ViewGroup decorView = (ViewGroup)getActivity().findViewById(android.R.id.content);
            // The first child of the activity's content frame is the root of the laid-out content.
            // Its visible display frame is what shrinks when the keyboard opens.
            final View contentChild = decorView.getChildAt(0);
            keyboardListenerView = contentChild;
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts as false, so the first pass with the keyboard open counts as a change
                    // and notifies the document view.
                    private boolean keyboardVisible;
                    private final Rect visibleFrame = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // The visible frame decreases when the soft keyboard becomes visible
                            contentChild.getWindowVisibleDisplayFrame(visibleFrame);
                            // Measures the hidden part of the window below the visible frame. For
                            // a root height of 1920 and a visible bottom of 1200, the result is
                            // 720, which is over 100 and so counts as visible, while small gaps of
                            // under 100 pixels count as no keyboard.
                            int keyboardHeight = contentChild.getRootView().getHeight() - visibleFrame.bottom;

                            boolean isVisible = keyboardHeight > 100;
                            // Fires when the keyboard appears or disappears, or when its height
                            // changes by more than 200. A change from 700 to 850 does not fire,
                            // but a change from 700 to 950 does.
                            if (isVisible != keyboardVisible || (Math.abs(keyboardHeight - lastKeyboardHeight) > 200)) {
                                // we also fire if the height of the keyboard has changed
                                documentView.updateLayout(isVisible, keyboardHeight);
                            }
                            // Updated on every pass, not only on notified ones, so each comparison
                            // is against the previous pass. A height that drifts by 200 or less
                            // per pass therefore never triggers a notification.
                            lastKeyboardHeight = keyboardHeight;
                            keyboardVisible = isVisible;
                        } catch (Exception ex) {
                            // Exceptions are swallowed per pass so that one bad measurement does
                            // not break layout handling.
                            Log.e("OfficeFragment", "Failed to detect layout keyboard change", ex);
                        }
                    }
                };
            contentChild.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        } catch (Exception ex) {
            Log.e("OfficeFragment", "Failed to setup layout listener for keyboard changes", ex);
        }
    }

    /**
     * Creates a new dialog on each call, with this fragment as the listener that receives
     * onPasswordEntered or onCancel. In the mismatch case, a toast appears before the dialog is
     * shown again.
     */
    private void showPasswordDialog(Activity parentActivity, boolean isMismatch, PasswordDialogFragment.PasswordDialogMode mode) {
        Log.d("OfficeFragment", "requestPassword bad=" + isMismatch);
        if (isMismatch) {
            Toast.makeText(parentActivity, R.string.o2__password_not_matched, Toast.LENGTH_LONG).show();
        }

        PasswordDialogFragment newFragment = new PasswordDialogFragment();
        newFragment.setListener(this);
        newFragment.setMode(mode);
        newFragment.show(getFragmentManager(), "PasswordDialog");
    }

    /**
     * Cancelling only logs, and a value already stored in password from the ENTER step stays in
     * place.
     */
    @Override
    public void onCancel(DialogFragment dialog) {
        Log.d("OfficeFragment", "Password dialog cancelled");
    }

    /**
     * Runs a two-step entry. ENTER stores the text and opens a CONFIRM dialog. In CONFIRM, a match
     * posts a PasswordChangedEvent with action CHANGE, and a mismatch shows a toast and asks for
     * confirmation again against the same first entry.
     */
    @Override
    public void onPasswordEntered(DialogFragment dialog, String result) {
        PasswordDialogFragment.PasswordDialogMode mode = ((PasswordDialogFragment)dialog).mode;
        Activity activity = ContextUtils.findContext(getActivity(), Activity.class);
        if (mode == PasswordDialogFragment.PasswordDialogMode.ENTER) {
            password = result;
            showPasswordDialog(activity, false, PasswordDialogFragment.PasswordDialogMode.CONFIRM);
        } else if (mode == PasswordDialogFragment.PasswordDialogMode.CONFIRM) {
            if (password.equals(result)) {
                eventBus.post(new PasswordChangedEvent(EventAction.CHANGE, result));
            } else {
                showPasswordDialog(activity, true, PasswordDialogFragment.PasswordDialogMode.CONFIRM);
            }
        }
    }

    /**
     * Handle events from the event bus
     * @param event the event from the event bus
     */
    @Override
    public void onEvent(Event<?> event) {
        // Dispatches on the event's class. Only the actions registered in onStart reach this
        // method, and events of any other type get just the log line.
        Log.d("OfficeFragment", "consume event: "+event);
        if (event instanceof SelectionEvent) {
            // Stored so that updateToolbarVisibility and onSaveInstanceState can use the mode
            // later.
            this.selectionMode = ((SelectionEvent)event).getSelectionMode();
            this.updateToolbarVisibility();
        } else if (event instanceof SaveEvent) {
            SaveEvent saveEvent = (SaveEvent)event;
            // Only SAVED and SAVING are handled here, and these are the only save actions this
            // fragment registers for.
            switch (saveEvent.getAction()) {
                case SAVED:
                    // getActivity returns null when the fragment is detached, which is why each
                    // use of the activity below is checked.
                    O2Activity activity = (O2Activity)getActivity();
                    if (!saveEvent.succeeded && activity != null) {
                        Toast.makeText(activity, R.string.o2__toast_save_error, Toast.LENGTH_LONG).show();
                    }
                    if (saveMenuItem != null) {
                        // mark the save button enabled
                        saveMenuItem.setEnabled(true);
                    }
                    // Invalidating the menu makes the framework call onPrepareOptionsMenu again,
                    // so the buttons reflect the state after the save.
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                    // A failed save after the Save choice in the close prompt leaves the editor
                    // open, shows the error toast and still clears the flag.
                    if (finishAfterSave && saveEvent.succeeded && activity != null) {
                        // if we are exiting then call the exit method in the activity
                        Log.d("OfficeFragment", "Calling onFinishEditing()");
                        // onFinishEditing receives 1 here, 0 when the document closes with nothing
                        // to save, and -1 when the user discards changes.
                        activity.onFinishEditing(1);
                    }
                    finishAfterSave = false;
                    break;
                // The activity is told about the save, including whether it is an autosave, only
                // when the save menu item exists. The button then stays disabled until the SAVED
                // event.
                case SAVING:
                    if (saveMenuItem != null) {
                        O2Activity savingActivity = (O2Activity)getActivity();
                        if (savingActivity != null) {
                            savingActivity.onStartedSave(saveEvent.autosave);
                        }
                        saveMenuItem.setEnabled(false);
                    }
                    break;
            }
        } else if (event instanceof ImageEvent) {
            ImageEvent imageEvent = (ImageEvent)event;
            if (imageEvent.getAction() == ImageEvent.ImageAction.SELECT_IMAGE) {
                // These request ids must match the ones tested in onActivityResult, which defines
                // its own copies of the same values.
                final int SELECT_PICTURE_REQUEST_ID = 2000001;     // unique ID between the activities
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                try {
                    this.startActivityForResult(intent, SELECT_PICTURE_REQUEST_ID);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.o2__toast_unable_to_select_picture, Toast.LENGTH_LONG).show();
                }
            } else if (imageEvent.getAction() == ImageEvent.ImageAction.SELECT_BACKGROUND) {
                final int SELECT_BACKGROUND_REQUEST_ID = 2000002;     // unique ID between the activities
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    this.startActivityForResult(intent, SELECT_BACKGROUND_REQUEST_ID);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.o2__toast_unable_to_select_picture, Toast.LENGTH_LONG).show();
                }
            }
        } else if (event instanceof DialogEvent) {
            DialogEvent dialogEvent = (DialogEvent)event;
            // Each SHOW builds a new colour popover with the event type and the transparency
            // setting. Only the reference is replaced, so a popover already on screen is not
            // removed here.
            if (dialogEvent.getAction() == DialogEvent.DialogAction.SHOW) {
                if (infoPopover != null) {
                    infoPopover = null;
                }
                infoPopover = new ColourPopoverDialog();
                ((ColourPopoverDialog)infoPopover).setEventType(dialogEvent.getEventType());
                ((ColourPopoverDialog)infoPopover).setUseTransparency(dialogEvent.isUseTransparency());
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                // Adding the transaction to the back stack lets the back key dismiss the popover.
                // show commits this transaction.
                trans.addToBackStack(null);
                infoPopover.show(trans, "ColorPickerPopover");
            } else if (dialogEvent.getAction() == DialogEvent.DialogAction.DISMISS) {
                // DISMISS acts only on a popover that is currently visible, and removes it in a
                // separate transaction.
                if (infoPopover != null && infoPopover.isVisible()) {
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    trans.remove(infoPopover);
                    trans.commit();
                    infoPopover = null;
                }
            }
        }
    }

    /**
     * Must be called before onCreateView, which throws when the field is still null.
     */
    void setDataFragment(DataFragment dataFragment) {
        this.dataFragment = dataFragment;
    }

    /**
     * onCreateView reads this value, but a saved CURRENT_ID in the restored state takes its place.
     */
    void setCurrentId(String id) {
        this.currentId = id;
    }

    /**
     * When the selection switches to text insertion or to an image, ends the copy-paste contextual
     * mode and drops its helper. Other modes leave the helper in place.
     */
    public void updateToolbarVisibility() {
        // make toolbar visibility sensible for the user's selection mode
        if (toolbar != null) {
            boolean wasVisible = toolbar.getVisibility() == View.VISIBLE;
            boolean show = false;
            if (selectionMode != null) {
                switch (selectionMode) {
                    case TEXT_INSERT:
                        if (textInputHelper != null) {
                            // hide the contextual UI
                            textInputHelper.finishActionMode();
                            textInputHelper = null;
                        }
                        break;
                    case IMAGE:
                        if (textInputHelper != null) {
                            // hide the contextual UI
                            textInputHelper.finishActionMode();
                            textInputHelper = null;
                        }
                        break;
                }
            }
            if (show) {
                if (!wasVisible) {
                    // show the toolbar that was previously shown
                    if (toolbar.getAutohide()) {
                        setToolbarVisible(true);
                    }
                }
            } else {
                if (wasVisible) {
                    // hide the toolbar
                    if (toolbar.getAutohide()) {
                        setToolbarVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Queues only successful picks that have an intent, as an ImageEvent that carries the picked
     * content URI. Every result, these included, is then also passed to the document view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("OfficeFragment", "onActivityResult: requestCode="+requestCode+" "+intent);
        super.onActivityResult(requestCode, resultCode, intent);

        // the selected image is queued and posted to the event bus on resume
        final int SELECT_PICTURE_REQUEST_ID = 2000001;     // unique ID between the activities
        final int SELECT_BACKGROUND_REQUEST_ID = 2000002;     // unique ID between the activities
        if ((requestCode == SELECT_PICTURE_REQUEST_ID || requestCode == SELECT_BACKGROUND_REQUEST_ID) && resultCode == Activity.RESULT_OK && intent != null) {
            ImageEvent.ImageAction resultAction = requestCode == SELECT_PICTURE_REQUEST_ID ? ImageEvent.ImageAction.SELECTED_IMAGE : ImageEvent.ImageAction.SELECTED_BACKGROUND;
            ImageEvent imageEvent = new ImageEvent(resultAction, intent.getData());
            // The event waits for onResume, which posts the queue only after the document view has
            // resumed.
            pendingEvents.add(imageEvent);
        }

        if (documentView != null) {
            // Every result is passed on, so the document view can handle requests it started
            // itself.
            documentView.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Offers the back action in order to the document view, then to the activity's close dialog,
     * and then to this fragment's own save prompt. The method returns false when there is no
     * document view.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        Log.i("OfficeFragment", "onBackPressed: Close and save");
        if (documentView != null) {
            handled = documentView.onCloseRequested();
            if (!handled) {
               O2Activity activity = (O2Activity)getActivity();
                if (activity != null) {
                    handled = activity.onCloseDialog(documentView.isDirty());
                    if (!handled) {
                        // offer to save if there are changes and saving is possible
                        boolean saveAllowed = hasFileFlag(8);
                        boolean saveAsAllowed = hasFileFlag(16);
                        if (documentView.isDirty() && (saveAllowed || saveAsAllowed)) {
                            handled = true;

                            // show prompt to user as to whether they want to save or close without saving
                            // changes
                            final ArrayList<Integer> options = new ArrayList<Integer>();
                            if (saveAllowed) {
                                options.add(R.string.o2__saveButton);
                            }
                            if (saveAsAllowed) {
                                options.add(R.string.o2__saveAsButton);
                            }
                            options.add(R.string.o2__discardButton);
                            options.add(R.string.o2__cancelButton);

                            String[] labels = new String[options.size()];
                            for (int i=0; i<labels.length; i++) {
                                labels[i] = getString(options.get(i));
                            }
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.o2__savePrompt)
                                    .setItems(labels,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    int id = options.get(which);
                                                    if (id == R.string.o2__saveButton) {
                                                        // The flag is set before the save is posted, so that
                                                        // the SAVED handler closes the editor once the save
                                                        // succeeds. Save As leaves the flag unset, and
                                                        // Cancel has no branch, so the dialog simply closes.
                                                        finishAfterSave = true;
                                                        eventBus.post(new SaveEvent(SaveEvent.SaveAction.SAVE));
                                                    } else if (id == R.string.o2__saveAsButton) {
                                                        eventBus.post(new SaveEvent(SaveEvent.SaveAction.SAVE_AS));
                                                    } else if (id == R.string.o2__discardButton) {
                                                        // close without saving
                                                        O2Activity activity = (O2Activity)getActivity();
                                                        if (activity != null) {
                                                            Log.d("OfficeFragment", "Calling onFinishEditing()");
                                                            activity.onFinishEditing(-1);
                                                        }
                                                    }
                                                }
                                            }
                                    ).create();
                            dialog.show();
                        } else {
                            // no changes or no way to make the changes (i.e., discard changes is the only option)
                            Log.d("OfficeFragment", "Calling onFinishEditing()");
                            // Reached when the document is not dirty or when neither save flag is
                            // set.
                            activity.onFinishEditing(0);

                        }
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Forwards the new configuration to the document view, then rebuilds the toolbar's pager
     * adapter of the same class. The rebuild is forced so that the pages are created under the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("OfficeFragment", "onConfigurationChanged: "+newConfig);

        this.documentView.onConfigurationChanged(newConfig);
        this.documentView.onOrientationChanged(newConfig.orientation);

        if (toolbar != null && toolbar.getPagerAdapter() != null) {
            ensurePagerAdapter(toolbar.getPagerAdapter().getClass(), true);
        }
        this.updateToolbarVisibility();

        Log.d("OfficeFragment", "onConfigurationChanged end");
    }

    /**
     * Because the instance is retained, onCreate and onDestroy run once for the fragment itself,
     * while onCreateView and onDestroyView run again for each new activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("OfficeFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // keep the instance across configuration changes
        this.setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The document view inflates the menu first, so findItem finds the save and password items
        // only if that menu contains them.
        documentView.inflateMenu(menu, menuInflater);

        // keep a reference to the save button since we often need to enable/disable it, e.g.,
        // during a save.
        this.saveMenuItem = menu.findItem(R.id.o2__menu_save);

        /**
         * Many documents allow specifying a password to open (i.e., encrypt)
         */
        MenuItem passwordMenuItem = menu.findItem(R.id.o2__menu_set_password);
        // The password item is shown only when editing is allowed and the file supports a
        // password. Without a data fragment, it keeps its inflated visibility.
        if (passwordMenuItem != null && dataFragment != null) {
            boolean editAllowed = dataFragment.isEditAllowed();
            boolean canEncrypt = dataFragment.canSetPassword();
            passwordMenuItem.setVisible(canEncrypt && editAllowed);
        }
    }

    /**
     * Create the view for the document
     * @param inflater
     * @param container
     * @return the view created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null, so that no view is returned, when no current id is set.
        View view = null;

        // The retained instance keeps dataFragment, so this fails only when setDataFragment was
        // never called.
        if (this.dataFragment == null) {
            Log.e("OfficeFragment", "You must call setDataFragment() before the view is created");
            throw new RuntimeException("You must call setDataFragment() before the view is created");
        }

        // A restored state takes precedence over the values set beforehand. The selection mode is
        // read back by ordinal from the enum's values array.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("CURRENT_ID")) {
                currentId = savedInstanceState.getString("CURRENT_ID");
            }
            if (savedInstanceState.containsKey("CURRENT_SELECTION_MODE")) {
                selectionMode = SelectionEvent.SelectionMode.values()[savedInstanceState.getInt("CURRENT_SELECTION_MODE")];
            }
        }

        // A null id skips the whole document setup, including setHasOptionsMenu, so no menu is
        // contributed.
        O2FileType fileType = (currentId == null) ? null : dataFragment.getCurrentFile().getFileType();

        if (fileType != null) {
            // create the layout for the current document type
            if (fileType instanceof DocumentViewFactory) {
                view = ((DocumentViewFactory)fileType).createView(getActivity(), inflater, container, savedInstanceState);
                this.documentView = ((DocumentViewFactory)fileType).createCallbacks(view);
            } else {
                view = inflater.inflate(getLayoutForType(fileType), container, false);
                this.documentView = (DocumentViewCallbacks)view.findViewById(R.id.o2__document_view);
            }
            applyActionBarColor(fileType);

            this.toolbar = (Toolbar)view.findViewById(R.id.o2__document_toolbar);

            if (this.documentView != null) {
                ActionBar actionBar = getActivity().getActionBar();
                if (actionBar != null) {
                    // Registered here and removed in onDestroyView, so the listener is attached
                    // once per view.
                    actionBar.addOnMenuVisibilityListener(this.documentView);
                }
            }

            if (this.toolbar != null) {
                // A toolbar marked autohide starts out hidden.
                if (this.toolbar.getAutohide()) {
                    this.toolbar.setVisibility(View.GONE);
                }
            }


            this.ruler = (DocumentRuler)view.findViewById(R.id.o2__document_ruler);
            // The ruler is linked only when the ruler, the toolbar and a ruler-aware document view
            // are all present. The toolbar and the ruler then work with the same view.
            if (this.ruler != null && this.toolbar != null && this.documentView instanceof DocumentRulerAware) {
                DocumentRulerAware rulerAware = (DocumentRulerAware) this.documentView;
                this.toolbar.setDocumentView(rulerAware);
                rulerAware.setDocumentRuler(ruler);
            }

            // Gives the view the data source and the id of the document to show.
            this.documentView.attachDataFragment(this.dataFragment, currentId);

            // the document view provides menu options
            this.setHasOptionsMenu(true);
        }

        if (view != null) {
            // The back key goes first to the document view. If the view does not consume it, an
            // open search mode is finished, but the method still returns false, so normal back
            // handling continues.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (OfficeFragment.this.documentView.onCloseRequested()) {
                            // the document consumed the event
                            handled = true;
                        }
                    }
                    if (!handled) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && actionMode != null) {
                            // hide the contextual UI
                            actionMode.finish();
                            actionMode = null;
                        }
                    }
                    return handled;
                }
            });
            // we have a view hierarchy so add the keyboard listener so we can tell when the keyboard
            // is in use
            this.setupKeyboardListener();
        }

        return view;
    }

    /**
     * Runs only when the retained fragment itself is destroyed, not on rotation, and releases the
     * static state of FontManager and GraphicsUtils.
     */
    @Override
    public void onDestroy() {
        Log.d("OfficeFragment", "onDestroy");
        FontManager.release();
        GraphicsUtils.reset();
        super.onDestroy();
    }

    /**
     * Removes the menu and layout listeners and drops every view reference, because the retained
     * instance would otherwise keep the old activity's views.
     */
    @Override
    public void onDestroyView() {
        Log.d("OfficeFragment", "onDestroyView");
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.removeOnMenuVisibilityListener(this.documentView);
        }
        if (keyboardListenerView != null) {
            keyboardListenerView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
            keyboardListenerView = null;
            keyboardListener = null;
        }
        this.toolbar = null;
        this.ruler = null;
        this.infoPopover = null;
        this.saveMenuItem = null;
        this.documentView = null;
        super.onDestroyView();
    }

    /**
     * Keeps the current adapter when it is already of the requested class, unless force is set.
     * Otherwise it destroys the old adapter and builds a new one through the class's public
     * constructor that takes a Context.
     */
    private ToolbarPagerAdapter ensurePagerAdapter(Class<?> toolbarClass, boolean force) {
        ToolbarPagerAdapter adapter = null;
        if (this.toolbar != null) {
            adapter = this.toolbar.getPagerAdapter();
            if (force || !toolbarClass.isInstance(adapter)) {
                if (adapter != null) {
                    adapter.destroy();
                }
                try {
                    Constructor<?> constructor = toolbarClass.getConstructor(Context.class);
                    constructor.setAccessible(true);
                    adapter = (ToolbarPagerAdapter) constructor.newInstance(getActivity());
                } catch (Exception e) {
                    // On failure the method returns null and does not call setPagerAdapter.
                    Log.e("OfficeFragment", "Unable to instantiate ToolbarPagerAdapter of type: " + toolbarClass.getCanonicalName(), e);
                    adapter = null;
                }
                if (adapter != null) {
                    this.toolbar.setPagerAdapter(adapter);
                }
            }
        }
        return adapter;
    }

    /**
     * The document view gets the first chance to handle the item. The fragment then handles home,
     * which behaves like the back key, as well as save, save as, search, password and edit, and
     * passes anything else to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = this.documentView.onMenuItemSelected(item);

        if (!handled) {
            if (item.getItemId() == android.R.id.home) {
                handled = onBackPressed();
            } else if (item.getItemId() == R.id.o2__menu_save) {
                handled = true;
                // A save from the menu clears the flag, so that a pending close request from the
                // prompt does not end the editor after this save.
                finishAfterSave = false;
                eventBus.post(new SaveEvent(SaveEvent.SaveAction.SAVE));
            } else if (item.getItemId() == R.id.o2__menu_save_as) {
                handled = true;
                finishAfterSave = false;
                eventBus.post(new SaveEvent(SaveEvent.SaveAction.SAVE_AS));
            } else if (item.getItemId() == R.id.o2__menu_search) {
                Activity activity = ContextUtils.findContext(getActivity(), Activity.class);
                if (activity != null) {
                    if (this.documentView instanceof WordprocessorView) {
                        ((WordprocessorView)this.documentView).setCursorEnabled(true);
                    }
                    // Stored so that the back key listener can finish the search mode.
                    this.actionMode = activity.startActionMode(new SearchCallback());
                }
                handled = true;
            } else if (item.getItemId() == R.id.o2__menu_set_password) {
                Activity activity = ContextUtils.findContext(getActivity(), Activity.class);
                showPasswordDialog(activity, false, PasswordDialogFragment.PasswordDialogMode.ENTER);
                handled = true;
            } else if (item.getItemId() == R.id.o2__menu_edit) {
                // Switches both the data fragment and the view into editing, then rebuilds the
                // menu so that onPrepareOptionsMenu recomputes which buttons are visible.
                dataFragment.setIsEditing(true);
                documentView.setIsEditing(true);
                getActivity().invalidateOptionsMenu();
                handled = true;
            }
        }

        // make sure we call the base implementation to preserve any default behaviour
        return !handled ? super.onOptionsItemSelected(item) : handled;
    }

    @Override
    public void onPause() {
        Log.d("OfficeFragment", "onPause");
        if (this.documentView != null) {
            this.documentView.onPause();
        }

        // Drops events that were queued but not yet posted. A result that arrives after the pause
        // is queued afresh for the next onResume.
        this.pendingEvents.clear();

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // note: this method may be called multiple times before a menu
        // is shown
        boolean editEnabled = hasFileFlag(64);
        // A button appears only when its save flag is set together with bit 64. With only bit 1
        // set and editing not allowed, both save buttons are hidden and the edit button is shown.
        boolean saveAllowed = hasFileFlag(8);
        boolean saveAsAllowed = hasFileFlag(16);
        boolean readOnly = hasFileFlag(1);
        boolean editAllowed = dataFragment.isEditAllowed();

        // hide the save button if there is no possible way to save
        MenuItem saveButton = menu.findItem(R.id.o2__menu_save);
        if (saveButton != null) {
            saveButton.setVisible(saveAllowed && editEnabled);
        }
        MenuItem saveAsButton = menu.findItem(R.id.o2__menu_save_as);
        if (saveAsButton != null) {
            saveAsButton.setVisible(saveAsAllowed && editEnabled);
        }
        MenuItem editButton = menu.findItem(R.id.o2__menu_edit);
        if (editButton != null) {
            editButton.setVisible(readOnly && !editAllowed);
        }


        // The document view adjusts the menu last, after the fragment's own visibility settings.
        this.documentView.prepareMenu(menu);
    }

    @Override
    public void onResume() {
        Log.d("OfficeFragment", "onResume");
        super.onResume();

        if (this.documentView != null) {
            this.documentView.onResume();
        }

        // pass on pending events after onActivityResult has been called
        eventBus.postAll(this.pendingEvents);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // used for storing the current id and selectionMode
        if (outState != null) {
            // The selection mode is written only when it is set, which is why the restore code
            // checks for the key.
            outState.putString("CURRENT_ID", this.currentId);
            if (selectionMode != null) {
                outState.putInt("CURRENT_SELECTION_MODE", selectionMode.ordinal());
            }
        }
    }

    @Override
    public void onStart() {
        Log.d("OfficeFragment", "onStart");
        super.onStart();
        // register the interest in events
        eventBus.register(this, SelectionEvent.class,
                SelectionEvent.SelectionMode.HIDE, SelectionEvent.SelectionMode.CHART,
                SelectionEvent.SelectionMode.IMAGE, SelectionEvent.SelectionMode.SHAPE,
                SelectionEvent.SelectionMode.TABLE, SelectionEvent.SelectionMode.TEXT_SELECTION,
                SelectionEvent.SelectionMode.TEXT_INSERT);
        eventBus.register(this, SaveEvent.class, SaveEvent.SaveAction.SAVING);
        eventBus.register(this, SaveEvent.class, SaveEvent.SaveAction.SAVED);
        eventBus.register(this, ImageEvent.class, ImageEvent.ImageAction.SELECT_IMAGE, ImageEvent.ImageAction.SELECT_BACKGROUND);
        eventBus.register(this, DialogEvent.class, DialogEvent.DialogAction.SHOW);
        eventBus.register(this, DialogEvent.class, DialogEvent.DialogAction.DISMISS);
        eventBus.register(this, PasswordChangedEvent.class, EventAction.CHANGED);

        if (this.documentView != null) {
            this.documentView.onStart();
        }
    }

    @Override
    public void onStop() {
        Log.d("OfficeFragment", "onStop start");
        if (this.documentView != null) {
            // release the resources for the document
            this.documentView.onDestroy();
        }

        // release the events
        eventBus.unregister(this);

        super.onStop();
        Log.d("OfficeFragment", "onStop stop");
    }


}
