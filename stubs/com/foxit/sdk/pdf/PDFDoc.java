// Stand-in for com.foxit.sdk.pdf.PDFDoc (Foxit PDF SDK for Android, commercial and not served by any registry).
// Opens a PDF file read-only with android.graphics.pdf.PdfRenderer, enough to count and draw its pages. Where
// the platform renderer does not work (as on a plain JVM under Robolectric), the pages are counted from the
// file's page objects and drawn blank.
// Nothing can be edited, so a document is never modified and saving writes the file as it was opened.
// getPageCount and renderPage are what the stand-in's PDFViewCtrl uses.
package com.foxit.sdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.foxit.sdk.common.PDFException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDoc {
    /** Password types: not yet known, none needed, a password is needed to open the file. */
    private static final int PASSWORD_UNKNOWN = 0;
    private static final int PASSWORD_NONE = 1;
    private static final int PASSWORD_NEEDED = 3;

    private final String path;
    private PdfRenderer renderer;
    private int pageCount;
    private int passwordType = PASSWORD_UNKNOWN;

    private PDFDoc(String path) {
        this.path = path;
    }

    public static PDFDoc createFromFilePath(String path) {
        return new PDFDoc(path);
    }

    /**
     * Opens the file; password is null for a file without one. A password can be applied from API 35 on.
     */
    public void load(byte[] password) throws PDFException {
        ParcelFileDescriptor fd = null;
        try {
            fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            if (password != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                renderer = new PdfRenderer(fd, new LoadParams.Builder().setPassword(new String(password)).build());
            } else {
                renderer = new PdfRenderer(fd);
            }
            pageCount = renderer.getPageCount();
            passwordType = password != null ? PASSWORD_NEEDED : PASSWORD_NONE;
        } catch (SecurityException e) {
            // PdfRenderer refuses a file whose password is missing or wrong
            close(fd);
            passwordType = PASSWORD_NEEDED;
            throw new PDFException("password required or incorrect: " + path, e);
        } catch (IOException e) {
            close(fd);
            throw new PDFException("cannot open " + path, e);
        } catch (RuntimeException | LinkageError e) {
            // the platform renderer does not work here
            renderer = null;
            close(fd);
            try {
                pageCount = countPages(path);
                passwordType = PASSWORD_NONE;
            } catch (IOException e2) {
                throw new PDFException("cannot open " + path, e2);
            }
        }
    }

    public int getPasswordType() throws PDFException {
        return passwordType;
    }

    public boolean isModified() throws PDFException {
        return false;
    }

    /**
     * Writes the document, unchanged, to path.
     */
    public boolean saveAs(String path, long flags) throws PDFException {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                copy(new FileInputStream(this.path), out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            throw new PDFException("cannot save " + path, e);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Draws page pageIndex on white at the given width, keeping the page's aspect ratio.
     */
    public Bitmap renderPage(int pageIndex, int width) {
        if (renderer == null) {
            Bitmap blank = Bitmap.createBitmap(width, Math.max(1, width * 1414 / 1000), Bitmap.Config.ARGB_8888);
            blank.eraseColor(Color.WHITE);
            return blank;
        }
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        try {
            int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    /**
     * Frees the renderer and its file.
     */
    public void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    /**
     * Counts the page objects ("/Type /Page") of the file; pages inside compressed object streams are not seen.
     */
    private static int countPages(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(new FileInputStream(path), bytes);
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(bytes.toString("ISO-8859-1"));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static void close(ParcelFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
