/*
 * Pairs a value with its setting definition, using the definition's default when no value is given
 * and 0 for unknown names.
 */
package com.valroro.o2.document.chart;

class StyleProperty {
    public final DocumentSettings definition;
    public final int value;

    StyleProperty(String str) {
        definition = DocumentSettings.settings.get(str);
        if (definition != null) {
            value = definition.defaultValue;
        } else {
            value = 0;
        }
    }

    StyleProperty(String str, int val) {
        definition = DocumentSettings.settings.get(str);
        value = val;
    }

    boolean isFlagSet() {
        return definition != null && definition.flag;
    }

    boolean isOn() {
        // Only exactly 1 counts as on.
        return value == 1;
    }
}
