/*
 * Walks the chain of ContextWrapper base contexts and returns the first one of the requested type,
 * or null if the chain ends without one.
 */
package com.valroro.utils;

import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtils {

    public static <TYPE extends Context> TYPE findContext(Context context, Class<TYPE> type) {

        Context base = context;

        while (!type.isInstance(base) && base instanceof ContextWrapper)
            base = ((ContextWrapper) base).getBaseContext();

        if (type.isInstance(base))
            return type.cast(base);

        return null;

    }

}
