/*
 * Shows the transfer queue as a sectioned list made of headers and rows. rebuildItems reads the
 * QueueManager's entries and sorts each into an in-progress group or a failed group by
 * hasExceededAttempts. It then adds the adapter's own pendingItems under the completed header, all
 * in one flat items list. getItemViewType picks a view type from each entry's runtime type, and
 * onCreateViewHolder and onBindViewHolder switch on that same enum ordinal. Header buttons and row
 * buttons either open the removal dialog or drop entries from pendingItems and report this through
 * QueueAdapterCallback. Changes to pendingItems show on screen only after refresh rebuilds the
 * list.
 */
package com.bradarex.mobile.tablet

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bradarex.common.FileUtils
import com.bradarex.core.log.Log2
import com.bradarex.mobile.dataobjects.v3.QueueEntry
import com.bradarex.mobile.dataobjects.v3.QueueItem
import com.bradarex.mobile.fileactions.AppUtils
import com.bradarex.mobile.v3.fragments.QueueDialogs
import com.bradarex.mvvm.model.QueueManager
import com.bradarex.mvvm.model.RecordKey
import com.bradarex.mvvm.services.ServiceLocator2
import kotlinx.android.extensions.LayoutContainer

/**
 * context must be an Activity, because showItems casts it before opening the removal dialog.
 */
class QueueItemAdapter(val context : Context,
                       val queueListViewModel : QueueManager,
                       val callback: QueueAdapterCallback) : RecyclerView.Adapter<QueueItemAdapter.BaseViewHolder>()
{

    /**
     * Called after one or all entries leave pendingItems; the adapter does not rebuild itself
     * then, so the rows on screen stay the same until refresh runs.
     */
    interface QueueAdapterCallback
    {
        fun onPendingCleared()
    }

    private val tag = "QueueItemAdapter"
    /**
     * Flat display list of headers and QueueItems; adapter positions index straight into it.
     */
    private val items = ArrayList<QueueEntry>()
    /**
     * Kept across rebuilds and the only source of the completed section; it fills only through
     * addPendingItem.
     */
    private val pendingItems = ArrayList<QueueItem>()

    /**
     * Built once and reused on every rebuild; each header holds a method reference that its button
     * runs.
     */
    private val inProgressHeader = SectionItem(context.getString(R.string.strInProgress), context.getString(R.string.strCancelAll), ::cancelAllInProgress)
    private val completedHeader = SectionItem(context.getString(R.string.strCompleted), context.getString(R.string.strClearAll), ::clearAllCompleted)
    private val failedHeader = SectionItem(context.getString(R.string.strFailed), context.getString(R.string.strDeleteAll), ::removeAllFailed)

    init
    {
        // Works only because items and pendingItems are declared above this block, so both are
        // already initialised when it runs.
        rebuildItems(queueListViewModel)
    }

    private enum class ViewType
    {
        ITEM,
        HEADER
    }

    /**
     * Implements QueueEntry so headers can sit in the same list as QueueItems.
     */
    class SectionItem(val name : String, val actionName: String, val actionHandler: () -> Unit) : QueueEntry

    private fun rebuildItems(queueListViewModel : QueueManager)
    {
        val allItems = queueListViewModel.items

        // Each entry lands in exactly one group. For example, manager entries a, b, c with only c
        // over its attempt limit give [in-progress header, a, b, failed header, c].
        val errorItems = allItems.filter { it.item.hasExceededAttempts() }.map { it.item }
        val activeItems = allItems.filter { !it.item.hasExceededAttempts() }.map { it.item }

        // The list is rebuilt from scratch, and a section with no entries gets no header.
        items.clear()

        if (!activeItems.isEmpty())
        {
            items.add(inProgressHeader)
            items.addAll(activeItems)
        }

        if (!errorItems.isEmpty())
        {
            items.add(failedHeader)
            items.addAll(errorItems)
        }

        if (!pendingItems.isEmpty())
        {
            items.add(completedHeader)
            items.addAll(pendingItems)
        }

        // Full rebind with no per-row change events.
        notifyDataSetChanged()
    }

    private fun cancelAllInProgress()
    {
        // Reads the manager rather than items, so the dialog gets the current entries even if the
        // displayed list is stale.
        val items = queueListViewModel.items.filter { !it.item.hasExceededAttempts() }.map { it.item }
        showItems(items)
    }

    private fun removeAllFailed()
    {
        val items = queueListViewModel.items.filter { it.item.hasExceededAttempts() }.map { it.item }
        showItems(items)
    }

    private fun clearAllCompleted()
    {
        // Empties the list without a rebuild; the callback is the only signal.
        pendingItems.clear()
        callback.onPendingCleared()
    }

    private fun showItems(items : List<QueueItem>)
    {
        // Throws ClassCastException if context is not an Activity.
        QueueDialogs.showRemoveQueueDialog(context as Activity, items, null)
    }

    fun refresh()
    {
        rebuildItems(queueListViewModel)
    }

    /**
     * Neither rebuilds nor notifies, so the entry appears on the next refresh; adding the same
     * item twice shows it twice.
     */
    fun addPendingItem(item : QueueItem)
    {
        pendingItems.add(item)
    }

    fun updateItemProgress(localId : Long, filename : String, transferred: Long) {

        // Searches only the displayed list, so an entry added to the manager since the last
        // rebuild is not found and the update is silently dropped. Each call that finds a row
        // rebinds every row.
        val item = items.filterIsInstance<QueueItem>().find { it.localId == localId }

        if (item != null)
        {
            item.bytesTransferred = transferred
            notifyDataSetChanged()

            Log2.debug(tag, "updateItem: transferred - $transferred of ${item.fileSize} for file: $filename")
        }
    }

    /**
     * The pendingItems check also catches entries added since the last rebuild, which items does
     * not hold yet.
     */
    fun isEmpty() = items.isEmpty() && pendingItems.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder
    {
        val inflater = LayoutInflater.from(parent.context)

        var viewHolder : BaseViewHolder

        // viewType is the enum ordinal returned by getItemViewType.
        when (viewType) {
            ViewType.ITEM.ordinal -> {
                viewHolder = ItemViewHolder(inflater.inflate(R.layout.queue_item, parent, false))
            }
            ViewType.HEADER.ordinal -> {
                viewHolder = SectionViewHolder(inflater.inflate(R.layout.queue_section_header, parent, false))
            }
            else -> {
                throw IllegalArgumentException("Unsupported view type: $viewType")
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        // A holder whose type matches neither case is left unbound.
        when (holder.itemViewType) {

            ViewType.ITEM.ordinal -> {
                ((holder as ItemViewHolder).bind(items[position] as QueueItem))
            }

            ViewType.HEADER.ordinal -> {
                (holder as SectionViewHolder).bindHeader(items[position] as SectionItem)
            }
        }

    }

    override fun getItemViewType(position : Int) : Int
    {
        val viewType : Int
        var entry = items[position]

        // Any QueueEntry other than these two types is rejected, which fails onBindViewHolder and
        // onCreateViewHolder early.
        when (entry)
        {
            is QueueItem-> {
                viewType = ViewType.ITEM.ordinal
            }
            is SectionItem -> {
                viewType = ViewType.HEADER.ordinal
            }

            else -> {
                throw IllegalArgumentException("invalid view type")
            }
        }

        return viewType
    }

    override fun getItemCount(): Int
    {
        return items.size
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            LayoutContainer {
        /**
         * Exposes itemView as the container for Kotlin Android Extensions view lookups.
         */
        override val containerView: View?
            get() = itemView
    }

    private inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        fun bind(item: QueueItem) {

            val nameViewItem = itemView.findViewById<TextView>(R.id.queue_item_name)
            nameViewItem.text = item.getFileName()

            val rowButton = itemView.findViewById<ConstraintLayout>(R.id.queue_item_root)

            rowButton.setOnClickListener({
                openItem(item)
            })


         // The trailing button removes the entry; tapping the row opens it.
         itemView.findViewById<ImageButton>(R.id.queue_item_button)
                .setOnClickListener({
                    removeItem(item)
                })

            val statusIcon = itemView.findViewById<ImageView>(R.id.queue_item_icon)
            statusIcon.setImageResource(ServiceLocator2.getFileIcons().getIcon(item.getFileName()))

            val statusView = itemView.findViewById<TextView>(R.id.queue_item_details)
            statusView.text = describeStatus(item)
        }


        private fun removeItem(item: QueueItem) {

            // A finished entry only leaves the local pending list, while an unfinished one goes
            // through the removal dialog.
            if (item.isTransferComplete)
            {
                pendingItems.remove(item)
                callback.onPendingCleared()
            }
            else
            {
                showItems(listOf(item))
            }
        }

        private fun openItem(item : QueueItem) : Unit
        {
            // Finished entries show a snackbar. Failed uploads go to openFile, and failed
            // downloads show a snackbar. Active downloads also show a snackbar, and only active
            // uploads reach previewItem.
            if (item.isTransferComplete)
            {
                AppUtils.showSnackbar(itemView, context.getString(R.string.strUnavailableCannotBeViewed), Snackbar.LENGTH_SHORT)
            }
            else if (item.hasExceededAttempts())
            {
                if (item.isUpload())
                {
                    openFile(item)
                }
                else
                {
                    AppUtils.showSnackbar(itemView, context.getString(R.string.strDownloadCannotBeViewed), Snackbar.LENGTH_SHORT)
                }

            }
            else
            {
                if (item.isDownload)
                {
                    AppUtils.showSnackbar(itemView, context.getString(R.string.strDownloadCannotBeViewed), Snackbar.LENGTH_SHORT)
                }
                else
                {
                    previewItem(item)
                }
            }
        }

        private fun previewItem(item : QueueItem)
        {
            // If the manager returns null for this item, the tap does nothing.
            val transfer = queueListViewModel.getItem(item)

            if (transfer != null)
            {
                // Entries whose getLabelOne is a zip MIME type are refused; everything else is
                // opened by the transfer.
                if (FileUtils.isZipMimeType(transfer.getLabelOne()))
                {
                    AppUtils.showSnackbar(itemView, context.getString(R.string.strCannotBeViewed), Snackbar.LENGTH_SHORT)
                }
                else
                {
                    transfer.openFile()
                }
            }
        }

        private fun openFile(item : QueueItem)
        {
            // Nothing is opened here; the adapter only posts a RecordKey for the item's local id
            // on the event bus.
            ServiceLocator2.getEventBus().dispatch(RecordKey(item.getLocalId()))
        }

        private fun describeStatus(item : QueueItem) : String
        {
            // Label inserted into the completed, progress and pending strings.
            val uploadOrDownload = if (item.isUpload()) context.getString(R.string.strUpload) else context.getString(R.string.strDownload)

            val status : String

            // Order sets precedence: failure beats completion, which beats progress. For example,
            // an active upload with 512 of 2048 bytes sent reaches the progress branch, with both
            // sizes passed through formatFileSize.
            if (item.hasExceededAttempts())
            {
                status = if (item.isUpload) context.getString(R.string.strTapToRetry) else context.getString(R.string.strDownloadFailed)
            }
            else if (item.isTransferComplete())
            {
                status = context.getString(R.string.strTransferCompleted, uploadOrDownload)
            }
            else if (item.bytesTransferred > 0)
            {
                val completed = FileUtils.formatFileSize(item.bytesTransferred)
                val total = FileUtils.formatFileSize(item.fileSize)

                status = context.getString(R.string.strTransferProgress, uploadOrDownload, completed, total)
            }
            else
            {
                // No bytes moved yet, so the entry is shown as pending.
                status = context.getString(R.string.strTransferPending, uploadOrDownload)
            }

            return status
        }
    }

    inner class SectionViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Fills the header title and action text, and wires the action button to the section's
         * handler, which runs on each click.
         */
        fun bindHeader(item: SectionItem) {
            val titleView = itemView.findViewById<TextView>(R.id.queue_section_title)
            titleView.text = item.name

            val button = itemView.findViewById<Button>(R.id.queue_section_button)
            button.text = item.actionName

            itemView.findViewById<Button>(R.id.queue_section_button)
                    .setOnClickListener { item.actionHandler() }
        }
    }
}
