/*
 * Maps file extensions and file names to MIME type strings using a fixed table, falling back to
 * Android's MimeTypeMap. It also classifies MIME strings as audio, video or office formats.
 * getMimeTypeForName extracts and lower-cases the extension and hands it to findMimeType; the is*
 * checks then work on the returned string.
 */
package com.bradarex.mvvm.file;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Map to return MimeType given an extension
 * Call findMimeType() to get the MimeType
 */
public class MimeTypes {

	/**
	 * Each key holds one or more extensions joined by ';', so a lookup must split the keys rather
	 * than call get() with the extension.
	 */
	private final static HashMap<String, String> MIME_MAP = new HashMap<String, String>();
	
	static {
		MIME_MAP.put("png", "image/png");

		// ms office
		MIME_MAP.put("doc;dot;docx;docm", "application/msword");
		MIME_MAP.put("xlw;xlt;xls;xlc;xla;xlsx;xltm;xlam;xlsm;xlsb", "application/vnd.ms-excel");
		MIME_MAP.put("ppt;pptx;pps;ppsx;pot", "application/vnd.ms-powerpoint");
		MIME_MAP.put("wcm;wdb;wks;wps", "application/vnd.ms-works");

		// images
		MIME_MAP.put("jpeg;jpg;jpe", "image/jpeg");
		MIME_MAP.put("tif;tiff", "image/tiff");
		MIME_MAP.put("bmp", "image/bmp");
		MIME_MAP.put("gif", "image/gif");
		
		// other
		MIME_MAP.put("pdf", "application/pdf");
		MIME_MAP.put("zip", "application/zip");
		MIME_MAP.put("txt;c;h;log", "text/plain");
		MIME_MAP.put("html;htm;stm", "text/html");
		MIME_MAP.put("z", "application/x-compress");
		MIME_MAP.put("tgz", "application/x-compressed");
		MIME_MAP.put("gz", "application/x-gzip");
		MIME_MAP.put("js", "application/x-javascript");
		
		// audio
		MIME_MAP.put("au;snd", "audio/basic");
		MIME_MAP.put("mp3", "audio/mpeg");
		MIME_MAP.put("wav", "audio/x-wav");
		
		// video
		MIME_MAP.put("mp2;mpa;mpe;mpeg;mpg;mpv2", "video/mpeg");
		MIME_MAP.put("mov;qt", "video/quicktime");
		MIME_MAP.put("avi", "video/x-msvideo");
		
		// ogg, webm and mp4
		MIME_MAP.put("ogg;ogv", "application/ogg");
		MIME_MAP.put("webm", "video/webm");
		MIME_MAP.put("mp4", "video/mp4");
	}

	public static String findMimeType(String extension) {
        // A linear scan over all the keys. Matching is exact and case-sensitive, so 'PNG' misses
        // the table and falls through to MimeTypeMap.
        for (String key : MIME_MAP.keySet()) {
            // keys list extensions separated by ';'
            if (Arrays.asList(key.split(";")).contains(extension))
                return MIME_MAP.get(key);
        }

		String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeTypeFromExtension != null) {
            return mimeTypeFromExtension;
        }
        // An empty string, never null, signals that neither source knows the extension.
        return "";
	}

    public static String getMimeTypeForName(String str) {
        String strMimeType = null;
        if ((str != null) && (!str.isEmpty())) {
            int nIndex = str.lastIndexOf('.');
            // An index of 0 or -1 yields null, so '.profile' and 'readme' have no usable
            // extension. 'report.' leaves an empty extension, which also gives null.
            if (nIndex > 0) {
                String strExtension = str.substring(nIndex + 1).toLowerCase();
                if ((strExtension != null) && (!strExtension.isEmpty())) {
                    strMimeType = MimeTypes.findMimeType(strExtension);
                    if ((strMimeType == null) || (strMimeType.isEmpty())) {
                        // Unknown extensions get a built type; for example, 'data.xyz' gives
                        // 'application/xyz' when MimeTypeMap has no entry for it.
                        strMimeType = "application/" + strExtension;
                    }
                }
            }
        }
        return strMimeType;
    }

    public static boolean isAudio(final String strMimeType) {
        // The table maps both ogg and ogv to 'application/ogg', so both count as audio here. A
        // null argument throws NullPointerException in this check and in the other is* checks.
        return strMimeType.startsWith("audio") || strMimeType.equals("application/ogg");
    }

    public static boolean isVideo(final String strMimeType) {
        return strMimeType.startsWith("video");
    }
    public static boolean isWord(final String strMimeType) {
        return strMimeType.equalsIgnoreCase("application/msword");
    }
	public static boolean isExcel(final String strMimeType) {
		return strMimeType.equalsIgnoreCase("application/vnd.ms-excel");
	}

	public static boolean isPowerPoint(final String strMimeType) {
		return strMimeType.equalsIgnoreCase("application/vnd.ms-powerpoint");
	}

}
