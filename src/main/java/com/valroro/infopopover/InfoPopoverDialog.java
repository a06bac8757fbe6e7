package com.valroro.infopopover;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.events.PopoverEvent;
import com.valroro.o2.events.kinds.PopoverEventKind;
import com.valroro.o2.api.R;
import com.valroro.utils.ViewLayoutUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base dialog for the Info popover. It hosts a number of tab pages; subclasses decide which
 * tabs are shown by filling the list in {@link #addTabs(ArrayList)}, and may adjust each tab's
 * content once it is inflated in {@link #onContentViewCreated(View)}.
 */
public class InfoPopoverDialog extends DialogFragment implements BusListener {

    /**
     * One bus shared by every popover instance. Each instance registers in onAttach and
     * unregisters in onDetach.
     */
    protected static final EventBus eventBus = EventBus.getInstance();
    /**
     * Set just before a configuration-change dismiss so that onDismiss does not post DISMISSED.
     * DISMISSED_ON_CONFIG_CHANGE is posted instead.
     */
    private boolean suppressDismissEvent;
    
    protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    protected View contentView = null;
    TabHost tabHost;
    LinearLayout rootLayout;
    Context context = null;

    /**
     * Set when a dismiss was requested while the fragment was not resumed; handled in onResume().
     */
    private boolean dismissOnResume = false;

    /**
     * Helper to create a custom view for a tab indicator. Also installs the tab change
     * listener that swaps in the content of the selected tab.
     * @param context The context used for the inflate.
     * @param text The label shown on the tab.
     * @return View to be added to Tab
     */
    private View createTabIndicator(Context context, String text) {
        View v = LayoutInflater.from(context).inflate(R.layout.o2__tabs_bg, null);

        TextView tv = (TextView) v.findViewById(R.id.o2__tabsText);
        tv.setText(text);

        final InfoPopoverDialog dialog = this;

        // Each call replaces the listener. All the listeners installed here act the same, so the
        // last one is the one in effect.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            public void onTabChanged(String tabId) {

                // A tab change can arrive before onCreateView assigns rootLayout; it is ignored,
                // and tab 0 is shown in onActivityCreated.
                if (rootLayout != null) {
                    FrameLayout fl = (FrameLayout) rootLayout.findViewById(android.R.id.tabcontent);
                    // Clears the previous page so the pane only ever holds the selected tab's
                    // content.
                    fl.removeAllViews();

                    Iterator<TabInfo> it = tabs.iterator();
                    int curIndex = 0;
                    // Finds the first tab whose tag matches, ignoring case. The index is valid for
                    // both tabs and the TabHost because they were filled in the same order.
                    while (it.hasNext() && !(it.next().tag.equalsIgnoreCase(tabId))) {
                        curIndex++;
                    }

                    dialog.showTabContent(curIndex);
                }
            }});
        return v;
    }

    /** Inflates the content of the tab with the given index into the tab content pane.
     * @param index The index of the tab, for which the content pane needs to be added.
     */
    private void showTabContent(int index) {

        // Needs rootLayout to be set and index to be below tabs.size().
        FrameLayout fl = (FrameLayout) rootLayout.findViewById(android.R.id.tabcontent);

        final int tabIndex = index;
        TabInfo t =  tabs.get(tabIndex);
        int contentId=  t.layoutId;
        View v = View.inflate(context, contentId, null);

        // Takes the pane's own width and height, so the page is sized like the pane.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                fl.getLayoutParams().width,
                fl.getLayoutParams().height);
        fl.addView(v, lp);
        // Called after the page is attached, with a freshly inflated view on every tab switch.
        onContentViewCreated(v);

    }

    /**
     * Hook for subclasses, called each time a tab page is inflated. The default does nothing.
     */
    protected void onContentViewCreated(View v){

    }

    /**
     *  Adds a TabInfo to this tabhost, with its label as the indicator and a placeholder as the content.
     * @param t The TabInfo to be added to the tab host
     */
    private void addTab(TabInfo t) {

        // TabHost needs content for each tab. The real page is inflated into the tab content pane
        // by showTabContent.
        final View placeholder = new TextView(context);

        TabHost.TabSpec spec = tabHost
                .newTabSpec(t.tag)
                .setIndicator(createTabIndicator(tabHost.getContext(), getString(t.labelId)))
                .setContent(
                        new TabHost.TabContentFactory(){
                            public View createTabContent(String tag) {
                                return placeholder;
                            }
                        }
                );
        tabHost.addTab(spec);
    }

    /**
     * Called once from onCreateView before any tab is added. List order sets the tab indices, and
     * index 0 is shown first.
     */
    protected void addTabs(ArrayList<TabInfo> infoTabs) {
        // default implementation, do nothing, some scenarios don't need any tabs.
    }

    /**
     * A phone layout is portrait on a screen that is not large.
     */
    private boolean isPhoneLayout(Context context) {
        return ViewLayoutUtils.isPortrait(context)
            && !ViewLayoutUtils.isLargeScreen(context);
    }

    private void scheduleDismiss() {

        // Dismiss right away when resumed, otherwise defer the dismiss to onResume().
        if (isResumed()) {
            // Must be set before dismiss(), because onDismiss reads it and then clears it.
            suppressDismissEvent = true;
            dismiss();

            // Post the event 200ms after dismissing.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventBus.post(PopoverEvent.DISMISSED_ON_CONFIG_CHANGE);
                }
            }, 200);

        } else {
            // Not resumed, so the dismiss is left to onResume.
            dismissOnResume = true;
        }
    }

    @Override
    public void onEvent(Event<?> event) {
        // Called for PopoverEvent DISMISS events, the kind registered in onAttach.
        dismiss();
    }

    /**
     * Subclasses return true to stop onDismiss from posting DISMISSED.
     */
    public boolean shouldSkipDismissEvent() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getActivity().getApplicationContext();
        if (isPhoneLayout(context)) {
            // Transparent background and full width on phone layouts.

            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // The height is the getPanelWidth value. onCreateView uses the same value as the y
            // offset.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewLayoutUtils.getPanelWidth(context));
        }
        // Shows the first tab, if there is one.
        if (!tabs.isEmpty()) {
            showTabContent(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        eventBus.register(this, PopoverEvent.class, PopoverEventKind.DISMISS);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dismiss on configuration changes, except on large screens.
        if (!isRemoving()
                && !ViewLayoutUtils.isLargeScreen(
                        getActivity().getApplicationContext())) {

            scheduleDismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.o2__InfoPopoverTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflater's themed context for inflating pages. The local context below is the
        // application context and is used only for layout queries.
        context = inflater.getContext();

        View root = inflater.inflate(R.layout.o2__infopopover, container, false);

        tabHost = (TabHost) root.findViewById(R.id.o2__tabhost);

        if (tabHost != null) {
            tabHost.setup();
            addTabs(tabs);

            for (TabInfo t : tabs) {
                addTab(t);
            }
        }

        // The dialog already exists at this point. These params are changed in place and applied
        // at the end.
        WindowManager.LayoutParams params= getDialog().getWindow().getAttributes();

        TypedValue tv = new TypedValue();
        Context context = getActivity().getApplicationContext();
        if (isPhoneLayout(context)) {
            params.y = ViewLayoutUtils.getPanelWidth(this.context);
            params.windowAnimations= R.style.o2__popover_dialog_animation;
        } else {

            // Align the popover to the top, on the left or right side
            // depending on the layout direction.

           boolean isRtl = GraphicsUtils.isLayoutRtl(this.context);
           // Right-to-left layouts pin the popover to the left; otherwise it sits on the right.
           getDialog().getWindow().setGravity(Gravity.TOP | (isRtl ? Gravity.LEFT : Gravity.RIGHT));

            // offset by the height of the ActionBar, such that the popover doesn't cover the ActionBar
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // If the theme has no actionBarSize, y keeps its default. For example, 56dp at density
            // 2.0 gives 112 px.
            if (inflater.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                params.y= TypedValue.complexToDimensionPixelSize(tv.data, metrics);
            }

            // Dim the window behind the popover.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        }
        // Required for the changes to the params to take effect.
        getDialog().getWindow().setAttributes(params);

        // The layout root must be a LinearLayout. It is assigned last, so tab changes fired during
        // setup are skipped.
        rootLayout= (LinearLayout) root;

        return root;
     }

    @Override
    public void onDetach() {
        eventBus.unregister(this);
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!suppressDismissEvent && !shouldSkipDismissEvent()) {
            eventBus.post(PopoverEvent.DISMISSED);
        }
        // Reset after every dismiss so a later dismiss by the user posts DISMISSED again.
        suppressDismissEvent = false;

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dismissOnResume) {
            // Cleared first. Now that the fragment is resumed, scheduleDismiss dismisses straight
            // away instead of setting the flag again.
            dismissOnResume = false;
            scheduleDismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
