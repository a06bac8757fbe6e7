/*
 * Shows up to three metadata tags of an item in a preview panel and runs the edit flow for them.
 * create calls setUp, which finds the views and shows the cached tags or loads them through the
 * model. Tapping the edit link starts or resets a SessionState registered as the UploadViewModel,
 * then opens a content-type picker or the metadata form. Stage changes on that state, handled on
 * the UI thread, switch between these dialogs. Finished dismisses the dialog, may reload the tags
 * and drops the session.
 */
package com.bradarex.mobile.v3.inlineedit;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFMetadataTag;
import com.pelvaro.sharefile.api.models.SFMetadataTagType;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.factory.FieldFactory;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.ContentTypeFragment;
import com.bradarex.mobile.v3.fragments.MetadataEditFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.SessionState;
import com.bradarex.mvvm.account.UploadViewModel;
import com.bradarex.mvvm.fields.FormContract;
import com.bradarex.mvvm.fields.FormViewModel;
import com.bradarex.mvvm.fields.model.Field2;
import com.bradarex.mvvm.fields.model.MetadataFieldFactory;
import com.bradarex.mvvm.file.FileMetadataContract;

import com.pelvaro.common.async.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class MetadataHelper {
	private final Activity activity;
	private final FileMetadataContract model;
	private final View rootView;
	private DisposeBag stateObserver = new DisposeBag();
	private LinearLayout metadataLayout;
	private LinearLayout propertiesLayout;
	private TextView editView;
	private ProgressBar progressBar;
	/**
	 * Null until the first edit tap and again after Finished; beginSession creates it.
	 */
	private SessionState viewModel;

	/**
	 * Only stores its arguments. setUp must run before any view field is used, which create does.
	 */
	public MetadataHelper(Activity activity, FileMetadataContract model, View rootView) {
		this.model = model;
		this.rootView = rootView;
		this.activity = activity;
	}

	public static MetadataHelper create(Activity activity, FileMetadataContract model, View rootView) {
		MetadataHelper controller = new MetadataHelper(activity, model, rootView);
		controller.setUp();
		return controller;
	}

	public void setUp() {
		metadataLayout = (LinearLayout) rootView.findViewById(R.id.llMetadata);
		propertiesLayout = (LinearLayout) rootView.findViewById(R.id.metadataProperties);
		editView = (TextView) rootView.findViewById(R.id.metadataEditTextView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.metadataProgressBar);
		metadataLayout.setVisibility(View.VISIBLE);
		// setLoaded(false) shows the progress bar and hides the edit link, while true does the
		// reverse. The link stays hidden until tags are on screen.
		setLoaded(false);
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginSession();
				applyContentType();
			}
		});
		// Shows the model's tags for a null key, or loads them when there are none.
		showTags(model.getMetadataTags(null));
	}

	private void setLoaded(boolean isDone) {
		editView.setVisibility(isDone ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(!isDone ? View.VISIBLE : View.GONE);
	}

	private void showTags(List<SFMetadataTag> tags) {
		if (tags == null || tags.isEmpty()) {
			fetchMetadata();
		} else {
			showTagsLimited(tags, 3);
		}
	}

	private void fetchMetadata() {
		// Clears the rows and the model's metadata and shows the progress bar before the load
		// starts.
		reset();
		model.loadChildren(new ResultCallback<SFItem>() {
			@Override
			public void onSuccess(SFItem sfItem) {
				// After a load, the tags shown are those of the model's first content type.
				showFetchedTags();
			}

			@Override
			public void onFailure(int i, String d, Exception error) {
				// A failed load shows the message, hides the progress bar and shows the edit link.
				setLoaded(true);
				AppUtils.showSnackbar(rootView, d, -1);
			}
		});
	}

	private void reset() {
		setLoaded(false);
		propertiesLayout.removeAllViews();
		model.clearMetadata();
	}

	private void showFetchedTags() {
		String tagSet = model.getFirstContentType();
		List<SFMetadataTag> tags = model.getMetadataTags(tagSet);
		showTagsLimited(tags, 3);
	}

	private List<SFMetadataTag> filterRequiredTags(List<SFMetadataTag> tags) {
		List<SFMetadataTag> requiredTags = new ArrayList<>();
		for (SFMetadataTag tag : tags) {
			// Keeps, in order, required tags that have a field type for which
			// a(SFMetadataTagType.File) is false.
			if (tag.getFieldType() != null && !tag.getFieldType().a(SFMetadataTagType.File)) {
				if (tag.getIsRequired()) {
					requiredTags.add(tag);
				}
			}
		}
		return requiredTags;
	}

	private void showTagsLimited(List<SFMetadataTag> tags, int limit) {
		setLoaded(true);
		propertiesLayout.removeAllViews();
		// Pick the required fields first:
		int added = 0;
		// Required tags come first, then non-required tags from the first limit entries of the
		// full list. With limit 3 and tags A (optional), B (required), C (optional), D (optional):
		// B is added, then indexes 0 to 2 add A, skip B and add C. The result is B, A, C, and D is
		// not shown.
		List<SFMetadataTag> requiredTags = filterRequiredTags(tags);
		for (int i = 0; i < limit && i < requiredTags.size() && added < limit; ++i) {
			SFMetadataTag tag = requiredTags.get(i);
			addProperty(tag);
			added++;
		}
		if (added < limit) {
			// Try and show remaining tags until we reach the limit:
			for (int i = 0; i < limit && i < tags.size() && added < limit; ++i) {
				SFMetadataTag tag = tags.get(i);
				if (!tag.getIsRequired()) {
					addProperty(tag);
					added++;
				}
			}
		}
	}

	private void addProperty(SFMetadataTag tag) {
		// Null entries are skipped; each tag becomes one inflated name and value row appended to
		// the properties layout.
		if (tag != null) {
			Field2 field = MetadataFieldFactory.createField(tag);
			String value = field.getValueString();
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.filepreview_metadata_property, null);
			final TextView nameView = (TextView) layout.findViewById(R.id.tvMetadataPropertyName);
			final TextView propertyView = (TextView) layout.findViewById(R.id.tvMetadataPropertyValue);
			nameView.setText(field.getName());
			propertyView.setText(value);
			propertiesLayout.addView(layout);
		}
	}

	private void applyContentType() {
		List<String> ctypeNames = this.model.getContentTypes();
		// Exactly one content type is selected at once and opens the form directly; null, none or
		// several open the picker. Needs viewModel, which beginSession sets just before.
		if (ctypeNames == null || ctypeNames.size() != 1) {
			showContentTypeDialog();
		} else {
			viewModel.setContentType(ctypeNames.get(0));
			showEditMetadataDialog();
		}
	}

	private void beginSession() {
		// A later tap reuses the session and resets its stage to Unknown. The first tap creates
		// it, registers it under the UploadViewModel class and starts observing its stage.
		if (viewModel != null) {
			viewModel.setStage(UploadViewModel.UploadStage.Unknown);
		} else {
			viewModel = new SessionState(UploadViewModel.UploadStage.Unknown);
			ViewModels.registerViewModel(UploadViewModel.class, viewModel);
			observeState();
		}
		// Parent and item id are refreshed on every tap.
		viewModel.setParent(model.getParent());
		viewModel.setItemId(model.getId());
	}

	private void observeState() {
		viewModel.stateHolder.bindTo(stateObserver, new ValueListener<UploadViewModel.UploadStage>() {
			@Override
			public void onChanged(final UploadViewModel.UploadStage newValue, UploadViewModel.UploadStage oldValue) {
				Log2.debug("MetadataHelper", "IUploadStateViewModel newValue: " + newValue);
				// Stage handling adds and dismisses fragments, so it is posted to the UI thread
				// whichever thread set the stage.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onStateChanged(newValue);
					}
				});
			}
		});
	}

	private void onStateChanged(UploadViewModel.UploadStage uploadStage) {
		// Stages other than these three, such as Unknown, do nothing.
		switch (uploadStage) {
			case ContentType:
				showContentTypeDialog();
				break;
			case EditMetadata:
				showEditMetadataDialog();
				break;
			case Finished:
				onFinished();
				break;
		}
	}

	private void showContentTypeDialog() {
		showDialog(ContentTypeFragment.newInstance(model.getContentTypes()));
	}

	private void showEditMetadataDialog() {
		String sessionId = viewModel.getSessionId();
		List<SFMetadataTag> tags = model.getMetadataTags(sessionId);
		FormContract form = new FormViewModel(sessionId, viewModel.getUserName(), model.getParent());
		form.getFields().set(FieldFactory.createViewModels(MetadataFieldFactory.createFields(tags), form.getModel()));
		showDialog(MetadataEditFragment.newInstance(form));
	}

	private void onFinished() {
		// Tags are reloaded only when the session reports isLoggedIn, which is then cleared. The
		// session is always unregistered and dropped, so the next tap builds a new one.
		dismissDialog();
		if (viewModel.isLoggedIn()) {
			viewModel.setLoggedIn(false);
			fetchMetadata();
		}
		ViewModels.unregisterViewModel(UploadViewModel.class);
		viewModel = null;
	}

	private void showDialog(Fragment dialog) {
		// At most one dialog is kept under the tag "DIALOG": any earlier one is dismissed before
		// the new one is added under that tag.
		dismissDialog();
		activity.getFragmentManager().beginTransaction().add(dialog, "DIALOG").commit();
	}

	private void dismissDialog() {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag("DIALOG");
		if (fragment != null && fragment instanceof DialogFragment) {
			((DialogFragment)fragment).dismiss();
		}
	}
}
