/*
 * Sends a list of content sources one at a time, each through its own StreamLogSender whose
 * execute returns a code directly, and closes each source after it sends OK. The first failure,
 * whether from a send or from closing, stops the loop and becomes the result. An empty list yields
 * OK.
 */
package com.bradarex.sending;

import com.bradarex.core.ErrorCode;
import com.bradarex.core.log.ContentSource;
import com.bradarex.core.log.StreamLogSender;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A simple log file sender.
 */
public class LogFileSender extends Sender
{

    // <editor-fold desc="Constructor">

    /**
     * Creates a LogFileSender
     */
    public LogFileSender(List<ContentSource> logFiles, SenderListener listener)
    {
        super(listener);

        if (logFiles != null)
        {
            this.logFiles = logFiles;
        }
        else
        {
            // A null list is rejected at construction, so execute never sees null.
            throw new IllegalArgumentException("The first argument of SFFilesSender.ctor cannot be null");
        }
    }
    // </editor-fold desc="Constructor">

    @Override
    public ErrorCode doInBackground(Object[] params)
    {
        return execute(params);
    }

    // <editor-fold desc="PUBLIC INTERFACE">

    public ErrorCode execute(Object... params)
    {
        ErrorCode result = ErrorCode.OK;
        Iterator<ContentSource> i = logFiles.iterator();
        while (i.hasNext())
        {
            final ContentSource f = i.next();
            StreamLogSender sender = new StreamLogSender(f, null);
            // result carries the most recent source's code out of the loop.
            result = sender.execute();
            if (result == ErrorCode.OK)
            {
                try
                {
                    f.close();
                }
                catch (IOException e)
                {
                    // A source that was sent but could not be closed also stops the remaining
                    // sources.
                    result = ErrorCode.ERROR_CLOSING_INPUT_STREMA;
                    break;
                }
            }
            else
            {
                // Something broke. Stop with single error.
                break;
            }
        }
        return result;
    }

    // </editor-fold desc="PUBLIC INTERFACE">

    // <editor-fold desc="Private Data">

    private List<ContentSource> logFiles;

    // </editor-fold desc="Private Data">
}
