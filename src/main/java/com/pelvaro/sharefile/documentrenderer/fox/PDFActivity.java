/*
 * Hosts a viewer and annotator for a PDF file whose path is passed in the launching intent, using
 * the PDF SDK's view control and its UI extension modules. onCreate reads a mode and a flags bit
 * set, binds to the DocumentRenderer service, initialises the SDK, wires up listeners and opens
 * the document, retrying through a password dialog when needed. The mode and the flags decide
 * which menu items show, whether annotation permissions are kept and which prompt appears on exit.
 * Once the service connects, its callback object gets first say over menu creation, item clicks
 * and exit handling, receives activity results, and is told when the activity resumes or is
 * destroyed.
 */
package com.pelvaro.sharefile.documentrenderer.fox;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvaro.sharefile.documentrenderer.R;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRendererCallback;
import com.foxit.sdk.PDFViewCtrl;
import com.foxit.sdk.common.Library;
import com.foxit.sdk.common.PDFException;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.uiextensions.DocumentManager;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;
import com.foxit.uiextensions.annots.caret.CaretModule;
import com.foxit.uiextensions.annots.circle.CircleModule;
import com.foxit.uiextensions.annots.fileattachment.FileAttachmentModule;
import com.foxit.uiextensions.annots.freetext.typewriter.TypewriterModule;
import com.foxit.uiextensions.annots.ink.EraserModule;
import com.foxit.uiextensions.annots.ink.InkModule;
import com.foxit.uiextensions.annots.line.LineModule;
import com.foxit.uiextensions.annots.note.NoteModule;
import com.foxit.uiextensions.annots.square.SquareModule;
import com.foxit.uiextensions.annots.stamp.StampModule;
import com.foxit.uiextensions.annots.textmarkup.highlight.HighlightModule;
import com.foxit.uiextensions.annots.textmarkup.squiggly.SquigglyModule;
import com.foxit.uiextensions.annots.textmarkup.strikeout.StrikeoutModule;
import com.foxit.uiextensions.annots.textmarkup.underline.UnderlineModule;
import com.foxit.uiextensions.modules.OutlineModule;
import com.foxit.uiextensions.modules.ReadingBookmarkModule;
import com.foxit.uiextensions.modules.SearchModule;
import com.foxit.uiextensions.modules.thumbnail.ThumbnailModule;

import java.io.File;
import java.util.ArrayList;

public class PDFActivity extends AppCompatActivity {

    private static final String TAG = PDFActivity.class.getName();

    /**
     * The view control taken from the layout; it stays null if SDK initialisation fails in
     * onCreate.
     */
    PDFViewCtrl pdfViewCtrl;
    private RelativeLayout parentLayout = null;
    /**
     * Owns the loaded modules and the current tool handler. Modules are looked up in it by name
     * and are created only when absent, so each is loaded once per manager.
     */
    private UIExtensionsManager uiExtensionsManager = null;
    private OutlineModule outlineModule = null;
    private ReadingBookmarkModule bookmarkModule = null;
    private SearchModule searchModule = null;
    private ThumbnailModule thumbnailModule = null;

    /**
     * Assigned only in onServiceConnected. Binding is asynchronous, so this is still null during
     * onCreate and possibly during the first menu inflation, and each callback hand-off checks it
     * first.
     */
    DocumentRenderer documentRenderer;
    boolean serviceBound;
    /**
     * Holds the return value of bindService. onDestroy unbinds only when this is true, and clears
     * it first so the unbind happens once.
     */
    private boolean serviceBindRequested;
    /**
     * Bit sets read with defaults 1 and 0. Bit 2 of the mode is tested for annotations; in the
     * flags, 1 is tested for the edit item, 8 and 0x10 together with 0x40 for save and save-as,
     * and 0x100 for bookmarks and the bookmark save prompt.
     */
    int extraMode;
    int extraFlags;

    /**
     * Becomes true only in onDocOpened. Until then onPrepareOptionsMenu hides both bookmark items
     * and does not call isCurrentPageBookmarked.
     */
    private boolean docOpened;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving both values lets a recreated activity keep a mode that the edit item switched to
        // 2, instead of falling back to the intent's original value.
        super.onSaveInstanceState(outState);
        outState.putInt("extra_mode", extraMode);
        outState.putInt("extra_flags", extraFlags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first launch the values come from the intent; on recreation the saved bundle wins.
        // Both paths use the same defaults, mode 1 and flags 0.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            extraMode = intent.getIntExtra("extra_mode", 1);
            extraFlags = intent.getIntExtra("extra_flags", 0);
        } else {
            extraMode = savedInstanceState.getInt("extra_mode", 1);
            extraFlags = savedInstanceState.getInt("extra_flags", 0);
        }

        // The bind is requested before SDK setup, so it happens even if initialisation fails and
        // onCreate returns early. BIND_AUTO_CREATE starts the service if it is not already
        // running.
        Intent serviceIntent = new Intent(this, DocumentRenderer.class);
        serviceBindRequested = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The native library must be loaded before Library.init. On a PDFException the user sees
        // an error toast and onCreate returns without setting a layout, leaving pdfViewCtrl and
        // uiExtensionsManager null; onResume and onDestroy check for that.
        try {
            System.loadLibrary("rdk");
            Library.init("YOUR_FOXIT_SN", "YOUR_FOXIT_KEY");
        } catch (PDFException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.pdf_error, Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(R.layout.activity_pdf);

        pdfViewCtrl = (PDFViewCtrl) findViewById(R.id.pdfviewer);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        // The manager is built on the application context, then attached to this activity. It is
        // handed to the view control only after the tool listener below is registered.
        uiExtensionsManager = new UIExtensionsManager(getApplicationContext(), parentLayout, pdfViewCtrl);
        uiExtensionsManager.setAttachedActivity(this);
        // Each tool change ends any open action mode. If a new tool is active, the listener picks
        // a title resource from the tool's type string and starts a fresh action mode, whose
        // onPrepareActionMode shows that title. A null new handler, as set when the action mode is
        // closed, starts nothing.
        uiExtensionsManager.registerToolHandlerChangedListener(new UIExtensionsManager.ToolHandlerChangedListener() {
            @Override
            public void onToolHandlerChanged(ToolHandler oldToolHandler, ToolHandler newToolHandler) {
                if (actionMode != null) {
                    ActionMode oldMode = actionMode;
                    actionMode = null;
                    oldMode.finish();
                }
                // Type strings not listed here fall back to the generic annotations label, so
                // currentToolLabelRes is never left at 0 once a tool has been chosen.
                if (newToolHandler != null) {
                    switch (newToolHandler.getType()) {
                        case "Highlight Tool":
                            currentToolLabelRes = R.string.pdf_highlight;
                            break;
                        case "Underline Tool":
                            currentToolLabelRes = R.string.pdf_underline;
                            break;
                        case "Squiggly Tool":
                            currentToolLabelRes = R.string.pdf_squiggly;
                            break;
                        case "Strikeout Tool":
                            currentToolLabelRes = R.string.pdf_strikeout;
                            break;
                        case "InsetText Tool":
                            currentToolLabelRes = R.string.pdf_insert_text;
                            break;
                        case "Replace Tool":
                            currentToolLabelRes = R.string.pdf_replace_text;
                            break;
                        case "Line Tool":
                            currentToolLabelRes = R.string.pdf_line;
                            break;
                        case "Arrow Tool":
                            currentToolLabelRes = R.string.pdf_arrow;
                            break;
                        case "Square Tool":
                            currentToolLabelRes = R.string.pdf_square;
                            break;
                        case "Circle Tool":
                            currentToolLabelRes = R.string.pdf_circle;
                            break;
                        case "Ink Tool":
                            currentToolLabelRes = R.string.pdf_pen;
                            break;
                        case "Eraser Tool":
                            currentToolLabelRes = R.string.pdf_eraser;
                            break;
                        case "Typewriter Tool":
                            currentToolLabelRes = R.string.pdf_typewriter;
                            break;
                        case "Note Tool":
                            currentToolLabelRes = R.string.pdf_note;
                            break;
                        case "Stamp Tool":
                            currentToolLabelRes = R.string.pdf_stamp;
                            break;
                        case "FileAttachment Tool":
                            currentToolLabelRes = R.string.pdf_attachment;
                            break;
                        default:
                            currentToolLabelRes = R.string.pdf_annotations;
                            break;
                    }
                    actionMode = startSupportActionMode(actionModeCallback);
                }
            }
        });
        pdfViewCtrl.setUIExtensionsManager(uiExtensionsManager);

        // Each of the four reading modules is reused if the manager already registered it under
        // its name, and is otherwise created and loaded here. They load eagerly, unlike the
        // annotation modules, which load on first use from the menu.
        searchModule = (SearchModule) uiExtensionsManager.getModuleByName("Search Module");
        if (searchModule == null) {
            searchModule = new SearchModule(this, parentLayout, pdfViewCtrl, uiExtensionsManager);
            searchModule.loadModule();
        }

        outlineModule = (OutlineModule) uiExtensionsManager.getModuleByName("Outline Module");
        if (outlineModule == null) {
            outlineModule = new OutlineModule(this, parentLayout, pdfViewCtrl, uiExtensionsManager);
            outlineModule.loadModule();
        }

        bookmarkModule = (ReadingBookmarkModule) uiExtensionsManager.getModuleByName("Bookmark Module");
        if (bookmarkModule == null) {
            bookmarkModule = new ReadingBookmarkModule(this, parentLayout, pdfViewCtrl, uiExtensionsManager);
            bookmarkModule.loadModule();
        }

        thumbnailModule = (ThumbnailModule) uiExtensionsManager.getModuleByName("Thumbnail Module");
        if (thumbnailModule == null) {
            thumbnailModule = new ThumbnailModule(this, pdfViewCtrl, uiExtensionsManager);
            thumbnailModule.loadModule();
        }

        // Only onPageChanged does any work. It invalidates the menu so that the set and clear
        // bookmark items are recomputed for the new current page.
        pdfViewCtrl.registerPageEventListener(new PDFViewCtrl.IPageEventListener() {
            @Override
            public void onPageVisible(int index) {

            }

            @Override
            public void onPageInvisible(int index) {

            }

            @Override
            public void onPageChanged(int oldIndex, int curIndex) {
                invalidateOptionsMenu();
            }

            @Override
            public void onPageJumped() {

            }

            @Override
            public void onPagesWillRemove(int[] index) {

            }

            @Override
            public void onPageWillMove(int index, int dstIndex) {

            }

            @Override
            public void onPagesWillRotate(int[] pageIndexes, int rotation) {

            }

            @Override
            public void onPagesRemoved(boolean success, int[] index) {

            }

            @Override
            public void onPageMoved(boolean success, int index, int dstIndex) {

            }

            @Override
            public void onPagesRotated(boolean success, int[] pageIndexes, int rotation) {

            }

            @Override
            public void onPagesInserted(boolean success, int dstIndex, int[] range) {

            }

            @Override
            public void onPagesWillInsert(int dstIndex, int[] range) {

            }
        });

        pdfViewCtrl.registerDocEventListener(new PDFViewCtrl.IDocEventListener() {
            @Override
            public void onDocWillOpen() {

            }

            @Override
            public void onDocOpened(PDFDoc pdfDoc, int errCode) {
                // mode bit 2 enables annotations; without it the permissions are withdrawn
                if ((extraMode & 2) == 0) {
                    // This runs on every document open. A document opened outside annotation mode
                    // stays without these permissions until the edit item adds the same value
                    // back.
                    DocumentManager.getInstance(pdfViewCtrl).removePermissions(296L);
                }
                // Bookmarks are made read-only unless canUseBookmarks passes; the edit item makes
                // them editable again. docOpened is set before the menu is invalidated so that the
                // bookmark items can appear.
                if (!canUseBookmarks()) {
                    bookmarkModule.setEditable(false);
                }
                docOpened = true;
                invalidateOptionsMenu();
            }

            @Override
            public void onDocWillClose(PDFDoc pdfDoc) {

            }

            @Override
            public void onDocClosed(PDFDoc pdfDoc, int errCode) {

            }

            @Override
            public void onDocWillSave(PDFDoc pdfDoc) {

            }

            @Override
            public void onDocSaved(PDFDoc pdfDoc, int errCode) {

            }
        });

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and goes to
        // handleExit, the same path as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first attempt passes no password. An encrypted file then leads to the password
        // dialog, which calls back into loadDocument.
        loadDocument(null);
    }

    /**
     * Opens the file named by the intent's extra_filename and gives the password to PDFDoc.load as
     * bytes in the platform default charset, then hands the loaded document to the view control.
     * Each attempt creates a new PDFDoc. Any exception is caught, and the document's password type
     * decides between asking again and giving up.
     */
    private void loadDocument(String password) {
        final String filename = getIntent().getStringExtra("extra_filename");
        // A missing path ends the activity at once, with only a log entry and no toast.
        if (filename == null) {
            Log.e(TAG, "No file specified. Programmer error!");
            finish();
        } else {
            PDFDoc pdfDoc = null;
            try {
                pdfDoc = PDFDoc.createFromFilePath(filename);
                pdfDoc.load(password != null ? password.getBytes() : null);
                pdfViewCtrl.setDoc(pdfDoc);

            } catch (Exception e) {
                e.printStackTrace();
                // If the failure came before a PDFDoc existed, or reading the password type
                // throws, passwordType stays 0 and the branch below shows the error toast and
                // finishes.
                int passwordType = 0;
                try {
                    if (pdfDoc != null) {
                        passwordType = pdfDoc.getPasswordType();
                    }
                } catch (PDFException e1) {
                    e1.printStackTrace();
                }
                // password type 3 asks the user for a password
                if (passwordType == 3) {
                    // Passing the attempted password pre-fills the field, so after a wrong entry
                    // the user edits it rather than retyping it. On the first prompt it is null
                    // and the field starts empty.
                    showPasswordDialog(password);
                } else {
                    Toast.makeText(this, R.string.pdf_error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Builds the prompt from the pdf_password layout. Open retries loadDocument with the field's
     * text, which can show this dialog again on another failure, so the user may retry any number
     * of times; Cancel finishes the activity.
     */
    void showPasswordDialog(String initValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.pdf_password, null);
        builder.setView(view);
        builder.setTitle(R.string.pdf_password);
        final EditText passwordInput = (EditText) view.findViewById(R.id.inputPassword);

        if (initValue != null) {
            passwordInput.setText(initValue);
        }
        builder.setPositiveButton(R.string.pdf_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDocument(passwordInput.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.pdf_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The UI manager is destroyed before the SDK library is released. The service callback then
     * receives onActivityComplete with 0, and the binding is released last, after the callback has
     * been told.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (uiExtensionsManager != null) {
            uiExtensionsManager.destroy();
        }

        try {
            Library.release();
        } catch (PDFException e) {
            e.printStackTrace();
        }

        if (documentRenderer != null) {
            DocumentRendererCallback callback = documentRenderer.getCallback();
            if (callback != null) {
                callback.onActivityComplete(0);
            }
        }

        if (serviceBindRequested) {
            serviceBindRequested = false;
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pdfViewCtrl != null) {
            pdfViewCtrl.requestLayout();
        }
        // The callback hears about a resume only once the service is connected; a resume that
        // comes before onServiceConnected is not reported.
        if (documentRenderer != null) {
            DocumentRendererCallback callback = documentRenderer.getCallback();
            if (callback != null) {
                callback.onActivityResume();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started on the callback's behalf are passed on, with this activity
        // given as the first argument.
        if (documentRenderer != null) {
            DocumentRendererCallback callback = documentRenderer.getCallback();
            if (callback != null) {
                callback.onActivityResult2(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The callback gets first refusal. If onOptionsItemSelected2 returns true, none of the
        // built-in handling below runs, so it can take over any item, home included.
        if (documentRenderer != null) {
            DocumentRendererCallback callback = documentRenderer.getCallback();
            if (callback != null) {
                if (callback.onOptionsItemSelected2(item)) {
                    return true;
                }
            }
        }

        boolean value;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            handleExit();
            value = true;
        } else if (itemId == R.id.edit) {
            extraMode = 2;
            DocumentManager.getInstance(pdfViewCtrl).addPermissions(296L);
            bookmarkModule.setEditable(true);
            invalidateOptionsMenu();
            value = true;
        } else if (itemId == R.id.search) {
            if (searchModule != null) {
                searchModule.getSearchView().show();
            } else {
                Log.e(TAG, "Missing Search Module!");
            }
            value = true;
        } else if (itemId == R.id.outline) {
            if (outlineModule != null) {
                outlineModule.show();
            } else {
                Log.e(TAG, "Missing Outline Module!");
            }
            value = true;
        } else if (itemId == R.id.thumbnails) {
            if (thumbnailModule != null) {
                thumbnailModule.show();
            } else {
                Log.e(TAG, "Missing Thumbnail Module!");
            }
            value = true;
        } else if (itemId == R.id.bookmark_set) {
            addBookmark();
            invalidateOptionsMenu();
            value = true;
        } else if (itemId == R.id.bookmark_clear) {
            removeBookmark();
            invalidateOptionsMenu();
            value = true;
        } else if (itemId == R.id.an_highlight) {
            HighlightModule module = (HighlightModule) uiExtensionsManager.getModuleByName("Highlight Module");
            if (module == null) {
                module = new HighlightModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_underline) {
            UnderlineModule module = (UnderlineModule) uiExtensionsManager.getModuleByName("Underline Module");
            if (module == null) {
                module = new UnderlineModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_squiggly) {
            SquigglyModule module = (SquigglyModule) uiExtensionsManager.getModuleByName("Squiggly Module");
            if (module == null) {
                module = new SquigglyModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_strikeout) {
            StrikeoutModule module = (StrikeoutModule) uiExtensionsManager.getModuleByName("Strikeout Module");
            if (module == null) {
                module = new StrikeoutModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_insert) {
            CaretModule module = (CaretModule) uiExtensionsManager.getModuleByName("Caret Module");
            if (module == null) {
                module = new CaretModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getISToolHandler());
            value = true;
        } else if (itemId == R.id.an_replace) {
            CaretModule module = (CaretModule) uiExtensionsManager.getModuleByName("Caret Module");
            if (module == null) {
                module = new CaretModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getRPToolHandler());
            value = true;
        } else if (itemId == R.id.an_line) {
            LineModule module = (LineModule) uiExtensionsManager.getModuleByName("Line Module");
            if (module == null) {
                module = new LineModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getLineToolHandler());
            value = true;
        } else if (itemId == R.id.an_arrow) {
            LineModule module = (LineModule) uiExtensionsManager.getModuleByName("Line Module");
            if (module == null) {
                module = new LineModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getArrowToolHandler());
            value = true;
        } else if (itemId == R.id.an_square) {
            SquareModule module = (SquareModule) uiExtensionsManager.getModuleByName("Rectangle Module");
            if (module == null) {
                module = new SquareModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_circle) {
            CircleModule module = (CircleModule) uiExtensionsManager.getModuleByName("Circle Module");
            if (module == null) {
                module = new CircleModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_pen) {
            InkModule module = (InkModule) uiExtensionsManager.getModuleByName("Ink Module");
            if (module == null) {
                module = new InkModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_eraser) {
            EraserModule module = (EraserModule) uiExtensionsManager.getModuleByName("Eraser Module");
            if (module == null) {
                module = new EraserModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_typewriter) {
            TypewriterModule module = (TypewriterModule) uiExtensionsManager.getModuleByName("Typewriter Module");
            if (module == null) {
                module = new TypewriterModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_note) {
            NoteModule module = (NoteModule) uiExtensionsManager.getModuleByName("Note Module");
            if (module == null) {
                module = new NoteModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_stamp) {
            StampModule module = (StampModule) uiExtensionsManager.getModuleByName("Stamp Module");
            if (module == null) {
                module = new StampModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        } else if (itemId == R.id.an_attach) {
            FileAttachmentModule module = (FileAttachmentModule) uiExtensionsManager.getModuleByName("FileAttachment Module");
            if (module == null) {
                module = new FileAttachmentModule(this, pdfViewCtrl, uiExtensionsManager);
                module.loadModule();
            }
            uiExtensionsManager.setCurrentToolHandler(module.getToolHandler());
            value = true;
        }  else if (itemId == R.id.save) {
            documentRenderer.save();
            value = super.onOptionsItemSelected(item);
        }  else if (itemId == R.id.save_as) {
            documentRenderer.saveAs();
            value = super.onOptionsItemSelected(item);
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    /**
     * Acts only when a document is loaded and the current page index lies between 0 and the page
     * count minus 1; otherwise the request is ignored.
     */
    void addBookmark() {
        if (pdfViewCtrl.getDoc() != null) {
            int pageIndex = pdfViewCtrl.getCurrentPage();
            Log.d(TAG, "Current pageIndex: " + pageIndex);
            if (pageIndex >= 0 && pageIndex < pdfViewCtrl.getPageCount()) {
                bookmarkModule.addMark(pageIndex);
            }
        }
    }

    /**
     * Uses the same document and page-range guard as addBookmark, and an out-of-range page is
     * ignored.
     */
    void removeBookmark() {
        if (pdfViewCtrl.getDoc() != null) {
            int pageIndex = pdfViewCtrl.getCurrentPage();
            Log.d(TAG, "Current pageIndex: " + pageIndex);
            if (pageIndex >= 0 && pageIndex < pdfViewCtrl.getPageCount()) {
                bookmarkModule.removeMark(pageIndex);
            }
        }
    }

    /**
     * Returns false when no document is loaded or the page index is out of range, so the menu then
     * offers the set item rather than clear.
     */
    boolean isCurrentPageBookmarked() {
        boolean bookmark = false;
        if (pdfViewCtrl.getDoc() != null) {
            int pageIndex = pdfViewCtrl.getCurrentPage();
            Log.d(TAG, "Current pageIndex: " + pageIndex);
            if (pageIndex >= 0 && pageIndex < pdfViewCtrl.getPageCount()) {
                bookmark = bookmarkModule.isMarked(pageIndex);
            }
        }
        return bookmark;
    }

    /**
     * Example: mode 2 gives true whatever the flags are; mode 1 with flags 0x100 gives true; mode
     * 1 with flags 0 gives false.
     */
    private boolean canUseBookmarks() {
        return ((extraMode & 2) != 0) || ((extraFlags & 0x100) != 0);
    }

    /**
     * Recomputed on every invalidateOptionsMenu, which page changes, document open, edit and
     * bookmark actions all trigger. The callback runs after the built-in rules, so any visibility
     * it sets wins.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.annotations).setVisible((extraMode & 2) != 0);
        menu.findItem(R.id.edit).setVisible(((extraMode & 2) == 0) && ((extraFlags & 1) != 0));
        if (!docOpened || !canUseBookmarks()) {
            menu.findItem(R.id.bookmark_set).setVisible(false);
            menu.findItem(R.id.bookmark_clear).setVisible(false);
        } else {
            boolean bookmarked = isCurrentPageBookmarked();
            menu.findItem(R.id.bookmark_set).setVisible(!bookmarked);
            menu.findItem(R.id.bookmark_clear).setVisible(bookmarked);
        }
        // Both save items need annotation mode and flag 0x40, plus 8 for save or 0x10 for save-as.
        // For example, mode 2 with flags 0x48 shows save but not save-as, and mode 2 with flags
        // 0x18 shows neither.
        menu.findItem(R.id.save).setVisible(((extraMode & 2) != 0) && ((extraFlags & 8) != 0) && ((extraFlags & 0x40) != 0));
        menu.findItem(R.id.save_as).setVisible(((extraMode & 2) != 0) && ((extraFlags & 0x10) != 0) && ((extraFlags & 0x40) != 0));

        if (documentRenderer != null) {
            DocumentRendererCallback callback = documentRenderer.getCallback();
            if (callback != null) {
                callback.onPrepareOptionsMenu2(menu);
            }
        }

        return true;
    }

    /**
     * Built-in items are inflated first so that the service callback can add to them or change
     * them. If the service is not connected yet, the callback is skipped for that inflation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.pdf_menu, menu);

        if (documentRenderer != null) {
            DocumentRendererCallback callback = documentRenderer.getCallback();
            if (callback != null) {
                callback.onCreateOptionsMenu2(menu, menuInflater);
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Shared by the back key and the up arrow. The mode is compared for equality, so only a mode
     * of exactly 2 takes the save-prompt branch; mode 3, for instance, has bit 2 set but goes on
     * to the 0x100 check. In both branches a PDFException from isModified leaves the document
     * treated as unmodified, and an early return keeps the activity open.
     */
    private void handleExit() {
        if (extraMode == 2) {
            boolean checkModified = false;
            try {
                if ((pdfViewCtrl.getDoc() != null) && pdfViewCtrl.getDoc().isModified()) {
                    checkModified = true;
                }
            } catch (PDFException e) {
                e.printStackTrace();
            }

            DocumentRendererCallback callback = documentRenderer != null ? documentRenderer.getCallback() : null;
            // A callback that returns true from onCloseDialog takes over the exit, and this method
            // then neither prompts nor finishes.
            if (callback != null && callback.onCloseDialog(checkModified)) {
                return;
            }

            // If nothing changed, or neither save flag is set, no dialog is shown and control
            // falls through to finish.
            boolean saveEnabled = (extraFlags & 8) != 0;
            boolean saveAsEnabled = (extraFlags & 0x10) != 0;
            if (checkModified && (saveEnabled || saveAsEnabled)) {
                // options holds resource ids in the same order as labels, so the clicked index
                // maps straight back to an id. For example, with only flag 0x10 the list is
                // save-as, discard, cancel, and index 0 calls saveAs.
                final ArrayList<Integer> options = new ArrayList<>();
                if (saveEnabled) {
                    options.add(R.string.pdf_save);
                }
                if (saveAsEnabled) {
                    options.add(R.string.pdf_save_as);
                }
                options.add(R.string.pdf_discard);
                options.add(R.string.pdf_cancel);

                String[] labels = new String[options.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = getString(options.get(i));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.save_prompt)
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int choice = options.get(which);
                                // Save and save-as do not finish the activity here; only discard
                                // does, and cancel just lets the dialog close.
                                if (choice == R.string.pdf_save) {
                                    documentRenderer.save();
                                } else if (choice == R.string.pdf_save_as) {
                                    documentRenderer.saveAs();
                                } else if (choice == R.string.pdf_discard) {
                                    finish();
                                }
                                // else cancel is nothing
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }
        } else if ((extraFlags & 0x100) != 0) {
            boolean checkModified = false;
            try {
                if ((pdfViewCtrl.getDoc() != null) && pdfViewCtrl.getDoc().isModified()) {
                    checkModified = true;
                }
            } catch (PDFException e) {
                e.printStackTrace();
            }

            DocumentRendererCallback callback = documentRenderer != null ? documentRenderer.getCallback() : null;
            // As in the mode-2 branch, a callback that returns true from onStartedSave stops the
            // exit here.
            if (callback != null && callback.onStartedSave(checkModified)) {
                return;
            }

            // An unmodified document finishes without saving. When the stored preference says to
            // skip the prompt, the document is saved through the service and the activity finishes
            // straight after.
            if (checkModified) {
                SharedPreferences preferences = getSharedPreferences(TAG, MODE_PRIVATE);
                // The field is loaded from preferences before the dialog is built so that the
                // checkbox starts in the stored state; the checkbox listener then updates the same
                // field.
                skipBookmarksPrompt = preferences.getBoolean("skip_bookmarks_prompt", false);
                if (!skipBookmarksPrompt) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.pdf_save_bookmarks_message)
                            .setPositiveButton(R.string.pdf_update_bookmarks, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences preferences = getSharedPreferences(TAG, MODE_PRIVATE);
                                    // The checkbox choice is stored only when the user picks
                                    // update. Choosing discard finishes without writing it, so the
                                    // prompt comes back next time.
                                    preferences.edit().putBoolean("skip_bookmarks_prompt", skipBookmarksPrompt).apply();
                                    documentRenderer.save();
                                }
                            })
                            .setNegativeButton(R.string.pdf_discard_bookmarks, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setMultiChoiceItems(new String[]{getResources().getString(R.string.pdf_not_again)},
                                    new boolean[]{skipBookmarksPrompt},
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which,
                                                            boolean isChecked) {
                                            skipBookmarksPrompt = isChecked;
                                        }
                                    }).create().show();
                    return;
                }
                documentRenderer.save();
            }
        }
        finish();
    }

    /**
     * A field, not a local, because the dialog's checkbox and button listeners read and write it
     * after handleExit has returned.
     */
    boolean skipBookmarksPrompt;

    /**
     * The action mode opened for the active tool, or null when none is open. currentToolLabelRes
     * is its title resource, where 0 means an empty title.
     */
    ActionMode actionMode = null;
    int currentToolLabelRes = 0;
    /**
     * Adds no menu items and handles no clicks, so the action mode serves only as a titled bar for
     * the current tool.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (currentToolLabelRes != 0) {
                mode.setTitle(currentToolLabelRes);
            } else {
                mode.setTitle("");
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Closing the open action mode also drops the active tool, and the field is cleared so a
            // later tool change does not finish a mode that is already gone. A mode ended by a tool
            // change is detached from the field first, so the new tool is kept.
            if (actionMode != null) {
                actionMode = null;
                uiExtensionsManager.setCurrentToolHandler(null);
            }
        }
    };

    /**
     * Writes the current document to the target name with ".~.pdf" appended, using save flags 0;
     * for example, "a.pdf" is first written as "a.pdf.~.pdf". Only after that succeeds is any
     * existing file deleted and the temporary file renamed into place. The return value is the
     * SDK's save result, since the delete and rename outcomes are not checked. A PDFException
     * returns false before the original is touched.
     */
    public boolean saveDocumentAs(String fileName) {
        boolean result = false;
        try  {
            // save to a temporary file first, then replace the original
            result = pdfViewCtrl.getDoc().saveAs(fileName + ".~.pdf", 0L);
            if (result) {
                File original = new File(fileName);
                if (original.exists()) {
                    original.delete();
                }
                new File(fileName + ".~.pdf").renameTo(new File(fileName));
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The binder is cast to the service's LocalBinder, which works only for a service running in
     * this process. Once connected, the service is given this activity through setCurrentActivity.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DocumentRenderer.LocalBinder localBinder = (DocumentRenderer.LocalBinder) iBinder;
            documentRenderer = localBinder.getService();
            serviceBound = true;
            documentRenderer.setCurrentActivity(PDFActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // documentRenderer is kept after a disconnect. Only the flag is cleared; the binding
            // itself is still released in onDestroy.
            serviceBound = false;
        }
    };
}
