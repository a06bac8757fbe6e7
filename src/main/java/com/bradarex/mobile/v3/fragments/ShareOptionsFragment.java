/*
 * Shows a share-options dialog for the items in the cached ItemGroup, with rows for emailing,
 * copying links, exporting and workflows. The email and workflow rows are hidden when the group's
 * secondary or primary action is null, and the export row is hidden unless the group is a single
 * file. Copying links and exporting go through the share handler from ServiceLocator2; the other
 * two rows call into their IconBase action. The close button in the title bar dismisses the
 * dialog.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.group.ItemGroup;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ShareOptionsFragment extends BladeDialogFragment {
    private String tag = "ShareOptionsFragment";

    /**
     * Read from the ViewModels cache when the fragment is constructed, not when the view is
     * created.
     */
    private final ItemGroup viewModel = (ItemGroup) ViewModels.getViewModel(ItemGroup.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.dialog_share_options, container);

        TextView title = (TextView) rv.findViewById(R.id.dialog_titlebar_text);

        title.setText(this.getString(R.string.strShare));

        View closeButton = rv.findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Set up options
        setupOptions(rv);

        return rv;
    }

    private void setupOptions(View view) {
        // Send to email recipients
        View shareSfEmailView = view.findViewById(R.id.shareWithSFEmail);
        // The secondary action decides whether the email row is shown; without it the row is
        // hidden.
        final IconBase sfEmailAction = viewModel.getSecondaryAction();
        if (sfEmailAction != null) {
            shareSfEmailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sfEmailAction.isLocked();

                }
            });
        } else {
            shareSfEmailView.setVisibility(View.GONE);
        }

        // Copy link to other apps
        View shareView = view.findViewById(R.id.shareWithOtherApps);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares links for every item in the group at once.
                ServiceLocator2.getShareHandler().shareLinks(viewModel.getItems());
            }
        });

        // export to other apps
        View exportView = view.findViewById(R.id.exportToOtherApps);
        // Export is offered only for a single file, and only the first item is passed on.
        if(!viewModel.isSingleFile()) {
            exportView.setVisibility(View.GONE);
        } else {
            exportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null item list, or a first item that is not a FileViewContract, passes null to
                    // exportFile.
                    ItemViewModel item = viewModel.getItems() == null ? null : viewModel.getItems().get(0);
                    FileViewContract fileContract = (item instanceof FileViewContract) ?
                            (FileViewContract)item : null;
                    ServiceLocator2.getShareHandler().exportFile(fileContract);
                }
            });
        }

        // Send to workflows and link
        View shareWorkflowsView = view.findViewById(R.id.shareWithWorkflows);
        // The primary action decides whether the workflow row is shown; without it the row is
        // hidden.
        final IconBase workflowAction = viewModel.getPrimaryAction();
        if (workflowAction != null) {
            shareWorkflowsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    workflowAction.isLocked();
                }
            });
        } else {
            shareWorkflowsView.setVisibility(View.GONE);
        }
    }
}
