/*
 * Offers two cards for choosing the home screen, one for the dashboard and one for the last-folder
 * screen, for the account currently selected in the account manager. Each card logs its choice
 * with the tracker, sets its own flag to true and closes the fragment. Neither card touches the
 * other flag.
 */
package com.bradarex.mobile.dialogs;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.BaseLifecycleFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.dashboard.HomeScreenSettings;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Home screen help fragment that lets the user pick the home screen.
 */

public class HomeScreenHelpFragment extends BaseLifecycleFragment{

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homescreen_help_settings_fragment, container, false);

        CardView dashHelpButton = (CardView) view.findViewById(R.id.dashHelpSelectButton);
        CardView lastFolderHelpButton = (CardView) view.findViewById(R.id.lastFolderHelpSelectButton);

        dashHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceLocator2.getTracker().trackEvent("dashboard","SmartHelp");
                // The settings are looked up on each click, for whichever account is selected at
                // that moment.
                HomeScreenSettings.getInstance(ViewModels.getAccountManager().getSelectedItems().getValue()).dashboardEnabled().
                        setValue(true);

                dismiss();
            }
        });

        lastFolderHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceLocator2.getTracker().trackEvent("last_folder","SmartHelp");
                HomeScreenSettings.getInstance(ViewModels.getAccountManager().getSelectedItems().getValue()).lastFolderEnabled().
                        setValue(true);
                dismiss();
            }
        });
        return view;
    }
}
