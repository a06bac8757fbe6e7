/*
 * Requests a content-viewer link for the host item and turns it into an editor launch. On success
 * it builds a query string from fixed flags plus the item name, object type, token and item URL.
 * It posts that query and the redirection URI on the message bus as a FileNameMessage. On a
 * service error it falls back to the inherited openFile.
 */
package com.bradarex.mvvm.file;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFItemProtocolLink;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.account.FileNameMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditLinkAction extends ViewFileAction {

    private static final String TAG2 = EditLinkAction.class.getSimpleName();

    public EditLinkAction(final FileViewContract host, boolean pdfEditing) {
        super(host, pdfEditing);
    }

    @Override
    public void execute() {
        // Only starts the asynchronous request; all further work happens in the callback below.
        fetchEditorLink();
    }

    private void fetchEditorLink() {
        ServiceLocator2.getLinkService().getContentViewerLink(host.getAccountModel(), host,
                new ResultCallback<SFItemProtocolLink>() {
                    @Override
                    public void onSuccess(SFItemProtocolLink protocolLink) {
                        Log2.verbose(TAG2, "Received protocol link");

                        // The redirection URI becomes the target URL, and the redirection body is
                        // expected to be JSON carrying the Token and ItemUrl keys.
                        final String newUrl = protocolLink.getRedirection().getUri().toString();
                        final String jsonObj = protocolLink.getRedirection().getBody();
                        // The fixed parameters come first, so every parameter appended later
                        // begins with '&'.
                        final StringBuilder sb = new StringBuilder(
                                "showClose=false&showInterface=false&itemAction=View");
                        try {
                            JSONObject jsonObject = new JSONObject(jsonObj);
                            // getString throws JSONException if the body is not JSON or a key is
                            // missing; then nothing is posted and the catch only logs, without the
                            // openFile fallback.
                            String token = jsonObject.getString("Token");
                            String itemUrl = jsonObject.getString("ItemUrl");
                            // Each value is URL-encoded, so a name like "a b&c.pdf" becomes
                            // "a+b%26c.pdf" and cannot split the query.
                            sb.append(String.format("&itemName=%s", encodeParam(host.getFileName())))
                                    .append(String.format("&oDataType=%s", encodeParam(host.getObjectType())))
                                    .append(String.format("&Token=%s", encodeParam(token)))
                                    .append(String.format("&ItemUrl=%s", encodeParam(itemUrl)));
                            final String destinationUrl = sb.toString();

                            ServiceLocator2.getMessageBus()
                                    .post(new FileNameMessage(host, newUrl,
                                            destinationUrl));
                        } catch (JSONException e) {
                            Log2.errorWithThrowable(TAG2, e);
                        }

                    }

                    @Override
                    public void onError(int i, String s, Exception e) {
                        // Logs the service message and then opens the file as a plain view
                        // instead.
                        Log2.error(TAG2, s, e);
                        // Fallback -- just do View instead
                        openFile();
                    }
                });
    }

    /**
     * String.valueOf turns null into the text "null". UTF-8 is always supported, so the checked
     * exception is only rethrown unchecked.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
