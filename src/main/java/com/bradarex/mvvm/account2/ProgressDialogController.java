/*
 * Wraps an Android ProgressDialog and keeps it in sync with a ProgressViewModel. The constructor
 * picks the dialog theme, attaches listeners and applies the initial title, message and cancelable
 * state. From then on, the view model drives the dialog through bindings on its visibility,
 * message and cancelable values. The dialog reports show, dismiss and cancel back through the same
 * view model. Once the dialog is dismissed, the controller drops it, so later calls and updates
 * have no effect.
 */
package com.bradarex.mvvm.account2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.Lifetime;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;

public class ProgressDialogController
{
	public final ProgressViewModel viewModel;

	/**
	 * Lifetime that owns the visibility, message and cancelable bindings made in bindObservers.
	 */
	private final Lifetime observer;
	/**
	 * The dismiss listener sets this to null, which is why show, dismiss and each binding check it
	 * before use.
	 */
	private ProgressDialog dialog;

	/**
	 * Create controller for Progress binding
	 *
	 * @param context   Context
	 * @param viewModel View Model for the progress dialog
	 */
	public ProgressDialogController(final Context context, final ProgressViewModel viewModel)
	{
		dialog = null;
		observer = new DisposeBag();
		this.viewModel = viewModel;

		// When the title is absent but a message is present, the dialog uses the device-default
		// panel theme instead of the standard one.
		boolean hasOnlyMessage = viewModel.getTitle().getOverhang() && !viewModel.getMessage().getOverhang();

		this.dialog = (hasOnlyMessage) ?
				new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Panel)
				: new ProgressDialog(context);

		bindObservers();
		if (!viewModel.getTitle().getOverhang())
		{
			dialog.setTitle(viewModel.getTitle().reset());
		}

		if (!viewModel.getMessage().getOverhang())
		{
			dialog.setMessage(viewModel.getMessage().reset());
		}

		dialog.setCancelable(viewModel.isCancelable().reset());
	}

	/**
	 * Show the progress dialog
	 */
	public void show()
	{
		if (this.dialog != null)
		{
			dialog.show();
			// Showing writes true into the shared visibility value, so the view model sees the
			// dialog as visible; the dismiss listener writes false again.
			this.viewModel.getVisible().set(true);
		}
	}

	/**
	 * Hide the progress dialog
	 */
	public void dismiss()
	{
		// The isShowing guard makes dismissing a hidden dialog do nothing. An
		// IllegalArgumentException from dismiss is logged here instead of being thrown to the
		// caller.
		if (dialog != null && dialog.isShowing())
		{
			try
			{
				dialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
				Log2.errorWithThrowable("Progress", e);
			}
		}
	}

	private void bindObservers()
	{
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				viewModel.getVisible().set(false);
				// Clearing the reference makes the controller single-use: after dismissal, show()
				// and later message or cancelable updates are ignored.
				ProgressDialogController.this.dialog = null;
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// In Android, cancelling a dialog also dismisses it, so the dismiss listener above
				// runs after this callback.
				viewModel.onCancel();
			}
		});
		viewModel.getVisible().bindTo(observer, new ValueListener<Boolean>()
		{
			@Override
			public void onChanged(Boolean newValue, Boolean oldValue)
			{
				// Only false acts here: setting visibility to true does not open the dialog,
				// because only show() does that.
				if (!newValue)
				{
					dismiss();
				}
			}
		});

		viewModel.getMessage().bindTo(observer, new ValueListener<String>()
		{
			@Override
			public void onChanged(String newValue, String oldValue)
			{

				if (dialog != null)
				{
					dialog.setMessage(newValue);
				}
			}
		});

		viewModel.isCancelable().bindTo(observer, new ValueListener<Boolean>()
		{
			@Override
			public void onChanged(Boolean newValue, Boolean oldValue)
			{
				if (dialog != null)
				{
					dialog.setCancelable(newValue);
				}
			}
		});
	}

}
