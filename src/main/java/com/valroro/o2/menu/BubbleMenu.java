package com.valroro.o2.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pop-up row (or column) of buttons shown at a point of its anchor view, e.g. cut/copy/paste
 * over a selection. The anchor is the view handed in as the callback when it is a View.
 */
public class BubbleMenu {
    private final Context context;
    private final MenuCallback callback;
    private final List<MenuItem2> items = new ArrayList<MenuItem2>();
    private final PopupWindow popup;
    private final LinearLayout content;

    public BubbleMenu(Context context, MenuCallback callback) {
        this.context = context;
        this.callback = callback;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(false);
    }

    public void addItem(MenuItem2 item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Lays the buttons out in a row when true, in a column when false. */
    public void setHorizontal(boolean horizontal) {
        content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    /** A dismissible menu closes when the user touches outside it. */
    public void setDismissible(boolean dismissible) {
        popup.setOutsideTouchable(dismissible);
        popup.setFocusable(dismissible);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show(Point point) {
        show(new PointF(point.x, point.y));
    }

    /**
     * Shows the menu centred above the point, given in the anchor view's coordinates. The callback
     * fills the items first; with no items, or when it declines, nothing shows.
     */
    public void show(PointF point) {
        if (!callback.onPrepareMenu() || items.isEmpty() || !(callback instanceof View)) {
            dismiss();
            return;
        }
        View anchor = (View) callback;
        if (anchor.getWindowToken() == null) {
            return;
        }
        content.removeAllViews();
        for (final MenuItem2 item : items) {
            Button button = new Button(context);
            button.setText(item.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.onMenuItemSelected(item.getId());
                }
            });
            content.addView(button);
        }
        content.setVisibility(View.VISIBLE);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] origin = new int[2];
        anchor.getLocationInWindow(origin);
        int x = origin[0] + Math.round(point.x) - content.getMeasuredWidth() / 2;
        int y = origin[1] + Math.round(point.y) - content.getMeasuredHeight();
        if (popup.isShowing()) {
            popup.update(x, y, -1, -1);
        } else {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    /** Hides the menu for a moment (e.g. while its owner is dragged); the next show brings it back. */
    public void hide() {
        content.setVisibility(View.INVISIBLE);
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
