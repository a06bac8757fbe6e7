// Stand-in for com.foxit.uiextensions.UIExtensionsManager (Foxit PDF SDK UI extensions, commercial and not
// served by any registry). Holds the modules loaded for one PDFViewCtrl, by name, and the current tool, and
// tells the registered listeners when the tool changes. The stand-in's tools draw nothing.
package com.foxit.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.foxit.sdk.PDFViewCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIExtensionsManager {

    public interface ToolHandlerChangedListener {
        void onToolHandlerChanged(ToolHandler oldToolHandler, ToolHandler newToolHandler);
    }

    private final Map<String, Module> modules = new HashMap<String, Module>();
    private final List<ToolHandlerChangedListener> toolHandlerChangedListeners = new ArrayList<ToolHandlerChangedListener>();
    private Activity attachedActivity;
    private ToolHandler currentToolHandler;

    public UIExtensionsManager(Context context, ViewGroup parent, PDFViewCtrl pdfViewCtrl) {
    }

    public void setAttachedActivity(Activity activity) {
        this.attachedActivity = activity;
    }

    public void registerToolHandlerChangedListener(ToolHandlerChangedListener listener) {
        toolHandlerChangedListeners.add(listener);
    }

    public Module getModuleByName(String name) {
        return modules.get(name);
    }

    void registerModule(Module module) {
        modules.put(module.getName(), module);
    }

    public void setCurrentToolHandler(ToolHandler toolHandler) {
        if (toolHandler == currentToolHandler) {
            return;
        }
        ToolHandler old = currentToolHandler;
        currentToolHandler = toolHandler;
        for (ToolHandlerChangedListener listener : new ArrayList<ToolHandlerChangedListener>(toolHandlerChangedListeners)) {
            listener.onToolHandlerChanged(old, toolHandler);
        }
    }

    /**
     * Drops the modules, listeners, tool and activity.
     */
    public void destroy() {
        modules.clear();
        toolHandlerChangedListeners.clear();
        currentToolHandler = null;
        attachedActivity = null;
    }
}
