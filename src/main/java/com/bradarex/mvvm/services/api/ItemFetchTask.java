/*
 * Runs one request through a client and returns the fetched object, either on a background thread
 * with the outcome reported to a ResultListener or directly on the caller's thread. load() first
 * loads capabilities when the request has a c() value, then calls fetchObject. On the async path,
 * doInBackground stores any f_2 or m it catches in the shared error field. onPostExecute then
 * passes the result to deliverResult, which reads that field to choose between onError and
 * onSuccess. The synchronous helpers skip the listener and let m propagate to the caller.
 */
package com.bradarex.mvvm.services.api;

import android.os.AsyncTask;

import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.b_2;
import com.pelvaro.sharefile.api.f.d_2;
import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.f.h;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.f.n;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ItemFetchTask<T extends SFODataObject> extends AsyncTask<Void, Void, T> {
    private final AccountModel session;
    private final i<T> request;
    private final b_2 client;
    /**
     * Written only by doInBackground; deliverResult treats null as success.
     */
    protected Exception error = null;
    private final ResultListener<T> callback;

    /**
     * Leaves callback null, so deliverResult does nothing; this form is what the synchronous
     * helpers use before calling load().
     */
    public ItemFetchTask(AccountModel session, b_2 client, i<T> request) {
        this.session = session;
        this.client = client;
        this.request = request;
        this.callback = null;
    }

    private ItemFetchTask(AccountModel session, b_2 client, i<T> request, ResultListener<T> callback) {
        this.session = session;
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    public static <T extends SFODataObject> void executeAsync(AccountModel session, b_2 client, i<T> request,
                                                              ResultListener<T> callback) {
        // THREAD_POOL_EXECUTOR lets several fetches run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        new ItemFetchTask<>(session, client, request, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static <T extends SFODataObject> void executeAsyncResolved(AccountModel session, b_2 client,
                                                                       i<T> request,
                                                                       ResultListener<T> callback) {
        // Unlike executeAsync, fetches through client.d() rather than the given client.
        b_2 resolvedClient = resolveClient(client);
        new ItemFetchTask<>(session, resolvedClient, request, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static b_2 resolveClient(b_2 client) {
        return client.d();
    }

    public static <T extends SFODataObject> T executeSync(AccountModel session, b_2 client, i<T> request) throws m {
        b_2 resolvedClient = resolveClient(client);
        return new ItemFetchTask<T>(session, resolvedClient, request).load();
    }

    public static <T extends SFODataObject> T executeSyncDirect(AccountModel session, b_2 client, i<T> request) throws m {
        return new ItemFetchTask<T>(session, client, request).load();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected T doInBackground(Void... voids) {
        T result = null;
        try {
            // Catching here leaves result null and hands the exception to deliverResult on the
            // main thread; other exception types are not caught.
            result = load();
        } catch (f_2 e) {
            error = e;
        } catch (m e) {
            error = e;
        }

        return result;
    }

    public T load() throws m {
        // Capabilities are loaded only when the request has a c() value.
        if (request.c() != null) {
            // Runs on the same thread and before the fetch, with null as the third argument.
            ServiceLocator2.getCapabilityService().loadCapabilities(session, request.c().toString(), null);
        }

        // fetchObject returns SFODataObject, so this cast is unchecked.
        return (T) fetchObject(request, session);
    }

    /**
     * {@inheritDoc}
     */
    protected void onPostExecute(T result) {
        deliverResult(result);
    }

    protected void deliverResult(T result) {
        if (callback == null) {
            return;
        }

        // Fallback text for every error branch except the d_2 one.
        String errorMsg = ServiceLocator2.getMessageProvider().getMessage(AppResources.MessageKey.UNKNOWN_ERROR_WITH_PERIOD);
        // Checked first, so a d_2 always gets the connection message and code 0, whatever else it
        // is.
        if (error instanceof d_2) {
            callback.onError(0, ServiceLocator2.getMessageProvider().getMessage(AppResources.MessageKey.CONNECTION_ERROR), error);
        } else if (error instanceof m) {
            int errCode = 0;
            m serviceException = (m) error;

            if (serviceException != null) {
                // All three conditions must hold: an h, g() false and c() non-null; otherwise it
                // falls through to the general path below.
                if (serviceException instanceof h && !request.g()) {
                    if (request.c() != null) {
                        // Authorization was rejected; report it as HTTP 401
                        callback.onError(401, com.pelvaro.sharefile.api.f.b_2.a(serviceException, errorMsg), serviceException);
                        return;
                    }
                }

                if (serviceException instanceof n) {
                    n hre = (n) serviceException;
                    // For an n whose a() is 404, the listener gets onError(404, ...); any other m
                    // reports 0.
                    errCode = hre.a();
                }

                callback.onError(errCode, com.pelvaro.sharefile.api.f.b_2.a(serviceException, errorMsg), error);
            } else {
                callback.onError(0, errorMsg, error);
            }
        } else if (error != null) {
            // Reached for a caught exception that is neither d_2 nor m.
            callback.onError(0, errorMsg, error);
        } else {
            // A null result from the fetch still counts as success here.
            callback.onSuccess(result);
        }
    }

    private <T extends SFODataObject> SFODataObject fetchObject(i<T> request, AccountModel session)
            throws f_2, m {
        // Passes the request with a null second argument and the shared query context, then
        // returns a() of what the client gives back.
        return client.a(request, null, ServiceLocator2.getQueryContext()).a();
    }

}
