package com.bradarex.analytics;

/*
 * Identify the type of device management in effect, if any.
 */
public enum ManagementType {
    /**
     * toString returns the lowercase label, for example "mdx_playstore" for MDX_PLAYSTORE.
     */
    UNMANAGED("unmanaged"),
    APPSTORE("appstore"),
    MDX("mdx"),
    MDM("mdm"),
    MDX_PLAYSTORE("mdx_playstore"),
    ;

    private String label;

    private ManagementType(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
