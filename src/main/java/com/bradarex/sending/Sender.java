/*
 * Base for background sends: a task taking Object params, publishing Long progress and returning
 * an ErrorCode. onPostExecute hands the result and the sender's random session id to the listener.
 * onCancelled calls only the listener's onFinished. A null listener keeps the no-op default.
 */
package com.bradarex.sending;

import com.bradarex.core.AsyncTaskBase;
import com.bradarex.core.ErrorCode;

import java.util.UUID;

public abstract class Sender extends AsyncTaskBase<Object, Long, ErrorCode>
{
    private SenderListener listener = new NoOpSenderListener();

    // <editor-fold desc="PUBLIC INTERFACE">

    public interface SenderListener
    {
        void onComplete(ErrorCode result, UUID sessionId);
        void onFinished();
    }

    // </editor-fold desc="PUBLIC INTERFACE">

    protected boolean stopped = false;
    /**
     * Random for each sender instance; FileApiUploader prefixes upload names with it.
     */
    protected UUID sessionId = UUID.randomUUID();

    // <editor-fold desc="Constructor">

    public Sender(SenderListener listener)
    {
        if (listener != null)
        {
            this.listener = listener;
        }
    }

    // </editor-fold desc="Constructor">

    @Override
    public void onCancelled()
    {
        listener.onFinished();
    }

    /**
     * Called with the result once the task has run, before the listener hears of it.
     */
    public void finish(ErrorCode reason)
    {
    }

    @Override
    public void onPostExecute(ErrorCode result)
    {
        finish(result);
        listener.onComplete(result, sessionId);
    }

    private static class NoOpSenderListener implements SenderListener
    {

        @Override
        public void onComplete(ErrorCode result, UUID sessionId)
        {
            // noop
        }

        @Override
        public void onFinished()
        {
            // noop
        }
    }
}
