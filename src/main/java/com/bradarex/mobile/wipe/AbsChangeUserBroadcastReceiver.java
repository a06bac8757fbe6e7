/*
 * Turns account-state broadcasts into callbacks. The static helpers pack user ids into a
 * string-array extra under one of four actions and send it. handleReceive, in a concrete subclass,
 * unpacks that array and calls the matching abstract hook. Senders and receiver share only the
 * action strings and the extra key, so both sides must use these constants.
 */
package com.bradarex.mobile.wipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFBroadcastReceiver;

import java.util.ArrayList;

/**
 * Dispatches lock, wipe, poison pill and token expiry broadcasts that carry a set of user ids.
 */
public abstract class AbsChangeUserBroadcastReceiver extends SFBroadcastReceiver {
    /**
     * Extra key holding the String[] of user ids. Every action, token expiry included, needs a
     * non-empty array here or the broadcast is dropped.
     */
    private static final String EXTRA_USERIDS = "sfuserids";
    private static final String ACTION_LOCK = "com.bradarex.mobile.broadcast.changeuser.lock";
    private static final String ACTION_WIPE = "com.bradarex.mobile.broadcast.changeuser.wipe";
    private static final String ACTION_POISON_PILL= "com.bradarex.mobile.broadcast.changeuser.poisonpill";
    private static final String ACTION_TOKEN_EXPIRED= "com.bradarex.mobile.broadcast.changeuser.token_expired";


    public AbsChangeUserBroadcastReceiver() {
        super();
    }


    @Override
    public void handleReceive(Context context, Intent intent) {
        Log2.debug("AppLockBroadcastReceiver", "onReceive");
        // Intent, extras, action and id array are checked in that order. Any missing piece returns
        // silently, except an empty id list, which is logged as an error before returning.
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        String[] targetUsers = bundle.getStringArray(EXTRA_USERIDS);
        String action = intent.getAction();

        if (action == null || action.length() ==0) return;

        if (targetUsers == null || targetUsers.length ==0) {
            Log2.errorWithThrowable("AppLockBroadcastReceiver", new Exception("Target user ids is null or empty for action:"+action));
            return;
        }



        // An action outside these four falls through every branch and is ignored.
        if (action.equals(ACTION_LOCK)) {
            onLockUsers(targetUsers);
        } else if (action.equals(ACTION_WIPE)) {
            onWipeUsers(targetUsers);
        } else if (action.equals(ACTION_POISON_PILL)) {
            onPoisonPill(targetUsers);
        }
        else if (action.equals(ACTION_TOKEN_EXPIRED)) {
            // Token expiry passes no ids to its hook, but it still has to pass the non-empty id
            // check above, which is why broadcastTokenExpired wraps its single id in an array.
            onTokenExpired();
        }

    }

    public abstract void onTokenExpired();

    public abstract void onWipeUsers(String[] userIds);
    public abstract void onLockUsers(String[] userIds);
    public abstract void onPoisonPill(String[] userIds);


    /**
     * The intent names only an action, so it reaches whichever receivers are registered for that
     * action string.
     */
    static void broadcastUserIds(Context ctx, String[] userIds, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_USERIDS, userIds);
        ctx.sendBroadcast(intent);
    }

    /**
     * Ids are copied in the list's iteration order, so a list of users u1 and u2 becomes {"u1",
     * "u2"}.
     */
    static void broadcastUsers(Context ctx, ArrayList<SFUser> userList, String action) {
        int index = 0;
        String[] userIds = new String[userList.size()];
        for (SFUser user: userList) {
            userIds[index++] = user.getId();
        }
        broadcastUserIds(ctx,userIds,action);
    }

    static void lockUsers(Context ctx, ArrayList<SFUser> userList) {
        broadcastUsers(ctx,userList,ACTION_LOCK);
    }

    public static void broadcastTokenExpired(Context ctx, String userId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN_EXPIRED);
        intent.putExtra(EXTRA_USERIDS, new String[]{userId});
        ctx.sendBroadcast(intent);
    }
}
