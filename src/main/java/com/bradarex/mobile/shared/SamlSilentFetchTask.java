/*
 * Background task that refreshes the SAML session only when the current one is not valid. It
 * fetches a token, converts the outcome to a SamlResult, and on success installs a parser of the
 * token as the current session. The result is handed to the callback on the UI thread after the
 * work ends.
 */
package com.bradarex.mobile.shared;

import android.content.Context;

import com.pelvaro.mdx.sdk.DataSAMLTokenResult;
import com.pelvaro.mdx.sdk.MDXProvider;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.g.SamlResult;
import com.bradarex.mobile.shared.g.SamlSession;
import com.bradarex.mobile.shared.g.SamlTokenParser;

public class SamlSilentFetchTask extends ExecutorAsyncTask<Object, Object, Object>
{
    public interface SamlFetchCallback
    {
        void onSamlResult(SamlResult result);
    };
    private static final String TAG = SamlSilentFetchTask.class.getSimpleName();
    /**
     * Stays Success when the session is already valid and no fetch happens.
     */
    private SamlResult result = SamlResult.Success;
    private Context context;
    private SamlFetchCallback callback;
    private String samlUrl;

    public SamlSilentFetchTask(Context context, String samlUrl, SamlFetchCallback callback)
    {
        Log2.debug(TAG, "MDX: SAMLSilentFetchTask");

        this.context = context;
        this.samlUrl = samlUrl;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... arg0)
    {
        Log2.debug(TAG, "MDX");
        try
        {
            if (!SamlSession.isSessionValid())
            {
                // samlUrl is used only in this log line.
                Log2.debug(TAG, "MDX: not valid saml. reftech for:" + this.samlUrl);
                DataSAMLTokenResult res = MDXProvider.getDataSAMLTokenXML2(context);
                result = SamlResult.fromMdxResult(res);
                Log2.debug(TAG, "MDX: Converted to RESULT  :" + result);

                if (result == SamlResult.Success)
                {
                    Log2.debug(TAG, "MDX: samlXml received");
                    SamlSession.setCurrent(new SamlTokenParser(context, res.token));
                }
            }
        }
        catch (Exception e)
        {
            Log2.debugWithError(TAG, "MDX: ", e);
            // Any exception during the fetch or parsing is reported as MDXLocalException.
            result = SamlResult.MDXLocalException;
        }
        return null;
    }

    // can use UI thread here
    @Override
    protected void onPostExecute(Object res)
    {
        // A null callback drops the result.
        if(callback != null)
        {
            callback.onSamlResult(result);
        }
    }
}
