/*
 * Builds a modal chooser for opening a file, filled from a shared FileOpenOptions view model.
 * onCreateDialogView wires three kinds of entry: a single in-app option (the second option, or the
 * first if there is no second), a third option shown as a separate row, and a list of every option
 * filled by hideKeyboard. The third option's row also follows the view model's sync state, through
 * a subscription made at creation and at pause, and onDialogDestroy disposes that subscription.
 * Each entry dismisses the dialog when tapped and runs its option.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mobile.tablet.AppListAdapter;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.SlidingModalDialogFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.file.FileOpenOption;
import com.bradarex.mvvm.file.FileOpenOptions;

public class OpenOptionsDialog extends SlidingModalDialogFragment {
    /**
     * Static, so the value given to newInstance applies to every instance built after that call,
     * not only to the one it returns.
     */
    private static boolean allowOpen = true;

    public OpenOptionsDialog() {
        super(R.layout.dialog_open_options);
    }

    /**
     * Holds the sync-state subscription made in onCreateDialogView; emptied in onDialogDestroy.
     */
    private final DisposeBag subscriptions = new DisposeBag();
    private final FileOpenOptions viewModel = ViewModels.getViewModel(FileOpenOptions.class);
    /**
     * Set to this in onCreateDialogView so the click listeners can dismiss the dialog.
     */
    private OpenOptionsDialog dialog;
    private ListView listView;
    private AppListAdapter adapter;
    private LinearLayout viewOnlineLayout;
    private LinearLayout internalEditLayout;

    @Override
    public void onDialogPause(){
        super.onDialogPause();
        // Only re-applies the sync state when a third option exists, since otherwise its row was
        // hidden at creation.
        if (viewModel.getThirdOption() != null) {
            setViewOnlineVisible(viewModel.getSyncState().getValue());
        }
    }

    @Override
    public void onDialogDestroy() {
        super.onDialogDestroy();
        subscriptions.disposeAll();
    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle state = savedInstanceState;

        View view= inflateContent(inflater, container, state);
        dialog=this;

        internalEditLayout = (LinearLayout) contentLayout.findViewById(R.id.llShareFile);
        final ImageView internalEditIcon=(ImageView)contentLayout.findViewById(R.id.internalEditIcon);
        final TextView internalEditText=(TextView)contentLayout.findViewById(R.id.internalEditText);
        // Prefers the second option; for example, with only a first option set, that one is shown.
        // If neither is set, or allowOpen is false, the row is hidden.
        final FileOpenOption option = (viewModel.getSecondOption() != null ? viewModel.getSecondOption() : viewModel.getFirstOption());
        if (option!=null && allowOpen) {
            internalEditIcon.setImageResource(option.getIconResId());
            internalEditText.setText(option.getTitle());
            final FileOpenOption capturedOption = option;
            internalEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before running the option, so whatever the option opens is not
                    // covered by this dialog.
                    dialog.dismiss();
                    capturedOption.execute();
                }
            });
        } else {
            internalEditLayout.setVisibility(View.GONE);
        }

        viewOnlineLayout = (LinearLayout) contentLayout.findViewById(R.id.llViewOnline);
        if (viewModel.getThirdOption()!=null) { //view online
            viewOnlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    viewModel.getThirdOption().execute();
                }
            });
        } else {
            viewOnlineLayout.setVisibility(View.GONE);
        }

        ((TextView)view.findViewById(R.id.dialog_titlebar_text)).setText(getString(R.string.strOpenOptionsTitle));
        view.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        hideKeyboard();
        // Each later change to the sync state shows or hides the third option's row through
        // setViewOnlineVisible.
        viewModel.getSyncState().subscribe(subscriptions, new ValueListener<Boolean>() {
            @Override
            public void onChanged(Boolean newValue, Boolean oldValue) {
                setViewOnlineVisible(newValue);
            }
        });

        return view;
    }

    /**
     * Only acts while the resumed flag is false, and posts the change to the UI thread because the
     * listener may be called from another thread.
     */
    private void setViewOnlineVisible(final boolean visible) {
        if (!resumed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewOnlineLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Despite its name, fills the list with all options from the view model. When that list is
     * null or empty, it hides the label with id txt instead and leaves the list without an
     * adapter.
     */
    private void hideKeyboard() {
        listView = (ListView) contentLayout.findViewById(R.id.listView);

        if (viewModel.getAllOptions() != null && viewModel.getAllOptions().size() > 0) {
            adapter = new AppListAdapter(getActivity(), viewModel.getAllOptions());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long idInside) {
                    // Runs the tapped option before dismissing, which is the reverse of the order
                    // used by the single-option rows.
                    final ActionItem item = adapter.getItemAt(position);
                    item.execute();
                    OpenOptionsDialog.this.dialog.dismiss();
                }
            });
        } else {
            contentLayout.findViewById(R.id.txt).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag in the static field before constructing, so onCreateDialogView reads it
     * later.
     */
    public static OpenOptionsDialog newInstance(boolean allowOpenApps) {
        allowOpen = allowOpenApps;
        return new OpenOptionsDialog();
    }
}
