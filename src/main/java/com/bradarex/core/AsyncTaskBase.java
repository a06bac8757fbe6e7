package com.bradarex.core;

/**
 * A background task in the shape of Android's AsyncTask, run by the job factory of
 * {@link AsyncRunner}: onPreExecute, doInBackground on a worker, then onPostExecute; or
 * onCancelled instead once it has been cancelled.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

    private volatile boolean cancelled;

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    /** Reports progress from doInBackground. */
    protected void publishProgress(Progress... values) {
        onProgressUpdate(values);
    }

    /** Runs the task in the background. */
    public void start(Params... params) {
        AsyncRunner.run(this, params);
    }

    /** Asks the task to stop; it reports through onCancelled. */
    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            onCancelled();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
