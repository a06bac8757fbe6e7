/*
 * Lets the user browse the device's external storage and pick one file, returning its full path as
 * the "path" extra of a RESULT_OK intent. The browsing state is a stack of FolderItem entries,
 * with the storage root at the bottom and the shown folder on top; each entry caches its children
 * once they are listed. Entering a folder pushes it and starts a FolderLoadTask, which lists the
 * folder off the UI thread and then binds the result. Two ListViews inside a ViewFlipper take
 * turns: the next level is bound to the hidden list, which is then flipped in. The loading flag
 * and loadTask together allow only one folder load at a time.
 */
package com.bradarex.mobile.tablet.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvaro.mdx.sdk.MDXProvider;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mobile.tablet.FilePickerAdapter;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class SFExternalStorageBrowser extends AbstractBaseActivity implements AdapterView.OnItemClickListener {

   protected TextView currentFolderText;
   protected ImageButton backButton;
   protected ListView firstListView;
   protected ListView secondListView;
   protected ViewFlipper listFlipper;
   protected ProgressBar throbber;
   /**
    * Non-null only while a folder listing runs; pushFolder starts a load only when this is null.
    */
   protected FolderLoadTask loadTask = null;

   protected TextView noFilesText;
   /**
    * Set on each item click and cleared when the click is handled or the load ends; while true,
    * further clicks are ignored.
    */
   protected boolean loading = false;
   /**
    * Bottom entry is the storage root, top entry is the folder on screen; a size above 1 means the
    * user can go up.
    */
   protected Stack<FolderItem> pathStack;

   File rootDir;

   /**
    * Callers call this only when the stack holds more than one entry, so a parent is left after
    * the pop. The parent's cached children are shown at once with no reload.
    */
   protected void goUp() { // go up one level
      listFlipper.setInAnimation(getApplicationContext(), R.anim.push_in_left);
      listFlipper.setOutAnimation(getApplicationContext(), R.anim.push_out_right);
      FolderItem f = null;
      if (listFlipper.getCurrentView() == firstListView) {
         firstListView.setEnabled(false);
         secondListView.setEnabled(true);

         // destroy the top children list
         f = pathStack.pop();
         // Dropping the popped folder's children makes the next visit to it list the folder again,
         // so it shows changes made since.
         f.children = null;
         f = pathStack.peek();
         FilePickerAdapter listviewAdapter =
               new FilePickerAdapter(this, R.layout.files_list_row, f.children);
         // The parent's list goes into the hidden view, which showPrevious at the end flips in.
         secondListView.setAdapter(listviewAdapter);
      } else {
         secondListView.setEnabled(false);
         firstListView.setEnabled(true);

         // destroy the top children list
         f = pathStack.pop();
         f.children = null;
         f = pathStack.peek();
         FilePickerAdapter listviewAdapter =
               new FilePickerAdapter(this, R.layout.files_list_row, f.children);
         firstListView.setAdapter(listviewAdapter);
      }
      updateTitle(f);
      noFilesText.setVisibility(f.children.size() < 1 ? View.VISIBLE : View.GONE);
      listFlipper.showPrevious();
   }

   /**
    * Takes the folder now on top, or null for the root title.
    */
   private void updateTitle(FolderItem itm) {
      if (pathStack.size() > 1) {
         backButton.setVisibility(View.VISIBLE);
      } else {
         backButton.setVisibility(View.INVISIBLE);
      }

      if (pathStack.size() >= 2 && itm != null) {
         String currentDirName = itm.parentPath + File.separator + itm.name;
         // Shows the path relative to the root, e.g. root "/storage/emulated/0" with parentPath
         // "/storage/emulated/0" and name "DCIM" gives "/storage/emulated/0/DCIM", cut after the
         // root and its separator to "DCIM".
         if (currentDirName.startsWith(rootDir.getPath())) {
            currentDirName = currentDirName.substring(rootDir.getPath().length() + 1);
         }
         currentFolderText.setText(currentDirName);
      } else {
         currentFolderText.setText(R.string.strExternalStorageTitle);
      }
   }

   @Override
   public void onBackPressed() {
      // Back goes up one folder, and only leaves the picker from the root.
      if (pathStack.size() > 1) {
         goUp();
      } else {
         finish(); // user is at the top level
      }
   }

   @Override
   public boolean onCreateMenu(Menu menu) {
      menu.clear();
      MenuInflater menuInflater = new MenuInflater(this);
      menuInflater.inflate(R.menu.file_browser_menu, menu);

      return true;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Swallow the search key
      if (keyCode == KeyEvent.KEYCODE_SEARCH) {
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean result = false;
      // Before ECLAIR the framework does not route the back key to onBackPressed, so the key-up is
      // mapped to it here.
      if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
         onBackPressed();
         result = true;
      } else {
         result = super.onKeyUp(keyCode, event);
      }
      return result;
   }

   protected void initViews() {

      // bind view objects to their IDs
      initBackButton();
      initTitleBar();
      noFilesText = (TextView) findViewById(R.id.FilePicker_nofiles);
      listFlipper = (ViewFlipper) findViewById(R.id.FilePicker_ViewFlipper);
      firstListView = (ListView) findViewById(R.id.FilePicker_listview1);
      secondListView = (ListView) findViewById(R.id.FilePicker_listview2);
      throbber = (ProgressBar) findViewById(R.id.FilePicker_throbber);
      // The stack must exist before pushFolder is called for the root.
      pathStack = new Stack<FolderItem>();

      // set listeners
      firstListView.setOnItemClickListener(this);
      secondListView.setOnItemClickListener(this);

      rootDir = Environment.getExternalStorageDirectory();
      if (rootDir.exists()) {
         FolderItem rootFolderItem = new FolderItem();
         // The root entry keeps the whole root path in parentPath with an empty name, so
         // loadFolder's path for it is just the root path with no trailing "/".
         rootFolderItem.parentPath = rootDir.getPath();
         rootFolderItem.name = "";

         currentFolderText.setText(R.string.strExternalStorageTitle);
         pushFolder(rootFolderItem);

      } else {
         // When the storage is missing nothing is pushed, so the lists stay empty.
         AppUtils.showSnackbar(null, getString(R.string.strSDCardInaccessible), -1);
      }
   }

   private void initBackButton() {
      currentFolderText = (TextView) findViewById(R.id.currentFolderTextView);
      backButton = (ImageButton) findViewById(R.id.tree_view_back);

      backButton.setOnClickListener(new android.view.View.OnClickListener() {
         public void onClick(View v) {
            // Ignores taps at the root, where there is no parent to go to.
            if (!(pathStack.size() <= 1)) {
               goUp();
            }
         }
      });
   }

   private void initTitleBar() {
      ImageButton closeButton = (ImageButton) findViewById(R.id.dialog_titlebar_close_button);
      closeButton.setOnClickListener(new android.view.View.OnClickListener() {

         public void onClick(View v) {
            finish();
         }
      });
      TextView title = (TextView) findViewById(R.id.dialog_titlebar_text);
      title.setText(ServiceLocator2.getResourceProvider().getString(R.string.strCopyFromDevice));
   }

   /**
    * Binds the top folder's children to whichever list is on screen and ends the load state.
    */
   protected void refreshList() { // show the children of the folder on top of the stack
      FolderItem f = pathStack.peek();
      FilePickerAdapter b = new FilePickerAdapter(this, R.layout.files_list_row, f.children);
      if (listFlipper.getCurrentView() == firstListView) {
         firstListView.setEnabled(true);
         secondListView.setEnabled(false);
         firstListView.setAdapter(b);
      } else {
         secondListView.setEnabled(true);
         firstListView.setEnabled(false);
         secondListView.setAdapter(b);
      }
      hideLoading();
      loadTask = null;
   }

   @Override
   public void onCreateActivity(Bundle savedInstanceState) {
      super.onCreateActivity(savedInstanceState);
      Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.FileSelect);
      setContentView(R.layout.external_storage_file_picker);
      initViews();
   }

   protected void goHome() {
      // Keeps the folder that was on screen so that its cached children can be dropped after the
      // pops. Folders popped in between are left out of the stack with their lists still set.
      FolderItem top = pathStack.peek();
      while (pathStack.size() > 1) {
         pathStack.pop();
      }
      listFlipper.setInAnimation(getApplicationContext(), R.anim.push_in_left);
      listFlipper.setOutAnimation(getApplicationContext(), R.anim.push_out_right);
      FolderItem f = null;
      if (listFlipper.getCurrentView() == firstListView) {
         firstListView.setEnabled(false);
         secondListView.setEnabled(true);

         // destroy the top children list
         top.children = null;
         f = pathStack.peek();
         FilePickerAdapter listviewAdapter =
               new FilePickerAdapter(this, R.layout.files_list_row, f.children);
         secondListView.setAdapter(listviewAdapter);
      } else {
         secondListView.setEnabled(false);
         firstListView.setEnabled(true);

         // destroy the top children list
         top.children = null;
         f = pathStack.peek();
         FilePickerAdapter listviewAdapter =
               new FilePickerAdapter(this, R.layout.files_list_row, f.children);
         firstListView.setAdapter(listviewAdapter);
      }

      // After the pops only the root remains, so the root title is set without calling
      // updateTitle, and the back button keeps its current visibility.
      currentFolderText.setText(R.string.strExternalStorageTitle);

      noFilesText.setVisibility(f.children.size() < 1 ? View.VISIBLE : View.GONE);
      listFlipper.showPrevious();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      // Handle item selection
      switch (item.getItemId()) {
         case R.id.file_picker_menu_Home:
            // At the root there is nothing to go back to, but the item still counts as handled.
            if (pathStack.size() > 1) {
               goHome();
            }
            break;
         default:
            return super.onOptionsItemSelected(item);
      }
      return true;
   }

   protected void showLoading() {
      listFlipper.setEnabled(false);
      throbber.setVisibility(View.VISIBLE);
   }

   protected void hideLoading() {
      listFlipper.setEnabled(true);
      throbber.setVisibility(View.GONE);
   }

   /**
    * Adds a folder to the stack of currently displayed folders and starts a new load task for
    * this folder if its children are not known yet.
    */
   protected void pushFolder(FolderItem f) {
      // The folder is pushed before loading, so when the load ends it can be matched against the
      // stack top.
      pathStack.push(f);
      if (f.children == null) {
         if (loadTask == null) {
            loadTask = new FolderLoadTask();
            showLoading();
            loadTask.executeAsync(new FolderItem[]{f});
         } else { // There's already another load task in progress
            loading = false;
         }
      } else {
         // Children are already cached, so they are shown at once with no background work.
         refreshList();
         loading = false;
      }
   }

   public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
      if (loading) { // don't take clicks while loading a folder
         return;
      }
      loading = true; // set UI to waiting

      // The row's tag holds the FileRowHolder; a row without one, or a holder with no item, only
      // releases the click lock.
      FilePickerAdapter.FileRowHolder holder = (FilePickerAdapter.FileRowHolder) view.getTag();

      if (holder == null) {
         loading = false;
         return;
      }

      BrowserItem file = holder.file;
      if (file == null) {
         loading = false;
         return;
      }

      FolderItem folder = null;
      if (file instanceof FolderItem) {
         folder = (FolderItem) file;

         listFlipper.setInAnimation(getApplicationContext(), R.anim.push_in_right);
         listFlipper.setOutAnimation(getApplicationContext(), R.anim.push_out_left);

         // The list that was not clicked is emptied and enabled, and showNext flips it in;
         // pushFolder or the finished load then fills it.
         if (parent == firstListView) {
            firstListView.setEnabled(false);
            secondListView.setEnabled(true);
            secondListView.setAdapter(null);
         } else {
            secondListView.setEnabled(false);
            firstListView.setEnabled(true);
            firstListView.setAdapter(null);
         }
         listFlipper.showNext();
         showLoading();
         pushFolder(folder);
         updateTitle(folder);
      } else { // it's a file
         // Builds the path from parentPath and name, e.g. "/sdcard/Music" and "a.mp3" give
         // "/sdcard/Music/a.mp3".
         Intent folderIntent = new Intent();
         folderIntent.putExtra("path", new String(file.parentPath + "/" + file.name));
         setResult(RESULT_OK, folderIntent);
         loading = false;
         finish();
      }
   }

   /**
    * Runs loadFolder in the background and hands its result back through onPostExecute.
    */
   protected class FolderLoadTask extends ExecutorAsyncTask {

      @Override
      protected Object doInBackground(Object... params) {
         return loadFolder((FolderItem[]) params);
      }

      @Override
      protected void onPostExecute(Object result) {
         onFolderLoaded((FolderItem) result);
      }

      protected void onFolderLoaded(FolderItem loadedItem) {
         if (SFExternalStorageBrowser.this != null && SFExternalStorageBrowser.this.isFinishing()) {}
         // The list is bound only when the loaded folder is still on top, so a load that ends
         // after the user has moved away does not replace what is shown. A null result, from a
         // failed or denied listing, leaves the lists as they are.
         if (loadedItem != null && loadedItem.children != null && !pathStack.isEmpty()
               && pathStack.peek() == loadedItem) {
            refreshList();
            noFilesText
                  .setVisibility(loadedItem.children.size() < 1 ? View.VISIBLE : View.GONE);
         }

         // These resets run for every result, including null, so the UI is always unlocked when a
         // load ends.
         loadTask = null;
         loading = false; // re-enable the UI
         hideLoading();
      }

     /**
      * When the app is not wrapped this returns true with no check. Otherwise it opens and closes
      * a stream on the file, reading a FileNotFoundException as a policy denial and showing a
      * snackbar.
      */
     private boolean checkMdxAccess(File file) {
        boolean result = true;
        if(MDXProvider.isThisAppWrapped(DataManager.getApplication())) {
           Log2.verbose("SFExternalStorageBrowser","test readability of file in MDX mode");
           try {
              FileInputStream fi = new FileInputStream(file);
              fi.close();
           } catch (FileNotFoundException e) {
              Log2.info("SFExternalStorageBrowser","file access denied due to MDX policy");
              AppUtils.showSnackbar(noFilesText, getText(R.string.mdxAccessDenied).toString(), -1);
              result = false; // file access is denied
           } catch (IOException e) {
              Log2.errorWithThrowable("SFExternalStorageBrowser", e);
              result = false;
           }
        }
        return result;
     }

     /**
      * Lists the visible, readable children of the given folder.
      *
      * @return the folder with its children filled in, or null on failure
      */
      protected FolderItem loadFolder(FolderItem... params) {
         FolderItem parentItem;
         try {
            parentItem = params[0];
            boolean mdxChecked = false;
            String currentPath = new String(
                  parentItem.parentPath + ((AppUtils.isBlank(parentItem.name)) ? "" : "/" + parentItem.name));

            if (!AppUtils.isBlank(currentPath)) {
               File parentDir = new File(currentPath);
               String[] files = parentDir.list();
               parentItem.children = new ArrayList<BrowserItem>();
               if (files != null) {
                  if (files.length > 0) {
                     for (String fileName : files) {
                        String fullName = currentPath + "/" + fileName;
                        File file = new File(fullName);

                        // Hidden and unreadable entries are left out of the list.
                        if (file.isHidden() || !file.canRead()) {
                           // File is hidden or not readable, ignore.
                        } else
                        if (file.isDirectory()) { // it's a sub-folder
                           FolderItem folderItem = new FolderItem();
                           folderItem.name = fileName;
                           folderItem.parentPath = currentPath;
                           parentItem.children.add(folderItem);
                        } else { // it's a file
                           // only the first file is probed for MDX read access
                           if (!mdxChecked) {
                              mdxChecked = true;
                              if (!checkMdxAccess(file)) {
                                 // it was a mdx access failure
                                 return null;
                              }
                           }
                           FileItem fi = new FileItem();
                           fi.name = fileName;
                           fi.parentPath = currentPath;
                           fi.size = file.length();
                           parentItem.children.add(fi);
                        }
                     }
                     // Sorts with BrowserItem.compareWith, so folders come first and each group
                     // runs A to Z, ignoring case.
                     Collections.sort(parentItem.children);
                  }
               } else {
                  // A null result from list() means the folder could not be read, which the catch
                  // below turns into a null return.
                  throw new Exception("failed to get list of files from directory...");
               }
            } else {
               throw new FileNotFoundException();
            }
         } catch (Exception e) {
            Log2.error("SFExternalStorageBrowser", "", e);
            parentItem = null;
         }
         return parentItem;
      }
   }

   /**
    * A comparable object that contains the name of the object and whether or not it is a folder.
    */
   public class BrowserItem implements Comparable {
      public String name = null;
      public long size = 0;
      public boolean isFolder = false;
      public String parentPath = null;

      public int compareTo(Object item) {
         return compareWith((BrowserItem) item);
      }

      /**
       * Folders always sort before files, and items of the same kind sort by name ignoring case:
       * "b" (folder) comes before "A.txt" (file), and "a.txt" comes before "B.txt". The names must
       * be non-null.
       */
      public int compareWith(BrowserItem item) {
         int result = 0;
         if (this.isFolder && item.isFolder) {
            result = name.compareToIgnoreCase(item.name);
         } else if (this.isFolder && !item.isFolder) {
            result = -1;
         } else if (!this.isFolder && item.isFolder) {
            result = 1;
         } else {
            result = name.compareToIgnoreCase(item.name);
         }
         return result;
      }
   };

   public class FileItem extends BrowserItem {};

   /**
    * A null children field means the folder has not been listed yet, or its list was dropped on
    * leaving it.
    */
   public class FolderItem extends BrowserItem {
      public ArrayList<BrowserItem> children = null;

      public FolderItem() {
         isFolder = true;
      }
   };
}
