// Stand-in for com.foxit.uiextensions.Module (Foxit PDF SDK UI extensions, commercial and not served by any
// registry): a feature module known to its UIExtensionsManager by name once loaded.
package com.foxit.uiextensions;

public abstract class Module {
    private final String name;
    private final UIExtensionsManager uiExtensionsManager;

    protected Module(String name, UIExtensionsManager uiExtensionsManager) {
        this.name = name;
        this.uiExtensionsManager = uiExtensionsManager;
    }

    public String getName() {
        return name;
    }

    public boolean loadModule() {
        uiExtensionsManager.registerModule(this);
        return true;
    }
}
