// Stand-in for com.foxit.uiextensions.ToolHandler (Foxit PDF SDK UI extensions, commercial and not served by
// any registry): an annotation tool, known by its type name. The stand-in's tools draw nothing.
package com.foxit.uiextensions;

public class ToolHandler {
    private final String type;

    public ToolHandler(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
