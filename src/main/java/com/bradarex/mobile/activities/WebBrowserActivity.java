/*
 * Shows a web page in a dialog-style screen whose title bar has a back button and no close button.
 * start puts the URL and title into the intent, and onCreateActivity reads them back under the
 * same keys, sets the title and loads the page into the WebView.
 */
package com.bradarex.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradarex.mobile.SFActivity;
import com.bradarex.mobile.applock.Lockable;
import com.bradarex.mobile.tablet.R;

public class WebBrowserActivity extends SFActivity
        implements

        Lockable
{
    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        super.onCreateActivity(savedInstanceState);
        setContentView(R.layout.web_browser_activity);

        final String name = getIntent().getStringExtra("NAME");
        final String url = getIntent().getStringExtra("URL");

        final TextView title = (TextView)findViewById(R.id.dialog_titlebar_text);
        title.setText(name);

        final WebView web = (WebView)findViewById(R.id.webview);
        web.loadUrl(url);

        final ImageButton back = (ImageButton)findViewById(R.id.dialog_titlebar_back_button);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // With close hidden, back is the only title-bar way out, and it just finishes the screen.
        final View close = findViewById(R.id.dialog_titlebar_close_button);
        close.setVisibility(View.GONE);

    }

    /**
     * Launch helper that goes through the caller's launchActivity instead of calling startActivity
     * directly.
     */
    public static void start(AbstractBaseActivity activity, String url, String name)
    {
        final Intent browserActivity = new Intent(activity, WebBrowserActivity.class);
        browserActivity.putExtra("URL", url);
        browserActivity.putExtra("NAME", name);
        activity.launchActivity(browserActivity);
    }
}
