/*
 * A full-screen prompt asks the user to move to the store app, either by first running a
 * subclass-defined export or by going straight to the store listing and the uninstall screen.
 * Subclasses supply the export hooks, store id and product name. onCreate reads the grace period
 * and migration time from the launching intent. onResume recomputes whether the grace period has
 * ended and updates the countdown text and close button. The shared gracePeriodOver flag is only
 * set in onResume, and until it is true the back key does nothing.
 */
package sharefile.com.mdxtostoremigration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import sharefile.com.mdxtostoremigration.utils.MigrationUtils;

/**
 * Prompts the user to install the play store app, and to uninstall app
 */
public abstract class MigrationBaseActivity extends Activity {

    private static final String logTag = MigrationBaseActivity.class.getSimpleName();

    protected abstract boolean isExportAvailable();

    /**
     * The default of false means that, unless a subclass overrides this, the download button never
     * reaches onExportComplete and always offers the export dialog instead.
     */
    protected boolean isExportComplete() {
        return false;
    }

    protected abstract void startExport();

    protected void onExportComplete() {
    }

    protected abstract String getStoreAppId();

    protected abstract String getProductName();

    protected void openStoreAndUninstall() {
        // Both intents carry FLAG_ACTIVITY_NEW_TASK, so the store and the uninstall screen open
        // outside this activity's task.
        final Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getStoreAppId()));
        intentPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentPlayStore.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        final Uri packageUri = Uri.parse("package:" + getPackageName());
        final Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The toast is built before the launches so that the catch only has to show it.
        final Toast toast = Toast.makeText(this, R.string.mg__migration_google_play_not_enabled, Toast.LENGTH_SHORT);
        // Both launches share one try, so if the store cannot be opened the uninstall screen is
        // never started. If only the uninstall launch fails, the store has already opened and the
        // toast still appears.
        try {
            startActivity(intentPlayStore);
            startActivity(uninstallIntent);
        } catch (ActivityNotFoundException e) {
            toast.show();
            Log.i(logTag, "PlayStore could not be accessed. Check if it is installed and enabled");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the export settings request
        if (requestCode == 1000
                && (resultCode == RESULT_OK || resultCode == 2)) {

            openStoreAndUninstall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running this in onResume rather than onCreate refreshes the countdown and the back-key
        // rule each time the user returns to this screen.
        updateGracePeriodUi();
    }

    private TextView gracePeriodText;
    private int gracePeriod = 0;
    private long migrationTime = 0;
    private boolean gracePeriodOver = false;
    private View closeButton;

    @Override
    public void onBackPressed() {
        // Until the grace period ends, the back key is swallowed, so the user can leave only
        // through the close button.
        if (gracePeriodOver) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A missing extra defaults to 0 for both the grace period and the migration time.
        gracePeriod = getIntent().getIntExtra("gracePeriod", 0);
        migrationTime = getIntent().getLongExtra("migrationTime", 0);

        setContentView(R.layout.mg__migration_base_activity_layout);

        closeButton = findViewById(R.id.migration_activity_close_button);
        TextView downloadButton = (TextView) findViewById(R.id.migration_activity_download_button);
        TextView subtitle = (TextView) findViewById(R.id.migration_activity_subtitle);

        gracePeriodText = (TextView) findViewById(R.id.migration_activity_grace_period_text);

        TextView bottomBar = (TextView) findViewById(R.id.migration_activity_bottom_bar);

        subtitle.setText(getString(R.string.mg__migration_activity_subtitle, getProductName()));
        bottomBar.setText(getString(R.string.mg__migration_activity_footer, getProductName()));

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Lets check connectivity before moving to export setting screen
                if (!MigrationUtils.isConnected(MigrationBaseActivity.this)) {
                    // The listener is null, so the OK button only dismisses the dialog.
                    showDialog(R.string.mg__migration_connection_error_title,
                            getString(R.string.mg__migration_connection_error_message), DialogInterface.BUTTON_NEUTRAL,
                            getString(android.R.string.ok),
                            null);
                } else {
                    // A connected user who has no export available goes straight to the store and
                    // uninstall. Otherwise a finished export calls onExportComplete, and an
                    // unfinished one asks for confirmation before startExport.
                    if (isExportAvailable()) {
                        if (isExportComplete()) {
                            onExportComplete();
                        } else {
                            showDialog(R.string.mg__migration_export_settings_title,
                                    getString(R.string.mg__migration_export_settings_message, getProductName()),
                                    DialogInterface.BUTTON_POSITIVE,
                                    getString(R.string.mg__migration_start_export),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            startExport();
                                        }
                                    });

                        }
                    } else {
                        openStoreAndUninstall();
                    }
                }

            }
        });

    }

    private void updateGracePeriodUi() {
        gracePeriodOver = MigrationUtils.isGracePeriodOver(gracePeriod, migrationTime);
        // The remaining value is split by 60 into a whole part shown as hours and a remainder
        // shown as minutes. For example, 135 gives 2 and 15, and 45 gives 0 and 45, which falls
        // through to the minutes-only text.
        long hours = (MigrationUtils.getRemainingSeconds(gracePeriod, migrationTime)) / 60;
        long mins = (MigrationUtils.getRemainingSeconds(gracePeriod, migrationTime)) % 60;

        if (gracePeriodOver) {
            gracePeriodText.setText(getString(R.string.mg__migration_activity_grace_period_end_text));
            closeButton.setVisibility(View.GONE);
        } else {
            if (hours > 0) {
                gracePeriodText.setText(getString(R.string.mg__migration_activity_grace_period_text_hours, hours, mins));

            } else {
                gracePeriodText.setText(getString(R.string.mg__migration_activity_grace_period_text_minutes, mins));
            }
            closeButton.setVisibility(View.VISIBLE);
            // This runs on every resume while the grace period lasts, so the click listener and
            // touch delegate are set up again each time.
            expandCloseTarget(closeButton);
        }

    }

    protected void showDialog(int title, String msg, int buttonType, String buttonLabel,
                              DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        final AlertDialog alertDialog = builder.create();
        // Touching outside does not dismiss the dialog, but it stays cancelable with the back key
        // because setCancelable is left untouched.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(buttonType, buttonLabel, onclickListener);
        alertDialog.show();
    }

    /**
     * Expand the close target to allow user to easily tap when the minimum touch
     * target size is not met.
     */

    private void expandCloseTarget(final View close) {
        // Posting to the parent layout defers the work until after layout, so getHitRect returns
        // the button's real bounds rather than an empty rectangle.
        findViewById(R.id.migration_parent_layout).post(new Runnable() {
            @Override
            public void run() {
                final Rect hitRect = new Rect();
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // getHitRect gives the bounds in the parent's coordinates, which is why the
                // enlarged rectangle is installed on the parent as its touch delegate.
                close.getHitRect(hitRect);
                hitRect.right += getResources().getDimension(R.dimen.mg__migration_guide_close_right);
                hitRect.bottom += getResources().getDimension(R.dimen.mg__migration_guide_close_bottom);
                hitRect.left -= getResources().getDimension(R.dimen.mg__migration_guide_close_left);
                hitRect.top -= getResources().getDimension(R.dimen.mg__migration_guide_close_top);

                // A new delegate replaces any earlier one on the parent, so repeated resumes do
                // not stack delegates.
                TouchDelegate touchDelegate = new TouchDelegate(hitRect, close);
                if (View.class.isInstance(close.getParent())) {
                    ((View) close.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

    }
}
