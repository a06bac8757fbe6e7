/*
 * Shows two check boxes for an account's home-screen settings, dashboard and last folder, and
 * keeps them in step with the settings model in both directions. A check box change is logged and
 * written to the model, and dispatched model changes are written back to the check box through
 * listeners tied to lifecycleHelper. The close button and the back button both use closeSettings,
 * which dismisses and then resets the account manager.
 */
package com.bradarex.mobile.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.BaseLifecycleFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.dashboard.DashboardSettings;
import com.bradarex.mvvm.dashboard.HomeScreenSettings;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Home screen settings fragment.
 */
public class HomeScreenSettingsFragment extends BaseLifecycleFragment{

    /**
     * Settings of the account given to the constructor, fixed for the life of the fragment.
     */
    private DashboardSettings homeScreenSettings;
    private CheckBox dashboardCheckBox;
    private CheckBox lastFolderCheckBox;
    public HomeScreenSettingsFragment(AccountModel accountViewModel){
        super();
        homeScreenSettings = HomeScreenSettings.getInstance(accountViewModel);
    }

    /**
     * Used when the framework recreates the fragment: the settings are those of the account
     * selected then, the one the account manager opens this dialog for.
     */
    public HomeScreenSettingsFragment(){
        this(ViewModels.getAccountManager().getSelectedItems().getValue());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homescreen_settings_fragment, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        titleTextView.setText(R.string.strAppHomeScreen);
        View closeButton = view.findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSettings();
            }
        });
        dashboardCheckBox = (CheckBox) view.findViewById(R.id.dashboardCheckBox);
        lastFolderCheckBox = (CheckBox) view.findViewById(R.id.lastFolderCheckBox);
        // Loaded before the listeners are attached, so this initial state is neither written back
        // nor logged.
        dashboardCheckBox.setChecked(homeScreenSettings.dashboardEnabled().getValue());
        lastFolderCheckBox.setChecked(homeScreenSettings.lastFolderEnabled().getValue());

        dashboardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ServiceLocator2.getTracker().trackEvent("dashboard","Settings");
                homeScreenSettings.dashboardEnabled().setValue(b);
            }
        });

        lastFolderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ServiceLocator2.getTracker().trackEvent("last_folder","Settings");
                homeScreenSettings.lastFolderEnabled().setValue(b);
            }
        });

        // Model to view: setChecked fires the check listener only on a real change, so a value the
        // box already shows is not logged or written back again.
        homeScreenSettings.dashboardEnabled().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean newValue, Boolean oldValue) {
                applyChecked(newValue,oldValue);
            }
            public void applyChecked(Boolean newValueChecked,Boolean oldValueChecked){
                dashboardCheckBox.setChecked(newValueChecked);
            }
        });

        homeScreenSettings.lastFolderEnabled().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean newValue, Boolean oldValue) {
                applyChecked(newValue,oldValue);
            }
            public void applyChecked(Boolean newValueChecked,Boolean oldValueChecked){
                lastFolderCheckBox.setChecked(newValueChecked);
            }
        });

        return view;
    }
    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        // Back is routed to closeSettings, so it resets the account manager just as the close
        // button does.
        return new Dialog(getActivity(),getTheme()){
            @Override
            public void onBackPressed() {
                closeSettings();
            }
        };
    }

    private void closeSettings(){
        dismiss();
        // The reset runs after dismiss, on both close paths.
        ViewModels.getAccountManager().reset();
    }

}
