/*
 * Shared code takes resource ids through these nested classes rather than the app's R, so this
 * class is the one place tied to the tablet app's resources.
 */
package com.bradarex.mobile.shared;

import com.bradarex.mobile.tablet.R;

/**
 * Resource ids used by the shared code, taken from the app's R.
 */
public class AppResources {

    public static class Strings {
        public static final int strJPEGFormatNotSupport = R.string.strJPEGFormatNotSupport;
        public static final int strErrSettingOrien = R.string.strErrSettingOrien;
        public static final int strErrStartRec = R.string.strErrStartRec;
        public static final int mdx_quit_offline_title = R.string.mdx_quit_offline_title;
        public static final int mdx_quit_offline_message = R.string.mdx_quit_offline_message;
        public static final int mdx_no_network_available = R.string.mdx_no_network_available;
    }

    public static class ResourceStyles {
        /**
         * The styleable array is the attribute set passed to obtainStyledAttributes; the two int
         * constants below are indexes into the returned array.
         */
        public static final int[] CurrencyEditText = R.styleable.CurrencyEditText;
        public static final int CurrencyEditText_enable_default_hint = R.styleable.CurrencyEditText_enable_default_hint;
        public static final int CurrencyEditText_allow_negative_values = R.styleable.CurrencyEditText_allow_negative_values;
    }
}
