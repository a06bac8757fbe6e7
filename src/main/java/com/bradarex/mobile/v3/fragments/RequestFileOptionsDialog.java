/*
 * Offers two ways to request files for the folder currently shown by the registered
 * BrowseViewModel. One builds a Request-type ShareViewModel for that folder with the current
 * account, registers it, and navigates to EmptyShareState. The other opens the folder through the
 * router. Both read the current item at click time, and neither option dismisses the dialog.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.sharefile.api.models.SFShareType;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharing.EmptyShareState;
import com.bradarex.mvvm.sharing.ShareViewModel;
import com.bradarex.mvvm.sharing.ShareViewModelImpl;

import java.util.Collections;
import java.util.List;

public class RequestFileOptionsDialog extends BladeDialogFragment {

    private String tag = "RequestFileOptionsFragment";

    public RequestFileOptionsDialog() {

    }

    @Override
    public View onCreateView3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_request_file_options, container);
        TextView titleText = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        titleText.setText(getString(R.string.strRequestFiles));

        view.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestFileOptionsDialog.this.dismiss();
            }
        });

        bindOptions(view);

        return view;
    }

    private void bindOptions(View view) {

        view.findViewById(R.id.requestWithSF).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<ShareViewModel> clazz = ShareViewModel.class;
                // The selection is a one-element list holding the current browse item, and the new
                // view model is registered under the ShareViewModel class before navigate is
                // called.
                List<ItemViewModel> selected = Collections.singletonList(ViewModels.<NavigationView>getViewModel(BrowseViewModel.class).currentItem().getValue());
                ShareViewModel shareViewModel = new ShareViewModelImpl(ViewModels.getAccountManager().getCurrent().getValue(), SFShareType.Request, selected);
                ViewModels.registerViewModel(clazz, shareViewModel);
                ServiceLocator2.getNavigator().navigate(new EmptyShareState());
            }
        });

        view.findViewById(R.id.requestByLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the same BrowseViewModel and hands its current item to the router's
                // openItem.
                NavigationView browse = ViewModels.getViewModel(BrowseViewModel.class);
                ServiceLocator2.getRouter().openItem(browse.currentItem().getValue());
            }
        });
    }
}
