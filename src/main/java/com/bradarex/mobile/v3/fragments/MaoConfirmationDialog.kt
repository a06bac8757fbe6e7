/*
 * Shows a confirmation dialog whose content and controls are bound to the OfflineContract view
 * model. The view model is looked up on first read and unregistered in onRelease. Each onStart4
 * runs bindViews, which copies each observable's current value into its view and registers a
 * lifecycle-bound listener to apply later changes. Confirming calls makeOffline and closing calls
 * refresh, and both then dismiss. The switch writes its checked state back to getWifiState.
 */
package com.bradarex.mobile.v3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.pelvaro.binding.observable.DispatchingListener
import com.bradarex.mobile.tablet.R
import com.bradarex.mvvm.ViewModels
import com.bradarex.mvvm.offline.OfflineContract

class MaoConfirmationDialog : BladeDialogFragment() {

    /**
     * The lookup happens on the first read of viewModel (in bindViews or a click handler), not
     * when the dialog is constructed.
     */
    private val viewModel by lazy(ViewModelResolver)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_mao_confirmation, container)
    }

    /**
     * bindViews needs the inflated content view, because every lookup goes through requireView().
     */
    override fun onStart4() {
        super.onStart4()
        bindViews()
    }

    /**
     * Drops the shared OfflineContract registration once the dialog is released.
     */
    override fun onRelease() {
        super.onRelease()
        ViewModels.unregisterViewModel(OfflineContract::class.java)
    }

    fun bindViews() {
        // The close button refreshes the view model and then dismisses; it never calls
        // makeOffline.
        requireView().findViewById<ImageButton>(R.id.dialog_titlebar_close_button).setOnClickListener{
            viewModel.refresh()
            dismiss()
        }

        val b = requireView().findViewById<Button>(R.id.btnMOAConfirm)
        // This sets the initial label once; the listener below applies later changes.
        b.text = viewModel.getActionText().get()

        viewModel.getActionText().bindDispatched(object : DispatchingListener<String>(lifecycleHelper) {
            override fun onDispatched(s: String?, t: String?) {
                // The listener ignores both dispatched arguments and rereads the observable. It
                // also looks the button up again instead of using b.
                requireView().findViewById<Button>(R.id.btnMOAConfirm).text = viewModel.getActionText().get()
            }
        })

        // makeOffline is called before dismiss, so the request is made while the dialog is still
        // showing.
        b.setOnClickListener {
            viewModel.makeOffline()
            dismiss()
        }

        val v = requireView().findViewById<TextView>(R.id.moaDialogText)
        v.text = viewModel.getConfirmationText().get()

        viewModel.getConfirmationText().bindDispatched(object : DispatchingListener<String>(lifecycleHelper) {
            override fun onDispatched(s: String?, t: String?) {
                requireView().findViewById<TextView>(R.id.moaDialogText).text = viewModel.getConfirmationText().get()
            }
        })

        val rl = requireView().findViewById<RelativeLayout>(R.id.moaSettingLayout)

        // true makes the settings block VISIBLE. false makes it GONE, which removes it from layout
        // rather than only hiding it.
        if (viewModel.showDataSetting().get()) {
            rl.visibility = View.VISIBLE
        } else {
            rl.visibility = View.GONE
        }

        viewModel.showDataSetting().bindDispatched(object : DispatchingListener<Boolean>(lifecycleHelper) {
            override fun onDispatched(s: Boolean?, t: Boolean?) {
                val layout = requireView().findViewById<RelativeLayout>(R.id.moaSettingLayout)
                if (viewModel.showDataSetting().get()) {
                    layout.visibility = View.VISIBLE
                } else {
                    layout.visibility = View.GONE
                }
            }
        })

        val s = requireView().findViewById<Switch>(R.id.maoCellDataSwitch)
        s.isChecked = viewModel.getWifiState().get()

        // A user toggle writes straight into getWifiState; the binding below carries model changes
        // back to the switch.
        requireView().findViewById<Switch>(R.id.maoCellDataSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.getWifiState().setValue(isChecked)
        }

        viewModel.getWifiState().bindDispatched(object : DispatchingListener<Boolean>(lifecycleHelper) {
            override fun onDispatched(b: Boolean?, t: Boolean?) {
                // Unlike the other listeners, this uses the first dispatched argument directly,
                // and the !! throws NullPointerException when that argument is null.
                requireView().findViewById<Switch>(R.id.maoCellDataSwitch).isChecked = b!!
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Initializer of the lazy [viewModel] property.
     */
    private object ViewModelResolver : () -> OfflineContract {
        /**
         * Runs on the first read of viewModel and casts whatever is registered for OfflineContract.
         */
        override fun invoke()
                = ViewModels.getViewModel(OfflineContract::class.java) as OfflineContract
    }
}
