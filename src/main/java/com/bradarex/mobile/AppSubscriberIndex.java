/*
 * Builds a fixed lookup that tells greenrobot EventBus which methods on each subscriber class
 * handle which event types, so the bus can read them from here instead of scanning the class by
 * reflection. The static block fills one shared map when the class is first loaded, one
 * SimpleSubscriberInfo per subscriber class. Each entry lists method name, event type and, where
 * given, the thread mode. Once this index is added to an EventBus builder, the bus calls
 * getSubscriberInfo with the class of each object that registers. A null answer means the class is
 * not indexed, and EventBus then finds its handlers by reflection.
 */
package com.bradarex.mobile;

import com.bradarex.mobile.activities.login.LoginActivity;
import com.bradarex.mobile.dialogs.RecordAudioFragment;
import com.bradarex.mobile.editing.zip.ZipActivity;
import com.bradarex.mobile.tablet.activities.PendingTransactionActivity;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mobile.tablet.activities.main.MainCallbackHandler;
import com.bradarex.mobile.tablet.activities.main.MainEventHandler;
import com.bradarex.mvvm.account.RefreshMessage;
import com.bradarex.mvvm.account.ErrorTextMessage;
import com.bradarex.mvvm.account.ScopedItemViewModel;
import com.bradarex.mvvm.account.ConfirmDialogMessage;
import com.bradarex.mvvm.account.FolderSelectionMessage;
import com.bradarex.mvvm.account.ItemChooserAction;
import com.bradarex.mvvm.account.ShareLinkMessage;
import com.bradarex.mvvm.account.FileNameMessage;
import com.bradarex.mvvm.account.ViewChangeMessage;
import com.bradarex.mvvm.account.FileMessage;
import com.bradarex.mvvm.account.ItemMessage;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.account.RetryMessage;
import com.bradarex.mvvm.account.MdxMigrationMessage;
import com.bradarex.mvvm.account.NpsSurveyMessage;
import com.bradarex.mvvm.account.DismissEvent;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.account.FileFlagMessage;
import com.bradarex.mvvm.account.FileDetailMessage;
import com.bradarex.mvvm.account.ItemSourceMessage;
import com.bradarex.mvvm.account.ItemSourceRequest;
import com.bradarex.mvvm.account.BooleanMessage;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account.ItemHolderMessage;
import com.bradarex.mvvm.account.ItemDialogMessage;
import com.bradarex.mvvm.account.DialogDataMessage;
import com.bradarex.mvvm.account.ViewButtonTagMessage;
import com.bradarex.mvvm.account.TargetMessage;
import com.bradarex.mvvm.account.SignOutMessage;
import com.bradarex.mvvm.account.IntentActionMessage;
import com.bradarex.mvvm.account.AboutMessage;
import com.bradarex.mvvm.account.AuthMessage;
import com.bradarex.mvvm.account.LogoutMessage;
import com.bradarex.mvvm.account.ShowProgressMessage;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.account.StringPairEvent;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.account.EmptyEvent;
import com.bradarex.mvvm.account.ItemNavigation;
import com.bradarex.mvvm.account.UriNavigation;
import com.bradarex.mvvm.account.EditFileNavigation;
import com.bradarex.mvvm.account.PickMediaNavigation;
import com.bradarex.mvvm.account.ActivityResultNavigation;
import com.bradarex.mvvm.share.ShareItemView;
import com.bradarex.mvvm.model.RecordKey;
import com.bradarex.mvvm.sharing.ShareScreenHolder;
import com.bradarex.mvvm.sharing.ShareStateHolder;
import com.bradarex.mvvm.sharing.EmptyShareState;
import com.bradarex.mvvm.sharing.ShareAccountHolder;
import com.bradarex.mvvm.player.VideoPlayerOpenedEvent;
import com.bradarex.mvvm.workflow.ItemSelectedEvent;
import com.bradarex.mvvm.workflow.ItemClickedEvent;
import com.bradarex.mvvm.migration.MigrationPromptBase;
import com.bradarex.mvvm.contacts.ContactsPickerRequest;
import com.bradarex.mvvm.browse.EmptyHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Maps subscriber classes to the event handler methods they declare. */
public class AppSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class. It is written only during static initialization, which
     * the JVM completes before any other thread can use the class, so later reads from several
     * threads see a fully built map. A second entry for the same class would silently replace the
     * first.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<Class<?>, SubscriberInfo>();

    static {

        // The true argument is shouldCheckSuperclass, so EventBus also looks up this class's
        // superclasses in the index. Entries built without a ThreadMode default to
        // ThreadMode.POSTING: these onEvent methods run on whatever thread posted the event. Each
        // name and event type must match a method declared on this class, otherwise resolving the
        // entry fails when the subscriber registers.
        addSubscriberInfo(new SimpleSubscriberInfo(SFEntryPointActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ViewButtonMessage.class),
            new SubscriberMethodInfo("onEvent", ViewButtonTagMessage.class),
        }));

        // ThreadMode.MAIN delivers on the Android main thread. It invokes the method directly if
        // the event was posted from the main thread, and otherwise queues it there, so these
        // handlers may touch views.
        addSubscriberInfo(new SimpleSubscriberInfo(ZipActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", ItemEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", VideoPlayerOpenedEvent.class, ThreadMode.MAIN),
        }));

        // A single posting-thread handler, so an AuthMessage posted from a background thread is
        // handled on that background thread.
        addSubscriberInfo(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AuthMessage.class),
        }));

        // Like the entry above, this runs on the posting thread, so the handler for
        // ErrorTextMessage must not assume it is on the UI thread.
        addSubscriberInfo(new SimpleSubscriberInfo(RecordAudioFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ErrorTextMessage.class),
        }));

        // One overloaded onEventMainThread per event type, and EventBus picks the overload by the
        // posted event's class. With the library's default event inheritance, an event can also
        // reach handlers registered for its supertypes. So posting a subtype of, for example,
        // BaseViewModel may call more than one of these methods. The fully qualified names refer
        // to types that are not imported above.
        addSubscriberInfo(new SimpleSubscriberInfo(MainCallbackHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", ConnectorMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", FolderSelectionMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemNavigation.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", FileDetailMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", FileNameMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", UriNavigation.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", DialogDataMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", BooleanMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", StringPairEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", NamedToggleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", EmptyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", FileFlagMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", EditFileNavigation.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", SettingsMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ErrorInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", EmptyShareState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ShareAccountHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", EmptyHandler.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ShareScreenHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ContactsPickerRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemSelectedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ScopedItemViewModel.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.PairNavigation.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.BaseViewModel.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.ItemActionBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.SideMenuNavigation.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ViewChangeMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", PickMediaNavigation.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ShareStateHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", AboutMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", TargetMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.ItemTypeMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", RetryMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemChooserAction.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ActivityResultNavigation.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.ErrorMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.TextMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemSourceMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemSourceRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemDialogMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.bradarex.mvvm.account.ShareDetailMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", RefreshMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ConfirmDialogMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", VideoPlayerOpenedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", LogoutMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ShareLinkMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", MdxMigrationMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", MigrationPromptBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", RecordKey.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ShowProgressMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", SignOutMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", DismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", IntentActionMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", NpsSurveyMessage.class, ThreadMode.MAIN),
        }));

        // ViewChangeMessage is also listed for MainCallbackHandler. While instances of both are
        // registered, each receives every ViewChangeMessage on the main thread, in registration
        // order unless priorities differ.
        addSubscriberInfo(new SimpleSubscriberInfo(MainEventHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", FileMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ItemHolderMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", ViewChangeMessage.class, ThreadMode.MAIN),
        }));

        // Posting-thread delivery, so ShareItemView events reach this activity on the thread that
        // posted them.
        addSubscriberInfo(new SimpleSubscriberInfo(PendingTransactionActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ShareItemView.class),
        }));

    }

    /**
     * Uses the class reported by the info object itself as the key. Adding the same class twice
     * keeps only the later info.
     */
    private static void addSubscriberInfo(SubscriberInfo info) {
        subscriberInfos.put(info.getSubscriberClass(), info);
    }

    /**
     * The lookup matches only the exact class passed in, so an unregistered subclass of an indexed
     * class gets null here. EventBus asks separately for each superclass when
     * shouldCheckSuperclass is true.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> type) {
        SubscriberInfo info = subscriberInfos.get(type);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
