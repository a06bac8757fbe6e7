package com.valroro.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.RichText;
import com.valroro.text.BytesValue;

/**
 * Wraps the system clipboard and remembers the last RichText this app copied, as bytes plus a type
 * tag, so a later paste can restore it instead of plain text.
 */
public class TextClipboardManager {
    private final ClipboardManager clipboard;
    private boolean enabled = true;

    // text and styles
    private static BytesValue cachedContent;
    /**
     * These fields, like cachedContent, are static, so every instance shares one cache.
     */
    private static String cachedText;
    private static long cachedTime;

    public TextClipboardManager(final Context context) {
        this.clipboard = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));

        // The static flag limits the listener to one per process. On API 18 no listener is
        // installed, and isCached expires entries by age instead.
        if(!listenerInstalled && Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    expireCache();
                }
            });

            listenerInstalled = true;
        }
    }

    private static boolean listenerInstalled = false;

    public static void expireCache() {
        // even though the clipboard changed, if the change was caused by us, then don't throw away the cache
        if (System.currentTimeMillis() - cachedTime > 500) {
            // Only the content is dropped. isCached then fails on the null content, whatever
            // cachedText holds.
            cachedContent = null;
        }
    }

    public RichText resolve(final DocumentEditor2 docEditor, final String option) {
        if (this.isCached(option)) {
            return RichText.load(docEditor, cachedContent, 1);
        }
        return null;
    }

    public CharSequence getText(final Context context) {
        CharSequence text = null;
        final ClipData clip = this.clipboard.getPrimaryClip();
        // Only the first clip item is read. CRLF becomes LF, and the result is then a plain
        // String.
        if (clip != null && clip.getItemCount() > 0) {
            final ClipData.Item clipItem = clip.getItemAt(0);
            // style?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                text = clipItem.coerceToStyledText(context);
            }
            // or plain text?
            else {
                text = clipItem.getText();
            }
            // normalize line endings
            if (text != null) {
                text = text.toString().replace("\r\n", "\n");
            }
        }
        return text;
    }

    public void copy(final RichText richText, final String type) {
        this.copy(richText, type, null);
    }

    public void copy(final RichText richText, final String type, CharSequence text) {
        // set the system clipboard
        if (this.enabled) {
            if (text == null) {
                text = richText.toText().toString();
            }
            try {
                this.clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            } catch (final RuntimeException ex) {
                O2Log.e("TextClipboardManager", "Unable to setPrimaryClip");
                O2Log.caughtException(ex);
            }
        }
        // update our tracking
        cachedContent = richText.getBytes(1);
        // The cache is set even when copying is disabled or setPrimaryClip threw. cachedTime
        // starts expireCache's 500 ms window.
        cachedText = type;
        cachedTime = System.currentTimeMillis();
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * format must be non-null. A cached entry matches only the same type string given to copy.
     */
    public boolean isCached(final String format) {
        // check cache
        boolean isCached = cachedContent != null && format.equals(cachedText);
        // on API 18 the change listener is not installed, so the cache expires by age instead
        if (isCached && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && System.currentTimeMillis() - cachedTime > 30000) {
            // On API 18 an entry older than 30000 ms (30 s) is discarded.
            cachedContent = null;
            isCached = false;
        }
        return isCached;
    }

    public boolean hasText() {
        boolean hasText = false;
        if (this.clipboard.hasPrimaryClip()) {
            final ClipDescription description = this.clipboard.getPrimaryClipDescription();
            if (description != null) {
                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    hasText = true;
                }
                else if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    hasText = true;
                }
            }
        }
        return hasText;
    }

    /**
     * Special case methods
     * These methods will return true if and only if the clipboard has RichText that used to be one of the rich objects.
     */
    public boolean isTable() {
        return this.isCached("table");
    }

    public boolean isTableRow() {
        return this.isCached("tablerow");
    }

    public boolean isTableCell() {
        return this.isCached("tablecell");
    }
}
