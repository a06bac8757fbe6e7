package com.bradarex.mobile;

import android.content.Intent;
import android.support.v4.app.DebugJobIntentService;

public class SFJobIntentService extends DebugJobIntentService {
    protected void processIntent(Intent intent){}
    @Override
    protected void onHandleWork(Intent intent) {
        // This class only forwards each queued intent, so subclasses override processIntent rather
        // than onHandleWork.
        processIntent(intent);
    }
}
