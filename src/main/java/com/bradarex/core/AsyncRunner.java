package com.bradarex.core;

/**
 * Holds the job factory that the platform registers when the app starts; tasks started before
 * that run on a plain thread.
 */
public final class AsyncRunner {

    private static volatile AsyncJobFactoryBase factory;

    private AsyncRunner() {
    }

    public static void setFactory(AsyncJobFactoryBase value) {
        factory = value;
    }

    @SuppressWarnings("unchecked")
    static <Params, Progress, Result> void run(final AsyncTaskBase<Params, Progress, Result> task, final Params... params) {
        AsyncJobFactoryBase<Params, Progress, Result> current = factory;
        if (current != null) {
            current.createJob(task).executeAsync(params);
            return;
        }
        task.onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.onPostExecute(task.doInBackground(params));
            }
        }).start();
    }
}
