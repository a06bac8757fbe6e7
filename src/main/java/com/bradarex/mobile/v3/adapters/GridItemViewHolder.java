/*
 * Holds the views of one grid cell and sizes its content to an equal share of the display width.
 * Once a thumbnail has loaded, it replaces the icon with a scaled version. The constructor casts
 * the view's context to Activity to read the real display metrics, so a non-Activity context
 * throws ClassCastException. loadThumbnail starts a ThumbnailLoader whose callback posts
 * showThumbnail to the image view, and showThumbnail fetches the bitmap by id from
 * ServiceLocator2.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.util.ImageScaler;

public class GridItemViewHolder extends BaseItemViewHolder {
    protected final RelativeLayout contentLayout;
    protected final RelativeLayout contentBackground;
    protected final CheckBox multiSelectCheckBox;
    protected final int thumbnailWidth;
    protected final int thumbnailHeight;


    public GridItemViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.itemGridName);
        icon = (ImageView) view.findViewById(R.id.itemGridIcon);
        contentLayout = (RelativeLayout) view.findViewById(R.id.itemGridContentLayout);
        subtitle = (TextView) view.findViewById(R.id.itemGridDetails);
        lockBadge = (ImageView) view.findViewById(R.id.itemGridSyncIndicator);
        offlineBadge = (ImageView) view.findViewById(R.id.itemFavIndicator);
        sharedBadge = (ImageView) view.findViewById(R.id.itemCheckOutIndicator);
        contentBackground = (RelativeLayout) view.findViewById(R.id.itemGridContentBackground);
        multiSelectCheckBox = (CheckBox) view.findViewById(R.id.multiSelectCheckBox);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Thumbnail target sizes come from dimension resources, truncated to whole pixels.
        thumbnailWidth = (int) itemView.getResources().getDimension(R.dimen.dash_thumbnail_icon_width);
        thumbnailHeight = (int) itemView.getResources().getDimension(R.dimen.dash_thumbnail_icon_height);


        int padding = itemView.getResources().getDimensionPixelSize(R.dimen.recycler_grid_view_padding);

        DisplayMetrics realMetrics = new DisplayMetrics();
        ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        // Real metrics cover the full display, e.g. 1080 pixels wide with 16 pixels of padding on
        // each side leaves 1048.
        int availableWidth = realMetrics.widthPixels - padding * 2;

        int columnCount = ScreenMetrics.getDashColumnCount((Activity) view.getContext());
        // The division is done in integers before widening to float, so 1048 over 3 columns gives
        // 349 and the remainder is dropped.
        float idealWidth = availableWidth / columnCount;
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) idealWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setItemEnabled(boolean isEnabled) {
        // Disabled cells are drawn at half opacity and their content layout is disabled.
        contentLayout.setAlpha(isEnabled ? 1.0f : 0.5f);
        contentLayout.setEnabled(isEnabled);
    }

    public void loadThumbnail(final AccountModel account, final String fileId, int iconResource) {
        new ThumbnailLoader(itemView.getContext(), 600, fileId, account, icon, new ThumbnailLoader.ImageBinder() {
            public void bindImage(ImageView image, String id) {
                // Posting to the image view makes showThumbnail run on the UI thread, whatever
                // thread the loader calls back on.
                image.post(new Runnable() {
                    public void run() {
                        showThumbnail(id, image);
                    }
                });
            }
        }, iconResource).load();
    }

    protected void showThumbnail(String id, ImageView image) {
        Bitmap bitmap = ServiceLocator2.getInstance().getBitmap(id);
        // A null bitmap leaves the icon as it is. A tag equal to the id means this thumbnail is
        // already shown, so it is not rescaled or faded in again.
        if (bitmap != null && !id.equals(image.getTag())) {
            // Bitmaps wider than tall use the thumbnail width as the target length; taller or
            // square ones use the height.
            int length = bitmap.getWidth() > bitmap.getHeight() ? thumbnailWidth : thumbnailHeight;
            Bitmap scaledBitmap = ImageScaler.scale(bitmap, length);
            image.setBackgroundResource(R.drawable.dash_thumbnail_border);
            image.setImageBitmap(scaledBitmap);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The id tag marks this thumbnail as shown for the check above.
            image.setTag(id);
            Animation animation = AnimationUtils.loadAnimation(image.getContext(), R.anim.fadein_dialog);
            image.startAnimation(animation);
        }
    }
}
