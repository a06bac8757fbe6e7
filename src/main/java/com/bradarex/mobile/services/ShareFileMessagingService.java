/*
 * Turns Firebase push messages into tapped-to-open system notifications for the signed-in account.
 * onMessageReceived prepares the app state, checks that the payload targets the current, logged-in
 * user, and parses the data by its "odata.type" value into an event model. Each handler then
 * either posts a default message straight away, when shouldSuppressNotification holds, or first
 * fetches details (workflow, item, share, user) through the API service and words the message from
 * whatever lookups succeeded. Every path ends in showNotification with a Bundle that becomes the
 * extras of an intent for SFNotificationhandleActivity and a tag that groups repeats of the same
 * event. The service instance keeps a lazily built Gson and a cached, scaled large icon between
 * messages.
 */
package com.bradarex.mobile.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sfpn.model.ItemShared;
import com.pelvaro.sfpn.model.RequestedFileUploaded;
import com.pelvaro.sfpn.model.WorkflowChangeRequested;
import com.pelvaro.sfpn.model.WorkflowCompleted;
import com.pelvaro.sfpn.model.WorkflowInitiated;
import com.pelvaro.sfpn.model.WorkflowRejected;
import com.pelvaro.sharefile.api.models.SFShare;
import com.pelvaro.sharefile.api.models.SFUser;
import com.pelvaro.sharefile.api.models.SFWorkflow;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.PendingIntentFactory;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFNotificationhandleActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.workflow.WorkflowItem;
import com.bradarex.mvvm.workflow.WorkflowItemImpl;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Each callback path below ends in exactly one showNotification call per lookup chain, so no event
 * is dropped just because a server request fails.
 */
public class ShareFileMessagingService extends FirebaseMessagingService {
    private static final String logTag = ShareFileMessagingService.class.getSimpleName();
    /**
     * Builder kept so that the Gson instance can be created lazily on the first message rather
     * than at service construction.
     */
    private GsonBuilder gsonBuilder = new GsonBuilder();
    private Gson gson = null;
    /**
     * Decoded and scaled once in showNotification, then reused; stays null if decoding fails, so
     * decoding is retried on the next notification.
     */
    private Bitmap notificationIcon = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Created on first use and then kept for later messages handled by this service instance.
        if (gson == null) {
            gson = gsonBuilder.create();
        }

        // App may not be in initialized state when notification is delivered
        if(AppViewModel.getInstance() != null && AppViewModel.getInstance().isInitialized() == false) {
            // Initialization must happen before the ViewModels and ServiceLocator2 lookups below,
            // which rely on the app's components being set up.
            AppViewModel.getInstance().initForComponent(getClass().getSimpleName());
        }

        // A message with an empty data map, or without a "UserId" entry, produces no notification
        // at all.
        if (remoteMessage.getData().size() > 0) {
            Log2.debug(logTag, "Message data payload: " + remoteMessage.getData().toString());
            String userId = remoteMessage.getData().get("UserId");
            AccountModel account = null;
            if (userId != null) {
                // notifications for other users only trigger loading of that user's account
                if(!userId.equalsIgnoreCase(ServiceLocator2.getCurrentUserProvider().getUserId())) {
                    fetchMissingUser(userId);
                } else {
                    // The account may not be available yet, so check its availability before using it.
                    account = ViewModels.getAccountManager().getFileCache().findAccount(userId);
                    if (account == null) {
                        fetchMissingUser(userId);
                    } else if (!account.isLoggedIn()) {
                        Log2.debug(logTag, "User logged out, ignoring notification");
                    } else {
                        // The event type must be present in the payload, because a switch on a
                        // null String throws; unrecognised types are only logged.
                        String eventType = remoteMessage.getData().get("odata.type");
                        switch (eventType) {
                            case "RequestedFileUploaded":
                                handleRequestedFileUploaded(account, gson.fromJson(remoteMessage.getData().toString(), RequestedFileUploaded.class));
                                break;
                            case "ItemShared":
                                ItemShared itemShared = gson.fromJson(remoteMessage.getData().toString(), ItemShared.class);
                                // The share type decides between the request wording and the plain
                                // share wording, and is also passed on to the share lookup and the
                                // bundle.
                                boolean isRequest = isRequestShare(itemShared);
                                handleItemShared(account, itemShared, isRequest);
                                break;
                            case "WorkflowCompleted":
                                WorkflowCompleted workflowCompleted = gson.fromJson(remoteMessage.getData().toString(), WorkflowCompleted.class);
                                handleWorkflowCompleted(workflowCompleted, account);
                                break;
                            case "WorkflowInitiated":
                                WorkflowInitiated workflowInitiated = gson.fromJson(remoteMessage.getData().toString(), WorkflowInitiated.class);
                                handleWorkflowInitiated(workflowInitiated, account);
                                break;
                            case "WorkflowChangeRequested":
                                WorkflowChangeRequested workflowChangeRequested = gson.fromJson(remoteMessage.getData().toString(), WorkflowChangeRequested.class);
                                handleWorkflowChangeRequested(workflowChangeRequested, account);
                                break;
                            case "WorkflowRejected":
                                WorkflowRejected workflowRejected = gson.fromJson(remoteMessage.getData().toString(), WorkflowRejected.class);
                                handleWorkflowRejected(workflowRejected, account);
                                break;
                            default:
                                Log2.logDebugCallerDeprecated("Unknown notification type");
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the default rejected text when details are suppressed or the workflow lookup fails;
     * otherwise it names the workflow by its title.
     */
    private void handleWorkflowRejected(WorkflowRejected workflowRejected, AccountModel account) {
        // One tag per event type and workflow id, so a repeat of the same event for the same
        // workflow replaces its notification while other event types for that workflow stay
        // separate.
        final String notificationTag = "WorkflowRejected" + workflowRejected.getWorkflowId(); //NON-NLS
        final Bundle bundle = createWorkflowRejectedBundle(workflowRejected.getWorkflowId(), account, notificationTag);
        if (shouldSuppressNotification(account)) {
            showNotification(getString(R.string.strWorkflowRejectedDefMessage), notificationTag, bundle, "workflows_notification");
        } else {
            ServiceLocator2.getApiService().getWorkflow(account, workflowRejected.getWorkflowId(), new ResultCallback<SFWorkflow>() {
                @Override
                public void onSuccess(SFWorkflow sfWorkflow) {
                    WorkflowItem workflowItem = new WorkflowItemImpl(sfWorkflow);
                    String msg = getString(R.string.strWorkflowRejectedMessage, workflowItem.getTitle());
                    showNotification(msg, notificationTag, bundle, "workflows_notification");
                }

                @Override
                public void onError(int errorCode, String displayMessage, Exception e) {
                    Log2.errorWithThrowable(logTag, e);
                    showNotification(getString(R.string.strWorkflowRejectedDefMessage), notificationTag, bundle, "workflows_notification");
                }
            });
        }
    }

    /**
     * Unlike the other workflow handlers, a successful workflow lookup is followed by a requestor
     * lookup, so the message wording depends on two calls.
     */
    private void handleWorkflowChangeRequested(WorkflowChangeRequested workflowChangeRequested, AccountModel account) {
        final String notificationTag = "WorkflowChangeRequested" + workflowChangeRequested.getWorkflowId(); //NON-NLS
        final Bundle bundle = createWorkflowChangeRequestedBundle(workflowChangeRequested.getWorkflowId(), account, notificationTag);
        if (shouldSuppressNotification(account)) {
            showNotification(getString(R.string.strWorkflowChangeRequestedDefMessage), notificationTag, bundle, "workflows_notification");
        } else {
            ServiceLocator2.getApiService().getWorkflow(account, workflowChangeRequested.getWorkflowId(), new ResultCallback<SFWorkflow>() {
                @Override
                public void onSuccess(SFWorkflow sfWorkflow) {
                    WorkflowItem workflowItem = new WorkflowItemImpl(sfWorkflow);
                    // A notification carrying only the workflow title is posted at once; the
                    // requestor lookup started on the next line posts again under the same tag and
                    // replaces it.
                    showNotification(workflowItem.getTitle(), notificationTag, bundle, "workflows_notification");
                    notifyWorkflowChangeRequestedUser(account, workflowChangeRequested, sfWorkflow, bundle, notificationTag);
                }

                @Override
                public void onError(int errorCode, String displayMessage, Exception e) {
                    Log2.errorWithThrowable(logTag, e);
                    // The requestor lookup still runs after a failed workflow lookup, but with a
                    // null workflow it can only produce the default text.
                    notifyWorkflowChangeRequestedUser(account, workflowChangeRequested, null, bundle, notificationTag);
                }
            });
        }
    }

    /**
     * Chooses among three texts: with no workflow, the default; with a workflow and a found
     * requestor, requestor name plus workflow name; with a workflow but a failed user lookup, the
     * workflow name alone.
     */
    private void notifyWorkflowChangeRequestedUser(AccountModel account, WorkflowChangeRequested workflowChangeRequested, SFWorkflow sfWorkflow, Bundle bundle, String notificationTag) {
        ServiceLocator2.getApiService().getUser(account, workflowChangeRequested.getRequestorId(), new ResultCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser requestor) {
                String msg;
                if (sfWorkflow == null) {
                    msg = getString(R.string.strWorkflowChangeRequestedDefMessage);
                } else {
                    msg = getString(R.string.strWorkflowChangeRequestedMessage, requestor.getFullNameShort(), sfWorkflow.getDisplayName());
                }
                showNotification(msg, notificationTag, bundle, "workflows_notification");
            }

            @Override
            public void onError(int errorCode, String displayMessage, Exception e) {
                Log2.errorWithThrowable(logTag, e);
                String msg;
                if (sfWorkflow == null) {
                    msg = getString(R.string.strWorkflowChangeRequestedDefMessage);
                } else {
                    msg = getString(R.string.strWorkflowChangeRequestedMessageWithoutUser, sfWorkflow.getDisplayName());
                }
                showNotification(msg, notificationTag, bundle, "workflows_notification");
            }
        });
    }

    /**
     * Builds the file's default URL from the account and file id, then tries to load the item so
     * the bundle can also carry the parent folder URI and the message can name the file and
     * folder.
     */
    private void handleRequestedFileUploaded(final AccountModel account, final RequestedFileUploaded requestedFileUploaded) {
        final URI fileUri = ShareFileUtils.getDefaultUrl(account, requestedFileUploaded.getFileId());
        // The alias id is preferred and the share id used only when the alias is null, so all
        // uploads to the same request share one tag; later uploads replace the earlier
        // notification and switch to the plural wording in notifyRequestedFileUploaded.
        final String notificationTag = "RequestedFileUploaded" + (requestedFileUploaded.getAliasId() != null ? requestedFileUploaded.getAliasId() : requestedFileUploaded.getShareId()); //NON-NLS
        if (shouldSuppressNotification(account)) {
            // When suppressed, the bundle omits ParentFolderUri and the item is passed as null,
            // which selects the messages that name no file.
            Bundle bundle = createRequestedFileUploadedBundle(account, fileUri, null, notificationTag);
            notifyRequestedFileUploaded(account, requestedFileUploaded.getUploadedById(), bundle, notificationTag, null);
        } else {
            ServiceLocator2.getApiService().getItem(account, fileUri, (String) null, new ResultCallback<ItemViewModel>() {
                @Override
                public void onSuccess(ItemViewModel itemViewModel) {
                    // The parent of the uploaded item is taken as the folder; its URI is stored so
                    // the opened screen can locate the containing folder.
                    URI containerUrl = itemViewModel.getParent().getUri();
                    Bundle bundle = createRequestedFileUploadedBundle(account, fileUri, containerUrl, notificationTag);
                    notifyRequestedFileUploaded(account, requestedFileUploaded.getUploadedById(), bundle, notificationTag, itemViewModel);
                }

                @Override
                public void onError(int errorCode, String displayMessage, Exception e) {
                    Log2.errorWithThrowable(logTag, e);
                    Bundle bundle = createRequestedFileUploadedBundle(account, fileUri, null, notificationTag);
                    notifyRequestedFileUploaded(account, requestedFileUploaded.getUploadedById(), bundle, notificationTag, null);
                }
            });
        }
    }

    /**
     * Picks one of eight texts from three facts: whether the uploader lookup succeeds, whether
     * item details are known, and whether a notification with this tag is already showing, which
     * selects the plural wording for repeated uploads.
     */
    private void notifyRequestedFileUploaded(AccountModel account, String userId, final Bundle bundle, final String notificationTag, final ItemViewModel itemViewModel) {
        ServiceLocator2.getApiService().getUser(account, userId, new ResultCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser user) {
                if (itemViewModel == null) {
                    String msg;
                    // On API levels below M isNotificationActive always returns false, so the
                    // singular wording is used there every time.
                    if (isNotificationActive(notificationTag)) {
                        msg = getString(R.string.strRequestedUserFilesUploaded, user.getFullNameShort());
                    } else {
                        msg = getString(R.string.strRequestedFileUploadedMessageWithoutFile, user.getFullNameShort());
                    }
                    showNotification(msg, notificationTag, bundle, "items_notification");
                } else {
                    String msg;
                    if (isNotificationActive(notificationTag)) {
                        msg = getString(R.string.strRequestedUserFilesUploadedLocation, user.getFullNameShort(), itemViewModel.getParent().getName());
                    } else {
                        msg = getString(R.string.strRequestedFileUploadedMessage, user.getFullNameShort(), itemViewModel.getName(), itemViewModel.getParent().getName());
                    }
                    showNotification(msg, notificationTag, bundle, "items_notification");
                }
            }

            @Override
            public void onError(int errorCode, String displayMessage, Exception e) {
                Log2.errorWithThrowable(logTag, e);
                if (itemViewModel == null) {
                    String msg;
                    if (isNotificationActive(notificationTag)) {
                        msg = getString(R.string.strRequestedFilesUploaded);
                    } else {
                        msg = getString(R.string.strRequestedFileUploadedDefMessage);
                    }
                    showNotification(msg, notificationTag, bundle, "items_notification");
                } else {
                    // When the uploader lookup fails but the item is known, the item's creator
                    // first and last names, joined by a space, stand in for the uploader's short
                    // name.
                    String userFullNameShort = itemViewModel.getCreatorFirstName() + " " + itemViewModel.getCreatorLastName();
                    String msg;
                    if (isNotificationActive(notificationTag)) {
                        msg = getString(R.string.strRequestedUserFilesUploadedLocation, userFullNameShort, itemViewModel.getParent().getName());
                    } else {
                        msg = getString(R.string.strRequestedFileUploadedMessage, userFullNameShort, itemViewModel.getName(), itemViewModel.getParent().getName());
                    }
                    showNotification(msg, notificationTag, bundle, "items_notification");
                }
            }
        });
    }

    /**
     * Same pattern as the rejected handler: default text when suppressed or on lookup failure,
     * otherwise the completed message with the workflow title.
     */
    private void handleWorkflowCompleted(WorkflowCompleted workflowCompleted, AccountModel account) {
        final String notificationTag = "WorkflowCompleted" + workflowCompleted.getWorkflowId(); //NON-NLS
        final Bundle bundle = createWorkflowCompletedBundle(workflowCompleted.getWorkflowId(), account, notificationTag);
        if (shouldSuppressNotification(account)) {
            showNotification(getString(R.string.strWorkflowCompletedDefMessage), notificationTag, bundle, "workflows_notification");
        } else {
            ServiceLocator2.getApiService().getWorkflow(account, workflowCompleted.getWorkflowId(), new ResultCallback<SFWorkflow>() {
                @Override
                public void onSuccess(SFWorkflow sfWorkflow) {
                    WorkflowItem workflowItem = new WorkflowItemImpl(sfWorkflow);
                    String msg = getString(R.string.strWorkflowCompletedMessage, workflowItem.getTitle());
                    showNotification(msg, notificationTag, bundle, "workflows_notification");
                }

                @Override
                public void onError(int errorCode, String displayMessage, Exception e) {
                    Log2.errorWithThrowable(logTag, e);
                    showNotification(getString(R.string.strWorkflowCompletedDefMessage), notificationTag, bundle, "workflows_notification");
                }
            });
        }
    }

    /**
     * The workflow lookup result, or null on failure, is handed to notifyWorkflowInitiatedUser,
     * which posts the only notification for this event.
     */
    private void handleWorkflowInitiated(WorkflowInitiated workflowInitiated, AccountModel account) {
        final String notificationTag = "WorkflowInitiated" + workflowInitiated.getWorkflowId(); //NON-NLS
        final Bundle bundle = createWorkflowInitiatedBundle(workflowInitiated.getWorkflowId(), account, notificationTag);
        if (shouldSuppressNotification(account)) {
            showNotification(getString(R.string.strWorkflowInitiatedDefMessage), notificationTag, bundle, "workflows_notification");
        } else {
            ServiceLocator2.getApiService().getWorkflow(account, workflowInitiated.getWorkflowId(), new ResultCallback<SFWorkflow>() {
                @Override
                public void onSuccess(SFWorkflow sfWorkflow) {
                    notifyWorkflowInitiatedUser(account, workflowInitiated, sfWorkflow, bundle, notificationTag);
                }

                @Override
                public void onError(int errorCode, String displayMessage, Exception e) {
                    Log2.errorWithThrowable(logTag, e);
                    notifyWorkflowInitiatedUser(account, workflowInitiated, null, bundle, notificationTag);
                }
            });
        }
    }

    /**
     * Four texts: initiator and workflow type known; initiator only; workflow type only; neither,
     * which falls back to the default initiated message.
     */
    private void notifyWorkflowInitiatedUser(AccountModel account, WorkflowInitiated workflowInitiated, SFWorkflow sfWorkflow, Bundle bundle, String notificationTag) {
        ServiceLocator2.getApiService().getUser(account, workflowInitiated.getInitiatorId(), new ResultCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser initiator) {
                String msg;
                if (sfWorkflow == null) {
                    msg = getString(R.string.strWorkflowInitiatedMessageWithoutWF, initiator.getFullNameShort());
                } else {
                    msg = getString(R.string.strWorkflowInitiatedMessage, initiator.getFullNameShort(), sfWorkflow.getWorkflowType().a());
                }
                showNotification(msg, notificationTag, bundle, "workflows_notification");
            }

            @Override
            public void onError(int errorCode, String displayMessage, Exception e) {
                Log2.errorWithThrowable(logTag, e);
                String msg;
                if (sfWorkflow == null) {
                    msg = getString(R.string.strWorkflowInitiatedDefMessage);
                } else {
                    msg = getString(R.string.strWorkflowInitiatedMessageWithoutUser, sfWorkflow.getWorkflowType().a());
                }
                showNotification(msg, notificationTag, bundle, "workflows_notification");
            }
        });
    }

    /**
     * The same "ItemShared" plus share id tag is rebuilt in every branch and again in
     * notifyItemShared, so repeats for one share replace each other.
     */
    private void handleItemShared(final AccountModel account, final ItemShared itemShared, final boolean isRequest) {
        if (shouldSuppressNotification(account)) {
            final String tag = "ItemShared" + itemShared.getShareId(); //NON-NLS
            Bundle bundle = createItemSharedBundle(null, account, itemShared.getShareId(), tag, isRequest); //$NON-NLS-1$
            notifyItemShared(null, itemShared, isRequest, bundle);

        } else {
            // The share URL is built from the account's subdomain and domain; if it cannot be
            // parsed, buildShareUri yields null and that null is what goes to the share lookup.
            final URI shareUri = buildShareUri(account, itemShared.getShareId());

            ServiceLocator2.getApiService().getShare(shareUri, account, new ResultCallback<SFShare>() {
                @Override
                public void onSuccess(SFShare share) {
                    final String tag = "ItemShared" + itemShared.getShareId(); //NON-NLS
                    // A successful lookup adds the share's URI to the bundle as ShareUrl; the
                    // failure and suppressed paths build the bundle without it.
                    Bundle bundle = createItemSharedBundle(share, account, itemShared.getShareId(), tag, isRequest); //$NON-NLS-1$
                    notifyItemShared(share, itemShared, isRequest, bundle);
                }

                @Override
                public void onError(int errorCode, String displayMessage, Exception e) {
                    super.onError(errorCode, displayMessage, e);
                    final String tag = "ItemShared" + itemShared.getShareId(); //NON-NLS
                    Bundle bundle = createItemSharedBundle(null, account, itemShared.getShareId(), tag, isRequest); //$NON-NLS-1$
                    notifyItemShared(null, itemShared, isRequest, bundle);
                }
            }, isRequest);

        }
    }

    // check if notification is already active
    private boolean isNotificationActive(String tag) {
        // getActiveNotifications needs API level M, so on older devices this always reports no
        // active notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : activeNotifications) {
                // Only the tag is compared, not the notification id; tags are unique per event
                // type and object id here, so a match means the same event is already on screen.
                if (tag.equals(notification.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showNotification(String messageBody, String tag, Bundle bundle, String channelId) {

        // CLEAR_TOP with SINGLE_TOP lets an existing instance of the handler activity at the top
        // receive the new intent instead of a second copy being stacked.
        Intent  intent = new Intent(this, SFNotificationhandleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        // The request code is the current time in milliseconds cast to int, which keeps only the
        // low 32 bits, so it differs between calls and each notification gets its own pending
        // intent with its own extras.
        PendingIntent pendingIntent = PendingIntentFactory.getActivityPendingIntent(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(notificationIcon == null) {
            notificationIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon);
            if(notificationIcon != null) {
                // The icon is scaled to the platform's large-icon dimensions, read as float pixel
                // sizes and truncated to int.
                int height = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
                int width = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
                notificationIcon = Bitmap.createScaledBitmap(notificationIcon, width, height, true);
            }
        }

        String contentTitle = getString(R.string.app_name);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id is set both when creating the builder and again at the end; the handlers
        // use "items_notification" for file and share events and "workflows_notification" for
        // workflow events.
        NotificationCompat.Builder builder = ServiceLocator2.getNotificationHelper().createBuilder(this, channelId)
                .setSmallIcon(R.drawable.sf_notification)
                .setLargeIcon(notificationIcon)
                .setContentTitle((CharSequence) contentTitle)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent).setChannelId(channelId);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same numeric id is used for every notification, so the tag alone decides whether a
        // post replaces an existing notification or adds a new one.
        notificationManager.notify(tag, 3102012, builder.build());
    }

    private boolean isRequestShare(ItemShared itemShared) {
        return itemShared.getShareType() == ItemShared.ShareTypeEnum.REQUEST;
    }

    /**
     * Formats the Shares endpoint under the account's subdomain and domain with the share id in
     * parentheses, e.g. subdomain "a" and domain "b.c" with id "s1" give host a.b.c and path
     * /sf/v3/Shares(s1); a URISyntaxException is logged and null returned.
     */
    public static URI buildShareUri(final AccountModel account, final String shareId) {
        URI shareUrl = null;
        try {
            String strUrl = String.format("https://%s.%s/sf/v3/Shares(%s)", account.getSubdomain(), account.getDomain(), shareId);
            shareUrl = new URI(strUrl);
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable(logTag, e);
        }
        return shareUrl;
    }

    /**
     * Picks the request or share wording; when the share is known the message includes the share
     * creator's short name, otherwise a default text is used.
     */
    private void notifyItemShared(SFShare share, ItemShared itemShared, boolean isRequest, Bundle bundle) {
        final String tag = "ItemShared" + itemShared.getShareId(); //NON-NLS
        String msg;
        if (share == null) {
            if (isRequest) {
                msg = getString(R.string.strRequestFileDefNotificationMessage);
            } else {
                msg = getString(R.string.strFileShareDefNotificationMessage);
            }
        } else {
            if (isRequest) {
                msg = getString(R.string.strRequestFileNotificationMessage, share.getCreator().getFullNameShort());
            } else {
                msg = getString(R.string.strFileShareNotificationMessage, share.getCreator().getFullNameShort());
            }
        }
        showNotification(msg, tag, bundle, "items_notification");
    }

    /**
     * Bundle keys below are read back by the handler activity through the intent extras, so
     * changing a key string here breaks opening the share from the notification.
     */
    private Bundle createItemSharedBundle(
            final SFShare share, final AccountModel account,
            final String shareAlias,
            final String tag,
            boolean isRequest) {

        final String controlPlane = "ControlPlane"; //$NON-NLS-1$
        final String domain = "Domain"; //$NON-NLS-1$
        final String shareurl = "ShareUrl"; //$NON-NLS-1$
        final String shareAliasKey = "ShareAlias"; //$NON-NLS-1$
        final String accountIdKey = "AccountId"; //$NON-NLS-1$
        final String subDomainKey = "Subdomain"; //$NON-NLS-1$
        final String notificationTypeKey = "NotificationType"; //$NON-NLS-1$
        final String notificationTagKey = "NotificationTag"; //$NON-NLS-1$
        final String isRequestKey = "IsRequest"; //$NON-NLS-1$

        // The domain is split on dots, the first part stored as Domain and the second as
        // ControlPlane; e.g. "b.c" gives Domain "b" and ControlPlane "c". The domain must
        // therefore contain at least one dot.
        final String[] cpar = account.getDomain().split("[.]");

        Bundle b = new Bundle();
        b.putString(accountIdKey, account.getId());
        b.putString(subDomainKey, account.getSubdomain());
        b.putString(domain, cpar[0]);
        // The share id passed in is stored under ShareAlias; ShareUrl is added only when the share
        // lookup succeeded.
        b.putString(shareAliasKey, shareAlias);
        b.putString(controlPlane, cpar[1]);
        if (share != null) {
            b.putString(shareurl, share.getUri().toString());
        }

        b.putString(notificationTypeKey, "ItemShared"); //NON-NLS
        b.putString(notificationTagKey, tag);
        b.putBoolean(isRequestKey, isRequest);

        return b;
    }

    /**
     * Each of the four workflow bundle builders starts from the common account and workflow id
     * bundle and adds only its own tag and type, which the handler activity uses to tell the
     * events apart.
     */
    private Bundle createWorkflowCompletedBundle(
            final String workflowId, final AccountModel account, String notificationTag) {
        Bundle b = createWorkflowBundle(workflowId, account);
        b.putString("NotificationTag", notificationTag); //NON-NLS
        b.putString("NotificationType", "WorkflowCompleted"); //NON-NLS
        return b;
    }

    private Bundle createWorkflowInitiatedBundle(
            final String workflowId, final AccountModel account, String notificationTag) {
        Bundle b = createWorkflowBundle(workflowId, account);
        b.putString("NotificationTag", notificationTag); //NON-NLS
        b.putString("NotificationType", "WorkflowInitiated"); //NON-NLS
        return b;
    }

    private Bundle createWorkflowChangeRequestedBundle(
            final String workflowId, final AccountModel account, String notificationTag) {
        Bundle b = createWorkflowBundle(workflowId, account);
        b.putString("NotificationTag", notificationTag); //NON-NLS
        b.putString("NotificationType", "WorkflowChangeRequested"); //NON-NLS
        return b;
    }

    private Bundle createWorkflowRejectedBundle(
            final String workflowId, final AccountModel account, String notificationTag) {
        Bundle b = createWorkflowBundle(workflowId, account);
        b.putString("NotificationTag", notificationTag); //NON-NLS
        b.putString("NotificationType", "WorkflowRejected"); //NON-NLS
        return b;
    }

    private Bundle createWorkflowBundle(
            final String workflowId, final AccountModel account) {

        final String accountIdKey = "AccountId"; //$NON-NLS-1$
        // The key is spelled "WorkFlowId" with a capital F; readers of the bundle must use this
        // exact spelling.
        final String workflowIdKey = "WorkFlowId"; //$NON-NLS-1$
        Bundle b = new Bundle();
        b.putString(accountIdKey, account.getId());
        b.putString(workflowIdKey, workflowId);
        return b;
    }

    /**
     * FileUri is always written, so the default URL for the file must not be null; ParentFolderUri
     * appears only when the item lookup found the parent.
     */
    private static Bundle createRequestedFileUploadedBundle(AccountModel account, URI fileUrl, URI folderUrl, String notificationTag) {
        Bundle bundle = new Bundle();
        bundle.putString("AccountId", account.getId());
        bundle.putString("FileUri", fileUrl.toString());
        if (folderUrl != null) {
            bundle.putString("ParentFolderUri", folderUrl.toString());
        }
        bundle.putString("NotificationTag", notificationTag); //NON-NLS
        bundle.putString("NotificationType", "RequestedFileUploaded"); //NON-NLS
        return bundle;
    }

    /**
     * Looks the account up again and asks the account loader to load it only when it is not
     * cached, so a cached account for another user leads to no action.
     */
    private void fetchMissingUser(String userId) {
        AccountModel account = ViewModels.getAccountManager().getFileCache().findAccount(userId);

        if (account == null) {
            ServiceLocator2.getAccountLoader().loadAccount(userId);
        }
    }

    /**
     * Truth table: advanced security on gives false, so details are fetched; advanced security off
     * gives true when the services are locked or there is no session, and false when unlocked with
     * a live session.
     */
    private boolean shouldSuppressNotification(AccountModel account) {
        // details are suppressed only if advanced device security is not enabled
        return !(account.getAdvancedSecurity().getValue().booleanValue()) ? ViewModels.getAccountManager().getServices().isLocked() || ViewModels.getAccountManager().getServices().getSession() == null : false;
    }

}
