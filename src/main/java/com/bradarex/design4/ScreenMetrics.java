/*
 * Computes pixel sizes and screen width classes from the application's resources and, for sizes
 * tied to the window, from an activity's display metrics. The width classes come from getScreenDp:
 * compact is up to 420 dp and medium is up to 650 dp. The keyline, detail pane, search bar and
 * bottom sheet sizes all depend on the compact check. Dimension values are truncated to int
 * pixels.
 */
package com.bradarex.design4;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.tablet.R;

/**
 * Screen size and layout metrics helpers.
 */
public class ScreenMetrics {

    /**
     * Width of the expanded side bar
     */
    public static int getDrawerWidth() {
        return (int) DataManager.getApplication().getResources().getDimension(R.dimen.d4_drawer_width);
    }

    /**
     * Fills a new DisplayMetrics from the activity's default display, so widths here are display
     * pixels, not a view's measured size.
     */
    private static DisplayMetrics getDisplayMetrics(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getKeylineWidth() {
        if (isCompactWidth()) {
            // nobody gets a keyline in compact mode
            return 0;
        }
        int keyline = (int) DataManager.getApplication().getResources().getDimension(R.dimen.d4_second_keyline);
        // Adds 2 dp converted to pixels to the second keyline dimension; for example, at density
        // 2.0 this adds 4 px.
        keyline += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, DataManager.getApplication().getResources().getDisplayMetrics());
        return keyline;
    }


    public static int getDetailPaneWidth(Activity context) {
        // The keyline is 0 in compact width, so there the pane spans the whole display width.
        return getDisplayMetrics(context).widthPixels - getKeylineWidth();
    }


    public static int getToolbarHeight() {
        // The landscape orientation selects the separate landscape toolbar dimension.
        if (isLandscape()) {
            return (int) DataManager.getApplication().getResources().getDimension(
                R.dimen.d4_toolbar_height_land);
        } else {
            return (int) DataManager.getApplication().getResources().getDimension(
                R.dimen.d4_toolbar_height);
        }
    }

    public static int getNavToolbarHeight() {
        // Uses the same dimensions and orientation test as getToolbarHeight, so both return equal
        // values.
        if (isLandscape()) {
            return (int) DataManager.getApplication().getResources().getDimension(
                R.dimen.d4_toolbar_height_land);
        } else {
            return (int) DataManager.getApplication().getResources().getDimension(
                R.dimen.d4_toolbar_height);
        }
    }

    /**
     * Width of a search bar- it's main difference from a regular tool bar
     * is that we carve out a fixed space for the speak button
     *
     */
    public static int getSearchBarWidth(Activity context) {
        int keyline = getKeylineWidth();
        int width = getDisplayMetrics(context).widthPixels;
        // The result is display width minus the keyline minus the fixed speak-button space.
        int searchWith = width - keyline - (int) DataManager.getApplication().getResources().getDimension(R.dimen.d4_search_speak_width);

        if (isCompactWidth()) {
            // In compact width the keyline counted as 0 above, so the plain second-keyline
            // dimension is subtracted here instead, without the extra 2 dp.
            searchWith = searchWith - (int) DataManager.getApplication().getResources().getDimension(R.dimen.d4_second_keyline);
        }

        return searchWith;
    }


    /**
     * How many dashboard columns fit the available screen width.
     *
     * @param context the current {@link Activity}
     * @return the number of columns to grid
     */
    public static int getDashColumnCount(Activity context) {
        float dashItemWidth = DataManager.getApplication().getResources().getDimension(R.dimen.dash_item_width);
        float maxDashItemWidth = DataManager.getApplication().getResources().getDimension(R.dimen.dash_item_max_width);
        int dashMargin = DataManager.getApplication().getResources().getDimensionPixelSize(R.dimen.dash_padding);

        // The padding is removed from both sides before the division.
        float availableWidth = getDisplayMetrics(context).widthPixels - (dashMargin * 2);

        // This is truncating division; for example, 1000 px available with 300 px items gives 3.
        int columnCount = (int) (availableWidth / dashItemWidth);

        // Really small screen
        if (columnCount < 3) {
            // This covers any width where fewer than 3 whole items fit.
            return 2;
        }

        // Normal Screen- not landscape
        else if (columnCount < 4 || !isLandscape()) {
            // In portrait this is 3 even when 4 or more items would fit.
            return 3;
        }

        // Tablet?
        else {

            // This branch is landscape with at least 4 fitting items: 4 columns when the available
            // width is under the max item width dimension, otherwise 5.
            if (availableWidth < maxDashItemWidth) {
                columnCount = 4;
            } else {
                columnCount = 5;
            }
        }

        return columnCount;
    }


    public static int getBottomSheetWidth() {
        if (isCompactWidth()) {
            // In compact width the sheet fills its parent instead of using a fixed width.
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            return (int) DataManager.getApplication().getResources().getDimension(R.dimen.bottom_sheet_width);
        }
    }

    /**
     * Screen size in dp used for width classes: the height in landscape,
     * the width otherwise.
     */
    public static int getScreenDp() {
        Configuration config = DataManager.getApplication().getResources().getConfiguration();
        // For example, a landscape configuration of 800 by 400 dp yields 400.
        return (isLandscape() ? config.screenHeightDp : config.screenWidthDp);
    }

    public static boolean isLandscape() {
        Configuration config = DataManager.getApplication().getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    public static boolean isCompactWidth() {
        // The bound is inclusive: 420 dp is compact and 421 dp is not.
        return getScreenDp() <= 420;
    }

    public static boolean isMediumWidth() {
        // This is also true for every compact width, so medium does not exclude compact.
        return getScreenDp() <= 650;
    }

    /**
     * True above the medium width class.
     */
    public static boolean isLargeScreen() {
        return !isMediumWidth();
    }

    public static int getScreenHeightPixels(Activity context) {
        // Reads the height from the activity's default display metrics.
        return getDisplayMetrics(context).heightPixels;
    }

}
