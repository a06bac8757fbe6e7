package com.bradarex.mobile;

import android.app.Application;

public class AppBootstrap {
    /**
     * Has no body, so calling it has no effect.
     */
    public static void init(Application application){
    }
}
