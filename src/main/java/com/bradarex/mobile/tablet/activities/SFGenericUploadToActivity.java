/*
 * Handles a share or upload intent: it collects the files to upload, waits for a signed-in
 * account, then runs the upload dialogs inside this activity. IntentUploadTask gathers UploadInfo
 * items and reports through uploadCallback, and the current-account observer calls handleLogin.
 * handleLogin starts the collection first, and once dataLoaded is set it shows the upload dialog
 * or resumes the current stage. When the upload state feature is on and a single file is uploaded,
 * a SessionState view model drives the dialog flow, Processing → ContentType → EditMetadata →
 * Finished. Each dialog is added with the "DIALOG" tag, and adding one dismisses the current one,
 * except for the tree view.
 */
package com.bradarex.mobile.tablet.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.AppState;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ModelHolder;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.upload.UploadProgressFragment;
import com.bradarex.mobile.tablet.upload.UploadToFragment;
import com.bradarex.mobile.tablet.upload.UploadTreeViewFragment;
import com.bradarex.mobile.transfer.IntentUploadTask;
import com.bradarex.mobile.v3.fragments.ContentTypeFragment;
import com.bradarex.mobile.v3.fragments.MetadataEditFragment;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.SessionState;
import com.bradarex.mvvm.account.UploadViewModel;
import com.bradarex.mvvm.account.UploadViewModel.UploadStage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.fields.FormViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

import java.io.File;
import java.util.ArrayList;

public abstract class SFGenericUploadToActivity extends SFEntryPointActivity implements ModelHolder {
   /**
    * Filled by uploadCallback on success; null until then.
    */
   protected ArrayList<UploadInfo> uploads = null;
   /**
    * Target of the ModelHolder calls below; while null, getModel returns null and setModel does
    * nothing.
    */
   private ModelHolder callback = null;
   private UploadToFragment uploadDialog = null;
   /** True once the uploads to process have been collected */
   private boolean dataLoaded = false;
   private DisposeBag disposeBag = new DisposeBag();
   private boolean offlineLogin = false;

   /** True if ProgressBar is visible */
   private final Settable busyFlag = new MutableValue<>(Boolean.valueOf(true));

   /** Notify when uploads are collected */
   private final ResultCallback<ArrayList<UploadInfo>> uploadCallback =
         new ResultCallback<ArrayList<UploadInfo>>() {

            // handleLogin runs after markDataLoaded, so it goes to the dialog branch rather than
            // starting collection again. registerStateListener relies on setupObservers having
            // created the view model under the same isUploadStateEnabled check.
            @Override
            public void onSuccess(ArrayList<UploadInfo> result) {
               uploads = result;
               if (AppState.getInstance().isUploadStateEnabled() && uploads.size() == 1) {
                  registerStateListener();
               }
               markDataLoaded();
               busyFlag.set(false);
               if (!ViewModels.getAccountManager().getCurrentAccount().isEmpty()) {
                  handleLogin(ViewModels.getAccountManager().getCurrentAccount().get());
               }
            }

            // A failed collection closes the activity, and the handler is moved on to its next
            // item.
            @Override
            public void onError(int responseCode, String message, Exception e) {
               AppUtils.showToast(SFGenericUploadToActivity.this, message, Toast.LENGTH_SHORT);
               SFGenericUploadToActivity.this.finish();
               if (uploadHandler != null) {
                  uploadHandler.nextItem();
               }
            }
         };

   /**
    * Created in onCreateActivity after setupObservers, and it must exist before handleLogin runs,
    * because handleLogin calls start on it.
    */
   protected IntentUploadTask uploadHandler = null;

   private ProgressBar progressBar;

   /**
    * Non-null only when the upload state feature is on; it is registered as the UploadViewModel.
    */
   SessionState uploadStateViewModel;

   public void setCallback(ModelHolder callback) {
      this.callback = callback;
   }

   @Override
   protected void onCreateActivity(Bundle savedInstanceState) {
      super.onCreateActivity(savedInstanceState);
      setupObservers();
      setContentView(R.layout.upload_main);
      ViewModels.getAccountManager().getShowAccountPicker().set(false);

      progressBar = (ProgressBar) findViewById(R.id.progressBar);
      progressBar.setVisibility(View.VISIBLE);

      coordinatorLayout = (CoordinatorLayout) findViewById(R.id.mainLayout);
      screenType = ScreenType.UPLOADTO_FRAGMENT_ACTIVITY;
      setFinishOnTouchOutside(false);

      // Will invoke uploadCallback with results
      uploadHandler = new IntentUploadTask(getIntent(), !isInternalUpload(), this, uploadCallback);

   }

   /**
    * Setup observers
    */
   private void setupObservers() {
      // Each account change, including a sign-out to null, runs handleLogin.
      ViewModels.getAccountManager().getCurrentAccount().bindTo(disposeBag, new ValueListener<AccountModel>() {

         @Override
         public void onChanged(AccountModel newValue, AccountModel oldValue) {
            handleLogin(newValue);
         }
      });

      // The flag may change off the UI thread, so the visibility change is posted to it.
      busyFlag.bindTo(disposeBag, new ValueListener<Boolean>() {

         @Override
         public void onChanged(final Boolean newValue, final Boolean oldValue) {
            if (progressBar != null) {
                  runOnUiThread(new Runnable() {
                     public void run() {
                        if (newValue) {
                           progressBar.setVisibility(View.VISIBLE);
                        } else {
                           progressBar.setVisibility(View.GONE);
                        }
                     }
                  });
            }
         }
      });

      // The view model is registered as soon as observers are set up, so later workflow fragments
      // can find it while the files are still being collected.
      if (AppState.getInstance().isUploadStateEnabled()) {
         uploadStateViewModel = new SessionState(UploadStage.Unknown);
         Log2.debug("SFGenericUploadToActivity", "Adding IUploadStateViewModel to cache");
         ViewModels.registerViewModel(UploadViewModel.class, uploadStateViewModel);
      }
   }

   /**
    * Each stage change re-runs handleUploadState on the UI thread, which shows the dialog for that
    * stage.
    */
   private void registerStateListener() {
      Log2.debug("SFGenericUploadToActivity", "IUploadStateViewModel - register state listener");
      uploadStateViewModel.stateHolder.bindTo(disposeBag, new ValueListener<UploadStage>() {
         @Override
         public void onChanged(UploadStage newValue, UploadStage oldValue) {
            Log2.debug("SFGenericUploadToActivity", "IUploadStateViewModel newValue: " + newValue);
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  handleUploadState();
               }
            });
         }
      });
   }

   private void handleLogin(final AccountModel currentAccount) {
      // On the first call with an account, only collection starts; the dialog comes later, through
      // uploadCallback.
      if (currentAccount != null && !dataLoaded) {
         uploadHandler.start();
      } else {
         runOnUiThread(new Runnable() {

            @Override
            public void run() {
               if (currentAccount != null && dataLoaded) {
                  // With no state model, or with the workflow not started, the upload dialog
                  // opens; otherwise the stage now reached is shown again, for example after a
                  // resume.
                  if (uploadStateViewModel == null ||
                        uploadStateViewModel.getState().equals(UploadStage.Unknown)) {
                     showUploadDialog();
                  } else {
                     handleUploadState();
                  }
               } else {
                  String uploadTO = "SFGenericUploadToActivity";
                  Log2.logDebugCallerDeprecated(String.format(
                        "%s: SFCurrentLogin.getCurrentUser() returned null", uploadTO));
                  ViewModels.getAccountManager().clearLogin((ResultCallback<Boolean>) null);
                  // Either way the login is cleared and the activity finishes; only the message
                  // differs, between asking to sign in and reporting that no account is usable
                  // offline.
                  if (offlineLogin || ViewModels.getConnectionState().getOnline().get()) {
                     // offline authentications are allowed
                     AppUtils.showSnackbar(null,
                           getString(R.string.strPleaseLoginToAnAccountAndRetryWithPeriod), -1);
                  } else {
                     AppUtils.showSnackbar(null, getString(R.string.strNoAccountsOffline), -1);
                  }
                  SFGenericUploadToActivity.this.finish();
                  ViewModels.getAccountManager().getLoginPending().set(false);
               }
            }
         });
      }
   }

   @Override
   protected void onPauseActivity() {
      mainHelper.pause();
      Log2.debug("SFGenericUploadToActivity", "PAUSE UPLOAD ACTIVITY");
      super.onPauseActivity();
   }

   @Override
   protected void onResumeActivity() {
      super.onResumeActivity();
      Log2.debug("SFGenericUploadToActivity", "RESUME UPLOAD ACTIVITY");
      mainHelper.resume();
      // backEnabled is cleared here. While editing is enabled, this resume returns early and does
      // not call handleLogin.
      if (backEnabled) {
         backEnabled = false;
         if (isEditingEnabled()) {
            return;
         }
         if (ViewModels.getAccountManager().getCurrentAccount().isEmpty()) {
            offlineLogin = ViewModels.getAccountManager().isOfflineLoginAllowed();
         }
      }
      // Without storage read permission the flow waits, because the files cannot be read.
      if (hasReadStoragePermission() && !ViewModels.getAccountManager().getCurrentAccount().isEmpty()) {
         handleLogin(ViewModels.getAccountManager().getCurrentAccount().get());
      }
   }

   @Override
   protected void onDestroyActivity() {
      // Encrypted local copies are deleted only if the upload dialog exists and its upload never
      // started; otherwise they are left for the upload.
      if (uploadDialog != null && uploadDialog.isUploadNotStarted()) {
         cleanupTempFiles();
      }
      ViewModels.unregisterViewModel(UploadViewModel.class);
      ServiceLocator2.getActivityHelperRegistry().unregister(mainHelper);
      mainHelper = null;
      // Releases all the bindings made with this bag, so no listener fires after the activity is
      // gone.
      disposeBag.disposeAll();
      super.onDestroyActivity();
   }

   private void cleanupTempFiles() {
      if (uploads != null) {
         Log2.debug("SFGenericUploadToActivity", "Cleanup temp Files");
         for (UploadInfo uploadInfo : uploads) {
            if (uploadInfo.isEncrypted()) {
               File file = new File(uploadInfo.getLocalPath());
               if (file.exists()) {
                  if (!file.delete()) {
                     Log2.errorWithThrowable("SFGenericUploadToActivity", new Exception(
                           "Error deleting temporary file"));
                  } else {
                     Log2.debug("SFGenericUploadToActivity", "deleted temp file: " + file.getAbsolutePath());
                  }
               }
            }
         }
      }
   }

   /**
    * Handles state changes in the IUploadStateViewModel
    */
   private void handleUploadState() {
      // A null model means there is no workflow to resume, so the upload ends.
      if (uploadStateViewModel == null) {
         Log2.debug("SFGenericUploadToActivity", "IUploadStateViewModel already deleted.");
         finishUpload();
      } else {
         Log2.logDebugCaller("handleStateChanged: IUploadStateViewModel: " +
               uploadStateViewModel.getState());
         switch (uploadStateViewModel.getState()) {
            case Processing:
               showProcessing();
               break;
            case ContentType:
               showContentType();
               break;
            case EditMetadata:
               showEditMetadata();
               break;
            case Unknown:
               showUploadDialog();
               break;
            case Finished:
               finishUpload();
               break;
            default:
               break;
         }
      }
   }

   /**
    * Dismisses the dialog, unregisters the upload state view model and finishes with {@code RESULT_OK}
    */
   private void finishUpload() {
      dismissCurrentDialog();
      Log2.debug("SFGenericUploadToActivity", "uploadProcessFinished");
      ViewModels.unregisterViewModel(UploadViewModel.class);
      setResult(RESULT_OK);
      finish();
   }

   private void showProcessing() {
      showDialogFragment(UploadProgressFragment.newInstance(uploads.get(0)));
   }

   private void showContentType() {
      showDialogFragment(ContentTypeFragment.newInstance());
   }

   private void showEditMetadata() {
      String sessionId = uploadStateViewModel.getSessionId();
      showDialogFragment(MetadataEditFragment.newInstance(
            new FormViewModel(sessionId, uploadStateViewModel.getUserName(),
                  uploadStateViewModel.getMetadata())));
   }

   protected void markDataLoaded() {
      dataLoaded = true;
   }

   /**
    * A new upload dialog is built only when none exists or the old one has no dialog left, so
    * repeated handleLogin calls do not stack copies. Its arguments carry the files, the
    * delete-on-upload setting, whether this is an external share, and the intent's
    * isRequestFileUpload flag.
    */
   public synchronized void showUploadDialog() {
      if (uploadDialog == null || uploadDialog.getDialog() == null) {
         Bundle b = new Bundle();
         b.putParcelableArrayList("filestoupload", uploads);
         b.putBoolean("delete_on_upload", uploadHandler.deleteOnUpload);
         if (!isInternalUpload()) {
            b.putBoolean("externalAppShare", true);
         }
         b.putBoolean("isRequestFileUpload",
               getIntent().getBooleanExtra("isRequestFileUpload", false));

         uploadDialog = new UploadToFragment();
         uploadDialog.setArguments(b);
         showDialogFragment(uploadDialog);
      }
   }

   public void showDefaultFragment() {
      showDialogFragment(UploadTreeViewFragment.newInstance(false));
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean result = false;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         int fragmentStackSize = getFragmentManager().getBackStackEntryCount();
         // With one or no back-stack entries, or while finishing, the key goes to handleBackPress
         // and returns false; otherwise super pops the stack.
         if (fragmentStackSize <= 1 || isFinishing()) {
            handleBackPress();
         } else {
            result = super.onKeyUp(keyCode, event);
         }
      } else {
         result = super.onKeyUp(keyCode, event);
      }
      return result;
   }

   private void handleBackPress() {
      Fragment f = getFragmentManager().findFragmentById(R.id.UploadTo_ContentLayout);
      // The upload dialog gets the chance to close itself; any other workflow dialog ends the
      // upload when a state model exists.
      if (f != null && f instanceof UploadToFragment) {
         UploadToFragment utf = (UploadToFragment) f;
         utf.requestClose();
      } else if (getFragmentManager().findFragmentByTag("DIALOG") != null &&
            uploadStateViewModel != null) {
         // finish the upload while a dialog of the upload workflow is showing
         finishUpload();
      }
   }

   @Override
   public void setModel(FolderItem model) {
      if (callback != null) {
         callback.setModel(model);
      }
   }

   @Override
   public FolderItem getModel() {
      return (callback != null) ? callback.getModel() : null;
   }

   @Override
   protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
      // The helper gets the result first, and super runs only if the helper did not handle it.
      return (mainHelper.handleActivityResult(requestCode, resultCode, data) || super.handleActivityResult(requestCode,
            resultCode, data));
   }

   private void showDialogFragment(DialogFragment dialog) {
      // Nothing is shown or dismissed once the activity is stopped, and state loss is allowed on
      // commit.
      if (!stopped) {
         // The tree view fragment is added without dismissing the current dialog
         if (!(dialog instanceof UploadTreeViewFragment)) {
            dismissCurrentDialog();
         }
         getFragmentManager().beginTransaction().add(dialog, "DIALOG").commitAllowingStateLoss();
      }
   }

   private void dismissCurrentDialog() {
      if (!stopped) {
         Fragment fragment = getFragmentManager().findFragmentByTag("DIALOG");
         if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
         }
      }
   }

   /**
    * Records whether offline login is allowed when no account is present yet; handleLogin uses
    * this to choose its message.
    */
   @Override
   protected void onActivityReady() {
      if (ViewModels.getAccountManager().getCurrentAccount().isEmpty()) {
         offlineLogin = ViewModels.getAccountManager().isOfflineLoginAllowed();
      }
   }

   /**
    * False marks an external app share, which is passed to IntentUploadTask and added to the
    * dialog arguments as externalAppShare.
    */
   protected abstract boolean isInternalUpload();
}
