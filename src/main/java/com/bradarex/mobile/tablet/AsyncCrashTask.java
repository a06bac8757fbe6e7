/*
 * Background task that sleeps for fifteen seconds, then logs and throws a RuntimeException from
 * doInBackground; an interrupted sleep is only logged, and the exception is still thrown.
 */
package com.bradarex.mobile.tablet;

import com.bradarex.core.AsyncTaskBase;
import com.bradarex.core.log.Log2;

public class AsyncCrashTask extends AsyncTaskBase<Object, Object, Object> {

    @Override
    public Object doInBackground(Object... arg) {
        try {
            Thread.sleep(15000);
        } catch (InterruptedException e) {
            Log2.errorWithThrowable("AsyncCrash", e);
        }
        RuntimeException ex = new RuntimeException("Dummy crash happened in SFApplication.AsyncCrash.doInBackground");
        Log2.errorWithThrowable("AsyncCrash", ex);
        /*
        Mimic crash that might happen
        */
        throw ex;
    }
}
