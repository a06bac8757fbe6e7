/*
 * Decides whether a file can be previewed: it must come from the SF provider, its extension must
 * map to a MIME type, and that type's category must be audio or video, Office, image or PDF.
 * Except for PDF, the extension itself must also appear in the list for that category.
 */
package com.bradarex.common;

import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks whether an item can be previewed.
 */
public class FileTypes {

    private static List<String> DOC_EXTENSIONS = new ArrayList<String>(Arrays.asList("doc",
            "docm", // "docm" is macro-enabled word
            "docx",
            "pps", // "pps" is powerpoint slideshow extension
            "ppsx",
            "ppt",
            "pptx",
            "xls",
            "xlsm",
            "xlsb",
            "xlsx"));

    private static List<String> IMAGE_EXTENSIONS = new ArrayList<String>(Arrays.asList("jpg",
            "jpeg",
            "tif",
            "tiff",
            "png",
            "bmp",
            "gif")
    );

    /**
     * Also holds the audio extension mp3, because this list is checked for both audio and video
     * MIME types.
     */
    private static List<String> VIDEO_EXTENSIONS = new ArrayList<String>(Arrays.asList("mp3",
            "mp4",
            "ogg",
            "ogv",
            "webm"));

    private static List<String> PDF_EXTENSIONS = new ArrayList<String>(Arrays.asList("pdf"));

    public static boolean isPreviewable(FileViewContract file) {

        // Files from any other provider are rejected before the extension is looked at.
        if (ProviderType.PROVIDER_TYPE_SF != ProviderType.parse(file.getProviderName())) {
            return false;
        }

        String ext = com.bradarex.common.FileUtils.getExtension(file.getFileName());
        if (ext.equals("")) {
            return false;
        }
        // An extension with no known MIME type cannot be placed in a category, so it is rejected.
        String itemMimeType = MimeTypes.findMimeType(ext);
        if (itemMimeType.equals("")) {
            return false;
        }

        // These conditions specify the formats which can be previewed.

        if (MimeTypes.isAudio(itemMimeType) || MimeTypes.isVideo(itemMimeType)) {
            for (String videoExtension : VIDEO_EXTENSIONS) {
                if (videoExtension.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }

        // The MIME category alone is not enough: "docx" with a Word type passes, but an Office
        // extension missing from this list falls through to false.
        if (MimeTypes.isWord(itemMimeType) || MimeTypes.isExcel(itemMimeType) || MimeTypes.isPowerPoint(itemMimeType)) {
            for (String docExt : DOC_EXTENSIONS) {
                if (docExt.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }

        if (itemMimeType.startsWith("image")) {
            for (String imgExt : IMAGE_EXTENSIONS) {
                if (imgExt.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }

        // PDF is accepted on its MIME type alone, with no extension check.
        if (itemMimeType.equalsIgnoreCase("application/pdf")) {
            return true;
        }
        return false;
    }
}
