/*
 * Starts at most one log send at a time, tracked by the sender field: either a user-comment send
 * or a batch send of every queued log. A comment send first writes the comment into a USERCOMMENTS
 * target, then builds the sender class by reflection over the current content source. Sender
 * results come back through SenderCallback. It reports the result to errorListener.onFailure when
 * asked to, passes a non-null session id to completionCallback, clears sender so a new send may
 * start, and releases every opened target. Null listeners passed to the constructor or the setter
 * are replaced by no-op holders.
 */
package com.bradarex.logging;

import com.bradarex.core.ErrorCode;
import com.bradarex.core.ServiceException;
import com.bradarex.callbacks.StringCallback;
import com.bradarex.util.listener.ResultListener;
import com.bradarex.core.log.BufferedLogSink;
import com.bradarex.core.log.ContentSource;
import com.bradarex.core.log.CrashHandler;
import com.bradarex.core.log.Log2;
import com.bradarex.core.log.LogHandlers;
import com.bradarex.core.log.LogTarget;
import com.bradarex.core.log.StreamLogSender;
import com.bradarex.sending.LogFileSender;
import com.bradarex.sending.Sender;
import com.bradarex.sending.Sender.SenderListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * LogSender manages log files sending.
 */
public class LogSender
{

    // <editor-fold desc="Private">

    private List<LogTarget> logFiles = new ArrayList<LogTarget>();
    /**
     * Sinks made for user comments. They are released and cleared when a sender reports
     * onFinished, or released at once when a comment send fails to start.
     */
    private List<LogHandlers> callbacks = new ArrayList<LogHandlers>();
    private ResultListener errorListener;
    private StringCallback completionCallback;
    /**
     * Non-null while a send is running; both send methods refuse to start another until onComplete
     * sets it back to null.
     */
    private Sender sender;

    // </editor-fold desc="Private">

    // <editor-fold desc="Public API">

    public class SenderCallback implements SenderListener
    {
        private boolean reportErrors = true;
        public SenderCallback(boolean reportErrors)
        {
            this.reportErrors = reportErrors;
        }

        @Override
        public void onComplete(ErrorCode result, UUID sessionId)
        {
            if (reportErrors)
            {
                errorListener.onFailure(result, sessionId.toString());
            }
            if (sessionId != null)
            {
                completionCallback.accept(sessionId.toString());
            }
            // Clearing sender here is what lets attachUserComment and sendQueuedLogs run again.
            sender = null;
            // Releases every target opened for comment sends, so the next send starts with an
            // empty list.
            for (LogTarget target : logFiles)
            {
                target.release();
            }
            logFiles.clear();
        }

        @Override
        public void onFinished()
        {
            for (LogHandlers callback : callbacks)
            {
                callback.release();
            }
            callbacks.clear();
        }
    }

    private static class LastStringHolder implements StringCallback
    {
        private String value;
        @Override
        public void accept(String value)
        {
            this.value = value;
        }
    }

    /**
     * Null arguments are replaced, so the callbacks can call both listeners without null checks.
     */
    public LogSender(ResultListener errorListener, StringCallback completionCallback)
    {
        if (errorListener == null)
        {
            this.errorListener = new NoOpErrorListener();
        }
        else
        {
            this.errorListener = errorListener;
        }
        if (completionCallback == null)
        {
            this.completionCallback = new LastStringHolder();
        }
        else
        {
            this.completionCallback = completionCallback;
        }
    }

    public boolean addUserComment(String comment, boolean deleteOnSuccess) {
        return attachUserComment(StreamLogSender.class, comment, deleteOnSuccess);
    }

    /**
     * Returns false with no side effects when a send is already running. senderClass must have a
     * public constructor taking (ContentSource, SenderListener).
     */
    public boolean attachUserComment(Class<?> senderClass, String comment, boolean deleteOnSuccess) {
        boolean result = false;
        if (sender == null) {
            LogTarget target = null;
            BufferedLogSink log = null;
            try {
                // The target and sink go into the lists before the send starts, so SenderCallback
                // can release them later.
                target = Log2.getSource().open(0, "USERCOMMENTS", false);
                logFiles.add(target);
                log = new BufferedLogSink(target);
                callbacks.add(log);
                log.add(comment);
                // written to the comments file now, before the sender zips the log folder
                log.flush();
                ContentSource source = Log2.getSource().getCurrent();
                result = startSender(senderClass, source, comment);
            } catch (ServiceException e) {
                errorListener.onSuccess(e.errorCode, e.getMessage());
            }
            // On any failure, whether opening the target or starting the sender, the sink and
            // target are released and removed, so nothing carries over into the next send.
            if (!result)
            {
                if (log != null)
                {
                    log.release();
                    callbacks.remove(log);
                }
                if (target != null)
                {
                    target.release();
                    logFiles.remove(target);
                }
            }
        }
        return result;
    }

    public boolean sendQueuedLogs()
    {
        boolean result = false;
        Log2.debug("SendlogPresenter", "sendQueuedLogs");

        // No send is attempted while the crash handler's timer reports less than 1000 elapsed.
        if (CrashHandler.getInstance().getTimer().getElapsed() < 1000)
        {
            return result;
        }
        if (sender != null)
        {
            return result;
        }
        List<String> logs = Log2.getSource().listNames();
        int numLogs = logs.size();
        Log2.debug("SendlogPresenter", "sendQueuedLogs: numLogs: " + numLogs);

        if (numLogs == 0)
        {
            sender = null;
            return result;
        }

        // One content source per listed name, in the order listNames returned them.
        List<ContentSource> readers = new ArrayList<ContentSource>();
        for (String name : logs)
        {
            ContentSource reader = Log2.getSource().getByName(name);
            readers.add(reader);
        }
        // SenderCallback(false): results of a queued send are not passed to errorListener, though
        // the session id still reaches completionCallback.
        sender = new LogFileSender(readers, new SenderCallback(false));
        sender.start();
        result = true;

        return result;
    }

    private boolean startSender(Class<?> senderClass, ContentSource source, String comment)
    {
        boolean result = false;
        try
        {
            // Reflection lets callers pick any Sender subclass that offers this two-argument
            // constructor.
            final Constructor<?> constructor = senderClass.getConstructor(ContentSource.class, SenderListener.class);
            sender = (Sender)constructor.newInstance(source, new SenderCallback(true));
            // An empty comment starts the sender with no arguments; otherwise the comment is
            // passed to start.
            if (comment.isEmpty())
            {
                sender.start();
            }
            else
            {
                sender.start(comment);
            }
            result = true;
        }
        catch (SecurityException e)
        {
            errorListener.onSuccess(ErrorCode.ERROR_INTERNAL, e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            errorListener.onSuccess(ErrorCode.ERROR_INTERNAL, e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            errorListener.onSuccess(ErrorCode.ERROR_INTERNAL, e.getMessage());
        }
        catch (InstantiationException e)
        {
            errorListener.onSuccess(ErrorCode.ERROR_INTERNAL, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            errorListener.onSuccess(ErrorCode.ERROR_INTERNAL, e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            errorListener.onSuccess(ErrorCode.ERROR_INTERNAL, e.getMessage());
        }
        // Any reflection failure leaves result false, so attachUserComment releases the comment
        // target and sink.
        return result;
    }


    public void setErrorListener(ResultListener value)
    {
        if (value == null)
        {
            this.errorListener = new NoOpErrorListener();
        }
        else
        {
            errorListener = value;
        }
    }

    // </editor-fold desc="Public API">

    private static class NoOpErrorListener implements ResultListener
    {

        @Override
        public void onSuccess(ErrorCode code, String result) {

        }

        @Override
        public void onFailure(ErrorCode code, String result) {

        }
    }
}
