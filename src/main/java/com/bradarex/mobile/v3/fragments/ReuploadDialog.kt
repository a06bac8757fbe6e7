/*
 * Shows a dialog of actions for a single queue item: retry, change destination, delete or cancel.
 * newInstance stores the chosen item as a parcelable in the arguments, and item unparcels it on
 * first use. Retry and change destination dismiss first and then hand the item to QueueManager or
 * the host activity. Delete leaves dismissal to the confirmation dialog's listener. The host
 * activity must be a MainActivity for those two actions.
 */
package com.bradarex.mobile.v3.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.bradarex.mobile.dataobjects.v3.QueueItem
import com.bradarex.mobile.sync.QueueManager
import com.bradarex.mobile.tablet.R
import com.bradarex.mobile.tablet.activities.main.MainActivity

class ReuploadDialog : BladeDialogFragment() {
    /**
     * The !! throws NullPointerException when the arguments hold nothing under ITEM_KEY, for
     * example in an instance built without newInstance.
     */
    private val item: QueueItem by lazy { arguments.getParcelable<QueueItem>(ITEM_KEY)!! }
    /**
     * activity is read on every access instead of being cached.
     */
    private val c: Context get() = activity

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.reupload_fragment, container)
    }

    override fun onContentViewCreated(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.dialog_titlebar_text).setText(R.string.strReuploadPrompt)
        requireView().findViewById<ImageButton>(R.id.dialog_titlebar_close_button)
            .setOnClickListener {
                dismiss()
            }
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener {
            retryItem()
        }

        requireView().findViewById<Button>(R.id.btnChangeDest).setOnClickListener {
            changeDestination()
        }

        requireView().findViewById<Button>(R.id.btnDeleteFile).setOnClickListener {
            showDeleteConfirmation()
        }
    }

    /**
     * The dialog is dismissed before the requeue. The item still resolves afterwards because it
     * comes from the arguments.
     */
    private fun retryItem() {
        dismiss()
        QueueManager.requeueItem(item)
    }

    private fun changeDestination() {
        // The cast to MainActivity throws ClassCastException when the dialog is hosted by any
        // other activity.
        dismiss()
        (c as MainActivity).showDestinationPicker(item)
    }

    private fun showDeleteConfirmation() {
        // The item is passed as a one-element list. This dialog stays open until the confirmation
        // calls the listener that dismisses it.
        QueueDialogs.showRemoveQueueDialog(c as MainActivity, listOf(item), DialogInterface.OnClickListener { _, _ ->
            dismiss()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView();
    }

    companion object {
        /**
         * This is the single key that newInstance writes and item reads.
         */
        private const val ITEM_KEY = "queueItem"

        /**
         * Looks up the item among those visible to the user and throws IllegalArgumentException
         * when no row has this localId. The item goes into the arguments, so a dialog the system
         * recreates has it again; the context used is the host activity.
         */
        fun newInstance(c: Context, localId: Long): ReuploadDialog {
            val queueItem = QueueManager.getVisibleToTheUser().let {
                // Only rows returned by getVisibleToTheUser are searched, and the first row whose
                // localId matches is used.
                it.firstOrNull { it.localId == localId } ?: throw IllegalArgumentException("Queue row id does not exist")
            }
            val dialog = ReuploadDialog()
            dialog.arguments = Bundle().apply { putParcelable(ITEM_KEY, queueItem) }
            return dialog
        }
    }
}
