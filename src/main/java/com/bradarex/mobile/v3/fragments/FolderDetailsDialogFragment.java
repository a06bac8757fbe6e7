/*
 * Dialog that shows a folder's date, size, description and access list from the registered
 * ItemViewModelImpl. It also lets the user edit the description, add users and remove the folder
 * from the device. createContentView inflates the layout, looks up the views and then wires the
 * editors and observable bindings in setUpListeners; onResumed re-reads everything through
 * refreshDetails. The permission list and add-user button follow the canShare observable, and the
 * remove button follows canEdit. A description save goes through the item's description validator
 * and then loadItem, and the old text is restored if the load fails.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.pelvaro.sharefile.api.models.SFGroup;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.common.FileUtils;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.shared.ui.LimitCounterTextView;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.UserPermissionsAdapter;
import com.bradarex.mobile.v3.inlineedit.DescriptionEditor;
import com.bradarex.mobile.v3.inlineedit.InlineEditor;
import com.bradarex.mobile.v3.inlineedit.RenameHelper;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ViewChangeMessage;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel.AccessControlPresenter;
import com.bradarex.mvvm.viewmodel.AccessControlViewModel;
import com.bradarex.mvvm.viewmodel.ItemDetailsPresenter;
import com.bradarex.mvvm.viewmodel.ItemViewModelImpl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FolderDetailsDialogFragment extends BladeDialogFragment {

  /**
   * Read once in the constructor. Every view, listener and save path takes the item from it.
   */
  private ItemViewModelImpl viewModel;
  private RelativeLayout listContainer = null;

  private TextInputLayout detailsInputLayout;
  private EditText detailsText;

  private Button addUserButton;
  private Button removeFromDeviceButton;

  private ProgressBar permissionsProgress;
  private ListView permissionsList;
  private TextView noPermissionText;
  private UserPermissionsAdapter permissionsAdapter;

  private TextView titleText;
  private TextView sizeText;
  private TextView dateText;
  private LimitCounterTextView limitCounter;

  private LinearLayout contentView;
  private View closeButton;
  private LinearLayout progressLayout;
  private LinearLayout dateLayout;
  private LinearLayout sizeLayout;

  private RenameHelper permissionsController;
  private DescriptionEditor detailsEditController;
  /**
   * Reset to true at the start of each online save, and set to false by the validator's onError.
   * saveDetails reads it right after setIfValid, so a failure counts only if onError has already
   * run by then.
   */
  private boolean saveSucceeded = true;

  /**
   * The registered ItemDetailsPresenter must be an ItemViewModelImpl, or this cast throws
   * ClassCastException when the fragment is constructed.
   */
  public FolderDetailsDialogFragment() {
    viewModel = (ItemViewModelImpl) ViewModels.getViewModel(ItemDetailsPresenter.class);
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Runs before setUpListeners creates the DispatchingListeners, each of which is built with
    // lifecycleHelper.
    lifecycleHelper.resume();
    contentView = (LinearLayout) inflater.inflate(R.layout.folder_details, container, false);
    // Must precede setUpListeners, which dereferences every view assigned here.
    findViews();
    setUpListeners();
    return contentView;
  }

  private void findViews() {
    progressLayout = (LinearLayout) contentView.findViewById(R.id.progressBarLayout);
    limitCounter = (LimitCounterTextView) contentView.findViewById(R.id.Details_limitCounter);
    closeButton = contentView.findViewById(R.id.dialog_titlebar_close_button);
    detailsText = (EditText) contentView.findViewById(R.id.Details_detailsText);
    detailsInputLayout =
        (TextInputLayout) contentView.findViewById(R.id.folder_Details_TextInputLayout);
    addUserButton = (Button) contentView.findViewById(R.id.Details_buttonAddUser);
    removeFromDeviceButton = (Button) contentView.findViewById(R.id.Details_buttonRemoveFromDevice);
    permissionsList = (ListView) contentView.findViewById(R.id.Details_itemPermissions);
    permissionsProgress =
        (ProgressBar) contentView.findViewById(R.id.Details_progessbar_loaduserpermission);
    noPermissionText = (TextView) contentView.findViewById(R.id.Details_textview_noPermission);
    listContainer = (RelativeLayout) contentView.findViewById(R.id.listContainer);
    sizeText = (TextView) contentView.findViewById(R.id.Details_itemSize);
    dateText = (TextView) contentView.findViewById(R.id.Details_itemDate);
    titleText = (TextView) contentView.findViewById(R.id.dialog_titlebar_text);
    dateLayout = (LinearLayout) contentView.findViewById(R.id.dateLayout);
    sizeLayout = (LinearLayout) contentView.findViewById(R.id.sizeLayout);
  }

  private void setUpListeners() {
    setCancelable(true);
    // Built with the item, content view, close button and lifecycle helper. bindEvents is called
    // again whenever the item's permissions observable dispatches, and on every refresh.
    permissionsController = new RenameHelper(this.getActivity(), viewModel.getItem(), contentView,
        closeButton, lifecycleHelper);
    permissionsController.bindEvents();

    detailsEditController = new DescriptionEditor(this.getActivity(), contentView,
        R.id.editDetailsTextView,
        R.id.editNotesSaveCancelLayout, detailsText, progressLayout, closeButton,
        viewModel.isFolder(),
        lifecycleHelper,
        new InlineEditor.SaveCallback() {
          @Override
          public void onSave() {
            String val = detailsText.getText().toString();
            // isUnchanged compares the edit with the item's current description. An unchanged save
            // therefore skips both the validator and the network call.
            if (!detailsEditController.isUnchanged(
                viewModel.getItem().getDescription())) { // something changed
              saveDetails(val);
            }
          }
        });
    // Seeds the editor with the description the validator currently holds.
    detailsEditController.startEditing(viewModel.getItem().getDescriptionValidator().getValue());

    if (viewModel.getFormattedDate() != null) {
      dateText.setText(viewModel.getFormattedDate());
    } else {
      dateLayout.setVisibility(View.GONE);
    }

    // 4000 is the description length cap; the close button checks the same number.
    limitCounter.setMaxCharLimit(4000);
    limitCounter.watchEditText(detailsText);

    titleText.setText((this.getActivity()).getString(R.string.strFolderDetails));
    // Size is shown only for the SF provider type; any other provider hides the whole size row.
    if (viewModel.getItem().getProviderType() != ProviderType.PROVIDER_TYPE_SF) {
      sizeLayout.setVisibility(View.GONE);
    } else {
      long size = viewModel.getSize();
      String formattedSize = FileUtils.formatFileSize(size);
      sizeText.setText(formattedSize);
    }

    // canShare shows or hides the list and the add-user button together. Each dispatch of true
    // also starts a fresh permission load. A null value would throw on unboxing in the if.
    viewModel.getCanShare().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
      @Override
      public void onDispatched(Boolean value, Boolean oldValue) {
        updateListVisibility(value, oldValue);
      }

      public void updateListVisibility(Boolean value, Boolean oldValue) {
        if (value) {
          listContainer.setVisibility(View.VISIBLE);
          addUserButton.setVisibility(View.VISIBLE);
          loadPermissions();
        } else {
          listContainer.setVisibility(View.GONE);
          addUserButton.setVisibility(View.GONE);
        }
      }
    });

    // canEdit is unboxed into updateRemoveButton's boolean, which shows or hides the remove
    // button.
    viewModel.getCanEdit().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
      @Override
      public void onDispatched(Boolean value, Boolean oldValue) {
        refreshRemoveButton(value, oldValue);
      }

      public void refreshRemoveButton(Boolean value, Boolean oldValue) {
        updateRemoveButton(value);
      }
    });

    addUserButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // set view model
        AccessControlPresenter accessControlPresenter =
            new AccessControlViewModel(viewModel.getItem());
        accessControlPresenter.setCallback(new AccessControlViewModel.AccessControlCallback() {
          @Override
          public void onSuccess() {
            refreshDetails();
          }
        });
        ViewModels.registerViewModel(AccessControlPresenter.class, accessControlPresenter);
        ServiceLocator2.getEventBus().post(new ViewChangeMessage(ViewChangeMessage.Screen.ADD_USER));
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing is blocked while the description exceeds the cap. For example, 4000 characters
        // dismisses, but 4001 puts the revise message on the input layout and keeps the dialog
        // open.
        if (detailsText.getText()
            .toString()
            .length() <= 4000) { // if all good then close
          dismiss();
        } else {
          detailsInputLayout.setError(getActivity().getString(R.string.strPlsReviseFolderDetail));
        }
      }
    });

    // Each change in the item's permissions rebinds the rename helper's events. Both values are
    // ignored.
    viewModel.getItem()
        .getPermissionsObservable()
        .bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
          @Override
          public void onDispatched(Boolean value, Boolean oldValue) {
            refreshPermissionsController(value, oldValue);
          }

          public void refreshPermissionsController(Boolean value, Boolean oldValue) {
            permissionsController.bindEvents();
          }
        });
  }

  /**
   * Re-reads everything from the view model; runs on every resume and after a user is added.
   * Unlike setUpListeners it always fills the size text and, unless it is being edited, sets the
   * description text directly.
   */
  private void refreshDetails() {

    // getCanEdit().getValue() is unboxed, so canEdit must already hold a value by the first
    // resume.
    updateRemoveButton(viewModel.getCanEdit().getValue());
    permissionsController.bindEvents();

    if (viewModel.getFormattedDate() != null) {
      dateText.setText(viewModel.getFormattedDate());
    } else {
      dateLayout.setVisibility(View.GONE);
    }

    limitCounter.setMaxCharLimit(4000);
    limitCounter.watchEditText(detailsText);
    // A description being edited (the field is enabled only then) keeps what the user typed.
    if (!detailsText.isEnabled()) {
      detailsText.setText(viewModel.getItem().getDescriptionValidator().getValue());
    }

    titleText.setText((this.getActivity()).getString(R.string.strFolderDetails));

    long size = viewModel.getSize();
    String formattedSize = FileUtils.formatFileSize(size);
    sizeText.setText(formattedSize);

    // Resizes the list to its current rows before any new load. showPermissions resizes it again
    // once the new adapter is set.
    UiUtils.fitListViewToContent(permissionsList);
    // Also unboxed, so canShare must hold a value here.
    if (viewModel.getCanShare().getValue()) {
      loadPermissions();
    } else {
      listContainer.setVisibility(View.GONE);
      addUserButton.setVisibility(View.GONE);
    }

    // Runs after loadPermissions may have made the list INVISIBLE, and sets it VISIBLE again with
    // the progress bar showing. showPermissions hides the bar on success and the error callback
    // hides it on failure.
    if (permissionsList != null) {
      permissionsList.setVisibility(View.VISIBLE);
      permissionsProgress.setVisibility(View.VISIBLE);
      noPermissionText.setVisibility(View.GONE);
    }

    if (addUserButton != null) {
      if (!viewModel.getCanShare().getValue()) {
        addUserButton.setVisibility(View.GONE);
      } else {
        addUserButton.setVisibility(View.VISIBLE);
      }
    }
  }

  protected void saveDetails(String newDesc) {
    // Offline saves are refused with a snackbar, and the editor is left as it is.
    if (!ViewModels.getConnectionState().getOnline().getValue()) {
      AppUtils.showSnackbar(detailsText, this.getActivity().getString(R.string.strEditOffline),
          0);

    } else {
      saveSucceeded = true;
      // Captured before setIfValid can change the validator, so a failed load can roll the
      // description back.
      final String orignalDesc = viewModel.getItem().getDescriptionValidator().getValue();
      viewModel.getItem()
          .getDescriptionValidator()
          .setIfValid(newDesc, new AsyncValidator.ValidationCallback<Boolean>() {
            @Override
            public void onError(String msg) {
              AppUtils.showSnackbar(detailsText, msg, -1);
              saveSucceeded = false;
            }
          });

      // On a valid value the editor is marked busy and the item is reloaded. Success ends editing
      // with toggleEdit(true). Failure calls toggleEdit(false), shows the message and silently
      // restores orignalDesc.
      if (saveSucceeded) { // proceed calling api for updates
        detailsEditController.setBusy(true);

        viewModel.loadItem(viewModel.getItem(), new ResultCallback<SFItem>() {
          @Override
          public void onSuccess(SFItem sfItem) {
            detailsEditController.toggleEdit(true);
          }

          @Override
          public void onError(int i, String msg, Exception e) {
            detailsEditController.toggleEdit(false);
            AppUtils.showSnackbar(detailsText, msg, -1);
            viewModel.getItem()
                .getDescriptionValidator()
                .setIfValid(orignalDesc, new AsyncValidator.ValidationCallback<Boolean>() {
                  @Override
                  public void onError(String msg) {
                    // simply reset without user notification
                  }
                });
          }
        });
      }
    }
  }

  /**
   * Yes calls removeFromDevice and hides the remove button when it returns true, otherwise shows an
   * error snackbar; Cancel only cancels the dialog.
   */
  public void showRemoveConfirmDialog(final Activity activity, String title, String message) {
    DialogInterface.OnClickListener okListener;
    DialogInterface.OnClickListener cancelListener;
    okListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // removeFromDevice reports success as a boolean. On success the button becomes INVISIBLE,
        // so it keeps its place in the layout.
        if (viewModel.removeFromDevice()) {
          removeFromDeviceButton.setVisibility(View.INVISIBLE);
        } else {
          AppUtils.showSnackbar(removeFromDeviceButton, "Error removing file from disk",
              -1);
        }
      }
    };

    cancelListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    };

    UiUtils.showDialog(activity, title, message, activity.getString(R.string.strYes), okListener,
        activity.getString(R.string.strCancel), cancelListener);
  }

  public void updateRemoveButton(boolean canAddRemove) {
    final Activity activity = this.getActivity();
    // Does nothing while the fragment is detached, leaving the button as it was. The captured
    // activity supplies the strings when the button is later clicked.
    if (activity != null) {
      if (canAddRemove) {
        removeFromDeviceButton.setVisibility(View.VISIBLE);
        removeFromDeviceButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String title = activity.getString(R.string.strSharefile);
            // strRemoveFileFromDevice is used as a format string, with the item's name as its
            // argument.
            String message =
                String.format(activity.getString(R.string.strRemoveFileFromDevice),
                    viewModel.getName());
            showRemoveConfirmDialog(activity, title, message);
          }
        });
      } else {
        removeFromDeviceButton.setVisibility(View.GONE);
      }
    }
  }

  public void onPermissionsLoaded(SFODataFeed<SFAccessControl> permissions) {
    // Results that arrive when the activity can no longer show dialogs are dropped. The feed is
    // copied into a LinkedList because showPermissions removes entries from the list it receives.
    if (AppUtils.canShowDialog(this.getActivity())) {
      showPermissions(new LinkedList<>(permissions.getFeed()));
    }
  }

  private void loadPermissions() {
    // The progress bar shows and the list is hidden (keeping its space) until a callback runs. On
    // error only the progress bar is hidden.
    permissionsProgress.setVisibility(View.VISIBLE);
    permissionsList.setVisibility(View.INVISIBLE);
    viewModel.loadAccessControls(new ResultCallback<SFODataFeed<SFAccessControl>>() {
      @Override
      public void onSuccess(SFODataFeed<SFAccessControl> sfaDataFeed) {
        onPermissionsLoaded(sfaDataFeed);
      }

      @Override
      public void onError(int i, String msg, Exception e) {
        AppUtils.showSnackbar(permissionsList, msg, -1);
        permissionsProgress.setVisibility(View.GONE);
      }
    });
  }

  private void showPermissions(List<SFAccessControl> permissions) {
    // A null feed becomes an empty list, so the adapter gets an empty list rather than null.
    if (permissions == null) {
      permissions = new LinkedList<SFAccessControl>();
    }

    // groups that can manage permissions are listed first
    List<SFAccessControl> groups = new LinkedList<SFAccessControl>();
    Iterator<SFAccessControl> iter = permissions.iterator();
    // Each group entry with manage rights is moved out of permissions into groups, and both lists
    // keep their order. For example, [userA, groupX(manage), groupY, userB] becomes groups
    // [groupX] and permissions [userA, groupY, userB].
    while (iter.hasNext()) {
      SFAccessControl ac = iter.next();
      if (ac.getPrincipal() instanceof SFGroup) {
        if (ac.getCanManagePermissions()) {
          iter.remove();
          groups.add(ac);
        }
      }
    }
    // Groups come first, then the remaining entries, giving [groupX, userA, groupY, userB] for the
    // example above.
    LinkedList<SFAccessControl> merged = new LinkedList<SFAccessControl>();
    merged.addAll(groups);
    merged.addAll(permissions);

    permissionsAdapter =
        new UserPermissionsAdapter(this.getActivity(), R.layout.user_permissions_listview_item,
            merged);

    permissionsList.setAdapter(permissionsAdapter);
    UiUtils.fitListViewToContent(permissionsList);
    permissionsProgress.setVisibility(View.GONE);
    permissionsList.setVisibility(View.VISIBLE);
  }

  @Override
  public void onResumed() {
    super.onResumed();
    // Every resume re-reads the view model, so changes made on the add-user screen appear when the
    // dialog comes back.
    this.refreshDetails();

  }
}
