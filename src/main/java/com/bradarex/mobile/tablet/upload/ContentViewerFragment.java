/*
 * Shows a file's content in a dialog by sending a POST request to a viewer URL inside a WebView.
 * newInstance puts the viewer URL and request body in the argument bundle and sets the file on the
 * instance. onCreate reads the two strings back. onCreateView then fills in the file name, the
 * inherited views and the progress layout before starting the POST. The file object supplies both
 * the title text and the preview view model.
 */
package com.bradarex.mobile.tablet.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.FileActionDialogFragment;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.preview.FileItemPreview;
import com.bradarex.mvvm.preview.ItemPreview;

import org.apache.http.util.EncodingUtils;

public class ContentViewerFragment extends FileActionDialogFragment {

    private FileViewContract file;
    private String contentViewer = null;
    private String requestBody = null;

    private WebView contentWebView = null;

    /**
     * The file is held on the instance rather than in the bundle, so createViewModel and
     * bindFileName read it from there. The two strings go in the bundle under keys that onCreate
     * reads back.
     */
    public static ContentViewerFragment newInstance(FileViewContract file, String contentViewer, String requestBody) {
        Bundle args = new Bundle();
        args.putString("content_viewer", contentViewer);
        args.putString("request_body", requestBody);

        ContentViewerFragment s = new ContentViewerFragment();
        s.setArguments(args);
        s.file = file;
        return s;
    }

    @Override
    protected ItemPreview createViewModel() {
        return new FileItemPreview(file);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentViewer = getArguments().getString("content_viewer");
            requestBody = getArguments().getString("request_body");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_viewer_dialog_fragment, container, false);

        // fileNameView is an inherited field, and bindFileName needs it set first.
        fileNameView = (TextView) v.findViewById(R.id.file_name_text_view);
        contentWebView = (WebView) v.findViewById(R.id.content_viewer_web_view);

        bindFileName();
        bindViews(v);
        bindProgressLayout(v);

        loadContent();

        return v;
    }

    private void bindFileName() {
        fileNameView.setText(file.getFileName());
    }

    private void loadContent() {
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // Returning false from shouldOverrideUrlLoading makes the WebView load each clicked link
        // itself instead of handing it to another app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // open all links inside webview itself
                return false;
            }
        });

        // The request body is encoded as UTF-8 bytes and sent as the POST body to the viewer URL,
        // so the page gets it in the request body rather than in a query string.
        contentWebView.postUrl(contentViewer, EncodingUtils.getBytes(requestBody, "UTF-8"));
    }
}
