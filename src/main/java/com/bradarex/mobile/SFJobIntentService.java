package com.bradarex.mobile;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

public class SFJobIntentService extends JobIntentService {
    protected void handleWork(Intent intent){}
    @Override
    protected void onHandleWork(Intent intent) {
        // This class only forwards each queued intent, so subclasses override handleWork rather
        // than onHandleWork.
        handleWork(intent);
    }
}
