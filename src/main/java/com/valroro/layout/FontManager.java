/*
 * Maps font family names to small integer ids, packs an id with bold and italic bits into a font
 * key, and turns each key into a cached FontInfo that carries a Typeface plus size and height
 * scale factors. One shared instance holds every table. init creates it and the release that ends
 * the last init drops it. Every static method reads through it, so init must come first.
 * registerDefaults fills the alias, substitution-entry and style tables at construction.
 * createFont then finds the name behind a key and follows its substitution entry, and loadTypeface
 * picks either an asset file chosen through the style table or a platform family built by
 * Typeface.create.
 */
package com.valroro.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.O2Log;
import com.valroro.text.MutableString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FontManager
{
    /**
     * Number of init calls not yet matched by release; the instance exists only while this is
     * above zero.
     */
    private static int refCount;
    /**
     * Four-entry style map shared by every placeholder registration, indexed in loadTypeface by
     * the key's two style bits.
     */
    private static byte[] placeholderStyle = new byte[] { 0, 0, 0, 0 };
    /**
     * Font names indexed by id; an id is the list position at which idFor appended the name.
     */
    private ArrayList<String> fontNames;
    /**
     * Every spelling seen, in exact case, mapped to its id; a raw spelling and its alias-resolved
     * spelling share one id.
     */
    private HashMap<String, Integer> fontIds;
    /**
     * Lower-cased name to the spelling it was registered with, so name resolution ignores case.
     */
    private HashMap<String, String> aliases;
    /**
     * FontInfo per key with bit 2 cleared, filled lazily by createFont.
     */
    private SparseArray<FontInfo> fontCache;
    /**
     * Typefaces looked up by asset path or by face name plus ':' and the style bits.
     */
    private HashMap<String, Typeface> typefaceCache;
    /**
     * Substitution entries keyed by the lower-cased requested name.
     */
    private HashMap<String, FontEntry> fontEntries;
    /**
     * Per-face style map: the index is the two style bits and the value picks the Bold/Italic
     * suffix of the asset file.
     */
    private HashMap<String, byte[]> styleTable;
    /**
     * Names added through registerBundledScaled, which register also uses; getScaledFonts hands
     * out this set itself.
     */
    private HashSet<String> scaledFonts;
    /**
     * Names added by registerBundled and registerStyle; getBundledFonts hands out this set itself.
     */
    private HashSet<String> bundledFonts;
    private boolean useAltWidth;
    private AssetManager assets;
    private static FontManager instance;

    /**
     * A null name falls back to the sans-serif family, so callers always get an id.
     */
    public static int fontIdFor(final MutableString fontName) {
        return FontManager.instance.idFor((fontName == null) ? "sans-serif" : fontName.toString());
    }

    private int idFor(String fontName) {
        Integer fontIdValue = this.fontIds.get(fontName);
        if (fontIdValue == null) {
            // Resolves case-insensitively so different spellings of one registered name share an
            // id; unregistered names resolve to themselves.
            final String resolvedName = this.resolveAlias(fontName);
            final Integer resolvedFontId = this.fontIds.get(resolvedName);
            int fontId;
            if (resolvedFontId == null) {
                // Ids are dense: the new id equals the current list size, so fontNames.get(id)
                // returns the resolved name.
                fontId = this.fontNames.size();
                this.fontNames.add(resolvedName);
                this.fontIds.put(resolvedName, fontId);
                Log.d("FontManager", "Font id " + fontId + " name=" + resolvedName);
            }
            else {
                fontId = resolvedFontId;
            }
            // Caches the raw spelling too, so the next lookup of it succeeds on the first map read
            // and skips alias resolution.
            this.fontIds.put(fontName, fontId);
            fontIdValue = fontId;
        }
        return fontIdValue;
    }

    /**
     * Bit 0 is bold, bit 1 italic, bit 2 stays clear, and the id sits from bit 3 up. Example: id 2
     * with bold and italic gives (2 << 3) | 3 = 19.
     */
    public static int packFontKey(final String fontName, final boolean bold, final boolean italic) {
        return ((italic ? 2 : 0) | (bold ? 1 : 0)) | FontManager.instance.idFor(fontName) << 3;
    }

    /**
     * Tries a bundled asset through styleTable first, then falls back to a platform family created
     * by name; only the fallback result is put into typefaceCache here.
     */
    private Typeface loadTypeface(final int fontKey, final String typefaceName) {
        Typeface result = null;
        // Only the bold and italic bits matter here; they index the style map and match the
        // Typeface style constants.
        final int typefaceFlags = fontKey & 0x3;
        final byte[] styleMap = this.styleTable.get(typefaceName);
        // Faces with no style map, or with one shorter than the index (such as a zero-length map),
        // skip the asset route entirely.
        if (styleMap != null && typefaceFlags < styleMap.length) {
            final byte mapping = styleMap[typefaceFlags];
            final StringBuilder path = new StringBuilder();
            path.append("o2/fonts/");
            // The path is the face name with spaces removed, a dash, then a suffix: mapping 0
            // gives Regular, bit 0 adds Bold and bit 1 adds Italic. Example: face "Some Face" with
            // mapping 3 gives o2/fonts/SomeFace-BoldItalic.
            path.append(typefaceName.replace(" ", "")).append('-');
            if (mapping == 0) {
                path.append("Regular");
            }
            if ((mapping & 0x1) != 0x0) {
                path.append("Bold");
            }
            if ((mapping & 0x2) != 0x0) {
                path.append("Italic");
            }
            path.append("");
            final String pathStr = path.toString();
            result = this.typefaceCache.get(pathStr);
            if (result == null) {
                try {
                    Log.d("FontManager", "Loading: styleId=" + fontKey + " " + pathStr);
                    result = Typeface.createFromAsset(this.assets, pathStr);
                }
                catch (Exception e) {
                    O2Log.e("FontManager", "Failed to load font '" + pathStr + "' reason: " + e.getMessage());
                }
            }
        }
        if (result == null) {
            // The fallback key combines face name and style bits, e.g. serif:1 for bold serif.
            final String fontTypefaceCacheKey = typefaceName + ":" + typefaceFlags;
            result = this.typefaceCache.get(fontTypefaceCacheKey);
            if (result == null) {
                int italicFlag = typefaceFlags;
                if (Build.VERSION.SDK_INT == 18 && Build.MODEL.equalsIgnoreCase("") && (italicFlag & 0x2) != 0x0 && (typefaceName.isEmpty() || typefaceName.equalsIgnoreCase("sans-serif"))) {
                    Log.d("FontManager", "Ignoring italic flag for font: " + typefaceName);
                    // Subtracting 2 clears the italic bit, leaving only bold for Typeface.create.
                    italicFlag -= 2;
                }
                // Typeface.create reads these bits as BOLD=1, ITALIC=2 and BOLD_ITALIC=3, so the
                // flags pass through unchanged.
                result = Typeface.create(typefaceName, italicFlag);
                this.typefaceCache.put(fontTypefaceCacheKey, result);
            }
        }
        return result;
    }

    public static FontInfo getFont(final int fontId) {
        return FontManager.instance.createFont(fontId);
    }

    /**
     * Only the call that takes the count from 1 to 0 drops the instance and resets GraphicsUtils;
     * calls made when the count is already zero do nothing.
     */
    public static void release() {
        if (FontManager.refCount == 1) {
            FontManager.instance = null;
            GraphicsUtils.reset();
        }
        if (FontManager.refCount > 0) {
            --FontManager.refCount;
        }
    }

    /**
     * Only the first call builds the instance, so the useAltWidth passed to later calls is ignored
     * while the instance lives.
     */
    public static void init(final Context context, final boolean useAltWidth) {
        if (FontManager.refCount == 0) {
            FontManager.instance = new FontManager(context, useAltWidth);
        }
        ++FontManager.refCount;
    }

    public static void applySansSerif(final Paint paint) {
        paint.setTypeface(Typeface.SANS_SERIF);
    }

    private FontManager(final Context context, final boolean useAltWidth) {
        this.fontNames = new ArrayList();
        this.fontIds = new HashMap();
        this.aliases = new HashMap();
        this.fontCache = (SparseArray<FontInfo>)new SparseArray();
        this.typefaceCache = new HashMap();
        this.fontEntries = new HashMap();
        this.styleTable = new HashMap();
        this.scaledFonts = new HashSet();
        this.bundledFonts = new HashSet();
        this.assets = context.getAssets();
        this.useAltWidth = useAltWidth;
        this.registerDefaults();
    }

    private void register(final String fontName, final String typefaceName) {
        this.registerBundledScaled(fontName, typefaceName, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Registers a substitution: the requested name maps to a face and scale factors, and each of
     * the two names becomes a case-insensitive alias of itself.
     */
    private void registerScaled(final String fontName, final String typefaceName, final float sizeScale, final float heightScale, final float altWidthScale) {
        // Chooses which height factor applies, using the useAltWidth mode fixed at construction.
        final float heightFactor = this.useAltWidth ? altWidthScale : heightScale;
        this.aliases.put(fontName.toLowerCase(), fontName);
        this.aliases.put(typefaceName.toLowerCase(), typefaceName);
        // The stored height scale is divided by sizeScale. Example: sizeScale 0.998 and
        // heightScale 1.0775 store about 1.0797.
        final FontEntry entry = new FontEntry(typefaceName, sizeScale, heightFactor / sizeScale);
        this.fontEntries.put(fontName.toLowerCase(), entry);
    }

    /**
     * Gives a face a style map and marks it bundled; putStyle stores the map without marking the
     * face.
     */
    private void registerStyle(final String fontName, final byte[] styleBytes) {
        this.styleTable.put(fontName, styleBytes);
        this.bundledFonts.add(fontName);
    }

    /**
     * Returns the registered spelling for any casing of a known name, else the input unchanged.
     */
    private String resolveAlias(final String fontName) {
        final String alias = this.aliases.get(fontName.toLowerCase());
        return (alias != null) ? alias : fontName;
    }

    public static HashSet<String> getScaledFonts() {
        return FontManager.instance.scaledFonts;
    }

    private void registerBundled(final String fontName, final String typefaceName) {
        this.registerScaled(fontName, typefaceName, 1.0f, 1.0f, 1.0f);
        this.bundledFonts.add(fontName);
    }

    private void registerBundledScaled(final String fontName, final String typefaceName, final float sizeScale, final float heightScale, final float altWidthScale) {
        this.registerScaled(fontName, typefaceName, sizeScale, heightScale, altWidthScale);
        this.scaledFonts.add(fontName);
    }

    private void putStyle(final String fontName, final byte[] styleBytes) {
        this.styleTable.put(fontName, styleBytes);
    }

    public static HashSet<String> getBundledFonts() {
        return FontManager.instance.bundledFonts;
    }

    private void registerPlaceholder(final String fontName) {
        this.registerStyle(fontName, FontManager.placeholderStyle);
    }

    /**
     * Sets the placeholder style map only; unlike registerPlaceholder, it leaves bundledFonts
     * untouched.
     */
    private void registerBundledPlaceholder(final String fontName) {
        this.putStyle(fontName, FontManager.placeholderStyle);
    }

    /**
     * Builds, or returns from cache, the FontInfo for a key made by packFontKey.
     */
    public FontInfo createFont(final int fontId) {
        // Clearing bit 2 (value 4) makes keys that differ only in that bit share one cache entry;
        // e.g. 23 and 19 both become 19.
        final int typefaceIdx = fontId & 0xFFFFFFFB;
        FontInfo font = this.fontCache.get(typefaceIdx);
        if (font == null) {
            // Shifting off the three low bits recovers the id, which must have come from idFor or
            // the list lookup throws.
            final String fontName = this.fontNames.get(typefaceIdx >>> 3);
            final FontEntry entry = this.fontEntries.get(fontName.toLowerCase());
            // A name with no substitution entry loads under its own name at unit scales.
            if (entry == null) {
                final Typeface typeface = this.loadTypeface(typefaceIdx, fontName);
                font = new FontInfo(typefaceIdx, fontName, typeface, 1.0f, 1.0f);
            }
            else {
                final Typeface typeface = this.loadTypeface(typefaceIdx, entry.typefaceName);
                font = new FontInfo(typefaceIdx, fontName, typeface, entry.sizeScale, entry.heightScale);
            }
            this.fontCache.put(typefaceIdx, font);
        }
        return font;
    }

    /**
     * The style-table calls at the end only fill styleTable and bundledFonts, which loadTypeface
     * reads lazily, so their place after the substitutions does not change results. Registering
     * the same lower-cased name twice keeps the last entry.
     */
    public void registerDefaults() {
        this.registerBundledScaled("Arial", "Arimo", 0.998f, 1.0775f, 1.028f);
        this.registerBundledScaled("Arial Black", "Archivo Black", 1.0f, 0.85f, 1.0f);
        this.registerBundledScaled("Century Gothic", "sans-serif", 1.08f, 1.031f, 1.0f);
        this.registerBundledScaled("Trebuchet MS", "sans-serif", 1.02f, 1.03f, 0.992f);
        this.registerBundledScaled("Tahoma", "sans-serif", 1.0f, 1.031f, 1.032f);
        this.registerBundledScaled("Helvetica", "sans-serif", 1.0f, 1.03f, 1.03f);
        this.registerBundledScaled("Verdana", "sans-serif", 1.156f, 1.03f, 1.038f);
        this.registerBundledScaled("Gill Sans MT", "sans-serif", 0.912f, 1.027f, 0.989f);
        this.registerBundledScaled("Segoe UI", "sans-serif", 0.995f, 1.029f, 1.134f);
        this.registerBundledScaled("Open Sans", "sans-serif", 1.05f, 1.027f, 1.16f);
        this.registerBundledScaled("Times New Roman", "Tinos", 1.0f, 1.085f, 1.038f);
        this.registerBundledScaled("Georgia", "Tinos", 1.1f, 1.084f, 1.024f);
        this.registerBundledScaled("Garamond", "serif", 0.82f, 1.024f, 0.958f);
        this.registerBundledScaled("Cambria", "Caladea", 1.0f, 1.027f, 1.0f);
        this.register("Constantia", "serif");
        this.registerBundledScaled("Rockwell", "Roboto Slab", 0.96f, 0.912f, 0.891f);
        this.register("Baskerville Old Face", "serif");
        this.register("Bell MT", "Playfair Display");
        this.register("Book Antiqua", "Playfair Display");
        this.register("Bernard MT Condensed", "serif");
        this.register("Century", "serif");
        this.register("Bookman Old Style", "serif");
        this.register("Arial Narrow", "sans-serif-condensed");
        this.register("Impact", "Archivo Black");
        this.registerBundledScaled("Calibri", "Carlito", 1.0f, 1.217f, 1.221f);
        this.registerBundledScaled("Calibri Light", "sans-serif-light", 0.914f, 1.03f, 1.04f);
        this.register("Corbel", "sans-serif-light");
        this.register("Candara", "sans-serif-light");
        this.registerBundledScaled("Segoe UI Light", "sans-serif-light", 0.96f, 1.029f, 1.136f);
        this.registerBundledScaled("Segoe", "sans-serif", 0.995f, 1.029f, 1.134f);
        this.registerBundledScaled("Comic Sans MS", "Short Stack", 0.82f, 0.984f, 1.134f);
        this.register("Monotype Corsiva", "Felipa");
        this.registerBundledScaled("Segoe Print", "Short Stack", 0.9f, 0.973f, 1.428f);
        this.register("Courier", "Cutive Mono");
        this.register("Courier New", "Cutive Mono");
        this.register("Consolas", "monospace");
        this.register("Andale Mono", "monospace");
        this.register("Monaco", "monospace");
        this.register("Lucida Console", "monospace");
        this.register("Wingdings", "CitrixWingdings");
        this.register("Webdings", "CitrixWebdings");
        this.register("Symbol", "CitrixSymbol");
        this.register("", "monospace");
        this.register("MS Mincho", "monospace");
        this.register("Meiryo", "sans-serif");
        this.register("Malgun Gothic", "sans-serif");
        this.registerBundled("Roboto", "sans-serif");
        this.registerBundled("Roboto Condensed", "sans-serif-condensed");
        this.registerBundled("Roboto Light", "sans-serif-light");
        this.registerBundled("Roboto Thin", "sans-serif-thin");
        this.registerScaled("Credit Suisse Type Light", "sans-serif-light", 0.93f, 1.03f, 1.03f);
        this.registerBundledPlaceholder("CitrixWingdings");
        this.registerBundledPlaceholder("CitrixWebdings");
        this.registerBundledPlaceholder("CitrixSymbol");
        // Faces given the shared four-entry map can load from asset files; faces given a
        // zero-length map always go through Typeface.create by name.
        this.registerPlaceholder("Archivo Black");
        this.registerStyle("Arimo", new byte[0]);
        this.registerPlaceholder("Caladea");
        this.registerPlaceholder("Carlito");
        this.registerPlaceholder("Cutive Mono");
        this.registerPlaceholder("Felipa");
        this.registerStyle("Playfair Display", new byte[0]);
        this.registerPlaceholder("Roboto Slab");
        this.registerPlaceholder("Short Stack");
        this.registerPlaceholder("Tinos");
    }

    /**
     * Substitution record: the face to load, its size scale, and a height scale already divided by
     * the size scale.
     */
    private static class FontEntry
    {
        String typefaceName;
        float sizeScale;
        float heightScale;

        public FontEntry(final String typefaceName, final float sizeScale, final float heightScale) {
            this.typefaceName = typefaceName;
            this.sizeScale = sizeScale;
            this.heightScale = heightScale;
        }
    }
}
