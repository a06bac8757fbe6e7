/*
 * Lets the user pick a folder for a folder-shortcut home-screen widget and returns the choice to
 * the hosting activity. The shared navigation view model loads the root. The list drops dashboard
 * items, personal-cloud and office folders, file boxes, and file items other than local roots. The
 * select button is enabled only for folders other than top, root and box. Selecting one writes the
 * widget's RemoteViews and click broadcast, stores the widget record, makes the folder's account
 * active and finishes with RESULT_OK. Closing finishes with RESULT_CANCELED, and setWidgetId must
 * be called first so that each result carries the right id.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.common.async.callback.RetryCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.PendingIntentFactory;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mobile.widget.FolderShortcutWidgetProvider;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.LocalRootFolderViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.folder.PersonalCloudFolder;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.filebox.FileBoxContract;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.office.OfficeFolderViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FolderShortcutDialogFragment extends FileListFragment {

  /**
   * Stays 0 until setWidgetId is called. It is used as the PendingIntent request code, as the id
   * of the widget being updated, and as the id in every result Intent.
   */
  private int widgetId;

  @Override
  protected ItemViewModel[] filterItems(ItemViewModel[] items) {
    // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its iterator
    // cannot remove.
    ArrayList<ItemViewModel> tmp = new ArrayList<>(Arrays.asList(items));

    Iterator<ItemViewModel> iter = tmp.iterator();
    while (iter.hasNext()) {
      ItemViewModel vm = iter.next();
      if (vm instanceof DashboardItem) {
        iter.remove();
      }
      if (vm instanceof PersonalCloudFolder || vm instanceof OfficeFolderViewModel) {
        iter.remove();
      }
      // File items are dropped unless they are also LocalRootFolderViewModel instances.
      if (vm instanceof FileItemViewModel) {
        if (!(vm instanceof LocalRootFolderViewModel)) {
          iter.remove();
        }
      }
      if (vm instanceof FileBoxContract) {
        iter.remove();
      }
    }

    return tmp.toArray(new ItemViewModel[tmp.size()]);
  }

  /**
   * Here reloading cancels: finishCancelled finishes the activity with RESULT_CANCELED.
   */
  @Override
  protected void reloadData() {
    finishCancelled();
  }

  @Override
  protected void loadFolders() {
    // Busy is cleared whether loadRoot succeeds or fails; the returned folder itself is not used
    // here.
    viewModel.loadRoot(new ResultCallback<FolderItem>() {
      @Override
      public void onSuccess(FolderItem result) {
        viewModel.isBusy().setValue(false);
      }

      @Override
      public void onError(int errorCode, String errorMessage, Exception e) {
        viewModel.isBusy().setValue(false);
      }
    });
  }

  @Override
  public Dialog createDialog(Bundle savedInstanceState) {
    Dialog dialog = super.createDialog(savedInstanceState);
    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_empty;
    return dialog;
  }

  @Override
  public void initialize(Bundle savedInstanceState) {
    super.initialize(savedInstanceState);

    // Assigns the inherited viewModel field to the shared navigation view model before the error
    // handler is attached to it.
    viewModel = ViewModels.getServices().getNavigation();

    viewModel.setErrorHandler(new NavigationView.ErrorHandler() {
      @Override
      public void onError(Exception ex) {
        showError(ex);
      }

      // The cast needs the hosting activity to be an SFEntryPointActivity, or it throws
      // ClassCastException.
      @Override
      public void onError(Exception ex, URI targetUri, RetryCallback defaultHandler) {
        ((SFEntryPointActivity) getActivity()).handleApiException(ex, targetUri, defaultHandler);
      }

    });
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    View rootView = inflater.inflate(R.layout.folder_shortcut_tree_view, container, false);
    // bindViews must run before observeLoading and the click wiring below, which use actionButton
    // and upButton.
    this.bindViews(rootView);
    ((TextView) (rootView.findViewById(R.id.dialog_titlebar_text))).setText(R.string.strChooseAFolder);
    rootView.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The close button goes through reloadData, so closing always finishes with
        // RESULT_CANCELED.
        reloadData();
      }
    });
    observeLoading();

    upButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewModel.navigateBack();
      }
    });

    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the folder currently shown, not a tapped row. With no folder loaded yet, a snackbar
        // asks the user to choose one.
        FolderItem currentFolder = viewModel.currentItem().getValue();
        if (currentFolder != null) {
          onFolderSelected(currentFolder);
        } else {
          AppUtils.showSnackbar(actionButton, getString(R.string.strPlsSelFolderFirst), -1);
        }
      }
    });
    // Marked busy last; loadFolders clears the flag when its loadRoot call completes.
    viewModel.isBusy().setValue(true);
    return rootView;
  }

  @Override
  protected void observeLoading() {
    super.observeLoading();
    viewModel.currentItem().bindDispatched(new DispatchingListener<FolderItem>(lifecycleHelper) {
      @Override
      public void onDispatched(FolderItem obj, FolderItem oldObj) {
        updateNavigationButtons(obj, oldObj);
      }

      public void updateNavigationButtons(FolderItem currentFolder, FolderItem oldObj) {
        if (currentFolder != null) {
          // A case-insensitive match on top, root or box disables the button and dims it to 40%
          // opacity. Any other folder id gets full opacity and is selectable.
          if (currentFolder.getFolderId().equalsIgnoreCase("top") ||
                  currentFolder.getFolderId().equalsIgnoreCase("root") ||
                  currentFolder.getFolderId().equalsIgnoreCase("box")) {
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.4f);
          } else {
            actionButton.setEnabled(true);
            actionButton.setAlpha(1f);
          }
          updateView();
        }
      }
    });

    // The sync-result binding is made only when getOverhang() is false, and the account value is
    // dereferenced only then. Each non-null synced folder is opened in the navigation view model.
    if (!ViewModels.getAccountManager().getAccountObservable().getOverhang()) {
      ViewModels.getAccountManager().getAccountObservable().getValue().observeSyncResult()
              .bindDispatched(new DispatchingListener<FolderItem>(lifecycleHelper) {
                @Override
                public void onDispatched(FolderItem value, FolderItem oldValue) {
                  openCurrentItem(value, oldValue);
                }

                public void openCurrentItem(FolderItem value, FolderItem oldValue) {
                  if (value != null) {
                    viewModel.openItem(value);
                  }
                }
              });
    }

    // Every dispatch of a non-null account refreshes the view; a null account is ignored.
    ViewModels.getAccountManager().getAccountObservable().bindDispatched(new DispatchingListener<AccountModel>(lifecycleHelper) {
      @Override
      public void onDispatched(AccountModel current, AccountModel old) {
        refreshForAccount(current, old);
      }

      public void refreshForAccount(AccountModel current, AccountModel old) {
        if (current != null) {
          updateView();
        }
      }
    });
  }


  private void bindViews(View rootView) {
    titleView = (TextView) rootView.findViewById(R.id.currentFolderTextView);
    actionButton = (Button) rootView.findViewById(R.id.selectButton);
    upButton = (ImageButton) rootView.findViewById(R.id.tree_view_back);
    progressLayout = (LinearLayout) rootView.findViewById(R.id.TreeView_throbber);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.FolderListView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
  }

  public void showError(Exception ex) {
    String errorMsg = com.pelvaro.sharefile.api.f.b_2.a(ex, getString(R.string.strUnknownErrorWithPeriod));
    AppUtils.showSnackbar(actionButton, errorMsg, -1);
  }

  public void setWidgetId(int id) {
    widgetId = id;
  }

  public void onFolderSelected(FolderItem folder) {
    // A null folder cancels instead of writing the widget.
    if (folder == null) {
      finishCancelled();
    } else {
      Toast.makeText(getActivity(), getString(R.string.strFolderSelected, folder.getDisplayName()), Toast.LENGTH_LONG).show();
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
      RemoteViews views = new RemoteViews(getActivity().getPackageName(), R.layout.folder_widget_layout);

      views.setTextViewText(R.id.shortcutFolderText, folder.getDisplayName());

      // set the click action for the widget
      Intent clickIntent = new Intent(getActivity(), FolderShortcutWidgetProvider.class);
      clickIntent.setAction(FolderShortcutWidgetProvider.navigateAction);
      clickIntent.putExtra("WidgetAccount", folder.getAccount().getId3());
      // Linked providers put their link URI in the widget's click extras, and other folders put
      // their own URL. The widget store below always saves getUrl().
      clickIntent.putExtra("WidgetFolderURL", (folder instanceof LinkedProvider) ? ((LinkedProvider) folder).getLinkUri().toString() : folder.getUrl().toString());
      clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

      // widgetId is passed as the request code together with FLAG_UPDATE_CURRENT, so the
      // PendingIntent is keyed to this widget.
      PendingIntent pendingIntent = PendingIntentFactory.getBroadcastPendingIntent(getActivity(), widgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      // set the pending intent for the view.
      views.setOnClickPendingIntent(R.id.folderImageButton, pendingIntent);

      // Tell the widget manager to update the widget
      appWidgetManager.updateAppWidget(widgetId, views);

      // store the widget's account and folder
      ServiceLocator2.getWidgetStore().saveWidget(folder.getAccount().getId3(), widgetId, folder.getUrl().toString(), folder.getDisplayName());

      // The folder's account becomes active before the result is returned.
      ServiceLocator2.getAccountManager().setActiveAccount(folder.getAccount());

      // Return the new widget data
      finishWithResult(Activity.RESULT_OK);
    }
  }

  public void finishCancelled() {
    // return a cancellation
    finishWithResult(Activity.RESULT_CANCELED);
  }

  private void finishWithResult(int result) {
    // Every result carries the widget id, as an app-widget configuration result does, and then the
    // host activity finishes.
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    getActivity().setResult(result, resultValue);
    getActivity().finish();
  }

  @Override
  public void onResumed() {
    super.onResumed();

    if (getDialog() != null) {
      // Back key handling: key-up events are swallowed. On key-down at root or top the activity
      // finishes without a new result; elsewhere it navigates up. While currentItem's overhang is
      // true, the key falls through to default handling.
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

          if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
              return true;
            }
            if (viewModel != null && !viewModel.currentItem().getOverhang()) {
              if (viewModel.currentItem().getValue().getFolderId().equalsIgnoreCase("root") ||
                      viewModel.currentItem().getValue().getFolderId().equalsIgnoreCase("top")) {//just close the app

                getActivity().finish();
              } else {
                viewModel.navigateBack();
              }
              return true;
            }
          }
          return false;

        }
      });
    }
    // Refreshes only when the account observable's overhang is false, the same test used before
    // binding sync results.
    if (!ViewModels.getAccountManager().getAccountObservable().getOverhang()) {
      updateView();
    }
  }
}
