package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.NamedCellMap;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Template Shape Preset Definitions
 * Implements the table of Template Shape Presets.
 * 
 * The class contains the static elements that hold the global preset table.
 */
class ShapePresets extends BaseValue {
    // Static list with the available preset formula definitions.
    private static NodeList presetList = null;
    // Static Name Map with the available preset formula definitions.
    static NamedCellMap presetsByName = null;

    // Locates the a preset definition in the table by index.
    public static FormulaDef getPreset(int presetId) {
        // The table loads on first use. An id at or past the preset count yields null.
        ensureLoaded();
        FormulaDef preset = null;

        if (presetId < ArchiveCodec.countItems2((ArrayValue) presetList))
            preset = (FormulaDef) ArchiveCodec.itemAt2(presetList, presetId);

        return preset;
    }

    // Locates the a preset definition in the table by name.
    public static FormulaDef getPresetByName(MutableString pctType) {
        ensureLoaded();

        // Name lookup uses the map filled in ensureLoaded, keyed by each preset's name.
        return ((FormulaDef) presetsByName.getByName(pctType));
    }

    /**
     * Load the table of preset definitions and build the name map.
     */
    public static void ensureLoaded() {
        // Don't load the table again.

        if (presetList == null)

            if (presetList == null) {

                // Loading the static table
                ConstraintSolver.initTokens();
                // initTokens is called before convertShapes produces the table; keep that order.
                presetList = ConstraintSolver.convertShapes();
                // Build the static name map, sized to accept the incoming definitions.
                presetsByName = new NamedCellMap(ArchiveCodec
                        .countItems2((ArrayValue) presetList));
                // Load the list of shape definitions and add to the name map.
                int definedCount = ArchiveCodec.countItems((ArrayValue) presetList);
                // Every loaded preset goes into the name map, while the list keeps index order for
                // getPreset.
                for (int k = 0; k < definedCount; k++) {
                    FormulaDef preset = (FormulaDef) ArchiveCodec.itemAt2(
                            presetList, k);
                    presetsByName.putByName(preset.getName(), preset);
                }
            }
    }

    /**
     * Nothing is freed here. The static table and name map stay loaded for later lookups.
     */
    @Override
    public void release() {
    }
}
