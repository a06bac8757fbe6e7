/*
 * Describes the supported file formats as shared, statically built O2FileType instances. Each
 * holds a UTI string, a list of MIME types, a string resource for its description, its file
 * extensions and the formats it can be converted to. Static initializers run in textual order: the
 * instances are built first, then MIME aliases are appended, then the types lookup array is
 * filled, then conversions are added. fromFileExtension, fromFileName and fromMimeType search that
 * array, which addCustomFileType can extend at run time, and getSanitizedFileType refines a type
 * using the file's first bytes.
 */
package com.valroro.o2.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class O2FileType {

    /**
     * Primary MIME type for each format; it stays at index 0 of the type's MIME list, so
     * getMimeType returns it, with derived forms and aliases appended after it.
     */
    public static final String
            MIME_TXT  = "text/plain",
            MIME_CSV  = "text/csv",
            MIME_DOC  = "application/msword",
            MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            MIME_DOCM = "application/vnd.ms-word.document.macroEnabled.12",
            MIME_XLS  = "application/vnd.ms-excel",
            MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            MIME_XLSM = "application/vnd.ms-excel.sheet.macroEnabled.12",
            MIME_PPT  = "application/vnd.ms-powerpoint",
            MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            MIME_PPTM = "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
            MIME_RTF  = "text/rtf",
            MIME_JPEG = "image/jpeg",
            MIME_PNG  = "image/png",
            MIME_GIF  = "image/gif",
            MIME_SVG  = "image/svg",
            MIME_BMP  = "image/bmp",
            MIME_ICO  = "image/ico",
            MIME_WEBP = "image/webp";

    public static final String
            UTI_TXT  = "public.plain-text",
            UTI_CSV  = "public.comma-separated-values-text",
            UTI_DOC  = "com.microsoft.word.doc",
            UTI_DOCX = "org.openxmlformats.wordprocessingml.document",
            UTI_XLS  = "com.microsoft.excel.xls",
            UTI_XLSX = "org.openxmlformats.spreadsheetml.sheet",
            UTI_PPT  = "com.microsoft.powerpoint.ppt",
            UTI_PPTX = "org.openxmlformats.presentationml.presentation",
            UTI_JPEG = "public.jpeg",
            UTI_PNG  = "public.png",
            UTI_GIF  = "com.compuserve.gif",
            UTI_SVG  = "public.svg-image",
            UTI_BMP  = "com.microsoft.bmp",
            UTI_ICO  = "com.microsoft.ico",
            UTI_WEBP = "image/webp",
            UTI_RTF  = "public.rtf";

    /**
     * DOCM, XLSM and PPTM reuse the UTI of DOCX, XLSX and PPTX. IsDocument, IsSpreadsheet and
     * IsPresentation therefore report them like their plain counterparts, and addCustomFileType
     * treats a custom type with that UTI as already present.
     */
    public static final O2FileType
            TXT  = new O2FileType(UTI_TXT,  MIME_TXT,  R.string.o2__file_type_txt,  "txt"),
            CSV  = new O2FileType(UTI_CSV,  MIME_CSV,  R.string.o2__file_type_csv,  "csv"),
            DOC  = new O2FileType(UTI_DOC,  MIME_DOC,  R.string.o2__file_type_doc,  "doc"),
            DOCX = new O2FileType(UTI_DOCX, MIME_DOCX, R.string.o2__file_type_docx, "docx"),
            DOCM = new O2FileType(UTI_DOCX, MIME_DOCM, R.string.o2__file_type_docm, "docm"),
            RTF  = new O2FileType(UTI_RTF,  MIME_RTF,  R.string.o2__file_type_rtf,  "rtf" ),
            JPEG = new O2FileType(UTI_JPEG, MIME_JPEG, R.string.o2__file_type_jpeg,  "jpg", "jpeg" ),
            PNG  = new O2FileType(UTI_PNG,  MIME_PNG,  R.string.o2__file_type_png,  "png" ),
            GIF  = new O2FileType(UTI_GIF,  MIME_GIF,  R.string.o2__file_type_gif,  "gif" ),
            SVG  = new O2FileType(UTI_SVG,  MIME_SVG,  R.string.o2__file_type_svg,  "svg" ),
            BMP  = new O2FileType(UTI_BMP,  MIME_BMP,  R.string.o2__file_type_bmp,  "bmp" ),
            ICO  = new O2FileType(UTI_ICO,  MIME_ICO,  R.string.o2__file_type_ico,  "ico" ),
            WEBP = new O2FileType(UTI_WEBP, MIME_WEBP, R.string.o2__file_type_webp, "webp" ),
            XLS  = new O2FileType(UTI_XLS,  MIME_XLS,  R.string.o2__file_type_xls,  "xls" ),
            XLSX = new O2FileType(UTI_XLSX, MIME_XLSX, R.string.o2__file_type_xlsx, "xlsx"),
            XLSM = new O2FileType(UTI_XLSX, MIME_XLSM, R.string.o2__file_type_xlsm, "xlsm"),
            PPT  = new O2FileType(UTI_PPT,  MIME_PPT,  R.string.o2__file_type_ppt,  "ppt" ),
            PPTX = new O2FileType(UTI_PPTX, MIME_PPTX, R.string.o2__file_type_pptx, "pptx"),
            PPTM = new O2FileType(UTI_PPTX, MIME_PPTM, R.string.o2__file_type_pptm, "pptm");

    // additional MIME aliases
    static {
        // CSV
        CSV.addMimeType("text/comma-separated-values");

        // Word
        DOCX.addMimeType("application/vnd.ms-word.document.12");

        // Excel
        XLS.addMimeType("application/x-msexcel");
        XLS.addMimeType("application/excel");
        XLS.addMimeType("application/x-excel");
        XLS.addMimeType("application/msexcel");
        XLSX.addMimeType("application/vnd.ms-excel.12");
        XLSX.addMimeType("application/vnd.ms-excel.sheet.12");

        // PowerPoint
        PPT.addMimeType("application/x-mspowerpoint");
        PPT.addMimeType("application/powerpoint");
        PPT.addMimeType("application/mspowerpoint");
        PPTX.addMimeType("application/vnd.ms-powerpoint.presentation.12");

        // Images
        JPEG.addMimeType("image/jpg");
        SVG.addMimeType("image/svg+xml");
        BMP.addMimeType("image/x-ms-bmp");
        ICO.addMimeType("image/x-icon");
    }

    /**
     * Every lookup searches this table and keeps the last match, so a type later in the array wins
     * when two types share an extension or MIME type. An instance not listed here is never
     * returned by a lookup.
     */
    static O2FileType[] types = new O2FileType[] {
        TXT, CSV, DOC, DOCX, DOCM, XLS, XLSX, XLSM, PPT, PPTX, PPTM, RTF, JPEG, GIF, PNG, SVG, BMP, ICO, WEBP
    };

    // for each supported format, we need to track all acceptable file extensions,
    // file format MIME types, and allowed conversions (plus we need a description)

    // Insert file conversions here.

    static {
        // Static initializers run in textual order, so this block runs after the instances exist.
        // Each call appends one target to the source's list, so conversions are one-way:
        // afterwards XLS.getConversionsTo() gives [XLS, CSV] and CSV gives [CSV, XLSX].
        TXT.addConversionTo(DOCX);
        DOC.addConversionTo(TXT);
        DOCX.addConversionTo(TXT);
        CSV.addConversionTo(XLSX);
        XLS.addConversionTo(CSV);
        XLSX.addConversionTo(CSV);
    }

    /**
     * Compares case-insensitively against every extension of every registered type. The break only
     * leaves the inner loop, so the scan goes on and the last matching type in the array is
     * returned. For example "JPEG" gives JPEG, while "zip" or null gives null.
     */
    public static O2FileType fromFileExtension(String extension) {
        O2FileType result = null;
        for (O2FileType type : types) {
            for (String ext : type.getExtensions()) {
                if (ext.equalsIgnoreCase(extension)) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Takes the text after the last dot, so "report.final.DOCX" resolves to DOCX and
     * "archive.tar.gz" looks up "gz", which gives null. A null name or a name with no dot also
     * gives null, and a trailing dot looks up the empty string.
     */
    public static O2FileType fromFileName(String fileName) {
        O2FileType result = null;
        if (fileName != null) {
            int lastDot = fileName.lastIndexOf('.');
            if (lastDot >= 0) {
                return O2FileType.fromFileExtension(fileName.substring(lastDot + 1));
            }
        }
        return result;
    }

    /**
     * Matches the primary type, the "application/<extension>" forms made by the constructor and
     * the aliases added above. For example "image/svg+xml" and "application/svg" both give SVG; a
     * null or unknown value gives null.
     */
    public static O2FileType fromMimeType(String mimeType) {
        O2FileType result = null;
        for (O2FileType type : types) {
            for (String mime : type.getMimeTypes()) {
                if (mime.equalsIgnoreCase(mimeType)) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Appends the type unless a registered type already has the same UTI, compared ignoring case;
     * a duplicate is dropped without notice. The new entry goes last, so it wins lookups for any
     * extension or MIME type it shares with a built-in. The argument must be non-null because its
     * UTI is read.
     */
    public static void addCustomFileType(O2FileType fileType) {
        boolean exists = false;
        for (O2FileType old : types) {
            if (old.getUTI().equalsIgnoreCase(fileType.getUTI())) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            types = Arrays.copyOf(types, types.length + 1);
            types[types.length - 1] = fileType;
        }
    }

    /**
     * Decided by UTI alone, so DOCM, which carries the DOCX UTI, also counts as a document.
     */
    public boolean IsDocument() {
        return mUTI.equalsIgnoreCase(UTI_DOC) || mUTI.equalsIgnoreCase(UTI_DOCX) || mUTI.equalsIgnoreCase(UTI_TXT) || mUTI.equalsIgnoreCase(UTI_RTF);
    }

    public boolean IsSpreadsheet() {
        return mUTI.equalsIgnoreCase(UTI_XLS) || mUTI.equalsIgnoreCase(UTI_XLSX) || mUTI.equalsIgnoreCase(UTI_CSV);
    }

    public boolean IsPresentation() {
        return mUTI.equalsIgnoreCase(UTI_PPT) || mUTI.equalsIgnoreCase(UTI_PPTX);
    }

    /**
     * Builds the MIME list from the given primary type, followed by "application/<ext>" for each
     * extension that differs from it ignoring case. For JPEG with jpg and jpeg this gives
     * [image/jpeg, application/jpg, application/jpeg]. The first extension becomes the default
     * extension.
     */
    public O2FileType(String uti, String mime, int descriptionId, String... extensions) {
        mUTI = uti;
        mDescriptionId = descriptionId;
        mExtensions = extensions;

        // compute MIME types
        ArrayList<String> mimes = new ArrayList<>();
        mimes.add(mime);

        for (String ext : extensions) {
            String test = "application/" + ext;
            if (!test.equalsIgnoreCase(mime)) {
                mimes.add(test);
            }
        }
        mMimeTypes = mimes.toArray(new String[mimes.size()]);

        // Every file type inherently can be converted from itself
        mConversions = new O2FileType[] { this };
    }

    /**
     * Appends after the existing entries so the primary MIME type stays at index 0; duplicates are
     * not checked.
     */
    public void addMimeType(String mime) {
        mMimeTypes = Arrays.copyOf(mMimeTypes, mMimeTypes.length + 1);
        mMimeTypes[mMimeTypes.length - 1] = mime;
    }

    private void addConversionTo(O2FileType toType) {
        mConversions = Arrays.copyOf(mConversions, mConversions.length + 1);
        mConversions[mConversions.length - 1] = toType;
    }

    /**
     * Returns a copy whose first element is always this type, followed by the targets in the order
     * they were added.
     */
    public O2FileType[] getConversionsTo() {
        return mConversions.clone();
    }

    /**
     * Returns the first extension, e.g. "jpg" for JPEG, or null for a type constructed with no
     * extensions.
     */
    public String getDefaultExtension() {
        return mExtensions.length > 0 ? mExtensions[0] : null;
    }

    public String getDescription(Context context) {
        return context.getString(mDescriptionId);
    }

    public String[] getExtensions() {
        return mExtensions;
    }

    public String getMimeType() {
        return mMimeTypes[0];
    }

    public String[] getMimeTypes() {
        return mMimeTypes;
    }

    /**
     * Guess the sanitized file format from the leading bytes of the file.
     * A ZIP signature turns DOC, XLS and PPT into DOCX, XLSX and PPTX; an RTF
     * signature turns DOC into RTF.
     * @param bytes the first bytes of the file (at least 4 for ZIP, 5 for RTF detection)
     * @return the detected file type, or this type if nothing more specific is found
     */
    public O2FileType getSanitizedFileType(byte[] bytes) {
        // Starts from this type, so null or too short input, or input with no recognised
        // signature, returns the type unchanged.
        O2FileType result = this;

        // Only the first four bytes are examined. ZIP content upgrades DOC, XLS and PPT to their
        // XML-based counterparts and leaves every other type as it is, DOCX and DOCM included.
        boolean isZip = bytes != null && bytes.length >= 4
                && (bytes[0] & 0xFF) == 0x50
                && (bytes[1] & 0xFF) == 0x4B
                && (bytes[2] & 0xFF) == 0x03
                && (bytes[3] & 0xFF) == 0x04;

        String uti = getUTI();
        if (isZip) {
            if (uti.equalsIgnoreCase(UTI_DOC)) {
                result = DOCX;
            } else if (uti.equalsIgnoreCase(UTI_XLS)) {
                result = XLSX;
            } else if (uti.equalsIgnoreCase(UTI_PPT)) {
                result = PPTX;
            }
        }

        // Word format can be non-XML as well
        if (uti.equalsIgnoreCase(UTI_DOC) && bytes != null && bytes.length >= 5
                && bytes[0] == '{' && bytes[1] == '\\' && bytes[2] == 'r' && bytes[3] == 't' && bytes[4] == 'f') {
            // This check runs after the ZIP check, but the two signatures cannot both match. A DOC
            // file starting with "{\rtf" becomes RTF, and any other DOC result is kept.
            result = RTF;
        }

        return result;
    }

    public String getUTI() {
        return mUTI;
    }

    private int mDescriptionId;

    /**
     * Conversion targets, with this type itself at index 0 from construction.
     */
    private O2FileType[] mConversions;

    private String[] mExtensions;

    /**
     * Primary MIME type at index 0, then constructor-derived forms, then aliases.
     */
    private String[] mMimeTypes;

    private String mUTI;
}
