/*
 * Shows a folder browser inside the share flow, using the FolderView that the registered
 * ShareViewModel returns from getProgress(). Each load first updates the header from the view
 * model's current folder, then defers to the base class. The title text shows the folder name and
 * is hidden when there is no folder. The back button hides when there is no folder or the folder
 * is "top". The ShareViewModel is looked up once and cached in viewModel2.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.Checkable;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.share2.ShareViewModel;

public class AttachFolderFragment extends GenericFolderFragment
        implements SwipeRefreshLayout.OnRefreshListener, Checkable {

  private TextView currentFolderText;
  private ImageButton backButton;

  /**
   * Null until getShareViewModel first runs; after that it holds the looked-up ShareViewModel for
   * the life of the fragment.
   */
  private ShareViewModel viewModel2;

  public static AttachFolderFragment newInstance() {
    AttachFolderFragment af = new AttachFolderFragment();
    return af;
  }

  public AttachFolderFragment() {
    viewModel2 = null;
  }

  @Override
  public void initialize(Bundle savedInstanceState) {
    // After the base setup, this clears the lockout on the current account. getValue() must be
    // non-null here or the call throws NullPointerException.
    super.initialize(savedInstanceState);
    (ViewModels.getAccountManager()
            .getAccountObservable()
            .getValue()).clearLockout();
  }

  @Override
  protected void initViews() {
    super.initViews();

    currentFolderText = (TextView) rootLayout.findViewById(R.id.attachCurrentFolder);
    backButton = (ImageButton) rootLayout.findViewById(R.id.attachViewBack);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isChecked();
      }
    });
  }

  private void observeFolderContents(FolderItem folderValue) {
    if (folderValue != null) {
      currentFolderText.setVisibility(View.VISIBLE);
      currentFolderText.setText(folderValue.getTitle());
    } else {
      currentFolderText.setVisibility(View.INVISIBLE);
    }
    // The null test comes first, so getFolderId() is never called on a missing folder. The match
    // ignores case, so "TOP" also hides the button.
    if ((folderValue == null) || (folderValue.getFolderId().equalsIgnoreCase("top"))) {
      backButton.setVisibility(View.INVISIBLE);
    } else {
      backButton.setVisibility(View.VISIBLE);
    }

    bindHeader(folderValue);
  }

  @Override
  protected void loadFolderContents(boolean forceRefresh) {
    FolderItem folderValue = viewModel.currentItem().getValue();

    // The header is set from the folder current at call time, before the base load starts.
    observeFolderContents(folderValue);
    super.loadFolderContents(forceRefresh);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.frag_attach_flow;
  }

  @Override
  protected FolderView createViewModel() {
    ShareViewModel svm = getShareViewModel();

    return svm.getProgress();
  }

  /**
   * Looks the view model up on first use and caches it. A missing registration throws
   * RuntimeException rather than handing null to createViewModel.
   */
  private ShareViewModel getShareViewModel() {
    if (viewModel2 != null) {
      return viewModel2;
    }
    viewModel2 = (ShareViewModel) ViewModels.getViewModel(ShareViewModel.class);
    if (viewModel2 == null) {
      throw new RuntimeException("didn't find required view model");
    }
    return viewModel2;

  }
}
