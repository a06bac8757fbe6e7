/*
 * Shows the transfer queue as a dialog with a list of queued uploads and downloads, an empty-state
 * layout and a button that pauses or resumes background transfers. onCreated builds the adapter
 * and registers the upload and download progress receivers and the QueueManager view model.
 * onResumed registers a receiver for queue-change broadcasts and reloads the list, onPaused
 * removes that receiver, and onDestroyed undoes the rest. Progress broadcasts go through
 * onTransferProgress into the adapter, while queue changes and pending-cleared callbacks all go
 * through refreshQueueItems, which reloads items from SyncManager.
 */
package com.bradarex.mobile.v3.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.bradarex.analytics.AnalyticsInfo
import com.bradarex.analytics.Tracker2
import com.bradarex.core.event.Event
import com.bradarex.core.event.TimedState
import com.bradarex.core.log.Log2
import com.bradarex.mobile.AppDialogFragment
import com.bradarex.mobile.SFBroadcastReceiver
import com.bradarex.mobile.dataobjects.v3.QueueItem
import com.bradarex.mobile.queue.QueueListener
import com.bradarex.mobile.shared.progress.ProgressIntents
import com.bradarex.mobile.sync.SFSystemMonitor
import com.bradarex.mobile.sync.QueueManager as SyncManager
import com.bradarex.mobile.sync.TransferService
import com.bradarex.mobile.sync3.FileSyncAdapter
import com.bradarex.mobile.tablet.QueueItemAdapter
import com.bradarex.mobile.tablet.R
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity
import com.bradarex.mvvm.ViewModels
import com.bradarex.mvvm.model.QueueManager

class SFGenericQueueFragment : AppDialogFragment() {
    private val logTag = "SFGenericQueueFragment"

    /**
     * Set in onCreated; refreshQueueItems and onTransferProgress both use it, so neither may run
     * before onCreated.
     */
    private lateinit var adapter: QueueItemAdapter
    private lateinit var uploadListener: SFEntryPointActivity.SFUploadProgressListener
    private lateinit var downloadListener: SFEntryPointActivity.SFDownloadProgressListener
    private lateinit var queueListener: QueueListener
    private lateinit var broadcastListener: SFBroadcastReceiver

    // Broadcasts after which the queue list is reloaded
    private val queueChangeFilter = IntentFilter().apply {
        addAction("com.bradarex.mobile.sfsync.downloadcontentupdated")
        addAction("com.bradarex.mobile.sfsync.uploadcontentupdated")
        addAction(SFSystemMonitor.cancelUploadAction)
        addAction(SFSystemMonitor.cancelDownloadAction)
    }

    /**
     * Registered with ViewModels in onCreated and unregistered in onDestroyed; refreshQueueItems
     * fills it before telling the adapter to refresh.
     */
    private val queueViewModel = QueueManager()

    override fun onCreated(savedInstanceState: Bundle?) {
        super.onCreated(savedInstanceState)
        // refreshListener is a property initialized during construction, so it is already set here
        // even though it is declared further down the class.
        adapter = QueueItemAdapter(activity, queueViewModel, refreshListener)

        // Intent to observe both upload and download progress events
        uploadListener = SFEntryPointActivity.SFUploadProgressListener(
            activity,
            TransferCallbackListener { context, intent -> onTransferProgress(context, intent) }
        )

        // Both progress listeners forward to onTransferProgress: the upload one wraps the lambda
        // as an IntentLauncher and the download one as an IntentHandler.
        downloadListener = SFEntryPointActivity.SFDownloadProgressListener(
            activity,
            ProgressCallbackListener { context, intent -> onTransferProgress(context, intent) }
        )

        // Any queue change reported through this listener reloads the whole list; the listener is
        // stopped in onDestroyed.
        queueListener = object : QueueListener(activity) {
            override fun onQueueChanged() {
                refreshQueueItems()
            }
        }

        // These progress receivers stay registered until onDestroyed, so progress keeps reaching
        // the adapter while the fragment is paused, unlike the queue-change receiver.
        activity.apply {
            registerReceiver(uploadListener, SFEntryPointActivity.SFUploadProgressListener.uploadProgressFilter)
            registerReceiver(downloadListener, SFEntryPointActivity.SFDownloadProgressListener.downloadProgressFilter)
        }

        ViewModels.registerViewModel(QueueManager::class.java, queueViewModel)

        Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.Queue)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.queue_fragment, container, false)
    }

    override fun onContentViewCreated(view: View?, savedInstanceState: Bundle?) {
        this.view!!.findViewById<TextView>(R.id.dialog_titlebar_text).setText(R.string.strQueue)
        this.view!!.findViewById<ImageButton>(R.id.dialog_titlebar_close_button).setOnClickListener {
            dismiss()
        }

        this.view!!.findViewById<RecyclerView>(R.id.queue_recyclerview).layoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.queue_recyclerview).adapter = adapter

        this.view!!.findViewById<Button>(R.id.UploadQueue_toggleTransfers).setOnClickListener {
            toggleTransfers()
        }

        // Sets the button label from the current account's transfer state before the user can
        // press it.
        updateToggleButton()
    }

    override fun onResumed() {
        // A new receiver is created on every resume and registered with the same filter it checks,
        // so only the four queue-change actions trigger a reload.
        broadcastListener = object : SFBroadcastReceiver() {
            override fun onReceived(context: Context, intent: Intent) {
                if (queueChangeFilter.hasAction(intent.action)) {
                    refreshQueueItems()
                }
            }
        }
        activity.registerReceiver(broadcastListener, queueChangeFilter)
        // Reloads right away, because queue changes that happened while paused sent broadcasts
        // that this receiver did not get.
        refreshQueueItems()
        super.onResumed()
    }

    override fun onPaused() {
        // Pairs with the registration in onResumed, so the queue-change receiver is registered
        // only while the fragment is resumed.
        unregisterSafely(broadcastListener) {
            activity.unregisterReceiver(broadcastListener)
        }
        super.onPaused()
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // Clears the account manager's queue state before the view model and listeners are
        // unregistered.
        ViewModels.getAccountManager().queueState().set(null)

        ViewModels.unregisterViewModel(QueueManager::class.java)

        // Each unregistration is wrapped on its own, so a failure in one does not stop the others
        // from running.
        unregisterSafely(queueListener) {
            QueueListener.stop(queueListener)
        }
        unregisterSafely(uploadListener) {
            activity.unregisterReceiver(uploadListener)
        }
        unregisterSafely(downloadListener) {
            activity.unregisterReceiver(downloadListener)
        }
    }

    /**
     * Runs block only for a non-null receiver. It logs any exception the block throws instead of
     * rethrowing it, for example the IllegalArgumentException that unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private fun unregisterSafely(receiver: SFBroadcastReceiver?, block: (BroadcastReceiver) -> Unit) {
        if (receiver != null) {
            try {
                block(receiver)
            } catch (e: Exception) {
                Log2.warnWithError(logTag, "Failed to unregister listener: ${receiver.javaClass.simpleName}", e)
            }
        }
    }

    /**
     * Exactly one of the empty layout and the list is visible: empty shows the layout and hides
     * the list, and otherwise the reverse.
     */
    private fun setEmptyState(empty: Boolean) {
        view!!.findViewById<LinearLayout>(R.id.emptyQueueLayout).visibility =
            if (empty) View.VISIBLE else View.GONE
        view!!.findViewById<RecyclerView>(R.id.queue_recyclerview).visibility =
            if (!empty) View.VISIBLE else View.GONE
    }

    private fun updateToggleButton() {
        // Only an explicit false counts as paused. A missing account or a null flag compares
        // unequal to false, so the label stays at Pause.
        val transfersPaused =
            ViewModels.getAccountManager().currentAccount().get()?.isBackgroundTransferEnabled?.get() == false
        view!!.findViewById<Button>(R.id.UploadQueue_toggleTransfers).text =
            getString(if (transfersPaused) R.string.strEnableTransfers else R.string.strPauseTransfers)
    }

    private fun toggleTransfers() {
        // Does nothing when there is no current account.
        ViewModels.getAccountManager().currentAccount().get()?.let { account ->
            val isEnabled = account
                .isBackgroundTransferEnabled
                .get()
            // The event names the new state: a currently enabled account sends QueuePause, and a
            // disabled one sends QueueResume.
            Tracker2.send(if (isEnabled) Event.QueuePause else Event.QueueResume)

            account.isBackgroundTransferEnabled.set(!isEnabled)

            updateToggleButton()

            // The service is started on both pause and resume; a sync is requested only when
            // transfers are now enabled.
            TransferService.startService(activity)
            if (account.isBackgroundTransferEnabled.get()) {
                FileSyncAdapter.requestSync(activity)
            }
        }
    }

    /**
     * When the adapter reports that its pending items are cleared, the whole list is reloaded from
     * SyncManager.
     */
    private val refreshListener = object : QueueItemAdapter.QueueAdapterCallback {
        override fun onPendingCleared() {
            refreshQueueItems()
        }
    }

    private fun refreshQueueItems() {
        // The view model gets the current queued items before the adapter refreshes, so both the
        // list and the empty-state check see the new items.
        queueViewModel.setItems(SyncManager.getQueuedItems())
        adapter.refresh()

        setEmptyState(adapter.isEmpty())
    }

    /**
     * Completion broadcasts add the finished QueueItem to the adapter's pending items. Progress
     * broadcasts pass the transfer ID, the details text and the progress value to the matching
     * row. Any other action is ignored.
     */
    private fun onTransferProgress(context: Context, intent: Intent) {
        when (intent.action) {
            "com.bradarex.mobile.sfsync.downloadcomplete", "com.bradarex.mobile.sfsync.uploadcomplete" -> {
                // Expects completion broadcasts to carry extras with a QueueItem under the key
                // queueItem.
                val item = intent.extras!!.get("queueItem") as QueueItem
                adapter.addPendingItem(item)
            }

            "com.bradarex.mobile.sfsync.downloadprogressupdated", "com.bradarex.mobile.sfsync.uploadprogressupdated" -> {
                // Bundle.getLong returns 0 when the key is absent, so an update without transID
                // targets ID 0.
                val transid = intent.extras!!.getLong("transID")
                val progressdetails = intent.extras!!.getString(ProgressIntents.progressDetailsAction)
                val progress = intent.extras!!.getLong(ProgressIntents.progressAction)
                adapter.updateItemProgress(transid, progressdetails, progress)
            }
        }
    }
}
