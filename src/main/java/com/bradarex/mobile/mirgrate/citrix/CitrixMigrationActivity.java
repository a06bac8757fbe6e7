/*
 * Shows a full-screen, untitled migration prompt whose texts and start action come from a
 * MigrationPrompt built with true. onActivityCreate sets the window features and inflates the
 * layout. onActivityReady then calls populateViews, which needs that layout to find its views. The
 * close button only finishes the activity. The start button tells the model about the positive
 * click first and then finishes.
 */
package com.bradarex.mobile.mirgrate.citrix;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.migration.MigrationPrompt;
import com.bradarex.mvvm.migration.MigrationPromptContract;

public class CitrixMigrationActivity extends AbstractBaseActivity {
    MigrationPromptContract dialogModel = new MigrationPrompt(true);

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call and
        // the flags must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_citrix_migration);
        TextView title = (TextView) findViewById(R.id.dialog_titlebar_text);
        title.setText(getString(R.string.strMigrationDialogTitle));
    }

    /**
     * Only the start button reaches the model's onPositiveClick, so closing through the title bar
     * leaves the model unaware of any choice.
     */
    private void populateViews() {

        ImageButton close_button = (ImageButton) findViewById(R.id.dialog_titlebar_close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView text = (TextView) findViewById(R.id.tablet_migration_main_text);
        text.setText(dialogModel.getMessage());

        TextView title = (TextView) findViewById(R.id.tablet_migration_main_title);
        title.setText(dialogModel.getTitle());

        TextView footer = (TextView) findViewById(R.id.tablet_migration_footer);
        footer.setText(dialogModel.getFooter());

        TextView start = (TextView) findViewById(R.id.tablet_migration_start);
        start.setText(dialogModel.getPositiveLabel());
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogModel.onPositiveClick();
                finish();
            }
        });

    }

    @Override
    protected void onActivityReady() {
        super.onActivityReady();
        populateViews();
    }
}
