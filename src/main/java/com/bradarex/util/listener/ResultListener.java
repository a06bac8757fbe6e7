package com.bradarex.util.listener;

import com.bradarex.core.ErrorCode;

/**
 * Outcome callbacks, each given an ErrorCode and a response string.
 */
public interface ResultListener {

    void onSuccess(ErrorCode error, String response);

    void onFailure(ErrorCode error, String response);

}
