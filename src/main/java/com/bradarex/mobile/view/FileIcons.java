/*
 * Maps a file name to a pair of drawable ids, a small and a large icon. resolveIcon lowercases the
 * name's extension and looks it up in byExtension; an unlisted extension is turned into a mime
 * type with MimeTypes.findMimeType, which is then matched against the byMimeType keys by
 * substring. Any failed step ends in the generic icon_file drawable: an empty name, no extension,
 * no mime type or no matching key. Both tables are filled once in the static initializer and are
 * only read after that.
 */
package com.bradarex.mobile.view;

import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.file.MimeTypes;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class FileIcons {
    /**
     * Exact lookup by extension. Keys must be stored in lowercase because resolveIcon lowercases
     * the extension before calling get.
     */
    private static final HashMap<String, IconPair> byExtension = new HashMap<>();
    /**
     * Keys are searched as substrings, not looked up exactly. When a mime type contains more than
     * one key, the first key in insertion order wins.
     */
    private static final HashMap<String, IconPair> byMimeType = new LinkedHashMap<>();

    /**
     * Holds the two drawable ids for one kind of file; getSmallIcon returns smallIcon and
     * getLargeIcon returns largeIcon.
     */
    private static class IconPair {
        public final int smallIcon;
        public final int largeIcon;

        public IconPair(int smallIcon, int largeIcon) {
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
        }
    }

    static {

        // Add new extensions here in lowercase. An extension listed here never reaches the
        // mime-type fallback, even if its mime type would match a different key.
        byExtension.put("ai", new IconPair(R.drawable.ai, R.drawable.icon_ai));
        byExtension.put("apk", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("air", new IconPair(R.drawable.air, R.drawable.icon_air));
        byExtension.put("aspx", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("audio", new IconPair(R.drawable.audio, R.drawable.icon_audio));
        byExtension.put("bat", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("bmp", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byExtension.put("c", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("csharp", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("css", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("dcm", new IconPair(R.drawable.dcm, R.drawable.icon_dcm));
        byExtension.put("dmg", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("doc", new IconPair(R.drawable.word, R.drawable.icon_word));
        byExtension.put("docx", new IconPair(R.drawable.word, R.drawable.icon_word));
        byExtension.put("dwf", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("dwfx", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("dwg", new IconPair(R.drawable.dwg, R.drawable.icon_dwg));
        byExtension.put("eps", new IconPair(R.drawable.eps, R.drawable.icon_eps));
        byExtension.put("exe", new IconPair(R.drawable.code, R.drawable.icon_code));
        // For favorites, filebox, newfolder_big, owner and template, the small and large ids are
        // the same drawable, so both getters return it. These words are looked up like any
        // extension, so they match only when getExtension yields that exact word.
        byExtension.put("favorites", new IconPair(R.drawable.icon_favorites, R.drawable.icon_favorites));
        byExtension.put("file", new IconPair(R.drawable.file, R.drawable.icon_file));
        byExtension.put("filebox", new IconPair(R.drawable.icon_filebox, R.drawable.icon_filebox));
        byExtension.put("flash", new IconPair(R.drawable.flash, R.drawable.icon_flash));
        byExtension.put("folder", new IconPair(R.drawable.folder, R.drawable.icon_folder));
        byExtension.put("gif", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byExtension.put("htm", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("html", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("ind", new IconPair(R.drawable.ind, R.drawable.icon_ind));
        byExtension.put("jpeg", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byExtension.put("jpg", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byExtension.put("js", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("key", new IconPair(R.drawable.key, R.drawable.icon_key));
        byExtension.put("m4a", new IconPair(R.drawable.audio, R.drawable.icon_audio));
        byExtension.put("mdb", new IconPair(R.drawable.mdb, R.drawable.icon_mdb));
        byExtension.put("mov", new IconPair(R.drawable.movie, R.drawable.icon_movie));
        byExtension.put("movie", new IconPair(R.drawable.movie, R.drawable.icon_movie));
        byExtension.put("mp3", new IconPair(R.drawable.audio, R.drawable.icon_audio));
        byExtension.put("mp4", new IconPair(R.drawable.movie, R.drawable.icon_movie));
        byExtension.put("mpp", new IconPair(R.drawable.mpp, R.drawable.icon_mpp));
        byExtension.put("newfolder_big", new IconPair(R.drawable.icon_newfolder_big, R.drawable.icon_newfolder_big));
        byExtension.put("numbers", new IconPair(R.drawable.numbers, R.drawable.icon_numbers));
        byExtension.put("nwc", new IconPair(R.drawable.nwc, R.drawable.icon_nwc));
        byExtension.put("nwd", new IconPair(R.drawable.nwd, R.drawable.icon_nwd));
        byExtension.put("nwf", new IconPair(R.drawable.nwf, R.drawable.icon_nwf));
        byExtension.put("ogg", new IconPair(R.drawable.audio, R.drawable.icon_audio));
        byExtension.put("owner", new IconPair(R.drawable.icon_owner, R.drawable.icon_owner));
        byExtension.put("pages", new IconPair(R.drawable.pages, R.drawable.icon_pages));
        byExtension.put("pdf", new IconPair(R.drawable.pdf, R.drawable.icon_pdf));
        byExtension.put("picture", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byExtension.put("png", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byExtension.put("ppt", new IconPair(R.drawable.powerpoint, R.drawable.icon_powerpoint));
        byExtension.put("pptx", new IconPair(R.drawable.powerpoint, R.drawable.icon_powerpoint));
        byExtension.put("ps", new IconPair(R.drawable.ps, R.drawable.icon_ps));
        byExtension.put("publisher", new IconPair(R.drawable.publisher, R.drawable.icon_publisher));
        byExtension.put("pub", new IconPair(R.drawable.publisher, R.drawable.icon_publisher));
        byExtension.put("qbb", new IconPair(R.drawable.qbb, R.drawable.icon_qbb));
        byExtension.put("qbw", new IconPair(R.drawable.qbw, R.drawable.icon_qbw));
        byExtension.put("raw", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byExtension.put("rvt", new IconPair(R.drawable.rvt, R.drawable.icon_rvt));
        byExtension.put("sketch", new IconPair(R.drawable.sketch, R.drawable.icon_sketch));
        byExtension.put("template", new IconPair(R.drawable.icon_template, R.drawable.icon_template));
        byExtension.put("vsd", new IconPair(R.drawable.vsd, R.drawable.icon_vsd));
        byExtension.put("wav", new IconPair(R.drawable.audio, R.drawable.icon_audio));
        byExtension.put("wmv", new IconPair(R.drawable.movie, R.drawable.icon_movie));
        byExtension.put("xls", new IconPair(R.drawable.excel, R.drawable.icon_excel));
        byExtension.put("xlsx", new IconPair(R.drawable.excel, R.drawable.icon_excel));
        byExtension.put("xml", new IconPair(R.drawable.code, R.drawable.icon_code));
        byExtension.put("zip", new IconPair(R.drawable.zip, R.drawable.icon_zip));
        byExtension.put("txt", new IconPair(R.drawable.txt, R.drawable.icon_txt));


        // mime type keys, matched as substrings of the mime type found for an unlisted extension
        // Matches any mime type containing this word, wherever it appears.
        byMimeType.put("spreadsheet", new IconPair(R.drawable.excel, R.drawable.icon_excel));
        // Order matters here: spreadsheet and presentation are inserted before document. A mime
        // type containing both spreadsheet and document therefore gets the excel icon, not the
        // word icon.
        byMimeType.put("presentation", new IconPair(R.drawable.powerpoint, R.drawable.icon_powerpoint));
        // Matches any mime type containing image, such as image/png or image/svg+xml.
        byMimeType.put("image", new IconPair(R.drawable.picture, R.drawable.icon_picture));
        byMimeType.put("application/pdf", new IconPair(R.drawable.pdf, R.drawable.icon_pdf));
        byMimeType.put("text/plain", new IconPair(R.drawable.txt, R.drawable.icon_txt));
        byMimeType.put("text/html", new IconPair(R.drawable.code, R.drawable.icon_code));
        // A word fragment, so any mime type containing it matches, such as
        // application/x-compressed.
        byMimeType.put("compress", new IconPair(R.drawable.zip, R.drawable.icon_zip));
        byMimeType.put("application/x-javascript", new IconPair(R.drawable.code, R.drawable.icon_code));
        byMimeType.put("audio", new IconPair(R.drawable.audio, R.drawable.icon_audio));
        byMimeType.put("video", new IconPair(R.drawable.movie, R.drawable.icon_movie));
        // Inserted last, so every more specific key above is tried before it. It still catches any
        // remaining mime type that contains document.
        byMimeType.put("document", new IconPair(R.drawable.word, R.drawable.icon_word));

    }

    /**
     * Both public getters delegate to resolveIcon and differ only in which id of the matched pair
     * they return.
     */
    public static int getLargeIcon(String filename) {
        return resolveIcon(true, filename);
    }

    public static int getSmallIcon(String filename) {
        return resolveIcon(false, filename);
    }

    /**
     * Example: Report.XLSX gives the extension xlsx, which is found directly, so a small request
     * returns R.drawable.excel. For clip.webm, which is unlisted, a mime type of video/webm would
     * fail spreadsheet through audio and stop at video, giving movie or icon_movie.
     */
    private static int resolveIcon(boolean getLargeIcon, String filename) {

        // Every fallback returns icon_file for both sizes; the small file drawable is reached only
        // through an explicit file extension.
        if(filename == null || filename.length() == 0) {
            return R.drawable.icon_file;
        }

        // The result must be non-null because toLowerCase is called on it; an empty result is
        // handled just below.
        String extension = FileNameUtils.getExtension(filename);

        extension = extension.toLowerCase();

        if(extension.length() == 0){
            return R.drawable.icon_file;
        }

        IconPair pair = byExtension.get(extension);

        if(pair == null) {
            String mimeType = MimeTypes.findMimeType(extension);

            // An empty mime type could match no key, so the fallback is returned without scanning.
            if(mimeType.length() == 0) {
                return R.drawable.icon_file;
            }

            // This is a substring test, not an equality test: text/plain; charset=utf-8 still
            // matches the text/plain key.
            for(String key : byMimeType.keySet()) {
                if(mimeType.contains(key)){
                    pair =  byMimeType.get(key);
                    break;
                }
            }
            if(pair == null) {
                return R.drawable.icon_file;
            }
        }

        return getLargeIcon ? pair.largeIcon : pair.smallIcon;
    }
}
